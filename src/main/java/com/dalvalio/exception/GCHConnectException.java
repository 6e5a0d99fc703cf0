package com.dalvalio.exception;

/**
 * Thrown when a remote resource cannot be fetched over HTTP, so that a caller trying several
 * download URLs can go on with the next one.
 */
public class GCHConnectException extends CallHomeException {

    private static final long serialVersionUID = 1L;

    public GCHConnectException(String msg) {
        super(msg);
    }
}
