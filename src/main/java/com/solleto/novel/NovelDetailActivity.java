/*
 * Shows and edits the stored details of one fetch target. onCreate loads it by the id in the
 * launching intent and fills the title, URL, author, tag, series and folder views; for targets
 * whose URL YumeMini accepts, it also shows the name settings parsed from the saved page of
 * episode 0. Edit buttons open input dialogs tagged with a request code, and the confirm callbacks
 * switch on that code, write the text with newlines flattened into the in-memory fetchTarget, and
 * refresh the matching view. Nothing reaches the database until onPause calls save, which also
 * sets a flag so EpisodeListActivity reloads its targets.
 */
package com.solleto.novel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.logic.CheckLogic;
import com.solleto.novel.logic.DialogUtils;
import com.solleto.novel.logic.dream.NameSettingOutputer;
import com.solleto.novel.logic.dream.YumeMini;
import com.solleto.novel.ui.EpisodeListActivity;
import com.solleto.novel.ui.InputGroupDialogFragment;
import com.solleto.novel.ui.InputTextDialogFragment;
import com.solleto.novel.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NovelDetailActivity extends AppCompatActivity implements InputTextDialogFragment.InputTextDialogListener, InputGroupDialogFragment.InputGroupDialogListener {

    /**
     * Request codes passed to the input dialogs and matched in the confirm callbacks to decide
     * which field receives the returned text, so each must stay distinct.
     */
    static final int DIALOG_CODE_EDIT_TITLE = 1;
    static final int DIALOG_CODE_EDIT_AUTHOR = 2;
    static final int DIALOG_CODE_EDIT_TAG = 3;
    static final int DIALOG_CODE_EDIT_SERIES = 4;
    static final int DIALOG_CODE_EDIT_GROUP = 5;
    /**
     * Record being edited: loaded in onCreate, then changed only in memory by the dialog callbacks
     * and the checkbox until save writes it.
     */
    FetchTarget fetchTarget;
    private PreferenceValues.Theme theme;
    /**
     * Set once the auto-update checkbox is toggled, so save runs the extra fetch-stop update only
     * after a real change; it is never reset, so every later save repeats that update.
     */
    private boolean changeAutoUpdate = false;

    /**
     * Builds a multi-line text field prefilled with text whose IME action key shows Done; line
     * breaks typed here are flattened afterwards by getEditTextValue.
     */
    private EditText getEditText(String text) {
        EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        editText.setText(text);
        editText.setSingleLine(false);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        return editText;
    }

    /**
     * Returns the field's text with every newline turned into a space, e.g. "a\nb" becomes "a b".
     */
    private String getEditTextValue(EditText editText) {
        String value = editText.getText().toString();
        value = replaceLineToSpace(value);
        return value;
    }

    /**
     * Shows a non-cancelable info dialog with title as its message and customView as its content;
     * only the confirm button runs listener, and cancel just closes the dialog.
     */
    private void openEditDialog(String title, View customView, DialogInterface.OnClickListener listener) {
        // タイトル
        TextView textView = new TextView(this);
        textView.setText(title);

        // ダイアログ表示
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(title)
                .setView(customView)
                .setCancelable(false)
                .setPositiveButton("確定", listener)
                .setNegativeButton("キャンセル", (dialog, which) -> {
                })
                .show();

    }

    /**
     * replaceAll treats its first argument as a regex; "\n" matches only the line feed, so in
     * "a\r\nb" the carriage return stays and the result is "a\r b".
     */
    private String replaceLineToSpace(String text) {
        return text.replaceAll("\n", " ");
    }

    /**
     * Writes the current fetchTarget through the shared helper; the fetch-stop flag update runs
     * only when changeAutoUpdate is set.
     */
    private void save() {
        DatabaseHelper dh = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = dh.getWritableDatabase();
            fetchTarget.update(db);
            if (changeAutoUpdate) {
                fetchTarget.updateFetchStopFlg(db);
            }
            // Makes EpisodeListActivity reload its targets so the edited values appear there.
            EpisodeListActivity.needFtReload = true;
        } finally {
            // Closes the helper only when a database was opened; if getWritableDatabase throws, db
            // stays null and the exception leaves save, and so onPause, uncaught.
            if (db != null) {
                DatabaseHelper.closeInstance(dh);
            }
        }
    }

    /**
     * Loads every existing folder name and opens the group dialog with them and the current group;
     * the choice comes back through inputGroupDialogConfirmed with DIALOG_CODE_EDIT_GROUP.
     */
    private void showGroupEditor() {

        // グループ一覧取得
        DatabaseHelper dh = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = dh.getWritableDatabase();
            List<String> groups = FetchTarget.searchAllGroup(db);
            Bundle bundle = new Bundle();
            // newInstance takes an ArrayList, so the list from searchAllGroup must be one for this
            // cast to succeed.
            InputGroupDialogFragment newFragment = InputGroupDialogFragment.newInstance(DIALOG_CODE_EDIT_GROUP, "フォルダ", fetchTarget.group, (ArrayList<String>) groups, bundle);
            newFragment.show(getSupportFragmentManager(), "edit_group");
        } finally {
            if (db != null) {
                DatabaseHelper.closeInstance(dh);
            }
        }
    }

    @Override
    public void inputGroupDialogConfirmed(DialogFragment dialog, String inputText, int requestCode, Bundle bundle) {
        switch (requestCode) {
            case DIALOG_CODE_EDIT_GROUP:
                // A null result leaves the group unchanged; otherwise CheckLogic validates it, and
                // any error message is shown in an alert and the input is dropped.
                if (inputText == null) return;
                String errorMessage = CheckLogic.checkInputGroup(inputText);
                if (errorMessage != null) {
                    DialogUtils.alert(this, "エラー", errorMessage);
                    return;
                }
                fetchTarget.setGroup(replaceLineToSpace(inputText));
                ((TextView) findViewById(R.id.text_detail_group)).setText(fetchTarget.group);
                break;
        }
    }

    @Override
    public void inputTextDialogConfirmed(DialogFragment dialog, String inputText, Boolean isDown, int requestCode, Bundle bundle) {
        // Request codes not listed here are ignored.
        switch (requestCode) {
            case DIALOG_CODE_EDIT_TITLE:
                fetchTarget.setTitle(replaceLineToSpace(inputText));
                ((TextView) findViewById(R.id.text_detail_title)).setText(fetchTarget.getTitle());
                break;
            case DIALOG_CODE_EDIT_AUTHOR:
                fetchTarget.userName = replaceLineToSpace(inputText);
                ((TextView) findViewById(R.id.text_detail_username)).setText(fetchTarget.userName);
                break;
            case DIALOG_CODE_EDIT_TAG:
                // Tag input is flattened to one line and then passed through
                // StringUtil.escapeMultiTagString before storing; the view shows getDisplayTags,
                // not the stored string.
                String replaceText = replaceLineToSpace(inputText);
                fetchTarget.setTags(StringUtil.escapeMultiTagString(replaceText));
                ((TextView) findViewById(R.id.text_detail_tag)).setText(fetchTarget.getDisplayTags());
                break;
            case DIALOG_CODE_EDIT_SERIES:
                fetchTarget.series = replaceLineToSpace(inputText);
                ((TextView) findViewById(R.id.text_detail_series)).setText(fetchTarget.series);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.novel_detail);

        Toolbar toolbar = findViewById(R.id.toolbar_detail);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        actionBar.setTitle("小説情報・設定");

        Intent intent = getIntent();
        // Defaults to -1 when the extra is absent; whenever findById returns null the activity
        // shows a toast and finishes, and the finally block still closes the database.
        long fetchTargetId = intent.getLongExtra("fetch_target_id", -1);
        DatabaseHelper dh = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = dh.getWritableDatabase();
            this.fetchTarget = FetchTarget.findById(db, fetchTargetId);
            if (fetchTarget == null) {
                Toast.makeText(this, "データが見つかりませんでした", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // For YumeMini URLs, parses the saved HTML of episode number 0 with Jsoup, pairs the
            // name fields found there with the target's stored name settings, and shows them as
            // plain text; nothing is shown when the page data or the parse result is null.
            if (YumeMini.isTargetUrl(fetchTarget.url)) {
                TextView textView = findViewById(R.id.text_detail_namesetting);
                YumeMini yumeMini = new YumeMini();
                Episode episode = Episode.findByNo(db, fetchTarget.id, 0);
                String html = episode.getPage_data();
                if (html != null) {
                    yumeMini.setSettings(fetchTarget.getExtraData().nameSettings);
                    List nameSettings = yumeMini.getSettings();
                    List nameData = yumeMini.analyzeInput(org.jsoup.Jsoup.parse(html));
                    if (nameData != null) {
                        NameSettingOutputer output = new NameSettingOutputer();
                        String text = "■名前設定(ユメミニＷ)\n" +
                                output.planeText(nameData, nameSettings);
                        textView.setText(text);
                    }
                }
            }
        } finally {
            if (db != null) {
                DatabaseHelper.closeInstance(dh);
            }
        }
        ((TextView) findViewById(R.id.text_detail_title)).setText(fetchTarget.getTitle());
        ((TextView) findViewById(R.id.text_detail_url)).setText(fetchTarget.url);
        ((TextView) findViewById(R.id.text_detail_username)).setText(fetchTarget.userName);
        ((TextView) findViewById(R.id.text_detail_tag)).setText(fetchTarget.getDisplayTags());
        ((TextView) findViewById(R.id.text_detail_series)).setText(fetchTarget.series);
        ((TextView) findViewById(R.id.text_detail_group)).setText(fetchTarget.group);

        // setChecked runs before the listener is attached, so showing the stored value does not
        // set changeAutoUpdate; each later toggle copies the new state into fetchTarget.
        CheckBox checkBoxAutoUpdate = (CheckBox) findViewById(R.id.checkBox_auto_update);
        checkBoxAutoUpdate.setChecked(fetchTarget.isEnableUpdate());
        checkBoxAutoUpdate.setOnCheckedChangeListener((button, isChecked) -> {
            fetchTarget.setEnableUpdate(checkBoxAutoUpdate.isChecked());
            changeAutoUpdate = true;
        });

        // Each edit button opens a text dialog with its request code and the current value; the
        // last argument of show is the fragment tag, not the field.
        findViewById(R.id.button_show_set_title).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            InputTextDialogFragment newFragment = InputTextDialogFragment.newInstance(DIALOG_CODE_EDIT_TITLE, "タイトル", fetchTarget.getTitle(), null, null, false, bundle);
            newFragment.show(getSupportFragmentManager(), "edit_title");
        });
        findViewById(R.id.button_show_set_username).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            InputTextDialogFragment newFragment = InputTextDialogFragment.newInstance(DIALOG_CODE_EDIT_AUTHOR, "作者", fetchTarget.userName, null, null, false, bundle);
            newFragment.show(getSupportFragmentManager(), "edit_author");
        });
        findViewById(R.id.button_show_set_series).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            InputTextDialogFragment newFragment = InputTextDialogFragment.newInstance(DIALOG_CODE_EDIT_SERIES, "シリーズ", fetchTarget.series, null, null, false, bundle);
            newFragment.show(getSupportFragmentManager(), "edit_series");
        });
        findViewById(R.id.button_show_set_tag).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // The tag dialog is prefilled with the stored tags converted by
            // StringUtil.convertFormatedTagsWithoutSharp.
            InputTextDialogFragment newFragment = InputTextDialogFragment.newInstance(DIALOG_CODE_EDIT_TAG, "タグ", StringUtil.convertFormatedTagsWithoutSharp(fetchTarget.getTags()), null, null, false, bundle);
            newFragment.show(getSupportFragmentManager(), "edit_tag");
        });
        findViewById(R.id.button_show_set_group).setOnClickListener(v -> {
            showGroupEditor();
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        item.getGroupId();
        int id = item.getItemId();
        // The Up arrow closes the screen; onPause then saves the edits. Any other item returns
        // false so default handling continues.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * 一時停止時に編集内容を保存します。
     **/
    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including the one before finish, so edits are kept whether the user
        // leaves by Up, by back or by switching apps.
        save();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
