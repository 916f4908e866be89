/*
 * Opens a text input dialog and a group input dialog on a SettingsActivity, each as a fragment
 * tagged with its title. It then recreates the activity and checks that neither fragment is
 * restored.
 */
package com.solleto.novel.logic;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.solleto.novel.TestSupport;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.ui.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The input dialogs shown as fragments: a rotation recreates the screen, and the dialogs, whose
 * listeners can't come back, close instead of crashing the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {
    @Rule
    public TestSupport support = new TestSupport();

    @Test
    public void inputDialogsCloseWhenTheScreenIsRecreated() {
        SQLiteDatabase db = DatabaseHelper.getInstance(support.app).getWritableDatabase();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        DialogUtils.inputDialogFragment(controller.get(), "タイトル", "一作目", (dialog, which) -> {
        });
        DialogUtils.inputGroupDialogFragment(db, controller.get(), "フォルダ", "読了", (dialog, which) -> {
        });
        // Idling the main looper commits the fragment transactions, so the dialogs can be found by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("タイトル")).getDialog().isShowing());

        // recreate destroys and rebuilds the activity as a rotation does; after idling, the
        // fragment manager must hold neither tag.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("タイトル"));
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("フォルダ"));
    }
}
