package client;

/** One message between client and game server: an action number and its text. */
public class Packet {
	private short action;
	private String data;

	public Packet() {
		this(Action.None, "");
	}

	public Packet(short action, String data) {
		this.action = action;
		this.data = data;
	}

	public short getAction() {
		return action;
	}

	public void setAction(short action) {
		this.action = action;
	}

	public String getData() {
		// A null text from either the constructor or setData reads back as an empty string, never
		// null.
		return data == null ? "" : data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Goes through getData, so a null text prints as empty.
		return String.format("Packet[%d: %s]", action, getData());
	}
}
