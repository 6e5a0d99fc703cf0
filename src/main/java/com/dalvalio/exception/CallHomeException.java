package com.dalvalio.exception;

import com.dalvalio.entity.ErrorType;

/**
 * The checked error of every call-home operation. Its message is what callers show and compare,
 * e.g. HttpTransport matches the trust pool's auto-download message.
 */
public class CallHomeException extends Exception {

    private static final long serialVersionUID = 1L;

    public CallHomeException(String msg) {
        super(msg);
    }

    /**
     * Message builders also name the kind of failure; the message alone is kept.
     */
    public CallHomeException(String msg, ErrorType type) {
        super(msg);
    }
}
