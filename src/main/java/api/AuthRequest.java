/*
 * Holds the phone and password that ApiClient sends with every call; both are public fields that
 * callers set directly.
 */
package api;

/**
 * The user's credentials for the HTTP server: the phone number and the password the server issued.
 */
public class AuthRequest {
	public String phone;
	public String password;

	/** True once the app holds both; App keeps them after a successful login. */
	public boolean isRegistered() {
		return phone != null && password != null;
	}

	/** The user's id for the push registration: the phone number. */
	public String getId() {
		return phone;
	}
}
