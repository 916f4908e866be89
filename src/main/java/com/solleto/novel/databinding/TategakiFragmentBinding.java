/*
 * Binds the tategaki_fragment layout: a ConstraintLayout root holding a required TategakiTextView
 * with the ID tategakiView. bind builds the binding only when that child is found. The inflate
 * overloads load the layout from resources, attach it if asked, and then call bind.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solleto.novel.R;
import com.solleto.novel.ui.TategakiTextView;

import androidx.viewbinding.ViewBindings;

public final class TategakiFragmentBinding {
    private final ConstraintLayout rootView;
    /**
     * Held as the app's own TategakiTextView type, so callers can use its methods without casting.
     */
    public final TategakiTextView tategakiView;

    private TategakiFragmentBinding(ConstraintLayout constraintLayout, TategakiTextView tategakiTextView) {
        this.rootView = constraintLayout;
        this.tategakiView = tategakiTextView;
    }

    public static TategakiFragmentBinding bind(View view) {
        // The findChildViewById result is checked before the root is cast, so a missing tategakiView is
        // reported even if the root type is also wrong.
        TategakiTextView tategakiTextView = ViewBindings.findChildViewById(view, R.id.tategakiView);
        if (tategakiTextView != null) {
            // The ConstraintLayout cast is applied to the root passed in, not to the found child.
            return new TategakiFragmentBinding((ConstraintLayout) view, tategakiTextView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.tategakiView)));
    }

    public static TategakiFragmentBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static TategakiFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z7) {
        // attachToRoot is false; viewGroup is used only for layout params unless z7 requests
        // addView.
        View inflate = layoutInflater.inflate(R.layout.tategaki_fragment, viewGroup, false);
        // With z7 true, viewGroup must be non-null for addView.
        if (z7) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public View getRoot() {
        return getRoot_2();
    }

    public ConstraintLayout getRoot_2() {
        return this.rootView;
    }
}
