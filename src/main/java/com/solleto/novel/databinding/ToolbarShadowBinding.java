/*
 * Binds the toolbar_shadow layout, whose root is a plain View with no children to find. bind
 * accepts any non-null view and stores it as both rootView and shadow. The inflate overloads
 * create the view and then call bind.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solleto.novel.R;

import java.util.Objects;

public final class ToolbarShadowBinding {
    private final View rootView;
    public final View shadow;

    private ToolbarShadowBinding(View view, View view2) {
        this.rootView = view;
        this.shadow = view2;
    }

    public static ToolbarShadowBinding bind(View view) {
        // No cast follows, so a view of any type is accepted; only null is rejected, with the
        // message rootView.
        Objects.requireNonNull(view, "rootView");
        return new ToolbarShadowBinding(view, view);
    }

    public static ToolbarShadowBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ToolbarShadowBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z7) {
        // With z7 true, viewGroup must be non-null because addView is called on it.
        View inflate = layoutInflater.inflate(R.layout.toolbar_shadow, viewGroup, false);
        if (z7) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * There is no typed getRoot_2 here, since the root is already a plain View.
     */
    public View getRoot() {
        return this.rootView;
    }
}
