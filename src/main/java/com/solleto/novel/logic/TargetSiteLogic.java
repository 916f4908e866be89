/*
 * Decides, per fetch target, whether reading an episode should update that target's unread state,
 * based on the user's preference for using the Narou API on old data. refreshPref must run before
 * setFt for the preference to count; the no-argument constructor leaves it false.
 */
package com.solleto.novel.logic;

import android.content.Context;

import com.solleto.novel.PreferenceValues;
import com.solleto.novel.db.FetchTarget;

public class TargetSiteLogic {

    private String ftUrl = "";
    private boolean isEnableNarouApiForOldData = false;

    private boolean isUpdateFtUnreadOnReadEp = true;

    public TargetSiteLogic() {
    }

    public TargetSiteLogic(Context context) {
        PreferenceValues pref = PreferenceValues.getInstance(context);
        refreshPref(pref);
    }

    public boolean isUpdateFtUnreadOnReadEp() {
        return isUpdateFtUnreadOnReadEp;
    }

    public void refreshPref(PreferenceValues pref) {
        isEnableNarouApiForOldData = pref.getEnableNarouAPIForOldData();
    }

    /**
     * Each call resets the flag to true, so only a syosetu.com URL with the preference on turns it
     * off; a null target leaves the previous state unchanged.
     */
    public void setFt(FetchTarget ft) {
        if (ft == null) return;
        ftUrl = ft.url;
        isUpdateFtUnreadOnReadEp = true;

        if (ftUrl.contains(".syosetu.com")) {
            if (isEnableNarouApiForOldData) {
                // なろうAPI利用時は既読更新しない
                isUpdateFtUnreadOnReadEp = false;
            }
        }
    }

}
