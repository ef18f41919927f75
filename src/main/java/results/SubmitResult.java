/*
 * Result of a submit call; it adds nothing to ErrorResult's fields.
 */
package results;

public class SubmitResult extends ErrorResult {
}
