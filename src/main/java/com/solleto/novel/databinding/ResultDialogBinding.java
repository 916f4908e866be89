/*
 * Binds the result_dialog layout, whose only named view is the LinearLayout root. bind checks for
 * a non-null view and casts it, and the inflate overloads create the layout and then call bind.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solleto.novel.R;

import java.util.Objects;

public final class ResultDialogBinding {
    public final LinearLayout parent;
    private final LinearLayout rootView;

    private ResultDialogBinding(LinearLayout linearLayout, LinearLayout linearLayout2) {
        this.rootView = linearLayout;
        this.parent = linearLayout2;
    }

    public static ResultDialogBinding bind(View view) {
        // No children are looked up. The only checks are this null test, which throws with the
        // message rootView, and the cast below.
        Objects.requireNonNull(view, "rootView");
        LinearLayout linearLayout = (LinearLayout) view;
        // The same object fills both rootView and parent, so the two fields always refer to one
        // view.
        return new ResultDialogBinding(linearLayout, linearLayout);
    }

    public static ResultDialogBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ResultDialogBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z7) {
        // The inflated view is returned through bind even when it is also added to viewGroup.
        View inflate = layoutInflater.inflate(R.layout.result_dialog, viewGroup, false);
        if (z7) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public View getRoot() {
        return getRoot_2();
    }

    public LinearLayout getRoot_2() {
        return this.rootView;
    }
}
