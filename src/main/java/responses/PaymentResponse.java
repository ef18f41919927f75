/*
 * Holds a payment answer, with the pending payment request and an optional confirmation holding a
 * reference. status is a plain int, so it is 0 when the answer does not set it.
 */
package responses;

import model.PaymentRequest;

/**
 * A payment answer: the pending payment from the HTTP server (status -1 when the server answered),
 * or the payment gateway's confirmation.
 */
public class PaymentResponse {
	public static class Confirmation {
		public String reference;
	}

	public int status;
	public PaymentRequest payment;
	public Confirmation confirmation;
}
