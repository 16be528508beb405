/*
 * Converts comma-separated room rows from the server into a form for a room-list table.
 * changeShowType maps numeric codes in fixed columns to enum names from EWN_SettingFile and merges
 * every field from index 17 onward into one RandomText cell, matching the 18 headers from
 * getColumnNames. chooseMainData reduces each raw row to ID, state, host and round, and checkLegel
 * accepts every room.
 */
package ewn;

import client.GetRoomList;
import client.Pair;
import client.Server;

import java.util.ArrayList;
import java.util.List;

public class EWN_GetRoomList extends GetRoomList {

	private String MyName;

	public EWN_GetRoomList(Server server, String MyName) {
		super(server);
		this.MyName = MyName;
	}

	@Override
	public String[] changeShowType(String[] showData) {
		// Requires at least 17 entries, since indices up to 16 are read below. Indices 0 to 16 are
		// copied first, so any code left unmatched below keeps its raw string.
		String[] newShowData = new String[showData.length];

		// Starting at "" keeps += from producing a leading "null".
		if (newShowData.length >= 18)
			newShowData[17] = "";
		for (int i = 0; i < showData.length; ++i) {
			if (i >= 17)
				newShowData[17] += showData[i] + ",";
			else
				newShowData[i] = showData[i];
		}
		if (newShowData.length >= 18)
			newShowData[17] = newShowData[17].substring(0, newShowData[17].length() - 1);
		// Only "0" gives NO; any other value gives YES.
		newShowData[3] = showData[3].equals("0") ? "NO" : "YES";

		// "1" and any unknown code fall through to CUSTOM.
		if (showData[4].equals("0"))
			newShowData[4] = EWN_SettingFile.MIDBOARD.NO.name();
		else if (showData[4].equals("2"))
			newShowData[4] = EWN_SettingFile.MIDBOARD.YES.name();
		else
			newShowData[4] = EWN_SettingFile.MIDBOARD.CUSTOM.name();

		newShowData[7] = showData[7].equals("0") ? EWN_SettingFile.COLORCHANGEMODE.RANDOM.name()
				: showData[7].equals("1") ? EWN_SettingFile.COLORCHANGEMODE.FIXED.name()
						: EWN_SettingFile.COLORCHANGEMODE.FAIR.name();

		newShowData[8] = showData[8].equals("0") ? EWN_SettingFile.FIRSTCHANGEMODE.RANDOM.name()
				: showData[8].equals("1") ? EWN_SettingFile.FIRSTCHANGEMODE.FIXED.name()
						: EWN_SettingFile.FIRSTCHANGEMODE.CYCLE.name();

		if (showData[15].equals("0"))
			newShowData[15] = EWN_SettingFile.BOARDMODE.PLAYER.name();
		else if (showData[15].equals("1"))
			newShowData[15] = EWN_SettingFile.BOARDMODE.SYSTEM_Game.name();
		else if (showData[15].equals("2"))
			newShowData[15] = EWN_SettingFile.BOARDMODE.SYSTEM_Cycle.name();
		else if (showData[15].equals("3"))
			newShowData[15] = EWN_SettingFile.BOARDMODE.SYSTEM_Fixed.name();

		if (showData[16].equals("0"))
			newShowData[16] = EWN_SettingFile.RANDOMMODE.System.name();
		else if (showData[16].equals("1"))
			newShowData[16] = EWN_SettingFile.RANDOMMODE.String.name();
		else if (showData[16].equals("2"))
			newShowData[16] = EWN_SettingFile.RANDOMMODE.Input.name();
		else if (showData[16].equals("3"))
			newShowData[16] = EWN_SettingFile.RANDOMMODE.Seed.name();
		else if (showData[16].equals("4"))
			newShowData[16] = EWN_SettingFile.RANDOMMODE.Optional.name();

		return newShowData;
	}

	@Override
	public String[] getColumnNames() {
		return new String[] { "Room ID", "Room State", "Host", "isHuman", "MidBoard", "Round", "UsedColor",
				"ColorChangeMode", "FirstChangeMode", "Time", "PlyTimeLimit", "GroupPly", "BoardSize", "PiecesNum",
				"Players", "BoardMode", "RandomMode", "RandomText" };
	}

	@Override
	public Pair<Boolean, String> checkLegel(List<String> roomInfo) {
		return Pair.makePair(true, "");
	}

	/**
	 * Each entry needs at least six comma fields. Fields 0, 1, 2 and 5 are kept, so
	 * "7,1,h,0,2,5,x" becomes "7,1,h,5".
	 */
	public ArrayList<String> chooseMainData(ArrayList<String> roomData) {
		ArrayList<String> main_roomData = new ArrayList<String>();
		for (String info : roomData) {
			String[] split_info = info.split(",");
			StringBuilder result = new StringBuilder();
			result.append(split_info[0]);	// RoomID
			result.append(",");
			result.append(split_info[1]);	// RoomState
			result.append(",");
			result.append(split_info[2]);	// Host
			result.append(",");
			result.append(split_info[5]);	// Round
			main_roomData.add(result.toString());
		}
		return main_roomData;
	}
}
