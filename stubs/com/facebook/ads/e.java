// Stand-in for Facebook Audience Network internals: obfuscated ad settings (test mode, url prefix).
package com.facebook.ads;

import android.content.Context;

public class e {

    public static boolean a(Context context) {
        return false;
    }

    public static String b() {
        return "";
    }
}
