/*
 * Binds the spinner_dropdown layout, whose root is a single CheckedTextView. bind performs no
 * child lookups: it rejects null, casts the view, and stores that one view in both fields. The
 * inflate overloads load the layout and call bind.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.solleto.novel.R;

import java.util.Objects;

public final class SpinnerDropdownBinding {
    private final CheckedTextView rootView;
    public final CheckedTextView text1;

    private SpinnerDropdownBinding(CheckedTextView checkedTextView, CheckedTextView checkedTextView2) {
        this.rootView = checkedTextView;
        this.text1 = checkedTextView2;
    }

    public static SpinnerDropdownBinding bind(View view) {
        Objects.requireNonNull(view, "rootView");
        // The cast is the only type check, so any other view type throws ClassCastException.
        CheckedTextView checkedTextView = (CheckedTextView) view;
        // text1 is not a separate child; it is the same object as rootView.
        return new SpinnerDropdownBinding(checkedTextView, checkedTextView);
    }

    public static SpinnerDropdownBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static SpinnerDropdownBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z7) {
        // The view is created unattached and added to viewGroup only when z7 is true.
        View inflate = layoutInflater.inflate(R.layout.spinner_dropdown, viewGroup, false);
        if (z7) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public View getRoot() {
        return getRoot_2();
    }

    public CheckedTextView getRoot_2() {
        return this.rootView;
    }
}
