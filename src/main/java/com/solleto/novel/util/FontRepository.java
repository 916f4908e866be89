/*
 * Keeps one custom font in static state shared across the process: init reads the font path from
 * PreferenceValues and tries to build a Typeface from it, isAvailable reports whether that worked,
 * and reset clears everything.
 */
package com.solleto.novel.util;

import android.content.Context;
import android.graphics.Typeface;

import com.solleto.novel.PreferenceValues;

public class FontRepository {
    private static String fontFilePath;
    private static Typeface typeface;
    private static boolean isAvailable;

    public static void init(Context context) {
        String path = PreferenceValues.getInstance(context).getFontFile();
        if (StringUtil.isNotEmpty(path)) {
            fontFilePath = path;
            try {
                typeface = Typeface.createFromFile(path);
                isAvailable = true;
            } catch (Exception e) {
                // The path stays set and typeface keeps its earlier value, so callers must check
                // isAvailable before using the getters.
                isAvailable = false;
            }
        } else {
            isAvailable = false;
        }
    }

    public static boolean isAvailable() {
        return isAvailable;
    }

    public static String getNormalModeFontFilePath() {
        return fontFilePath;
    }

    public static Typeface getNormalModeTypeface() {
        return typeface;
    }

    public static void reset() {
        fontFilePath = null;
        typeface = null;
        isAvailable = false;
    }
}
