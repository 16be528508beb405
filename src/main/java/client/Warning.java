/*
 * A checked exception that pairs a Type category with a message; toString shows both, e.g.
 * "SERVER_ERROR: SEND DATA TO SERVER ERROR".
 */
package client;

public class Warning extends Exception {
	public enum Type {
		WEBSERVER_RECV_TIMEOUT,
		SEARCH_CONNECT_ERROR,
		SEARCH_FORMAT_ERROR,
		SEARCH_SEND_ERROR,
		SEARCH_RECV_ERROR,
		SEARCH_NO_RESPONSE,
		BOARD_FORMAT_ERROR,
		BOARD_FILE_EMPTY,
		WRITE_FILE_ERROR,
		SERVER_ERROR
	}

	private final Type type;

	public Warning(Type type, String message) {
		super(message);
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	@Override
	public String toString() {
		return String.format("%s: %s", type, getMessage());
	}
}
