/*
 * Stand-in for the console-view library io.bretty.console.view (served by no registry).
 * Own code: a numbered menu read from the console; 0 goes back (or quits the top menu).
 */
package io.bretty.console.view;

import java.util.ArrayList;
import java.util.List;

public class MenuView extends AbstractView {
	private static int shown = 0; // the menus being displayed, one from another
	private final List<AbstractView> items = new ArrayList<>();
	private boolean closed = false;

	public MenuView(String runningTitle, String nameInParentMenu, ViewConfig viewConfig) {
		super(runningTitle, nameInParentMenu, viewConfig);
	}

	public void addMenuItem(AbstractView view) {
		view.parent = this;
		items.add(view);
	}

	/** Leaves this menu, and the menus it is an item of, once the item that is running now returns. */
	public void close() {
		closed = true;
		if (parent != null)
			parent.close();
	}

	@Override
	public void display() {
		closed = false;
		shown++;
		while (!closed) {
			out.println();
			out.println(runningTitle);
			for (int i = 0; i < items.size(); i++)
				out.printf("%d. %s%n", i + 1, items.get(i).getNameInParentMenu());
			out.printf("0. %s%n", shown > 1 ? "Back" : "Quit");
			Integer choice = prompt("Please choose: ", Integer.class,
					input -> input >= 0 && input <= items.size());
			if (choice == 0)
				break;
			AbstractView item = items.get(choice - 1);
			item.display();
			item.onBack();
		}
		shown--;
	}
}
