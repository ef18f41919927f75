/*
 * Holds a payment order call's answer, carrying the PaymentOrder.
 */
package results;

import model.PaymentOrder;

public class OrderResult extends ErrorResult {
	public PaymentOrder order;
}
