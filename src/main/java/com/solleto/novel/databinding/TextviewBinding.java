/*
 * Binds the textview layout with the same structure as its alternate: an EpisodeScrollView root
 * and a required EpisodeTextView child, textview. bind produces a binding only when the child
 * exists, and the inflate overloads create the layout and then delegate to bind.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solleto.novel.R;
import com.solleto.novel.ui.EpisodeScrollView;
import com.solleto.novel.ui.EpisodeTextView;

import androidx.viewbinding.ViewBindings;

public final class TextviewBinding {
    private final EpisodeScrollView rootView;
    public final EpisodeScrollView scrollview;
    public final EpisodeTextView textview;

    private TextviewBinding(EpisodeScrollView episodeScrollView, EpisodeScrollView episodeScrollView2, EpisodeTextView episodeTextView) {
        this.rootView = episodeScrollView;
        this.scrollview = episodeScrollView2;
        this.textview = episodeTextView;
    }

    public static TextviewBinding bind(View view) {
        // The root is cast first, so a non-EpisodeScrollView root fails with ClassCastException
        // even if textview exists.
        EpisodeScrollView episodeScrollView = (EpisodeScrollView) view;
        EpisodeTextView episodeTextView = ViewBindings.findChildViewById(view, R.id.textview);
        if (episodeTextView != null) {
            // scrollview is the root itself, passed twice to the constructor.
            return new TextviewBinding(episodeScrollView, episodeScrollView, episodeTextView);
        }
        // The message names textview through the root view's Resources.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.textview)));
    }

    public static TextviewBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static TextviewBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z7) {
        // attachToRoot stays false, so the z7 branch alone decides whether viewGroup gains the
        // view.
        View inflate = layoutInflater.inflate(R.layout.textview, viewGroup, false);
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
