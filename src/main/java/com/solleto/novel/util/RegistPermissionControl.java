/*
 * Allows a request only for URLs containing one specific host string, and then only if the stored
 * hameln flag is set.
 */
package com.solleto.novel.util;

import android.content.Context;

/**
* 許可制管理
*
*/
public class RegistPermissionControl {

    public static boolean canRequest(Context context, String urlStr) {
        if (urlStr.contains("syosetu.org")) {
            return ControlDataProvider.getInstance(context).get(context).hameln;
        }
        return false;
    }

}
