/*
 * Binds R.layout.activity_tategaki to twenty-one typed references under a CoordinatorLayout root.
 * These include framework widgets, the AndroidX Toolbar and ViewPager2, and the app's own
 * PageSlider, TextSelectPointer and SelectedAreaView classes. The inflate overloads lead into
 * bind, which looks up twenty ids in a fixed order and takes mainLayout from the root itself
 * rather than by lookup. If all are found, bind calls the private constructor; otherwise it throws
 * naming the first absent id.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.solleto.novel.R;
import com.solleto.novel.ui.SelectedAreaView;
import com.solleto.novel.ui.TextSelectPointer;
import com.solleto.novel.ui.component.PageSlider;

import androidx.viewbinding.ViewBindings;

/**
 * Final and built only by bind through the private constructor; every field is non-null after
 * that.
 */
public final class ActivityTategakiBinding implements ViewBinding {
    /**
     * Returned by getRoot; mainLayout refers to the same object.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final LinearLayout adBoxBottom;

    @NonNull
    public final FrameLayout adBoxBottomCover;

    @NonNull
    public final LinearLayout adBoxTop;

    @NonNull
    public final FrameLayout adBoxTopCover;

    @NonNull
    public final FrameLayout bottomContainer;

    @NonNull
    public final LinearLayout buttonNavigation;

    @NonNull
    public final Button buttonNext;

    @NonNull
    public final Button buttonPrev;

    @NonNull
    public final Button copy;

    /**
     * Not a child view: bind sets it to rootView itself, so mainLayout is identical to getRoot()
     * for every instance.
     */
    @NonNull
    public final CoordinatorLayout mainLayout;

    /**
     * Typed as the app's PageSlider; bind's assignment throws ClassCastException if the view with
     * this id is of another class.
     */
    @NonNull
    public final PageSlider pageSlider;

    @NonNull
    public final FrameLayout progressCircle;

    @NonNull
    public final TextView progressCircleMsg;

    @NonNull
    public final Button search;

    /**
     * selectPointerHead and selectPointerTail share the TextSelectPointer type and adjacent
     * constructor slots, so swapping them in bind's argument list would compile yet bind each to
     * the other's view.
     */
    @NonNull
    public final TextSelectPointer selectPointerHead;

    @NonNull
    public final TextSelectPointer selectPointerTail;

    @NonNull
    public final SelectedAreaView selectedArea;

    @NonNull
    public final LinearLayout selectionAction;

    @NonNull
    public final Button share;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final ViewPager2 viewPager;

    /**
     * Stores references without checks; bind guarantees the values are non-null. Same-typed runs
     * of Buttons, FrameLayouts, LinearLayouts and the two pointers make positional mistakes
     * compile silently.
     */
    private ActivityTategakiBinding(@NonNull CoordinatorLayout rootView,
            @NonNull LinearLayout adBoxBottom, @NonNull FrameLayout adBoxBottomCover,
            @NonNull LinearLayout adBoxTop, @NonNull FrameLayout adBoxTopCover,
            @NonNull FrameLayout bottomContainer, @NonNull LinearLayout buttonNavigation,
            @NonNull Button buttonNext, @NonNull Button buttonPrev, @NonNull Button copy,
            @NonNull CoordinatorLayout mainLayout, @NonNull PageSlider pageSlider,
            @NonNull FrameLayout progressCircle, @NonNull TextView progressCircleMsg,
            @NonNull Button search, @NonNull TextSelectPointer selectPointerHead,
            @NonNull TextSelectPointer selectPointerTail, @NonNull SelectedAreaView selectedArea,
            @NonNull LinearLayout selectionAction, @NonNull Button share, @NonNull Toolbar toolbar,
            @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.adBoxBottom = adBoxBottom;
        this.adBoxBottomCover = adBoxBottomCover;
        this.adBoxTop = adBoxTop;
        this.adBoxTopCover = adBoxTopCover;
        this.bottomContainer = bottomContainer;
        this.buttonNavigation = buttonNavigation;
        this.buttonNext = buttonNext;
        this.buttonPrev = buttonPrev;
        this.copy = copy;
        this.mainLayout = mainLayout;
        this.pageSlider = pageSlider;
        this.progressCircle = progressCircle;
        this.progressCircleMsg = progressCircleMsg;
        this.search = search;
        this.selectPointerHead = selectPointerHead;
        this.selectPointerTail = selectPointerTail;
        this.selectedArea = selectedArea;
        this.selectionAction = selectionAction;
        this.share = share;
        this.toolbar = toolbar;
        this.viewPager = viewPager;
    }

    /**
     * Covariant override: returns the CoordinatorLayout root, so callers need no cast.
     */
    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Equivalent to inflate(inflater, null, false); without a parent, the root's layout_
     * attributes from the XML are not applied.
     */
    @NonNull
    public static ActivityTategakiBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Never lets the inflater attach: parent, if given, only provides layout params, and addView
     * attaches afterwards. attachToParent true needs a non-null parent, and because bind runs
     * after addView, a missing view leaves the root already attached when the exception is thrown.
     */
    @NonNull
    public static ActivityTategakiBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_tategaki, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be the CoordinatorLayout root of this layout; the lookups search under it, and
     * the root itself is read as mainLayout partway through.
     */
    @NonNull
    public static ActivityTategakiBinding bind(@NonNull View rootView) {
        // On a missing view, id holds the one that was not found.
        int id;
        // Every lookup sets id before calling findChildViewById, so a null result breaks out with id on the
        // view not found. Only the first absent view in this order is reported.
        missingId: {
            id = R.id.adBoxBottom;
            LinearLayout adBoxBottom = ViewBindings.findChildViewById(rootView, id);
            if (adBoxBottom == null) {
                break missingId;
            }

            id = R.id.adBoxBottomCover;
            FrameLayout adBoxBottomCover = ViewBindings.findChildViewById(rootView, id);
            if (adBoxBottomCover == null) {
                break missingId;
            }

            id = R.id.adBoxTop;
            LinearLayout adBoxTop = ViewBindings.findChildViewById(rootView, id);
            if (adBoxTop == null) {
                break missingId;
            }

            id = R.id.adBoxTopCover;
            FrameLayout adBoxTopCover = ViewBindings.findChildViewById(rootView, id);
            if (adBoxTopCover == null) {
                break missingId;
            }

            id = R.id.bottom_container;
            FrameLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
            if (bottomContainer == null) {
                break missingId;
            }

            id = R.id.button_navigation;
            LinearLayout buttonNavigation = ViewBindings.findChildViewById(rootView, id);
            if (buttonNavigation == null) {
                break missingId;
            }

            id = R.id.button_next;
            Button buttonNext = ViewBindings.findChildViewById(rootView, id);
            if (buttonNext == null) {
                break missingId;
            }

            id = R.id.button_prev;
            Button buttonPrev = ViewBindings.findChildViewById(rootView, id);
            if (buttonPrev == null) {
                break missingId;
            }

            id = R.id.copy;
            Button copy = ViewBindings.findChildViewById(rootView, id);
            if (copy == null) {
                break missingId;
            }

            // mainLayout is the root itself, so it is cast here instead of looked up, and id is
            // not updated. A root that is not a CoordinatorLayout fails here with
            // ClassCastException, after the first nine lookups and before page_slider is checked.
            CoordinatorLayout mainLayout = (CoordinatorLayout) rootView;

            id = R.id.page_slider;
            PageSlider pageSlider = ViewBindings.findChildViewById(rootView, id);
            if (pageSlider == null) {
                break missingId;
            }

            id = R.id.progress_circle;
            FrameLayout progressCircle = ViewBindings.findChildViewById(rootView, id);
            if (progressCircle == null) {
                break missingId;
            }

            id = R.id.progress_circle_msg;
            TextView progressCircleMsg = ViewBindings.findChildViewById(rootView, id);
            if (progressCircleMsg == null) {
                break missingId;
            }

            id = R.id.search;
            Button search = ViewBindings.findChildViewById(rootView, id);
            if (search == null) {
                break missingId;
            }

            id = R.id.selectPointerHead;
            TextSelectPointer selectPointerHead = ViewBindings.findChildViewById(rootView, id);
            if (selectPointerHead == null) {
                break missingId;
            }

            id = R.id.selectPointerTail;
            TextSelectPointer selectPointerTail = ViewBindings.findChildViewById(rootView, id);
            if (selectPointerTail == null) {
                break missingId;
            }

            id = R.id.selectedArea;
            SelectedAreaView selectedArea = ViewBindings.findChildViewById(rootView, id);
            if (selectedArea == null) {
                break missingId;
            }

            id = R.id.selectionAction;
            LinearLayout selectionAction = ViewBindings.findChildViewById(rootView, id);
            if (selectionAction == null) {
                break missingId;
            }

            id = R.id.share;
            Button share = ViewBindings.findChildViewById(rootView, id);
            if (share == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.view_pager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // Reached with all twenty lookups non-null; rootView is cast again here, yielding the
            // same object as mainLayout.
            return new ActivityTategakiBinding((CoordinatorLayout) rootView, adBoxBottom,
                    adBoxBottomCover, adBoxTop, adBoxTopCover, bottomContainer, buttonNavigation,
                    buttonNext, buttonPrev, copy, mainLayout, pageSlider, progressCircle,
                    progressCircleMsg, search, selectPointerHead, selectPointerTail, selectedArea,
                    selectionAction, share, toolbar, viewPager);
        }
        // Entered only by break. For example, if toolbar is absent, eighteen lookups pass, the
        // nineteenth breaks, and the message ends in the resource name of R.id.toolbar.
        // getResourceName throws Resources.NotFoundException instead if rootView's resources lack
        // the id.
        android.content.res.Resources res = rootView.getResources();
        String name = res.getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
