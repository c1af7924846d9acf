// Stand-in for myTarget: obfuscated base of its ad facades (named as the callers name it).
package com.my.target.core.facades;

public abstract class b {
}
