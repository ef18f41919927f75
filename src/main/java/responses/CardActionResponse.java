/*
 * Holds a card call's answer, with the card the call acted on.
 */
package responses;

import model.Card;
import results.ErrorResult;

public class CardActionResponse extends ErrorResult {
	public Card card;
}
