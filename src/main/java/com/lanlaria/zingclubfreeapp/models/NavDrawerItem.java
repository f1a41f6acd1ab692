package com.lanlaria.zingclubfreeapp.models;

/**
 * One row of the UserPage drawer; NavDrawerListAdapter shows its title.
 */
public class NavDrawerItem {

	private String title;

	public NavDrawerItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
