/*
 * Binds the textview_alt layout, whose root is an EpisodeScrollView containing a required
 * EpisodeTextView with the ID textview. bind casts the root, looks up the child, and throws if it
 * is absent. The inflate overloads load the layout and then call bind.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solleto.novel.R;
import com.solleto.novel.ui.EpisodeScrollView;
import com.solleto.novel.ui.EpisodeTextView;

import androidx.viewbinding.ViewBindings;

public final class TextviewAltBinding {
    private final EpisodeScrollView rootView;
    public final EpisodeScrollView scrollview;
    public final EpisodeTextView textview;

    private TextviewAltBinding(EpisodeScrollView episodeScrollView, EpisodeScrollView episodeScrollView2, EpisodeTextView episodeTextView) {
        this.rootView = episodeScrollView;
        this.scrollview = episodeScrollView2;
        this.textview = episodeTextView;
    }

    public static TextviewAltBinding bind(View view) {
        // Unlike the child-first bindings, the cast comes before the lookup, so a root of the
        // wrong type throws ClassCastException before any missing child is reported.
        EpisodeScrollView episodeScrollView = (EpisodeScrollView) view;
        EpisodeTextView episodeTextView = ViewBindings.findChildViewById(view, R.id.textview);
        if (episodeTextView != null) {
            // The same EpisodeScrollView is stored as both rootView and scrollview, so both fields
            // refer to one object.
            return new TextviewAltBinding(episodeScrollView, episodeScrollView, episodeTextView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.textview)));
    }

    public static TextviewAltBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static TextviewAltBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z7) {
        // Inflated unattached; only the z7 branch adds it to viewGroup, which must then be
        // non-null.
        View inflate = layoutInflater.inflate(R.layout.textview_alt, viewGroup, false);
        if (z7) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public View getRoot() {
        return getRoot_2();
    }

    public EpisodeScrollView getRoot_2() {
        return this.rootView;
    }
}
