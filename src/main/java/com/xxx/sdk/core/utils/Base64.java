/*
 * Wraps java.util.Base64's basic encoder and decoder; decode2Bytes throws IllegalArgumentException
 * on characters outside the alphabet.
 */
package com.xxx.sdk.core.utils;

/**
 * Standard Base64 alphabet, no line wraps.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode2Bytes(String s) {
        return java.util.Base64.getDecoder().decode(s);
    }
}
