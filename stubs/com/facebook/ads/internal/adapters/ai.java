// Stand-in for Facebook Audience Network internals: obfuscated rendered-ad adapter.
package com.facebook.ads.internal.adapters;

public class ai {
}
