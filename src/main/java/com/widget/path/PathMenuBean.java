/*
 * An unchanging pair of a menu action and the string resource of its label. PathMenuWindow builds
 * it and hands it back to the click listener.
 */
package com.widget.path;

/**
 * One entry of the "+" quick-create menu: what it does and the label shown for it.
 */
public class PathMenuBean {

	private PathMenuWindow.MenuAction action;
	private int name;

	public PathMenuBean(PathMenuWindow.MenuAction action, int name) {
		this.action = action;
		this.name = name;
	}

	public PathMenuWindow.MenuAction getAction() {
		return action;
	}

	/** String resource of the label. */
	public int getName() {
		return name;
	}
}
