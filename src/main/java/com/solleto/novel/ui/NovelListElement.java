package com.solleto.novel.ui;

import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One list row. It is either a group header (fetchTarget null) or a fetch target row whose group
 * follows the target's group.
 */
public class NovelListElement {

	private String group;

	private FetchTarget fetchTarget;

	private ArrayList<NovelListElement> children = new ArrayList<NovelListElement>();

	public NovelListElement(FetchTarget fetchTarget) {
		this.fetchTarget = fetchTarget;
		group = fetchTarget.group;
	}

	public NovelListElement(String group) {
		this.group = group;
	}

	public void addChild(NovelListElement child) {
		children.add(child);
	}

	/**
	 * @return the children
	 */
	public List<NovelListElement> getChildren() {
		return children;
	}

	public String getDisplayGroup() {
		if (fetchTarget != null) {
			return fetchTarget.group;
		}
		return StringUtil.getDisplayGroup(group);
	}

	/**
	 * @return the fetchTarget
	 */
	public FetchTarget getFetchTarget() {
		return fetchTarget;
	}

	public String getGroup(){
		if(fetchTarget != null){
			// The group is re-read from the target on every call, so a change to the target's
			// group shows up here.
			group = fetchTarget.group;
		}
		return group;
	}

	/**
	 * Fetch target rows only. Header rows have no fetchTarget, so calling this on them throws.
	 */
	public long getId() {
		return fetchTarget.id;
	}

	public String getTitle() {
		return fetchTarget.getTitle();
	}

	public int getUnreadCount() {
		return fetchTarget.unread;
	}

	public String getUrl() {
		return fetchTarget.url;
	}

	public boolean isChecked() {
		// Header rows are never checked.
		if (fetchTarget == null) {
			return false;
		}
		return fetchTarget.isSelected;
	}

	public boolean isGroupNull() {
		return group == null;
	}

	public boolean isParent() {
		return fetchTarget == null;
	}

	public void setChecked(boolean isChecked) {
		fetchTarget.isSelected = isChecked;
	}

	/**
	 * 1 means checked; any other value means unchecked.
	 */
	public void setChecked(int isChecked) {
		setChecked(isChecked == 1);
	}
}
