package client;

/** The framework's packet actions (0..21); a game adds its own from 22 on. */
public class Action {
	public final static short
		None = (short)0,
		Login = (short)1,
		OpenRoom = (short)2,
		RoomList = (short)3,
		EnterRoom = (short)4,
		ContestReady = (short)5,
		ContestCancel = (short)6,
		Error = (short)20;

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
