/*
 * Checks the detail screen's folder button end to end. It seeds two fetch targets with different
 * groups directly into the database and opens the detail screen on the first one. It then picks
 * the other folder in the dialog's spinner, confirms, and reads the group text the screen shows.
 * The main looper is idled after each click or selection, so work posted by the dialog and its
 * listeners has run before the views are read.
 */
package com.solleto.novel.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solleto.novel.NovelDetailActivity;
import com.solleto.novel.R;
import com.solleto.novel.TestSupport;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.FetchTarget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The folder dialog of the novel detail screen: a folder picked from its list of existing folders
 * is what its listener (the detail screen) receives.
 */
@RunWith(RobolectricTestRunner.class)
public class InputGroupDialogFragmentTest {
    @Rule
    public TestSupport support = new TestSupport();

    /**
     * Returns the id that insertFetchTarget stored on the object; the test passes it as the
     * fetch_target_id extra.
     */
    private static long insert(SQLiteDatabase db, String url, String title, String group) {
        FetchTarget ft = new FetchTarget();
        ft.url = url;
        ft.setInitTitle(title);
        ft.group = group;
        FetchTarget.insertFetchTarget(db, ft);
        return ft.id;
    }

    @Test
    public void folderPickedFromTheListReachesTheDetailScreen() {
        // This is the app's shared helper instance, so the activity reads the same database these
        // rows go into.
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        long id = insert(db, "https://example.com/novel/1/", "一作目", "読了");
        insert(db, "https://example.com/novel/2/", "二作目", "連載中");
        // setup() runs create, start and resume, so the screen has loaded the target with the
        // first id before the button is clicked.
        NovelDetailActivity detail = Robolectric.buildActivity(NovelDetailActivity.class,
                new Intent().putExtra("fetch_target_id", id)).setup().get();

        detail.findViewById(R.id.button_show_set_group).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.inputText);
        Spinner folders = dialog.findViewById(R.id.selectGroup);
        // The input starts out holding the opened target's current group.
        assertEquals("読了", input.getText().toString());
        // The list: the prompt, then the folders in name order (読了, 連載中).
        folders.setSelection(2);
        // Idling lets the selection listener run; it copies the chosen folder name into the text
        // field.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("連載中", input.getText().toString());
        // OK sends the text field's value, not the spinner item, to the listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The detail screen shows the group it received from the dialog.
        assertEquals("連載中", ((TextView) detail.findViewById(R.id.text_detail_group)).getText().toString());
    }
}
