/*
 * These tests run whole rooms end to end. Each test has its own LocalServer. A host plays in this
 * JVM, either directly or in a room window, and a guest is started as a separate java process with
 * -play or -cli in its own directory, reading its input from a file. configure writes each
 * client's settings into its home directory. recordDir and files list the records written under
 * Board/EinSteinChess, and wdl reads win, draw and loss counts out of a name. The tests check
 * records and summaries, illegal moves, a missing search program, contest rooms, games resumed
 * from a record, and a search program that connects to the client by itself.
 */
package ewn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import client.Action;
import client.LocalServer;
import client.Packet;
import client.Room_SettingFile;
import client.Server;
import client.SettingFile;
import client.Warning;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rooms played between two clients through the stand-in server and a search program. */
class PlayRoomTest {
	/**
	 * The sample search program is resolved against the directory the tests run in.
	 */
	static final String SAMPLE = new File("stubs/search/sample_search.py").getAbsolutePath();

	@TempDir
	Path dir;
	LocalServer localServer;
	Process guest;

	@BeforeEach
	void startServer() throws Exception {
		// Each test gets a fresh server, and stopServer kills any guest still running before it
		// stops the server.
		localServer = new LocalServer();
		localServer.start();
	}

	@AfterEach
	void stopServer() {
		if (guest != null)
			guest.destroyForcibly();
		localServer.stop();
	}

	/** The settings of a client kept in its own directory, as the program reads them. */
	static EWN_SettingFile configure(Path home, String account, SettingFile.STARTMODE mode, String search)
			throws Exception {
		Files.createDirectories(home);
		// fileDir is static, so every call repoints it, and the most recent configure decides
		// where later reads and writes go.
		SettingFile.fileDir = home.toString();
		EWN_SettingFile setting = new EWN_SettingFile();
		// The file is read first, so settings not assigned below keep the values that were read.
		setting.readSettingFile();
		setting.account = account;
		setting.password = "pw";
		setting.ip = "127.0.0.1";
		setting.startMode = mode;
		setting.repeatTime = 3;
		setting.searchPath = search;
		// The settings are written, so a process started in home reads them as a user's saved
		// settings.
		setting.writeSettingFile();
		return setting;
	}

	/** The program started as a user starts it, in its own directory, typing input. */
	static Process start(Path home, String input, String... args) throws Exception {
		// The child uses this JVM's class path, so it runs the code under test.
		List<String> command = new ArrayList<>(List.of("java", "-cp", System.getProperty("java.class.path"), "ewn.EWN_Main"));
		command.addAll(List.of(args));
		// The input goes to a file that becomes the child's standard input. When the input runs
		// out, the console menu ends through the NoSuchElementException that main catches.
		Files.writeString(home.resolve("in.txt"), input);
		// stderr is merged into out.txt, so the assertions can read all of the child's output from
		// one file.
		return new ProcessBuilder(command).directory(home.toFile()).redirectErrorStream(true)
				.redirectInput(home.resolve("in.txt").toFile()).redirectOutput(home.resolve("out.txt").toFile()).start();
	}

	/** Hosts a room in this process (program path home) while the guest enters it with -play 2. */
	EWN_Game hostRoom(String guestSearch) throws Exception {
		return hostRoom(guestSearch, configure(dir.resolve("host"), "alice", SettingFile.STARTMODE.OPEN, SAMPLE));
	}

	EWN_Game hostRoom(String guestSearch, EWN_SettingFile setting) throws Exception {
		Path home = dir.resolve("host"), other = dir.resolve("guest");
		configure(other, "bob", SettingFile.STARTMODE.ENTER, guestSearch);
		// The host's records are written under home because ProgramPath reads this property.
		System.setProperty("program.path", home.toString());
		Server server = EWN_Main.login(setting);
		EWN_Game game = new EWN_Game(server, setting, null, new Room_SettingFile(), true, false, null);
		// another room is listed first: the guest enters room 2, the host's
		EWN_SettingFile decoy = configure(dir.resolve("decoy"), "carol", SettingFile.STARTMODE.OPEN, SAMPLE);
		// The decoy game is built only to produce its open-room text. The decoy's room is opened
		// here before the host's game runs, so it gets room 1.
		EWN_Main.login(decoy).request(new Packet(Action.OpenRoom,
				new EWN_Game(null, decoy, null, null, true, false, null).genOpenRoomInfo() + "\nNo"));
		guest = start(other, "", "-play", "2");
		Thread host = new Thread(game::run);
		host.start();
		// join gives up after 90 s without failing. The guest wait below is the one that asserts.
		host.join(90000);
		assertTrue(guest.waitFor(30, TimeUnit.SECONDS));
		return game;
	}

	static Path recordDir(Path home) throws Exception {
		// The room's directory is the first entry found, and the tests assume exactly one room was
		// played there.
		try (var dirs = Files.list(home.resolve("Board").resolve("EinSteinChess"))) {
			return dirs.findFirst().orElseThrow();
		}
	}

	static List<String> files(Path recordDir) throws Exception {
		try (var files = Files.list(recordDir)) {
			// Names are sorted, so round files come in round order, and the tests rely on the
			// summary file sorting after them.
			return files.map(f -> f.getFileName().toString()).sorted().toList();
		}
	}

	@Test
	void twoClientsPlayAWholeRoom() throws Exception {
		EWN_Game game = hostRoom(SAMPLE);
		String result = game.getFinishInfo();
		assertTrue(Files.readString(dir.resolve("guest").resolve("out.txt")).contains("Game Finish: "));

		List<String> host = files(recordDir(dir.resolve("host"))), guestFiles = files(recordDir(dir.resolve("guest")));
		assertEquals(4, host.size());
		assertEquals(4, guestFiles.size());
		String info = host.get(3);
		int[] w = wdl(info), l = wdl(guestFiles.get(3));
		assertEquals(String.format("%dW / %dD / %dL", w[0], w[1], w[2]), result);
		// The guest's counts are the host's counts reversed: its wins are the host's losses.
		assertEquals(List.of(w[0], w[1], w[2]), List.of(l[2], l[1], l[0]));
		// The three rounds come from the repeatTime of 3 that configure writes.
		assertEquals(3, w[0] + w[1] + w[2]);
		List<String> lines = Files.readAllLines(recordDir(dir.resolve("host")).resolve(info));
		assertEquals(3, lines.size());
		for (int i = 0; i < 3; i++) {
			assertTrue(lines.get(i).startsWith((i + 1) + " alice vs bob "), lines.get(i));
			assertTrue(host.get(i).startsWith((i + 1) + " "), host.get(i));
		}
		String record = Files.readString(recordDir(dir.resolve("host")).resolve(host.get(0)));
		assertTrue(record.contains("* order RB") && record.contains("* Result "), record);
	}

	static int[] wdl(String info) {
		// Every run of non-digits becomes a space, and the first three numbers are kept. For
		// example, "2W / 1D / 0L" yields 2, 1, 0.
		String[] n = info.replaceAll("[^0-9]+", " ").trim().split(" ");
		return new int[] { Integer.parseInt(n[0]), Integer.parseInt(n[1]), Integer.parseInt(n[2]) };
	}

	@Test
	void anIllegalMoveLosesTheRound() throws Exception {
		Path bad = dir.resolve("bad_search.sh");
		// The script answers ini with six squares, every get with A1 A1, and any other command
		// with ok. exit ends it.
		Files.writeString(bad, "#!/bin/sh\nwhile read cmd arg rest; do\n case $cmd in\n"
				+ "  ini) echo E5 D5 C5 E4 D4 E3;;\n  get) echo A1 A1;;\n  exit) exit 0;;\n  *) echo ok;;\n esac\ndone\n");
		bad.toFile().setExecutable(true);
		EWN_Game game = hostRoom(bad.toString());
		// The host wins all three rounds.
		assertEquals("3W / 0D / 0L", game.getFinishInfo());
		assertTrue(files(recordDir(dir.resolve("host"))).contains("1 alice_win IllegalAction(NOT_YOUR_PIECE).txt"));
	}

	@Test
	void aSearchThatDoesNotExistIsAConnectError() throws Exception {
		Path home = dir.resolve("host");
		// The search path names a file that is not there.
		EWN_SettingFile setting = configure(home, "alice", SettingFile.STARTMODE.OPEN, dir.resolve("none").toString());
		System.setProperty("program.path", home.toString());
		EWN_Game game = new EWN_Game(EWN_Main.login(setting), setting, null, new Room_SettingFile(), true, false, null);
		Thread host = new Thread(game::run);
		host.start();
		host.join(10000);
		// run must end within 10 s, and no Board directory may be created, so no record is
		// written.
		assertTrue(!host.isAlive());
		assertTrue(!Files.exists(home.resolve("Board")));
	}

	@Test
	void withLocalServerTheEnteringPlayerFinishesItsRoundsToo() throws Exception {
		localServer.stop(); // the host runs the server itself
		EWN_SettingFile setting = configure(dir.resolve("host"), "alice", SettingFile.STARTMODE.OPEN, SAMPLE);
		setting.localServer = true;
		configure(dir.resolve("guest"), "bob", SettingFile.STARTMODE.ENTER, SAMPLE);
		System.setProperty("program.path", dir.resolve("host").toString());
		// playConsole starts the LocalServer itself, because the setting asks for one.
		Thread host = new Thread(() -> EWN_Main.playConsole(setting, new Room_SettingFile(), false, null));
		host.start();
		for (int i = 0; i < 100 && !Files.exists(dir.resolve("host").resolve("Board")); i++) // the server is up once the room plays
			Thread.sleep(100);
		guest = start(dir.resolve("guest"), "", "-play", "1");
		host.join(90000);
		assertTrue(guest.waitFor(30, TimeUnit.SECONDS));
		// The totals are read from the guest's console output, because the guest also has to
		// finish all three rounds.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("Game Finish: (\\d+)W / (\\d+)D / (\\d+)L")
				.matcher(Files.readString(dir.resolve("guest").resolve("out.txt")));
		assertTrue(m.find());
		assertEquals(3, Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(3)));
	}

	/** A contest room window's player plays room after room against a console player's contest menu. */
	@Test
	void contestPlayersPlayRoomAfterRoom() throws Exception {
		Path home = dir.resolve("host"), other = dir.resolve("guest");
		EWN_SettingFile setting = configure(other, "bob", SettingFile.STARTMODE.OPEN, SAMPLE);
		setting.roomType = SettingFile.ROOMTYPE.CONTEST;
		setting.writeSettingFile();
		guest = start(other, "13\n3\n3\n0\n0\n", "-cli"); // Start, then the contest menu's Start twice
		EWN_SettingFile player = configure(home, "alice", SettingFile.STARTMODE.OPEN, SAMPLE);
		player.roomType = SettingFile.ROOMTYPE.CONTEST;
		Room_SettingFile roomSetting = new Room_SettingFile();
		// cleanLastDebug is set to YES.
		roomSetting.cleanLastDebug = Room_SettingFile.CleanLastDebug.YES;
		System.setProperty("program.path", home.toString());
		Server server = EWN_Main.login(player);
		EWN_Room[] room = new EWN_Room[1];
		// The room window is built on the event thread.
		SwingUtilities.invokeAndWait(() -> room[0] = new EWN_Room(server, player, roomSetting, null, null));
		try {
			for (int played = 0; played < 2; played++) {
				JButton start = contestStart();
				SwingUtilities.invokeAndWait(start::doClick);
				// The loop waits up to 60 s for Start to be enabled again. The assertion below
				// then takes an enabled button to mean the room has ended.
				for (int i = 0; i < 600 && !start.isEnabled(); i++)
					Thread.sleep(100);
				assertTrue(start.isEnabled());
				// After each room, no child process running the sample search may remain.
				assertTrue(ProcessHandle.current().children().noneMatch(p -> p.info().commandLine().orElse("").contains("sample_search")));
			}
		} finally {
			room[0].dispatchEvent(new WindowEvent(room[0], WindowEvent.WINDOW_CLOSING));
		}
		assertTrue(guest.waitFor(30, TimeUnit.SECONDS));
		try (var dirs = Files.list(home.resolve("Board").resolve("EinSteinChess"))) {
			List<Path> played = dirs.toList();
			// Each contest room gets its own directory, so two rooms give two directories.
			assertEquals(2, played.size());
			for (Path rooms : played) {
				int[] w = wdl(files(rooms).get(2));
				// In each directory, the name at sorted index 2 is read for the counts, and they
				// must add up to 2.
				assertEquals(2, w[0] + w[1] + w[2], rooms.toString());
			}
		}
		// Splitting on the phrase gives one more piece than the number of times it appears, so the
		// guest printed it twice.
		assertEquals(2, Files.readString(other.resolve("out.txt")).split("Contest finished: ").length - 1);
	}

	/** The Start button of the contest dialog that is showing. */
	static JButton contestStart() throws Exception {
		// The loop searches up to 100 times, 100 ms apart (10 s), through every open window. It
		// looks in the showing contest dialog's top-level panels for the button labelled Start.
		for (int i = 0; i < 100; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof EWN_Contest && w.isShowing())
					for (Component c : ((EWN_Contest) w).getContentPane().getComponents())
						if (c instanceof JPanel)
							for (Component b : ((JPanel) c).getComponents())
								if (b instanceof JButton && ((JButton) b).getText().equals("Start"))
									return (JButton) b;
		throw new AssertionError("no contest dialog");
	}

	@Test
	void aRoomStartsFromAnUnfinishedGamesRecord() throws Exception {
		EWN_SettingFile setting = configure(dir.resolve("host"), "alice", SettingFile.STARTMODE.OPEN, SAMPLE);
		setting.repeatTime = 1;
		EWN_ProcessRecord temp = new EWN_ProcessRecord(1, "A1,B1,C1,A2,B2,A3,E5,D5,C5,E4,D4,E3,0,0", setting, "RB");
		temp.setDir(dir.toString());
		temp.setPlayerName(new String[] { "alice", "bob" });
		// Two moves are recorded before the temp file is written, so the game can start from
		// there.
		temp.addData("R 3 C1 D2,1,2,1000,1500,0,4,x,0", true);
		temp.addData("B 4 E4 D3,2,1,1500,2100,0,2,x,0", false);
		temp.writeTempFile("", "", "", "");
		setting.midBoard = EWN_SettingFile.MIDBOARD.CUSTOM;
		// The board file is the one writeTempFile left in dir, named by the round number.
		setting.boardPath = dir.resolve("1 temp.txt").toString();
		hostRoom(SAMPLE, setting);
		String record = Files.readString(recordDir(dir.resolve("host")).resolve(files(recordDir(dir.resolve("host"))).get(0)));
		// The new record keeps the two loaded moves and goes on with a third.
		assertTrue(record.contains("* 1. R 3 C1 D2\n* 2. B 4 E4 D3\n* 3. "), record);
		assertTrue(record.contains("* Result "), record);
	}

	@Test
	void aBoardFileThatIsNoUnfinishedGameIsAnError() throws Exception {
		EWN_SettingFile setting = configure(dir.resolve("host"), "alice", SettingFile.STARTMODE.OPEN, SAMPLE);
		setting.midBoard = EWN_SettingFile.MIDBOARD.CUSTOM;
		EWN_Game game = new EWN_Game(null, setting, null, new Room_SettingFile(), true, false, null);
		Path finished = dir.resolve("1 alice_win ChessTotheCorner.txt");
		Files.writeString(finished, "* 6:18pm Dec 10, 2026\n* alice vs bob\n* order RB\n* board 5 6\n* time 240 0 0\n"
				+ "* ini A1 B1 C1 A2 B2 A3 E5 D5 C5 E4 D4 E3\n* 1. R 3 C1 D2\n* Result alice_win ChessTotheCorner\n0. 1\n1. 2\n");
		setting.boardPath = finished.toString();
		Warning w = assertThrows(Warning.class, game::getInitBoard);
		assertEquals("THIS GAME HAD BEEN FINISHED", w.getMessage());
		setting.boardPath = dir.resolve("none.txt").toString();
		// A missing file gives a BOARD_FORMAT_ERROR, not a file error.
		assertEquals(Warning.Type.BOARD_FORMAT_ERROR, assertThrows(Warning.class, game::getInitBoard).getType());
	}

	@Test
	void aSearchConnectsOnTheDebugPort() throws Exception {
		AI[] ai = new AI[1];
		Thread listen = new Thread(() -> {
			try {
				ai[0] = new AI("", "", null, true);
			} catch (Warning w) {
				throw new AssertionError(w);
			}
		});
		listen.start();
		// The one-second sleep lets the AI start first, before the search program is launched with
		// --connect.
		Thread.sleep(1000);
		Process search = new ProcessBuilder(SAMPLE, "--connect", "127.0.0.1:1234").start();
		listen.join(5000);
		// The name comes from the search program over the connection.
		assertEquals("SampleSearch", ai[0].getSearchName());
		ai[0].stopSearch();
		// After stopSearch, the search program exits within 5 s.
		assertTrue(search.waitFor(5, TimeUnit.SECONDS));
		// the connection is gone: asking again is a Warning, and stopping after it sends nothing more
		assertEquals(Warning.Type.SEARCH_SEND_ERROR, assertThrows(Warning.class, ai[0]::getSearchName).getType());
	}
}
