/*
 * Binds the menu_bookmark_save layout: a RelativeLayout root with a required icon ImageView and
 * text TextView. bind looks up both children, throws if either is absent, and otherwise builds the
 * binding; the inflate overloads create the view and then delegate to bind.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solleto.novel.R;

import androidx.viewbinding.ViewBindings;

public final class MenuBookmarkSaveBinding {
    public final ImageView icon;
    private final RelativeLayout rootView;
    public final TextView text;

    private MenuBookmarkSaveBinding(RelativeLayout relativeLayout, ImageView imageView, TextView textView) {
        this.rootView = relativeLayout;
        this.icon = imageView;
        this.text = textView;
    }

    public static MenuBookmarkSaveBinding bind(View view) {
        // The lookup order is icon then text, and i7 follows it. For example, a layout missing
        // both reports icon, because the check stops at the first null.
        int i7 = R.id.icon;
        ImageView imageView = ViewBindings.findChildViewById(view, R.id.icon);
        if (imageView != null) {
            i7 = R.id.text;
            TextView textView = ViewBindings.findChildViewById(view, R.id.text);
            if (textView != null) {
                // The cast to RelativeLayout runs only after both children are found.
                return new MenuBookmarkSaveBinding((RelativeLayout) view, imageView, textView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i7)));
    }

    public static MenuBookmarkSaveBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static MenuBookmarkSaveBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z7) {
        // bind runs on the freshly inflated view whether or not it was added to viewGroup.
        View inflate = layoutInflater.inflate(R.layout.menu_bookmark_save, viewGroup, false);
        if (z7) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Delegates to getRoot_2, so both methods return the same rootView reference.
     */
    public View getRoot() {
        return getRoot_2();
    }

    public RelativeLayout getRoot_2() {
        return this.rootView;
    }
}
