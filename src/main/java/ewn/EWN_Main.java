/*
 * The client's entry point: without -cli or -play it opens a Swing login window that joins the
 * game's form from EWN_UI with five room-setting combo boxes and a connect button, and otherwise
 * it drives a console menu. Both paths connect the same way: startLocalServer runs a server in
 * this process when the setting asks for one, login opens the connection, and the connection goes
 * to a room window or to a game run on the console. Settings are read from their files at start
 * and written back before a window connects. While a room runs, the login window is hidden, and
 * roomClosed shows it again.
 */
package ewn;

import client.DynActionView;
import client.LocalServer;
import client.LoginCallBack;
import client.Message;
import client.Room_SettingFile;
import client.Server;
import client.SettingFile;
import client.UI;
import client.Warning;

import io.bretty.console.view.AbstractView;
import io.bretty.console.view.ActionView;
import io.bretty.console.view.MenuView;
import io.bretty.console.view.ViewConfig;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FocusTraversalPolicy;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * The start of the client: the login window (EWN_UI's form, the room settings and Connect),
 * or with -cli the console menu; -play ROOM_ID enters that room from the console at once.
 */
public class EWN_Main extends JFrame implements LoginCallBack
{
	/**
	 * Field initializers run in order, so ui has to be declared before setting: setting is the
	 * SettingFile object that ui's form fills and reads.
	 */
	private final UI ui = new EWN_UI();
	private final SettingFile setting = ui.getSetting();
	private final Room_SettingFile roomSetting = new Room_SettingFile();
	/**
	 * Each combo box lists every value of one Room_SettingFile enum. The constructor selects the
	 * saved value, and connect copies the selection back into roomSetting.
	 */
	private final JComboBox<Room_SettingFile.TimeCountDown> timeCountDown_ComboBox = new JComboBox<>(Room_SettingFile.TimeCountDown.values());
	private final JComboBox<Room_SettingFile.BoardOpenType> boardOpenType_ComboBox = new JComboBox<>(Room_SettingFile.BoardOpenType.values());
	private final JComboBox<Room_SettingFile.BoardDisconnectAutoRestart> autoRestart_ComboBox = new JComboBox<>(Room_SettingFile.BoardDisconnectAutoRestart.values());
	private final JComboBox<Room_SettingFile.FinishGameCloseHTML> closeHTML_ComboBox = new JComboBox<>(Room_SettingFile.FinishGameCloseHTML.values());
	private final JComboBox<Room_SettingFile.CleanLastDebug> cleanDebug_ComboBox = new JComboBox<>(Room_SettingFile.CleanLastDebug.values());
	private final JButton Connect_Button = new JButton("連線");

	/**
	 * An IOException from reading a settings file ends construction; main only prints it, and no
	 * window opens.
	 */
	EWN_Main() throws IOException
	{
		super(String.format("%s %s", GameInfo.getGameName(), GameInfo.getGameVersion()));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(ui.getUIPanel(), BorderLayout.CENTER);

		// The eleven columns of the single row hold the five label and box pairs plus the connect
		// button.
		JPanel room_Panel = new JPanel(new MigLayout("", "[][][][][][][][][][][]", "[40.00]"));
		addRoomSetting(room_Panel, "計時倒數：", timeCountDown_ComboBox);
		addRoomSetting(room_Panel, "棋盤：", boardOpenType_ComboBox);
		addRoomSetting(room_Panel, "斷線重開：", autoRestart_ComboBox);
		addRoomSetting(room_Panel, "結束關閉網頁：", closeHTML_ComboBox);
		addRoomSetting(room_Panel, "清除除錯：", cleanDebug_ComboBox);
		Connect_Button.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		room_Panel.add(Connect_Button, "growy");
		getContentPane().add(room_Panel, BorderLayout.SOUTH);

		// The file is read before the selections are set, so the boxes show the saved values and
		// not each enum's first value.
		roomSetting.readSettingFile();
		timeCountDown_ComboBox.setSelectedItem(roomSetting.timeCountDown);
		boardOpenType_ComboBox.setSelectedItem(roomSetting.boardOpenType);
		autoRestart_ComboBox.setSelectedItem(roomSetting.boardDisconnectAutoRestart);
		closeHTML_ComboBox.setSelectedItem(roomSetting.finishGameCloseHTML);
		cleanDebug_ComboBox.setSelectedItem(roomSetting.cleanLastDebug);
		// getInitSetting fills the game's form from the config file, after the form's panel has
		// been built by ui.
		setting.getInitSetting();

		// The tab order comes from the game and includes the connect button. The policy below
		// walks it in a circle.
		final List<Component> order = Arrays.asList(ui.getTabOrder(Connect_Button));
		setFocusTraversalPolicy(new FocusTraversalPolicy()
		{
			/** The next field of the order in the direction by, passing over what is hidden or disabled. */
			private Component step(Component c, int by)
			{
				// If c is the last of 4 fields, a forward step gives (3+1+4)%4=0 and wraps to the
				// first. Adding size keeps a backward step from index 0 non-negative: (0-1+4)%4=3.
				int i = order.indexOf(c);
				for (int k = 0; k < order.size(); k++)
				{
					i = (i + by + order.size()) % order.size();
					if (order.get(i).isShowing() && order.get(i).isEnabled())
						return order.get(i);
				}
				// The loop tries each slot once, so when no entry is both showing and enabled,
				// focus stays on c.
				return c;
			}

			@Override
			public Component getComponentAfter(Container root, Component c)
			{
				return step(c, 1);
			}

			@Override
			public Component getComponentBefore(Container root, Component c)
			{
				return step(c, -1);
			}

			// The first, last and default answers ignore visibility and need a non-empty order,
			// because get on an empty list throws.
			@Override
			public Component getFirstComponent(Container root)
			{
				return order.get(0);
			}

			@Override
			public Component getLastComponent(Container root)
			{
				return order.get(order.size() - 1);
			}

			@Override
			public Component getDefaultComponent(Container root)
			{
				return order.get(0);
			}
		});

		Connect_Button.addActionListener(e -> connect());
		// Closing the login window ends the whole program, including a room hidden behind it.
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
	}

	private void addRoomSetting(JPanel panel, String name, JComboBox<?> comboBox)
	{
		JLabel label = new JLabel(name);
		label.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel.add(label, "alignx right,growy");
		panel.add(comboBox, "growy");
	}

	/**
	 * Called on the event thread. It validates and saves the settings there, then does the slow
	 * work (local server start and login) on a new thread, so the window stays responsive. Each
	 * Swing change from that thread goes back through invokeLater.
	 */
	private void connect()
	{
		roomSetting.timeCountDown = (Room_SettingFile.TimeCountDown) timeCountDown_ComboBox.getSelectedItem();
		roomSetting.boardOpenType = (Room_SettingFile.BoardOpenType) boardOpenType_ComboBox.getSelectedItem();
		roomSetting.boardDisconnectAutoRestart = (Room_SettingFile.BoardDisconnectAutoRestart) autoRestart_ComboBox.getSelectedItem();
		roomSetting.finishGameCloseHTML = (Room_SettingFile.FinishGameCloseHTML) closeHTML_ComboBox.getSelectedItem();
		roomSetting.cleanLastDebug = (Room_SettingFile.CleanLastDebug) cleanDebug_ComboBox.getSelectedItem();

		// An empty string means the form is complete. Any message stops the connect before a file
		// is written.
		String check = ui.checkAllDone(roomSetting);
		if (!check.isEmpty())
		{
			JOptionPane.showMessageDialog(this, check, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		try
		{
			setting.setInitSetting();
			roomSetting.writeSettingFile();
		}
		catch (IOException e)
		{
			// A write failure stops the connect before a server is started or the button is
			// disabled.
			JOptionPane.showMessageDialog(this, "WRITE SETTING FILE ERROR", "Warning", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The button stays disabled while a login runs, so a second click cannot start a second
		// login. Both outcomes queue its re-enabling.
		Connect_Button.setEnabled(false);
		new Thread(() ->
		{
			LocalServer localServer = null;
			try
			{
				localServer = startLocalServer(setting);
				Server server = login(setting);
				// The lambda needs an effectively final variable, and localServer is reassigned.
				final LocalServer local = localServer;
				SwingUtilities.invokeLater(() ->
				{
					setVisible(false);
					// This window is passed as the LoginCallBack, so the room can bring it back
					// through roomClosed. The room also gets the local server, or null.
					new EWN_Room(server, setting, roomSetting, this, local);
				});
			}
			catch (Warning w)
			{
				// A local server started for this attempt is stopped here. login has already
				// closed its own connection before rethrowing.
				if (localServer != null)
					localServer.stop();
				SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(this, w.getMessage(), "Warning", JOptionPane.ERROR_MESSAGE));
			}
			// This is queued after the room is created, so the hidden window's button works again
			// when roomClosed shows it.
			SwingUtilities.invokeLater(() -> Connect_Button.setEnabled(true));
		}).start();
	}

	@Override
	public void roomClosed()
	{
		setVisible(true);
	}

	/** Starts the stand-in game server in this process when LocalServer is ticked. */
	static LocalServer startLocalServer(SettingFile setting) throws Warning
	{
		// Returns null when no local server is wanted, and callers test for that null before
		// stopping.
		if (!setting.localServer)
			return null;
		LocalServer localServer = new LocalServer();
		try
		{
			localServer.start();
		}
		catch (IOException e)
		{
			Message.printError(ExceptionUtils.getStackTrace(e));
			// The stack trace is printed, and the IOException becomes a Warning of type
			// SERVER_ERROR, so callers handle a single exception type.
			throw new Warning(Warning.Type.SERVER_ERROR, String.format("START LOCAL SERVER ERROR%n>>%s", e.getMessage()));
		}
		return localServer;
	}

	static Server login(SettingFile setting) throws Warning
	{
		// With a local server, the loopback address is used and the configured ip is ignored.
		Server server = new Server(setting.localServer ? "127.0.0.1" : setting.ip);
		try
		{
			server.login(setting.account, setting.password, setting.gametype);
		}
		catch (Warning w)
		{
			// A failed login closes the connection, so no socket is left open, and then rethrows
			// the same Warning.
			server.close();
			throw w;
		}
		return server;
	}

	/** Plays a room from the console: opens or enters it (isPlay: enters roomID without asking). */
	static void playConsole(EWN_SettingFile setting, Room_SettingFile roomSetting, boolean isPlay, Integer roomID)
	{
		// Declared outside the try, so a server started before a failing login is still stopped
		// below.
		LocalServer localServer = null;
		try
		{
			localServer = startLocalServer(setting);
			Server server = login(setting);
			// run plays on this thread, and the local server is stopped only after it returns.
			new EWN_Game(server, setting, null, roomSetting, true, isPlay, roomID).run();
		}
		catch (Warning w)
		{
			// A Warning is printed and not rethrown, so the console menu that called this keeps
			// running.
			Message.printCLI("ERROR: %s", w.getMessage());
		}
		if (localServer != null)
			localServer.stop();
	}

	static void runConsole(final Integer roomID) throws IOException
	{
		final EWN_SettingFile setting = new EWN_SettingFile();
		setting.readSettingFile();
		final Room_SettingFile roomSetting = new Room_SettingFile();
		roomSetting.readSettingFile();

		// With -play, the menu is skipped: one room is entered at once and the program then
		// returns.
		if (roomID != null)
		{
			// The start mode changes only in memory. The settings file is not written here.
			setting.startMode = SettingFile.STARTMODE.ENTER;
			playConsole(setting, roomSetting, true, roomID);
			return;
		}

		final ViewConfig viewConfig = new ViewConfig.Builder().setActionSuccessfulMessage("=== Successful ===").build();
		// a contest's Start shows the contest menu, the console's contest dialog: each start plays a room
		final ActionView contestStart = new ActionView("*** Start ***", "Start", viewConfig)
		{
			@Override
			public void executeCustomAction()
			{
				// This is a plain ActionView, not a DynActionView, so choosing it does not close
				// the contest menu. The same menu then offers the next room.
				playConsole(setting, roomSetting, false, null);
			}
		};
		// As a DynActionView, this item closes the main menu after its action, and display builds
		// it again, so changes made in the contest menu appear in the new main menu.
		final ActionView start = new DynActionView("*** Start ***", "Start", viewConfig)
		{
			@Override
			public void action()
			{
				setting.show();
				// The contest menu runs inside this action. Because changed is set only after
				// action returns, the nested display resetting that flag cannot stop the main menu
				// from being rebuilt.
				if (setting.roomType == SettingFile.ROOMTYPE.CONTEST)
					DynActionView.display(() -> menu("*** Contest ***", setting.getContestMenuItems(roomSetting), contestStart, viewConfig));
				else
					playConsole(setting, roomSetting, false, null);
			}
		};
		DynActionView.display(() ->
		{
			// The item lists are asked for again at each rebuild and copied, so addAll never
			// changes the list that getMenuItems returned.
			List<AbstractView> items = new ArrayList<>(setting.getMenuItems(roomSetting));
			items.addAll(roomSetting.getMenuItems());
			return menu(String.format("*** %s %s ***", GameInfo.getGameName(), GameInfo.getGameVersion()), items, start, viewConfig);
		});
	}

	private static MenuView menu(String title, List<AbstractView> items, ActionView start, ViewConfig viewConfig)
	{
		MenuView menu = new MenuView(title, "", viewConfig);
		for (AbstractView item : items)
			menu.addMenuItem(item);
		// Start is added after the setting items, so it is always the menu's last choice.
		menu.addMenuItem(start);
		return menu;
	}

	public static void main(String[] args) throws Exception
	{
		List<String> arguments = Arrays.asList(args);
		if (!arguments.contains("-play") && !arguments.contains("-cli"))
		{
			// The window is built on the event thread. main returns at once, and the window keeps
			// the program alive.
			SwingUtilities.invokeLater(() ->
			{
				try
				{
					new EWN_Main().setVisible(true);
				}
				catch (IOException e)
				{
					Message.printError(ExceptionUtils.getStackTrace(e));
				}
			});
			return;
		}
		try
		{
			// The argument after -play is taken as the room number, and -play wins when both flags
			// are given.
			runConsole(arguments.contains("-play") ? Integer.valueOf(arguments.get(arguments.indexOf("-play") + 1)) : null);
		}
		catch (NoSuchElementException e)
		{
			// the console's input has ended
		}
		// exit ends the process once the console path returns, whatever threads are still alive.
		System.exit(0);
	}
}
