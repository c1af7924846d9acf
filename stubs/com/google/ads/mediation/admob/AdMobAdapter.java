// Stand-in for the AdMob SDK: key class of the AdMob network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
