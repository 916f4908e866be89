package com.solleto.novel.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.solleto.novel.db.FetchTarget;

import java.util.ArrayList;
import java.util.List;

public class UiUtils {
    private static final String NO_SELECT = "フォルダを選択";

    /**
     * The folders in the DB, for getFolderSelector(Context, List, EditText, Spinner).
     */
    public static void getFolderSelector(Context context, SQLiteDatabase db, EditText groupName, Spinner spinner) {
        getFolderSelector(context, FetchTarget.searchAllGroup(db), groupName, spinner);
    }

    /**
     * Fills spinner with the existing folders. Picking one puts its name into groupName, where a
     * new folder name can also be typed. The first entry only prompts, so what groupName already
     * holds stays until a folder is picked.
     */
    public static void getFolderSelector(Context context, List<String> groupList, EditText groupName, Spinner spinner) {
        final List<String> items = new ArrayList<>();
        items.add(NO_SELECT);
        items.addAll(groupList);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    groupName.setText(items.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
