package com.solleto.novel;

import static com.solleto.novel.TestSupport.idle;
import static com.solleto.novel.TestSupport.rows;
import static com.solleto.novel.TestSupport.typeUrl;
import static com.solleto.novel.TestSupport.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solleto.novel.ui.FetchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/**
 * The start command (README "Start"): the app as Android starts it, under Robolectric. Robolectric
 * has already created the manifest's Application (WebNovelApplication.onCreate ran); this starts
 * the manifest's launcher activity with the stand-in site server running and the app's HTTP
 * traffic pointed at it, and prints what the screen shows. With -Dnovel.add=URL[@FOLDER][,...] it
 * first registers those novels as a user does: menu, URL, folder, register button.
 * Not a test (surefire's default includes don't match the name): run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Rule
    public TestSupport support = new TestSupport();

    @Test
    public void start() throws Exception {
        support.startSites();
        Application app = support.app;
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        idle();
        for (String novel : System.getProperty("novel.add", "").split(",")) {
            String[] urlAndFolder = novel.trim().split("@", 2);
            if (!urlAndFolder[0].isEmpty()) {
                addNovel(controller, urlAndFolder[0], urlAndFolder.length > 1 ? urlAndFolder[1] : "");
            }
        }
        System.out.println("\n==== " + app.getString(R.string.app_name) + " (site stand-in on " + System.getProperty("novel.site.stub") + ")");
        printScreen(controller.get());
    }

    /** Menu "add", the URL, then the folder and the register button of FetchActivity. */
    private static void addNovel(ActivityController<? extends Activity> list, String url, String folder) throws Exception {
        ActivityController<FetchActivity> fetch = typeUrl(list.get(), url);
        list.pause();
        waitFor(() -> fetch.get().findViewById(R.id.add_button).isEnabled());
        ((EditText) fetch.get().findViewById(R.id.input_group)).setText(folder);
        fetch.get().findViewById(R.id.add_button).performClick();
        // Registration ends with a question or a notice (a dialog with a button), or FetchActivity closes.
        waitFor(() -> fetch.get().isFinishing() || answerable(ShadowDialog.getLatestDialog()) != null);
        System.out.println("\n---- " + url);
        printScreen(fetch.get());
        // No to "download all pages now?", OK to a notice.
        Button answer = answerable(ShadowDialog.getLatestDialog());
        if (answer != null) {
            answer.performClick();
            idle();
        }
        fetch.pause().stop().destroy();
        list.resume();
        idle();
    }

    /**
     * The button a user answers a showing dialog with: its negative one, else its positive one.
     * A progress dialog only waits.
     */
    private static Button answerable(Dialog dialog) {
        if (!(dialog instanceof AlertDialog) || dialog instanceof ProgressDialog || !dialog.isShowing()) {
            return null;
        }
        for (int which : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            Button button = ((AlertDialog) dialog).getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                return button;
            }
        }
        return null;
    }

    /** The visible texts of the window, a list row to a line, then an open dialog and the menu. */
    public static void printScreen(Activity activity) {
        StringBuilder out = new StringBuilder();
        walk(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("[dialog]\n");
            walk(dialog.getWindow().getDecorView(), out);
        }
        System.out.print(out);
    }

    private static void walk(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof ExpandableListView) {
            for (String row : rows((ExpandableListView) v)) {
                out.append("  | ").append(row).append('\n');
            }
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                walk(((ViewGroup) v).getChildAt(i), out);
            }
        }
        if (v instanceof Toolbar) {
            Menu menu = ((Toolbar) v).getMenu();
            String sep = "[menu] ";
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    out.append(sep).append(menu.getItem(i).getTitle());
                    sep = " / ";
                }
            }
            out.append(sep.equals(" / ") ? "\n" : "");
        }
    }
}
