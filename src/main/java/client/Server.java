/*
 * Opens a TCP connection to the given host on a fixed port and exchanges framed packets with it.
 * The static write and read encode and decode one frame on any stream. send and recv apply them to
 * this connection and turn IOException into a SERVER_ERROR Warning. request pairs one send with
 * the next recv, and login goes through request.
 */
package client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The TCP connection to the game server. A packet on the wire is its action (short),
 * the length of its data (int) and the data in UTF-8.
 */
public class Server {
	public static final int PORT = 8800;
	/**
	 * Milliseconds, and used only for connect; no read timeout is set, so recv can block
	 * indefinitely.
	 */
	private static final int CONNECT_TIMEOUT = 5000;

	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;

	public Server(String ip) throws Warning {
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(ip, PORT), CONNECT_TIMEOUT);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			Message.printError("#ERROR: CONNECT TO SERVER %s:%d", ip, PORT);
			throw new Warning(Warning.Type.SERVER_ERROR, String.format("CONNECT TO SERVER ERROR%n>>%s:%d", ip, PORT));
		}
		Message.printInfo("Connected to server %s:%d", ip, PORT);
	}

	public static void write(DataOutputStream out, Packet p) throws IOException {
		// The length is counted in UTF-8 bytes, not chars: "é" is one char but adds 2.
		byte[] data = p.getData().getBytes(StandardCharsets.UTF_8);
		// Locking on the stream keeps the three fields of one frame from interleaving with another
		// thread's frame on the same stream.
		synchronized (out) {
			out.writeShort(p.getAction());
			out.writeInt(data.length);
			out.write(data);
			out.flush();
		}
	}

	public static Packet read(DataInputStream in) throws IOException {
		short action = in.readShort();
		byte[] data = new byte[in.readInt()];
		// Blocks until every byte arrives; an end of stream throws EOFException, which recv
		// reports as a closed connection.
		in.readFully(data);
		return new Packet(action, new String(data, StandardCharsets.UTF_8));
	}

	public void send(Packet p) throws Warning {
		try {
			write(out, p);
		} catch (IOException e) {
			throw new Warning(Warning.Type.SERVER_ERROR, "SEND DATA TO SERVER ERROR");
		}
	}

	public Packet recv() throws Warning {
		try {
			return read(in);
		} catch (IOException e) {
			throw new Warning(Warning.Type.SERVER_ERROR, "THE CONNECTION TO THE SERVER IS CLOSED");
		}
	}

	/** Sends a request and returns the server's answer; an Error answer is a Warning. */
	public Packet request(Packet p) throws Warning {
		send(p);
		// The next packet read is taken as the reply, so requests on one connection must not
		// overlap.
		Packet reply = recv();
		if (reply.getAction() == Action.Error)
			throw new Warning(Warning.Type.SERVER_ERROR, reply.getData());
		return reply;
	}

	public void login(String account, String password, String gametype) throws Warning {
		// The fields are joined with commas, e.g. "a", "b", "G" is sent as "a,b,G"; returning
		// without a throw means the reply was not Action.Error.
		request(new Packet(Action.Login, String.format("%s,%s,%s", account, password, gametype)));
	}

	public void close() {
		try {
			// Closing also makes a recv blocked on another thread fail; an exception from close is
			// ignored.
			socket.close();
		} catch (IOException e) {
		}
	}
}
