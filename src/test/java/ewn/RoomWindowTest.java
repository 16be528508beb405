/*
 * Checks two parts of the room window. One test has two hosts open rooms on an in-process
 * LocalServer, then has a third account list the rooms and read them back. The other parses a game
 * record file into table rows and win counts.
 */
package ewn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import client.LocalServer;
import client.Room_SettingFile;
import client.Server;
import client.SettingFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the room window's room list and game records show. */
class RoomWindowTest {
	@TempDir
	Path dir;

	@Test
	void roomListShowsEachRoomsModes() throws Exception {
		LocalServer localServer = new LocalServer();
		localServer.start();
		try {
			EWN_SettingFile four = PlayRoomTest.configure(dir, "alice", SettingFile.STARTMODE.OPEN, "");
			four.Players = "4";
			four.BoardSize = 7;
			Server host = EWN_Main.login(four);
			EWN_Game game = new EWN_Game(host, four, null, new Room_SettingFile(), true, false, null);
			// The packet carries the room's comma-separated parameters, a newline, then the
			// initial board; the server splits on the first newline and keeps the board only when
			// the room's mid-board column is 1.
			host.request(new client.Packet(client.Action.OpenRoom, game.genOpenRoomInfo() + "\n" + game.getInitBoard()));
			EWN_SettingFile fixed = PlayRoomTest.configure(dir, "carol", SettingFile.STARTMODE.OPEN, "");
			fixed.boardmode = EWN_SettingFile.BOARDMODE.SYSTEM_Game;
			Server other = EWN_Main.login(fixed);
			game = new EWN_Game(other, fixed, null, new Room_SettingFile(), true, false, null);
			other.request(new client.Packet(client.Action.OpenRoom, game.genOpenRoomInfo() + "\n" + game.getInitBoard()));

			EWN_SettingFile entering = PlayRoomTest.configure(dir, "bob", SettingFile.STARTMODE.ENTER, "");
			EWN_GetRoomList list = new EWN_GetRoomList(EWN_Main.login(entering), "bob");
			List<String[]> rows = new ArrayList<>();
			// The server lists only rooms of this game type whose games have not started, in the
			// order they were opened, so alice's room comes first with ID 1.
			List<String> raw = list.get("EinSteinChess", "bob");
			// The -1 limit keeps the trailing empty field, so every row keeps all 18 columns,
			// including the empty random text at the end.
			for (String row : raw)
				rows.add(list.changeShowType(row.split(",", -1)));
			assertEquals(List.of("1", "Waiting", "alice", "NO", "NO", "3", "1", "FIXED", "FIXED", "240", "0", "0", "7", "6",
					"4", "PLAYER", "System", ""), Arrays.asList(rows.get(0)));
			assertEquals("2", rows.get(1)[14]);
			assertEquals("SYSTEM_Game", rows.get(1)[15]);

			EWN_Game enter = new EWN_Game(null, entering, null, new Room_SettingFile(), true, false, null);
			// With true the row is one already converted by changeShowType; the call copies the
			// room's player count and board mode into the entering player's settings.
			enter.setEnterRoomInfo(Arrays.asList(rows.get(0)), true);
			assertEquals("4", entering.Players);
			assertEquals(EWN_SettingFile.BOARDMODE.PLAYER, entering.boardmode);
			enter.setEnterRoomInfo(Arrays.asList(raw.get(1).split(",", -1)), false); // a raw row, as a contest pairing sends it
			assertEquals(EWN_SettingFile.BOARDMODE.SYSTEM_Game, entering.boardmode);
		} finally {
			// The server binds a fixed port, so it is stopped in finally even when an assertion
			// fails; otherwise the next start could not bind.
			localServer.stop();
		}
	}

	@Test
	void gameRecordsShowTheRoundsAndCountTheWins() throws Exception {
		Path info = dir.resolve("Game_2W0D1L.info");
		Files.write(info, List.of("1 alice vs bob alice_win ChessTotheCorner 6:18pm Dec 10, 2026",
				"2 alice vs bob bob_win NoMove 6:18pm Dec 10, 2026",
				"3 alice vs bob alice_win IllegalAction(NOT_YOUR_PIECE) 6:19pm Dec 10, 2026"));
		Map<String, Integer> wins = new HashMap<>();
		EWN_GameRecordList records = new EWN_GameRecordList(info.toString()) {
			@Override
			protected void updatePieValue(String name, int value) {
				wins.put(name, value);
			}
		};
		List<String[]> rows = records.readRecordFile();
		assertEquals(3, rows.size());
		// The result bob_win is shown as "bob win", and the time and date stay together as one
		// column.
		assertEquals(List.of("2", "alice vs bob", "bob win", "NoMove", "6:18pm Dec 10, 2026"), Arrays.asList(rows.get(1)));
		records.setChartValue();
		assertEquals(Map.of("alice", 2, "bob", 1), wins);
	}
}
