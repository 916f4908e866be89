/*
 * Decides from control data whether a URL's host may be listed, read or registered. Each method
 * reads its domain list from ControlDataProvider, takes the host with UrlFixUtil.getDomainOnly,
 * and matches each entry as a suffix of the host; the first match decides.
 */
package com.solleto.novel;

import android.content.Context;
import android.util.Log;

import com.solleto.novel.util.ControlDataProvider;
import com.solleto.novel.util.UrlFixUtil;

import java.util.List;

public class NoRegistUrlManager {
	private static final String TAG = "NoRegistUrlManager";
	
	public static boolean isNoListUrl( Context context, String url ) {
		List<String> ngUrlList = ControlDataProvider.getInstance( context ).get( context ).listNgUrl;
		String domain = UrlFixUtil.getDomainOnly( url );
		for( String ngUrl : ngUrlList ) {
			// Plain suffix match: the entry "example.com" also matches "sub.example.com" and
			// "badexample.com".
			if ( domain.endsWith( ngUrl ) ) {
				Log.d( TAG, "No List URL! " + url );
				return true;
			}
		}
		// No entry matched, which includes an empty list.
		return false;
	}

	public static boolean isNoReadUrl( Context context, String url ) {
		List<String> ngUrlList = ControlDataProvider.getInstance( context ).get( context ).readNgUrl;
		String domain = UrlFixUtil.getDomainOnly( url );
		for( String ngUrl : ngUrlList ) {
			if ( domain.endsWith( ngUrl ) ) {
				Log.d( TAG, "No Read URL! " + url );
				return true;
			}
		}
		return false;
	}

	/**
	 * For registration, a host that matches the list but contains one site's name is still allowed
	 * when both the control flag and the user's preference grant permission.
	 */
	public static boolean isNoRegistUrl( Context context, String url ) {
        ControlDataProvider.ControlData controlData = ControlDataProvider.getInstance( context ).get( context );
		List<String> ngUrlList = controlData.url;
		String domain = UrlFixUtil.getDomainOnly( url );
		for( String ngUrl : ngUrlList ) {
			if ( domain.endsWith( ngUrl ) ) {
                if( domain.contains("syosetu.org") && controlData.hameln && PreferenceValues.getInstance( context ).getHamelnPermission() ) {
                    Log.d( TAG, "制限付き許可 " + url );
                    return false;
                } else {
                    Log.d( TAG, "No Regist URL! " + url );
                    return true;
                }
			}
		}
		return false;
	}
}
