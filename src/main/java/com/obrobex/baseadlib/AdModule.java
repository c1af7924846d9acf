package com.obrobex.baseadlib;

/**
 * Global switches of the ad library.
 */
public class AdModule {
    // set from BaseAdLib.Config.debug: logs the config server's answer
    public static boolean debug = false;
}
