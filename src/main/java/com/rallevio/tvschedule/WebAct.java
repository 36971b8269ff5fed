/*
 * Opens a Naver search page in a WebView for the program name passed as the "ScheduleName" extra,
 * after stripping part markers and a trailing "스페셜". A progress layout is shown while each page
 * loads. Back steps through the WebView's history first, and only at its start calls
 * ADHelper.displayInterstitial and closes.
 */
package com.rallevio.tvschedule;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.rallevio.tvschedule.helper.ADHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebAct extends BaseAct {
    /**
     * The URL-encoded program name is appended as the value of this query parameter.
     */
    String url = "http://search.naver.com/search.naver?ie=utf8&where=nexearch&sm=tvg_det&query=";
    LinearLayout llProgressLayout;
    WebView wvTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.web);
       getSupportActionBar().setDisplayHomeAsUpEnabled(true);

       Intent intent = getIntent();
       String scheduleName = intent.getStringExtra("ScheduleName");
       // The parenthesized markers are removed first, so "(1부)" disappears whole instead of
       // leaving "()" behind. For example, "드라마 (2부)" becomes "드라마".
       scheduleName = scheduleName.replace("(1부)", "").trim().replace("(2부)", "").trim().replace("(3부)", "").trim();
       scheduleName = scheduleName.replace("1부", "").trim().replace("2부", "").trim().replace("3부", "").trim();
       // When the name ends with it, replace removes every occurrence of "스페셜", not only the
       // trailing one.
       if ( scheduleName.endsWith("스페셜") ) {
           scheduleName = scheduleName.replace("스페셜", "").trim();
       }
       
       llProgressLayout = findViewById(R.id.ll_progress_layout);
       wvTv = findViewById(R.id.wv_tv);
       WebSettings wSet = wvTv.getSettings();
       wSet.setJavaScriptEnabled(true);
       wSet.setBuiltInZoomControls(true);
       wSet.setSupportZoom(true);
       wSet.setLoadWithOverviewMode(true);
       wSet.setUseWideViewPort(true);
       wvTv.setBackgroundColor(Color.TRANSPARENT);
        wvTv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
               llProgressLayout.setVisibility(View.VISIBLE);
           }
            @Override
            public void onPageFinished(WebView view, String url) {
               llProgressLayout.setVisibility(View.GONE);
           }
        });
        
       try {
           wvTv.loadUrl(url + URLEncoder.encode(scheduleName, "utf-8"));
       } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
       }
       
       ADHelper.settingAdam(this);
       ADHelper.loadAdmobInterstitialAd(this);
    }  // end of onCreate()
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
       switch (menuItem.getItemId()) {
       // The Up arrow acts like Back. With no break or return here, super.onOptionsItemSelected
       // still runs afterward.
       case android.R.id.home:  // 아래 라인이 백버튼을 위한 코드
           onBackPressed();
       }
       return super.onOptionsItemSelected(menuItem);    
    }

    @Override
    public void onBackPressed() {
       WebBackForwardList list = wvTv.copyBackForwardList();
       // When the WebView has no earlier page, the interstitial is requested and the activity
       // closes normally. Otherwise Back only moves the WebView one page back.
       if ( list.getCurrentIndex() <= 0 && !wvTv.canGoBack()) {
                ADHelper.displayInterstitial();
                super.onBackPressed();
           return;
       }
       wvTv.goBack();
   }

}
