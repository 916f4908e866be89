/*
 * Binds R.layout.activity_settings_update to eight typed views under a LinearLayout root: five
 * CheckBoxes, an EditText and two TextViews. inflate inflates the layout, optionally adds it to a
 * parent and passes the root to bind. bind finds each id in a fixed order and builds the binding,
 * or throws naming the first id it could not find.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solleto.novel.R;

import androidx.viewbinding.ViewBindings;

public final class ActivitySettingsUpdateBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CheckBox disableMinimumUpdate;

    /**
     * The only EditText, second among mostly CheckBox parameters; the constructor and bind's
     * argument list must keep it in that slot.
     */
    @NonNull
    public final EditText dreamName;

    @NonNull
    public final CheckBox enableCheckUpdateDate;

    @NonNull
    public final CheckBox enableNarouApiForOldData;

    @NonNull
    public final CheckBox enableSingleNovelDlWithUpdatedPage;

    @NonNull
    public final CheckBox ignoreAlphapolisFree;

    @NonNull
    public final TextView label106;

    @NonNull
    public final TextView labelDreamName;

    /**
     * Private and unchecked. The five CheckBox parameters can be swapped without a compile error,
     * so their order must match bind's argument list.
     */
    private ActivitySettingsUpdateBinding(@NonNull LinearLayout rootView,
            @NonNull CheckBox disableMinimumUpdate, @NonNull EditText dreamName,
            @NonNull CheckBox enableCheckUpdateDate, @NonNull CheckBox enableNarouApiForOldData,
            @NonNull CheckBox enableSingleNovelDlWithUpdatedPage, @NonNull CheckBox ignoreAlphapolisFree,
            @NonNull TextView label106, @NonNull TextView labelDreamName) {
        this.rootView = rootView;
        this.disableMinimumUpdate = disableMinimumUpdate;
        this.dreamName = dreamName;
        this.enableCheckUpdateDate = enableCheckUpdateDate;
        this.enableNarouApiForOldData = enableNarouApiForOldData;
        this.enableSingleNovelDlWithUpdatedPage = enableSingleNovelDlWithUpdatedPage;
        this.ignoreAlphapolisFree = ignoreAlphapolisFree;
        this.label106 = label106;
        this.labelDreamName = labelDreamName;
    }

    /**
     * Same object bind received, narrowed to LinearLayout.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySettingsUpdateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, using parent only for layout params, then adds the root to
     * parent when asked. That needs a non-null parent, and it happens before bind, so a bind
     * failure leaves the root attached.
     */
    @NonNull
    public static ActivitySettingsUpdateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_settings_update, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be the inflated root of this layout; its LinearLayout cast runs only after all
     * eight lookups.
     */
    @NonNull
    public static ActivitySettingsUpdateBinding bind(@NonNull View rootView) {
        // On a missing view, id holds the one that was not found.
        int id;
        // id is assigned before each lookup, so a null from findChildViewById breaks out with id on the failed
        // view. The first missing view in this order is the one named.
        missingId: {
            id = R.id.disable_minimum_update;
            CheckBox disableMinimumUpdate = ViewBindings.findChildViewById(rootView, id);
            if (disableMinimumUpdate == null) {
                break missingId;
            }

            id = R.id.dream_name;
            EditText dreamName = ViewBindings.findChildViewById(rootView, id);
            if (dreamName == null) {
                break missingId;
            }

            id = R.id.enable_check_update_date;
            CheckBox enableCheckUpdateDate = ViewBindings.findChildViewById(rootView, id);
            if (enableCheckUpdateDate == null) {
                break missingId;
            }

            id = R.id.enable_narou_api_for_old_data;
            CheckBox enableNarouApiForOldData = ViewBindings.findChildViewById(rootView, id);
            if (enableNarouApiForOldData == null) {
                break missingId;
            }

            id = R.id.enable_single_novel_dl_with_updated_page;
            CheckBox enableSingleNovelDlWithUpdatedPage = ViewBindings.findChildViewById(rootView, id);
            if (enableSingleNovelDlWithUpdatedPage == null) {
                break missingId;
            }

            id = R.id.ignore_alphapolis_free;
            CheckBox ignoreAlphapolisFree = ViewBindings.findChildViewById(rootView, id);
            if (ignoreAlphapolisFree == null) {
                break missingId;
            }

            id = R.id.label106;
            TextView label106 = ViewBindings.findChildViewById(rootView, id);
            if (label106 == null) {
                break missingId;
            }

            id = R.id.labelDreamName;
            TextView labelDreamName = ViewBindings.findChildViewById(rootView, id);
            if (labelDreamName == null) {
                break missingId;
            }

            return new ActivitySettingsUpdateBinding((LinearLayout) rootView, disableMinimumUpdate,
                    dreamName, enableCheckUpdateDate, enableNarouApiForOldData,
                    enableSingleNovelDlWithUpdatedPage, ignoreAlphapolisFree, label106, labelDreamName);
        }
        // Reached via break only. For instance, a layout lacking dream_name passes the first
        // lookup, breaks on the second and throws a NullPointerException whose message ends in the
        // resource name for R.id.dream_name. getResourceName itself throws
        // Resources.NotFoundException if the id is not in rootView's resources.
        android.content.res.Resources res = rootView.getResources();
        String name = res.getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
