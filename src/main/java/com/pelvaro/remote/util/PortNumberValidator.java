/*
 * Checks that a port lies in the inclusive range 999 to 65535; the String form throws
 * NumberFormatException if the text is not a decimal integer.
 */
package com.pelvaro.remote.util;

public class PortNumberValidator {

    private static final int MIN = 999;
    private static final int MAX = 65535;

    public static boolean validate(String value) { return validate(Integer.parseInt(value)); }

    /**
     * Inclusive range, 999 to 65535, the highest TCP port.
     */
    public static boolean validate(int value) { return value >= MIN && value <= MAX; }
}
