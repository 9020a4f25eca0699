package com.cyletec.librxutils.exception;

/**
 * A request the server answered but did not accept. A non-empty message is meant for the user
 * (HandleSubscriber shows it as a toast).
 */
public class ApiException extends RuntimeException {

    public ApiException(String message) {
        super(message);
    }
}
