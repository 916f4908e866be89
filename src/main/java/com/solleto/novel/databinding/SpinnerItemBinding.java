/*
 * Binds the spinner_item layout, whose root is a plain TextView. bind null-checks and casts the
 * given view, then stores it as both rootView and text2. The inflate overloads create the view and
 * pass it to bind.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solleto.novel.R;

import java.util.Objects;

public final class SpinnerItemBinding {
    private final TextView rootView;
    public final TextView text2;

    private SpinnerItemBinding(TextView textView, TextView textView2) {
        this.rootView = textView;
        this.text2 = textView2;
    }

    public static SpinnerItemBinding bind(View view) {
        Objects.requireNonNull(view, "rootView");
        // A non-TextView root throws ClassCastException here.
        TextView textView = (TextView) view;
        // Both constructor arguments are the same TextView, so text2 and the root are one object.
        return new SpinnerItemBinding(textView, textView);
    }

    public static SpinnerItemBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static SpinnerItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z7) {
        // bind gets the inflated view itself, whether or not it is later added to viewGroup.
        View inflate = layoutInflater.inflate(R.layout.spinner_item, viewGroup, false);
        if (z7) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public View getRoot() {
        return getRoot_2();
    }

    public TextView getRoot_2() {
        return this.rootView;
    }
}
