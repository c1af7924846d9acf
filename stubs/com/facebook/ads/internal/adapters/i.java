// Stand-in for Facebook Audience Network internals: obfuscated native ad adapter listener.
package com.facebook.ads.internal.adapters;

import unnamed.AdError;

public interface i {

    void a(h ad);

    void a(h ad, AdError error);

    void b(h ad);

    void c(h ad);
}
