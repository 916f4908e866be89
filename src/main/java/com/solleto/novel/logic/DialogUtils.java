/*
 * Static helpers that build and show Android AlertDialogs for messages, errors, links, HTML text,
 * text input and consent prompts. Most alert variants follow one path: return if the activity is
 * finishing, configure an AlertDialog.Builder, store the message as a Crashlytics custom key, then
 * post creation and show to the main looper, checking again before showing and recording any
 * failure from show. The HTML, small-text, input and consent dialogs are built and shown directly
 * on the calling thread instead. The reward-ad notice pairs a dialog with a one-second countdown
 * through a shared DialogSwitch flag, which either button clears to stop the countdown. The two
 * nested DialogFragments show text input through the fragment manager and close themselves when
 * recreated without their listener.
 */
package com.solleto.novel.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.R;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.ad.RewardInterstitialManager;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.ui.BrowserActivity;
import com.solleto.novel.ui.CustomLinkMovementMethod;
import com.solleto.novel.ui.component.EndDetectingScrollView;
import com.solleto.novel.util.StringUtil;
import com.solleto.novel.util.UiUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static methods, a flag holder and two nested fragment classes, and keeps no state of
 * its own, so each call builds a fresh builder and dialog.
 */
public class DialogUtils {


    /**
     * Shows an OK and cancel confirmation where only OK runs the caller's listener and cancel just
     * closes. The dialog is not cancelable, so back or an outside tap does nothing and one of the
     * two buttons must be pressed.
     */
    public static void alert(Activity act, String title, String message, DialogInterface.OnClickListener listener) {

        // Checked before any work, so nothing is built or logged for an activity that is already
        // finishing.
        if(!canShow(act)){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", listener);
        builder.setNegativeButton("キャンセル", null);
        builder.setCancelable(false);


        // Set before posting so that if show throws later, the Crashlytics report for that failure
        // carries the message that was being shown.
        FirebaseCrashlytics.getInstance().setCustomKey("dialogmsg", message);
        try {
            // Posting to the main looper lets callers use this from a background thread. Even on
            // the main thread the dialog appears only after the current message finishes, never
            // synchronously.
            Handler handler = new Handler(act.getMainLooper());
            handler.post(() -> {

                // Checked again because the activity can start finishing between the post and the
                // run, and showing a dialog on it then could throw.
                if(!canShow(act)){
                    return;
                }

                Dialog dialog = builder.create();
                try {
                    // Exceptions from show are recorded as non-fatal Crashlytics exceptions and
                    // not propagated, so a failed dialog does not crash the posted task.
                    dialog.show();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            // Reached only if creating the Handler or posting throws. The dialog is then skipped,
            // and this log line is the only trace.
            Log.e("エラー", "ダイアログ表示失敗");
        }

    }

    /**
     * Same flow as the three-argument listener variant, but the cancel button also runs
     * negativeListener. A null listener leaves that button to just close the dialog.
     */
    public static void alert(Activity act, String title, String message,
                             DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        if(!canShow(act)){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", positiveListener);
        builder.setNegativeButton("キャンセル", negativeListener);
        builder.setCancelable(false);


        FirebaseCrashlytics.getInstance().setCustomKey("dialogmsg", message);
        try {
            Handler handler = new Handler(act.getMainLooper());
            handler.post(() -> {

                if(!canShow(act)){
                    return;
                }

                Dialog dialog = builder.create();
                try {
                    dialog.show();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            Log.e("エラー", "ダイアログ表示失敗");
        }
    }

    /**
     * Accepts any Context. For a non-Activity context canShow always allows showing, and
     * getMainLooper still gives the main thread. With only an OK button and no cancel, the
     * listener is the only way out of the dialog.
     */
    public static void alertThenExec(Context act, String title, String message, DialogInterface.OnClickListener listener) {

        if(!canShow(act)){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", listener);
        builder.setCancelable(false);

        FirebaseCrashlytics.getInstance().setCustomKey("dialogmsg", message);
        try {
            Handler handler = new Handler(act.getMainLooper());
            handler.post(() -> {

                if(!canShow(act)){
                    return;
                }

                Dialog dialog = builder.create();
                try {
                    dialog.show();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            Log.e("エラー", "ダイアログ表示失敗");
        }
    }


    /**
     * Returns true for any non-Activity context, since there is no finishing state to check, and
     * false only for an Activity whose isFinishing is true. Example: an Application context yields
     * true, and an Activity after finish() yields false.
     */
    private static boolean canShow(Context act){
        if(!(act instanceof Activity)) return true;
        return !((Activity) act).isFinishing();
    }

    /**
     * Error popup with a fixed title and a no-op OK button. Unlike the confirmation variants it is
     * cancelable, so back or an outside tap also closes it.
     */
    public static void alertError(Activity act, String message) {

        if(!canShow(act)){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle("エラー");
        builder.setMessage(message);
        builder.setPositiveButton("OK", (dialog, which) -> {
        });
        builder.setCancelable(true);

        FirebaseCrashlytics.getInstance().setCustomKey("dialogmsg", message);

        try {
            Handler handler = new Handler(act.getMainLooper());
            handler.post(() -> {

                if(!canShow(act)){
                    return;
                }

                Dialog dialog = builder.create();
                try {
                    dialog.show();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            Log.e("エラー", "ダイアログ表示失敗");
        }

    }

    /**
     * Routes through alertThenExec with a no-op listener, giving an OK-only dialog that cannot be
     * cancelled, so the user must tap OK to close it.
     */
    public static void alertImportant(Activity act, String title, String message) {
        alertThenExec(act, title, message, (dialog, which) -> {
            /*重要なダイアログでは未処理*/
        });
    }

    /**
     * Equivalent to the finish variant with finish set to false: a cancelable message with only
     * OK.
     */
    public static void alert(Activity act, String title, String message) {
        alert(act, title, message, false);
    }

    /**
     * When finish is true, OK finishes the activity and cancel is disabled, so leaving the dialog
     * always ends the activity. When false, the dialog is cancelable and OK just closes it.
     */
    public static void alert(Activity act, String title, String message, boolean finish) {

        if(!canShow(act)){
            Log.d("file", "cantShow");
            return;
        }

        // A null message becomes an empty string and is reported as a non-fatal exception, so the
        // dialog still appears with only its title.
        if (message == null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("DEBUG: msg is null"));
            message = "";
        }
        String msg = message;

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(title);
        builder.setMessage(message);
        // The activity is captured by this lambda, and finish() runs only when the user taps OK,
        // never at build time.
        builder.setPositiveButton("OK", (dialog, which) -> {
            if (finish) {
                act.finish();
            }
        });
        builder.setCancelable(!finish);

        FirebaseCrashlytics.getInstance().setCustomKey("dialogmsg", msg);
        try {
            Handler handler = new Handler(act.getMainLooper());
            handler.post(() -> {

                if(!canShow(act)){
                    Log.d("file", "cantShow");
                    return;
                }

                Dialog dialog = builder.create();
                try {
                    dialog.show();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            Log.e("エラー", "ダイアログ表示失敗");
        }
    }

    /**
     * Fully labeled two-button form. Nothing is defaulted, so both labels and listeners come from
     * the caller, and the dialog is not cancelable.
     */
    public static void alert(Activity act, String title, String message,
                             String positiveButtonText, DialogInterface.OnClickListener posiListener,
                             String negaButtonText, DialogInterface.OnClickListener negaListener) {

        if(!canShow(act)){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButtonText, posiListener);
        builder.setNegativeButton(negaButtonText, negaListener);
        builder.setCancelable(false);

        FirebaseCrashlytics.getInstance().setCustomKey("dialogmsg", message);
        try {
            Handler handler = new Handler(act.getMainLooper());
            handler.post(() -> {

                if(!canShow(act)){
                    return;
                }

                Dialog dialog = builder.create();
                try {
                    dialog.show();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            Log.e("エラー", "ダイアログ表示失敗");
        }
    }

    /**
     * Three-button form with caller labels and listeners for positive, negative and neutral. It is
     * not cancelable, so one of the three buttons must be pressed.
     */
    public static void alert(Activity act, String title, String message,
                             String positiveLabel, DialogInterface.OnClickListener posiListener,
                             String negaLabel, DialogInterface.OnClickListener negaListener, String neutralLabel, DialogInterface.OnClickListener neutralListener) {

        if(!canShow(act)){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveLabel, posiListener);
        builder.setNegativeButton(negaLabel, negaListener);
        builder.setNeutralButton(neutralLabel, neutralListener);
        builder.setCancelable(false);

        FirebaseCrashlytics.getInstance().setCustomKey("dialogmsg", message);

        try {
            Handler handler = new Handler(act.getMainLooper());
            handler.post(() -> {

                if(!canShow(act)){
                    return;
                }

                Dialog dialog = builder.create();
                try {
                    dialog.show();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            Log.e("エラー", "ダイアログ表示失敗");
        }

    }

    /**
     * Renders the HTML with HtmlCompat legacy mode into a padded TextView inside a ScrollView, so
     * long content scrolls, and routes link taps through CustomLinkMovementMethod bound to this
     * activity. It builds and shows directly on the calling thread with no finishing check, so it
     * must be called on the main thread while the activity is alive.
     */
    public static void alertHtml(Activity act, String title, String html) {

        TextView htmlTxt = new TextView(act);
        htmlTxt.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
        htmlTxt.setTextSize(15);
        htmlTxt.setTextColor(act.getResources().getColor(R.color.black1));
        htmlTxt.setPadding(40, 40, 40, 40);
        final CustomLinkMovementMethod mCustomLinkMovementMethod = new CustomLinkMovementMethod();
        mCustomLinkMovementMethod.setActivity(act);
        htmlTxt.setMovementMethod(mCustomLinkMovementMethod);

        ScrollView scrollView = new ScrollView(act);
        scrollView.addView(htmlTxt);

        new AlertDialog.Builder(act)
                .setTitle(title)
                .setView(scrollView)
                .setCancelable(true)
                .setPositiveButton("OK", (dialog, which) -> {
                })
                .show();

    }

    /**
     * Same layout as alertHtml, but link taps go through the platform LinkMovementMethod, and the
     * dialog is not cancelable, so only OK closes it.
     */
    public static void alertNormalHtml(Activity act, String title, String html) {

        TextView htmlTxt = new TextView(act);
        htmlTxt.setLinksClickable(true);
        htmlTxt.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
        htmlTxt.setTextSize(15);
        htmlTxt.setTextColor(act.getResources().getColor(R.color.black1));
        htmlTxt.setPadding(40, 40, 40, 40);
        htmlTxt.setMovementMethod(LinkMovementMethod.getInstance());

        ScrollView scrollView = new ScrollView(act);
        scrollView.addView(htmlTxt);

        new AlertDialog.Builder(act)
                .setTitle(title)
                .setView(scrollView)
                .setCancelable(false)
                .setPositiveButton("OK", (dialogInterface, i) -> {
                })
                .show();
    }

    /**
     * Uses a custom TextView title in place of setTitle so its size, padding and text locale can
     * be set. The Japanese locale on both views makes Han characters use Japanese glyph forms. It
     * takes a Context and shows immediately on the calling thread.
     */
    public static void alertSmallText(Context act, String title, String text) {

        TextView titleTxt = new TextView(act);
        titleTxt.setTextSize(18);
        titleTxt.setTextColor(act.getResources().getColor(R.color.black1));
        titleTxt.setPadding(60, 40, 60, 5);
        titleTxt.setTextLocale(Locale.JAPANESE);
        titleTxt.setText(title);

        TextView textView = new TextView(act);
        textView.setText(text);
        textView.setTextSize(15);
        textView.setTextColor(act.getResources().getColor(R.color.black1));
        textView.setPadding(40, 40, 40, 40);
        textView.setTextLocale(Locale.JAPANESE);

        ScrollView scrollView = new ScrollView(act);
        scrollView.addView(textView);

        new AlertDialog.Builder(act)
                .setCustomTitle(titleTxt)
                .setView(scrollView)
                .setCancelable(false)
                .setPositiveButton("OK", (dialogInterface, i) -> {
                })
                .show();

    }

    /**
     * Message with OK plus a second button that opens url, while OK only closes. The dialog is not
     * cancelable, and url is parsed only when the link button is tapped.
     */
    public static void alertLink(Activity act, String title, String msg, String url) {

        if(!canShow(act)){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", (dialogInterface, i) -> {

        });
        builder.setNegativeButton("記事を開く", (dialog, which) -> {

            Uri webpage = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            // Tries an external app for ACTION_VIEW first. If no app handles it or the start is
            // refused, a toast is shown and the in-app BrowserActivity opens instead, receiving
            // the raw url under the extra key url.
            try {
                act.startActivity(intent);
            }catch (ActivityNotFoundException | SecurityException e){
                Toast.makeText(act, "ブラウザの起動に失敗。内部ブラウザで開きます。", Toast.LENGTH_SHORT).show();

                Intent intent2 = new Intent(act, BrowserActivity.class);
                intent2.putExtra("url", url);
                act.startActivity(intent2);
            }
        });
        builder.setCancelable(false);


        FirebaseCrashlytics.getInstance().setCustomKey("dialogmsg", msg);
        try {
            Handler handler = new Handler(act.getMainLooper());
            handler.post(() -> {

                if(!canShow(act)){
                    return;
                }

                Dialog dialog = builder.create();
                try {
                    dialog.show();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            Log.e("エラー", "ダイアログ表示失敗");
        }
    }

    /**
     * Builds the text with createUpdateMsg, then picks a dialog. With a listener it is a
     * non-cancelable dialog with posiText and a no-op cancel. With a null listener it is a plain
     * cancelable OK message, and posiText is ignored.
     */
    public static void alertTable(Activity act, String title, ArrayList<String[]> table, String upperText, String lowerText,
                                  String posiText, DialogInterface.OnClickListener posiListener) {
        String msg = createUpdateMsg(table, upperText, lowerText);
        if (posiListener != null) {
            alert(act, title, msg, posiText, posiListener,
                    "キャンセル", (dialog, which) -> {
                    });
        } else {
            alert(act, title, msg);
        }
    }

    /**
     * Joins the upper text, one line per table row and the lower text, each part ending in a
     * newline, and skips parts that StringUtil.isEmpty treats as empty or a null or empty table.
     * Each row must hold at least two strings, since indexes 0 and 1 are read. Example: upper "A",
     * rows {"x","1"} and {"y","2"} and an empty lower give "A\n■x - 1\n■y - 2\n".
     */
    public static String createUpdateMsg(ArrayList<String[]> table, String upperText, String lowerText) {
        StringBuilder sb = new StringBuilder();

        if (!StringUtil.isEmpty(upperText)) {
            sb.append(upperText).append("\n");
        }
        if (table != null && table.size() > 0) {

            for (String[] doneList : table) {
                sb.append("■").append(doneList[0]).append(" - ").
                        append(doneList[1]).append("\n");
            }
        }
        if (!StringUtil.isEmpty(lowerText)) {
            sb.append(lowerText).append("\n");
        }

        return sb.toString();
    }

    /**
     * Shows a text input dialog from item_edittext, titled defname and prefilled with oldname, and
     * returns the shown dialog. The OK listener receives the dialog, not the text, so reading the
     * value is up to the listener, for example by finding R.id.editText on it.
     */
    public static AlertDialog inputDialog(Activity activity, String defname, String oldname, DialogInterface.OnClickListener listener) {

        Log.d("dialog", "inputDialog");

        // レイアウトからビューを生成
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent because the view is attached to the dialog only later,
        // through setView.
        View view = inflater.inflate(R.layout.item_edittext, null);

        // テキスト入力ダイアログを生成
        EditText editText = (EditText) view.findViewById(R.id.editText);
        editText.setText(oldname);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder
                .setIcon(android.R.drawable.ic_menu_edit)
                .setTitle(defname)
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, listener)
                .setNegativeButton(R.string.alert_cancel, (dialogInterface, i) -> {
                });
        // テキスト入力ダイアログを表示
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Like inputDialog but with item_edittext_group, whose folder spinner is set up by
     * UiUtils.getFolderSelector with the given database and the same EditText. The database is
     * used on the calling thread before the dialog is shown.
     */
    public static AlertDialog inputGroupDialog(SQLiteDatabase db, Activity activity, String defname, String oldname, DialogInterface.OnClickListener listener) {

        Log.d("dialog", "inputGroupDialog");

        // レイアウトからビューを生成
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.item_edittext_group, null);

        // テキスト入力ダイアログを生成
        EditText editText = (EditText) view.findViewById(R.id.editText);
        editText.setText(oldname);

        Spinner spinner = view.findViewById(R.id.folder_spinner);
        UiUtils.getFolderSelector(activity, db, editText, spinner);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder
                .setIcon(android.R.drawable.ic_menu_edit)
                .setTitle(defname)
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, listener)
                .setNegativeButton(R.string.alert_cancel, (dialogInterface, i) -> {
                });
        // テキスト入力ダイアログを表示
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Shows the input through a DialogFragment, so the fragment manager owns the dialog, and
     * defname doubles as the fragment tag.
     */
    public static void inputDialogFragment(FragmentActivity activity, String defname, String oldname, DialogInterface.OnClickListener listener) {
        Log.d("dialog", "inputDialogFragment");
        InputTextDialogFragment inputTextDialogFragment = new InputTextDialogFragment(defname, oldname, listener);

        // ダイアログの表示
        inputTextDialogFragment.show(activity.getSupportFragmentManager(), defname);
    }

    /**
     * Reads all groups up front through FetchTarget.searchAllGroup and hands the list to the
     * fragment, so the fragment works from that list and never holds the database.
     */
    public static void inputGroupDialogFragment(SQLiteDatabase db, FragmentActivity activity, String defname, String oldname, DialogInterface.OnClickListener listener) {
        Log.d("dialog", "inputGroupDialogFragment");


        List<String> groupList = FetchTarget.searchAllGroup(db);

        InputGroupDialogFragment inputGroupDialogFragment = new InputGroupDialogFragment(defname, oldname, listener, groupList);

        // ダイアログの表示
        inputGroupDialogFragment.show(activity.getSupportFragmentManager(), defname);
    }

    /**
     * Prompt shown before a reward interstitial. The positive button announces automatic play and
     * is clicked automatically after waitSupportTime seconds, and the negative button records a
     * skip. The dialog is not cancelable, so it ends only by a button press or the automatic
     * click.
     */
    public static void noticeRewardInterstitialAdDialog(Activity act, String title, String message,
                                                        DialogInterface.OnClickListener listener,
                                                        DialogInterface.OnDismissListener dismissListener) {

        if(!canShow(act)){
            return;
        }

        // Seeds both the first label and the countdown: the label shows 10 and countDown starts at
        // 9, so after ten one-second ticks the positive button is clicked.
        int waitSupportTime = 10;
        String positive = String.format("再生(%s秒後に自動再生)", waitSupportTime);

        // Shared by both button handlers and every countdown tick. Clearing enable stops any
        // pending tick from relabeling or auto-clicking.
        DialogSwitch dialogSwitch = new DialogSwitch();


        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(title);
        builder.setMessage(message);
        // Clears the switch before calling listener so a tick already queued does nothing after a
        // manual tap. listener runs for both a manual tap and the automatic click.
        builder.setPositiveButton(positive, (dialog, which) -> {
            dialogSwitch.enable = false;
            listener.onClick(dialog, which);
        });
        // Skipping clears RewardInterstitialManager.useOnce, logs a REWARD_INTER_SKIP analytics
        // event, stores the skip time in epoch milliseconds and increments the skip count. It then
        // calls dismissListener with a null dialog argument, so that listener must not rely on its
        // parameter.
        builder.setNegativeButton("再生しない", (dialog, which) -> {
            dialogSwitch.enable = false;
            RewardInterstitialManager.useOnce = false;

            Bundle bundle = new Bundle();
            WebNovelApplication.getFirebase(act).logEvent("REWARD_INTER_SKIP",bundle);

            PreferenceValues preferenceValues = PreferenceValues.getInstance(act);
            preferenceValues.setRewardInterSkippedDate(new Date().getTime());
            preferenceValues.incrementRewardInterSkippedCnt();

            dismissListener.onDismiss(null);
        });
        // 戻るボタンや背景タップでのキャンセル禁止
        builder.setCancelable(false);

        FirebaseCrashlytics.getInstance().setCustomKey("dialogmsg", message);
        try {
            Handler handler = new Handler(act.getMainLooper());
            handler.post(() -> {

                if(!canShow(act)){
                    return;
                }

                AlertDialog dialog = builder.create();

                try {
                    dialog.show();
                    // Started only after show returns, because the positive button that countDown
                    // relabels and clicks exists only once the dialog has been shown.
                    countDown(act, dialog,waitSupportTime-1, listener, dialogSwitch);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            Log.e("エラー", "ダイアログ表示失敗");
        }

    }

    /**
     * Schedules one tick 1000 ms ahead. Each tick either writes second into the positive label and
     * schedules the next with second - 1, or at zero clicks the positive button as a tap would.
     * Example with second 9: labels 9 down to 1 appear at 1 through 9 seconds, and the click fires
     * at 10 seconds.
     */
    public static void countDown(Activity act, AlertDialog dialog, int second, DialogInterface.OnClickListener listener,
                                 DialogSwitch dialogSwitch) {
        Handler handler = new Handler(act.getMainLooper());
        handler.postDelayed(() -> {
            // Ends the chain once either button handler has cleared the switch. Without this, a
            // tick queued before a manual tap could still relabel or click the closed dialog's
            // button.
            if (!dialogSwitch.enable) {
                Log.d("RewardIn", "switch stop");
                return;
            }

            if (second > 0) {
                String positive = String.format("再生(%s秒後に自動再生)", second);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(positive);
                countDown(act, dialog, second - 1, listener, dialogSwitch);
            } else {
                // カウント終了で自動的に再生ボタンを押す
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).callOnClick();
            }
        }, 1000);
    }

    /**
     * A mutable holder and not a local boolean, because lambdas may capture only effectively final
     * variables. The reference stays fixed while enable changes, and it starts enabled.
     */
    static class DialogSwitch {
        public boolean enable;

        DialogSwitch() {
            enable = true;
        }

    }



    /**
     * Consent dialog with two gates. The checkbox stays disabled until the message has been
     * scrolled to its end or fits without scrolling, and OK stays disabled until the checkbox is
     * checked. It is not cancelable, and the title is set only when non-empty.
     */
    public static void requestRegistPermissionDialog(Activity act, String title, String message, String checkMessage,
                                                    DialogInterface.OnClickListener positiveListener,
                                                    DialogInterface.OnClickListener negativeListener) {
        // レイアウトからビューを生成
        LayoutInflater inflater = act.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_register_permission, null);

        TextView messageView = view.findViewById(R.id.permissionMessage);
        messageView.setText(message);

        CheckBox checkBox = view.findViewById(R.id.checkboxRead);
        checkBox.setText(checkMessage);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setEnabled(false);

        // AlertDialog 生成
        AlertDialog.Builder builder = new AlertDialog.Builder(act);

        // AlertDialog にビューを設定
        if (StringUtil.isNotEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setView(view);

        builder.setCancelable(false)
                .setPositiveButton(R.string.alert_ok, positiveListener)
                .setNegativeButton(R.string.alert_cancel, negativeListener);

        // Shown before fetching the button because an AlertDialog creates its buttons only when
        // shown. If getButton still returns null, no gating is applied and OK stays enabled.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null) {
            button.setEnabled(false);

            // Follows the checkbox in both directions, so unchecking after checking disables OK
            // again.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                button.setEnabled(isChecked);
            });
        }


        EndDetectingScrollView dialogScroll = view.findViewById(R.id.message_scroll);
        // The scroll-end callback enables the checkbox, and nothing in this method disables it
        // afterwards.
        dialogScroll.setOnScrollEndListener(() -> {
            checkBox.setEnabled(true);
        });
        // Covers messages with nothing to scroll: after the first layout the two heights are
        // compared, and the listener removes itself so this runs only once. Example: a 400 px
        // scroll view with 300 px of text enables the checkbox at once, while 900 px of text waits
        // for the scroll-end callback.
        dialogScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int scrollViewHeight = dialogScroll.getHeight();  // スクロールビューの高さを取得
                int textViewHeight = messageView.getHeight();  // テキストビューの高さを取得

                // もしテキストが全て見えていれば、チェックボックスを有効化
                if (textViewHeight <= scrollViewHeight) {
                    checkBox.setEnabled(true);
                }

                dialogScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    /**
     * Same gating as requestRegistPermissionDialog, but with the dialog_request_permission layout,
     * no title and the OK label taken from okLabel.
     */
    public static void requestRegistPermissionDialog2(Activity act, String title, String message, String checkMessage, String okLabel,
                                                     DialogInterface.OnClickListener positiveListener,
                                                     DialogInterface.OnClickListener negativeListener) {
        // レイアウトからビューを生成
        LayoutInflater inflater = act.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_request_permission, null);

        TextView messageView = view.findViewById(R.id.permissionMessage);
        messageView.setText(message);

        CheckBox checkBox = view.findViewById(R.id.checkboxRead);
        checkBox.setText(checkMessage);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setEnabled(false);

        // AlertDialog 生成
        AlertDialog.Builder builder = new AlertDialog.Builder(act);

        // AlertDialog にビューを設定
        builder.setView(view);

        builder.setCancelable(false)
                .setPositiveButton(okLabel, positiveListener)
                .setNegativeButton(R.string.alert_cancel, negativeListener);

        // As in the first variant, show must come before getButton for disabling OK to take
        // effect.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null) {
            button.setEnabled(false);

            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                button.setEnabled(isChecked);
            });
        }


        EndDetectingScrollView dialogScroll = view.findViewById(R.id.message_scroll);
        dialogScroll.setOnScrollEndListener(() -> {
            checkBox.setEnabled(true);
        });
        // Runs once after first layout, as in the first variant, so a message that fits without
        // scrolling does not leave the checkbox locked.
        dialogScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int scrollViewHeight = dialogScroll.getHeight();  // スクロールビューの高さを取得
                int textViewHeight = messageView.getHeight();  // テキストビューの高さを取得

                // もしテキストが全て見えていれば、チェックボックスを有効化
                if (textViewHeight <= scrollViewHeight) {
                    checkBox.setEnabled(true);
                }

                dialogScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    /**
     * テキスト入力ダイアログの「実装」クラス
     */
    public static class InputTextDialogFragment extends DialogFragment {

        /**
         * These fields are set only by the argument constructor. After recreation through the
         * empty constructor they are null.
         */
        private String msg;
        private String defaultValue;
        private EditText editText;
        /**
         * A null value here is how onCreate tells a recreated instance from one built by
         * DialogUtils.
         */
        private DialogInterface.OnClickListener okListener;

        /**
         * Used by the system to recreate the fragment, after a rotation for example. The caller's
         * listener is gone then, so onCreate closes the dialog.
         */
        public InputTextDialogFragment() {
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (okListener == null) {
                dismiss();
            }
        }

        public InputTextDialogFragment(String msg, String defaultValue, DialogInterface.OnClickListener okListener) {
            this.msg = msg;
            this.defaultValue = defaultValue;
            this.okListener = okListener;
        }

        /**
         * Builds a fresh dialog from the stored fields. OK passes the dialog to okListener, so the
         * listener must read the typed text from the dialog's views.
         */
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // ビルダーを生成
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = requireActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.item_edittext, null);

            editText = view.findViewById(R.id.editText);
            editText.setText(defaultValue);

            alertDialogBuilder.setTitle(msg)
                    .setIcon(android.R.drawable.ic_menu_edit)
                    .setCancelable(true)
                    .setView(view)
                    .setPositiveButton(R.string.dialog_ok, okListener)
                    .setNegativeButton(R.string.alert_cancel, (dialogInterface, i) -> {
                    });

            return alertDialogBuilder.create();
        }
    }

    /**
     * グループ選択付きテキスト入力ダイアログの「実装」クラス
     */
    public static class InputGroupDialogFragment extends DialogFragment {

        /**
         * Set only by the argument constructor, and null after recreation, as in
         * InputTextDialogFragment.
         */
        private String msg;
        private String defaultValue;
        private EditText editText;
        private Spinner spinner;
        private DialogInterface.OnClickListener okListener;
        /**
         * Group names read before the fragment was created, used only to fill the spinner.
         */
        List<String> groupList;

        /**
         * Used by the system to recreate the fragment, after a rotation for example. The caller's
         * listener is gone then, so onCreate closes the dialog.
         */
        public InputGroupDialogFragment() {
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (okListener == null) {
                dismiss();
            }
        }

        public InputGroupDialogFragment(String msg, String defaultValue, DialogInterface.OnClickListener okListener, List<String> groupList) {
            this.msg = msg;
            this.defaultValue = defaultValue;
            this.okListener = okListener;
            this.groupList = groupList;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // ビルダーを生成
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = requireActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.item_edittext_group, null);

            editText = view.findViewById(R.id.editText);
            editText.setText(defaultValue);

            spinner = view.findViewById(R.id.folder_spinner);
            // Uses the list-taking getFolderSelector overload, so no database is touched while the
            // fragment builds its dialog.
            UiUtils.getFolderSelector(getContext(), groupList, editText, spinner);



            alertDialogBuilder.setTitle(msg)
                    .setIcon(android.R.drawable.ic_menu_edit)
                    .setCancelable(true)
                    .setView(view)
                    .setPositiveButton(R.string.dialog_ok, okListener)
                    .setNegativeButton(R.string.alert_cancel, (dialogInterface, i) -> {
                    });

            return alertDialogBuilder.create();
        }
    }

}
