/*
 * Shows one page of vertical text in a TategakiTextView. Display settings travel in the fragment's
 * arguments Bundle: newInstance and saveArguments write them, and applyArguments pushes them into
 * the view. Page data and page numbers are kept in fields so they can be set before the view
 * exists and handed over in onViewCreated. The pager position survives recreation through saved
 * instance state. The host must be a TategakiActivity, which is passed to the view and asked to
 * apply its settings when the view is created.
 */
package com.solleto.novel.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solleto.novel.R;
import com.solleto.novel.util.TextParser;

public class TategakiFragment extends Fragment {
	private static final String TAG = "TategakiFragment";
	private static final String PARAM_TEXT_SIZE = "ts";
	private static final String PARAM_LINE_SPACE = "ls";
	private static final String PARAM_MARGIN_V = "mv";
	private static final String PARAM_MARGIN_H = "mh";
	private static final String PARAM_RUBY_SIZE = "rs";
	private static final String PARAM_TEXT_COLOR = "tc";
	private static final String PARAM_BG_COLOR = "bc";
	private static final String PARAM_LINK_COLOR = "lc";

	private static final String PARAM_TEXT = "tx";

	/**
	 * Key under which the position is written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String KEY_POSITION = "position";
	private static final String KEY_PAGE_NO = "page_no";

	// Fragmentの表示位置
	private int position;

	private TategakiTextView ttv;

	private TategakiTextView.OnMeasureListener onMeasureListener;

	/**
	 * Page state is kept here because the setters may run before onCreateView; onViewCreated then
	 * pushes it into the view.
	 */
	private int maxPageNum;

	private int curPageNum;

	private TextParser.TPage pageData;

	public TategakiFragment() {
	}

	public static TategakiFragment newInstance(int initialTextSize,
	                                           int initialLineSpace, int initialMarginV, int initialMarginH,
	                                           int initialTextColor, int initialBgColor, int initialLinkColor,
	                                           String text, int initialRubySize) {
		TategakiFragment fragment = new TategakiFragment();
		fragment.saveArguments(initialTextSize, initialLineSpace, initialMarginV, initialMarginH,
				initialTextColor, initialBgColor, initialLinkColor, text, initialRubySize);
		return fragment;
	}

	/**
	 * Reads each setting except the text from the arguments into the view; it needs both the
	 * arguments and ttv, so it only works after onCreateView.
	 */
	public void applyArguments() {
		Bundle args = getArguments();
		ttv.setTextSize(args.getInt(PARAM_TEXT_SIZE));
		ttv.setLineSpacePercent(args.getInt(PARAM_LINE_SPACE));
		ttv.setMarginVertical(args.getInt(PARAM_MARGIN_V));
		ttv.setMarginHorizontal(args.getInt(PARAM_MARGIN_H));
		ttv.setTextColor(args.getInt(PARAM_TEXT_COLOR));
		ttv.setLinkColor(args.getInt(PARAM_LINK_COLOR));
		ttv.setRubySize(args.getInt(PARAM_RUBY_SIZE));
		ttv.setBackgroundColor(args.getInt(PARAM_BG_COLOR));

	}

	public int getCurPageNum() {
		return curPageNum;
	}

	/**
	 * @return the pageData
	 */
	public TextParser.TPage getPageData() {
		return pageData;
	}

	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}

	public TategakiTextView getTategakiTextView() {
		return ttv;
	}

	public boolean hasPageData() {
		return pageData != null;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The position is restored only on recreation; a new fragment keeps whatever setPosition
		// gave it.
		if (savedInstanceState != null) {
			setPosition(savedInstanceState.getInt(KEY_POSITION));
		}
	}

	@Nullable
	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d("tate", "[1]onCreateView pos=" + position);
		View rootView = inflater.inflate(R.layout.fragment_tategaki, container, false);
		ttv = (TategakiTextView) rootView.findViewById(R.id.tateTextView);
		// The listener is taken when the view is created, so setOnMeasureListener must be called
		// before this point to reach the view.
		ttv.setOnMeasureListener(onMeasureListener);
		// Throws ClassCastException unless the host is a TategakiActivity.
		ttv.setActivity((TategakiActivity) this.getActivity());

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();


	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_POSITION, position);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Looked up again here; it is the same view the field holds, since both come from
		// tateTextView in this layout.
		TategakiTextView ttv = (TategakiTextView) view.findViewById(R.id.tateTextView);
		ttv.setOnErrorListener((code, msg)->{
			Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
		});
		TategakiActivity activity = (TategakiActivity)getActivity();
		// Activity settings are applied first, then the stored page data and page numbers, and
		// then a redraw is requested.
		if(activity != null){
			activity.applySettingsToFragment(this);
		}
		ttv.setPageData(pageData);
		ttv.setMaxPageNum(maxPageNum);
		ttv.setCurPageNum(curPageNum);
		ttv.invalidate();
		Bundle args = getArguments();
		// Reading the arguments here assumes the fragment got them through newInstance or
		// setArguments; otherwise this line fails.
		Log.d("tate", "[1]onViewCreated : pos=" + position + " p"+ this.curPageNum + " : "+args.getInt(PARAM_BG_COLOR));
	}

	public void refresh() {
		ttv.invalidate();
	}

	public void saveArguments(int initialTextSize,
	                          int initialLineSpace, int initialMarginV, int initialMarginH,
	                          int initialTextColor, int initialBgColor, int initialLinkColor,
	                          String text, int initialRubySize) {
		Bundle args = new Bundle();
		args.putInt(PARAM_TEXT_SIZE, initialTextSize);
		args.putInt(PARAM_LINE_SPACE, initialLineSpace);
		args.putInt(PARAM_MARGIN_V, initialMarginV);
		args.putInt(PARAM_MARGIN_H, initialMarginH);
		args.putInt(PARAM_RUBY_SIZE, initialRubySize);

		args.putInt(PARAM_TEXT_COLOR, initialTextColor);
		args.putInt(PARAM_BG_COLOR, initialBgColor);
		args.putInt(PARAM_LINK_COLOR, initialLinkColor);
		args.putString(PARAM_TEXT, text);

		setArguments(args);
	}

	public void setCurPageNum(int curPageNum) {
		this.curPageNum = curPageNum;
		// Forwarding happens only when the view exists; otherwise onViewCreated delivers the
		// stored value later.
		if(ttv != null) ttv.setCurPageNum(curPageNum);
	}

	public void setData(TextParser.TPage pageData, int maxPageNum, int curPageNum) {
		// Each setter stores its value and then forwards it, so this works both before and after
		// the view is created.
		setMaxPageNum(maxPageNum);
		setCurPageNum(curPageNum);
		setPageData(pageData);
	}

	public void setMaxPageNum(int maxPageNum) {
		this.maxPageNum = maxPageNum;
		if(ttv != null) ttv.setMaxPageNum(maxPageNum);
	}

	public void setOnMeasureListener(TategakiTextView.OnMeasureListener onMeasureListener) {
		this.onMeasureListener = onMeasureListener;
	}

	/**
	 * @param pageData the pageData to set
	 */
	public void setPageData(TextParser.TPage pageData) {
		this.pageData = pageData;
		if(ttv != null) ttv.setPageData(pageData);
	}

	/**
	 * @param position the position to set
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Replaces the arguments, applies them to the live view and then calls initSetting on it; ttv
	 * must exist, so this may only be called while the view is alive.
	 */
	public void setSettings(
			int initialTextSize, int initialLineSpace, int initialMarginV,
			int initialMarginH, int initialTextColor, int initialBgColor, int initialLinkColor,
			String text, int initialRubySize) {
		saveArguments(initialTextSize, initialLineSpace, initialMarginV, initialMarginH,
				initialTextColor, initialBgColor, initialLinkColor, text, initialRubySize);
		applyArguments();
		ttv.initSetting();
	}

}
