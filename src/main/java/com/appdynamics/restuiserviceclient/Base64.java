package com.appdynamics.restuiserviceclient;

/**
 * Base64 encoding of the credentials sent in the controller login request.
 */
public final class Base64 {

    private Base64() {
    }

    /**
     * Encodes the bytes with the standard Base64 alphabet, with padding and without line breaks.
     */
    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}
