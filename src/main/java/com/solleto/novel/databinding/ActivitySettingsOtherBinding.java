/*
 * Connects R.layout.activity_settings_other to typed references: the inflated tree's LinearLayout
 * root plus the Buttons, CheckBoxes, labels, Spinner and EditText found beneath it. Control runs
 * from either inflate overload into bind, which resolves the ids one after another and, once all
 * are found, hands them to the constructor. The first absent id instead becomes a
 * NullPointerException carrying its resource name. Nothing here reads checkbox state, spinner
 * selection or text, or sets listeners; that is left to whatever holds the binding.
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

/**
 * Holds the 22 views of R.layout.activity_settings_other plus the root. The constructor is
 * private, so bind is the only way to build one. Every field is set once and is never null
 * afterwards.
 */
public final class ActivitySettingsOtherBinding implements ViewBinding {
    /**
     * Exposed only through getRoot, typed as LinearLayout, which bind's cast requires the layout
     * root to be.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * The Buttons starting here are held as Button, so bind accepts a Button or any subclass under
     * each id but throws ClassCastException for a view of another class.
     */
    @NonNull
    public final Button checkBillingData;

    @NonNull
    public final Button debugRemoveCookie;

    @NonNull
    public final Button debugResetDisableSuggest;

    @NonNull
    public final Button deleteOldFontFile;

    /**
     * Six CheckBoxes follow in a run; the binding never reads or sets their checked state.
     */
    @NonNull
    public final CheckBox enableAnalyticsCheckbox;

    @NonNull
    public final CheckBox enableAutoOffUpdateForDeletedNovel;

    @NonNull
    public final CheckBox enableDisableUpdateForMulti;

    @NonNull
    public final CheckBox enableDoubleTask;

    @NonNull
    public final CheckBox enableNoDlRead;

    @NonNull
    public final CheckBox enableRegistHameln;

    @NonNull
    public final Button exportHtmlNarou;

    @NonNull
    public final Button exportHtmlNarouSimple;

    @NonNull
    public final Button fixDb;

    @NonNull
    public final Button fixGroupSlashToDiv;

    @NonNull
    public final Button fixOldDataPixivSeries;

    /**
     * Four TextViews; labelEpisodeViewWait and labelEpisodeViewWait2 are separate ids, and bind
     * requires both.
     */
    @NonNull
    public final TextView label104;

    @NonNull
    public final TextView label713;

    @NonNull
    public final TextView labelEpisodeViewWait;

    @NonNull
    public final TextView labelEpisodeViewWait2;

    /**
     * The one Spinner; the binding sets no adapter or selection on it.
     */
    @NonNull
    public final Spinner pixivSeriesTitle;

    /**
     * The binding leaves this EditText's text untouched; reading and validating it is up to the
     * caller.
     */
    @NonNull
    public final EditText scrollWait;

    @NonNull
    public final Button showLicenses;

    /**
     * Arguments are positional: nine Buttons, six CheckBoxes, four TextViews, a Spinner, an
     * EditText and a tenth Button. Reordering two arguments of the same type compiles silently
     * but binds the wrong view. The field order here, the parameter order and the argument list
     * in bind must all agree.
     */
    private ActivitySettingsOtherBinding(@NonNull LinearLayout rootView,
            @NonNull Button checkBillingData, @NonNull Button debugRemoveCookie,
            @NonNull Button debugResetDisableSuggest, @NonNull Button deleteOldFontFile,
            @NonNull CheckBox enableAnalyticsCheckbox, @NonNull CheckBox enableAutoOffUpdateForDeletedNovel,
            @NonNull CheckBox enableDisableUpdateForMulti, @NonNull CheckBox enableDoubleTask,
            @NonNull CheckBox enableNoDlRead, @NonNull CheckBox enableRegistHameln,
            @NonNull Button exportHtmlNarou, @NonNull Button exportHtmlNarouSimple,
            @NonNull Button fixDb, @NonNull Button fixGroupSlashToDiv,
            @NonNull Button fixOldDataPixivSeries, @NonNull TextView label104,
            @NonNull TextView label713, @NonNull TextView labelEpisodeViewWait,
            @NonNull TextView labelEpisodeViewWait2, @NonNull Spinner pixivSeriesTitle,
            @NonNull EditText scrollWait, @NonNull Button showLicenses) {
        // Plain assignments with no checks; the non-null guarantee comes entirely from bind's
        // lookups, since the constructor is private.
        this.rootView = rootView;
        this.checkBillingData = checkBillingData;
        this.debugRemoveCookie = debugRemoveCookie;
        this.debugResetDisableSuggest = debugResetDisableSuggest;
        this.deleteOldFontFile = deleteOldFontFile;
        this.enableAnalyticsCheckbox = enableAnalyticsCheckbox;
        this.enableAutoOffUpdateForDeletedNovel = enableAutoOffUpdateForDeletedNovel;
        this.enableDisableUpdateForMulti = enableDisableUpdateForMulti;
        this.enableDoubleTask = enableDoubleTask;
        this.enableNoDlRead = enableNoDlRead;
        this.enableRegistHameln = enableRegistHameln;
        this.exportHtmlNarou = exportHtmlNarou;
        this.exportHtmlNarouSimple = exportHtmlNarouSimple;
        this.fixDb = fixDb;
        this.fixGroupSlashToDiv = fixGroupSlashToDiv;
        this.fixOldDataPixivSeries = fixOldDataPixivSeries;
        this.label104 = label104;
        this.label713 = label713;
        this.labelEpisodeViewWait = labelEpisodeViewWait;
        this.labelEpisodeViewWait2 = labelEpisodeViewWait2;
        this.pixivSeriesTitle = pixivSeriesTitle;
        this.scrollWait = scrollWait;
        this.showLicenses = showLicenses;
    }

    /**
     * Returns the same object that was passed to bind, so getRoot() is identical to bind's
     * argument for any instance.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with a null parent and no attach, so the root's XML layout_ attributes are not
     * applied until it is placed in a container.
     */
    @NonNull
    public static ActivitySettingsOtherBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation never attaches directly: the parent, when given, only supplies layout params, and
     * addView then attaches the fully built root before bind runs. A true attachToParent with a
     * null parent ends in NullPointerException at addView, and if bind then fails, the root stays
     * added to parent.
     */
    @NonNull
    public static ActivitySettingsOtherBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_settings_other, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Precondition: rootView is the root inflated from this layout. Lookups search under rootView,
     * and the LinearLayout cast comes only at the constructor call after all twenty-two lookups,
     * so a mismatched root that has all the ids fails there with ClassCastException.
     */
    @NonNull
    public static ActivitySettingsOtherBinding bind(@NonNull View rootView) {
        // On a missing view, id holds the one that was not found.
        int id;
        // The lookups run in a fixed order, and each assigns id first. When findChildViewById returns null,
        // the break leaves id on that view, and later views are not checked. So a layout missing
        // several views reports only the earliest one in this sequence.
        missingId: {
            id = R.id.check_billing_data;
            Button checkBillingData = ViewBindings.findChildViewById(rootView, id);
            if (checkBillingData == null) {
                break missingId;
            }

            id = R.id.debug_remove_cookie;
            Button debugRemoveCookie = ViewBindings.findChildViewById(rootView, id);
            if (debugRemoveCookie == null) {
                break missingId;
            }

            id = R.id.debug_reset_disable_suggest;
            Button debugResetDisableSuggest = ViewBindings.findChildViewById(rootView, id);
            if (debugResetDisableSuggest == null) {
                break missingId;
            }

            id = R.id.delete_old_font_file;
            Button deleteOldFontFile = ViewBindings.findChildViewById(rootView, id);
            if (deleteOldFontFile == null) {
                break missingId;
            }

            id = R.id.enable_analytics_checkbox;
            CheckBox enableAnalyticsCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (enableAnalyticsCheckbox == null) {
                break missingId;
            }

            id = R.id.enable_auto_off_update_for_deleted_novel;
            CheckBox enableAutoOffUpdateForDeletedNovel = ViewBindings.findChildViewById(rootView, id);
            if (enableAutoOffUpdateForDeletedNovel == null) {
                break missingId;
            }

            id = R.id.enable_disable_update_for_multi;
            CheckBox enableDisableUpdateForMulti = ViewBindings.findChildViewById(rootView, id);
            if (enableDisableUpdateForMulti == null) {
                break missingId;
            }

            id = R.id.enable_double_task;
            CheckBox enableDoubleTask = ViewBindings.findChildViewById(rootView, id);
            if (enableDoubleTask == null) {
                break missingId;
            }

            id = R.id.enable_no_dl_read;
            CheckBox enableNoDlRead = ViewBindings.findChildViewById(rootView, id);
            if (enableNoDlRead == null) {
                break missingId;
            }

            id = R.id.enable_regist_hameln;
            CheckBox enableRegistHameln = ViewBindings.findChildViewById(rootView, id);
            if (enableRegistHameln == null) {
                break missingId;
            }

            id = R.id.export_html_narou;
            Button exportHtmlNarou = ViewBindings.findChildViewById(rootView, id);
            if (exportHtmlNarou == null) {
                break missingId;
            }

            id = R.id.export_html_narou_simple;
            Button exportHtmlNarouSimple = ViewBindings.findChildViewById(rootView, id);
            if (exportHtmlNarouSimple == null) {
                break missingId;
            }

            // R.id.fixDb is camel case, while most ids here are snake_case. This constant must
            // match the id in the layout exactly, or the build fails on an unknown R field.
            id = R.id.fixDb;
            Button fixDb = ViewBindings.findChildViewById(rootView, id);
            if (fixDb == null) {
                break missingId;
            }

            id = R.id.fix_group_slash_to_div;
            Button fixGroupSlashToDiv = ViewBindings.findChildViewById(rootView, id);
            if (fixGroupSlashToDiv == null) {
                break missingId;
            }

            id = R.id.fix_old_data_pixiv_series;
            Button fixOldDataPixivSeries = ViewBindings.findChildViewById(rootView, id);
            if (fixOldDataPixivSeries == null) {
                break missingId;
            }

            id = R.id.label104;
            TextView label104 = ViewBindings.findChildViewById(rootView, id);
            if (label104 == null) {
                break missingId;
            }

            id = R.id.label713;
            TextView label713 = ViewBindings.findChildViewById(rootView, id);
            if (label713 == null) {
                break missingId;
            }

            id = R.id.labelEpisodeViewWait;
            TextView labelEpisodeViewWait = ViewBindings.findChildViewById(rootView, id);
            if (labelEpisodeViewWait == null) {
                break missingId;
            }

            id = R.id.labelEpisodeViewWait2;
            TextView labelEpisodeViewWait2 = ViewBindings.findChildViewById(rootView, id);
            if (labelEpisodeViewWait2 == null) {
                break missingId;
            }

            id = R.id.pixiv_series_title;
            Spinner pixivSeriesTitle = ViewBindings.findChildViewById(rootView, id);
            if (pixivSeriesTitle == null) {
                break missingId;
            }

            id = R.id.scrollWait;
            EditText scrollWait = ViewBindings.findChildViewById(rootView, id);
            if (scrollWait == null) {
                break missingId;
            }

            id = R.id.show_licenses;
            Button showLicenses = ViewBindings.findChildViewById(rootView, id);
            if (showLicenses == null) {
                break missingId;
            }

            // Only reached with every lookup non-null; the rootView cast happens here, last.
            return new ActivitySettingsOtherBinding((LinearLayout) rootView, checkBillingData,
                    debugRemoveCookie, debugResetDisableSuggest, deleteOldFontFile,
                    enableAnalyticsCheckbox, enableAutoOffUpdateForDeletedNovel,
                    enableDisableUpdateForMulti, enableDoubleTask, enableNoDlRead,
                    enableRegistHameln, exportHtmlNarou, exportHtmlNarouSimple, fixDb,
                    fixGroupSlashToDiv, fixOldDataPixivSeries, label104, label713,
                    labelEpisodeViewWait, labelEpisodeViewWait2, pixivSeriesTitle, scrollWait,
                    showLicenses);
        }
        // Reached only through a break. Example: if debug_remove_cookie is missing,
        // check_billing_data is found first, the second lookup breaks, and the exception names the
        // resource of R.id.debug_remove_cookie. getResourceName throws Resources.NotFoundException
        // instead if the id is unknown to rootView's resources.
        android.content.res.Resources res = rootView.getResources();
        String name = res.getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
