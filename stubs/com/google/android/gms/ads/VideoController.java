// Stand-in for the AdMob SDK: video state of a native ad (the stand-in's ads carry no video).
package com.google.android.gms.ads;

public class VideoController {

    public boolean hasVideoContent() {
        return false;
    }
}
