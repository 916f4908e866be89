/*
 * Binds the fragment_result layout, a FrameLayout root holding a Button (okbutton) and a WebView
 * (webview), to final typed fields. bind checks okbutton first and then webview, so when both are
 * absent only okbutton's name appears in the exception. inflate creates the view tree and always
 * hands it to bind.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solleto.novel.R;
import androidx.viewbinding.ViewBindings;

public final class FragmentResultBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final Button okbutton;

    @NonNull
    public final WebView webview;

    private FragmentResultBinding(@NonNull FrameLayout rootView,
		@NonNull Button okbutton, @NonNull WebView webview) {
        this.rootView = rootView;
        this.okbutton = okbutton;
        this.webview = webview;
    }

    @NonNull
    public View getRoot() {
        return getRoot_2();
    }

    /**
     * Returns the same object as getRoot(), but typed as FrameLayout, so callers need no cast.
     */
    @NonNull
    public FrameLayout getRoot_2() {
        return rootView;
    }

    @NonNull
    public static FragmentResultBinding bind(@NonNull View rootView) {
        Button okbutton = (Button) (ViewBindings.findChildViewById(rootView, R.id.okbutton));
        if (okbutton == null) {
			String missingId = rootView.getResources().getResourceName(R.id.okbutton);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        WebView webview = (WebView) (ViewBindings.findChildViewById(rootView, R.id.webview));
        if (webview == null) {
			String missingId = rootView.getResources().getResourceName(R.id.webview);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        // This cast needs the root to be a FrameLayout. A layout with another root type fails here
        // with ClassCastException, even after both children were found.
        return new FragmentResultBinding((FrameLayout) rootView, okbutton,
				webview);
    }

    @NonNull
    public static FragmentResultBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false): no parent supplies layout params and nothing is
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentResultBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		final View root = inflater.inflate(R.layout.fragment_result, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
