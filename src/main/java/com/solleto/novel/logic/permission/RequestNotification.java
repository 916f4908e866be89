/*
 * Asks for the notification-posting permission on API level 33 and above and reports the outcome
 * through OnPermissionCheckListener. request() takes one of three paths. It grants at once below
 * API 33 or when the permission is already held. It shows an explanation dialog whose button opens
 * the system prompt when the stored preference says the explanation is still due. Otherwise it
 * reports denial at once. The activity's permission result must then be passed to
 * parseRequestResult, which matches the request code given to the constructor.
 */
package com.solleto.novel.logic.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solleto.novel.PreferenceValues;
import com.solleto.novel.logic.DialogUtils;

public class RequestNotification {
    private final Activity activity;
    private final OnPermissionCheckListener listener;
    private final int requestCode;
    public RequestNotification(Activity activity, OnPermissionCheckListener listener, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.listener = listener;
    }
    /**
     * Returns true only when requestCode equals the constructor's code, so other results are left
     * to other handlers; an empty grantResults array counts as denied.
     */
    public boolean parseRequestResult(int requestCode, @NonNull String[] permissions,
                                      @NonNull int[] grantResults) {
        if(requestCode==this.requestCode){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                listener.onGranted();
            } else {
                listener.onDenied();
            }
            return true;
        }
        return false;
    }
    public void request(){
        // Below API 33 there is no runtime prompt, so control falls through to onGranted.
        if(Build.VERSION.SDK_INT>=33) {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {

                PreferenceValues pv = PreferenceValues.getInstance(activity);
                // The flag is cleared right after the dialog is shown, before the user presses its
                // button; the listener is not called on this path, and the answer arrives later
                // through parseRequestResult.
                if (pv.getExplainPostNotificationPermission()) {
                    DialogUtils.alertThenExec(activity, "",
                            "バックグラウンドでのダウンロード処理状況と結果の表示、及び、キャンセル操作のために通知機能を利用します。\n" +
                                    "この後表示するダイアログで権限を許可してください。\n" +
                                    "許可しない場合も処理自体は行われますが、許可して頂く事を推奨致します。",
                            (dialog, which) -> {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{
                                                Manifest.permission.POST_NOTIFICATIONS
                                        },
                                        requestCode);
                            });
                    pv.setExplainPostNotificationPermission(false);
                    return;
                }
                // Not granted and the explanation flag is already cleared, so no system prompt is
                // shown and denial is reported immediately.
                listener.onDenied();
                return;
            }
        }
        // Reached both below API 33 and when the permission is already held.
        listener.onGranted();
    }
}
