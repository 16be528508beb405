/*
 * Runs a local page server and a WebSocket endpoint on ports the system picks, so a browser page
 * can show the game and send moves back as text frames. start() brings the WebSocket server up
 * first and waits for its onStart, then starts the HTTP server, then publishes an address whose
 * query carries the WebSocket port. Incoming frames land in a shared queue that recv() drains in
 * arrival order, and send() writes to the one current connection. The conn field and the stopping
 * flag are shared between the library's socket threads and the game thread, and the object's
 * monitor wakes start_and_wait_Connect when a page connects or the server stops.
 */
package client;

import com.sun.net.httpserver.HttpServer;

import java.awt.Desktop;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * The board page's server: an HTTP server hands out the game's page, which talks to the
 * client over a WebSocket (text frames). The page's messages are read with recv().
 */
public abstract class BoardWebSocketServer {
	protected Room_SettingFile.BoardOpenType type;
	protected SettingFile.STARTMODE startMode;
	protected Room room;
	protected Game game;
	protected String gameName;
	protected boolean isCLI;
	protected boolean isPlay;
	protected boolean needCloseWeb;

	private WebSocketServer webSocket;
	private HttpServer http;
	/**
	 * The page's socket, replaced by each new connection; volatile because socket threads write it
	 * while the game thread reads it in send and in the wait loop.
	 */
	private volatile WebSocket conn;
	/**
	 * Set by stopWebServer before anything is closed, so a close during shutdown does not start
	 * boardCloseErrorListener, and the connect wait ends.
	 */
	private volatile boolean stopping = false;
	/**
	 * Unbounded queue filled by onMessage; frames from every connection stay in order until recv
	 * takes them, and nothing here clears it on reconnect.
	 */
	private final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<>();

	public BoardWebSocketServer(Room_SettingFile.BoardOpenType type, SettingFile.STARTMODE startMode, Room room,
			Game game, String gameName, boolean isCLI, boolean isPlay, boolean needCloseWeb) throws Warning {
		this.type = type;
		this.startMode = startMode;
		this.room = room;
		this.game = game;
		this.gameName = gameName;
		this.isCLI = isCLI;
		this.isPlay = isPlay;
		this.needCloseWeb = needCloseWeb;
	}

	/** Starts the servers and opens the page (BROWSER) or shows its address (REMOTE). */
	public void start() throws Warning {
		// Counted down in onStart; start waits on it so the WebSocket port is bound before it goes
		// into the page address.
		CountDownLatch started = new CountDownLatch(1);
		// Port 0 lets the system choose a free port, which getPort reports once the server is
		// running.
		webSocket = new WebSocketServer(new InetSocketAddress(0)) {
			@Override
			public void onOpen(WebSocket c, ClientHandshake handshake) {
				Message.printInfo("Board connected: %s", c.getRemoteSocketAddress());
				// The newest page becomes the connection, and notifyAll on the outer object wakes
				// start_and_wait_Connect.
				conn = c;
				synchronized (BoardWebSocketServer.this) {
					BoardWebSocketServer.this.notifyAll();
				}
			}

			@Override
			public void onClose(WebSocket c, int code, String reason, boolean remote) {
				// Only the current page counts: an older socket closing after a newer one
				// connected is ignored.
				if (c != conn)
					return;
				conn = null;
				Message.printInfo("Board disconnected");
				// Outside a shutdown a lost page is reported on a new thread, so the listener does
				// not run on the library's socket thread.
				if (!stopping)
					new Thread(BoardWebSocketServer.this::boardCloseErrorListener).start();
			}

			@Override
			public void onMessage(WebSocket c, String message) {
				Message.printInfo("Board Recv: %s", message);
				messages.add(message);
			}

			@Override
			public void onError(WebSocket c, Exception e) {
				Message.printError("#ERROR: BOARD WEBSOCKET %s", e);
			}

			@Override
			public void onStart() {
				started.countDown();
			}
		};
		// Allows binding while an earlier socket on the same address is still closing.
		webSocket.setReuseAddr(true);
		webSocket.start();
		try {
			// Ten seconds without onStart fails the start, which the catch below turns into a
			// Warning.
			if (!started.await(10, TimeUnit.SECONDS))
				throw new IOException("WebSocket server did not start");
			// The HTTP port is also system-chosen; backlog 0 means the system default.
			http = HttpServer.create(new InetSocketAddress(0), 0);
			http.createContext("/", exchange -> {
				// the game's page at "/", the files beside it (its script) by name
				Path page = Paths.get(getHtmlFileName());
				// Only the last path segment is used: "/" has no file name and serves the page,
				// while "/a/b.js" looks for b.js next to the page.
				String name = Paths.get(exchange.getRequestURI().getPath()).getFileName() == null ? ""
						: Paths.get(exchange.getRequestURI().getPath()).getFileName().toString();
				Path file = name.isEmpty() ? page : page.resolveSibling(name);
				// A missing file gives an empty body, which the status line below turns into 404
				// with no body (length -1); an empty existing file is treated the same way.
				byte[] body = Files.exists(file) ? Files.readAllBytes(file) : new byte[0];
				// The content type is chosen by extension: .js, then .css, otherwise text/html.
				String type = file.toString().endsWith(".js") ? "text/javascript"
						: file.toString().endsWith(".css") ? "text/css" : "text/html";
				exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
				exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			});
			http.start();
		} catch (IOException | InterruptedException e) {
			Message.printError("#ERROR: START BOARD SERVER %s", e);
			throw new Warning(Warning.Type.SERVER_ERROR, "START BOARD SERVER ERROR");
		}
		// Reached only after both servers are up, since showPage reads both ports.
		showPage();
	}

	private void showPage() {
		// Loopback is enough when the page opens on this machine; REMOTE uses this host's address
		// so another machine can reach it, and keeps loopback if the lookup fails.
		String host = "127.0.0.1";
		if (type == Room_SettingFile.BoardOpenType.REMOTE)
			try {
				host = InetAddress.getLocalHost().getHostAddress();
			} catch (IOException e) {
			}
		String address = String.format("http://%s:%d/?ws=%d", host, http.getAddress().getPort(), webSocket.getPort());
		Message.printInfo("Board address: %s", address);
		boolean opened = false;
		// Only BROWSER tries the system browser, and only where Desktop supports browsing; a
		// failure falls through to showing the address.
		if (type == Room_SettingFile.BoardOpenType.BROWSER && Desktop.isDesktopSupported()
				&& Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
			try {
				Desktop.getDesktop().browse(new URI(address));
				opened = true;
			} catch (Exception e) {
				Message.printError("#ERROR: OPEN BROWSER %s", e);
			}
		if (!opened) {
			// Without a room window the address goes to the console; otherwise to the room's
			// Search tab and its title.
			if (isCLI || room == null)
				Message.printCLI("Board: %s", address);
			else {
				room.setConnectInfo(String.format("Board: %s", address));
				room.changeTitle(String.format("Board: %s", address));
			}
		}
	}

	/** Starts and returns once the page is connected. */
	public void start_and_wait_Connect() throws Warning {
		start();
		synchronized (this) {
			// Loops because wait can wake spuriously; it ends when a page connects, stopping is
			// set or the thread is interrupted, so returning does not prove a connection.
			while (conn == null && !stopping)
				try {
					wait();
				} catch (InterruptedException e) {
					break;
				}
		}
	}

	public void send(String data) throws Warning {
		Message.printInfo("Board Send: %s", data);
		// Reads the volatile field once so the checks and the send use the same socket; with no
		// open page the data is logged and dropped.
		WebSocket c = conn;
		if (c != null && c.isOpen())
			c.send(data);
	}

	public String recv() throws Warning {
		try {
			// Blocks with no time limit until a frame arrives; an interrupt becomes a Warning.
			return messages.take();
		} catch (InterruptedException e) {
			throw new Warning(Warning.Type.WEBSERVER_RECV_TIMEOUT, "BOARD RECV INTERRUPTED");
		}
	}

	public String recv(int timeoutMillis) throws Warning {
		String message = null;
		try {
			// poll returns null when the time runs out; an interrupt also leaves message null and
			// is reported as a timeout.
			message = messages.poll(timeoutMillis, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
		}
		if (message == null)
			throw new Warning(Warning.Type.WEBSERVER_RECV_TIMEOUT, "BOARD RECV TIMEOUT");
		return message;
	}

	public void stopWebServer() {
		// Set and notified first, so a thread blocked in start_and_wait_Connect wakes and onClose
		// skips the error listener.
		stopping = true;
		synchronized (this) {
			notifyAll();
		}
		WebSocket c = conn;
		// The page is told to close itself only when needCloseWeb is set and it is still
		// connected.
		if (needCloseWeb && c != null && c.isOpen())
			c.send("close");
		try {
			// stop(500) gives the socket server up to half a second to close; the null checks
			// cover a start that failed before the servers were made.
			if (webSocket != null)
				webSocket.stop(500);
		} catch (InterruptedException e) {
		}
		if (http != null)
			http.stop(0);
	}

	/** The page of this game, served at the board's address. */
	protected abstract String getHtmlFileName();

	/** Called when the page goes away while the board is in use. */
	protected abstract void boardCloseErrorListener();
}
