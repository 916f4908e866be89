/*
 * Describes the IPA font license, version 1.0, for the licenses dialog library. It supplies a
 * fixed name and link, and both its full and summary text are read from the raw resource
 * ipa_license.
 */
package com.solleto.novel.license;

import android.content.Context;

import com.solleto.novel.R;

import de.psdev.licensesdialog.licenses.License;

/**
 * IPAライセンス
 */
public class IPAFontLisence extends License {

    @Override
    public String getName() {
        return "IPAフォントライセンスV1.0";
    }

    public String getUrl() {
        return "https://moji.or.jp/ipafont/license/";
    }

    public String getVersion() {
        return "1.0";
    }

    @Override
    public String readFullTextFromResources(final Context context) {
        return getContent(context, R.raw.ipa_license);
    }

    @Override
    public String readSummaryTextFromResources(final Context context) {
        return getContent(context, R.raw.ipa_license);
    }
}
