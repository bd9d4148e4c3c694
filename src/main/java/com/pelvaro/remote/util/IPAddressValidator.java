package com.pelvaro.remote.util;

import java.util.regex.Pattern;

public class IPAddressValidator {

    private static final String PART = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    private static final Pattern IPV4 = Pattern.compile("^" + PART + "(\\." + PART + "){3}$");

    /**
     * Dotted IPv4 address, four parts from 0 to 255. Null is not valid.
     */
    public boolean validate(String address) {
        return address != null && IPV4.matcher(address).matches();
    }
}
