/*
 * Forms a tree of drawer entries: each entry has an id, label and int icon, and may hold child
 * entries of the same type.
 */
package com.ellalio.flashmobilecol.models;

import java.util.ArrayList;

/**
 * One drawer entry. An entry that can expand holds its sub-entries; expanded tells whether they are
 * shown.
 */
public class MFMenu {

	private int id;
	private String name;
	private int icon;
	private boolean canExpand;
	private boolean expanded;
	/**
	 * Null until setSubMenu runs, so iterating it needs a null check. Nothing ties expanded or
	 * canExpand to this list being set.
	 */
	private ArrayList<MFMenu> subMenu;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getIcon() {
		return icon;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}
	public boolean isCanExpand() {
		return canExpand;
	}
	public void setCanExpand(boolean canExpand) {
		this.canExpand = canExpand;
	}
	public boolean isExpanded() {
		return expanded;
	}
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	public ArrayList<MFMenu> getSubMenu() {
		return subMenu;
	}
	public void setSubMenu(ArrayList<MFMenu> subMenu) {
		this.subMenu = subMenu;
	}

}
