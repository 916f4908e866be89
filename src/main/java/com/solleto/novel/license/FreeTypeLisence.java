/*
 * Describes the FreeType License for the licenses dialog library. It supplies a fixed name and a
 * link to the license text, and both its full and summary text come from the raw resource
 * freetype_license.
 */
package com.solleto.novel.license;

import android.content.Context;

import com.solleto.novel.R;

import de.psdev.licensesdialog.licenses.License;

/**
 * FreeTypeライセンス
 */
public class FreeTypeLisence extends License {

    @Override
    public String getName() {
        return "FreeType License";
    }

    public String getUrl() {
        return "https://gitlab.freedesktop.org/freetype/freetype/-/blob/master/docs/FTL.TXT";
    }

    public String getVersion() {
        return "";
    }

    @Override
    public String readFullTextFromResources(final Context context) {
        return getContent(context, R.raw.freetype_license);
    }

    @Override
    public String readSummaryTextFromResources(final Context context) {
        return getContent(context, R.raw.freetype_license);
    }
}
