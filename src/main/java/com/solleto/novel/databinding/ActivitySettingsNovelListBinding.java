/*
 * Binds the view tree of R.layout.activity_settings_novel_list to typed fields: fourteen views
 * under a LinearLayout root, mostly CheckBoxes plus a Spinner, an EditText, a Button and three
 * TextViews. Both inflate overloads end in bind, which looks up every id once in a fixed order and
 * then either passes the results to the private constructor or throws naming the first id it could
 * not find. The object only holds references: callers read and wire the widgets through the public
 * fields and show the tree through getRoot.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solleto.novel.R;

import androidx.viewbinding.ViewBindings;

public final class ActivitySettingsNovelListBinding implements ViewBinding {
    /**
     * Kept private and handed out by getRoot; it is the same View object bind received, cast to
     * LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Each public field is assigned once in the constructor from a lookup that bind has already
     * checked against null, so none is null while the binding exists.
     */
    @NonNull
    public final CheckBox enableNarouOpenBrowser;

    @NonNull
    public final CheckBox enableShowStartPage;

    @NonNull
    public final CheckBox enableTrimNovelTitle;

    /**
     * Looked up as a Spinner: findChildViewById is generic, so if the view with this id is another
     * class, the assignment in bind throws ClassCastException instead of the missing-view error.
     */
    @NonNull
    public final Spinner folderNum;

    @NonNull
    public final TextView label103;

    @NonNull
    public final TextView label9;

    @NonNull
    public final TextView labelStartPageUrl;

    @NonNull
    public final Button selectStartPage;

    @NonNull
    public final CheckBox showAuthor;

    @NonNull
    public final CheckBox showSize;

    @NonNull
    public final CheckBox showUnread;

    @NonNull
    public final CheckBox showUpdateTime;

    @NonNull
    public final CheckBox showUrl;

    @NonNull
    public final EditText startPageUrl;

    /**
     * Stores references only. Eleven parameters share the types CheckBox or TextView, so a swapped
     * pair in bind's argument list would compile and bind the wrong widget; keep the parameter
     * order and that list aligned.
     */
    private ActivitySettingsNovelListBinding(@NonNull LinearLayout rootView,
            @NonNull CheckBox enableNarouOpenBrowser, @NonNull CheckBox enableShowStartPage,
            @NonNull CheckBox enableTrimNovelTitle, @NonNull Spinner folderNum,
            @NonNull TextView label103, @NonNull TextView label9, @NonNull TextView labelStartPageUrl,
            @NonNull Button selectStartPage, @NonNull CheckBox showAuthor,
            @NonNull CheckBox showSize, @NonNull CheckBox showUnread,
            @NonNull CheckBox showUpdateTime, @NonNull CheckBox showUrl,
            @NonNull EditText startPageUrl) {
        this.rootView = rootView;
        this.enableNarouOpenBrowser = enableNarouOpenBrowser;
        this.enableShowStartPage = enableShowStartPage;
        this.enableTrimNovelTitle = enableTrimNovelTitle;
        this.folderNum = folderNum;
        this.label103 = label103;
        this.label9 = label9;
        this.labelStartPageUrl = labelStartPageUrl;
        this.selectStartPage = selectStartPage;
        this.showAuthor = showAuthor;
        this.showSize = showSize;
        this.showUnread = showUnread;
        this.showUpdateTime = showUpdateTime;
        this.showUrl = showUrl;
        this.startPageUrl = startPageUrl;
    }

    /**
     * Narrows the ViewBinding return type to LinearLayout, so callers can use the root's layout
     * API without a cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Same as inflate(inflater, null, false); with no parent, the root's layout_ attributes from
     * the XML are not applied until it is placed in a container.
     */
    @NonNull
    public static ActivitySettingsNovelListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates with attachToRoot false and passes parent only so the inflater can build the
     * root's layout params from it; attaching is a separate addView. attachToParent true with a
     * null parent throws NullPointerException at addView. bind runs after the add, so if a view is
     * missing, the root is already in parent when the exception propagates.
     */
    @NonNull
    public static ActivitySettingsNovelListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_settings_novel_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be the root inflated from this layout. The LinearLayout cast happens only
     * after every lookup succeeds, so a wrong root that has all the ids throws ClassCastException,
     * while one lacking an id throws the missing-view error first.
     */
    @NonNull
    public static ActivitySettingsNovelListBinding bind(@NonNull View rootView) {
        // On a missing view, id holds the one that was not found.
        int id;
        // Each step sets id before calling findChildViewById, so a null result breaks out with id naming the
        // lookup that failed. Only the first missing view in this order is reported, even if later
        // ones are absent too.
        missingId: {
            id = R.id.enable_narou_open_browser;
            CheckBox enableNarouOpenBrowser = ViewBindings.findChildViewById(rootView, id);
            if (enableNarouOpenBrowser == null) {
                break missingId;
            }

            id = R.id.enable_show_start_page;
            CheckBox enableShowStartPage = ViewBindings.findChildViewById(rootView, id);
            if (enableShowStartPage == null) {
                break missingId;
            }

            id = R.id.enable_trim_novel_title;
            CheckBox enableTrimNovelTitle = ViewBindings.findChildViewById(rootView, id);
            if (enableTrimNovelTitle == null) {
                break missingId;
            }

            id = R.id.folderNum;
            Spinner folderNum = ViewBindings.findChildViewById(rootView, id);
            if (folderNum == null) {
                break missingId;
            }

            id = R.id.label103;
            TextView label103 = ViewBindings.findChildViewById(rootView, id);
            if (label103 == null) {
                break missingId;
            }

            id = R.id.label9;
            TextView label9 = ViewBindings.findChildViewById(rootView, id);
            if (label9 == null) {
                break missingId;
            }

            id = R.id.labelStartPageUrl;
            TextView labelStartPageUrl = ViewBindings.findChildViewById(rootView, id);
            if (labelStartPageUrl == null) {
                break missingId;
            }

            id = R.id.select_start_page;
            Button selectStartPage = ViewBindings.findChildViewById(rootView, id);
            if (selectStartPage == null) {
                break missingId;
            }

            id = R.id.show_author;
            CheckBox showAuthor = ViewBindings.findChildViewById(rootView, id);
            if (showAuthor == null) {
                break missingId;
            }

            id = R.id.show_size;
            CheckBox showSize = ViewBindings.findChildViewById(rootView, id);
            if (showSize == null) {
                break missingId;
            }

            id = R.id.show_unread;
            CheckBox showUnread = ViewBindings.findChildViewById(rootView, id);
            if (showUnread == null) {
                break missingId;
            }

            id = R.id.show_update_time;
            CheckBox showUpdateTime = ViewBindings.findChildViewById(rootView, id);
            if (showUpdateTime == null) {
                break missingId;
            }

            id = R.id.show_url;
            CheckBox showUrl = ViewBindings.findChildViewById(rootView, id);
            if (showUrl == null) {
                break missingId;
            }

            id = R.id.startPageUrl;
            EditText startPageUrl = ViewBindings.findChildViewById(rootView, id);
            if (startPageUrl == null) {
                break missingId;
            }

            // Reached only when all fourteen locals are non-null; the argument order mirrors the
            // constructor's parameters.
            return new ActivitySettingsNovelListBinding((LinearLayout) rootView,
                    enableNarouOpenBrowser, enableShowStartPage, enableTrimNovelTitle, folderNum,
                    label103, label9, labelStartPageUrl, selectStartPage, showAuthor, showSize,
                    showUnread, showUpdateTime, showUrl, startPageUrl);
        }
        // Control lands here only through a break, with id left on the failed lookup. For example,
        // if show_url is absent, the first twelve lookups pass, the thirteenth breaks, and the
        // message ends in the resource name of R.id.show_url, of the form package:id/show_url.
        android.content.res.Resources res = rootView.getResources();
        String name = res.getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
