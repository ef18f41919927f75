/*
 * Decodes a simulated trip result strictly in this order: status, a quote without phone, distance,
 * arrival time, price, travel time, surcharge, discount, carrier, weight, a full price item, seats
 * and a note.
 */
package travel.protocol;

import app.billing.PriceItem;
import app.billing.Quote;
import app.errors.DecodeException;
import java.util.Date;

public class SimulateReplay extends  Packet  {

    public int	status;
    public Quote taxi;
    public double distance;
    public Date arrivalTime;
    public double price;
	public int travelTime;
    public double surcharge;
    public double discount;
    public String carrier;
    public double weight;
    public PriceItem fareDetails;
    public int	seats;
    public String note;


    /**
     * carrier and note stay null until decode assigns them.
     */
    public SimulateReplay()  {
        messageType = 53;
        status = 0;

        taxi = new Quote();
        distance = 0.0;

        arrivalTime = new Date();
        price = 0.0;
        travelTime = 0;
        surcharge = 0.0;
        discount = 0.0;


        fareDetails = new PriceItem();
        seats = 0;

    }


    @Override
    public void decode(PacketBuffer write_buffer_01) throws DecodeException  {

        status = readShort(write_buffer_01);

        // Uses readQuote, not readQuoteWithPhone: this quote carries no phone string, so the next
        // bytes are the distance.
        taxi = readQuote(write_buffer_01);

        distance = readScaledDouble(write_buffer_01);

        arrivalTime = readDate(write_buffer_01);

        price = readScaledDouble(write_buffer_01);

        travelTime = readShort(write_buffer_01);

        surcharge = readScaledDouble(write_buffer_01);

        discount = readScaledDouble(write_buffer_01);

        carrier = readString(write_buffer_01);

        weight = readScaledDouble(write_buffer_01);


        fareDetails = readPriceItem(write_buffer_01);

        seats = readShort(write_buffer_01);

        note = readString(write_buffer_01);
    }

    /**
     * Lists only five fields, under their own m_ labels, not the full decoded set.
     */
    @Override
    public String toString() {
        return "SimulateReplay [m_status=" + status + ", m_distance=" + distance + ", m_arrival_time=" + arrivalTime
                + ", m_price=" + price + ", m_travel_time=" + travelTime + "]";
    }


}
