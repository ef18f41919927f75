/*
 * Decodes a 2-byte unsigned count and that many tiers into fareClasses. Each tier is a 2-byte
 * level, two fixed-point weights and a one-byte slot count.
 */
package travel.protocol;

import app.billing.Tier;
import app.errors.DecodeException;
import java.util.ArrayList;

public class FareCategories extends Packet {
	public ArrayList fareClasses;

	public FareCategories() {
		messageType = 12;
        fareClasses = new ArrayList();
	}
	
	@Override
	public void decode(PacketBuffer write_buffer_01) throws DecodeException {

		int var_arraysize = readShort(write_buffer_01);
		for (int i = 0; i < var_arraysize; i++) {
			
            Tier var_newfareinfo = readTier(write_buffer_01);
		 	fareClasses.add(var_newfareinfo);
		}

	}
}
