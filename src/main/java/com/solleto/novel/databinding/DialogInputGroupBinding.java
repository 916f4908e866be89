/*
 * Binds the dialog_input_group layout: a LinearLayoutCompat root with a check box, a text input
 * and a spinner. The inflate methods build the tree and call bind, which finds checkBox, inputText
 * and selectGroup in that order and returns a binding only if all are found. Otherwise it throws a
 * NullPointerException whose message names the first missing view's resource.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.solleto.novel.R;

import androidx.viewbinding.ViewBindings;

public final class DialogInputGroupBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final EditText inputText;

    @NonNull
    public final Spinner selectGroup;

    private DialogInputGroupBinding(@NonNull LinearLayoutCompat rootView,
            @NonNull CheckBox checkBox, @NonNull EditText inputText,
            @NonNull Spinner selectGroup) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.inputText = inputText;
        this.selectGroup = selectGroup;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogInputGroupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogInputGroupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent, if given, shapes the root's layout parameters without becoming its parent;
        // addView below attaches it only on request and needs a non-null parent.
        View root = inflater.inflate(R.layout.dialog_input_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogInputGroupBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // Lookups run in a fixed order, so if both inputText and selectGroup are missing the error
        // names inputText.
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

            id = R.id.selectGroup;
            // A view with this id that is not a Spinner makes this typed assignment throw
            // ClassCastException.
            Spinner selectGroup = ViewBindings.findChildViewById(rootView, id);
            if (selectGroup == null) {
                break missingId;
            }

            return new DialogInputGroupBinding((LinearLayoutCompat) rootView, checkBox, inputText,
                    selectGroup);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
