// Stand-in for the DU ad SDK: SDK initialisation with the placement config.
package com.duapps.ad.base;

import android.content.Context;

public class DuAdNetwork {

    public static void init(Context context, String config) {
    }
}
