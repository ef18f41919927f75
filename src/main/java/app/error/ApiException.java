package app.error;

import base.BaseException;

/** @class ApiException
 @brief
 The class representing an API exception at API level.
 */
public class ApiException extends BaseException {

    /**
     * Carries only a message; no cause or code is kept.
     */
    public ApiException(String message) { super(message); }
}
