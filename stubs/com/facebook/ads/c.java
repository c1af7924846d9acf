// Stand-in for Facebook Audience Network internals: obfuscated ad error.
package com.facebook.ads;

public class c {
}
