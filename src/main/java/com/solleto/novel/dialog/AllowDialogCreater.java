/*
 * Builds and immediately shows an OK/cancel confirmation AlertDialog, with each constructor giving
 * one variant. Any exception while building or showing the dialog is swallowed, which leaves dia
 * null.
 */
package com.solleto.novel.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.solleto.novel.R;

public class AllowDialogCreater{
	AlertDialog dia; 
	public AllowDialogCreater(Context context, int icon, String title,
			DialogInterface.OnClickListener okListener) {
		try {
			dia = new AlertDialog.Builder(context)
					.setIcon(icon)
					.setTitle(title)
					.setPositiveButton("OK", okListener)
					.setNegativeButton("キャンセル", //
							new DialogInterface.OnClickListener() {
								// The handler is empty because AlertDialog dismisses itself after
								// a button click, so cancel only closes the dialog.
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})//
					.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Adds a message and setCancelable(false), so the back key or an outside touch cannot close
	 * the dialog; only a button does.
	 */
	public AllowDialogCreater(Context context, int icon, String title,
			String message, DialogInterface.OnClickListener okListener) {
		try {
			dia = new AlertDialog.Builder(context)//
					.setIcon(icon)//
					.setTitle(title)//
					.setMessage(message)//
					.setCancelable(false)//
					.setPositiveButton("OK", okListener)//
					.setNegativeButton("キャンセル", //
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})//
					.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Same as the constructor above, except that the caller supplies the cancel button's handler.
	 */
	public AllowDialogCreater(Context context, int icon, String title,
			String message, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelLister) {
		try {
			dia = new AlertDialog.Builder(context)//
					.setIcon(icon)//
					.setTitle(title)//
					.setMessage(message)//
					.setCancelable(false)//
					.setPositiveButton("OK", okListener)//
					.setNegativeButton("キャンセル", cancelLister)//
					.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Shows the message in a custom TextView instead of through setMessage, so its 14sp size, coal
	 * color and 40px padding apply; it also takes a custom OK label.
	 */
	public AllowDialogCreater(Context context, int icon, String title,
			String message, String okStr,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelLister) {
		try {
			TextView tV = new TextView(context);
			tV.setText(message);
			tV.setTextSize(14);
			tV.setTextColor(context.getResources().getColor(R.color.txt_coal));
			tV.setPadding(40, 40, 40, 40);

			dia = new AlertDialog.Builder(context)//
					.setIcon(icon)//
					.setTitle(title)//
					.setCancelable(false)//
					.setView(tV)//
					.setPositiveButton(okStr, okListener)//
					.setNegativeButton("キャンセル", cancelLister)//
					.show();
		} catch (Exception e) {

		}
	}
}
