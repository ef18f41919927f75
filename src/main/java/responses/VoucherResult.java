/*
 * Holds a voucher call's answer, which has only ErrorResult's code and message.
 */
package responses;

import results.ErrorResult;

public class VoucherResult extends ErrorResult {
}
