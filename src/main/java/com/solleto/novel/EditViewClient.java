package com.solleto.novel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.ui.EpisodeActivity;
import com.solleto.novel.util.HtmlEditUtils;
import com.solleto.novel.util.PreferenceUtils;
import com.solleto.novel.util.StringUtil;

import java.io.File;

/**
 * Turns a stored episode page into the HTML the reader WebView shows. With overwrite display on,
 * the page goes through HtmlEditUtils.clearStyleForOverwrite with the view preferences; otherwise
 * only clearStyleForNormalMode's font size and line height are applied. The reader font chosen in
 * the settings is referred to as https://solleto.com/customfont, which the subclass serves from
 * fontFilePath in shouldInterceptRequest.
 */
public class EditViewClient extends WebViewClient {

    /**
     * Must stay identical to the URL checkUrl in EpisodeWebViewClient answers with the font file.
     */
    private static final String CUSTOM_FONT_URL = "https://solleto.com/customfont";

    protected Context context;
    protected WebView view;
    protected SharedPreferences pref;
    protected HtmlEditUtils.ViewPreferences vp;
    protected String fontFilePath = null;

    /**
     * The editor of the page last shown. Its outputPage and maxPage describe the split page, and
     * hasNameSetting tells whether the page has replaceable words.
     */
    public HtmlEditUtils lastEditHtml = new HtmlEditUtils();

    /**
     * May be null (SampleWebViewClient); the page is then edited without a fetch target.
     */
    private EpisodeActivity activity;

    public EditViewClient(Context context, EpisodeActivity activity, WebView view) {
        this.context = context;
        this.activity = activity;
        this.view = view;
        this.pref = PreferenceUtils.getPreferences(context);
    }

    /**
     * page is the split page to output (0 = first or not split). vp is read from the preferences
     * when the caller has not set it. After the call lastEditHtml.outputPage is 0 unless the page
     * was really split, in which case outputPage and maxPage give the page shown and the count.
     */
    public String editData(String pageData, String url, int page) {

        if (vp == null) {
            vp = PreferenceUtils.loadViewPreferences(pref);
        }
        PreferenceValues preferenceValues = PreferenceValues.getInstance(context);

        fontFilePath = null;
        String fontFile = preferenceValues.getFontFile();
        if (StringUtil.isNotEmpty(fontFile) && new File(fontFile).exists()) {
            fontFilePath = fontFile;
        }

        // The requested page is handed over through outputPage, which the pixiv split reads.
        lastEditHtml.init();
        lastEditHtml.outputPage = page;
        lastEditHtml.setSupportZoom(preferenceValues.getSupportZoom());

        String html;
        if (vp.overwrite) {
            FetchTarget target = activity != null ? activity.target : null;
            html = lastEditHtml.clearStyleForOverwrite(context, vp, pageData, url, target);
        } else {
            html = HtmlEditUtils.clearStyleForNormalMode(context, pageData, url, vp.fontSize, vp.lineHeight);
        }

        // No split happened (maxPage is set only by a split), so no page is shown.
        if (lastEditHtml.maxPage == 0) {
            lastEditHtml.outputPage = 0;
        }
        Log.d("split", "editData : p=" + lastEditHtml.outputPage + "/" + lastEditHtml.maxPage);

        if (fontFilePath != null) {
            String style = "<style type=\"text/css\">@font-face {font-family: \"customfont\"; src: url(\"" + CUSTOM_FONT_URL + "\");}"
                    + " * { font-family:customfont !important;}</style>";
            int head = html.indexOf("</head>");
            if (head >= 0) {
                html = html.substring(0, head) + style + html.substring(head);
            } else {
                html = style + html;
            }
        }

        return html;
    }

    /**
     * Applies the reader settings to the WebView before a page is loaded. Must run on the UI
     * thread. url is the page to be shown and may be null (preview).
     */
    public void performSettings(String url) {
        PreferenceValues preferenceValues = PreferenceValues.getInstance(context);
        WebSettings settings = view.getSettings();

        boolean supportZoom = preferenceValues.getSupportZoom();
        settings.setSupportZoom(supportZoom);
        settings.setBuiltInZoomControls(supportZoom);
        settings.setDisplayZoomControls(false);

        settings.setBlockNetworkImage(!PreferenceUtils.isEnableShowImage(pref));

        Log.d("debug", "performSettings zoom=" + supportZoom + " url=" + url);
    }
}
