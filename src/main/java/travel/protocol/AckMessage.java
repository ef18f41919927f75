/*
 * Fieldless packet that sets only its message type and sends Packet's empty default body.
 */
package travel.protocol;

public class AckMessage extends Packet {

	public AckMessage() {
		messageType = 11;
	}
	
}
