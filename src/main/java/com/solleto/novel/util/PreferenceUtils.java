/*
 * Reads settings from the private preference file named pref, turning the viewer keys into one
 * HtmlEditUtils.ViewPreferences value with a default for any key not yet stored.
 */
package com.solleto.novel.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class PreferenceUtils {
	public static final String PRIVATE_PREF_NAME = "pref";

	private interface Preferences {
		String PREF = "pref";
	}

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(Preferences.PREF, Activity.MODE_PRIVATE);
	}

	/**
	 * On a fresh install this yields font size 16, black text on white with blue links, line
	 * height 1.5, side padding 8 and leading padding 10 from the vertical_padding key.
	 */
	public static HtmlEditUtils.ViewPreferences loadViewPreferences(SharedPreferences pref) {
		int fontSize = pref.getInt("font_size", 16);
		boolean overwriteStyle = pref.getBoolean("overwrite_style", true);
		boolean removeHeader = pref.getBoolean("remove_header", true);
		int textColor = pref.getInt("text_color", Color.BLACK);
		int backgroundColor = pref.getInt("background_color", Color.WHITE);
		int linkColor = pref.getInt("link_color", Color.BLUE);
		float lineHeight = pref.getFloat("line_height", 1.5f);
		boolean enableGoogleAnalytics = pref.getBoolean("enableGoogleAnalytics", true);
		float sidePadding = pref.getFloat("side_padding", 8);
		float leadingPadding = pref.getFloat("vertical_padding", 10);
		return new HtmlEditUtils.ViewPreferences(fontSize, overwriteStyle, removeHeader,
			textColor,
			backgroundColor,
			linkColor,
			lineHeight,
			enableGoogleAnalytics,
			sidePadding,
			leadingPadding);
	}

	public static boolean isEnableShowImage(SharedPreferences pref) {
		// Stored value 0, or no value at all, enables images; any other number turns them off.
		return pref.getInt("PREF_SHOW_IMAGE", 0) == 0;
	}
}
