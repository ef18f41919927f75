package travel.protocol;

/**
 * No fields. encode gives an empty body, and decode keeps the base behaviour of throwing.
 */
public class GetTaxiPositionListRequest extends Packet {

	public GetTaxiPositionListRequest() {
		messageType = 11;
	}
	
}
