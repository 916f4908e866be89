/*
 * Binds the toolbar_shadow_reverse layout: a single plain View serves as both root and shadow.
 * bind only rejects null, without looking up children or casting, and the inflate overloads load
 * the layout and pass it to bind.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solleto.novel.R;

import java.util.Objects;

public final class ToolbarShadowReverseBinding {
    private final View rootView;
    public final View shadow;

    private ToolbarShadowReverseBinding(View view, View view2) {
        this.rootView = view;
        this.shadow = view2;
    }

    public static ToolbarShadowReverseBinding bind(View view) {
        // Null is the only rejected input; since nothing is cast, a view of any type yields a
        // binding.
        Objects.requireNonNull(view, "rootView");
        // Both fields receive the same view object.
        return new ToolbarShadowReverseBinding(view, view);
    }

    public static ToolbarShadowReverseBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ToolbarShadowReverseBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z7) {
        // The view is inflated unattached; when z7 is true, addView needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.toolbar_shadow_reverse, viewGroup, false);
        if (z7) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public View getRoot() {
        return this.rootView;
    }
}
