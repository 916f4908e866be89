/*
 * WebViewClient that filters what pages load and styles them. Requests whose URL contains
 * youtube.com get empty responses. When a custom font is on, one fixed font URL is answered from a
 * local file. Navigation is refused while stopUrlLoading is set, a flag CustomWebView drives. When
 * a page becomes visible, the client injects a touchstart listener that reports tag names to the
 * object registered as "Android", plus a style that points every element's font at the fixed URL.
 * The listener is only installed after initJavaScriptInterface has run.
 */
package com.solleto.novel.extlib;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solleto.novel.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class CustomWebViewClient extends WebViewClient {

    /**
     * Only gates the logging of refused navigations.
     */
    public static boolean isDebug = false;

    private boolean stopUrlLoading = false;
    private boolean useCustomFont = false;
    private String fontFilePath = null;

    private MyJavaScriptInterface myJavaScriptInterface;

    /**
     * A plain substring test, so the text anywhere in the URL, including the query, counts as a
     * match.
     */
    private boolean isNgUrl(String url) {
        if (url.contains("youtube.com")) {
            return true;
        }
        return false;
    }

    private WebResourceResponse replaceResponse(String url, WebResourceRequest request) {
        if (!useCustomFont) {
            return null;
        }

        // Must equal the URL that applyFont injects into the page's @font-face rule.
        if (!url.equals("https://fontapp.example/customfont")) {
            return null;
        }
        //インターセプト
        File f = new File(fontFilePath);
        // The file is checked again at request time, because it may have been removed after
        // setUseCustomFont.
        if (f.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Log.d("debug", "★font file replace! " +fontFilePath);
            WebResourceResponse res = new WebResourceResponse("application/x-font-ttf", "UTF-8", fis);
            Map<String, String> headers = new HashMap<String, String>(){
                {
                    put("Access-Control-Allow-Origin", "*");
                }
            };
            res.setResponseHeaders(headers);

            return res;
        } else {
            Log.d("debug", "★font file not found! "+fontFilePath);
        }
        return null;
    }

    /**
     * Runs on every committed page. It clears the last touched tag and re-enables navigation, so a
     * block left by an earlier scroll does not carry over. It then adds a document-level
     * touchstart listener that calls Android.setTouchedTag.
     */
    private void setListener(WebView view) {
        if (myJavaScriptInterface == null) {
            return;
        }
        myJavaScriptInterface.setTouchedTag(null);
        setStopUrlLoading(false);
        //タッチされた要素のタグ名を通知する
        String src =
                "javascript:(function() {" +
                "    document.addEventListener('touchstart', function(event) {" +
                "        var target = event.target;" +
                "        var tag = target.tagName;" +
                "        Android.setTouchedTag(tag);" +
                "    });" +
                "})()";
        view.loadUrl(src);
    }

    public boolean getUseCustomFont() {
        return useCustomFont;
    }
    public void applyFont(WebView view){
        // The style element's id check means repeated calls on one document add the rule only
        // once; !important on * overrides the page's own fonts.
        view.loadUrl(
                        "javascript:(function() {"+
                                "var el = document.getElementById('sampleb3_com_style');" +
                                " if(el) {return;}" +
                                "var style = document.createElement('style');" +
                                " style.id='sampleb3_com_style';" +
                                "style.innerHTML = '@font-face {font-family: \"customfont\"; src: url(\"https://fontapp.example/customfont\");}" +
                                " * { font-family:customfont !important;}';" +
                                "document.head.appendChild(style);"+
                        "})()");
    }

    /**
     * JavaScript calls its methods on a WebView background thread, so the listener runs there too;
     * the listener must be non-null, or setTouchedTag fails.
     */
    public static class MyJavaScriptInterface {
        OnTouchedTagListener mListener;
        public MyJavaScriptInterface(OnTouchedTagListener listener) {
            mListener = listener;
        }
        private String touchedTag;
        public String getTouchedTag() {
            return touchedTag;
        }
        @JavascriptInterface
        public void setTouchedTag(String _touchedTag) {
            touchedTag = _touchedTag;
            mListener.onTouchedTag(touchedTag);
        }
    }
    public interface OnTouchedTagListener {
        void onTouchedTag(String tag);
    }

    /**
     * Registers the bridge under the name "Android" that the injected script calls; WebView
     * exposes it to pages loaded after this call.
     */
    public void initJavaScriptInterface(WebView webView,OnTouchedTagListener listener){
        myJavaScriptInterface = new MyJavaScriptInterface(listener);
        webView.addJavascriptInterface(myJavaScriptInterface, "Android");
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (isNgUrl(url)) {
            //空レスポンス
            return new WebResourceResponse(null, null, null);
        }
        return super.shouldInterceptRequest(view, url);
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();

        if (stopUrlLoading) {
            if (isDebug) {
                Log.d("url", "ポップアップブロック: " + url);
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        //NGURLチェック
        if (isNgUrl(url)) {
            //空レスポンス
            return new WebResourceResponse(null, null, null);
        }
        WebResourceResponse r = replaceResponse(url, request);
        if(r != null){return r;}
        return super.shouldInterceptRequest(view, request);
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (stopUrlLoading) {
            if (isDebug) {
                Log.d("url", "ポップアップブロック: " + url);
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if(useCustomFont)applyFont(view);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        setListener(view);
        if(useCustomFont)applyFont(view);
    }

    public void setStopUrlLoading(boolean isStop) {
        stopUrlLoading = isStop;
    }

    /**
     * An empty path or a missing file turns the custom font off whatever isUseCustomFont says, so
     * fontFilePath is non-null whenever useCustomFont is true.
     */
    public void setUseCustomFont(boolean isUseCustomFont, String fontPath) {
        if (StringUtil.isEmpty(fontPath) || !(new File(fontPath).exists())) {
            useCustomFont = false;
            fontFilePath = null;
            return;
        }
        useCustomFont = isUseCustomFont;
        fontFilePath = fontPath;
    }
}
