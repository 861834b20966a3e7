/*
 * Plain holder for one navigation drawer entry: its name plus a normal and a selected icon, each
 * set and read through accessors.
 */
package com.mironor.quinielacaliente.drawer;

import android.graphics.drawable.Drawable;

public class NavigationDrawerItem {

	private Drawable icon;
	private Drawable iconSelected;
	private String name;

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getIconSelected() {
		return iconSelected;
	}

	public void setSelectedIcon(Drawable icon) {
		this.iconSelected = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
