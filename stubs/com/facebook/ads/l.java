// Stand-in for Facebook Audience Network internals: obfuscated native ad (media cache types b, view options A()).
package com.facebook.ads;

public class l {

    public enum b {
        NONE, ICON, IMAGE, VIDEO
    }

    public static Object A() {
        return null;
    }
}
