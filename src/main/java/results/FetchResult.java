/*
 * Holds a fetch answer, carrying the payment request it found.
 */
package results;

import model.PaymentRequest;

public class FetchResult extends ErrorResult {
	public PaymentRequest payment;
}
