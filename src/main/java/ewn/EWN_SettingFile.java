/*
 * Keeps one game's client settings in step across three places: a UTF-8 properties file, a set of
 * Swing widgets handed in by the caller, and a text-console menu. readSettingFile fills the public
 * and inherited fields from the file, or from built-in defaults when the file is absent.
 * getInitSetting reads the file and then pushes those fields into the widgets, including which
 * widgets are enabled. setInitSetting does the reverse and saves the file. The console menus
 * change one field per action and write the whole file at once, so the file tracks each edit.
 */
package ewn;

import client.DynActionView;
import client.Message;
import client.Room_SettingFile;
import client.SettingFile;

import io.bretty.console.view.AbstractView;
import io.bretty.console.view.ActionView;
import io.bretty.console.view.MenuView;
import io.bretty.console.view.Validator;
import io.bretty.console.view.ViewConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Every value moves between three places through the same fields: the properties file, the Swing
 * widgets and the console menu. Enum constants are saved by name(), so renaming a constant makes
 * valueOf fail on files that already hold the old name.
 */
public class EWN_SettingFile extends SettingFile {
	/**
	 * Middle-board choice. In the widgets the order differs from the declaration: midBoard_1 means
	 * YES, midBoard_2 means NO and midBoard_3 means CUSTOM. Only CUSTOM enables the board path
	 * field and the Board Path menu item.
	 */
	public enum MIDBOARD {
		NO,
		YES,
		CUSTOM
	};

	public enum CONNECTMODE {
		AI,
		HUMAN
	};

	/**
	 * PLAYER is shown by boardmode_1. The three SYSTEM_ values all select boardmode_2, and the
	 * update-frequency combo box tells them apart by index: 0 is SYSTEM_Game, 1 is SYSTEM_Cycle, 2
	 * is SYSTEM_Fixed.
	 */
	public enum BOARDMODE {
		PLAYER,
		SYSTEM_Game,
		SYSTEM_Cycle,
		SYSTEM_Fixed
	};

	/**
	 * The declaration order matches timerMode_ComboBox indexes 0 to 5, which getInitSetting uses
	 * when it selects an entry. setInitSetting reads the entry text back, upper-cases it and
	 * matches it against these names. CUSTOM is the only mode that leaves the three time numbers
	 * open to hand editing.
	 */
	public enum TIMERMODE {
		NONE,
		ABSOLUTE,
		ONESTEP,
		BYOYMI,
		CANDIAN,
		CUSTOM
	};
	
	/**
	 * The five constants map in declaration order onto initColor_1 to initColor_5, so RANDOM is
	 * button 1 and GREEN is button 5.
	 */
	public enum INITCOLOR {
		RANDOM,
		RED,
		BLUE,
		YELLOW,
		GREEN
	};

	/**
	 * Same layout as INITCOLOR: initFirst_1 to initFirst_5 follow the declaration order.
	 */
	public enum INITFIRST {
		RANDOM,
		RED,
		BLUE,
		YELLOW,
		GREEN
	};
	
	/**
	 * Maps onto colorChangeMode_1 to colorChangeMode_3 in declaration order.
	 */
	public enum COLORCHANGEMODE {
		RANDOM,
		FIXED,
		FAIR
	};
	
	/**
	 * Maps onto firstChangeMode_1 to firstChangeMode_3 in declaration order.
	 */
	public enum FIRSTCHANGEMODE {
		RANDOM,
		FIXED,
		CYCLE
	};
	
	/**
	 * The declaration order matches randomMode_ComboBox indexes 0 to 4. Only String and Seed keep
	 * a user-entered RandomText. System, Input and Optional clear it when set from the widgets.
	 */
	public enum RANDOMMODE {
		System,
		String,
		Input,
		Seed,
		Optional
	};
	
	/**
	 * Public state shared by the file, widget and console paths. account, password, ip,
	 * searchPath, arg, roomType, startMode, localServer and repeatTime are not declared here; they
	 * are inherited fields.
	 */
	public MIDBOARD midBoard;
	public INITCOLOR initColor;
	public INITFIRST initFirst;
	public COLORCHANGEMODE colorChangeMode;
	public FIRSTCHANGEMODE firstChangeMode;
	/**
	 * Stored as text, not a number, because it is copied straight to and from the Players combo
	 * box item, for example "2".
	 */
	public String Players;
	/**
	 * timeLimit, onePlyTime and plyShare make up the three numbers shown in the Timer Mode label,
	 * for example Absolute (240/0/0).
	 */
	public int timeLimit;
	public CONNECTMODE connectMode;
	public boolean debugMode;
	public int onePlyTime;
	public int plyShare;
	public BOARDMODE boardmode;
	public RANDOMMODE randommode;
	public String RandomText;
	public int BoardSize;
	public int PiecesNum;
	public TIMERMODE timerMode;
	public String boardPath;
	
	/**
	 * Swing widgets owned by the caller's window. They are set only by the widget constructor, and
	 * getInitSetting and setInitSetting dereference them all.
	 */
	private JTextField account_Field;
	private JTextField password_Field;
	private JRadioButton roomType_1;
	private JRadioButton roomType_2;
	private JRadioButton startMode_1;
	private JRadioButton startMode_2;
	private JCheckBox localServer_CheckBox;
	/**
	 * Button 1 is YES, button 2 is NO and button 3 is CUSTOM, not the enum order.
	 */
	private JRadioButton midBoard_1;
	private JRadioButton midBoard_2;
	private JRadioButton midBoard_3;
	private JRadioButton connectMode_1;
	private JRadioButton connectMode_2;
	private JCheckBox DebugMode_CheckBox;
	private JRadioButton initColor_1;
	private JRadioButton initColor_2;
	private JRadioButton initColor_3;
	private JRadioButton initColor_4;
	private JRadioButton initColor_5;
	private JRadioButton initFirst_1;
	private JRadioButton initFirst_2;
	private JRadioButton initFirst_3;
	private JRadioButton initFirst_4;
	private JRadioButton initFirst_5;
	private JRadioButton colorChangeMode_1;
	private JRadioButton colorChangeMode_2;
	private JRadioButton colorChangeMode_3;
	private JRadioButton firstChangeMode_1;
	private JRadioButton firstChangeMode_2;
	private JRadioButton firstChangeMode_3;
	private JRadioButton boardmode_1;
	private JRadioButton boardmode_2;
	/**
	 * Its index picks which SYSTEM_ board mode applies when boardmode_2 is selected. It must hold
	 * at least three entries.
	 */
	private JComboBox<String> UpdateBoardFrequency_ComboBox;
	private JComboBox<String> timerMode_ComboBox;
	private JTextField timeLimit_Field;
	private JTextField onePlyTime_Field;
	private JTextField plyShare_Field;
	private JTextField repeatTime_Field;
	private JTextField BoardSize_Field;
	private JTextField PiecesNum_Field;
	private JComboBox<String> Players_ComboBox;
	private JComboBox<String> randomMode_ComboBox;
	private JTextField Random_Field;
	private JTextField ip_Field;
	private JTextField boardPath_Field;
	private JButton chooseBoardFile;
	private JTextField searchPath_Field;
	private JButton chooseSearchFile;
	private JTextField arg_Field;

	/**
	 * Only stores the widget references; nothing is read or shown until getInitSetting is called.
	 */
	public EWN_SettingFile(JTextField account_Field, JTextField password_Field, JRadioButton roomType_1, JRadioButton roomType_2, JRadioButton startMode_1, JRadioButton startMode_2, JCheckBox localServer_CheckBox, JRadioButton midBoard_1, JRadioButton midBoard_2, JRadioButton midBoard_3, JRadioButton connectMode_1, JRadioButton connectMode_2, JCheckBox DebugMode_CheckBox, JRadioButton initColor_1, JRadioButton initColor_2, JRadioButton initColor_3, JRadioButton initColor_4, JRadioButton initColor_5, JRadioButton initFirst_1, JRadioButton initFirst_2, JRadioButton initFirst_3, JRadioButton initFirst_4, JRadioButton initFirst_5, JRadioButton colorChangeMode_1, JRadioButton colorChangeMode_2, JRadioButton colorChangeMode_3, JRadioButton firstChangeMode_1, JRadioButton firstChangeMode_2, JRadioButton firstChangeMode_3, JRadioButton boardmode_1, JRadioButton boardmode_2, JComboBox<String> UpdateBoardFrequency_ComboBox, JComboBox<String> timerMode_ComboBox
	, JTextField timeLimit_Field, JTextField onePlyTime_Field, JTextField plyShare_Field, JTextField repeatTime_Field, JTextField BoardSize_Field, JTextField PiecesNum_Field, JComboBox<String> Players_ComboBox, JComboBox<String> randomMode_ComboBox, JTextField Random_Field, JTextField ip_Field, JTextField boardPath_Field, JButton chooseBoardFile, JTextField searchPath_Field, JButton chooseSearchFile, JTextField arg_Field)
	{
		super();
		// Builds the settings path from the inherited fileDir and the game name. With fileDir
		// "cfg", game name G and "/" as the separator, this gives cfg/G.config.
		this.fileName = String.format("%s%s%s.config", fileDir, File.separator, GameInfo.getGameName());
		this.gametype = GameInfo.getGameName();
		this.account_Field = account_Field;
		this.password_Field = password_Field;
		this.roomType_1 = roomType_1;
		this.roomType_2 = roomType_2;
		this.startMode_1 = startMode_1;
		this.startMode_2 = startMode_2;
		this.localServer_CheckBox = localServer_CheckBox;
		this.midBoard_1 = midBoard_1;
		this.midBoard_2 = midBoard_2;
		this.midBoard_3 = midBoard_3;
		this.connectMode_1 = connectMode_1;
		this.connectMode_2 = connectMode_2;
		this.DebugMode_CheckBox = DebugMode_CheckBox;
		this.initColor_1 = initColor_1;
		this.initColor_2 = initColor_2;
		this.initColor_3 = initColor_3;
		this.initColor_4 = initColor_4;
		this.initColor_5 = initColor_5;
		this.initFirst_1 = initFirst_1;
		this.initFirst_2 = initFirst_2;
		this.initFirst_3 = initFirst_3;
		this.initFirst_4 = initFirst_4;
		this.initFirst_5 = initFirst_5;
		this.colorChangeMode_1 = colorChangeMode_1;
		this.colorChangeMode_2 = colorChangeMode_2;
		this.colorChangeMode_3 = colorChangeMode_3;
		this.firstChangeMode_1 = firstChangeMode_1;
		this.firstChangeMode_2 = firstChangeMode_2;
		this.firstChangeMode_3 = firstChangeMode_3;
		this.boardmode_1 = boardmode_1;
		this.boardmode_2 = boardmode_2;
		this.UpdateBoardFrequency_ComboBox = UpdateBoardFrequency_ComboBox;
		this.timerMode_ComboBox = timerMode_ComboBox;
		this.timeLimit_Field = timeLimit_Field;
		this.onePlyTime_Field = onePlyTime_Field;
		this.plyShare_Field = plyShare_Field;
		this.repeatTime_Field = repeatTime_Field;
		this.BoardSize_Field = BoardSize_Field;
		this.PiecesNum_Field = PiecesNum_Field;
		this.Players_ComboBox = Players_ComboBox;
		this.randomMode_ComboBox = randomMode_ComboBox;
		this.Random_Field = Random_Field;
		this.ip_Field = ip_Field;
		this.boardPath_Field = boardPath_Field;
		this.chooseBoardFile = chooseBoardFile;
		this.searchPath_Field = searchPath_Field;
		this.chooseSearchFile = chooseSearchFile;
		this.arg_Field = arg_Field;
	}

	/**
	 * Used for file and console work only. The widget fields stay null here, so getInitSetting and
	 * setInitSetting cannot be used on an instance built this way.
	 */
	public EWN_SettingFile()
	{
		fileName = String.format("%s%s%s.config", fileDir, File.separator, GameInfo.getGameName());
		this.gametype = GameInfo.getGameName();
	}

	/**
	 * Loads every field from fileName when it exists, otherwise assigns defaults. A missing key
	 * falls back to its per-key default. An unknown enum name makes valueOf throw
	 * IllegalArgumentException, and non-numeric text makes parseInt throw NumberFormatException;
	 * neither is caught here.
	 */
	@Override
	public void readSettingFile() throws IOException {
		File f = new File(fileName);
		// Without this check the FileInputStream would throw on a first run. The else branch
		// supplies defaults instead.
		if ( f.exists() ) {
			Properties p = new Properties();
			// Read as UTF-8 through a Reader, which matches writeSettingFile, so non-ASCII account
			// names round-trip. Properties.load on a bare stream would assume ISO-8859-1.
			try (InputStreamReader reader = new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8)) {
				p.load(reader);
			} catch ( IOException e ) {
				Message.printError("#ERROR: READ DarkChess SETTING FILE");
				Message.printError("#FileName: %s", fileName);
				Message.printError(ExceptionUtils.getStackTrace(e));
				// The error is logged and then rethrown, so callers still see the failure and no
				// field is changed by a half-read file.
				throw e;
			}

			account = p.getProperty("Account", "");
			password = p.getProperty("Password", "");
			// The stored text must match a constant name exactly, including case, because valueOf
			// does no case folding.
			roomType = ROOMTYPE.valueOf(p.getProperty("RoomType",
					ROOMTYPE.GENERAL.name()));
			startMode = STARTMODE.valueOf(p.getProperty("StartMode",
					STARTMODE.OPEN.name()));
			localServer = Boolean.valueOf(p.getProperty("LocalServer", "false"));
			midBoard = MIDBOARD.valueOf(p.getProperty("MidBoard",
					MIDBOARD.NO.name()));
			connectMode = CONNECTMODE.valueOf(p.getProperty("ConnectMode",
					CONNECTMODE.AI.name()));
			debugMode = Boolean.valueOf(p.getProperty("DebugMode", "false"));
			// Integer keys such as this one throw NumberFormatException on text like "abc".
			repeatTime = Integer.parseInt(p.getProperty("RepeatTime", "100"));
			initColor = INITCOLOR.valueOf(p.getProperty("InitColor",
					INITCOLOR.RED.name()));
			initFirst = INITFIRST.valueOf(p.getProperty("InitFirst",
					INITFIRST.RED.name()));
			colorChangeMode = COLORCHANGEMODE.valueOf(p.getProperty("ColorChangeMode",
					COLORCHANGEMODE.FIXED.name()));
			firstChangeMode = FIRSTCHANGEMODE.valueOf(p.getProperty("FirstChangeMode",
					FIRSTCHANGEMODE.FIXED.name()));
			timerMode = TIMERMODE.valueOf(p.getProperty("TimerMode",
					TIMERMODE.ABSOLUTE.name()));
			// A file that exists but lacks TimeLimit gets 900, while the no-file branch below sets
			// 240.
			timeLimit = Integer.parseInt(p.getProperty("TimeLimit", "900"));
			onePlyTime = Integer.parseInt(p.getProperty("OnePlyTime", "0"));
			plyShare = Integer.parseInt(p.getProperty("PlyShare", "0"));
			BoardSize = Integer.parseInt(p.getProperty("BoardSize", "5"));
			PiecesNum = Integer.parseInt(p.getProperty("PiecesNum", "6"));
			boardmode = BOARDMODE.valueOf(p.getProperty("BoardMode",
					BOARDMODE.PLAYER.name()));
			Players = p.getProperty("Players", "2");
			randommode = RANDOMMODE.valueOf(p.getProperty("RandomMode",
					RANDOMMODE.System.name()));
			RandomText = p.getProperty("RandomText", "");
			ip = p.getProperty("IP", "");
			boardPath = p.getProperty("BoardPath", "");
			// A stored path that no longer exists on disk is reset to "", so the widgets and menus
			// never show a stale board file. searchPath gets the same check below.
			if ( !(new File(boardPath).exists()) ) {
				boardPath = "";
			}
			searchPath = p.getProperty("SearchPath", "");
			if ( !(new File(searchPath).exists()) ) {
				searchPath = "";
			}
			// Defaults to "" when the key is absent.
			arg = p.getProperty("Arg", "");

		} else {
			// Defaults for a first run with no settings file. Nothing is written here; the file
			// first appears on the next writeSettingFile call.
			account = "";
			password = "";
			roomType = ROOMTYPE.GENERAL;
			startMode = STARTMODE.OPEN;
			localServer = false;
			midBoard = MIDBOARD.NO;
			connectMode = CONNECTMODE.AI;
			debugMode = false;
			repeatTime = 100;
			initColor = INITCOLOR.RED;
			initFirst = INITFIRST.RED;
			colorChangeMode = COLORCHANGEMODE.FIXED;
			firstChangeMode = FIRSTCHANGEMODE.FIXED;
			timerMode = TIMERMODE.ABSOLUTE;
			// Same values as the ABSOLUTE preset in the console Timer Mode menu: 240, 0, 0.
			timeLimit = 240;
			onePlyTime = 0;
			plyShare = 0;
			BoardSize = 5;
			PiecesNum = 6;
			boardmode = BOARDMODE.PLAYER;
			Players = "2";
			randommode = RANDOMMODE.System;
			RandomText = "";
			ip = "";
			boardPath = "";
			searchPath = "";
		}
	}

	/**
	 * Saves every field under the same keys readSettingFile reads, so a write followed by a read
	 * restores the same state. Any enum or string field that is null makes setProperty throw
	 * NullPointerException before anything is written.
	 */
	@Override
	public void writeSettingFile() throws IOException {
		// The key names here must stay identical to those in readSettingFile, or a saved value
		// silently falls back to its default on the next read.
		Properties p = new Properties();
		p.setProperty("Account", account);
		p.setProperty("Password", password);
		p.setProperty("RoomType", roomType.name());
		p.setProperty("StartMode", startMode.name());
		p.setProperty("LocalServer", Boolean.toString(localServer));
		p.setProperty("MidBoard", midBoard.name());
		p.setProperty("ConnectMode", connectMode.name());
		p.setProperty("DebugMode", Boolean.toString(debugMode));
		p.setProperty("RepeatTime", Integer.toString(repeatTime));
		p.setProperty("InitColor", initColor.name());
		p.setProperty("InitFirst", initFirst.name());
		p.setProperty("ColorChangeMode", colorChangeMode.name());
		p.setProperty("FirstChangeMode", firstChangeMode.name());
		p.setProperty("TimerMode", timerMode.name());
		p.setProperty("TimeLimit", Integer.toString(timeLimit));
		p.setProperty("OnePlyTime", Integer.toString(onePlyTime));
		p.setProperty("PlyShare", Integer.toString(plyShare));
		p.setProperty("BoardSize", Integer.toString(BoardSize));
		p.setProperty("PiecesNum", Integer.toString(PiecesNum));
		p.setProperty("BoardMode", boardmode.name());
		p.setProperty("Players", Players);
		p.setProperty("RandomMode", randommode.name());
		p.setProperty("RandomText", RandomText);
		p.setProperty("IP", ip);
		p.setProperty("BoardPath", boardPath);
		p.setProperty("SearchPath", searchPath);
		p.setProperty("Arg", arg);

		// FileOutputStream truncates the existing file. The UTF-8 writer matches the reader used
		// in readSettingFile.
		try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8)) {
			p.store(writer, "USE FOR DarkChess INITIAL SETTING");
		} catch ( IOException e ) {
			Message.printError("#ERROR: WRITE DarkChess SETTING FILE");
			Message.printError("#FileName: %s", fileName);
			Message.printError(ExceptionUtils.getStackTrace(e));
			// As with reading, the error is logged and rethrown so the caller can react.
			throw e;
		}
	}

	/**
	 * Reads the file and then drives the widgets. First it sets which controls are enabled for the
	 * loaded room type, start mode, server and board choices. Then it selects the controls that
	 * match each field and fills the text fields. Later blocks override earlier ones for the same
	 * control, so the final enabled state comes from the last block that touches it.
	 */
	@Override
	public void getInitSetting() throws IOException {
		// Must run first: every branch below depends on the freshly loaded field values, not on
		// whatever the widgets held before.
		readSettingFile();

		account_Field.setText(account);
		password_Field.setText(password);

		// General rooms let the user shape the game. Contest rooms, handled below, lock almost
		// every control.
		if (roomType == ROOMTYPE.GENERAL)
		{
			switch (startMode)
			{
				// The opener of a room sets up the game, so the board, color, first-move, timer
				// and random controls are enabled here.
				case OPEN:
					// The YES middle board is unavailable with a local server. The localServer
					// block after this switch sets midBoard_1 again either way.
					if (!localServer) {
						midBoard_1.setEnabled(true);
					}

					midBoard_2.setEnabled(true);
					midBoard_3.setEnabled(true);
					localServer_CheckBox.setEnabled(true);
					repeatTime_Field.setEnabled(true);
					initColor_1.setEnabled(true);
					initColor_2.setEnabled(true);
					initColor_3.setEnabled(true);
					initFirst_1.setEnabled(true);
					initFirst_2.setEnabled(true);
					initFirst_3.setEnabled(true);
					initColor_4.setEnabled(false);
					initFirst_4.setEnabled(false);
					initColor_5.setEnabled(false);
					initFirst_5.setEnabled(false);
					Players_ComboBox.getSelectedItem();

					if (Players_ComboBox.getSelectedItem()=="4"){
						initColor_5.setEnabled(true);
						initFirst_5.setEnabled(true);
					}

					colorChangeMode_1.setEnabled(true);
					colorChangeMode_2.setEnabled(true);
					colorChangeMode_3.setEnabled(true);
					firstChangeMode_1.setEnabled(true);
					firstChangeMode_2.setEnabled(true);
					firstChangeMode_3.setEnabled(true);

					// With a middle board of YES or CUSTOM, the board-mode buttons are locked off.
					// The two lines after this switch set the same result again.
					switch (midBoard) {
						case NO:
							Players_ComboBox.setEnabled(true);
							boardmode_1.setEnabled(true);
							boardmode_2.setEnabled(true);
							break;
						case YES:
							boardmode_1.setEnabled(false);
							boardmode_2.setEnabled(false);
							break;
						case CUSTOM:
							boardmode_1.setEnabled(false);
							boardmode_2.setEnabled(false);
							break;
					}
					
					// The update frequency only matters for the SYSTEM_ board modes, so it stays
					// disabled for PLAYER.
					if ( boardmode != BOARDMODE.PLAYER ) {
						UpdateBoardFrequency_ComboBox.setEnabled(true);
					} else {
						UpdateBoardFrequency_ComboBox.setEnabled(false);
					}
					
					// The timer combo is enabled for the opener. Whether the three time fields end
					// up editable is decided by the timerMode check after the switch.
					timerMode_ComboBox.setEnabled(true);
					if(timerMode_ComboBox.getSelectedItem() == TIMERMODE.CUSTOM) {
						timeLimit_Field.setEnabled(true);
						onePlyTime_Field.setEnabled(true);
						plyShare_Field.setEnabled(true);
					}
					
					// Only NO leaves the board-mode buttons enabled, whatever the switch above
					// did.
					boardmode_1.setEnabled(midBoard == MIDBOARD.NO);
					boardmode_2.setEnabled(midBoard == MIDBOARD.NO);
					randomMode_ComboBox.setEnabled(true);
					
					// Free text is only used by the String and Seed random modes, so the field is
					// disabled for the other three.
					if ( randommode==RANDOMMODE.String|| randommode==RANDOMMODE.Seed)
						Random_Field.setEnabled(true);
					else
						Random_Field.setEnabled(false);
					
					break;
				// A player entering an existing room only chooses a color. All five color buttons
				// stay enabled and every other game option is locked.
				case ENTER:
					midBoard_1.setEnabled(false);
					midBoard_2.setEnabled(false);
					midBoard_3.setEnabled(false);
					repeatTime_Field.setEnabled(false);
					initColor_1.setEnabled(true);
					initColor_2.setEnabled(true);
					initColor_3.setEnabled(true);
					initColor_4.setEnabled(true);
					initColor_5.setEnabled(true);
					initFirst_1.setEnabled(false);
					initFirst_2.setEnabled(false);
					initFirst_3.setEnabled(false);
					initFirst_4.setEnabled(false);
					initFirst_5.setEnabled(false);
					colorChangeMode_1.setEnabled(false);
					colorChangeMode_2.setEnabled(false);
					colorChangeMode_3.setEnabled(false);
					firstChangeMode_1.setEnabled(false);
					firstChangeMode_2.setEnabled(false);
					firstChangeMode_3.setEnabled(false);
					timerMode_ComboBox.setEnabled(false);
					timeLimit_Field.setEnabled(false);
					onePlyTime_Field.setEnabled(false);
					plyShare_Field.setEnabled(false);
					boardmode_1.setEnabled(false);
					boardmode_2.setEnabled(false);
					UpdateBoardFrequency_ComboBox.setEnabled(false);
					Players_ComboBox.setEnabled(false);
					randomMode_ComboBox.setEnabled(false);
					Random_Field.setEnabled(false);
					break;
			}

			// Overrides midBoard_1 from the switch above. A local server disables both the IP
			// field and the YES middle board. Without a local server, YES is offered only to the
			// room opener.
			if ( localServer ) {
				ip_Field.setEnabled(false);
				midBoard_1.setEnabled(false);
			} else {
				ip_Field.setEnabled(true);
				if ( startMode == STARTMODE.OPEN ) {
					midBoard_1.setEnabled(true);
				} else {
					midBoard_1.setEnabled(false);
				}
			}

			// The board path and its chooser are only useful for a CUSTOM middle board.
			switch ( midBoard )
			{
				case NO:
					boardPath_Field.setEnabled(false);
					chooseBoardFile.setEnabled(false);
					break;
				case YES:
					boardPath_Field.setEnabled(false);
					chooseBoardFile.setEnabled(false);
					break;
				case CUSTOM:
					boardPath_Field.setEnabled(true);
					chooseBoardFile.setEnabled(true);
					break;
			}

			// The final word on the time fields: they are editable only for a CUSTOM timer in a
			// room the user opens. For example, CUSTOM with ENTER leaves all three disabled.
			if ( timerMode == TIMERMODE.CUSTOM && startMode == STARTMODE.OPEN) {
				timeLimit_Field.setEnabled(true);
				onePlyTime_Field.setEnabled(true);
				plyShare_Field.setEnabled(true);
			} else {
				timeLimit_Field.setEnabled(false);
				onePlyTime_Field.setEnabled(false);
				plyShare_Field.setEnabled(false);
			}

		} else if ( roomType == ROOMTYPE.CONTEST ) {
			// Contest rooms fix the game rules, so only the server IP stays editable among these
			// controls.
			startMode_1.setEnabled(false);
			startMode_2.setEnabled(false);
			localServer_CheckBox.setEnabled(false);
			midBoard_1.setEnabled(false);
			midBoard_2.setEnabled(false);
			midBoard_3.setEnabled(false);
			initColor_1.setEnabled(false);
			initColor_2.setEnabled(false);
			initColor_3.setEnabled(false);
			initColor_4.setEnabled(false);
			initColor_5.setEnabled(false);
			initFirst_1.setEnabled(false);
			initFirst_2.setEnabled(false);
			initFirst_3.setEnabled(false);
			initFirst_4.setEnabled(false);
			initFirst_5.setEnabled(false);
			colorChangeMode_1.setEnabled(false);
			colorChangeMode_2.setEnabled(false);
			colorChangeMode_3.setEnabled(false);
			firstChangeMode_1.setEnabled(false);
			firstChangeMode_2.setEnabled(false);
			firstChangeMode_3.setEnabled(false);
			ip_Field.setEnabled(true);
			timerMode_ComboBox.setEnabled(false);
			timeLimit_Field.setEnabled(false);
			onePlyTime_Field.setEnabled(false);
			plyShare_Field.setEnabled(false);
			repeatTime_Field.setEnabled(false);
			BoardSize_Field.setEnabled(false);
			PiecesNum_Field.setEnabled(false);
			boardmode_1.setEnabled(false);
			boardmode_2.setEnabled(false);
			UpdateBoardFrequency_ComboBox.setEnabled(false);
			Players_ComboBox.setEnabled(false);
			randomMode_ComboBox.setEnabled(false);
			boardPath_Field.setEnabled(false);
			chooseBoardFile.setEnabled(false);
		}

		// From here on, each group's selection is set from the loaded fields, independent of the
		// enabled state chosen above.
		switch (roomType)
		{
			case GENERAL:
				roomType_1.setSelected(true);
				roomType_2.setSelected(false);
				break;
			case CONTEST:
				roomType_1.setSelected(false);
				roomType_2.setSelected(true);
				break;
		}

		switch (startMode)
		{
			case OPEN:
				startMode_1.setSelected(true);
				startMode_2.setSelected(false);
				break;
			case ENTER:
				startMode_1.setSelected(false);
				startMode_2.setSelected(true);
				break;
		}

		localServer_CheckBox.setSelected(localServer);

		// Note the button order: NO selects midBoard_2 and YES selects midBoard_1.
		switch (midBoard) {
			case NO:
				midBoard_1.setSelected(false);
				midBoard_2.setSelected(true);
				midBoard_3.setSelected(false);
				break;
			case YES:
				midBoard_1.setSelected(true);
				midBoard_2.setSelected(false);
				midBoard_3.setSelected(false);
				break;
			case CUSTOM:
				midBoard_1.setSelected(false);
				midBoard_2.setSelected(false);
				midBoard_3.setSelected(true);
				break;
		}

		// Set before the connectMode switch because the AI case reads
		// DebugMode_CheckBox.isSelected() to decide the search-path state.
		DebugMode_CheckBox.setSelected(debugMode);

		// HUMAN mode disables debug and the external search-program fields. AI mode enables those
		// fields only while debug mode is off.
		switch (connectMode)
		{
			case AI:
				connectMode_1.setSelected(true);
				connectMode_2.setSelected(false);
				DebugMode_CheckBox.setEnabled(true);
				searchPath_Field.setEnabled(!DebugMode_CheckBox.isSelected());
				chooseSearchFile.setEnabled(!DebugMode_CheckBox.isSelected());
				arg_Field.setEnabled(!DebugMode_CheckBox.isSelected());
				break;
			case HUMAN:
				connectMode_1.setSelected(false);
				connectMode_2.setSelected(true);
				DebugMode_CheckBox.setEnabled(false);
				searchPath_Field.setEnabled(false);
				chooseSearchFile.setEnabled(false);
				arg_Field.setEnabled(false);
				break;
		}
		
		repeatTime_Field.setText(Integer.toString(repeatTime));

		// Relies on the combo box listing the six modes in enum order; an index past its size
		// makes setSelectedIndex throw IllegalArgumentException.
		switch ( timerMode )
		{
			case NONE:
				timerMode_ComboBox.setSelectedIndex(0);
				break;
			case ABSOLUTE:
				timerMode_ComboBox.setSelectedIndex(1);
				break;
			case ONESTEP:
				timerMode_ComboBox.setSelectedIndex(2);
				break;
			case BYOYMI:
				timerMode_ComboBox.setSelectedIndex(3);
				break;
			case CANDIAN:
				timerMode_ComboBox.setSelectedIndex(4);
				break;
			case CUSTOM:
				timerMode_ComboBox.setSelectedIndex(5);
			break;
		}
		
		// Each case selects exactly one of the five buttons and clears the rest, so the group
		// never shows two choices at once.
		switch (initColor)
		{
			case RANDOM:
				initColor_1.setSelected(true);
				initColor_2.setSelected(false);
				initColor_3.setSelected(false);
				initColor_4.setSelected(false);
				initColor_5.setSelected(false);
				break;
			case RED:
				initColor_1.setSelected(false);
				initColor_2.setSelected(true);
				initColor_3.setSelected(false);
				initColor_4.setSelected(false);
				initColor_5.setSelected(false);
				break;
			case BLUE:
				initColor_1.setSelected(false);
				initColor_2.setSelected(false);
				initColor_3.setSelected(true);
				initColor_4.setSelected(false);
				initColor_5.setSelected(false);
				break;
			case YELLOW:
				initColor_1.setSelected(false);
				initColor_2.setSelected(false);
				initColor_3.setSelected(false);
				initColor_4.setSelected(true);
				initColor_5.setSelected(false);
				break;
			case GREEN:
				initColor_1.setSelected(false);
				initColor_2.setSelected(false);
				initColor_3.setSelected(false);
				initColor_4.setSelected(false);
				initColor_5.setSelected(true);
				break;
		}

		switch (initFirst)
		{
			case RANDOM:
				initFirst_1.setSelected(true);
				initFirst_2.setSelected(false);
				initFirst_3.setSelected(false);
				initFirst_4.setSelected(false);
				initFirst_5.setSelected(false);
				break;
			case RED:
				initFirst_1.setSelected(false);
				initFirst_2.setSelected(true);
				initFirst_3.setSelected(false);
				initFirst_4.setSelected(false);
				initFirst_5.setSelected(false);
				break;
			case BLUE:
				initFirst_1.setSelected(false);
				initFirst_2.setSelected(false);
				initFirst_3.setSelected(true);
				initFirst_4.setSelected(false);
				initFirst_5.setSelected(false);
				break;
			case YELLOW:
				initFirst_1.setSelected(false);
				initFirst_2.setSelected(false);
				initFirst_3.setSelected(false);
				initFirst_4.setSelected(true);
				initFirst_5.setSelected(false);
				break;
			case GREEN:
				initFirst_1.setSelected(false);
				initFirst_2.setSelected(false);
				initFirst_3.setSelected(false);
				initFirst_4.setSelected(false);
				initFirst_5.setSelected(true);
				break;
		}

		switch (colorChangeMode)
		{
			case RANDOM:
				colorChangeMode_1.setSelected(true);
				colorChangeMode_2.setSelected(false);
				colorChangeMode_3.setSelected(false);
				break;
			case FIXED:
				colorChangeMode_1.setSelected(false);
				colorChangeMode_2.setSelected(true);
				colorChangeMode_3.setSelected(false);
				break;
			case FAIR:
				colorChangeMode_1.setSelected(false);
				colorChangeMode_2.setSelected(false);
				colorChangeMode_3.setSelected(true);
				break;
		}

		switch (firstChangeMode)
		{
			case RANDOM:
				firstChangeMode_1.setSelected(true);
				firstChangeMode_2.setSelected(false);
				firstChangeMode_3.setSelected(false);
				break;
			case FIXED:
				firstChangeMode_1.setSelected(false);
				firstChangeMode_2.setSelected(true);
				firstChangeMode_3.setSelected(false);
				break;
			case CYCLE:
				firstChangeMode_1.setSelected(false);
				firstChangeMode_2.setSelected(false);
				firstChangeMode_3.setSelected(true);
				break;
		}
		
		repeatTime_Field.setText(Integer.toString(repeatTime));

		BoardSize_Field.setText(Integer.toString(BoardSize));
		
		PiecesNum_Field.setText(Integer.toString(PiecesNum));
		
		// If the stored text is not one of the list entries, a non-editable combo box keeps its
		// current selection.
		Players_ComboBox.setSelectedItem(Players);
		
		// PLAYER leaves the frequency combo untouched. Each SYSTEM_ value selects boardmode_2 and
		// sets the matching index 0, 1 or 2.
		switch(boardmode)
		{
			case PLAYER:
				boardmode_1.setSelected(true);
				boardmode_2.setSelected(false);
				break;
			case SYSTEM_Game:
				boardmode_1.setSelected(false);
				boardmode_2.setSelected(true);
				UpdateBoardFrequency_ComboBox.setSelectedIndex(0);
				break;
			case SYSTEM_Cycle:
				boardmode_1.setSelected(false);
				boardmode_2.setSelected(true);
				UpdateBoardFrequency_ComboBox.setSelectedIndex(1);
				break;
			case SYSTEM_Fixed:
				boardmode_1.setSelected(false);
				boardmode_2.setSelected(true);
				UpdateBoardFrequency_ComboBox.setSelectedIndex(2);
				break;
		}
		
		// Index follows the RANDOMMODE declaration order, from 0 for System to 4 for Optional.
		switch(randommode)
		{
			case System:
				randomMode_ComboBox.setSelectedIndex(0);
				break;
			case String:
				randomMode_ComboBox.setSelectedIndex(1);
				break;
			case Input:
				randomMode_ComboBox.setSelectedIndex(2);
				break;
			case Seed:
				randomMode_ComboBox.setSelectedIndex(3);
				break;
			case Optional:
				randomMode_ComboBox.setSelectedIndex(4);
				break;
		}
		// Filled in every mode, even when the field is disabled, so the last text is visible again
		// when the user switches back to String or Seed.
		Random_Field.setText(RandomText);
		
		// The time fields are always filled from the loaded values, even while disabled.
		timeLimit_Field.setText(Integer.toString(timeLimit));
	
		onePlyTime_Field.setText(Integer.toString(onePlyTime));
		
		plyShare_Field.setText(Integer.toString(plyShare));

		ip_Field.setText(ip);

		boardPath_Field.setText(boardPath);

		searchPath_Field.setText(searchPath);

		arg_Field.setText(arg);
	}

	/**
	 * Copies the widget state into the fields and then saves the file. A radio group with no
	 * button selected keeps the previous field value. A number field that fails to parse is
	 * skipped silently and its old value stays. The timer and Players combo boxes must have a
	 * selection, or toString() throws NullPointerException.
	 */
	@Override
	public void setInitSetting() throws IOException {
		account = account_Field.getText();
		password = password_Field.getText();

		// Each radio group is read with an if/else chain in button order, so only the first
		// selected button counts.
		if ( roomType_1.isSelected() ) {
			roomType = ROOMTYPE.GENERAL;
		} else if ( roomType_2.isSelected() ) {
			roomType = ROOMTYPE.CONTEST;
		}

		if ( startMode_1.isSelected() ) {
			startMode = STARTMODE.OPEN;
		} else if ( startMode_2.isSelected() ) {
			startMode = STARTMODE.ENTER;
		}

		localServer = localServer_CheckBox.isSelected();

		// YES comes from button 1 and NO from button 2, mirroring getInitSetting.
		if ( midBoard_1.isSelected() ) {
			midBoard = MIDBOARD.YES;
		} else if ( midBoard_2.isSelected() ) {
			midBoard = MIDBOARD.NO;
		} else if ( midBoard_3.isSelected() ) {
			midBoard = MIDBOARD.CUSTOM;
		}

		if ( connectMode_1.isSelected() ) {
			connectMode = CONNECTMODE.AI;
		} else if ( connectMode_2.isSelected() ) {
			connectMode = CONNECTMODE.HUMAN;
		}

		debugMode = DebugMode_CheckBox.isSelected();

		// Text such as "12a" throws, the empty catch swallows it, and repeatTime keeps its
		// previous value. The other numeric fields below follow the same pattern.
		try {
			repeatTime = Integer.parseInt(repeatTime_Field.getText());
		} catch ( Exception e ) {}
		
		if (initColor_1.isSelected()) {
			initColor = INITCOLOR.RANDOM;
		} else if (initColor_2.isSelected()) {
			initColor = INITCOLOR.RED;
		} else if (initColor_3.isSelected()) {
			initColor = INITCOLOR.BLUE;
		} else if (initColor_4.isSelected()) {
			initColor = INITCOLOR.YELLOW;
		} else if (initColor_5.isSelected()) {
			initColor = INITCOLOR.GREEN;
		}
		
		if (initFirst_1.isSelected()) {
			initFirst = INITFIRST.RANDOM;
		} else if (initFirst_2.isSelected()) {
			initFirst = INITFIRST.RED;
		} else if (initFirst_3.isSelected()) {
			initFirst = INITFIRST.BLUE;
		} else if (initFirst_4.isSelected()) {
			initFirst = INITFIRST.YELLOW;
		} else if (initFirst_5.isSelected()) {
			initFirst = INITFIRST.GREEN;
		}
		
		if (colorChangeMode_1.isSelected()) {
			colorChangeMode = COLORCHANGEMODE.RANDOM;
		} else if (colorChangeMode_2.isSelected()) {
			colorChangeMode = COLORCHANGEMODE.FIXED;
		} else if (colorChangeMode_3.isSelected()) {
			colorChangeMode = COLORCHANGEMODE.FAIR;
		}
		
		if (firstChangeMode_1.isSelected()) {
			firstChangeMode = FIRSTCHANGEMODE.RANDOM;
		} else if (firstChangeMode_2.isSelected()) {
			firstChangeMode = FIRSTCHANGEMODE.FIXED;
		} else if (firstChangeMode_3.isSelected()) {
			firstChangeMode = FIRSTCHANGEMODE.CYCLE;
		}
		
		// Matches on the displayed text upper-cased, for example "Absolute" becomes ABSOLUTE. Text
		// that matches no case leaves timerMode unchanged.
		switch ( timerMode_ComboBox.getSelectedItem().toString().toUpperCase() ) {
			case "NONE":
				timerMode = TIMERMODE.NONE;
				break;
			case "ABSOLUTE":
				timerMode = TIMERMODE.ABSOLUTE;
				break;
			case "ONESTEP":
				timerMode = TIMERMODE.ONESTEP;
				break;
			case "BYOYMI":
				timerMode = TIMERMODE.BYOYMI;
				break;
			case "CANDIAN":
				timerMode = TIMERMODE.CANDIAN;
				break;
			case "CUSTOM":
				timerMode = TIMERMODE.CUSTOM;
				break;
		}

		// Read even when the field is disabled, so a non-CUSTOM timer still saves whatever number
		// the field shows.
		try {
			timeLimit = Integer.parseInt(timeLimit_Field.getText());
		} catch ( Exception e ) {}
		
		try {
			onePlyTime = Integer.parseInt(onePlyTime_Field.getText());
		} catch ( Exception e ) {}
		
		try {
			plyShare = Integer.parseInt(plyShare_Field.getText());
		} catch ( Exception e ) {}
		
		System.out.println("set8");
		
		try {
			BoardSize=Integer.parseInt(BoardSize_Field.getText());
		} catch ( Exception e ) {}
		
		try {
			PiecesNum=Integer.parseInt(PiecesNum_Field.getText());
		} catch ( Exception e ) {}
		
		// boardmode_2 plus frequency index 1 gives SYSTEM_Cycle. An index outside 0 to 2 matches
		// no case and keeps the old mode.
		if(boardmode_1.isSelected())
			boardmode=BOARDMODE.PLAYER;
		else if(boardmode_2.isSelected())
			switch(UpdateBoardFrequency_ComboBox.getSelectedIndex())
			{
				case 0:
					boardmode = BOARDMODE.SYSTEM_Game;
					break;
				case 1:
					boardmode = BOARDMODE.SYSTEM_Cycle;
					break;
				case 2:
					boardmode = BOARDMODE.SYSTEM_Fixed;
					break;
			}
		
		// Stored as the combo item's text, which is the same form getInitSetting selects with.
		Players=Players_ComboBox.getSelectedItem().toString();
		
		// RandomText is taken from the field only for String (1) and Seed (3); the other modes
		// store "" so old text is not saved.
		switch(randomMode_ComboBox.getSelectedIndex())
		{
			case 0:
				randommode= RANDOMMODE.System;
				RandomText="";
				break;
			case 1:
				randommode= RANDOMMODE.String;
				RandomText=Random_Field.getText();
				break;
			case 2:
				randommode= RANDOMMODE.Input;
				RandomText="";
				break;
			case 3:
				randommode= RANDOMMODE.Seed;
				RandomText=Random_Field.getText();
				break;
			case 4:
				randommode= RANDOMMODE.Optional;
				RandomText="";
				break;
		}
		
		ip = ip_Field.getText();

		boardPath = boardPath_Field.getText();

		searchPath = searchPath_Field.getText();

		arg = arg_Field.getText();
		// Persists at the end, so the file holds exactly what the widgets showed when this method
		// was called.
		writeSettingFile();
	}

	/**
	 * Prints the current field values through Message.printCLI, one line per setting. It does not
	 * read the file first, so it shows whatever the last read or edit left in memory.
	 */
	@Override
	public void show() {
		Message.printCLI("Account: %s", account);
		Message.printCLI("Password: %s", password);
		Message.printCLI("RoomType: %s", roomType);
		Message.printCLI("Start Mode: %s", startMode.name());
		Message.printCLI("LocalServer: %s", localServer? "Yes" : "No");
		Message.printCLI("MidBoard: %s", midBoard.name());
		Message.printCLI("Connect Mode: %s", connectMode.name());
		Message.printCLI("Debug Mode: %s", debugMode? "Yes" : "No");
		Message.printCLI("Repeat Time: %d", repeatTime);
		Message.printCLI("InitColor: %s", initColor.name());
		Message.printCLI("InitFirst: %s", initFirst.name());
		Message.printCLI("ColorChangeMode: %s", colorChangeMode.name());
		Message.printCLI("FirstChangeMode: %s", firstChangeMode.name());
		Message.printCLI("Server IP: %s", ip);
		Message.printCLI("Timer Mode: %s", timerMode.name());
		Message.printCLI("Time Limit: %d", timeLimit);
		Message.printCLI("One Ply Time: %d", onePlyTime);
		Message.printCLI("Ply Share: %d", plyShare);
		Message.printCLI("Board Size: %d", BoardSize);
		Message.printCLI("Pieces Num: %d", PiecesNum);
		Message.printCLI("BoardMode: %s", boardmode.name());
		Message.printCLI("Random Mode: %s", randommode.name());
		Message.printCLI("Random Text: %s", RandomText);
		Message.printCLI("Board Path: %s", boardPath);
		Message.printCLI("Search Path: %s", searchPath);
	}

	/**
	 * Builds the console settings menu from the current state. Which items exist is fixed at build
	 * time, for example Time Limit appears only when timerMode is already CUSTOM in a general room
	 * the user opens. Items added or removed by a change only show once the list is rebuilt. Every
	 * action changes one field and writes the file at once. A failed write is logged, yet the
	 * action still reports success.
	 */
	@Override
	public List<AbstractView> getMenuItems(Room_SettingFile roomSetting) {
		List<AbstractView> items = new ArrayList<>();
		// A single config shared by every item, so all actions print the same success message.
		ViewConfig viewConfig = new ViewConfig.Builder()
				.setActionSuccessfulMessage("=== Successful ===")
				.build();

		/* Account */
		items.add(new ActionView("*** Account ***", String.format("Account [%s]", account), viewConfig) {
			// Takes the typed text as the new account and saves it at once. The parameter shadows
			// the field, hence the explicit EWN_SettingFile.this.
			@Override
			public void executeCustomAction() {
				String account = prompt("Please input new value: ", String.class);
				EWN_SettingFile.this.account = account;
				try {
					EWN_SettingFile.this.writeSettingFile();
				} catch (IOException e) {
					Message.printError(ExceptionUtils.getStackTrace(e));
				}
				actionSuccessful();
			}

			// The label passed to the constructor was formatted when the menu was built, so onBack
			// rebuilds it from the current field to show the new value in the parent menu.
			@Override
			public void onBack() {
				setNameInParentMenu(String.format("Account [%s]", EWN_SettingFile.this.account));
			}
		});

		/* Password */
		items.add(new ActionView("*** Password ***", String.format("Password [%s]", password), viewConfig) {
			@Override
			public void executeCustomAction() {
				String password = prompt("Please input new value: ", String.class);
				EWN_SettingFile.this.password = password;
				try {
					EWN_SettingFile.this.writeSettingFile();
				} catch (IOException e) {
					Message.printError(ExceptionUtils.getStackTrace(e));
				}
				actionSuccessful();
			}

			@Override
			public void onBack() {
				setNameInParentMenu(String.format("Password [%s]", EWN_SettingFile.this.password));
			}
		});

		/* RoomType */
		MenuView room_type_view = new MenuView("*** Room Type ***", String.format("Room Type [%s]",
				StringUtils.capitalize(roomType.name().toLowerCase())),
				viewConfig) {
			@Override
			public void onBack() {
				setNameInParentMenu(String.format("Room Type [%s]",
						StringUtils.capitalize(EWN_SettingFile.this.roomType.name().toLowerCase())));
			}
		};
		items.add(room_type_view);
		// One entry per room type. The label is the lower-cased name with its first letter
		// capitalised, so CONTEST shows as Contest.
		for ( ROOMTYPE type : ROOMTYPE.values() ) {
			room_type_view.addMenuItem(new DynActionView("", StringUtils.capitalize(type.name().toLowerCase()), viewConfig) {
				@Override
				public void action() {
					// Choosing CONTEST also turns localServer off, because the LocalServer item is
					// only built for general rooms.
					EWN_SettingFile.this.roomType = type;
					/* LocalServer is only for General room type */
					if ( type == ROOMTYPE.CONTEST )
						EWN_SettingFile.this.localServer = false;
					try {
						EWN_SettingFile.this.writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}
			});
		}

		/* StartMode */
		if ( roomType == ROOMTYPE.GENERAL ) {
			// Start mode is only offered in general rooms; contest rooms keep whatever value was
			// stored.
			MenuView start_mode_view = new MenuView("*** Start Mode ***", String.format("Start Mode [%s]",
					StringUtils.capitalize(startMode.name().toLowerCase())),
					viewConfig) {
				@Override
				public void onBack() {
					setNameInParentMenu(String.format("Start Mode [%s]",
							StringUtils.capitalize(EWN_SettingFile.this.startMode.name().toLowerCase())));
				}
			};
			items.add(start_mode_view);
			for ( STARTMODE type : STARTMODE.values() ) {
				start_mode_view.addMenuItem(new DynActionView("", StringUtils.capitalize(type.name().toLowerCase()), viewConfig) {
					@Override
					public void action() {
						EWN_SettingFile.this.startMode = type;
						try {
							EWN_SettingFile.this.writeSettingFile();
						} catch (IOException e) {
							Message.printError(ExceptionUtils.getStackTrace(e));
						}
						actionSuccessful();
					}
				});
			}
		}

		/* LocalServer */
		if ( roomType == ROOMTYPE.GENERAL ) {
			// Only built for general rooms, which keeps a local server out of contests.
			MenuView localserver_view = new MenuView("*** LocalServer ***", String.format("LocalServer [%s]",
					localServer? "Yes" : "No"), viewConfig) {
				@Override
				public void onBack() {
					setNameInParentMenu(String.format("LocalServer [%s]",
							EWN_SettingFile.this.localServer? "Yes" : "No"));
				}
			};
			items.add(localserver_view);
			localserver_view.addMenuItem(new DynActionView("", "Yes", viewConfig) {
				@Override
				public void action() {
					// A local server cannot use the YES middle board, so a YES choice is moved to
					// NO when the server is turned on.
					EWN_SettingFile.this.localServer = true;
					if ( EWN_SettingFile.this.midBoard == MIDBOARD.YES )
						EWN_SettingFile.this.midBoard = MIDBOARD.NO;
					try {
						EWN_SettingFile.this.writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}
			});
			localserver_view.addMenuItem(new DynActionView("", "No", viewConfig) {
				@Override
				public void action() {
					EWN_SettingFile.this.localServer = false;
					try {
						EWN_SettingFile.this.writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}
			});
		}

		/* MidBoard */
		if ( startMode == STARTMODE.OPEN && roomType == ROOMTYPE.GENERAL ) {
			// Only the user opening a general room chooses the middle board.
			MenuView midboard_view = new MenuView("*** MidBoard ***", String.format("MidBoard [%s]",
					StringUtils.capitalize(midBoard.name().toLowerCase())),
					viewConfig) {
				@Override
				public void onBack() {
					setNameInParentMenu(String.format("MidBoard [%s]",
							StringUtils.capitalize(EWN_SettingFile.this.midBoard.name().toLowerCase())));
				}
			};
			items.add(midboard_view);
			MIDBOARD local_version_midboard[] = {
					MIDBOARD.NO, MIDBOARD.CUSTOM
			};
			// With a local server the YES entry is left out, offering only No and Custom;
			// otherwise all three constants appear in declaration order.
			for ( MIDBOARD type : localServer ? local_version_midboard : MIDBOARD.values() ) {
				midboard_view.addMenuItem(new DynActionView("", StringUtils.capitalize(type.name().toLowerCase()), viewConfig) {
					@Override
					public void action() {
						EWN_SettingFile.this.midBoard = type;
						try {
							EWN_SettingFile.this.writeSettingFile();
						} catch (IOException e) {
							Message.printError(ExceptionUtils.getStackTrace(e));
						}
						actionSuccessful();
					}
				});
			}
		}

		/* ConnectMode */
		MenuView connect_mode_view = new MenuView("*** Connect Mode ***", String.format("Connect Mode [%s]",
				StringUtils.capitalize(connectMode.name().toLowerCase())),
				viewConfig) {
			@Override
			public void onBack() {
				setNameInParentMenu(String.format("Connect Mode [%s]",
						StringUtils.capitalize(EWN_SettingFile.this.connectMode.name().toLowerCase())));
			}
		};
		items.add(connect_mode_view);
		// Each choice also writes the room settings file, because HUMAN changes the room's board
		// open type.
		for ( CONNECTMODE type : CONNECTMODE.values() ) {
			connect_mode_view.addMenuItem(new DynActionView("", StringUtils.capitalize(type.name().toLowerCase()), viewConfig) {
				@Override
				public void action() {
					EWN_SettingFile.this.connectMode = type;
		        	
					// Debug mode only applies to an AI connection, so any other mode clears it.
					if ( type != CONNECTMODE.AI ) {
						EWN_SettingFile.this.debugMode = false;
		        	}
		        	
		        	// A human player forces the room setting's boardOpenType to REMOTE.
		        	if ( type == CONNECTMODE.HUMAN ) {
		        		roomSetting.boardOpenType = Room_SettingFile.BoardOpenType.REMOTE;
					}
		        	
					// Both files are written inside one try, room settings first. If that write
					// throws, this file is not written, and the error is only logged.
					try {
						roomSetting.writeSettingFile();
						EWN_SettingFile.this.writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}
			});
		}

		/* Debug Mode */
		if ( connectMode == CONNECTMODE.AI ) {
			// Built only for an AI connection, matching the rule that other modes clear debugMode.
			MenuView debugMode_view = new MenuView("*** Debug Mode ***", String.format("Debug Mode [%s]",
					debugMode? "Yes" : "No"),
					viewConfig) {
				@Override
				public void onBack() {
					setNameInParentMenu(String.format("Debug Mode [%s]",
							EWN_SettingFile.this.debugMode? "Yes" : "No"));
				}
			};
			items.add(debugMode_view);

			if ( connectMode == CONNECTMODE.AI ) {
				debugMode_view.addMenuItem(new DynActionView("", "Yes", viewConfig) {
					@Override
					public void action() {
						EWN_SettingFile.this.debugMode = true;
						try {
							EWN_SettingFile.this.writeSettingFile();
						} catch (IOException e) {
							Message.printError(ExceptionUtils.getStackTrace(e));
						}
						actionSuccessful();
					}
				});
			}
			debugMode_view.addMenuItem(new DynActionView("", "No", viewConfig) {
				@Override
				public void action() {
					EWN_SettingFile.this.debugMode = false;
					try {
						EWN_SettingFile.this.writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}
			});
		}

		/* Repeat Time */
		if ( startMode == STARTMODE.OPEN && roomType == ROOMTYPE.GENERAL ) {
			// Integer prompt: the typed value replaces repeatTime directly, with no range check.
			items.add(new ActionView("*** Repeat Time ***", String.format("Repeat Time [%d]",
					repeatTime),
					viewConfig) {
						@Override
						public void executeCustomAction() {
							Integer repeatTime = prompt("Please input new value: ", Integer.class);
							EWN_SettingFile.this.repeatTime = repeatTime;
							try {
								EWN_SettingFile.this.writeSettingFile();
							} catch (IOException e) {
								Message.printError(ExceptionUtils.getStackTrace(e));
							}
							actionSuccessful();
						}

						@Override
						public void onBack() {
							setNameInParentMenu(String.format("Repeat Time [%d]",
									EWN_SettingFile.this.repeatTime));
						}
					});
		}

		/* Your Color */
		if ( roomType == ROOMTYPE.GENERAL ) {
			// Color choice is offered in general rooms whatever the start mode, matching
			// getInitSetting, which enables color buttons for both OPEN and ENTER.
			MenuView your_color_view = new MenuView("*** Your Color ***", String.format("Your Color [%s]",
					StringUtils.capitalize(initColor.name().toLowerCase())),
					viewConfig) {
						@Override
						public void onBack() {
							setNameInParentMenu(String.format("Your Color [%s]",
									StringUtils.capitalize(EWN_SettingFile.this.initColor.name().toLowerCase())));
						}
					};
			items.add(your_color_view);
			for ( INITCOLOR type : INITCOLOR.values() ) {
				your_color_view.addMenuItem(new DynActionView("", StringUtils.capitalize(type.name().toLowerCase()), viewConfig) {
					@Override
					public void action() {
						EWN_SettingFile.this.initColor = type;
						try {
							EWN_SettingFile.this.writeSettingFile();
						} catch (IOException e) {
							Message.printError(ExceptionUtils.getStackTrace(e));
						}
						actionSuccessful();
					}
				});
			}
		}

		/* Server IP */
		items.add(new ActionView("*** Server IP ***", String.format("Server IP [%s]", ip), viewConfig) {
			@Override
			public void executeCustomAction() {
				// Used by prompt to reject input that fails isValid.
				Validator<String> bidValidator = new Validator<String>() {
					@Override
					public boolean isValid(String input) {
						// Accepts four dot-separated numbers, each 0 to 255, so a part such as 256
						// fails. The outer star also lets an empty input through, which clears the
						// IP.
						return input.matches("^((?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?))*$");
					}
				};

				String ip = prompt("Please input new value: ", String.class, bidValidator);
				EWN_SettingFile.this.ip = ip;
				try {
					EWN_SettingFile.this.writeSettingFile();
				} catch (IOException e) {
					Message.printError(ExceptionUtils.getStackTrace(e));
				}
				actionSuccessful();
			}

			@Override
			public void onBack() {
				setNameInParentMenu(String.format("Server IP [%s]", EWN_SettingFile.this.ip));
			}
		});

		/* Timer Mode */
		if ( startMode == STARTMODE.OPEN && roomType == ROOMTYPE.GENERAL ) {
			// The label shows the mode and its three numbers as timeLimit/onePlyTime/plyShare.
			MenuView timer_mode_view = new MenuView("*** Timer Mode ***", String.format("Timer Mode [%s (%d/%d/%d)]",
					StringUtils.capitalize(timerMode.name().toLowerCase()),
					timeLimit,
					onePlyTime,
					plyShare),
					viewConfig) {
				@Override
				public void onBack() {
					setNameInParentMenu(String.format("Timer Mode [%s (%d/%d/%d)]",
							StringUtils.capitalize(EWN_SettingFile.this.timerMode.name().toLowerCase()),
							EWN_SettingFile.this.timeLimit,
							EWN_SettingFile.this.onePlyTime,
							EWN_SettingFile.this.plyShare));
				}
			};
			items.add(timer_mode_view);
			// One entry per timer mode; choosing one also loads that mode's preset numbers.
			for ( TIMERMODE type : TIMERMODE.values() ) {
				timer_mode_view.addMenuItem(new DynActionView("", StringUtils.capitalize(type.name().toLowerCase()), viewConfig) {
					@Override
					public void action() {
						EWN_SettingFile.this.timerMode = type;
						// Preset values by mode: NONE 0/0/0, ABSOLUTE 240/0/0, ONESTEP 0/30/1,
						// BYOYMI 240/5/1, CANDIAN 240/30/3. They overwrite any hand-entered
						// numbers.
						switch ( EWN_SettingFile.this.timerMode ) {
						case NONE:
							EWN_SettingFile.this.timeLimit = 0;
							EWN_SettingFile.this.onePlyTime = 0;
							EWN_SettingFile.this.plyShare = 0;
							break;
						case ABSOLUTE:
							EWN_SettingFile.this.timeLimit = 240;
							EWN_SettingFile.this.onePlyTime = 0;
							EWN_SettingFile.this.plyShare = 0;
							break;
						case ONESTEP:
							EWN_SettingFile.this.timeLimit = 0;
							EWN_SettingFile.this.onePlyTime = 30;
							EWN_SettingFile.this.plyShare = 1;
							break;
						case BYOYMI:
							EWN_SettingFile.this.timeLimit = 240;
							EWN_SettingFile.this.onePlyTime = 5;
							EWN_SettingFile.this.plyShare = 1;
							break;
						case CANDIAN:
							EWN_SettingFile.this.timeLimit = 240;
							EWN_SettingFile.this.onePlyTime = 30;
							EWN_SettingFile.this.plyShare = 3;
							break;
						// CUSTOM keeps the current three numbers, which the Time Limit, One Ply
						// Time and Ply Share items then edit.
						default:
							break;
						}
						try {
							EWN_SettingFile.this.writeSettingFile();
						} catch (IOException e) {
							Message.printError(ExceptionUtils.getStackTrace(e));
						}
						actionSuccessful();
					}
				});
			}
		}

		/* Time Limit */
		if ( startMode == STARTMODE.OPEN && timerMode == TIMERMODE.CUSTOM && roomType == ROOMTYPE.GENERAL ) {
			// Only present for a CUSTOM timer; the value is stored without any range check.
			items.add(new ActionView("*** Time Limit ***", String.format("Time Limit [%d]", timeLimit), viewConfig) {
				@Override
				public void executeCustomAction() {
					Integer timelimit = prompt("Please input new value: ", Integer.class);
					EWN_SettingFile.this.timeLimit = timelimit;
					try {
						EWN_SettingFile.this.writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}

				@Override
				public void onBack() {
					setNameInParentMenu(String.format("Time Limit [%d]", EWN_SettingFile.this.timeLimit));
				}
			});
		}

		/* One Ply Time */
		if ( startMode == STARTMODE.OPEN && timerMode == TIMERMODE.CUSTOM && roomType == ROOMTYPE.GENERAL ) {
			// Same gating as Time Limit; it edits the one-ply number used in the timer label.
			items.add(new ActionView("*** One Ply Time ***", String.format("One Ply Time [%d]", onePlyTime), viewConfig) {
				@Override
				public void executeCustomAction() {
					Integer oneplytime = prompt("Please input new value: ", Integer.class);
					EWN_SettingFile.this.onePlyTime = oneplytime;
					try {
						EWN_SettingFile.this.writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}

				@Override
				public void onBack() {
					setNameInParentMenu(String.format("One Ply Time [%d]", EWN_SettingFile.this.onePlyTime));
				}
			});
		}

		/*  Ply Share */
		if ( startMode == STARTMODE.OPEN && timerMode == TIMERMODE.CUSTOM && roomType == ROOMTYPE.GENERAL ) {
			// Same gating as the other custom timer values.
			items.add(new ActionView("*** Ply Share ***", String.format("Ply Share [%d]", plyShare), viewConfig) {
				@Override
				public void executeCustomAction() {
					Integer plyshare = prompt("Please input new value: ", Integer.class);
					EWN_SettingFile.this.plyShare = plyshare;
					try {
						EWN_SettingFile.this.writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}

				@Override
				public void onBack() {
					setNameInParentMenu(String.format("Ply Share [%d]", EWN_SettingFile.this.plyShare));
				}
			});
		}

		/*  Board Size */
		if ( startMode == STARTMODE.OPEN && roomType == ROOMTYPE.GENERAL ) {
			// Whole-number prompt with no bounds; the value goes straight into the file.
			items.add(new ActionView("*** Board Size ***", String.format("Board Size [%d]", BoardSize), viewConfig) {
				@Override
				public void executeCustomAction() {
					Integer BoardSize = prompt("Please input new value: ", Integer.class);
					EWN_SettingFile.this.BoardSize = BoardSize;
					try {
						EWN_SettingFile.this.writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}

				@Override
				public void onBack() {
					setNameInParentMenu(String.format("Board Size [%d]", EWN_SettingFile.this.BoardSize));
				}
			});
		}
		
		/*  Pieces Num */
		if ( startMode == STARTMODE.OPEN && roomType == ROOMTYPE.GENERAL ) {
			// Same pattern as Board Size: the value is stored unchecked and saved at once.
			items.add(new ActionView("*** Pieces Num ***", String.format("Pieces Num [%d]", PiecesNum), viewConfig) {
				@Override
				public void executeCustomAction() {
					Integer PiecesNum = prompt("Please input new value: ", Integer.class);
					EWN_SettingFile.this.PiecesNum = PiecesNum;
					try {
						EWN_SettingFile.this.writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}

				@Override
				public void onBack() {
					setNameInParentMenu(String.format("Pieces Num [%d]", EWN_SettingFile.this.PiecesNum));
				}
			});
		}
		
		/*  Random Mode */
		if ( startMode == STARTMODE.OPEN && roomType == ROOMTYPE.GENERAL ) {
			// The label includes RandomText in parentheses, so an empty text shows as ().
			MenuView random_mode_view = new MenuView("*** Random Mode ***", String.format("Random Mode [%s (%s)]",
					StringUtils.capitalize(randommode.name().toLowerCase()),
					RandomText),
					viewConfig) {
				@Override
				public void onBack() {
					setNameInParentMenu(String.format("Random Mode [%s (%s)]",
							StringUtils.capitalize(EWN_SettingFile.this.randommode.name().toLowerCase()),
							EWN_SettingFile.this.RandomText));
				}
			};
			items.add(random_mode_view);
			for ( RANDOMMODE type : RANDOMMODE.values() ) {
				random_mode_view.addMenuItem(new DynActionView("", StringUtils.capitalize(type.name().toLowerCase()), viewConfig) {
					@Override
					public void action() {
						EWN_SettingFile.this.randommode = type;
						// System clears RandomText. Input keeps its choice only with a local
						// server, otherwise the mode goes back to System and leaves RandomText as
						// it was. String, Seed and Optional keep the current text.
						switch ( EWN_SettingFile.this.randommode ) {
						case System:
							EWN_SettingFile.this.RandomText = "";
							break;
						// Without a local server, choosing Input saves System; the menu still
						// reports success.
						case Input:
							/* Input mode needs a local server, otherwise fall back to System */
							if ( EWN_SettingFile.this.localServer ) {
								EWN_SettingFile.this.RandomText = "";
							} else {
								EWN_SettingFile.this.randommode = RANDOMMODE.System;
							}
							break;
						default:
							break;
						}
						try {
							EWN_SettingFile.this.writeSettingFile();
						} catch (IOException e) {
							Message.printError(ExceptionUtils.getStackTrace(e));
						}
						actionSuccessful();
					}
				});
			}
		}
		
		/*  Random Text */
		if ( startMode == STARTMODE.OPEN && roomType == ROOMTYPE.GENERAL && (randommode == RANDOMMODE.String || randommode == RANDOMMODE.Seed)) {
			// Only offered for String or Seed, the two modes whose text is saved.
			items.add(new ActionView("*** Random Text ***", String.format("Random Text [%s]", RandomText), viewConfig) {
				@Override
				public void executeCustomAction() {
					String RandomText = prompt("Please input new value: ", String.class);
					EWN_SettingFile.this.RandomText = RandomText;
					try {
						EWN_SettingFile.this.writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}

				@Override
				public void onBack() {
					setNameInParentMenu(String.format("Random Text [%s]", EWN_SettingFile.this.RandomText));
				}
			});
		}
		
		/* Board Path */
		if ( startMode == STARTMODE.OPEN && midBoard == MIDBOARD.CUSTOM && roomType == ROOMTYPE.GENERAL ) {
			// The typed path is saved unchecked here. readSettingFile resets it to "" on the next
			// read if the file does not exist.
			items.add(new ActionView("*** Board Path ***", String.format("Board Path [%s]", boardPath), viewConfig) {
				@Override
				public void executeCustomAction() {
					String boardPath = prompt("Please input new value: ", String.class);
					EWN_SettingFile.this.boardPath = boardPath;
					try {
						EWN_SettingFile.this.writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}

				@Override
				public void onBack() {
					setNameInParentMenu(String.format("Board Path [%s]", EWN_SettingFile.this.boardPath));
				}
			});
		}

		/* Search Path */
		if ( connectMode != CONNECTMODE.HUMAN ) {
			// Hidden for a human player, who runs no external search program.
			items.add(new ActionView("*** Search Path ***", String.format("Search Path [%s]", searchPath), viewConfig) {
				@Override
				public void executeCustomAction() {
					String searchpath = prompt("Please input new value: ", String.class);
					EWN_SettingFile.this.searchPath = searchpath;
					try {
						EWN_SettingFile.this.writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}

				@Override
				public void onBack() {
					setNameInParentMenu(String.format("Search Path [%s]", EWN_SettingFile.this.searchPath));
				}
			});
		}
		
		// The list holds the items built from the state at call time; the caller shows them as
		// menu entries.
		return items;
	}

	/**
	 * A smaller menu for contest rooms, where only the connection mode and search path can change.
	 * Unlike getMenuItems, choosing a connect mode here leaves debugMode as it is.
	 */
	public List<AbstractView> getContestMenuItems(Room_SettingFile roomSetting) {
		List<AbstractView> items = new ArrayList<>();
		ViewConfig viewConfig = new ViewConfig.Builder()
				.setActionSuccessfulMessage("=== Successful ===")
				.build();

		/* ConnectMode */
		MenuView connect_mode_view = new MenuView("*** Connect Mode ***", String.format("Connect Mode [%s]",
				StringUtils.capitalize(connectMode.name().toLowerCase())),
				viewConfig) {
			@Override
			public void onBack() {
				setNameInParentMenu(String.format("Connect Mode [%s]",
						StringUtils.capitalize(EWN_SettingFile.this.connectMode.name().toLowerCase())));
			}
		};
		items.add(connect_mode_view);
		for ( CONNECTMODE type : CONNECTMODE.values() ) {
			connect_mode_view.addMenuItem(new DynActionView("", StringUtils.capitalize(type.name().toLowerCase()), viewConfig) {
				@Override
				public void action() {
					// As in the general menu, HUMAN sets the room's board open type to REMOTE, and
					// both files are written in one try.
					EWN_SettingFile.this.connectMode = type;
		        	
		        	if ( type == CONNECTMODE.HUMAN ) {
		        		roomSetting.boardOpenType = Room_SettingFile.BoardOpenType.REMOTE;
					}
		        	
					try {
						roomSetting.writeSettingFile();
						EWN_SettingFile.this.writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}
			});
		}

		/* Search Path */
		{
			// Always offered here, even for a HUMAN connection, unlike the general menu.
			items.add(new ActionView("*** Search Path ***", String.format("Search Path [%s]", searchPath), viewConfig) {
				@Override
				public void executeCustomAction() {
					String searchpath = prompt("Please input new value: ", String.class);
					EWN_SettingFile.this.searchPath = searchpath;
					try {
						EWN_SettingFile.this.writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}

				@Override
				public void onBack() {
					setNameInParentMenu(String.format("Search Path [%s]", EWN_SettingFile.this.searchPath));
				}
			});
		}

		return items;
	}
}
