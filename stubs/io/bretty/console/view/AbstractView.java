/*
 * Stand-in for the console-view library io.bretty.console.view (served by no registry).
 * Own code, written from what EWN_SettingFile and the console start call: a view of a
 * console menu, with a title, a name in its parent menu, and typed prompts on System.in.
 */
package io.bretty.console.view;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.NoSuchElementException;

public abstract class AbstractView {
	protected static InputStream keyboard = System.in;
	protected static PrintStream out = System.out;

	protected String runningTitle;
	protected String nameInParentMenu;
	protected ViewConfig viewConfig;
	/** The menu this view is an item of; null for a menu shown on its own. */
	protected MenuView parent;

	public AbstractView(String runningTitle, String nameInParentMenu, ViewConfig viewConfig) {
		this.runningTitle = runningTitle;
		this.nameInParentMenu = nameInParentMenu;
		this.viewConfig = viewConfig;
	}

	/** Runs the view; returns when the user goes back to the parent menu. */
	public abstract void display();

	/** Called when the user comes back from this view to its parent menu. */
	public void onBack() {
	}

	public String getNameInParentMenu() {
		return nameInParentMenu;
	}

	public void setNameInParentMenu(String name) {
		this.nameInParentMenu = name;
	}

	protected void actionSuccessful() {
		out.println(viewConfig.getActionSuccessfulMessage());
	}

	protected <T> T prompt(String message, Class<T> type) {
		return prompt(message, type, null);
	}

	/** Asks until the typed line parses as the type and passes the validator. */
	protected <T> T prompt(String message, Class<T> type, Validator<T> validator) {
		while (true) {
			out.print(message);
			out.flush();
			String line = readLine().trim();
			T value;
			try {
				value = parse(line, type);
			} catch (NumberFormatException e) {
				out.println("Invalid input, please try again.");
				continue;
			}
			if (validator == null || validator.isValid(value))
				return value;
			out.println("Invalid input, please try again.");
		}
	}

	/** Reads one line, byte by byte, so that no input after it is taken from others reading System.in. */
	private static String readLine() {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		try {
			int c;
			while ((c = keyboard.read()) != '\n') {
				if (c < 0) {
					if (line.size() == 0)
						throw new NoSuchElementException("No more input");
					break;
				}
				line.write(c);
			}
		} catch (IOException e) {
			throw new NoSuchElementException(e.getMessage());
		}
		return line.toString(StandardCharsets.UTF_8);
	}

	private static <T> T parse(String line, Class<T> type) {
		if (type == Integer.class)
			return type.cast(Integer.valueOf(line));
		return type.cast(line);
	}
}
