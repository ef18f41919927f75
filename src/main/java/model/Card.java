/*
 * Holds a payment card the HTTP server keeps for the user. registered is a Boolean object and may
 * be null.
 */
package model;

/**
 * A payment card stored for the user on the HTTP server. A registered card is paid without the
 * three-digit code.
 */
public class Card {
	public String id;
	public String name;
	public String brand;
	public String number;
	public Boolean registered;

	public String getName() {
		return name;
	}
}
