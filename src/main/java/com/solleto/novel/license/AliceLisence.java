/*
 * Describes the Alice font license for the licenses dialog library. It supplies a fixed name and
 * link, and both its full and summary text are read from the same raw resource, alice_license.
 */
package com.solleto.novel.license;

import android.content.Context;

import com.solleto.novel.R;

import de.psdev.licensesdialog.licenses.License;

/**
 * アリスフォントライセンス
 */
public class AliceLisence extends License {

    @Override
    public String getName() {
        return "alice";
    }

    public String getUrl() {
        return "http://font-atelier.example/";
    }

    public String getVersion() {
        return "";
    }

    @Override
    public String readFullTextFromResources(final Context context) {
        return getContent(context, R.raw.alice_license);
    }

    @Override
    public String readSummaryTextFromResources(final Context context) {
        return getContent(context, R.raw.alice_license);
    }
}
