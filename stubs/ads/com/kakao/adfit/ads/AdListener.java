/* Stand-in for the Kakao AdFit SDK, which no registry here serves: only the members ADHelper calls. */
package com.kakao.adfit.ads;

public interface AdListener {
    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClicked();
}
