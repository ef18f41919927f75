/*
 * Decodes, in this order, a 2-byte route id, a quote including phone, and a fare read as one
 * fixed-point value wrapped in a Balance.
 */
package travel.protocol;

import app.billing.Balance;
import app.billing.Quote;
import app.errors.DecodeException;

public class RouteDetail extends  Packet  {
	public int	routeId;
    public Quote location;
    public Balance fare;

	public RouteDetail() {
		messageType = 28;
		routeId = 0;
        location = new Quote();
        fare = new Balance();
	}
	

	@Override
	public void decode(PacketBuffer write_buffer_01) throws DecodeException {

		routeId = readShort(write_buffer_01);

		location = readQuoteWithPhone(write_buffer_01);
		
		fare = readPrice(write_buffer_01);
	}
}
