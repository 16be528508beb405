package client;

import io.bretty.console.view.ActionView;
import io.bretty.console.view.MenuView;
import io.bretty.console.view.ViewConfig;

import java.util.function.Supplier;

/**
 * A console menu item whose action is written where it is created: a choice that other
 * items follow, so its menus are left after it and built again with the new settings.
 */
public abstract class DynActionView extends ActionView {
	private static boolean changed = false;

	public DynActionView(String runningTitle, String nameInParentMenu, ViewConfig viewConfig) {
		super(runningTitle, nameInParentMenu, viewConfig);
	}

	public abstract void action();

	@Override
	public void executeCustomAction() {
		action();
		changed = true;
		if (parent != null)
			parent.close();
	}

	/** Displays the menu that build makes, built again after each choice, until the user leaves it. */
	public static void display(Supplier<MenuView> build) {
		do {
			changed = false;
			build.get().display();
		} while (changed);
	}
}
