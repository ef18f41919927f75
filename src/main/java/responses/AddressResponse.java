/*
 * Holds an address call's answer, which has only ErrorResult's code and message.
 */
package responses;

import results.ErrorResult;

public class AddressResponse extends ErrorResult {
}
