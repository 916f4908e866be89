/*
 * Binds list_item_novel: a LinearLayout root with seven TextViews (author, online, size, title,
 * unread, updateDate, url), a CheckBox, and two LinearLayouts, sizeGroup and unreadBox. bind walks
 * the ten ids in field-name order and fails fast with a NullPointerException on the first absent
 * one. inflate creates the row and passes it to bind. The fields match
 * ListItemNovelIndentedBinding plus the online TextView.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solleto.novel.R;
import androidx.viewbinding.ViewBindings;

public final class ListItemNovelBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView author;

    @NonNull
    public final CheckBox checkbox;

    /**
     * online exists only in this row binding. The indented binding has no such field, so code
     * handling both kinds of row cannot rely on it.
     */
    @NonNull
    public final TextView online;

    @NonNull
    public final TextView size;

    /**
     * sizeGroup and unreadBox are LinearLayouts, while size and unread are TextViews. bind looks
     * up each box and each text by its own id, so all four must be present whether or not one sits
     * inside another.
     */
    @NonNull
    public final LinearLayout sizeGroup;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView unread;

    @NonNull
    public final LinearLayout unreadBox;

    @NonNull
    public final TextView updateDate;

    @NonNull
    public final TextView url;

    /**
     * Private constructor. All eleven arguments come from bind: the root first, then the children
     * in alphabetical field order.
     */
    private ListItemNovelBinding(@NonNull LinearLayout rootView,
		@NonNull TextView author, @NonNull CheckBox checkbox, @NonNull TextView online,
		@NonNull TextView size, @NonNull LinearLayout sizeGroup,
		@NonNull TextView title, @NonNull TextView unread,
		@NonNull LinearLayout unreadBox, @NonNull TextView updateDate,
		@NonNull TextView url) {
        this.rootView = rootView;
        this.author = author;
        this.checkbox = checkbox;
        this.online = online;
        this.size = size;
        this.sizeGroup = sizeGroup;
        this.title = title;
        this.unread = unread;
        this.unreadBox = unreadBox;
        this.updateDate = updateDate;
        this.url = url;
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
    public static ListItemNovelBinding bind(@NonNull View rootView) {
        // The first failed lookup decides the message. A layout lacking both author and url
        // reports only author.
        TextView author = (TextView) (ViewBindings.findChildViewById(rootView, R.id.author));
        if (author == null) {
			String missingId = rootView.getResources().getResourceName(R.id.author);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        CheckBox checkbox = (CheckBox) (ViewBindings.findChildViewById(rootView, R.id.checkbox));
        if (checkbox == null) {
			String missingId = rootView.getResources().getResourceName(R.id.checkbox);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        // The TextView cast runs before the null check. An online id on a different view type
        // throws ClassCastException instead of the descriptive NullPointerException.
        TextView online = (TextView) (ViewBindings.findChildViewById(rootView, R.id.online));
        if (online == null) {
			String missingId = rootView.getResources().getResourceName(R.id.online);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        TextView size = (TextView) (ViewBindings.findChildViewById(rootView, R.id.size));
        if (size == null) {
			String missingId = rootView.getResources().getResourceName(R.id.size);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        // sizeGroup is looked up right after size because field order is alphabetical, and size
        // sorts before sizeGroup.
        LinearLayout sizeGroup = (LinearLayout) (ViewBindings.findChildViewById(rootView, R.id.sizeGroup));
        if (sizeGroup == null) {
			String missingId = rootView.getResources().getResourceName(R.id.sizeGroup);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        TextView title = (TextView) (ViewBindings.findChildViewById(rootView, R.id.title));
        if (title == null) {
			String missingId = rootView.getResources().getResourceName(R.id.title);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        TextView unread = (TextView) (ViewBindings.findChildViewById(rootView, R.id.unread));
        if (unread == null) {
			String missingId = rootView.getResources().getResourceName(R.id.unread);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        LinearLayout unreadBox = (LinearLayout) (ViewBindings.findChildViewById(rootView, R.id.unreadBox));
        if (unreadBox == null) {
			String missingId = rootView.getResources().getResourceName(R.id.unreadBox);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        TextView updateDate = (TextView) (ViewBindings.findChildViewById(rootView, R.id.updateDate));
        if (updateDate == null) {
			String missingId = rootView.getResources().getResourceName(R.id.updateDate);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        // url is the final check. Once it passes, every field in the constructor call below is
        // non-null.
        TextView url = (TextView) (ViewBindings.findChildViewById(rootView, R.id.url));
        if (url == null) {
			String missingId = rootView.getResources().getResourceName(R.id.url);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        // The LinearLayout cast is the only check on the root itself. A root of any other type
        // throws ClassCastException after all children were found.
        return new ListItemNovelBinding((LinearLayout) rootView, author, checkbox,
        online, size, sizeGroup, title, unread, unreadBox, updateDate, url);
    }

    @NonNull
    public static ListItemNovelBinding inflate(@NonNull LayoutInflater inflater) {
        // Gives a detached root with no layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemNovelBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// false keeps the inflater from attaching. The optional addView below adds the root as the
		// parent's last child.
		final View root = inflater.inflate(R.layout.list_item_novel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
