package api;

/**
 * The user's credentials for the HTTP server: the phone number and the password the server issued.
 */
public class AuthRequest {
	public String phone;
	public String password;
}
