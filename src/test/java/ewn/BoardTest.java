package ewn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import client.Packet;
import client.Room_SettingFile;
import client.SettingFile;
import client.Warning;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.jupiter.api.Test;

/** The socket side of the board page: a WebSocket client plays the page's part. */
class BoardTest {
	/** A page that answers what a human would: its pieces, its move, a die. */
	static class Page extends WebSocketClient {
		final LinkedBlockingQueue<String> got = new LinkedBlockingQueue<>();

		Page(String address) throws Exception {
			super(new URI(address));
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
		}

		@Override
		public void onMessage(String message) {
			got.add(message);
			if (message.startsWith("ini "))
				send("A1 B1 C1 A2 B2 A3");
			else if (message.startsWith("get "))
				send("B2 C3");
			else if (message.equals("askNum"))
				send("askNum 4");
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
		System.setProperty("program.path", new File("").getAbsolutePath());
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		new Thread(start).start();
		Matcher m = Pattern.compile("Board: (http://[^:]+:\\d+/)\\?ws=(\\d+)").matcher("");
		for (int i = 0; i < 100 && !m.reset(printed.toString()).find(); i++)
			Thread.sleep(50);
		System.setOut(out);
		assertTrue(new String(new URL(m.group(1)).openStream().readAllBytes()).contains("<title>EinSteinChess"));
		Page page = new Page("ws://127.0.0.1:" + m.group(2));
		assertTrue(page.connectBlocking(5, TimeUnit.SECONDS));
		return page;
	}

	@Test
	void aHumanPlaysThroughThePage() throws Exception {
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
		assertEquals("R,A1 B1 C1 A2 B2 A3", ini.getData());
		assertEquals(23, ini.getAction());
		Packet move = human[0].askMove("5", "A1 B1 C1 A2 B2 A3 E5 D5 C5 E4 D4 E3");
		assertEquals(26, move.getAction());
		assertEquals("B2 C3", move.getData());
		assertEquals("get R 5 A1 B1 C1 A2 B2 A3 E5 D5 C5 E4 D4 E3", last(page, "get"));
		assertEquals("askNum 4", human[0].askNum());
		human[0].stopSearch();
	}

	static String last(Page page, String prefix) throws InterruptedException {
		String message;
		while ((message = page.got.poll(5, TimeUnit.SECONDS)) != null)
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
		Warning w = assertThrows(Warning.class, () -> board[0].recv(100));
		assertEquals(Warning.Type.WEBSERVER_RECV_TIMEOUT, w.getType());
		board[0].SetBoard(5, 6, 2);
		assertEquals("set_board 5 6 2", last(page, "set_board"));
		board[0].stopWebServer();
		assertEquals("close", last(page, "close"));
	}
}
