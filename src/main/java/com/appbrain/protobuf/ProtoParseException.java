package com.appbrain.protobuf;

/**
 * Thrown when stored or received bytes do not hold a message of the expected kind.
 */
public class ProtoParseException extends Exception {
    public ProtoParseException(Throwable cause) {
        super(cause);
    }
}
