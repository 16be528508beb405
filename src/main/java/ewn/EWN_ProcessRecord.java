/*
 * Keeps the record of one game and writes it to a text file for debugging. The constructor takes
 * one comma-separated string holding the starting board, the moves so far and the time stamps so
 * far. addData then appends each new move and its times, and counts how often each point value was
 * used. writeTempFile renders all of this, plus the given stdout and stderr texts, into "<round>
 * temp.txt" under a directory that every instance shares. modifyTimeStamp and shiftTimeStamp move
 * the stored time stamps by a common offset.
 */
package ewn;

import client.Message;
import client.ProcessRecord;
import client.SettingFile;
import client.Warning;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

class EWN_ProcessRecord extends ProcessRecord {
	private String fileName;
	/**
	 * Static, so setDir on any record changes the folder that every record writes to and deletes
	 * from.
	 */
	private static String dir;

	private ArrayList<String> moves; // display
	private String[] playerName;
	/**
	 * Indexed by point value, 1 to PiecesNum; slot 0 is not printed.
	 */
	private int[] num; // frequency of each point, display
	private int timeLimit, onePlyTime, PlyShare;
	private int BoardSize;
	private int PiecesNum;
	private String ColorOrder;
	private String start_time;
	private String[] board;
	private int Players;
	private ArrayList<Long> times;

	EWN_ProcessRecord(int round, String Board, SettingFile setting, String ColorOrder) {
		moves = new ArrayList<String>();
		times = new ArrayList<>();
		fileName = String.format("%d %s.txt", round, "temp");
		timeLimit = ((EWN_SettingFile) setting).timeLimit;
		onePlyTime = ((EWN_SettingFile) setting).onePlyTime;
		PlyShare = ((EWN_SettingFile) setting).plyShare;
		BoardSize = ((EWN_SettingFile) setting).BoardSize;
		PiecesNum = ((EWN_SettingFile) setting).PiecesNum;
		Players = Integer.parseInt(((EWN_SettingFile) setting).Players);

		num = new int[PiecesNum + 1];
		for (int i = 0; i < PiecesNum; ++i)
			num[i] = 0;

		String temp[] = Board.split(",");
		// The Board string is laid out as PiecesNum*Players board cells, then a move count and
		// that many moves, then a time count and that many times; with 6 pieces and 2 players,
		// index 12 holds the move count.
		board = new String[PiecesNum * Players];
		for (int i = 0; i < PiecesNum * Players; ++i)
			board[i] = temp[i];

		this.ColorOrder = ColorOrder;
		int step_size = Integer.parseInt(temp[PiecesNum * Players]);
		for (int i = 0; i < step_size; ++i)
			moves.add(temp[PiecesNum * Players + 1 + i]);

		int time_size = Integer.parseInt(temp[PiecesNum * Players + 1 + step_size]);
		for (int i = 0; i < time_size; ++i)
			times.add(Long.parseLong(temp[PiecesNum * Players + 1 + step_size + 1 + i]));

		Date now = new Date();
		// Formats the current time with lowercase "am"/"pm" markers in place of the locale's
		// defaults; this is the text written after "* " on the second line of the file.
		SimpleDateFormat format = new SimpleDateFormat("K:ma MMM d, y", Locale.ENGLISH);
		DateFormatSymbols symbols = new DateFormatSymbols(Locale.ENGLISH);
		symbols.setAmPmStrings(new String[] { "am", "pm" });
		format.setDateFormatSymbols(symbols);
		start_time = format.format(now);
	}

	@Override
	public synchronized void deleteTempFile() {
		File tempFile = new File(String.format("%s%s%s", dir, File.separator, fileName));
		tempFile.delete();
	}

	void setPlayerName(String[] playerName) {
		this.playerName = playerName;
	}

	void addData(String data, boolean isFirst) throws Warning {
		String move[] = data.split(",");/// order,new(x y),board,step_time,total_spent_time
		moves.add(move[0]);
		// The second space-separated token of the move is the point value whose counter goes up; a
		// value above PiecesNum would fall outside num.
		++num[Integer.parseInt(move[0].split(" ")[1])];
		// The first move adds two stamps (step time and total spent time); every later move adds
		// only the total, so the list grows by one per move after the first.
		if (isFirst) {
			times.add(Long.parseLong(move[3]));
			times.add(Long.parseLong(move[4]));
		} else {
			times.add(Long.parseLong(move[4]));
		}
	}

	void setColorOrder(String ColorOrder) {
		this.ColorOrder = ColorOrder;
	}

	/**
	 * Write the processed information of the game, followed by the given output
	 * stamps and texts, to the temp file in 'dir'.
	 * 
	 * @throws Warning if the file cannot be written
	 */
	synchronized void writeTempFile(String stdout_stamp, String stderr_stamp, String stdout, String stderr)
			throws Warning {
		try {
			// write the file
			StringBuilder sb = new StringBuilder();
			BufferedWriter BW = new BufferedWriter(new FileWriter(String.format("%s%s%s", dir, File.separator, fileName)));
			sb.append("This is TEMPORARILY file. You can use it for DEBUG.");
			sb.append(System.getProperty("line.separator"));
			sb.append(String.format("* %s", start_time));
			sb.append(System.getProperty("line.separator"));
			for (int i = 0; i < playerName.length; ++i) {
				if (i != 0)
					sb.append(" vs ");
				sb.append(playerName[i]);
			}
			sb.append(System.getProperty("line.separator"));

			sb.append(String.format("* order %s", ColorOrder));
			sb.append(System.getProperty("line.separator"));
			sb.append(String.format("* board %d %d", BoardSize, PiecesNum));
			sb.append(System.getProperty("line.separator"));
			sb.append(String.format("* time %d %d %d", timeLimit, onePlyTime, PlyShare));
			sb.append(System.getProperty("line.separator"));
			sb.append("* ini");
			for (int i = 0; i < PiecesNum * Players; ++i)
				sb.append(String.format(" %s", board[i]));
			sb.append(System.getProperty("line.separator"));

			for (int i = 0; i < moves.size(); ++i) {
				sb.append(String.format("* %d. %s", i + 1, moves.get(i)));
				sb.append(System.getProperty("line.separator"));
			}
			// The comment line appears only once at least one move has been recorded.
			if (moves.size() > 0) {
				sb.append("* Comment 0 0");
				sb.append(System.getProperty("line.separator"));
			}
			// Time stamps are numbered from 0, while moves above are numbered from 1.
			for (int i = 0; i < times.size(); ++i) {
				sb.append(String.format("%d. ", i));
				sb.append(times.get(i));
				sb.append(System.getProperty("line.separator"));
			}
			sb.append(System.getProperty("line.separator"));
			sb.append("Points   Total");
			sb.append(System.getProperty("line.separator"));
			for (int i = 1; i <= PiecesNum; ++i) {
				// Point 3 used 12 times prints as "   03      0012".
				sb.append(String.format("   %02d      %04d", i, num[i]));
				sb.append(System.getProperty("line.separator"));
			}
			BW.write(sb.toString());
			BW.write(stdout_stamp);
			BW.write(System.getProperty("line.separator"));
			BW.write(stdout);
			BW.write(stderr_stamp);
			BW.write(System.getProperty("line.separator"));
			BW.write(stderr);
			BW.write("###");
			BW.write(System.getProperty("line.separator"));
			BW.flush();
			BW.close();
		} catch (IOException e) {
			Message.printError("ERROR: WRITE TEMP BOARD TXT");
			Message.printError(String.format("BOARDNAME: %s\n", fileName));
			e.printStackTrace();
			throw new Warning(Warning.Type.WRITE_FILE_ERROR, "WRITE TEMP BOARD TXT ERROR");
		}
	}

	void setDir(String dir) {
		EWN_ProcessRecord.dir = dir;
	}

	void modifyTimeStamp(long firstTime) {
		// Fails on an empty list, since there is no last stamp to read.
		long diff_time = firstTime - times.get(times.size() - 1);

		// Drops the last stamp, then moves the rest by the same offset; for example, [100, 250,
		// 400] with firstTime 1000 gives an offset of 600 and ends as [700, 850].
		times.remove(times.size() - 1);
		for (int i = 0; i < times.size(); ++i)
			times.set(i, times.get(i) + diff_time);
	}

	void shiftTimeStamp(long lastTimeStamp) {
		long diff_time = lastTimeStamp - times.get(times.size() - 1);

		// Only moves stamps forward: [100, 250] with lastTimeStamp 300 becomes [150, 300], while a
		// value of 200 leaves the list as it is.
		if (diff_time > 0L) {
			for (int i = 0; i < times.size(); ++i)
				times.set(i, times.get(i) + diff_time);

		}
	}

}
