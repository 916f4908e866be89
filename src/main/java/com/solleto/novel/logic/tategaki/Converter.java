/*
 * Site-specific page parser: claims URLs, and turns a parsed page into EpisodeData or null.
 */
package com.solleto.novel.logic.tategaki;

import org.jsoup.nodes.Document;

import android.content.Context;

import com.solleto.novel.db.FetchTarget;

public interface Converter {
    boolean isTarget(String url);
    boolean hasNameSetting();
    EpisodeData convert(Context context, Document doc, String url, FetchTarget fetchTarget);
}
