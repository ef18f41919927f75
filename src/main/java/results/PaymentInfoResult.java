/*
 * Holds the payment info answer, carrying the card it concerns.
 */
package results;

import model.Card;

public class PaymentInfoResult extends ErrorResult {
	public Card card;
}
