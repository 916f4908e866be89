/*
 * A non-cancelable progress dialog that shows itself only if it is still wanted one second after
 * construction, so short operations end without it appearing. cancelShow stops a pending show.
 * dismissSafe also hides the dialog if visible, swallowing any error.
 */
package com.solleto.novel.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;

public class WaitDialog extends ProgressDialog {
    private boolean isCancel = false;
    public WaitDialog(Activity activity) {
        super(activity);
        setMessage("処理中...");
        // The back button cannot close it; it goes away only through dismissSafe or dismiss.
        setCancelable(false);
        final Activity act = activity;
        final Runnable showTask = new Runnable() {
            @Override
            public void run() {
                Log.d("debug","wait dialog show(Runnable)");
                if(!WaitDialog.this.isCancel) {
                    try {
                        if(!act.isFinishing())
                            WaitDialog.this.show();
                    } finally {
                        // After the one delayed attempt, the flag is set even if show threw, and
                        // the exception still propagates.
                        WaitDialog.this.cancelShow();
                    }
                }
            }
        };
        // The no-argument Handler uses the current thread's Looper, so the constructor must run on
        // a looper thread such as the UI thread.
        new Handler().postDelayed(showTask,1000);
        Log.d("debug","wait dialog postDealyed");
    }
    public void dismissSafe(){
        Log.d("debug","wait dialog dismiss");
        try{
            // Set first so a delayed show that has not run yet is skipped.
            cancelShow();
            if(isShowing()) {
                dismiss();
            }
        }catch(Exception e){
        }
    }
    public void cancelShow(){
        isCancel = true;
    }
}
