/*
 * Stand-in for the console-view library io.bretty.console.view (served by no registry).
 * Own code: a menu item that runs one action, then goes back to its menu.
 */
package io.bretty.console.view;

public abstract class ActionView extends AbstractView {
	public ActionView(String runningTitle, String nameInParentMenu, ViewConfig viewConfig) {
		super(runningTitle, nameInParentMenu, viewConfig);
	}

	public abstract void executeCustomAction();

	@Override
	public void display() {
		if (runningTitle != null && !runningTitle.isEmpty())
			out.println(runningTitle);
		executeCustomAction();
	}
}
