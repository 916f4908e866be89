/*
 * Provides typed fields for each row view of list_item_episode. Its root is a ConstraintLayout
 * holding seven TextViews, a CheckBox, an ImageView named read and a FrameLayout named readArea.
 * bind resolves all ten children in field-name order and stops with a NullPointerException naming
 * the first absent id. Otherwise it hands them to the private constructor. inflate creates a row
 * from the layout, attaches it only on request, and returns the result of bind.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.solleto.novel.R;
import androidx.viewbinding.ViewBindings;

public final class ListItemEpisodeBinding {
    /**
     * The root is an androidx ConstraintLayout, and bind casts to that type.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView chapterTitle;

    @NonNull
    public final CheckBox checkbox;

    @NonNull
    public final TextView isUpdate;

    /**
     * read is an ImageView and readArea is a FrameLayout. Both are looked up as separate children,
     * and bind checks read before readArea.
     */
    @NonNull
    public final ImageView read;

    @NonNull
    public final FrameLayout readArea;

    @NonNull
    public final TextView series;

    @NonNull
    public final TextView tags;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView updateDate;

    @NonNull
    public final TextView url;

    /**
     * Eleven parameters in fixed order. Seven are TextViews, so a reordering would still compile
     * while binding the wrong text fields.
     */
    private ListItemEpisodeBinding(@NonNull ConstraintLayout rootView,
		@NonNull TextView chapterTitle, @NonNull CheckBox checkbox,
		@NonNull TextView isUpdate, @NonNull ImageView read,
		@NonNull FrameLayout readArea, @NonNull TextView series, @NonNull TextView tags,
		@NonNull TextView title, @NonNull TextView updateDate, @NonNull TextView url) {
        this.rootView = rootView;
        this.chapterTitle = chapterTitle;
        this.checkbox = checkbox;
        this.isUpdate = isUpdate;
        this.read = read;
        this.readArea = readArea;
        this.series = series;
        this.tags = tags;
        this.title = title;
        this.updateDate = updateDate;
        this.url = url;
    }

    @NonNull
    public View getRoot() {
        return getRoot_2();
    }

    /**
     * Returns the same root as getRoot(), typed as ConstraintLayout.
     */
    @NonNull
    public ConstraintLayout getRoot_2() {
        return rootView;
    }

    @NonNull
    public static ListItemEpisodeBinding bind(@NonNull View rootView) {
        // Each lookup is followed by its own null check. When a layout lacks chapterTitle, no
        // later child is searched.
        TextView chapterTitle = (TextView) (ViewBindings.findChildViewById(rootView, R.id.chapterTitle));
        if (chapterTitle == null) {
			String missingId = rootView.getResources().getResourceName(R.id.chapterTitle);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        // The CheckBox id is checkbox, the same id name the novel row bindings use. R.id.checkbox
        // is one constant shared by every layout that declares that id.
        CheckBox checkbox = (CheckBox) (ViewBindings.findChildViewById(rootView, R.id.checkbox));
        if (checkbox == null) {
			String missingId = rootView.getResources().getResourceName(R.id.checkbox);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        TextView isUpdate = (TextView) (ViewBindings.findChildViewById(rootView, R.id.isUpdate));
        if (isUpdate == null) {
			String missingId = rootView.getResources().getResourceName(R.id.isUpdate);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        ImageView read = (ImageView) (ViewBindings.findChildViewById(rootView, R.id.read));
        if (read == null) {
			String missingId = rootView.getResources().getResourceName(R.id.read);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        // The id is read_area with an underscore, while the field is readArea. Every other id in
        // this layout matches its field name exactly.
        FrameLayout readArea = (FrameLayout) (ViewBindings.findChildViewById(rootView, R.id.read_area));
        if (readArea == null) {
			String missingId = rootView.getResources().getResourceName(R.id.read_area);
            throw new NullPointerException("Missing required view with ID: ".
				concat(missingId));
	     } 
        TextView series = (TextView) (ViewBindings.findChildViewById(rootView, R.id.series));
        if (series == null) {
			String missingId = rootView.getResources().getResourceName(R.id.series);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        TextView tags = (TextView) (ViewBindings.findChildViewById(rootView, R.id.tags));
        if (tags == null) {
			String missingId = rootView.getResources().getResourceName(R.id.tags);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        // title, updateDate and url are also ids in the novel row layouts. The lookup is limited
        // to this row's own tree, so the shared ids do not collide.
        TextView title = (TextView) (ViewBindings.findChildViewById(rootView, R.id.title));
        if (title == null) {
			String missingId = rootView.getResources().getResourceName(R.id.title);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        TextView updateDate = (TextView) (ViewBindings.findChildViewById(rootView, R.id.updateDate));
        if (updateDate == null) {
			String missingId = rootView.getResources().getResourceName(R.id.updateDate);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        TextView url = (TextView) (ViewBindings.findChildViewById(rootView, R.id.url));
        if (url == null) {
			String missingId = rootView.getResources().getResourceName(R.id.url);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        // The root cast needs list_item_episode to have a ConstraintLayout at its top. The ten
        // checked children follow in constructor order.
        return new ListItemEpisodeBinding((ConstraintLayout) rootView,
				chapterTitle, checkbox, isUpdate, read, readArea, series, tags, title,
				updateDate, url);
    }

    @NonNull
    public static ListItemEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemEpisodeBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// With a RecyclerView parent, the usual call passes attachToParent false, since that view
		// attaches rows itself. Passing true requires a non-null parent.
		final View root = inflater.inflate(R.layout.list_item_episode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
