/*
 * Binds the menu_bookmark_load_next layout, whose LinearLayout root holds two TextViews and a
 * nested LinearLayout. bind checks that each of these exists before building the binding, and the
 * inflate overloads load the layout and then call bind. The result holds final references, so the
 * children found at bind time are the ones the binding keeps.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solleto.novel.R;

import androidx.viewbinding.ViewBindings;

public final class MenuBookmarkLoadNextBinding {
    private final LinearLayout rootView;
    public final TextView text;
    public final TextView unread;
    /**
     * Same type as the root but a separate child, found by the unread_box ID; the root is the view
     * passed to bind.
     */
    public final LinearLayout unreadBox;

    private MenuBookmarkLoadNextBinding(LinearLayout linearLayout, TextView textView, TextView textView2, LinearLayout linearLayout2) {
        this.rootView = linearLayout;
        this.text = textView;
        this.unread = textView2;
        this.unreadBox = linearLayout2;
    }

    public static MenuBookmarkLoadNextBinding bind(View view) {
        // i7 follows the checks text, unread, unread_box, so the thrown message names the first of
        // them that findChildViewById gave null for.
        int i7 = R.id.text;
        TextView textView = ViewBindings.findChildViewById(view, R.id.text);
        if (textView != null) {
            i7 = R.id.unread;
            TextView textView2 = ViewBindings.findChildViewById(view, R.id.unread);
            if (textView2 != null) {
                i7 = R.id.unread_box;
                LinearLayout linearLayout = ViewBindings.findChildViewById(view, R.id.unread_box);
                if (linearLayout != null) {
                    // The same LinearLayout type is used for both the root cast and the unread_box
                    // child, yet they are distinct objects.
                    return new MenuBookmarkLoadNextBinding((LinearLayout) view, textView, textView2, linearLayout);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i7)));
    }

    public static MenuBookmarkLoadNextBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static MenuBookmarkLoadNextBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z7) {
        // The parent only supplies layout params here; the view is not attached yet.
        View inflate = layoutInflater.inflate(R.layout.menu_bookmark_load_next, viewGroup, false);
        // If z7 is true and viewGroup is null, addView throws, so attaching needs a real parent.
        if (z7) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Returns the same object as getRoot_2, typed as View.
     */
    public View getRoot() {
        return getRoot_2();
    }

    public LinearLayout getRoot_2() {
        return this.rootView;
    }
}
