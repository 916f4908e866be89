package com.solleto.novel.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solleto.novel.R;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.databinding.DialogInputGroupBinding;
import com.solleto.novel.util.UiUtils;

import java.util.ArrayList;

/**
 * Dialog for a folder (group) name: a text field plus a spinner of the existing folders, whose
 * choice is copied into the field. The result goes to the host activity through
 * InputGroupDialogListener.
 */
public class InputGroupDialogFragment extends DialogFragment {

    public interface InputGroupDialogListener {
        void inputGroupDialogConfirmed(DialogFragment dialog, String inputText, int requestCode, Bundle args);
    }

    private InputGroupDialogListener okListener;
    private int requestCode;

    /**
     * args must not be null. It becomes the fragment arguments, so the caller's own keys come back
     * in the confirm callback. Keys named requestCode, title, defaultValue or groups are
     * overwritten.
     */
    public static InputGroupDialogFragment newInstance(int requestCode, String title, String defaultValue, ArrayList<String> groups, Bundle args) {
        InputGroupDialogFragment dialog = new InputGroupDialogFragment();
        args.putInt("requestCode", requestCode);
        args.putString("title", title);
        args.putString("defaultValue", defaultValue);
        args.putStringArrayList("groups", groups);
        dialog.setArguments(args);
        return dialog;
    }

    public InputGroupDialogFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement InputGroupDialogListener.
            okListener = (InputGroupDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement InputGroupDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Log.d("dialog", "InputGroupDialogFragment create");
        Bundle args = getArguments();
        requestCode = args.getInt("requestCode");
        String title = args.getString("title");
        String defaultValue = args.getString("defaultValue");
        ArrayList<String> groups = args.getStringArrayList("groups");
        if (groups == null) {
            groups = new ArrayList<>();
        }

        AlertDialog.Builder builder;
        if (WebNovelApplication.isEInkMode) {
            builder = new AlertDialog.Builder(getActivity(), R.style.Theme_Triptych_DialogEink);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }

        DialogInputGroupBinding binding = DialogInputGroupBinding.inflate(requireActivity().getLayoutInflater());
        binding.inputText.setText(defaultValue);
        // No check box for a folder name.
        binding.checkBox.setVisibility(View.GONE);
        UiUtils.getFolderSelector(getContext(), groups, binding.inputText, binding.selectGroup);

        builder.setTitle(title)
                .setIcon(android.R.drawable.ic_menu_edit)
                .setCancelable(true)
                .setView(binding.getRoot())
                .setPositiveButton(R.string.dialog_ok, (dialog, id) -> {
                    okListener.inputGroupDialogConfirmed(InputGroupDialogFragment.this, binding.inputText.getText().toString(), requestCode, getArguments());
                })
                .setNegativeButton(R.string.dialog_cancel, (dialog, id) -> InputGroupDialogFragment.this.getDialog().cancel());
        return builder.create();
    }
}
