/*
 * Holds a password call's answer, which has only ErrorResult's code and message.
 */
package results;

public class PasswordResult extends ErrorResult {
}
