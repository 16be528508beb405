/*
 * Stand-in for the game platform's server (a host this project does not rebuild).
 * Own code, written from what the client sends and reads (see the README): login (any
 * password), open / list / enter rooms, contest pairing, and the referee of EinStein
 * wurfelt nicht for each round (packets 22-30). It runs alone
 * (java -cp target/EinSteinChess.jar client.LocalServer) or in-process when LocalServer is ticked.
 */
package client;

import ewn.EWN_Action;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

public class LocalServer {
	private static final String COLORS = "RBYG";
	/** Room parameters of a contest room: gametype and account are put in front. */
	private static final String CONTEST_ROOM = "0,2,1,1,2,2,240,0,0,5,6,2,0,0,";
	private static final short DISCONNECTED = -1;

	private ServerSocket serverSocket;
	private final Map<Integer, ServerRoom> rooms = new LinkedHashMap<>();
	private final List<Player> contestQueue = new ArrayList<>();
	private final Map<String, String> unfinished = new HashMap<>();
	private final List<Player> players = new ArrayList<>();
	private int nextRoomID = 1;

	public static void main(String[] args) throws IOException {
		new LocalServer().start();
		Message.printCLI("Game server listening on port %d", Server.PORT);
	}

	public void start() throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(Server.PORT));
		new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Player player = new Player(serverSocket.accept());
					synchronized (players) {
						players.add(player);
					}
					new Thread(player::serve, "Player").start();
				} catch (IOException e) {
					break;
				}
			}
		}, "LocalServer").start();
	}

	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
		List<ServerRoom> playing;
		synchronized (this) {
			playing = new ArrayList<>(rooms.values());
		}
		for (ServerRoom room : playing) // every player of a room gets its GameFinish first
			if (room.thread != null)
				try {
					room.thread.join(10000);
				} catch (InterruptedException e) {
				}
		synchronized (players) {
			for (Player p : players)
				p.close();
		}
	}

	private class Player {
		final Socket socket;
		final DataInputStream in;
		final DataOutputStream out;
		String account = "";
		boolean isHuman;
		int wantedColor;
		ServerRoom room;
		volatile boolean gone = false;

		Player(Socket socket) throws IOException {
			this.socket = socket;
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
		}

		void send(short action, String data) {
			try {
				Server.write(out, new Packet(action, data));
			} catch (IOException e) {
				Message.printError("LocalServer: send to %s failed", account);
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		void serve() {
			try {
				while (true)
					handle(Server.read(in));
			} catch (IOException e) {
				Message.printInfo("LocalServer: %s left", account);
			}
			synchronized (LocalServer.this) {
				contestQueue.remove(this);
				if (room != null && room.thread == null)
					rooms.remove(room.id);
			}
			gone = true;
			if (room != null)
				room.inbox.add(new Object[] { this, new Packet(DISCONNECTED, "") });
			synchronized (players) {
				players.remove(this);
			}
		}

		void handle(Packet p) {
			String[] data = p.getData().split(",", -1);
			switch (p.getAction()) {
				case Action.Login:
					account = data[0];
					send(Action.Login, "1");
					break;
				case Action.OpenRoom:
					openRoom(this, p.getData());
					break;
				case Action.RoomList:
					send(Action.RoomList, roomList(data[0]));
					break;
				case Action.EnterRoom:
					enterRoom(this, data);
					break;
				case Action.ContestReady:
					isHuman = data[2].equals("1");
					contestReady(this);
					break;
				case Action.ContestCancel:
					synchronized (LocalServer.this) {
						if (contestQueue.remove(this))
							send(Action.ContestCancel, "");
					}
					break;
				default:
					if (room != null)
						room.inbox.add(new Object[] { this, p });
			}
		}
	}

	private synchronized void openRoom(Player host, String data) {
		String[] parts = data.split("\n", 2);
		String[] param = parts[0].split(",", 18);
		try {
			ServerRoom room = new ServerRoom(nextRoomID, param, parts.length > 1 ? parts[1] : "No", host);
			nextRoomID++;
			host.isHuman = param[2].equals("1");
			host.room = room;
			rooms.put(room.id, room);
			host.send(Action.OpenRoom, String.valueOf(room.id));
		} catch (RuntimeException e) {
			host.send(Action.Error, "OPEN ROOM ERROR: " + e.getMessage());
		}
	}

	private synchronized String roomList(String gametype) {
		StringBuilder sb = new StringBuilder();
		for (ServerRoom room : rooms.values())
			if (room.thread == null && room.param[0].equals(gametype)) {
				if (sb.length() > 0)
					sb.append('\n');
				sb.append(room.row());
			}
		return sb.toString();
	}

	private synchronized void enterRoom(Player player, String[] data) {
		ServerRoom room = rooms.get(Integer.valueOf(data[0]));
		if (room == null || room.thread != null) {
			player.send(Action.Error, "THE ROOM CAN NOT BE ENTERED");
			return;
		}
		player.wantedColor = Integer.parseInt(data[1]);
		player.isHuman = data[2].equals("1");
		player.room = room;
		room.players.add(player);
		player.send(Action.EnterRoom, "1");
		if (room.players.size() == room.Players)
			room.begin();
	}

	private synchronized void contestReady(Player player) {
		if (!contestQueue.contains(player))
			contestQueue.add(player);
		if (contestQueue.size() < 2)
			return;
		Player host = contestQueue.remove(0), other = contestQueue.remove(0);
		String[] param = String.format("EinSteinChess,%s,%d,%s", host.account, host.isHuman ? 1 : 0,
				CONTEST_ROOM).split(",", 18);
		ServerRoom room = new ServerRoom(nextRoomID++, param, "No", host);
		host.room = other.room = room;
		room.players.add(other);
		rooms.put(room.id, room);
		for (Player p : room.players)
			p.send(Action.ContestReady, room.row());
		room.begin();
	}

	/** A room and its referee: plays the room's rounds between its players. */
	private class ServerRoom {
		final int id;
		final String[] param;
		final List<Player> players = new ArrayList<>();
		final LinkedBlockingQueue<Object[]> inbox = new LinkedBlockingQueue<>();
		final int repeatTime, BoardSize, PiecesNum, Players, boardMode, randomMode;
		final String RandomText;
		final Random random;
		String midBoard;
		Thread thread;
		int diceIndex = 0;
		boolean aborted = false;

		// the round being played
		String ColorOrder;
		String[] pos;
		List<String> steps;
		List<Long> times;
		String[] ini;

		ServerRoom(int id, String[] param, String initBoard, Player host) {
			this.id = id;
			this.param = param;
			repeatTime = Integer.parseInt(param[4]);
			BoardSize = Integer.parseInt(param[12]);
			PiecesNum = Integer.parseInt(param[13]);
			Players = Integer.parseInt(param[14]);
			boardMode = Integer.parseInt(param[15]);
			randomMode = Integer.parseInt(param[16]);
			RandomText = param.length > 17 ? param[17] : "";
			random = randomMode == 3 ? new Random(Long.parseLong(RandomText.trim())) : new Random();
			players.add(host);
			if (param[3].equals("1"))
				midBoard = initBoard;
			else if (param[3].equals("2"))
				midBoard = unfinished.remove(param[1]);
			if (midBoard != null)
				readBoard(midBoard.split(","));
		}

		String row() {
			return String.format("%d,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s", id,
					thread == null ? "Waiting" : "Playing", param[1], param[2], param[3], param[4], param[5],
					param[7], param[8], param[9], param[10], param[11], param[12], param[13], param[14], param[15],
					param[16], RandomText);
		}

		synchronized void begin() {
			thread = new Thread(this::play, "Room" + id);
			thread.start();
		}

		/** Reads a mid board: B,P,ColorOrder,ini...,k,steps...,t,times... */
		void readBoard(String[] b) {
			if (Integer.parseInt(b[0]) != BoardSize || Integer.parseInt(b[1]) != PiecesNum
					|| b[2].length() != Players)
				throw new IllegalArgumentException("THE BOARD DOES NOT FIT THE ROOM");
			ColorOrder = b[2];
			int n = PiecesNum * Players;
			ini = Arrays.copyOfRange(b, 3, 3 + n);
			int k = Integer.parseInt(b[3 + n]);
			steps = new ArrayList<>(Arrays.asList(b).subList(4 + n, 4 + n + k));
			int t = Integer.parseInt(b[4 + n + k]);
			times = new ArrayList<>();
			for (int i = 0; i < t; i++)
				times.add(Long.parseLong(b[5 + n + k + i]));
			pos = ini.clone();
			for (String step : steps)
				apply(step.split(" ")[2], step.split(" ")[3]);
		}

		void play() {
			for (int round = 1; round <= repeatTime && playRound(round); round++)
				if (aborted) { // an aborted round is played again under its own number
					aborted = false;
					round--;
				}
			for (Player p : players)
				p.send(EWN_Action.GameFinish, "");
			synchronized (LocalServer.this) {
				rooms.remove(id);
			}
		}

		/** Plays one round; false when a player left and the room ends. */
		boolean playRound(int round) {
			String illegal = null;
			if (midBoard != null)
				readBoard(midBoard.split(","));
			else {
				ColorOrder = colorOrder(round);
				steps = new ArrayList<>();
				times = new ArrayList<>();
				if (param[3].equals("2")) // MidBoard YES without a kept game: its start time, as a kept game has
					times.add(System.currentTimeMillis());
			}
			for (int i = 0; i < Players; i++) {
				StringBuilder sb = new StringBuilder(String.format("%d,%d,%d", BoardSize, PiecesNum, Players));
				for (Player p : players)
					sb.append(',').append(p.account).append(',').append(p.isHuman ? 1 : 0);
				players.get(i).send(EWN_Action.InitialSetting, sb.append(',').append(i + 1).append(',').append(ColorOrder).toString());
			}
			if (collect(EWN_Action.InitialSetting) == null)
				return broken(round);
			if (midBoard == null) {
				ini = new String[PiecesNum * Players];
				if (boardMode == 0) {
					for (int i = 0; i < Players; i++)
						players.get(i).send(EWN_Action.InitialPosition, String.valueOf(ColorOrder.charAt(i)));
					Map<Player, String> answers = collect(EWN_Action.InitialPosition);
					if (answers == null)
						return broken(round);
					for (int i = 0; i < Players; i++) {
						String[] answer = answers.get(players.get(i)).split(",", 2);
						String reason = place(i, answer[answer.length - 1].trim().split("[, ]+"));
						if (reason != null && illegal == null) {
							illegal = String.format("%d,IllegalAction,%s,%d", round, reason, (i + 1) % Players + 1);
							place(i, startCells(ColorOrder.charAt(i)).toArray(new String[0]));
						}
					}
				} else
					for (int i = 0; i < Players; i++) {
						List<String> cells = startCells(ColorOrder.charAt(i));
						if (boardMode != 3)
							Collections.shuffle(cells, random);
						place(i, cells.toArray(new String[0]));
					}
				pos = ini.clone();
			}
			for (Player p : players)
				p.send(EWN_Action.InitialBoard, board());
			if (collect(EWN_Action.InitialBoard) == null)
				return broken(round);

			long last = System.currentTimeMillis();
			if (times.isEmpty())
				times.add(last);
			else {
				long shift = last - times.get(times.size() - 1);
				for (int i = 0; i < times.size(); i++)
					times.set(i, times.get(i) + shift);
			}
			int turn = steps.isEmpty() ? firstPlayer(round)
					: nextPlayer(ColorOrder.indexOf(steps.get(steps.size() - 1).charAt(0)) + 1);
			int die = dice();
			for (Player p : players)
				p.send(EWN_Action.GameStart, String.format("%d,%d,%s", turn, die, String.join(" ", pos)));
			if (illegal != null)
				return finish(round, illegal);

			while (true) {
				Object[] in;
				try {
					in = inbox.take();
				} catch (InterruptedException e) {
					return false;
				}
				Player from = (Player) in[0];
				Packet p = (Packet) in[1];
				if (p.getAction() == DISCONNECTED)
					return broken(round);
				if (from != players.get(turn - 1))
					continue;
				if (p.getAction() == EWN_Action.Abort) {
					from.send(EWN_Action.Abort, "1");
					aborted = true;
					continue;
				}
				if (p.getAction() == EWN_Action.Undo) { // after an abort: undo is refused
					from.send(EWN_Action.Undo, "0");
					continue;
				}
				if (aborted) // the player goes on after the abort: the round ends
					return finish(round, String.format("%d,Abort", round));
				if (p.getAction() != EWN_Action.Move)
					continue;
				String[] move = p.getData().trim().split(" ");
				if (randomMode == 2 || randomMode == 4) {
					if (move.length > 2 && move[2].matches("\\d+"))
						die = Integer.parseInt(move[2]);
				}
				String reason = move.length < 2 ? "FORMAT" : check(turn, die, move[0], move[1]);
				if (reason != null)
					return finish(round, String.format("%d,IllegalAction,%s,%d", round, reason, nextPlayer(turn)));
				char color = ColorOrder.charAt(turn - 1);
				apply(move[0], move[1]);
				long now = System.currentTimeMillis();
				String step = String.format("%c %d %s %s", color, die, move[0], move[1]);
				steps.add(step);
				times.add(now);
				boolean corner = move[1].equals(cell(target(color)));
				boolean alone = true;
				for (int i = 1; i <= Players; i++)
					if (i != turn && hasPieces(i))
						alone = false;
				boolean isLast = corner || alone;
				int next = nextPlayer(turn);
				die = dice();
				for (Player pl : players)
					pl.send(EWN_Action.Move, String.format("%s,%d,%d,%d,%d,%d,%d,%s,0", step, steps.size(), next, last, now,
							isLast ? 1 : 0, die, String.join(" ", pos)));
				last = now;
				if (isLast)
					return finish(round, String.format("%d,%s,%d", round, corner ? "ChessTotheCorner" : "NoMove", turn));
				turn = next;
			}
		}

		/** The board as packet 24 carries it: ini...,k,steps...,t,times... */
		String board() {
			StringBuilder sb = new StringBuilder(String.join(",", ini));
			sb.append(',').append(steps.size());
			for (String s : steps)
				sb.append(',').append(s);
			sb.append(',').append(times.size());
			for (Long t : times)
				sb.append(',').append(t);
			return sb.toString();
		}

		/** Sends the result and the record, and waits for every player's answer to the record. */
		boolean finish(int round, String result) {
			for (Player p : players)
				p.send(EWN_Action.GameResult, result);
			String record = record(result);
			for (Player p : players)
				p.send(EWN_Action.GetBoardEndingRecord, record);
			if (collect(EWN_Action.GetBoardEndingRecord) == null)
				return false;
			return true;
		}

		/** A player left: the others win by SocketBroken; the left game is kept for MidBoard YES. */
		boolean broken(int round) {
			Player left = null, stay = null;
			for (Player p : players)
				if (p.gone)
					left = p;
				else if (stay == null)
					stay = p;
			if (left != null && steps != null && !steps.isEmpty() && ini != null) {
				synchronized (LocalServer.this) {
					unfinished.put(left.account, String.format("%d,%d,%s,%s", BoardSize, PiecesNum, ColorOrder, board()));
				}
			}
			if (stay != null)
				finish(round, String.format("%d,SocketBroken,%d", round, players.indexOf(stay) + 1));
			return false;
		}

		String record(String result) {
			SimpleDateFormat format = new SimpleDateFormat("K:ma MMM d, y", Locale.ENGLISH);
			DateFormatSymbols symbols = new DateFormatSymbols(Locale.ENGLISH);
			symbols.setAmPmStrings(new String[] { "am", "pm" });
			format.setDateFormatSymbols(symbols);
			StringBuilder sb = new StringBuilder();
			sb.append(String.format("* %s%n", format.format(new Date())));
			List<String> names = new ArrayList<>();
			for (Player p : players)
				names.add(p.account);
			sb.append(String.format("* %s%n", String.join(" vs ", names)));
			sb.append(String.format("* order %s%n", ColorOrder));
			sb.append(String.format("* board %d %d%n", BoardSize, PiecesNum));
			sb.append(String.format("* time %s %s %s%n", param[9], param[10], param[11]));
			sb.append(String.format("* ini %s%n", String.join(" ", ini == null ? new String[0] : ini)));
			for (int i = 0; i < steps.size(); i++)
				sb.append(String.format("* %d. %s%n", i + 1, steps.get(i)));
			String[] r = result.split(",");
			String winner = r.length > 2 ? names.get(Integer.parseInt(r[r.length - 1]) - 1) : "";
			sb.append(String.format("* Result %s%n", r.length > 2 ? winner + "_win " + r[1] : r[1]));
			for (int i = 0; i < times.size(); i++)
				sb.append(String.format("%d. %d%n", i, times.get(i)));
			return sb.toString();
		}

		/** Waits for one packet of the action from every player; null when one left. */
		Map<Player, String> collect(short action) {
			Map<Player, String> answers = new HashMap<>();
			while (true) {
				int waiting = 0;
				for (Player p : players)
					if (!p.gone && !answers.containsKey(p))
						waiting++;
				if (waiting == 0)
					return answers;
				Object[] in;
				try {
					in = inbox.take();
				} catch (InterruptedException e) {
					return null;
				}
				Packet p = (Packet) in[1];
				if (p.getAction() == DISCONNECTED)
					return null;
				if (p.getAction() == action)
					answers.put((Player) in[0], p.getData());
			}
		}

		String colorOrder(int round) {
			List<Character> colors = new ArrayList<>();
			for (char c : COLORS.substring(0, Players).toCharArray())
				colors.add(c);
			int hostColor = Integer.parseInt(param[5]), otherColor = players.get(1).wantedColor;
			if (hostColor >= 1 && hostColor <= Players)
				Collections.rotate(colors, -(hostColor - 1));
			else if (otherColor >= 1 && otherColor <= Players)
				Collections.rotate(colors, 1 - (otherColor - 1));
			else
				Collections.shuffle(colors, random);
			int mode = Integer.parseInt(param[7]);
			if (mode == 0)
				Collections.shuffle(colors, random);
			else if (mode == 2)
				Collections.rotate(colors, round - 1);
			StringBuilder sb = new StringBuilder();
			for (char c : colors)
				sb.append(c);
			return sb.toString();
		}

		int firstPlayer(int round) {
			int first = Integer.parseInt(param[6]), mode = Integer.parseInt(param[8]);
			char color = COLORS.charAt(first >= 1 && first <= Players ? first - 1 : random.nextInt(Players));
			int player = ColorOrder.indexOf(color) + 1;
			if (mode == 0)
				player = random.nextInt(Players) + 1;
			else if (mode == 2)
				player = (player - 1 + round - 1) % Players + 1;
			return player;
		}

		int nextPlayer(int player) {
			for (int i = 1; i <= Players; i++) {
				int next = (player - 1 + i) % Players + 1;
				if (hasPieces(next))
					return next;
			}
			return player;
		}

		int dice() {
			if (randomMode == 1) {
				String[] tokens = RandomText.split(",");
				String token = tokens[diceIndex++ % tokens.length];
				String[] range = token.split("-");
				int low = Integer.parseInt(range[0].trim()), high = Integer.parseInt(range[range.length - 1].trim());
				return low + random.nextInt(high - low + 1);
			}
			return random.nextInt(PiecesNum) + 1;
		}

		/** Places a player's pieces 1..PiecesNum; the reason when they are not in the start corner. */
		String place(int player, String[] cells) {
			List<String> allowed = startCells(ColorOrder.charAt(player));
			if (cells.length != PiecesNum)
				return "INITIAL_POSITION_NUMBER";
			for (int i = 0; i < PiecesNum; i++) {
				if (!allowed.remove(cells[i]))
					return "INITIAL_POSITION_" + cells[i];
				ini[player * PiecesNum + i] = cells[i];
			}
			return null;
		}

		/** The start triangle of a colour, row by row from its corner (the default order). */
		List<String> startCells(char color) {
			int[] corner = target(COLORS.charAt(COLORS.indexOf(color) ^ 1));
			int dx = corner[0] == 0 ? 1 : -1, dy = corner[1] == 0 ? 1 : -1;
			int k = 1;
			while (k * (k + 1) / 2 < PiecesNum)
				k++;
			List<String> cells = new ArrayList<>();
			for (int y = 0; y < k; y++)
				for (int x = 0; x < k - y && cells.size() < PiecesNum; x++)
					cells.add(cell(new int[] { corner[0] + dx * x, corner[1] + dy * y }));
			return cells;
		}

		/** The corner a colour must reach: R bottom-right, B top-left, Y bottom-left, G top-right. */
		int[] target(char color) {
			int e = BoardSize - 1;
			switch (color) {
				case 'R':
					return new int[] { e, e };
				case 'B':
					return new int[] { 0, 0 };
				case 'Y':
					return new int[] { 0, e };
				default:
					return new int[] { e, 0 };
			}
		}

		String cell(int[] xy) {
			return String.format("%c%d", (char) ('A' + xy[0]), xy[1] + 1);
		}

		int[] xy(String cell) {
			if (!cell.matches("[A-Z]\\d{1,2}"))
				return null;
			int x = cell.charAt(0) - 'A', y = Integer.parseInt(cell.substring(1)) - 1;
			return x < BoardSize && y >= 0 && y < BoardSize ? new int[] { x, y } : null;
		}

		boolean hasPieces(int player) {
			for (int i = 0; i < PiecesNum; i++)
				if (!pos[(player - 1) * PiecesNum + i].equals("0"))
					return true;
			return false;
		}

		/** Why the move is illegal for the player and die, or null when it is legal. */
		String check(int player, int die, String from, String to) {
			int[] a = xy(from), b = xy(to);
			if (a == null || b == null)
				return "OFF_THE_BOARD";
			int piece = -1;
			for (int i = 0; i < PiecesNum; i++)
				if (pos[(player - 1) * PiecesNum + i].equals(from))
					piece = i + 1;
			if (piece < 0)
				return "NOT_YOUR_PIECE";
			if (randomMode != 4 && piece != die && !nearest(player, die).contains(piece))
				return "NOT_THE_PIECE_OF_THE_DIE";
			int[] goal = target(ColorOrder.charAt(player - 1));
			int dx = b[0] - a[0], dy = b[1] - a[1];
			int sx = Integer.signum(goal[0] - a[0]), sy = Integer.signum(goal[1] - a[1]);
			boolean stepX = dx == 0 || (Math.abs(dx) == 1 && Integer.signum(dx) == sx);
			boolean stepY = dy == 0 || (Math.abs(dy) == 1 && Integer.signum(dy) == sy);
			if (!stepX || !stepY || (dx == 0 && dy == 0))
				return "WRONG_DIRECTION";
			return null;
		}

		/** The pieces that may move for a die: the die's piece, or the nearest lower and higher ones. */
		List<Integer> nearest(int player, int die) {
			List<Integer> pieces = new ArrayList<>();
			if (alive(player, die)) {
				pieces.add(die);
				return pieces;
			}
			for (int i = die - 1; i >= 1; i--)
				if (alive(player, i)) {
					pieces.add(i);
					break;
				}
			for (int i = die + 1; i <= PiecesNum; i++)
				if (alive(player, i)) {
					pieces.add(i);
					break;
				}
			return pieces;
		}

		boolean alive(int player, int piece) {
			return piece >= 1 && piece <= PiecesNum && !pos[(player - 1) * PiecesNum + piece - 1].equals("0");
		}

		/** Moves the piece at from to to; a piece standing on to is captured. */
		void apply(String from, String to) {
			for (int i = 0; i < pos.length; i++)
				if (pos[i].equals(to))
					pos[i] = "0";
			for (int i = 0; i < pos.length; i++)
				if (pos[i].equals(from))
					pos[i] = to;
		}
	}
}
