/*
 * Holds five room-window options as enum fields, loads them from and saves them to a properties
 * file in SettingFile.fileDir, and builds one console submenu per option. Each submenu item sets
 * its field and then at once rewrites the whole file, so the file follows every menu change. When
 * the parent menu is left, it relabels the entry with the current value. A missing file or a
 * missing key leaves the field's current value in place.
 */
package client;

import io.bretty.console.view.AbstractView;
import io.bretty.console.view.MenuView;
import io.bretty.console.view.ViewConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** The room window's own settings, kept in Room.config beside the game's config. */
public class Room_SettingFile {
	public enum TimeCountDown { YES, NO };
	public enum BoardOpenType { CLOSE, BROWSER, REMOTE };
	public enum BoardDisconnectAutoRestart { YES, NO };
	public enum FinishGameCloseHTML { YES, NO };
	public enum CleanLastDebug { YES, NO };

	/**
	 * These initial values are what stays in force when no file exists or a key is absent, because
	 * readSettingFile passes the current value as the default.
	 */
	public TimeCountDown timeCountDown = TimeCountDown.YES;
	public BoardOpenType boardOpenType = BoardOpenType.CLOSE;
	public BoardDisconnectAutoRestart boardDisconnectAutoRestart = BoardDisconnectAutoRestart.NO;
	public FinishGameCloseHTML finishGameCloseHTML = FinishGameCloseHTML.NO;
	public CleanLastDebug cleanLastDebug = CleanLastDebug.NO;

	private String fileName() {
		// Built on each call from the static SettingFile.fileDir, so a later change to fileDir
		// moves the file; e.g. fileDir "game" gives "game/Room.config" where the separator is '/'.
		return String.format("%s%sRoom.config", SettingFile.fileDir, File.separator);
	}

	public void readSettingFile() throws IOException {
		// A missing file is not an error: no field changes.
		if (!new File(fileName()).exists())
			return;
		Properties p = new Properties();
		// Reads through a UTF-8 reader instead of Properties.load(InputStream), which would assume
		// ISO-8859-1; this matches the UTF-8 writer in writeSettingFile.
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(fileName()), StandardCharsets.UTF_8)) {
			p.load(in);
		}
		// A stored value that matches no constant exactly (case-sensitive) makes valueOf throw
		// IllegalArgumentException, which is not an IOException; fields assigned before it keep
		// their new values.
		timeCountDown = TimeCountDown.valueOf(p.getProperty("TimeCountDown", timeCountDown.name()));
		boardOpenType = BoardOpenType.valueOf(p.getProperty("BoardOpenType", boardOpenType.name()));
		boardDisconnectAutoRestart = BoardDisconnectAutoRestart.valueOf(
				p.getProperty("BoardDisconnectAutoRestart", boardDisconnectAutoRestart.name()));
		finishGameCloseHTML = FinishGameCloseHTML.valueOf(p.getProperty("FinishGameCloseHTML", finishGameCloseHTML.name()));
		cleanLastDebug = CleanLastDebug.valueOf(p.getProperty("CleanLastDebug", cleanLastDebug.name()));
	}

	public void writeSettingFile() throws IOException {
		Properties p = new Properties();
		p.setProperty("TimeCountDown", timeCountDown.name());
		p.setProperty("BoardOpenType", boardOpenType.name());
		p.setProperty("BoardDisconnectAutoRestart", boardDisconnectAutoRestart.name());
		p.setProperty("FinishGameCloseHTML", finishGameCloseHTML.name());
		p.setProperty("CleanLastDebug", cleanLastDebug.name());
		// FileOutputStream truncates the file, so after this it holds exactly these five keys,
		// plus the comment and the timestamp line that store adds.
		try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(fileName()), StandardCharsets.UTF_8)) {
			p.store(out, "ROOM SETTING");
		}
	}

	/** The console menu items of the five room settings. */
	public List<AbstractView> getMenuItems() {
		// One ViewConfig is shared by every submenu; its message is what actionSuccessful prints.
		ViewConfig viewConfig = new ViewConfig.Builder().setActionSuccessfulMessage("=== Successful ===").build();
		List<AbstractView> items = new ArrayList<>();
		items.add(choiceMenu("Time Count Down", TimeCountDown.values(), () -> timeCountDown, v -> timeCountDown = v, viewConfig));
		items.add(choiceMenu("Board Open Type", BoardOpenType.values(), () -> boardOpenType, v -> boardOpenType = v, viewConfig));
		items.add(choiceMenu("Board Disconnect Auto Restart", BoardDisconnectAutoRestart.values(),
				() -> boardDisconnectAutoRestart, v -> boardDisconnectAutoRestart = v, viewConfig));
		items.add(choiceMenu("Finish Game Close HTML", FinishGameCloseHTML.values(),
				() -> finishGameCloseHTML, v -> finishGameCloseHTML = v, viewConfig));
		items.add(choiceMenu("Clean Last Debug", CleanLastDebug.values(), () -> cleanLastDebug, v -> cleanLastDebug = v, viewConfig));
		return items;
	}

	private <E extends Enum<E>> MenuView choiceMenu(String title, E[] values, Supplier<E> get, Consumer<E> set,
			ViewConfig viewConfig) {
		// The second string is the entry's label in the parent menu, fixed when the menu is built,
		// which is why onBack has to refresh it.
		MenuView menu = new MenuView(String.format("*** %s ***", title), String.format("%s [%s]", title, get.get()), viewConfig) {
			@Override
			public void onBack() {
				// After "BROWSER" is picked and the user goes back, the parent shows "Board Open
				// Type [BROWSER]".
				setNameInParentMenu(String.format("%s [%s]", title, get.get()));
			}
		};
		for (E value : values) {
			// Adds one item per enum constant, in declaration order.
			menu.addMenuItem(new DynActionView("", value.name(), viewConfig) {
				@Override
				public void action() {
					// The field is set before the write so that the saved file holds the new
					// choice; if the write fails, the in-memory value stays changed and the
					// success message is still shown.
					set.accept(value);
					try {
						writeSettingFile();
					} catch (IOException e) {
						Message.printError("#ERROR: WRITE ROOM SETTING FILE");
					}
					actionSuccessful();
				}
			});
		}
		return menu;
	}
}
