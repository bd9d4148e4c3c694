// Stand-in for the Play licensing library: the policy the checker is built with; it holds nothing,
// since the stand-in checker refuses every check.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
