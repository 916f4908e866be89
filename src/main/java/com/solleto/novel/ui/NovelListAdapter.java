/*
 * Backs an expandable list of novels: set() builds one flat list of group-header elements and
 * novel elements from fetch targets, and the BaseExpandableListAdapter callbacks bind each
 * top-level position to either a header row or a novel row. Display flags and text sizes come from
 * preferences through setSetting(). checkMode decides whether rows show checkboxes, and their
 * initial state comes from the activity's selected and unselected id sets. Group counts, directory
 * names and checkbox clicks go through shared state on NovelListActivity. getGroupView reuses
 * recycled rows through a ViewHolder tag that records which layout each row was inflated from.
 */
package com.solleto.novel.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.R;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.db.FetchTarget;

import java.util.ArrayList;
import java.util.List;

public class NovelListAdapter extends BaseExpandableListAdapter {
	private NovelListActivity activity;
	public PreferenceValues pv;
	/**
	 * Holds only the novel elements from the latest set() call, in input order; it stays null
	 * until set() first runs.
	 */
	private List<NovelListElement> arrayList;
	/**
	 * Holds every top-level position the list shows, with group headers first and novel elements
	 * after; group positions and group ids index straight into it.
	 */
	private List<NovelListElement> NovelListElements;
	/**
	 * Title size passed to setTextSize, whose default unit is scaled pixels, and used by both row
	 * kinds; 18/13 match the normal preset in setSetting.
	 */
	private int textSize = 18;
	private int textSizeSub = 13;

	/**
	 * OFF hides every checkbox and any other mode shows them; UPDATE also changes how
	 * setCheckBoxValue picks each box's initial state.
	 */
	private int checkMode = CHECK_MODE_OFF;

	private PreferenceValues.FolderNum folderNum;

	private LayoutInflater inflater;

	public static int CHECK_MODE_OFF = 0;
	public static int CHECK_MODE_UPDATE = 1;
	public static int CHECK_MODE_MOVE_FOLDER = 2;
	public static int CHECK_MODE_DELETE = 3;
	public static int CHECK_MODE_RESET = 4;
	public static int CHECK_MODE_DROP_CACHE = 5;

	/**
	 * These switches are read on every bind, so a change only appears once rows are bound again;
	 * setSetting overwrites them from preferences.
	 */
	public boolean showUrl = true;
	public boolean showUpdateDate = false;
	public boolean showAuthor = false;
	public boolean showUnread = true;
	public boolean showSize = false;
	public boolean trimTitle = false;

	public NovelListAdapter(NovelListActivity activity, PreferenceValues pv) {
		this.activity = activity;
		NovelListElements = new ArrayList<NovelListElement>();
		inflater = activity.getLayoutInflater();
	}

	/**
	 * Fills a novel row in place and returns the same view; getChildView calls it with the child
	 * layout and getGroupView with the top-level item layout, and every field is looked up by id
	 * each time.
	 */
	public View createChildView(View view, NovelListElement novelListElement){
		TextView titleTextView = (TextView) view.findViewById(R.id.title);
		TextView urlTextView = (TextView) view.findViewById(R.id.url);
		TextView unreadTextView = (TextView) view.findViewById(R.id.unreadSize);
		TextView updateDateTextView = (TextView) view.findViewById(R.id.oldUpdateDate);
		TextView authorTextView = (TextView) view.findViewById(R.id.authorName);
		TextView onlineAccessTextView = (TextView)view.findViewById(R.id.onlineAccess);
		titleTextView.setTextSize(textSize);
		urlTextView.setTextSize(textSizeSub);
		updateDateTextView.setTextSize(textSizeSub);
		view.setMinimumHeight(WebNovelApplication.getListItemHeight(view));
		if (trimTitle) {
			titleTextView.setMaxLines(2);
			titleTextView.setEllipsize(TextUtils.TruncateAt.END);
		} else {
			titleTextView.setMaxLines(10);
		}
		titleTextView.setText(novelListElement.getTitle());

		FetchTarget ft = novelListElement.getFetchTarget();
		if (ft.isOnlineMode()) {
			onlineAccessTextView.setVisibility(View.VISIBLE);
		} else {
			onlineAccessTextView.setVisibility(View.GONE);
		}
		// Four cases: unread plus total, unread only, total only, or neither. A size of zero or
		// less counts as unknown, so with showUnread, showSize and size 0 the row falls back to
		// unread only. With showUnread off, showSize on and size 40, the 40 is written into the
		// unread field and the separate size layout stays hidden.
		if (showUnread) {
			if (showSize && ft.size > 0) {
				//未読数＋全チャプター数
				unreadTextView.setText(Integer.toString(novelListElement.getUnreadCount()));
				view.findViewById(R.id.unreadLeft).setVisibility(View.VISIBLE);
				((TextView)view.findViewById(R.id.size)).setText(String.valueOf(ft.size));
				((LinearLayout)view.findViewById(R.id.sizeLayout)).setVisibility(View.VISIBLE);
			}else{
				//未読数のみ
				unreadTextView.setText(Integer.toString(novelListElement.getUnreadCount()));
				view.findViewById(R.id.unreadLeft).setVisibility(View.VISIBLE);
				((LinearLayout)view.findViewById(R.id.sizeLayout)).setVisibility(View.GONE);
			}
		} else if (showSize && ft.size > 0) {
			//全チャプター数のみ
			unreadTextView.setText(Integer.toString(ft.size));
			view.findViewById(R.id.unreadLeft).setVisibility(View.VISIBLE);
			((LinearLayout)view.findViewById(R.id.sizeLayout)).setVisibility(View.GONE);
		} else {
			//未読数・全チャプター数表示なし
			view.findViewById(R.id.unreadLeft).setVisibility(View.GONE);
			((LinearLayout)view.findViewById(R.id.sizeLayout)).setVisibility(View.GONE);
		}

		// 権利者名表示
		if (showAuthor) {
			// myPixiv is null-checked before comparing it with 1, so a missing value adds no
			// suffix instead of failing on unboxing.
			if (ft.userName != null) {
				authorTextView.setText("作者: " + ft.userName
						+ (ft.myPixiv != null && ft.myPixiv == 1 ? "(マイピク)" : ""));
				authorTextView.setVisibility(View.VISIBLE);
				authorTextView.setTextSize(textSizeSub);
			} else {
				authorTextView.setVisibility(View.GONE);
			}
		} else {
			authorTextView.setVisibility(View.GONE);
		}

		if (showUrl) {
			urlTextView.setText(novelListElement.getUrl());
			urlTextView.setVisibility(View.VISIBLE);
		} else {
			urlTextView.setVisibility(View.GONE);
		}

		if (showUpdateDate) {
			//更新日付を表示
			String displayUpdateDate = ft.getDisplayUpdateDate();
			// A null display date hides the field rather than showing empty text.
			if (displayUpdateDate == null) {
				updateDateTextView.setVisibility(View.GONE);
			} else {
				updateDateTextView.setVisibility(View.VISIBLE);
				updateDateTextView.setText(displayUpdateDate);
			}
		} else {
			updateDateTextView.setVisibility(View.GONE);
		}

		CheckBox checkBoxView = (CheckBox) view.findViewById(R.id.checkbox);
		// Visibility and checked state are set on every bind because a recycled row may still
		// carry another element's state.
		if (checkMode == CHECK_MODE_OFF) {
			checkBoxView.setVisibility(View.GONE);
		} else {
			checkBoxView.setVisibility(View.VISIBLE);
			checkBoxView.setChecked(novelListElement.isChecked());
			// A new listener is set on each bind so it captures this element rather than the one
			// the recycled view showed before.
			checkBoxView.setOnClickListener((v)->{
				activity.checkboxChanged(novelListElement);
			});
		}
		return view;
	}

	/**
	 * Fills a group header row with the display name, the member count from the activity's
	 * groupCount map and an arrow that matches the expanded state.
	 */
	public View createParentView(boolean isExpanded, View view, NovelListElement novelListElement) {
		// For a header whose group is null, this records Crashlytics custom keys: the current
		// directory, each subdirectory name followed by a marker character that differs for null
		// entries, whether the element has a fetch target, and the group value.
		if(novelListElement.isGroupNull()){
			StringBuilder sb = new StringBuilder();

			for(String subdirname : activity.subDirNames){
				if(subdirname == null){
					sb.append(subdirname).append("\u25BC");
					continue;
				}
				sb.append(subdirname).append("\u25BD");
			}

			FirebaseCrashlytics.getInstance().setCustomKey("currentDir", activity.currentDir);
			FirebaseCrashlytics.getInstance().setCustomKey("subDir", sb.toString());
			FirebaseCrashlytics.getInstance().setCustomKey("elFtIsNull", novelListElement.getFetchTarget() == null);
			FirebaseCrashlytics.getInstance().setCustomKey("elGrp", novelListElement.getGroup());
		}
		ImageView imageView = (ImageView) view.findViewById(R.id.arrow);
		TextView groupNameView = (TextView)view.findViewById(R.id.title);
		groupNameView.setText(novelListElement.getDisplayGroup());
		TextView countView = (TextView) view.findViewById(R.id.count);
		view.setMinimumHeight(WebNovelApplication.getListItemHeight(view));
		groupNameView.setTextSize(textSize);
		Long groupCount = activity.groupCount.get(novelListElement.getGroup());
		// A group missing from the map shows 0 instead of failing when the Long is unboxed.
		if(groupCount == null) groupCount = 0L;
		countView.setText(Long.toString(groupCount));

		if (isExpanded) {
			imageView.setImageResource(R.drawable.ic_arrow_down);
		} else {
			imageView.setImageResource(R.drawable.ic_arrow_right);
		}
		return view;
	}

	/**
	 * Linear search for a novel element by id; header elements are skipped, and null comes back
	 * when nothing matches.
	 */
	private NovelListElement getById(long id) {
		for (NovelListElement novelListElement : NovelListElements) {
			if (novelListElement.isParent()) {
				continue;
			}
			if (novelListElement.getId() == id) {
				return novelListElement;
			}
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		// Out-of-range positions give a blank View instead of a row.
		NovelListElement novelListElement = (NovelListElement) getChild(groupPosition, childPosition);
		if (novelListElement == null) {
			return new View(activity);
		}

		// A recycled child view is reused as is, and only null triggers inflation.
		if(view == null){
			view = inflater.inflate(R.layout.list_main_item_child, null);
		}
		return createChildView(view, novelListElement);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Out-of-range groups report no children, which matches getChild returning null for those
		// positions.
		if (NovelListElements.size() <= groupPosition) {
			return 0;
		}
		NovelListElement novelListElement = NovelListElements.get(groupPosition);
		if (novelListElement == null) {
			return 0;
		}
		return novelListElement.getChildren().size();
	}

	/**
	 * Returns the live list built by set(), not a copy; it is null before the first set().
	 */
	public List<NovelListElement> getArrayList() {
		return arrayList;
	}

	public int getCheckMode() {
		return checkMode;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (NovelListElements.size() <= groupPosition) {
			return null;
		}

		NovelListElement novelListElement = NovelListElements.get(groupPosition);
		if (novelListElement == null) {
			return null;
		}

		if (novelListElement.getChildren().size() <= childPosition) {
			return null;
		}
		return novelListElement.getChildren().get(childPosition);
	}

	public PreferenceValues.FolderNum getFolderNum() {
		return folderNum;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (NovelListElements.size() <= groupPosition) {
			return null;
		}
		return NovelListElements.get(groupPosition);
	}

	/**
	 * Returns the first header position whose group name equals groupName, or -1; novel elements
	 * are skipped, and header group names must be non-null because equals is called on them.
	 */
	public int getIndexOfGroup(String groupName) {
		for (int i = 0; i < NovelListElements.size(); i++) {
			NovelListElement novelListElement = NovelListElements.get(i);
			if (novelListElement == null) continue;
			if (!novelListElement.isParent()) continue;
			if (novelListElement.getGroup().equals(groupName)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getGroupCount() {
		return NovelListElements.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View view, ViewGroup parent) {
		// Out-of-range positions get a freshly inflated item layout that is never filled.
		if(groupPosition >= NovelListElements.size()) {
			return inflater.inflate(R.layout.list_main_item, null);
		}
		NovelListElement novelListElement = NovelListElements.get(groupPosition);

		// The ViewHolder tag records which layout a view was inflated from. A recycled view of the
		// wrong kind (header against item) is dropped, and a layout of the right kind is inflated
		// and tagged, so headers never bind into item layouts or the other way round.
		if(view==null){
			if(novelListElement.isParent()){
				view = inflater.inflate(R.layout.list_main_parent, null);
				view = createParentView(isExpanded, view, novelListElement);
			}else{
				view = inflater.inflate(R.layout.list_main_item, null);
				view = createChildView(view, novelListElement);
			}
			view.setTag(new ViewHolder(novelListElement.isParent(), view));
		}else{
			ViewHolder holder = (ViewHolder)view.getTag();
			view = holder.getView();
			if(holder.isParent){
				if(novelListElement.isParent()){
					view = createParentView(isExpanded, view, novelListElement);
				}else{
					View paddingView = inflater.inflate(R.layout.list_main_item, null);
					view = createChildView(paddingView, novelListElement);
					view.setTag(new ViewHolder(novelListElement.isParent(), view));
				}
			}else{
				if(novelListElement.isParent()){
					View paddingView = inflater.inflate(R.layout.list_main_parent, null);
					view = createParentView(isExpanded, paddingView, novelListElement);
					view.setTag(new ViewHolder(novelListElement.isParent(), view));
				}else{
					view = createChildView(view, novelListElement);
				}
			}
		}

		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Collects every top-level element between two novel ids, both ends included, in list order
	 * whichever id comes first. For example, ids found at positions 5 and 2 are swapped to 2..5,
	 * giving four elements, and any headers lying between are included. If either id is missing
	 * the result is empty.
	 */
	public List<NovelListElement> getSliceListById(long id1, long id2) {
		List<NovelListElement> list = new ArrayList<NovelListElement>();
		NovelListElement f = getById(id1);
		NovelListElement l = getById(id2);
		if (f != null && l != null) {
			int i = NovelListElements.indexOf(f);
			int j = NovelListElements.indexOf(l);
			if (i > j) {
				int tmp = i;
				i = j;
				j = tmp;
			}
			for (; i <= j; i++) {
				list.add(NovelListElements.get(i));
			}
		}
		return list;
	}

	/**
	 * Rebuilds both lists with one header element per group name and then every novel element
	 * after them, so headers always hold the leading positions; a null groups list yields novel
	 * elements only.
	 */
	private void set(ArrayList<FetchTarget> fetchTargets, List<String> groups) {
		NovelListElements.clear();
		arrayList = new ArrayList<>();
		if (groups != null) {
			for (String groupName : groups) {
				NovelListElement groupEl = new NovelListElement(groupName);
				NovelListElements.add(groupEl);
			}
		}
		for (FetchTarget ft : fetchTargets) {
			NovelListElement novelListElement = new NovelListElement(ft);
			arrayList.add(novelListElement);
			// The checked state depends on checkMode, so the mode must be set before the list is
			// rebuilt for it to take effect.
			setCheckBoxValue(ft, novelListElement);
			NovelListElements.add(novelListElement);
		}

	}

	/**
	 * In update mode an explicit selection wins, then an explicit unselection, and otherwise the
	 * target's enable_update flag; in every other mode only the selected id set counts, so
	 * unlisted elements start unchecked.
	 */
	private void setCheckBoxValue(FetchTarget ft, NovelListElement novelListElement) {
		if (checkMode == CHECK_MODE_UPDATE) {
			if (activity.selectedFtId.contains(novelListElement.getId())) {
				novelListElement.setChecked(true);
			} else if (activity.unselectedFtId.contains(novelListElement.getId())) {
				novelListElement.setChecked(false);
			} else {
				novelListElement.setChecked(ft.enable_update);
			}
		} else {
			if (activity.selectedFtId.contains(novelListElement.getId())) {
				novelListElement.setChecked(true);
			} else {
				novelListElement.setChecked(false);
			}
		}
	}

	/**
	 * Works like the grouped build but adds no header elements, so positions map one to one onto
	 * fetch targets.
	 */
	private void setForNoGroupList(ArrayList<FetchTarget> fetchTargets) {
		NovelListElements.clear();
		arrayList = new ArrayList<>();
		for (FetchTarget ft : fetchTargets) {
			NovelListElement novelListElement = new NovelListElement(ft);
			arrayList.add(novelListElement);
			setCheckBoxValue(ft, novelListElement);
			NovelListElements.add(novelListElement);
		}
	}

	public void setCheckMode(int mode) {
		checkMode = mode;
	}

	public void setFolderNum(PreferenceValues.FolderNum folderNum) {
		this.folderNum = folderNum;
	}

	public void setSetting(PreferenceValues pv) {
		Log.d("debug", "do setSetting");
		// A change of folder number drops the activity's cached group counts; the comparison is by
		// reference.
		if (this.folderNum != pv.getFolderNum()) {
			activity.groupCount.clear();
		}
		setFolderNum(pv.getFolderNum());
		showUrl = pv.isShowUrl();
		showUpdateDate = pv.isShowUpdateDate();
		showAuthor = pv.isShowAuthor();
		showUnread = pv.getShowUnread();
		showSize = pv.getShowSize();
		trimTitle = pv.getTrimNovelTitle();

		// A size value that matches no case leaves the previous sizes in place.
		switch (pv.getListTextSize()) {
			case PreferenceValues.LIST_TEXT_SIZE_EXTRA_SMALL:
				textSize = 12;
				textSizeSub = 11;
				break;
			case PreferenceValues.LIST_TEXT_SIZE_SMALL:
				textSize = 15;
				textSizeSub = 12;
				break;
			case PreferenceValues.LIST_TEXT_SIZE_NORMAL:
				textSize = 18;
				textSizeSub = 13;
				break;
		}
	}

	/**
	 * Synchronized so that two rebuilds cannot interleave their clear-and-add steps on the shared
	 * lists.
	 */
	public synchronized void set(ArrayList<FetchTarget> ftList, boolean isGroupedList, ArrayList<String> groupList) {
		if (isGroupedList) {
			set(ftList, groupList);
		} else {
			setForNoGroupList(ftList);
		}
	}

	/**
	 * Kept in a row's tag so getGroupView knows whether a recycled view holds the header layout or
	 * the item layout.
	 */
	public class ViewHolder{
		public boolean isParent;
		private View view;

		public ViewHolder(boolean isParent, View view){
			this.isParent = isParent;
			this.view = view;
		}

		public View getView(){
			return view;
		}
	}
}
