/*
 * Binds the dialog_input layout: a LinearLayoutCompat root with a check box, an input field and a
 * secondary text view. inflate creates the tree and passes it to bind, which looks up checkBox,
 * inputText and subText in that order and builds the binding only when every lookup succeeds. If
 * any is missing, bind throws a NullPointerException naming the first absent id, so callers never
 * get a binding with null fields.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.solleto.novel.R;

import androidx.viewbinding.ViewBindings;

public final class DialogInputBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final EditText inputText;

    @NonNull
    public final TextView subText;

    private DialogInputBinding(@NonNull LinearLayoutCompat rootView, @NonNull CheckBox checkBox,
            @NonNull EditText inputText, @NonNull TextView subText) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.inputText = inputText;
        this.subText = subText;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogInputBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so attachToParent must stay false here to avoid calling addView
        // on null.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogInputBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_input, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogInputBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // id is reassigned just before each lookup; after a break it holds the id that failed, for
        // example R.id.inputText when the check box exists but the input field does not.
        missingId: {
            id = R.id.checkBox;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.inputText;
            EditText inputText = ViewBindings.findChildViewById(rootView, id);
            if (inputText == null) {
                break missingId;
            }

            id = R.id.subText;
            TextView subText = ViewBindings.findChildViewById(rootView, id);
            if (subText == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a LinearLayoutCompat.
            return new DialogInputBinding((LinearLayoutCompat) rootView, checkBox, inputText,
                    subText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
