// Stand-in for Facebook Audience Network internals: obfuscated native ad adapter.
package com.facebook.ads.internal.adapters;

import android.content.Context;

import java.util.Map;

import unnamed.AdStore;

public abstract class h extends a {

    public abstract void a(Context context, i listener, AdStore store, Map<String, Object> extras, Object options);
}
