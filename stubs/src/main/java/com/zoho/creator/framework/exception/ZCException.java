// Stand-in for the records service SDK's ZCException.
package com.zoho.creator.framework.exception;

public class ZCException extends Exception {
    public ZCException(String message) {
        super(message);
    }
}
