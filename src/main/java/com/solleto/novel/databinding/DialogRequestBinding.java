/*
 * Binds the dialog_request layout: a check box, an EndDetectingScrollView and a text view under a
 * ConstraintLayout root. inflate builds the tree and passes it to bind; bind resolves the three
 * views in order and fails with a NullPointerException naming the first missing id, so fields of a
 * returned binding are never null.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solleto.novel.R;
import com.solleto.novel.ui.component.EndDetectingScrollView;

import androidx.viewbinding.ViewBindings;

public final class DialogRequestBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final EndDetectingScrollView scroll;

    @NonNull
    public final TextView subText;

    private DialogRequestBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox checkBox,
            @NonNull EndDetectingScrollView scroll, @NonNull TextView subText) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.scroll = scroll;
        this.subText = subText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogRequestBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with a null parent and no attachment, so the root comes back without a parent
        // and the caller must add it to a container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogRequestBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_request, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogRequestBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // A missing checkBox stops the search at once, so scroll and subText are not looked up and
        // the message names checkBox.
        missingId: {
            id = R.id.checkBox;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.scroll;
            EndDetectingScrollView scroll = ViewBindings.findChildViewById(rootView, id);
            if (scroll == null) {
                break missingId;
            }

            id = R.id.subText;
            TextView subText = ViewBindings.findChildViewById(rootView, id);
            if (subText == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a ConstraintLayout, even when all three
            // children were found.
            return new DialogRequestBinding((ConstraintLayout) rootView, checkBox, scroll,
                    subText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
