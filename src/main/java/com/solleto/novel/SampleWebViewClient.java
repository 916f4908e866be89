/*
 * WebView client that shows a given HTML string as a still, non-interactive preview. loadString
 * saves the string, runs it through the inherited editData and performSettings, turns off clicks,
 * long clicks and zoom, then loads it. reload replays the saved string, and link loads and page
 * start or finish events are all ignored.
 */
package com.solleto.novel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class SampleWebViewClient extends EpisodeWebViewClient {
    protected String data;

    public SampleWebViewClient(Context context, Activity activity, NovelWebView webView) {
        super(context, null, webView);
    }

    /**
     * The string is kept in data so reload can render it again after settings change.
     */
    public void loadString(String data_) {
        data = data_;

        String safeHtml = editData(data, null, 0);

        performSettings(null);
        // Both listeners consume the event and do nothing, so taps and long presses on the preview
        // trigger no inherited handling.
        webView.setOnLongClickListener(v -> {
            // 何もしない
            return true;
        });
        webView.setOnClickListener(v -> {
            // 何もしない
        });
        view.loadDataWithBaseURL("", safeHtml, "text/html", "UTF-8", null);
        WebSettings settings = view.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        Log.d("debug", "loadString");

    }

    /**
     * Returning true keeps the WebView on the preview; link taps go nowhere.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return true;
    }

    /**
     * Does nothing until loadString has been called at least once.
     */
    @Override
    public void reload() {
        if (data != null) loadString(data);
    }


    /**
     * Both page callbacks replace the inherited handlers with no-ops.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

}
