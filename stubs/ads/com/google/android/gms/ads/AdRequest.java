/* Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: only the members ADHelper calls. */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
