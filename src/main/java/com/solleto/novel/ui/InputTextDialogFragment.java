/*
 * Shows an AlertDialog with a text field, an optional sub text and an optional check box, then
 * hands the entered text back to the hosting activity. newInstance packs every setting into the
 * caller's argument Bundle. onCreateDialog unpacks those settings, builds the view and wires the
 * buttons. onAttach stores the activity as the listener, and that must happen before OK is
 * pressed. The same Bundle, with any extra keys the caller added, goes back to the listener
 * together with requestCode, so the caller can tell requests apart.
 */
package com.solleto.novel.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.solleto.novel.R;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.util.StringUtil;

public class InputTextDialogFragment extends DialogFragment {

    /**
     * The host activity implements this callback. checkState is null when the layout has no check
     * box, and otherwise holds the box's checked state.
     */
    public interface InputTextDialogListener {
        void inputTextDialogConfirmed(DialogFragment dialog, String text, Boolean checkState, int requestCode, Bundle args);
    }

    private EditText editText;
    private CheckBox checkBox;
    private InputTextDialogListener okListener;
    private int requestCode;
    private String defaultValue;
    private String title;
    private String subText;
    private String checkBoxText;

    /**
     * The settings are written into the given args Bundle, not a fresh one. So args must be
     * non-null, and any of its own keys named requestCode, title, defaultValue, subText, multiLine
     * or checkBoxText are overwritten.
     */
    public static InputTextDialogFragment newInstance(int requestCode, String title, String defaultValue, String subText, String checkBoxText, boolean isMultiLine, Bundle args) {
        InputTextDialogFragment dialog = new InputTextDialogFragment();
        args.putInt("requestCode", requestCode);
        args.putString("title", title);
        args.putString("defaultValue", defaultValue);
        args.putString("subText", subText);
        args.putBoolean("multiLine", isMultiLine);
        args.putString("checkBoxText", checkBoxText);
        dialog.setArguments(args);
        return dialog;
    }

    public InputTextDialogFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails here, at attach time, if the activity does not implement the
            // callback, rather than later when OK is tapped.
            okListener = (InputTextDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Log.d("dialog", "InputTextDialogFragment create");
        // The settings come from the arguments rather than only from fields, so they survive the
        // fragment being recreated.
        Bundle args = getArguments();
        requestCode = args.getInt("requestCode");
        title = args.getString("title");
        defaultValue = args.getString("defaultValue");
        subText = args.getString("subText");
        checkBoxText = args.getString("checkBoxText");
        boolean isMultiLine = args.getBoolean("multiLine");

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder;
        // E-ink mode gets its own dialog theme; otherwise the activity's default is used.
        if (WebNovelApplication.isEInkMode) {
            builder = new AlertDialog.Builder(getActivity(), R.style.Theme_Triptych_DialogEink);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }

        // Get the layout inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.input_text_layout, null);

        editText = view.findViewById(R.id.inputText);
        this.editText.setText(defaultValue);

        AppCompatTextView t = view.findViewById(R.id.sub_text);
        // A null or empty sub text hides the view entirely, so no blank gap is left above the
        // field.
        if (StringUtil.isNotEmpty(subText)) {
            t.setText(subText);
        } else {
            t.setVisibility(View.GONE);
        }
        // Long sub text scrolls inside its own view instead of stretching the dialog.
        t.setMovementMethod(new ScrollingMovementMethod());

        checkBox = view.findViewById(R.id.checkbox);
        // The inflated layout may have no check box. In that case the field stays null, and the OK
        // handler reports null for its state.
        if (checkBox != null) {
            if (StringUtil.isNotEmpty(checkBoxText)) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setText(checkBoxText);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

        // Multi-line mode accepts line breaks and lets the field grow to five lines; single-line
        // mode keeps it at one.
        if (isMultiLine) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            editText.setMaxLines(5); // 改行が改行として有効になる行数を指定する
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setMaxLines(1); // 改行が改行として有効になる行数を指定する
        }

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setTitle(title)
                .setIcon(android.R.drawable.ic_menu_edit)
                .setCancelable(true)
                .setView(view)
                // Add action buttons
                .setPositiveButton(R.string.dialog_ok, (dialog, id) -> {
                    // The type is Boolean, not boolean, so a missing check box can be reported as
                    // null.
                    Boolean checkBoxState = checkBox != null ? checkBox.isChecked() : null;
                    okListener.inputTextDialogConfirmed(InputTextDialogFragment.this, editText.getText().toString(), checkBoxState, requestCode, getArguments());
                })
                .setNegativeButton(R.string.dialog_cancel, (dialog, id) -> InputTextDialogFragment.this.getDialog().cancel());
        return builder.create();
    }
}
