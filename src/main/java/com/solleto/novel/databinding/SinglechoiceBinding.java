/*
 * Binds the singlechoice layout, where the root itself is a CheckedTextView. bind does not search
 * for children: it null-checks and casts the given view. The inflate overloads create the layout
 * and pass it to bind.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.solleto.novel.R;

import java.util.Objects;

public final class SinglechoiceBinding {
    private final CheckedTextView rootView;
    public final CheckedTextView text1;

    private SinglechoiceBinding(CheckedTextView checkedTextView, CheckedTextView checkedTextView2) {
        this.rootView = checkedTextView;
        this.text1 = checkedTextView2;
    }

    public static SinglechoiceBinding bind(View view) {
        Objects.requireNonNull(view, "rootView");
        // A root that is not a CheckedTextView fails here with ClassCastException.
        CheckedTextView checkedTextView = (CheckedTextView) view;
        // rootView and text1 receive the same object, so reading either gives the single
        // CheckedTextView.
        return new SinglechoiceBinding(checkedTextView, checkedTextView);
    }

    public static SinglechoiceBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static SinglechoiceBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z7) {
        // bind is applied to the inflated view itself, not to viewGroup.
        View inflate = layoutInflater.inflate(R.layout.singlechoice, viewGroup, false);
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
