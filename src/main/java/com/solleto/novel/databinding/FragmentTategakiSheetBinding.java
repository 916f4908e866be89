/*
 * Gives typed access to the fragment_tategaki_sheet layout: a LinearLayout root containing
 * twenty-one Buttons, one Material Slider (fontSizeBar) and a NestedScrollView. bind resolves
 * every child by id in a fixed order and throws on the first one that is absent. Only after all
 * lookups succeed does it call the private constructor, so a returned object never holds a null
 * field. inflate builds the tree from the layout resource, optionally attaches it, and delegates
 * to bind. The class only stores references; listeners and values are left to callers.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.slider.Slider;

import com.solleto.novel.R;
import androidx.viewbinding.ViewBindings;

public final class FragmentTategakiSheetBinding {
    /**
     * Private so that callers reach the root only through getRoot() or getRoot_2(); it is the same
     * view that was passed to bind.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * The public final child references are declared in alphabetical order of field name. That
     * order is also the constructor's parameter order and the lookup order in bind.
     */
    @NonNull
    public final Button bizudg;

    @NonNull
    public final Button bizudm;

    @NonNull
    public final Button btnExpand;

    @NonNull
    public final Button color1;

    @NonNull
    public final Button color2;

    @NonNull
    public final Button color3;

    @NonNull
    public final Button color4;

    @NonNull
    public final Button colorDefault;

    /**
     * Besides scrollView, this is the only child that is not a Button. As a Material Slider it
     * reports a float value between its configured valueFrom and valueTo.
     */
    @NonNull
    public final Slider fontSizeBar;

    @NonNull
    public final Button klee;

    @NonNull
    public final Button kosugimaru;

    @NonNull
    public final Button lineSpaceLarge;

    @NonNull
    public final Button lineSpaceMedium;

    @NonNull
    public final Button lineSpaceSmall;

    @NonNull
    public final Button marginVLarge;

    @NonNull
    public final Button marginVMedium;

    @NonNull
    public final Button marginVSmall;

    @NonNull
    public final Button normal;

    @NonNull
    public final Button notog;

    @NonNull
    public final Button notom;

    @NonNull
    public final Button rubySizeLarge;

    @NonNull
    public final Button rubySizeMedium;

    /**
     * Looked up last in bind. A layout that lacks only this view still makes bind fail, after
     * every Button and the Slider were already found.
     */
    @NonNull
    public final NestedScrollView scrollView;

    /**
     * Only bind calls this constructor. With twenty-three children, swapping two Button arguments
     * would still compile but bind the wrong views, so the arguments must keep the parameter
     * order.
     */
    private FragmentTategakiSheetBinding(@NonNull LinearLayout rootView,
		@NonNull Button bizudg, @NonNull Button bizudm,
		@NonNull Button btnExpand, @NonNull Button color1, @NonNull Button color2,
		@NonNull Button color3, @NonNull Button color4,
		@NonNull Button colorDefault, @NonNull Slider fontSizeBar,
		@NonNull Button klee, @NonNull Button kosugimaru,
		@NonNull Button lineSpaceLarge, @NonNull Button lineSpaceMedium,
		@NonNull Button lineSpaceSmall, @NonNull Button marginVLarge,
		@NonNull Button marginVMedium, @NonNull Button marginVSmall,
		@NonNull Button normal, @NonNull Button notog, @NonNull Button notom,
		@NonNull Button rubySizeLarge, @NonNull Button rubySizeMedium,
		@NonNull NestedScrollView scrollView) {
        this.rootView = rootView;
        this.bizudg = bizudg;
        this.bizudm = bizudm;
        this.btnExpand = btnExpand;
        this.color1 = color1;
        this.color2 = color2;
        this.color3 = color3;
        this.color4 = color4;
        this.colorDefault = colorDefault;
        this.fontSizeBar = fontSizeBar;
        this.klee = klee;
        this.kosugimaru = kosugimaru;
        this.lineSpaceLarge = lineSpaceLarge;
        this.lineSpaceMedium = lineSpaceMedium;
        this.lineSpaceSmall = lineSpaceSmall;
        this.marginVLarge = marginVLarge;
        this.marginVMedium = marginVMedium;
        this.marginVSmall = marginVSmall;
        this.normal = normal;
        this.notog = notog;
        this.notom = notom;
        this.rubySizeLarge = rubySizeLarge;
        this.rubySizeMedium = rubySizeMedium;
        this.scrollView = scrollView;
    }

    @NonNull
    public View getRoot() {
        return getRoot_2();
    }

    /**
     * Typed accessor for the same root that getRoot() returns as View; use it when LinearLayout
     * methods are needed without a cast.
     */
    @NonNull
    public LinearLayout getRoot_2() {
        return rootView;
    }

    @NonNull
    public static FragmentTategakiSheetBinding bind(@NonNull View rootView) {
        // This is the first of twenty-three checked lookups. Each returns the matching descendant
        // of rootView or null, and a null stops bind with a NullPointerException naming the absent
        // id.
        Button bizudg = (Button) (ViewBindings.findChildViewById(rootView, R.id.bizudg));
        if (bizudg == null) {
			// getResourceName returns the full package:type/entry form. The message is therefore
			// the fixed prefix followed by the package name, then :id/bizudg.
			String missingId = rootView.getResources().getResourceName(R.id.bizudg);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        Button bizudm = (Button) (ViewBindings.findChildViewById(rootView, R.id.bizudm));
        if (bizudm == null) {
			String missingId = rootView.getResources().getResourceName(R.id.bizudm);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        // The field name and the id differ in form, btnExpand versus R.id.btn_expand, so a text
        // search for one will not find the other.
        Button btnExpand = (Button) (ViewBindings.findChildViewById(rootView, R.id.btn_expand));
        if (btnExpand == null) {
			String missingId = rootView.getResources().getResourceName(R.id.btn_expand);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        // color_1 to color_4 and then color_default are checked one after another. If two of them
        // are absent, only the first in this order appears in the exception.
        Button color1 = (Button) (ViewBindings.findChildViewById(rootView, R.id.color_1));
        if (color1 == null) {
			String missingId = rootView.getResources().getResourceName(R.id.color_1);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        Button color2 = (Button) (ViewBindings.findChildViewById(rootView, R.id.color_2));
        if (color2 == null) {
			String missingId = rootView.getResources().getResourceName(R.id.color_2);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        Button color3 = (Button) (ViewBindings.findChildViewById(rootView, R.id.color_3));
        if (color3 == null) {
			String missingId = rootView.getResources().getResourceName(R.id.color_3);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        Button color4 = (Button) (ViewBindings.findChildViewById(rootView, R.id.color_4));
        if (color4 == null) {
			String missingId = rootView.getResources().getResourceName(R.id.color_4);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        Button colorDefault = (Button) (ViewBindings.findChildViewById(rootView, R.id.color_default));
        if (colorDefault == null) {
			String missingId = rootView.getResources().getResourceName(R.id.color_default);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        // The cast is to the Material Slider class. A view with this id of another type throws
        // ClassCastException at the cast, before the null check runs.
        Slider fontSizeBar = (Slider) (ViewBindings.findChildViewById(rootView, R.id.font_size_bar));
        if (fontSizeBar == null) {
			String missingId = rootView.getResources().getResourceName(R.id.font_size_bar);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        Button klee = (Button) (ViewBindings.findChildViewById(rootView, R.id.klee));
        if (klee == null) {
			String missingId = rootView.getResources().getResourceName(R.id.klee);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        Button kosugimaru = (Button) (ViewBindings.findChildViewById(rootView, R.id.kosugimaru));
        if (kosugimaru == null) {
			String missingId = rootView.getResources().getResourceName(R.id.kosugimaru);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        // The three line space Buttons, and below them the three margin and two ruby size Buttons,
        // are separate fields with no grouping in this class. Any exclusive selection among them
        // is not kept here.
        Button lineSpaceLarge = (Button) (ViewBindings.findChildViewById(rootView, R.id.line_space_large));
        if (lineSpaceLarge == null) {
			String missingId = rootView.getResources().getResourceName(R.id.line_space_large);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        Button lineSpaceMedium = (Button) (ViewBindings.findChildViewById(rootView, R.id.line_space_medium));
        if (lineSpaceMedium == null) {
			String missingId = rootView.getResources().getResourceName(R.id.line_space_medium);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        Button lineSpaceSmall = (Button) (ViewBindings.findChildViewById(rootView, R.id.line_space_small));
        if (lineSpaceSmall == null) {
			String missingId = rootView.getResources().getResourceName(R.id.line_space_small);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        Button marginVLarge = (Button) (ViewBindings.findChildViewById(rootView, R.id.margin_v_large));
        if (marginVLarge == null) {
			String missingId = rootView.getResources().getResourceName(R.id.margin_v_large);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        Button marginVMedium = (Button) (ViewBindings.findChildViewById(rootView, R.id.margin_v_medium));
        if (marginVMedium == null) {
			String missingId = rootView.getResources().getResourceName(R.id.margin_v_medium);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        Button marginVSmall = (Button) (ViewBindings.findChildViewById(rootView, R.id.margin_v_small));
        if (marginVSmall == null) {
			String missingId = rootView.getResources().getResourceName(R.id.margin_v_small);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        Button normal = (Button) (ViewBindings.findChildViewById(rootView, R.id.normal));
        if (normal == null) {
			String missingId = rootView.getResources().getResourceName(R.id.normal);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        Button notog = (Button) (ViewBindings.findChildViewById(rootView, R.id.notog));
        if (notog == null) {
			String missingId = rootView.getResources().getResourceName(R.id.notog);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        Button notom = (Button) (ViewBindings.findChildViewById(rootView, R.id.notom));
        if (notom == null) {
			String missingId = rootView.getResources().getResourceName(R.id.notom);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        // Only large and medium ruby size Buttons are looked up; no third size exists in this
        // binding.
        Button rubySizeLarge = (Button) (ViewBindings.findChildViewById(rootView, R.id.ruby_size_large));
        if (rubySizeLarge == null) {
			String missingId = rootView.getResources().getResourceName(R.id.ruby_size_large);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        Button rubySizeMedium = (Button) (ViewBindings.findChildViewById(rootView, R.id.ruby_size_medium));
        if (rubySizeMedium == null) {
			String missingId = rootView.getResources().getResourceName(R.id.ruby_size_medium);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        // NestedScrollView is the androidx.core class, so the layout must use that class at this
        // id for the cast to succeed.
        NestedScrollView scrollView = (NestedScrollView) (ViewBindings.findChildViewById(rootView, R.id.scroll_view));
        if (scrollView == null) {
			String missingId = rootView.getResources().getResourceName(R.id.scroll_view);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        // Reached only after all twenty-three lookups succeed. The root cast requires
        // fragment_tategaki_sheet to have a LinearLayout at its top.
        return new FragmentTategakiSheetBinding((LinearLayout) rootView, bizudg,
        bizudm, btnExpand, color1, color2, color3, color4, colorDefault,
        fontSizeBar, klee, kosugimaru, lineSpaceLarge, lineSpaceMedium,
        lineSpaceSmall, marginVLarge, marginVMedium, marginVSmall, normal,
        notog, notom, rubySizeLarge, rubySizeMedium, scrollView);
    }

    @NonNull
    public static FragmentTategakiSheetBinding inflate(
			@NonNull LayoutInflater inflater) {
        // Convenience form with no parent, so the root gets no layout params from a parent and
        // stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentTategakiSheetBinding inflate(
			@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// parent is passed only for layout params, and false is passed for attach. Attaching, when
		// requested, happens on the next lines through addView, which needs a non-null parent.
		final View root = inflater.inflate(R.layout.fragment_tategaki_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs whether or not the root was attached. If a child is absent, the throw comes
        // after addView has already put the root into parent.
        return bind(root);
    }
}
