/*
 * Shows a titled page in a WebView behind a back button. initViews installs a WebViewClient that
 * keeps every link inside the WebView and logs page events, enables JavaScript and loads a fixed
 * address. On releases below API 19, image loading stays off until the first page finishes.
 * onResume and onPause resume and pause the WebView timers with the activity.
 */
package com.pridevio.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;

public class InterestBolgActivity  extends BaseActivity {
    
    
    private TextView titleText;

    private TextView backButton;
    private WebView webView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interest_blog_activity);
        initViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onResult(int what, ApiRequest apiRequest) {

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews() {
        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("兴趣部落");

        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        
        webView = (WebView) findViewById(R.id.webView);
        // API 19 and above load images straight away. Older releases start without images and let
        // onPageFinished switch them on, so the first page's text can appear before its images.
        if(Build.VERSION.SDK_INT>=19){
            webView.getSettings().setLoadsImagesAutomatically(true);
        }else{
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        webView.setWebViewClient(new WebViewClient() {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("applog", "--------------shouldOverrideUrlLoading:--url:" + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("applog", "--------------onPageFinished:--url:" + url);
                // Runs for every finished page but changes the setting only the first time; from
                // then on images load automatically.
                if(!view.getSettings().getLoadsImagesAutomatically()){
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("applog", "--------------onPageStarted:--url:" + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d("applog", "--------------onReceivedError:--description:" + description + "--errorCode:" + errorCode + "--failingUrl:" + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.d("applog", "--------------onReceivedSslError:--:" );
                // The default handling cancels the load when a certificate error occurs.
                super.onReceivedSslError(view, handler, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.d("applog", "--------------newProgress:" + newProgress);
            }

        });
        
        // JavaScript is enabled before the first load, so the page's scripts run from the start.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://buluo.qq.com/p/index.html");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumeTimers and pauseTimers act on every WebView in the process, not only this one.
        webView.resumeTimers();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        webView.pauseTimers();
    }

    @Override
    public void checkNetwork() {

    }

}
