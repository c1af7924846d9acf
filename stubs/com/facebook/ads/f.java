// Stand-in for Facebook Audience Network internals: obfuscated ad size (a() = height, b() = width).
package com.facebook.ads;

public class f {
    private final int width;
    private final int height;

    public f(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int a() {
        return height;
    }

    public int b() {
        return width;
    }
}
