/*
 * Holds the server's answer to a payment order: a redirect URL on success, or a message.
 */
package model;

/**
 * The server's payment order for a payment request: where the card holder confirms the payment,
 * or why the order could not be made.
 */
public class PaymentOrder {
	public String redirectUrl;
	public boolean successful;
	public String message = "";
}
