/*
 * Binds the dialog_request_2 layout: a ConstraintLayout root holding a check box, an
 * EndDetectingScrollView and a text view. Callers inflate the layout or bind an existing tree;
 * bind finds checkBox, scroll and subText in that order and returns a binding only when every view
 * is present. Otherwise it throws a NullPointerException that names the first missing id.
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

public final class DialogRequest2Binding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final EndDetectingScrollView scroll;

    @NonNull
    public final TextView subText;

    private DialogRequest2Binding(@NonNull ConstraintLayout rootView, @NonNull CheckBox checkBox,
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
    public static DialogRequest2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogRequest2Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated detached and attached below only when attachToParent is true, which
        // requires a non-null parent.
        View root = inflater.inflate(R.layout.dialog_request_2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogRequest2Binding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.checkBox;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.scroll;
            // A view with this id that is not an EndDetectingScrollView makes this typed
            // assignment throw ClassCastException.
            EndDetectingScrollView scroll = ViewBindings.findChildViewById(rootView, id);
            if (scroll == null) {
                break missingId;
            }

            id = R.id.subText;
            TextView subText = ViewBindings.findChildViewById(rootView, id);
            if (subText == null) {
                break missingId;
            }

            return new DialogRequest2Binding((ConstraintLayout) rootView, checkBox, scroll,
                    subText);
        }
        // id holds whichever of the three ids failed, and getResourceName turns it into the
        // package:id/name text appended to the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
