/*
 * Decodes a 2-byte unsigned count, then that many booking records, appending each to items in
 * arrival order. A count of zero leaves items empty.
 */
package travel.protocol;

import app.billing.Booking;
import app.errors.DecodeException;
import java.util.ArrayList;

public class CatalogItemList extends Packet {

	public ArrayList items;

	public CatalogItemList() {
        messageType = 26;
        items = new ArrayList();
	}

	@Override
	public void decode(PacketBuffer write_buffer_01) throws DecodeException {
		
		int var_arraysize = readShort(write_buffer_01);
		for (int i = 0; i < var_arraysize; i++) {

            Booking var_newelement = readBooking(write_buffer_01);
			items.add(var_newelement);
		}
	}
}
