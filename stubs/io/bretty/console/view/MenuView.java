/*
 * Stand-in for the console-view library io.bretty.console.view (served by no registry).
 * Own code: a numbered menu read from the console; 0 goes back (or quits the top menu).
 */
package io.bretty.console.view;

import java.util.ArrayList;
import java.util.List;

public class MenuView extends AbstractView {
	private final List<AbstractView> items = new ArrayList<>();
	private boolean isRoot = true;
	private boolean closed = false;

	public MenuView(String runningTitle, String nameInParentMenu, ViewConfig viewConfig) {
		super(runningTitle, nameInParentMenu, viewConfig);
	}

	public void addMenuItem(AbstractView view) {
		if (view instanceof MenuView)
			((MenuView) view).isRoot = false;
		items.add(view);
	}

	/** Leaves this menu once the item that is running now returns. */
	public void close() {
		closed = true;
	}

	@Override
	public void display() {
		closed = false;
		while (!closed) {
			out.println();
			out.println(runningTitle);
			for (int i = 0; i < items.size(); i++)
				out.printf("%d. %s%n", i + 1, items.get(i).getNameInParentMenu());
			out.printf("0. %s%n", isRoot ? "Quit" : "Back");
			Integer choice = prompt("Please choose: ", Integer.class,
					input -> input >= 0 && input <= items.size());
			if (choice == 0)
				return;
			AbstractView item = items.get(choice - 1);
			item.display();
			item.onBack();
		}
	}
}
