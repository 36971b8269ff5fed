/*
 * Robolectric tests of WebAct, which opens a web search for a tapped program in a WebView. They
 * check the query it loads, the progress overlay following page loads, back stepping through
 * history and then leaving through the interstitial, and the up button. Each test builds the
 * activity through open, with the same ScheduleName extra that PlaceholderFragment sends.
 */
package com.rallevio.tvschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import com.kakao.adfit.ads.ba.BannerAdView;
import com.rallevio.tvschedule.helper.ADHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class WebActTest {

    @Before
    public void setUp() {
        // The interstitial is shown once a process: each test starts as a fresh one.
        ReflectionHelpers.setStaticField(ADHelper.class, "showedInterstitialAd", false);
    }

    @Test
    public void opensTheSearchForTheProgramsPlainName() throws Exception {
        WebAct webAct = open("드라마 (2부)");
        // The loaded URL is WebAct's url plus the encoded name up to its first space, so "드라마
        // (2부)" searches for "드라마". The second case shows the cut also drops a plain word, not
        // only a part in brackets.
        assertEquals(webAct.url + URLEncoder.encode("드라마", "UTF-8"), shadowOf(webAct.wvTv).getLastLoadedUrl());
        BannerAdView banner = webAct.findViewById(R.id.adview_adam);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("AD", banner.getText().toString());

        webAct = open("다큐 스페셜");
        assertEquals(webAct.url + URLEncoder.encode("다큐", "UTF-8"), shadowOf(webAct.wvTv).getLastLoadedUrl());
    }

    @Test
    public void theOverlayFollowsEachPageLoad() {
        WebAct webAct = open("뉴스");
        WebViewClient client = shadowOf(webAct.wvTv).getWebViewClient();

        // The client's callbacks are called directly to stand for the start and end of a page
        // load.
        client.onPageStarted(webAct.wvTv, "http://search.naver.com/", null);
        assertEquals(View.VISIBLE, webAct.llProgressLayout.getVisibility());
        client.onPageFinished(webAct.wvTv, "http://search.naver.com/");
        assertEquals(View.GONE, webAct.llProgressLayout.getVisibility());
    }

    @Test
    public void backStepsBackThenLeavesThroughTheInterstitial() {
        WebAct webAct = open("뉴스");
        AudioManager audio = (AudioManager) webAct.getSystemService(AudioManager.class);
        // Two history entries let the WebView go back, so the first back press steps back one page
        // instead of finishing.
        shadowOf(webAct.wvTv).pushEntryToHistory("http://search.naver.com/1");
        shadowOf(webAct.wvTv).pushEntryToHistory("http://search.naver.com/2");

        webAct.onBackPressed();
        assertEquals(1, shadowOf(webAct.wvTv).getGoBackInvocations());
        assertFalse(webAct.isFinishing());

        webAct.onBackPressed();
        assertTrue(webAct.isFinishing());
        // Leaving mutes the music stream while the interstitial shows; a step posted to the main
        // looper unmutes it.
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theUpButtonGoesBack() {
        WebAct webAct = open("뉴스");

        // android.R.id.home is the action bar's up button.
        shadowOf(webAct).clickMenuItem(android.R.id.home);

        assertTrue(webAct.isFinishing());
    }

    private static WebAct open(String scheduleName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebAct.class).putExtra("ScheduleName", scheduleName);
        return Robolectric.buildActivity(WebAct.class, intent).setup().get();
    }
}
