/*
 * Holds the server's list of the user's cards.
 */
package response;

import model.Card;

import java.util.List;

public class CardListResponse {
	public List<Card> cards;
}
