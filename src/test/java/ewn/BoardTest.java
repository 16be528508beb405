/*
 * These tests check the board's WebSocket side with a WebSocket client that takes the page's
 * place. Page answers requests for initial positions, moves and die values with fixed text and
 * queues every message it receives. address starts the board on a thread, reads the board's
 * printed URL from a redirected System.out, checks that the page is served, and derives the socket
 * address. last waits for a message with a given prefix. The later tests run whole rooms against a
 * guest process from PlayRoomTest, checking that an aborted round is played again and that a
 * reopened page is asked for the pending move.
 */
package ewn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import client.LocalServer;
import client.Packet;
import client.Room_SettingFile;
import client.SettingFile;
import client.Warning;

import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The socket side of the board page: a WebSocket client plays the page's part. */
class BoardTest {
	/** A page that answers what a human would: its pieces, its move, a die. */
	static class Page extends WebSocketClient {
		/**
		 * The socket's thread fills this queue and the test thread polls it, so a blocking queue
		 * is used to pass messages between them.
		 */
		final LinkedBlockingQueue<String> got = new LinkedBlockingQueue<>();

		Page(String address) throws Exception {
			super(new URI(address));
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
		}

		@Override
		public void onMessage(String message) {
			// Every message is queued before the reply, so tests can see requests that get no
			// answer.
			got.add(message);
			String reply = answer(message);
			if (reply != null)
				send(reply);
		}

		String answer(String message) {
			// The fixed answers are six squares for the initial position, the move B2 C3, and a
			// die of 4. A null return sends nothing. Subclasses override this method to script
			// other replies.
			if (message.startsWith("ini "))
				return "A1 B1 C1 A2 B2 A3";
			if (message.startsWith("get "))
				return "B2 C3";
			return message.equals("askNum") ? "askNum 4" : null;
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception ex) {
		}
	}

	/** Starts the board with start, reads the address it prints, loads the page and connects as it does. */
	static Page open(Runnable start) throws Exception {
		// The empty path resolves to the working directory, so the program's files are looked up
		// where the tests run.
		Page page = new Page(address(start, new File("").getAbsolutePath()));
		assertTrue(page.connectBlocking(5, TimeUnit.SECONDS));
		return page;
	}

	/** The WebSocket address of the page that start prints, the program's files (pages, records) in home. */
	static String address(Runnable start, String home) throws Exception {
		// The property is set before the board starts. ProgramPath reads it on every call, and it
		// stays set for the tests that follow.
		System.setProperty("program.path", home);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// With autoflush on, printed grows while the board prints, so the loop below can see the
		// line.
		System.setOut(new PrintStream(printed, true));
		new Thread(start).start();
		// Group 1 is the page's http base and group 2 is the WebSocket port taken from the ws
		// query. The matcher is reset against the latest output on each try.
		Matcher m = Pattern.compile("Board: (http://[^:]+:\\d+/)\\?ws=(\\d+)").matcher("");
		// The loop waits at most 100 × 50 ms = 5 s. If the line never appears, m.group below
		// throws IllegalStateException and the test fails.
		for (int i = 0; i < 100 && !m.reset(printed.toString()).find(); i++)
			Thread.sleep(50);
		// System.out is restored before the assertions, so failures print normally.
		System.setOut(out);
		assertTrue(new String(new URL(m.group(1)).openStream().readAllBytes()).contains("<title>EinSteinChess"));
		// The socket is reached on the loopback address at the port named in the page's URL.
		return "ws://127.0.0.1:" + m.group(2);
	}

	@Test
	void aHumanPlaysThroughThePage() throws Exception {
		// A one-element array lets the start lambda, which runs on another thread, hand the Human
		// back. The loop below waits up to 5 s for it.
		Human[] human = new Human[1];
		Page page = open(() -> {
			try {
				human[0] = new Human(Room_SettingFile.BoardOpenType.REMOTE, SettingFile.STARTMODE.OPEN,
						Room_SettingFile.BoardDisconnectAutoRestart.NO, null, null, false, true, false, false);
			} catch (Warning w) {
				throw new AssertionError(w);
			}
		});
		for (int i = 0; i < 100 && human[0] == null; i++)
			Thread.sleep(50);
		human[0].setisFinish(new BooleanHolder(false));
		Packet ini = human[0].askInitialPosition("R");
		// The page's squares come back prefixed with the color asked for, and 23 is an action
		// number from the game's own range above the framework's 0..21.
		assertEquals("R,A1 B1 C1 A2 B2 A3", ini.getData());
		assertEquals(23, ini.getAction());
		Packet move = human[0].askMove("5", "A1 B1 C1 A2 B2 A3 E5 D5 C5 E4 D4 E3");
		assertEquals(26, move.getAction());
		assertEquals("B2 C3", move.getData());
		// The request the page received joins the color from askInitialPosition, the die 5, and
		// the twelve squares given to askMove.
		assertEquals("get R 5 A1 B1 C1 A2 B2 A3 E5 D5 C5 E4 D4 E3", last(page, "get"));
		assertEquals("askNum 4", human[0].askNum());
		human[0].stopSearch();
	}

	/** The next message from the client with the prefix, within 30 s; null when none came. */
	static String last(Page page, String prefix) throws InterruptedException {
		// The poll timeouts share one deadline, so the whole wait is 30 s however many messages
		// arrive. Messages without the prefix are dropped from the queue, so a later call starts
		// after them.
		long end = System.currentTimeMillis() + 30000;
		String message;
		while ((message = page.got.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null)
			if (message.startsWith(prefix))
				return message;
		return null;
	}

	@Test
	void aSilentPageIsATimeOut() throws Exception {
		EWN_Board[] board = new EWN_Board[1];
		Page page = open(() -> {
			try {
				board[0] = new EWN_Board(Room_SettingFile.BoardOpenType.REMOTE, SettingFile.STARTMODE.ENTER,
						Room_SettingFile.BoardDisconnectAutoRestart.NO, null, null, true, false, true);
				board[0].start_and_wait_Connect();
			} catch (Warning w) {
				throw new AssertionError(w);
			}
		});
		for (int i = 0; i < 100 && board[0] == null; i++)
			Thread.sleep(50);
		// This Page never sends anything unasked, so a receive with a 100 ms limit ends in the
		// timeout Warning.
		Warning w = assertThrows(Warning.class, () -> board[0].recv(100));
		assertEquals(Warning.Type.WEBSERVER_RECV_TIMEOUT, w.getType());
		board[0].SetBoard(5, 6, 2);
		assertEquals("set_board 5 6 2", last(page, "set_board"));
		// Stopping the web server sends close to the page.
		board[0].stopWebServer();
		assertEquals("close", last(page, "close"));
	}

	/** A room of a Human (this process, the page's part played here) against bob's console client with the sample search. */
	static EWN_SettingFile humanHost(Path dir) throws Exception {
		// Each configure call points SettingFile.fileDir at its own home, so after this method
		// fileDir names the guest's directory.
		EWN_SettingFile setting = PlayRoomTest.configure(dir.resolve("host"), "alice", SettingFile.STARTMODE.OPEN, "");
		setting.connectMode = EWN_SettingFile.CONNECTMODE.HUMAN;
		setting.initColor = EWN_SettingFile.INITCOLOR.RED; // alice plays R: her pieces come first
		setting.colorChangeMode = EWN_SettingFile.COLORCHANGEMODE.FIXED;
		setting.initFirst = EWN_SettingFile.INITFIRST.BLUE; // bob moves first
		setting.firstChangeMode = EWN_SettingFile.FIRSTCHANGEMODE.FIXED;
		// The room plays two rounds.
		setting.repeatTime = 2;
		PlayRoomTest.configure(dir.resolve("guest"), "bob", SettingFile.STARTMODE.ENTER, PlayRoomTest.SAMPLE);
		// A symbolic link lets the host's program path reach the project's WebServer files. The
		// file system must support links.
		Files.createSymbolicLink(dir.resolve("host").resolve("WebServer"), Paths.get("WebServer").toAbsolutePath());
		return setting;
	}

	@Test
	void anAbortedRoundIsPlayedAgainUnderItsNumber(@TempDir Path dir) throws Exception {
		// The host in this process and the guest process both reach this server.
		LocalServer server = new LocalServer();
		server.start();
		Process guest = null;
		try {
			EWN_SettingFile setting = humanHost(dir);
			setting.localServer = true; // abort is taken in a LocalServer game only
			EWN_Game game = new EWN_Game(EWN_Main.login(setting), setting, null, new Room_SettingFile(), true, false, null);
			int[] results = { 0 };
			Page page = new Page(address(game::run, dir.resolve("host").toString())) {
				@Override
				String answer(String message) {
					if (message.startsWith("result "))
						results[0]++;
					// results counts the result messages, so the first get after round 1's result
					// is the one answered with abort. That get falls in round 2, and the scripted
					// undo and continue replies follow.
					if (message.startsWith("get ") && results[0] == 1)
						return "abort";
					if (message.equals("abort 1"))
						return "undo 1 0";
					return message.equals("undo 0") ? "continue" : super.answer(message);
				}
			};
			assertTrue(page.connectBlocking(5, TimeUnit.SECONDS));
			guest = PlayRoomTest.start(dir.resolve("guest"), "", "-play", "1");
			assertTrue(guest.waitFor(60, TimeUnit.SECONDS));
			Path records = PlayRoomTest.recordDir(dir.resolve("host"));
			List<String> files = PlayRoomTest.files(records);
			// Names sort by character, and a space comes before an underscore. The order is
			// therefore 1, 2 (the replayed round, won by the guest), 2_1 (the aborted try), then
			// the summary file.
			assertEquals("2_1 Abort Abort.txt", files.get(2), files.toString());
			assertTrue(files.get(1).startsWith("2 bob_win "), files.toString());
			List<String> info = Files.readAllLines(records.resolve(files.get(3)));
			// The summary lists the aborted try before its replay, each by the first word of its
			// line.
			assertEquals(List.of("1", "2_1", "2"), info.stream().map(l -> l.split(" ")[0]).toList());
		} finally {
			if (guest != null)
				guest.destroyForcibly();
			server.stop();
		}
	}

	/** The WebSocket address that the room's title shows, once it names another port than the one before. */
	static String titleAddress(EWN_Room room, String before) throws Exception {
		Matcher m = Pattern.compile("\\?ws=(\\d+)").matcher("");
		// The loop polls the title up to 200 times, 50 ms apart (10 s), and skips the port given
		// in before. A null before accepts the first port found.
		for (int i = 0; i < 200; i++, Thread.sleep(50))
			if (m.reset(room.getTitle()).find() && !("ws://127.0.0.1:" + m.group(1)).equals(before))
				return "ws://127.0.0.1:" + m.group(1);
		throw new AssertionError(room.getTitle());
	}

	@Test
	void aReopenedBoardIsAskedTheHumansMove(@TempDir Path dir) throws Exception {
		LocalServer server = new LocalServer();
		server.start();
		Process guest = null;
		EWN_Room[] room = new EWN_Room[1];
		try {
			EWN_SettingFile setting = humanHost(dir);
			Room_SettingFile roomSetting = new Room_SettingFile();
			roomSetting.boardOpenType = Room_SettingFile.BoardOpenType.REMOTE;
			// A remote board with automatic restart is opened again under a new port when its page
			// disconnects.
			roomSetting.boardDisconnectAutoRestart = Room_SettingFile.BoardDisconnectAutoRestart.YES;
			System.setProperty("program.path", dir.resolve("host").toString());
			client.Server login = EWN_Main.login(setting);
			// The room window is built on the event thread, with no login callback and no local
			// server.
			SwingUtilities.invokeAndWait(() -> room[0] = new EWN_Room(login, setting, roomSetting, null, null));
			String first = titleAddress(room[0], null);
			Page page = new Page(first) {
				@Override
				String answer(String message) {
					return message.startsWith("get ") ? null : super.answer(message); // leaves the Human's turn open
				}
			};
			assertTrue(page.connectBlocking(5, TimeUnit.SECONDS));
			guest = PlayRoomTest.start(dir.resolve("guest"), "", "-play", "1");
			// A get request shows that the guest has moved and the host's Human has the turn.
			assertTrue(last(page, "get ") != null);
			page.closeBlocking(); // the page goes away on the Human's turn: the board is opened again
			Page reopened = new Page(titleAddress(room[0], first)) {
				@Override
				String answer(String message) {
					if (!message.startsWith("get "))
						return super.answer(message);
					String[] w = message.split(" "); // R's piece of the die, one step to the corner
					// w[2] is the die and the pieces start at w[3], so piece d is w[2+d]. For
					// example, "get R 3 A1 B1 C1 ..." picks C1 and answers "C1 D2".
					String from = w[2 + Integer.parseInt(w[2])];
					return String.format("%s %c%d", from, from.charAt(0) + 1, Integer.parseInt(from.substring(1)) + 1);
				}
			};
			assertTrue(reopened.connectBlocking(5, TimeUnit.SECONDS));
			assertTrue(last(reopened, "move R ") != null);
		} finally {
			if (room[0] != null)
				room[0].dispatchEvent(new WindowEvent(room[0], WindowEvent.WINDOW_CLOSING));
			if (guest != null)
				assertTrue(guest.waitFor(30, TimeUnit.SECONDS));
			server.stop();
		}
	}
}
