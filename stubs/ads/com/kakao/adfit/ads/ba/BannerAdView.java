/* Stand-in for the Kakao AdFit SDK, which no registry here serves: only the members ADHelper calls. */
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.kakao.adfit.ads.AdListener;

/**
 * A plain placeholder banner: a solid box with the word AD once loaded. Paused it takes no taps;
 * destroyed it is blank.
 */
public class BannerAdView extends TextView {
    private AdListener adListener;

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xFF, 0xE8, 0x12));
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
    }

    public void setAdUnitSize(String adUnitSize) { }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        setText("AD");
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public void pause() {
        setEnabled(false);
    }

    public void resume() {
        setEnabled(true);
    }

    public void destroy() {
        setText("");
    }
}
