/* Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: only the members ADHelper calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * With no ad network to reach, every load fails with a network error, as the real SDK reports it.
 */
public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) { }

    public void setAdSize(AdSize adSize) { }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        }
    }

    public void destroy() { }
}
