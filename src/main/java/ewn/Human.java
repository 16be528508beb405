/*
 * Plays the part of a human player by passing the game engine's requests to an EWN_Board, which
 * talks to a board front end through plain text commands. Most requests send one command and then
 * poll recv with a short timeout until a non-empty reply arrives. A shared BooleanHolder, or the
 * semaphore passed in, lets a waiting call give up and return null when the game ends. Abort and
 * undo requests are acted on only when isLocal is true; otherwise they are refused by sending the
 * command name followed by 0.
 */
package ewn;

import client.Message;
import client.Packet;
import client.Room_SettingFile;
import client.SettingFile;
import client.Warning;

import org.apache.commons.lang3.exception.ExceptionUtils;

class Human extends SearchConnect {
	private EWN_Board board;
	private String color;
	private int playerNum;
	/**
	 * Fixed at four slots, so the order passed to setPlayerisHuman must be from 0 to 3.
	 */
	private boolean[] playerIsHuman;
	private boolean isLocal;
	/**
	 * Null until setisFinish is called, which must happen before askMove or askInitialPosition
	 * hits a receive timeout.
	 */
	private BooleanHolder isFinish;
	private final int TIMEOUT = 50;

	Human(Room_SettingFile.BoardOpenType type, SettingFile.STARTMODE startMode,
			Room_SettingFile.BoardDisconnectAutoRestart restart, EWN_Room room, EWN_Game game, boolean isLocal,
			boolean isCLI, boolean isPlay, boolean needCloseWeb) throws Warning {
		playerIsHuman = new boolean[4];
		isFinish = null;
		board = new EWN_Board(type, startMode, restart, room, game, isCLI, isPlay, needCloseWeb);
		board.start();
		Message.printInfo(">> Wait for Board connecting");
		// Blocks until the board thread notifies on its own monitor; an interrupt or other
		// exception is ignored, and the constructor then goes on as if the board were connected.
		synchronized (board) {
			try {
				board.wait();
			} catch (Exception e) {
			}
		}
		Message.printInfo(">> Board connected");
		this.isLocal = isLocal;
		color = "unknown";

	}

	@Override
	protected Packet askMove(String randNum, String pos) throws Warning {
		// Keeps the board that was asked, so that if resetBoard swaps in a new board, a timeout on
		// the old one ends the wait with null.
		EWN_Board asked = board;
		while (true) {
			asked.send(String.format("get %s %s %s", color, randNum, pos));
			String result = "";
			do {
				try {
					result = asked.recv(TIMEOUT);
				} catch (Warning w) {
					switch (w.getType()) {
					case WEBSERVER_RECV_TIMEOUT:
						if (isFinish.getValue() || asked != board) {
							return null;
						}
						break;
					default:
						Message.printError(ExceptionUtils.getStackTrace(w));
						return null;
					}
				}
			} while (result.equals(""));

			Packet p = new Packet();
			if (result.contains("abort")) {
				if (isLocal) {
					p.setAction(EWN_Action.Abort);
					return p;
				} else
					sendCommandResult("abort", 0);
			} else {
				p.setAction(EWN_Action.Move);
				p.setData(result);
				return p;
			}
		}
	}

	@Override
	protected void sendMove(String step, int step_time, int total_spent_time, int time, char color, String nextNum,
			boolean isLast) throws Warning {
		board.sendMove(step, step_time, total_spent_time, time, color, nextNum);
	}

	void sendGameResult(String result, int[] Statistics) throws Warning {
		board.sendResult(result, Statistics);
	}

	void SetPlayerName(String[] playerName, String ColorOrder, int[] Statistics) throws Warning {
		board.sendPlayerName(playerName, ColorOrder, Statistics);
	}

	Packet askDrawOffer(BooleanHolder semaphore) throws Warning {

		board.send("drawOffer");
		String result = "";
		do {
			try {
				result = board.recv(TIMEOUT);
			} catch (Warning w) {
				switch (w.getType()) {
				case WEBSERVER_RECV_TIMEOUT:
					if (!semaphore.getValue())
						return null;
					break;
				default:
					w.printStackTrace();
					return null;
				}
			}
		} while (result.equals(""));
		// Returns the second space-separated token of the reply as the draw-offer answer.
		return new Packet(EWN_Action.DrawOffer, result.split(" ")[1]);
	}

	Packet askUndo() throws Warning {
		Packet p = new Packet();
		// Blocks without a timeout. If the reply has no "undo", or the undo is refused for a
		// remote game, the returned packet has no action set.
		String result = board.recv();
		if (result.contains("undo")) {
			if (isLocal) {
				p.setAction(EWN_Action.Undo);
				// Drops the first five characters ("undo ") and joins the rest with commas, so
				// "undo 3 4" becomes "3,4".
				p.setData(String.join(",", result.substring(5).split(" ")));
				return p;
			} else
				sendCommandResult("undo", 0);
		}
		return p;
	}

	String askNum() throws Warning {
		return board.askNum();
	}

	Packet listenDrawOfferStep(BooleanHolder semaphore) throws Warning {

		String result = "";
		do {
			try {
				result = board.recv(TIMEOUT);
			} catch (Warning w) {
				switch (w.getType()) {
				case WEBSERVER_RECV_TIMEOUT:
					if (!semaphore.getValue())
						return null;
					break;
				default:
					w.printStackTrace();
					return null;
				}
			}
		} while (result.equals(""));

		Packet p = new Packet();
		// A reply matching neither "flip" nor "move" leaves the action unset, but its second token
		// is still used as data.
		if (result.contains("flip")) {
			p.setAction(EWN_Action.Open);
		} else if (result.contains("move")) {
			p.setAction(EWN_Action.Move);

		}
		p.setData(result.split(" ")[1]);

		return p;
	}

	void sendCommandResult(String type, int result) throws Warning {
		board.send(String.format("%s %d", type, result));
	}

	void sendFirstNum(char color, String firstNum) throws Warning {
		board.send(String.format("game_start %c %s", color, firstNum));
	}

	@Override
	protected void sendInitBoard(SettingFile setting, String InitBoard, String[] steps, Integer[] step_time,
			Integer[] total_spent_time, int[] player_times) throws Warning {
		board.sendInitBoard(InitBoard, step_time, total_spent_time, player_times, ((EWN_SettingFile) setting).PiecesNum);
	}

	@Override
	protected void gameStart(int playerNum) throws Warning {
		this.playerNum = playerNum;
	}

	@Override
	protected void stopSearch() {
		// Sets the inherited finish flag before stopping the board's web server.
		finish = true;
		board.stopWebServer();
	}

	void restartBoard() throws Warning {
		board.restartBoard();
	}

	void setColor(String color) {
		this.color = color;
	}

	void setPlayerisHuman(int order, boolean isHuman) {
		playerIsHuman[order] = isHuman;
	}

	void setisFinish(BooleanHolder isFinish) {
		this.isFinish = isFinish;
	}

	@Override
	protected Packet askInitialPosition(String order) throws Warning {
		setColor(order);
		board.send(String.format("ini %s", color));
		String result = "";
		do {
			try {
				result = board.recv(TIMEOUT);
			} catch (Warning w) {
				switch (w.getType()) {
				case WEBSERVER_RECV_TIMEOUT:
					if (isFinish.getValue())
						return null;
					break;
				default:
					w.printStackTrace();
					return null;
				}
			}
		} while (result.equals(""));
		// Puts the colour in front of the board's reply, separated by a comma.
		return new Packet(EWN_Action.InitialPosition, color + "," + result);
	}

	void SetBoard(int boardsize, int piecesnum, int players) throws Warning {
		board.SetBoard(boardsize, piecesnum, players);
	}

	void resetBoard(EWN_Board new_board) {
		// Stops the old board's server before the swap, so a pending askMove on it times out and
		// sees that the board has changed.
		board.stopWebServer();
		board = new_board;
	}

	@Override
	protected String getInteractiveLog() {
		return "";
	}
}
