/*
 * Decodes a label string, then a counted list of strings. readLabeled builds each entry by pairing
 * its string with that same label, so the label must be read first.
 */
package travel.protocol;

import app.billing.BillDetails;
import app.errors.DecodeException;
import java.util.ArrayList;

public class LabeledEntries extends  Packet {

    public String label;
    public ArrayList entries;


    public LabeledEntries() {
        messageType = 23;
        label = "";
        entries = new ArrayList();

    }

    @Override
    public void decode(PacketBuffer write_buffer_01) throws DecodeException {

        label = readString(write_buffer_01);

        int var_arraysize = readShort(write_buffer_01);
        for (int i=0;i < var_arraysize; i++) {

            BillDetails var_newelement = readLabeled(write_buffer_01, label);
            entries.add(var_newelement);
        }
    }


}
