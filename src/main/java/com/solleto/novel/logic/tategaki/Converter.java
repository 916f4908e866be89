package com.solleto.novel.logic.tategaki;

import F5.f_2;

import android.content.Context;

import com.solleto.novel.db.FetchTarget;

/**
 * One implementation per site. isTarget picks a converter by URL, and convert returns null when
 * the page cannot be read.
 */
public interface Converter {
    boolean isTarget(String url);
    boolean hasNameSetting();
    EpisodeData convert(Context context, f_2 doc, String url, FetchTarget fetchTarget);
}
