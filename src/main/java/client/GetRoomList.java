package client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Asks the server for the rooms that can be entered; the game says how to show them. */
public abstract class GetRoomList {
	protected Server server;

	public GetRoomList(Server server) {
		this.server = server;
	}

	/** The rows of the open rooms, comma-joined as the server sends them. */
	public ArrayList<String> get(String gametype, String account) throws Warning {
		String data = server.request(new Packet(Action.RoomList, String.format("%s,%s", gametype, account))).getData();
		ArrayList<String> rows = new ArrayList<>();
		if (!data.isEmpty())
			rows.addAll(Arrays.asList(data.split("\n")));
		return rows;
	}

	public abstract String[] changeShowType(String[] showData);

	public abstract String[] getColumnNames();

	public abstract Pair<Boolean, String> checkLegel(List<String> roomInfo);
}
