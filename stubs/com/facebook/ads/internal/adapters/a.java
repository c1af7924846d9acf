// Stand-in for Facebook Audience Network internals: obfuscated ad adapter base (d() = placement type).
package com.facebook.ads.internal.adapters;

import unnamed.AdPlacementType;

public abstract class a {

    public abstract AdPlacementType d();
}
