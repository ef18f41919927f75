/*
 * Holds one cashless payment option that CashlessService builds from the server's JSON answer.
 */
package cashless;

/**
 * A way to pay without cash that the user has set up with a payment provider: its name, the
 * payment channel the order goes through and, where the provider gives one, its priority.
 */
public class CashlessOption {
	public String name;
	public String channel;
	/**
	 * Null when the server's entry has no priority.
	 */
	public Integer priority;

	public String getName() {
		return name;
	}

	public String getChannel() {
		return channel;
	}

	public Integer getPriority() {
		return priority;
	}
}
