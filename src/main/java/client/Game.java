/*
 * Drives one client session on a background thread: a normal room is opened or entered, the board
 * started, and server packets handed to analysisAction until isFinishRounds is true or the game is
 * closed. A contest instead loops: wait for the dialog's Start, restart the search when needed,
 * send ContestReady, read the server's reply, then play the paired room. Every path ends in close,
 * which runs only once under the object's lock and stops the search, the subclass state, the
 * board, the connection and the dialog in that order. Warnings and runtime errors from any step
 * are passed to close, which shows them to the user.
 */
package client;

import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * One client's stay in a room: it starts the search, opens or enters the room (or gets
 * ready in a contest), then hands every packet the server sends to analysisAction.
 */
public abstract class Game {
	/**
	 * Length of the count-down before the next game, used by both the dialog and the console line.
	 */
	private static final int COUNTDOWN_SECONDS = 3;

	protected Server server;
	protected SettingFile Setting;
	protected Room room;
	protected Room_SettingFile roomSetting;
	protected BoardWebSocketServer board;
	protected ProcessRecord processRecord;
	protected int Rounds;
	protected boolean isCLI;
	protected boolean isPlay;
	protected volatile boolean isFinishAGame;
	/**
	 * play loops until this is true; each play call resets it first.
	 */
	protected volatile boolean isFinishRounds;
	protected Integer specific_roomID;

	/**
	 * Set once by close under the object's lock; the play and contest loops check it to stop.
	 */
	private volatile boolean closed = false;
	/**
	 * Deadline in epoch milliseconds set by showCountDownDialog and read by waitTimer and the
	 * dialog's timer.
	 */
	private long countDownEnd;
	private Contest contest;

	public Game(Server server, SettingFile setting, Room room, Room_SettingFile roomSetting, boolean isCLI,
			boolean isPlay, Integer specific_roomID) {
		this.server = server;
		this.Setting = setting;
		this.room = room;
		this.roomSetting = roomSetting;
		this.isCLI = isCLI;
		this.isPlay = isPlay;
		this.specific_roomID = specific_roomID;
	}

	/** Plays the room to its end; run off the Swing thread. */
	public void run() {
		try {
			// A contest has its own loop, so it skips opening or entering a room and the finish
			// dialog.
			if (Setting.roomType == SettingFile.ROOMTYPE.CONTEST) {
				runContest();
				return;
			}
			startSearch();
			if (Setting.startMode == SettingFile.STARTMODE.OPEN)
				openRoom();
			else if (!enterRoom())
				return;
			startBoard(false, false);
			play();
			showFinishInfo();
			close(null);
		} catch (Warning w) {
			close(w);
		} catch (RuntimeException e) {
			Message.printError("#ERROR: GAME %s", e);
			e.printStackTrace(Message.errorStream);
			close(new Warning(Warning.Type.SERVER_ERROR, String.valueOf(e)));
		}
	}

	private void openRoom() throws Warning {
		String roomInfo = genOpenRoomInfo();
		String initBoard = getInitBoard();
		// Room description and initial board travel in one packet separated by a newline; the
		// reply's data is the new room ID.
		String roomID = server.request(new Packet(Action.OpenRoom, roomInfo + "\n" + initBoard)).getData();
		Message.printInfo("Open Room: %s", roomID);
		if (isCLI)
			Message.printCLI("Room ID: %s", roomID);
		else
			room.changeTitle(String.format("Room ID: %s", roomID));
	}

	private boolean enterRoom() throws Warning {
		List<String> roomInfo = chooseRoomList(isCLI, isPlay, specific_roomID);
		// null from chooseRoomList means nothing was chosen; the closed check covers a window
		// closed while choosing.
		if (roomInfo == null || closed) {
			close(null);
			return false;
		}
		setEnterRoomInfo(roomInfo, true);
		server.request(new Packet(Action.EnterRoom,
				String.format("%s,%s,%d", roomInfo.get(0), getEnterRoomParameter(), getPlayerKind())));
		Message.printInfo("Enter Room: %s", roomInfo.get(0));
		if (isCLI)
			Message.printCLI("Enter Room ID: %s", roomInfo.get(0));
		else
			room.changeTitle(String.format("Room ID: %s", roomInfo.get(0)));
		return true;
	}

	/** Contest: wait for start, get ready, play the room the server pairs, again until closed. */
	private void runContest() throws Warning {
		if (!isCLI) {
			contest = getContestDialog(room, roomSetting);
			contest.game = this;
			contest.setLocationRelativeTo(room);
			SwingUtilities.invokeLater(() -> contest.setVisible(true));
		}
		boolean played = false;
		do {
			// false from waitStart means the dialog was closed; on the console there is no dialog
			// and the loop runs once.
			if (contest != null && !contest.waitStart()) {
				close(null);
				return;
			}
			// after a room the game starts the search itself at the next InitialSetting, unless GameFinish cleaned up
			if (!played || roomSetting.cleanLastDebug == Room_SettingFile.CleanLastDebug.YES) {
				stopSearch();
				startSearch();
			}
			server.send(new Packet(Action.ContestReady,
					String.format("%s,%s,%d", Setting.gametype, Setting.account, getPlayerKind())));
			showContestInfo("Waiting for another player ...");
			Packet p = server.recv();
			// A cancel sent from Stop arrives here instead of a pairing; the search stops and the
			// loop goes back to waitStart.
			if (p.getAction() == Action.ContestCancel) {
				stopSearch();
				showContestInfo("Stopped");
				contest.enableAll();
				continue;
			}
			if (p.getAction() != Action.ContestReady)
				throw new Warning(Warning.Type.SERVER_ERROR, p.getData());
			// Limit -1 keeps trailing empty fields so positions stay fixed; field 0 is the room ID
			// and field 2 the host shown to the user.
			List<String> roomInfo = Arrays.asList(p.getData().split(",", -1));
			setEnterRoomInfo(roomInfo, false);
			showContestInfo(String.format("Paired in room %s (host %s)", roomInfo.get(0), roomInfo.get(2)));
			startBoard(false, false);
			play();
			played = true;
			showContestInfo(String.format("Contest finished: %s", getFinishInfo()));
			// The board's servers are stopped after each round.
			if (board != null)
				board.stopWebServer();
			if (contest != null)
				contest.enableAll();
		} while (contest != null && !closed);
		// With no dialog the single round ends by closing; with a dialog, close comes from
		// waitStart returning false or from an error.
		if (isCLI)
			close(null);
	}

	private void showContestInfo(String info) {
		if (contest != null)
			contest.setInfo(info);
		else
			Message.printCLI(info);
	}

	/** Tells the server that this player is no longer ready in the contest. */
	void cancelContest() {
		try {
			// Goes through SendData so it shares its lock with other sends; a failure is only
			// logged.
			SendData(new Packet(Action.ContestCancel, ""));
		} catch (Warning w) {
			Message.printError(w.toString());
		}
	}

	private void play() throws Warning {
		isFinishRounds = false;
		while (!isFinishRounds && !closed) {
			Packet p = server.recv();
			Message.printInfo("Recv %s: %s", getName(p.getAction()), p.getData());
			// An Error packet ends the game with its text as the warning.
			if (p.getAction() == Action.Error)
				throw new Warning(Warning.Type.SERVER_ERROR, p.getData());
			analysisAction(p);
		}
	}

	private void showFinishInfo() {
		String info = getFinishInfo();
		Message.printInfo("Game Finish: %s", info);
		if (isCLI)
			Message.printCLI("Game Finish: %s", info);
		else
			JOptionPane.showMessageDialog(room, info, "Game Finish", JOptionPane.INFORMATION_MESSAGE);
	}

	private String getName(short action) {
		String[] names = getActionName();
		// Actions from 20 up are looked up in the game's own table at index action-20 unless that
		// entry is empty, e.g. action 23 uses names[3]; others fall back to the shared table, then
		// to the number itself.
		if (action >= 20 && action - 20 < names.length && !names[action - 20].isEmpty())
			return names[action - 20];
		return action < Action.ActionName.length ? Action.ActionName[action] : String.valueOf(action);
	}

	/**
	 * Synchronized so packets from different threads go out one at a time.
	 */
	public synchronized void SendData(Packet p) throws Warning {
		if (p == null) // an ask that ended with the game has nothing to send
			return;
		Message.printInfo("Send %s: %s", getName(p.getAction()), p.getData());
		server.send(p);
	}

	/** Opens the board page again in the middle of a game. */
	public void openBoard(boolean auto) throws Warning {
		startBoard(true, auto);
	}

	/** Shows the count-down to the next game (a dialog in the room, a line on the console). */
	public void showCountDownDialog() {
		// The deadline is fixed before any dialog is built, so waitTimer counts from this call.
		countDownEnd = System.currentTimeMillis() + COUNTDOWN_SECONDS * 1000L;
		if (isCLI || room == null) {
			Message.printCLI("Next game in %d s", COUNTDOWN_SECONDS);
			return;
		}
		SwingUtilities.invokeLater(() -> {
			JDialog dialog = new JDialog(room, "Count Down");
			JLabel label = new JLabel(String.format("Next game in %d s", COUNTDOWN_SECONDS), SwingConstants.CENTER);
			dialog.add(label);
			dialog.setSize(260, 100);
			dialog.setLocationRelativeTo(room);
			dialog.setVisible(true);
			// Ticks every 200 ms on the Swing thread; the label rounds up, so 2001 ms left shows 3
			// s and 1 ms shows 1 s.
			Timer timer = new Timer(200, null);
			timer.addActionListener(e -> {
				long left = countDownEnd - System.currentTimeMillis();
				if (left <= 0) {
					timer.stop();
					dialog.dispose();
				} else
					label.setText(String.format("Next game in %d s", (left + 999) / 1000));
			});
			timer.start();
		});
	}

	/** Waits until the count-down shown by showCountDownDialog has run out. */
	public void waitTimer() {
		long left = countDownEnd - System.currentTimeMillis();
		if (left > 0)
			try {
				Thread.sleep(left);
			} catch (InterruptedException e) {
			}
	}

	/** Leaves the room: stops the search and the board, closes the connection, reports the warning. */
	public void close(Warning w) {
		// Check and set are atomic, so a second call, e.g. from the window and the game thread at
		// once, returns at once.
		synchronized (this) {
			if (closed)
				return;
			closed = true;
		}
		Message.printInfo("Close Game %s", w == null ? "" : w.toString());
		stopSearch();
		closeGame();
		if (board != null)
			board.stopWebServer();
		server.close();
		if (contest != null)
			contest.closed();
		if (w != null) {
			Message.printError(w.toString());
			if (isCLI || room == null)
				Message.printCLI("ERROR: %s", w.getMessage());
			else
				JOptionPane.showMessageDialog(room, w.getMessage(), "Warning", JOptionPane.ERROR_MESSAGE);
		}
	}

	protected abstract void analysisAction(Packet p) throws Warning;

	protected abstract void startSearch() throws Warning;

	protected abstract void startBoard(boolean isMid, boolean auto) throws Warning;

	protected abstract String genOpenRoomInfo();

	protected abstract String getInitBoard() throws Warning;

	protected abstract String getEnterRoomParameter();

	protected abstract void setEnterRoomInfo(List<String> roomInfo, boolean isTransform);

	protected abstract int getPlayerKind();

	protected abstract void closeGame();

	protected abstract void stopSearch();

	protected abstract String[] getActionName();

	protected abstract List<String> chooseRoomList(boolean isCLI, boolean isPlay, Integer specific_roomID) throws Warning;

	protected abstract Contest getContestDialog(Room room, Room_SettingFile roomSetting);

	protected abstract String getFinishInfo();

	protected abstract String getSearchInfo();

	protected abstract String getSearchInteractiveLog();
}
