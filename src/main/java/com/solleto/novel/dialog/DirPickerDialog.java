/*
 * Shows a browsable list of a folder's contents in an AlertDialog and reports the chosen path
 * through OnMyFilePickerListener. SetAdapter refills the shared adapter for CurDir. The item click
 * handler moves up, enters a subfolder or returns a file, rewriting CurDir and the title as it
 * goes. Passing / as the extension list switches to folder mode, where files are hidden and OK
 * returns the current folder.
 */
package com.solleto.novel.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class DirPickerDialog extends AlertDialog implements
		DialogInterface {

	private OnMyFilePickerListener mListener;
	private String CurDir;
	ArrayAdapter<String> adapter;
	Context mycontext;
	String myexp = "";
	/**
	 * This is true only when the four-argument constructor receives /, and it is set before
	 * Initialize because it decides the buttons and the file filtering.
	 */
	boolean DF = false;

	// ファイル選択後のコールバック用リスナー
	public interface OnMyFilePickerListener {
		void onDateSet(String filePath);
	}

	public DirPickerDialog(Context context,
			OnMyFilePickerListener callBack, String Cur) {
		super(context);

		// フィールド変数を初期化
		mycontext = context;
		mListener = callBack;
		CurDir = Cur;
		Initialize();
	}

	private void Initialize() {
		// リストビューを生成する
		LinearLayout linear = new LinearLayout(mycontext);
		linear.setOrientation(LinearLayout.VERTICAL);
		this.setView(linear);
		ListView listView = new ListView(mycontext);
		linear.addView(listView);

		adapter = new ArrayAdapter<String>(mycontext, android.R.layout.simple_list_item_1);
		SetAdapter(CurDir);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String Selected = (String) ((TextView) view).getText();
				// Row 0 is always the up entry, which SetAdapter adds first.
				if (position == 0) {
					// 上の階層へ戻る
					if (CurDir.length() > 1) {
						CurDir = CurDir.substring(0, CurDir.length() - 1);
						CurDir = CurDir.substring(0, CurDir.lastIndexOf("/")) + "/";
						SetAdapter(CurDir);
						setTitle("[" + CurDir + "]");
					}
				} else if (Selected.charAt(0) == '/') {
					CurDir = CurDir + Selected.substring(1) + "/";
					SetAdapter(CurDir);
					setTitle("[" + CurDir + "]");
				} else {
					String SendMsg = CurDir + Selected;
					mListener.onDateSet(SendMsg);
					DirPickerDialog.this.dismiss();
				}
			}

		});
		setTitle("[" + CurDir + "]");
		if (!DF) {
			// In file mode the positive button is labeled cancel and has no listener, so it only
			// closes the dialog.
			setButton(DialogInterface.BUTTON_POSITIVE, mycontext.getText(android.R.string.cancel),
					(OnClickListener) null);
		} else {
			setButton(DialogInterface.BUTTON_POSITIVE, mycontext.getText(android.R.string.ok),
					new OnClickListener() {
						public void onClick(DialogInterface dialog, int witch) {
							mListener.onDateSet(CurDir);
							DirPickerDialog.this.dismiss();
						}
					});
			setButton(DialogInterface.BUTTON_NEGATIVE, mycontext.getText(android.R.string.cancel),
					(OnClickListener) null);
		}
	}

	private void SetAdapter(String Cur) {
		// ソート用Comparator
		Comparator<String> comparator = new Comparator<String>() {
			public int compare(String file1, String file2) {
				String value1 = file1.toUpperCase();
				String value2 = file2.toUpperCase();
				int ret = value1.compareTo(value2);
				return ret; // 昇順
			}
		};

		// カレントディレクトリ等の取得
		File currentFile = new File(Cur);
		File[] files = null;

		try {
			// listFiles gives null for a non-folder or unreadable path, which leaves only the up
			// entry.
			files = currentFile.listFiles();
		} catch (Exception e) {
		}

		adapter.clear();
		adapter.add(new String("[上の階層へ]"));
		if (files != null) { // Nullチェック
			// ディレクトリは先頭に"/"を付けて一覧に加える
			List<String> filelist = new ArrayList<String>();

			for (File file : files) {
				if (file.isDirectory()) {
					filelist.add("/" + file.getName());
				} else if (!DF) {
					if (myexp.length() == 0) {
						filelist.add(file.getName());
					} else {
						// Each comma-separated extension becomes a regex, so txt,html admits a.txt
						// and b.html.
						String[] expstr = myexp.split(",");
						boolean selected = false;
						for (int i = 0; i < expstr.length; i++) {
							String Exp;
							Exp = ".*\\." + expstr[i];

							if (file.getName().matches(Exp)) {
								selected = true;
							}
						}
						if (selected) {
							filelist.add(file.getName());
						}
					}
				}
			}

			// ファイルリスト等を整形
			String[] values = filelist.toArray(new String[0]);
			Arrays.sort(values, comparator);

			// アダプタにセットする
			for (String fileStr : values) {
				adapter.add(new String(fileStr));
			}
		}
	}

	public DirPickerDialog(Context context,
			OnMyFilePickerListener callBack, String Cur, String exps) {
		super(context);

		// フィールド変数を初期化
		mycontext = context;
		mListener = callBack;
		CurDir = Cur;
		myexp = exps;
		// exps must be non-null.
		if (exps.equals("/")) {
			DF = true;
		}
		Initialize();
	}

}
