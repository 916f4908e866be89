/*
 * Pairs a display string with a value string in two public mutable fields.
 */
package com.solleto.novel.ui;

public class SelectItem {
	public String display;
	public String value;
	public SelectItem(String display, String value){
		this.display = display;
		this.value = value;
	}
}
