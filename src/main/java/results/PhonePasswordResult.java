/*
 * Holds a phone password call's answer, carrying the password it returns.
 */
package results;

public class PhonePasswordResult extends ErrorResult {
	public String password;
}
