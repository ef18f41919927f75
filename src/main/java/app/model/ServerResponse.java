/*
 * An ErrorResult with nothing added, so its code and message are all a caller reads.
 */
package app.model;

import results.ErrorResult;

public class ServerResponse extends ErrorResult {
}
