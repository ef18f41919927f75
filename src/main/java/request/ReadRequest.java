package request;

/**
 * What FidoClient.read asks the FIDO service to read.
 */
public class ReadRequest {
}
