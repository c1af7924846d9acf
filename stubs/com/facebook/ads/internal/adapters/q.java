// Stand-in for Facebook Audience Network internals: obfuscated adapter registry (no adapter is registered).
package com.facebook.ads.internal.adapters;

import unnamed.AdPlacementType;

public class q {

    public static a a(String adapterName, AdPlacementType type) {
        return null;
    }

    public static Object a(AdPlacementType type) {
        return type;
    }
}
