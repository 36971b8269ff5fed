/* Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: only the members ADHelper calls. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) { }

    public void onAdOpened() { }

    public void onAdClosed() { }
}
