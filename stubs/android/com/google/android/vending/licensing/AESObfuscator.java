// Stand-in for the Play licensing library: the obfuscator a policy is built with; the stand-in
// policy stores nothing, so it has nothing to obfuscate.
package com.google.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
