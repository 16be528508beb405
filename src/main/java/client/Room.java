/*
 * A frame that places the game's panel beside three read-only text tabs and a menu of game tools.
 * When the window first opens it asks the subclass for a Game and runs it on a thread named Game;
 * closing the window runs teardown on another thread before disposing and notifying the login
 * window. Every text update goes through invokeLater, so game threads can call the append and
 * title methods.
 */
package client;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The room window: the game's panel beside the search's output, its errors and the
 * command log. The game runs off the Swing thread once the window is open.
 */
public abstract class Room extends JFrame {
	protected Server server;
	protected SettingFile setting;
	protected Room_SettingFile roomSetting;
	protected LoginCallBack login;
	protected LocalServer localServer;
	/**
	 * Null until the window opens; menu actions check it.
	 */
	protected Game game;

	private final JTextArea connect_Area = new JTextArea();
	private final JTextArea error_Area = new JTextArea();
	private final JTextArea log_Area = new JTextArea();

	public Room(Server server, SettingFile setting, Room_SettingFile roomSetting, LoginCallBack login,
			LocalServer localServer) {
		this.server = server;
		this.setting = setting;
		this.roomSetting = roomSetting;
		this.login = login;
		this.localServer = localServer;

		// The base title; changeTitle appends to it.
		setTitle(setting.gametype);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(getPanel(), BorderLayout.WEST);
		JTabbedPane tabs = new JTabbedPane();
		for (JTextArea area : new JTextArea[] { connect_Area, error_Area, log_Area }) {
			area.setEditable(false);
			area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
		}
		tabs.addTab("Search", new JScrollPane(connect_Area));
		tabs.addTab("Error", new JScrollPane(error_Area));
		tabs.addTab("Command Log", new JScrollPane(log_Area));
		getContentPane().add(tabs, BorderLayout.CENTER);
		setJMenuBar(createMenu());

		// Closing is handled by closeRoom, so the frame stays until teardown has run.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// Created when the window opens, so the game starts only once the room is on
				// screen.
				game = getGame(Room.this.server, Room.this.setting, Room.this.roomSetting);
				new Thread(game::run, "Game").start();
			}

			@Override
			public void windowClosing(WindowEvent e) {
				closeRoom();
			}
		});
		setSize(1000, 800);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private JMenuBar createMenu() {
		JMenuBar bar = new JMenuBar();
		JMenu menu = new JMenu("Menu");
		bar.add(menu);
		JMenuItem searchInfo = new JMenuItem("Search Info");
		searchInfo.addActionListener(e -> {
			if (game != null)
				JOptionPane.showMessageDialog(this, game.getSearchInfo(), "Search Info", JOptionPane.INFORMATION_MESSAGE);
		});
		menu.add(searchInfo);
		JMenuItem interactiveLog = new JMenuItem("Interactive Log");
		interactiveLog.addActionListener(e -> {
			if (game != null) {
				JTextArea area = new JTextArea(game.getSearchInteractiveLog(), 25, 60);
				area.setEditable(false);
				JOptionPane.showMessageDialog(this, new JScrollPane(area), "Interactive Log", JOptionPane.PLAIN_MESSAGE);
			}
		});
		menu.add(interactiveLog);
		JMenuItem records = new JMenuItem("Game Records");
		records.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser(new File(ProgramPath.getProgramPath(), "Board"));
			chooser.setFileFilter(new FileNameExtensionFilter("INFO FILES", "info"));
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
				getGameRecordList(chooser.getSelectedFile().getAbsolutePath()).showList();
		});
		menu.add(records);
		JMenuItem openBoard = new JMenuItem("Open Board");
		openBoard.addActionListener(e -> {
			if (game != null)
				new Thread(() -> {
					try {
						game.openBoard(false);
					} catch (Warning w) {
						Message.printError(w.toString());
					}
				}).start();
		});
		menu.add(openBoard);
		JMenuItem history = new JMenuItem("History");
		history.addActionListener(e -> {
			File page = getHistoryHTML();
			try {
				// If the browser can't be used, the file's path is shown instead.
				Desktop.getDesktop().browse(page.toURI());
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, page.getAbsolutePath(), "History", JOptionPane.INFORMATION_MESSAGE);
			}
		});
		menu.add(history);
		return bar;
	}

	private void closeRoom() {
		// Teardown runs off the Swing thread; dispose and the login callback go back to it after
		// the game and local server stop.
		new Thread(() -> {
			if (game != null)
				game.close(null);
			if (localServer != null)
				localServer.stop();
			SwingUtilities.invokeLater(() -> {
				dispose();
				if (login != null)
					login.roomClosed();
			});
		}).start();
	}

	public void changeTitle(String title) {
		// E.g. a gametype of chess and "Room ID: 7" give "chess - Room ID: 7".
		SwingUtilities.invokeLater(() -> setTitle(String.format("%s - %s", setting.gametype, title)));
	}

	public void setConnectInfo(String info) {
		append(connect_Area, info + System.lineSeparator());
	}

	public void setErrorInfo(String info) {
		append(error_Area, info + System.lineSeparator());
	}

	/**
	 * No line separator is added; the log text keeps its own line breaks.
	 */
	public void setInteractiveLog(String log) {
		append(log_Area, log);
	}

	public void cleanDebugText() {
		SwingUtilities.invokeLater(() -> {
			connect_Area.setText("");
			error_Area.setText("");
			log_Area.setText("");
		});
	}

	private static void append(JTextArea area, String text) {
		SwingUtilities.invokeLater(() -> {
			area.append(text);
			// Moves the caret to the end so the view scrolls to the newest text.
			area.setCaretPosition(area.getDocument().getLength());
		});
	}

	protected abstract JPanel getPanel();

	protected abstract Game getGame(Server server, SettingFile setting, Room_SettingFile roomSetting);

	protected abstract GameRecordList getGameRecordList(String path);

	protected abstract File getHistoryHTML();
}
