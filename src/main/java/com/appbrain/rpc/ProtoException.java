package com.appbrain.rpc;

/**
 * Thrown when the ad server answers a call with an error instead of a message.
 */
public class ProtoException extends Exception {
}
