package client;

/** The framework's packet actions (0..21); a game adds its own from 22 on. */
public class Action {
	public final static short
		None = 0,
		Login = 1,
		OpenRoom = 2,
		RoomList = 3,
		EnterRoom = 4,
		ContestReady = 5,
		ContestCancel = 6,
		Error = 20;

	/**
	 * Indexed by action number: its 22 entries cover 0..21, and a number with no name maps to an
	 * empty string.
	 */
	public final static String[] ActionName =
		{
			"None",
			"Login",
			"OpenRoom",
			"RoomList",
			"EnterRoom",
			"ContestReady",
			"ContestCancel",
			"", "", "", "", "", "", "", "", "", "", "", "", "",
			"Error",
			""
		};
}
