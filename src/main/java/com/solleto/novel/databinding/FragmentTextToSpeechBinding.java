package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

/**
 * Binds the ad boxes, four buttons, list and title of one layout. mainLayout and the private root
 * hold the same LinearLayout.
 */
public final class FragmentTextToSpeechBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout adBoxBottom;

    @NonNull
    public final LinearLayout adBoxTop;

    @NonNull
    public final Button btnClose;

    @NonNull
    public final Button btnNext;

    @NonNull
    public final Button btnPlay;

    @NonNull
    public final Button btnSettings;

    @NonNull
    public final RecyclerView list;

	// 一番親のレイアウト
    @NonNull
    public final LinearLayout mainLayout;

    @NonNull
    public final TextView title;

    /**
     * adBoxBottom, adBoxTop, mainLayout and rootView are all LinearLayout, and the four buttons
     * share one type. The compiler cannot catch swapped arguments, so order must match the call in
     * bind.
     */
    private FragmentTextToSpeechBinding(@NonNull LinearLayout rootView,
		@NonNull LinearLayout adBoxBottom, @NonNull LinearLayout adBoxTop,
		@NonNull Button btnClose, @NonNull Button btnNext, @NonNull Button btnPlay,
		@NonNull Button btnSettings, @NonNull RecyclerView list,
		@NonNull LinearLayout mainLayout, @NonNull TextView title) {
        this.rootView = rootView;
        this.adBoxBottom = adBoxBottom;
        this.adBoxTop = adBoxTop;
        this.btnClose = btnClose;
        this.btnNext = btnNext;
        this.btnPlay = btnPlay;
        this.btnSettings = btnSettings;
        this.list = list;
        this.mainLayout = mainLayout;
        this.title = title;
    }

    @NonNull
    public View getRoot() {
        // Returns the same object as getRoot_2, typed as a plain View.
        return getRoot_2();
    }

    @NonNull
    public LinearLayout getRoot_2() {
        return rootView;
    }

    @NonNull
    public static FragmentTextToSpeechBinding bind(@NonNull View rootView) {
        // Lookups run in field order, and the first missing ID aborts binding with that resource's
        // name in the message.
        LinearLayout adBoxBottom = (LinearLayout) (ViewBindings.findChildViewById(rootView, 2131230813));
        if (adBoxBottom == null) {
			String missingId = rootView.getResources().getResourceName(2131230813);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        LinearLayout adBoxTop = (LinearLayout) (ViewBindings.findChildViewById(rootView, 2131230815));
        if (adBoxTop == null) {
			String missingId = rootView.getResources().getResourceName(2131230815);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        Button btnClose = (Button) (ViewBindings.findChildViewById(rootView, 2131230874));
        if (btnClose == null) {
			String missingId = rootView.getResources().getResourceName(2131230874);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        Button btnNext = (Button) (ViewBindings.findChildViewById(rootView, 2131230879));
        if (btnNext == null) {
			String missingId = rootView.getResources().getResourceName(2131230879);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        Button btnPlay = (Button) (ViewBindings.findChildViewById(rootView, 2131230882));
        if (btnPlay == null) {
			String missingId = rootView.getResources().getResourceName(2131230882);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        Button btnSettings = (Button) (ViewBindings.findChildViewById(rootView, 2131230883));
        if (btnSettings == null) {
			String missingId = rootView.getResources().getResourceName(2131230883);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        RecyclerView list = (RecyclerView) (ViewBindings.findChildViewById(rootView, 2131231263));
        if (list == null) {
			String missingId = rootView.getResources().getResourceName(2131231263);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        // mainLayout is the root itself rather than a lookup by ID, so it needs no null check. The
        // cast throws ClassCastException for any other root type.
        LinearLayout mainLayout = (LinearLayout) rootView;
        TextView title = (TextView) (ViewBindings.findChildViewById(rootView, 2131231640));
        if (title == null) {
			String missingId = rootView.getResources().getResourceName(2131231640);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        // rootView and mainLayout receive the same object here.
        return new FragmentTextToSpeechBinding((LinearLayout) rootView,
				adBoxBottom, adBoxTop, btnClose, btnNext, btnPlay, btnSettings, list,
				mainLayout, title);
    }

    @NonNull
    public static FragmentTextToSpeechBinding inflate(
			@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentTextToSpeechBinding inflate(
			@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// Passing false keeps the returned view as the layout root rather than the parent, so bind
		// gets the right view. When attachToParent is true, parent must be non-null.
		final View root = inflater.inflate(2131427427, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
