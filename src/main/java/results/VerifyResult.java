/*
 * Result of call verification: ErrorResult plus the password that a later login uses.
 */
package results;

public class VerifyResult extends ErrorResult {
	public String password;
}
