/*
 * Wraps the fragment_text_to_speech layout: a LinearLayout root, two LinearLayout boxes named
 * adBoxTop and adBoxBottom, four Buttons, a RecyclerView and a TextView title. bind looks up each
 * child by id, throws a NullPointerException with the resource name at the first one absent, and
 * builds the object through the private constructor. inflate produces the root from the layout and
 * passes it to bind. mainLayout is the one field that is not found by lookup.
 */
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

import com.solleto.novel.R;
import androidx.viewbinding.ViewBindings;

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

    /**
     * The binding only holds this RecyclerView. Its adapter and layout manager must be set by
     * whoever uses the binding.
     */
    @NonNull
    public final RecyclerView list;

	// 一番親のレイアウト
    @NonNull
    public final LinearLayout mainLayout;

    @NonNull
    public final TextView title;

    /**
     * rootView and mainLayout are separate parameters, even though bind passes the same object for
     * both.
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
        return getRoot_2();
    }

    @NonNull
    public LinearLayout getRoot_2() {
        return rootView;
    }

    @NonNull
    public static FragmentTextToSpeechBinding bind(@NonNull View rootView) {
        // adBoxBottom is checked before adBoxTop because lookups follow alphabetical field order.
        // If both are absent, the message names adBoxBottom.
        LinearLayout adBoxBottom = (LinearLayout) (ViewBindings.findChildViewById(rootView, R.id.adBoxBottom));
        if (adBoxBottom == null) {
			String missingId = rootView.getResources().getResourceName(R.id.adBoxBottom);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        LinearLayout adBoxTop = (LinearLayout) (ViewBindings.findChildViewById(rootView, R.id.adBoxTop));
        if (adBoxTop == null) {
			String missingId = rootView.getResources().getResourceName(R.id.adBoxTop);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        // The Button ids use underscores, btn_close for btnClose, and the same pattern holds for
        // btn_next, btn_play and btn_settings below.
        Button btnClose = (Button) (ViewBindings.findChildViewById(rootView, R.id.btn_close));
        if (btnClose == null) {
			String missingId = rootView.getResources().getResourceName(R.id.btn_close);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        Button btnNext = (Button) (ViewBindings.findChildViewById(rootView, R.id.btn_next));
        if (btnNext == null) {
			String missingId = rootView.getResources().getResourceName(R.id.btn_next);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        Button btnPlay = (Button) (ViewBindings.findChildViewById(rootView, R.id.btn_play));
        if (btnPlay == null) {
			String missingId = rootView.getResources().getResourceName(R.id.btn_play);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        Button btnSettings = (Button) (ViewBindings.findChildViewById(rootView, R.id.btn_settings));
        if (btnSettings == null) {
			String missingId = rootView.getResources().getResourceName(R.id.btn_settings);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        // Cast to the androidx RecyclerView. A different view class under this id fails with
        // ClassCastException rather than reaching the null check.
        RecyclerView list = (RecyclerView) (ViewBindings.findChildViewById(rootView, R.id.list));
        if (list == null) {
			String missingId = rootView.getResources().getResourceName(R.id.list);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        // There is no lookup and no null check here: the root itself serves as mainLayout.
        // mainLayout, getRoot() and getRoot_2() therefore return one object. A root that is not a
        // LinearLayout fails this cast before title is looked up.
        LinearLayout mainLayout = (LinearLayout) rootView;
        TextView title = (TextView) (ViewBindings.findChildViewById(rootView, R.id.title));
        if (title == null) {
			String missingId = rootView.getResources().getResourceName(R.id.title);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        // Built only after title, the last lookup, succeeds.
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
		// With attachToParent true, parent must be non-null. false is given to the inflater so
		// that addView below does the attaching instead.
		final View root = inflater.inflate(R.layout.fragment_text_to_speech, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
