// Stand-in for the ads SDK (play-services-ads is not served here): ad events, none of which this stand-in raises.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
