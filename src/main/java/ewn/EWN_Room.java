/*
 * Builds and keeps updated a fixed-width side panel for a game room. The panel has a "Room Info"
 * section, with one row per player plus the room settings, and a "Game Info" section, with
 * per-player clocks, an error time and a win/draw/lose tally. The player count is parsed from the
 * setting's Players text and sizes every per-player array; setRoomPlayers rebuilds the whole panel
 * and those arrays when the count changes. Each package-private setter queues its label changes on
 * the Swing event thread with invokeLater. When the room setting asks for a countdown, one Swing
 * Timer per player deducts elapsed wall time from that player's clock label, and setWhichTurn
 * decides which timer runs.
 */
package ewn;

import client.Game;
import client.GameRecordList;
import client.LocalServer;
import client.LoginCallBack;
import client.ProgramPath;
import client.Room;
import client.Room_SettingFile;
import client.Room_SettingFile.TimeCountDown;
import client.Server;
import client.SettingFile;
import ewn.EWN_SettingFile.CONNECTMODE;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.math.BigDecimal;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

/**
 * Subclass of Room whose setting is expected to be an EWN_SettingFile, since the constructor and
 * several methods cast it to that type.
 */
public class EWN_Room extends Room {
	
	/**
	 * One name label per player, index 0 being player one; filled by setRoomInfo.
	 */
	private JLabel []Name_Field;
	private JLabel Host_Field;
	private JLabel MidBoard_Field;
	private JLabel Round_Field;
	private JLabel ColorChangeMode_Field;
	private JLabel FirstChangeMode_Field;
	private JLabel TimeLimit_Field;
	private JLabel PlyTimeLimit_Field;
	private JLabel GroupPly_Field;
	private JLabel RandomMode_Field;
	private JLabel PlayerType_Field;
	/**
	 * Outer container returned by getPanel; setRoomPlayers clears and refills this same object.
	 */
	private JPanel panel_11;
	/**
	 * Error time in seconds; setGameInfo also picks its text color from the value.
	 */
	private JLabel ErrorTime_Field;
	/**
	 * Win/draw/lose tally written by setGameResult.
	 */
	private JLabel Statistics_Field;
	/**
	 * A 19-pixel square per player whose background shows that player's color, as set by
	 * setPlayerColor.
	 */
	private JPanel []playerName_Color;
	/**
	 * Per-player label that holds an arrow for the player whose turn it is; setWhichTurn moves it.
	 */
	private JLabel []playerName_Turn;
	/**
	 * Per-player clock labels. Their text is also the countdown's running state: each timer tick
	 * parses the current text as seconds, subtracts from it and writes it back.
	 */
	private JLabel []PlayerTime_Field;
	/**
	 * One countdown timer per player, left null when the room setting has no countdown; indexes 2
	 * and 3 get a timer only for three or four players.
	 */
	private Timer []PlayerTimer;
	/**
	 * Wall-clock milliseconds of each timer's last tick. Zero means the timer has not ticked since
	 * it was last restarted, so its next tick only records the time.
	 */
	private long[] PlayerTime_startTime;
	/**
	 * Player count used by every per-player loop; read from the setting in getPanel and replaced
	 * by setRoomPlayers.
	 */
	private int Players;

	/**
	 * Creates only the countdown timers. The labels they write to are built later in getPanel, so
	 * a timer must not tick before the panel exists and its clock label holds a number.
	 */
	public EWN_Room(Server server, SettingFile setting, Room_SettingFile roomSetting, LoginCallBack login, LocalServer localserver) {
		super(server, setting, roomSetting, login, localserver);
		this.setting = setting;
		// Array sizes come from parsing the setting's Players string; a non-numeric value throws
		// NumberFormatException here.
		PlayerTimer = new Timer[Integer.parseInt(((EWN_SettingFile) setting).Players)];
		PlayerTime_startTime = new long[Integer.parseInt(((EWN_SettingFile) setting).Players)];
		for(int i=0; i<Integer.parseInt(((EWN_SettingFile) setting).Players); i++) PlayerTime_startTime[i] = 0;
		// Without a countdown the timers stay null, and both setWhichTurn and stopTimer skip null
		// entries.
		if(roomSetting.timeCountDown==TimeCountDown.YES) {
			// Fires every 50 ms. Example: with the label at "30.000" and 50 ms since the last
			// tick, diff is 0.05 and the label becomes "29.950".
			PlayerTimer[0] = new Timer(50, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// The first tick after a restart only records the time, so time that passed
					// before the restart is never deducted.
					if(PlayerTime_startTime[0] == 0) PlayerTime_startTime[0] = System.currentTimeMillis();
					else {
						long currentTime = System.currentTimeMillis();
						// Elapsed milliseconds since the previous tick, converted to seconds.
						double diff = (double)(currentTime - PlayerTime_startTime[0])/1000;
						// Reads the remaining time back from the label, so the label must hold a
						// parseable number, such as one written by setGameInfo; the result is
						// rounded half-up to three decimals.
						final String my = BigDecimal.valueOf(Double.parseDouble(PlayerTime_Field[0].getText())-diff).setScale(3, BigDecimal.ROUND_HALF_UP).toString();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								PlayerTime_Field[0].setText(my);
							}
						});
						// Moving the reference point to now makes each tick deduct only its own
						// interval rather than the whole time since the turn began.
						PlayerTime_startTime[0] = currentTime;
					}
				}
			});
			// A zero initial delay makes the first tick, which only records the start time, come
			// at once on restart.
			PlayerTimer[0].setInitialDelay(0);
			
			// Second player's timer, with the same logic on index 1; the first two timers are
			// built whatever the player count.
			PlayerTimer[1] = new Timer(50, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					if(PlayerTime_startTime[1] == 0) PlayerTime_startTime[1] = System.currentTimeMillis();
					else {
						long currentTime = System.currentTimeMillis();
						double diff = (double)(currentTime - PlayerTime_startTime[1])/1000;
						final String my = BigDecimal.valueOf(Double.parseDouble(PlayerTime_Field[1].getText())-diff).setScale(3, BigDecimal.ROUND_HALF_UP).toString();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								PlayerTime_Field[1].setText(my);
							}
						});
						PlayerTime_startTime[1] = currentTime;
					}
				}
			});
			PlayerTimer[1].setInitialDelay(0);
			
			// The third timer exists only for three or more players, matching the array length.
			if(Integer.parseInt(((EWN_SettingFile) setting).Players)>=3) {
				PlayerTimer[2] = new Timer(50, new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						if(PlayerTime_startTime[2] == 0) PlayerTime_startTime[2] = System.currentTimeMillis();
						else {
							long currentTime = System.currentTimeMillis();
							double diff = (double)(currentTime - PlayerTime_startTime[2])/1000;
							final String my = BigDecimal.valueOf(Double.parseDouble(PlayerTime_Field[2].getText())-diff).setScale(3, BigDecimal.ROUND_HALF_UP).toString();
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									PlayerTime_Field[2].setText(my);
								}
							});
							PlayerTime_startTime[2] = currentTime;
						}
					}
				});
				PlayerTimer[2].setInitialDelay(0);
			}
			// The fourth timer exists only for exactly four players.
			if(Integer.parseInt(((EWN_SettingFile) setting).Players)==4) {
				PlayerTimer[3] = new Timer(50, new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						if(PlayerTime_startTime[3] == 0) PlayerTime_startTime[3] = System.currentTimeMillis();
						else {
							long currentTime = System.currentTimeMillis();
							double diff = (double)(currentTime - PlayerTime_startTime[3])/1000;
							final String my = BigDecimal.valueOf(Double.parseDouble(PlayerTime_Field[3].getText())-diff).setScale(3, BigDecimal.ROUND_HALF_UP).toString();
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									PlayerTime_Field[3].setText(my);
								}
							});
							PlayerTime_startTime[3] = currentTime;
						}
					}
				});
				PlayerTimer[3].setInitialDelay(0);
			}
		}
	}

	/**
	 * Builds the side panel from scratch and keeps the labels the setters write to. Players is
	 * read from the setting here, so this must run before any setter that loops over Players.
	 */
	@Override
	protected JPanel getPanel(){
		Players = Integer.parseInt(((EWN_SettingFile) setting).Players);
		panel_11 = new JPanel();
		// Fixed 300-pixel width with a height free to grow; the vertical BoxLayout stacks Room
		// Info above Game Info.
		panel_11.setMinimumSize(new Dimension(300, 800));
		panel_11.setPreferredSize(new Dimension(300, Short.MAX_VALUE));
		panel_11.setMaximumSize(new Dimension(300, Short.MAX_VALUE));
		panel_11.setLayout(new BoxLayout(panel_11, BoxLayout.Y_AXIS));

		JPanel panel_2 = new JPanel();
		panel_11.add(panel_2);
		panel_2.setBorder(new TitledBorder(null, "Room Info", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// A single-column grid, so every player row and every setting row gets the same height.
		panel_2.setLayout(new GridLayout(0, 1, 0, 0));
		//==player rows
		GridBagLayout gbl_panel = new GridBagLayout();
		// Three columns of 95, 120 and 80 pixels hold the caption, the name and the color/turn
		// box; the trailing 0 and Double.MIN_VALUE entries close the column and row lists.
		gbl_panel.columnWidths = new int[]{95, 120, 80, 0};
		gbl_panel.rowHeights = new int[]{30, 0};
		gbl_panel.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{1.0, Double.MIN_VALUE};
		// The same GridBagLayout object is set on every row panel, so all player rows share these
		// column widths.
		JPanel[] panel = new JPanel[Players];
		for(int i = 0; i < Players; i++) {
			panel[i] = new JPanel();
			panel_2.add(panel[i]);
			panel[i].setLayout(gbl_panel);
		}
		//==name label
		GridBagConstraints gbc_Name = new GridBagConstraints();
		gbc_Name.fill = GridBagConstraints.BOTH;
		gbc_Name.insets = new Insets(0, 0, 0, 5);
		gbc_Name.gridx = 0;
		gbc_Name.gridy = 0;
		JLabel[] Name = new JLabel[Players];
		for(int i = 0; i < Players; i++) {
			// Captions are numbered from one: index 0 shows "P1 Name: ".
			Name[i] = new JLabel(String.format("P%d Name: ", i+1));
			Name[i].setHorizontalAlignment(SwingConstants.RIGHT);
			Name[i].setOpaque(true);
			Name[i].setBackground(new Color(211, 211, 211));
			Name[i].setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
			panel[i].add(Name[i], gbc_Name);
		}
		//==name
		GridBagConstraints gbc_Name_Field = new GridBagConstraints();
		gbc_Name_Field.fill = GridBagConstraints.BOTH;
		gbc_Name_Field.insets = new Insets(0, 0, 0, 5);
		gbc_Name_Field.gridx = 1;
		gbc_Name_Field.gridy = 0;
		Name_Field = new JLabel[Players];
		for(int i = 0; i < Players; i++) {
			Name_Field[i] = new JLabel("", SwingConstants.CENTER);
			Name_Field[i].setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
			panel[i].add(Name_Field[i], gbc_Name_Field);
		}
		//===color & turn
		GridBagConstraints gbc_panel_8 = new GridBagConstraints();
		gbc_panel_8.fill = GridBagConstraints.BOTH;
		gbc_panel_8.gridx = 2;
		gbc_panel_8.gridy = 0;
		JPanel[] panel_8 = new JPanel[Players];
		for(int i = 0; i < Players; i++) {
			panel_8[i] = new JPanel();
			panel[i].add(panel_8[i], gbc_panel_8);
			panel_8[i].setLayout(new BoxLayout(panel_8[i], BoxLayout.X_AXIS));
			// A 5-pixel strut separates the color square from the name column.
			panel_8[i].add(Box.createHorizontalStrut(5));
		}
		//==color
		playerName_Color = new JPanel[Players];
		for(int i = 0; i < Players; i++) {
			playerName_Color[i] = new JPanel();
			panel_8[i].add(playerName_Color[i]);
			// Setting the minimum, preferred and maximum size all to 19x19 keeps the BoxLayout
			// from stretching the square.
			playerName_Color[i].setPreferredSize(new Dimension(19, 19));
			playerName_Color[i].setMinimumSize(new Dimension(19, 19));
			playerName_Color[i].setMaximumSize(new Dimension(19, 19));
		}
		// An empty order leaves the squares at their default background, because setPlayerColor
		// ignores an empty string.
		setPlayerColor("");
		//==turn
		playerName_Turn = new JLabel[Players];
		for(int i = 0; i < Players; i++) {
			playerName_Turn[i] = new JLabel("");
			playerName_Turn[i].setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
			panel_8[i].add(playerName_Turn[i]);			
		}
		//==Host
		JPanel panel_14 = new JPanel();
		panel_2.add(panel_14);
		// The two-column grid splits each setting row evenly between the caption and the value.
		panel_14.setLayout(new GridLayout(0, 2, 0, 0));
		JLabel Host = new JLabel("Host: ");
		Host.setHorizontalAlignment(SwingConstants.RIGHT);
		Host.setBackground(new Color(211, 211, 211));
		Host.setOpaque(true);
		Host.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_14.add(Host);
		Host_Field = new JLabel("");
		Host_Field.setHorizontalAlignment(SwingConstants.CENTER);
		Host_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_14.add(Host_Field);

		//==midboard
		JPanel panel_15 = new JPanel();
		panel_2.add(panel_15);
		panel_15.setLayout(new GridLayout(0, 2, 0, 0));
		JLabel MidBoard = new JLabel("MidBoard: ");
		MidBoard.setHorizontalAlignment(SwingConstants.RIGHT);
		MidBoard.setBackground(new Color(211, 211, 211));
		MidBoard.setOpaque(true);
		MidBoard.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_15.add(MidBoard);
		MidBoard_Field = new JLabel("");
		MidBoard_Field.setHorizontalAlignment(SwingConstants.CENTER);
		MidBoard_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_15.add(MidBoard_Field);
		
		//==Round
		JPanel panel_16 = new JPanel();
		panel_2.add(panel_16);
		panel_16.setLayout(new GridLayout(0, 2, 0, 0));
		JLabel Round = new JLabel("Round: ");
		Round.setHorizontalAlignment(SwingConstants.RIGHT);
		Round.setBackground(new Color(211, 211, 211));
		Round.setOpaque(true);
		Round.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_16.add(Round);
		Round_Field = new JLabel("");
		Round_Field.setHorizontalAlignment(SwingConstants.CENTER);
		Round_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_16.add(Round_Field);

		//==ColorChangeMode
		JPanel panel_17 = new JPanel();
		panel_2.add(panel_17);
		panel_17.setLayout(new GridLayout(0, 2, 0, 0));
		JLabel ColorChangeMode = new JLabel("ColorChangeMode: ");
		ColorChangeMode.setHorizontalAlignment(SwingConstants.RIGHT);
		ColorChangeMode.setBackground(new Color(211, 211, 211));
		ColorChangeMode.setOpaque(true);
		ColorChangeMode.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_17.add(ColorChangeMode);
		ColorChangeMode_Field = new JLabel("");
		ColorChangeMode_Field.setHorizontalAlignment(SwingConstants.CENTER);
		ColorChangeMode_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_17.add(ColorChangeMode_Field);
		
		//==FirstChangeMode
		JPanel panel_18 = new JPanel();
		panel_2.add(panel_18);
		panel_18.setLayout(new GridLayout(0, 2, 0, 0));
		JLabel FirstChangeMode = new JLabel("FirstChangeMode: ");
		FirstChangeMode.setHorizontalAlignment(SwingConstants.RIGHT);
		FirstChangeMode.setBackground(new Color(211, 211, 211));
		FirstChangeMode.setOpaque(true);
		FirstChangeMode.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_18.add(FirstChangeMode);
		FirstChangeMode_Field = new JLabel("");
		FirstChangeMode_Field.setHorizontalAlignment(SwingConstants.CENTER);
		FirstChangeMode_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_18.add(FirstChangeMode_Field);

		//==TimeLimit
		JPanel panel_6 = new JPanel();
		panel_2.add(panel_6);
		panel_6.setLayout(new GridLayout(0, 2, 0, 0));
		JLabel TimeLimit = new JLabel("TimeLimit: ");
		TimeLimit.setHorizontalAlignment(SwingConstants.RIGHT);
		TimeLimit.setBackground(new Color(211, 211, 211));
		TimeLimit.setOpaque(true);
		TimeLimit.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_6.add(TimeLimit);
		TimeLimit_Field = new JLabel("", SwingConstants.CENTER);
		TimeLimit_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_6.add(TimeLimit_Field);

		//==PlyTimeLimit
		JPanel panel_19 = new JPanel();
		panel_2.add(panel_19);
		panel_19.setLayout(new GridLayout(0, 2, 0, 0));
		JLabel PlyTimeLimit = new JLabel("plyTimeLimit: ");
		PlyTimeLimit.setHorizontalAlignment(SwingConstants.RIGHT);
		PlyTimeLimit.setBackground(new Color(211, 211, 211));
		PlyTimeLimit.setOpaque(true);
		PlyTimeLimit.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_19.add(PlyTimeLimit);
		PlyTimeLimit_Field = new JLabel("");
		PlyTimeLimit_Field.setHorizontalAlignment(SwingConstants.CENTER);
		PlyTimeLimit_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_19.add(PlyTimeLimit_Field);
		
		//==GroupPly
		JPanel panel_20 = new JPanel();
		panel_2.add(panel_20);
		panel_20.setLayout(new GridLayout(0, 2, 0, 0));
		JLabel GroupPly = new JLabel("GroupPly: ");
		GroupPly.setHorizontalAlignment(SwingConstants.RIGHT);
		GroupPly.setBackground(new Color(211, 211, 211));
		GroupPly.setOpaque(true);
		GroupPly.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_20.add(GroupPly);
		GroupPly_Field = new JLabel("");
		GroupPly_Field.setHorizontalAlignment(SwingConstants.CENTER);
		GroupPly_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_20.add(GroupPly_Field);
		
		//==RandomMode
		JPanel panel_21 = new JPanel();
		panel_2.add(panel_21);
		panel_21.setLayout(new GridLayout(0, 2, 0, 0));
		JLabel RandomMode = new JLabel("RandomMode: ");
		RandomMode.setHorizontalAlignment(SwingConstants.RIGHT);
		RandomMode.setBackground(new Color(211, 211, 211));
		RandomMode.setOpaque(true);
		RandomMode.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_21.add(RandomMode);
		RandomMode_Field = new JLabel("");
		RandomMode_Field.setHorizontalAlignment(SwingConstants.CENTER);
		RandomMode_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_21.add(RandomMode_Field);
		
		//==Player Type
		JPanel panel_23 = new JPanel();
		panel_2.add(panel_23);
		panel_23.setLayout(new GridLayout(0, 2, 0, 0));
		JLabel PlayerType = new JLabel("PlayerType: ");
		PlayerType.setHorizontalAlignment(SwingConstants.RIGHT);
		PlayerType.setBackground(new Color(211, 211, 211));
		PlayerType.setOpaque(true);
		PlayerType.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_23.add(PlayerType);
		PlayerType_Field = new JLabel("");
		PlayerType_Field.setHorizontalAlignment(SwingConstants.CENTER);
		// The player type value is one point smaller than the other values; its text grows with
		// the player count, as setRoomInfo builds it.
		PlayerType_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 14));
		panel_23.add(PlayerType_Field);

		//==GAME INFO
		JPanel panel_3 = new JPanel();
		// Second titled section, stacked under Room Info by the vertical BoxLayout.
		panel_11.add(panel_3);
		panel_3.setBorder(new TitledBorder(null, "Game Info", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_3.setLayout(new GridLayout(0, 1, 0, 0));

		//==player times
		{
			// Clock rows go directly into Game Info, one per player, ahead of the error time and
			// statistics rows.
			JPanel[] panel_7 = new JPanel[Players];
			JLabel[] PlayerTime = new JLabel[Players];
			PlayerTime_Field = new JLabel[Players];
			JLabel[] PlayerTime_sec = new JLabel[Players];
			for(int i = 0; i < Players; i++) {
				panel_7[i] = new JPanel();
				PlayerTime[i] = new JLabel(String.format("P%d Time: ", i+1));
				PlayerTime[i].setHorizontalAlignment(SwingConstants.RIGHT);
				PlayerTime[i].setBackground(new Color(211, 211, 211));
				PlayerTime[i].setOpaque(true);
				PlayerTime[i].setAlignmentX(Component.CENTER_ALIGNMENT);
				PlayerTime[i].setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				PlayerTime_Field[i] = new JLabel("");
				PlayerTime_Field[i].setHorizontalAlignment(SwingConstants.CENTER);
				PlayerTime_Field[i].setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				// Width is fixed at 100 pixels in both minimum and preferred size; the zero height
				// is left to the row's grid.
				PlayerTime_Field[i].setMinimumSize(new Dimension(100, 0));
				PlayerTime_Field[i].setPreferredSize(new Dimension(100, 0));
				PlayerTime_sec[i] = new JLabel(" (sec)");
				PlayerTime_sec[i].setHorizontalAlignment(SwingConstants.CENTER);
				PlayerTime_sec[i].setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_3.add(panel_7[i]);
				panel_7[i].setLayout(new GridLayout(0, 3, 0, 0));
				panel_7[i].add(PlayerTime[i]);
				panel_7[i].add(PlayerTime_Field[i]);
				panel_7[i].add(PlayerTime_sec[i]);
			}
		}
		//==ErrorTime
		JPanel panel_12 = new JPanel();
		panel_3.add(panel_12);
		// Caption, value and unit share the row in three equal cells.
		panel_12.setLayout(new GridLayout(0, 3, 0, 0));

		JLabel ErrorTime = new JLabel("ErrorTime: ");
		ErrorTime.setHorizontalAlignment(SwingConstants.RIGHT);
		ErrorTime.setBackground(new Color(211, 211, 211));
		ErrorTime.setOpaque(true);
		ErrorTime.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_12.add(ErrorTime);

		ErrorTime_Field = new JLabel("");
		ErrorTime_Field.setHorizontalAlignment(SwingConstants.CENTER);
		ErrorTime_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_12.add(ErrorTime_Field);

		JLabel ErrorTime_sec = new JLabel(" (sec)");
		ErrorTime_sec.setHorizontalAlignment(SwingConstants.CENTER);
		ErrorTime_sec.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_12.add(ErrorTime_sec);
		//====Statistics
		JPanel panel_13 = new JPanel();
		panel_3.add(panel_13);
		panel_13.setLayout(new GridLayout(0, 3, 0, 0));

		JLabel Statistics = new JLabel("Statistics: ");
		Statistics.setHorizontalAlignment(SwingConstants.RIGHT);
		Statistics.setBackground(new Color(211, 211, 211));
		Statistics.setOpaque(true);
		Statistics.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_13.add(Statistics);

		// Starts at "0/0/0" until setGameResult writes a tally.
		Statistics_Field = new JLabel("0/0/0");
		Statistics_Field.setHorizontalAlignment(SwingConstants.CENTER);
		Statistics_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_13.add(Statistics_Field);

		JLabel Statistics_Label = new JLabel(" (W/D/L)");
		Statistics_Label.setHorizontalAlignment(SwingConstants.CENTER);
		Statistics_Label.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_13.add(Statistics_Label);
		// Returns the outer panel; the panel_11 field keeps it so setRoomPlayers can clear and
		// refill it.
		return panel_11;
	}

	@Override
	protected Game getGame(Server server, SettingFile setting, Room_SettingFile roomSetting) {
		// Passes this room into each new EWN_Game; the cast requires the setting to be an
		// EWN_SettingFile.
		return new EWN_Game(server, (EWN_SettingFile) setting, this, roomSetting, false, false, null);
	}
	/**
	 * Writes the clock values and the error time, both given in milliseconds, then the tally. Time
	 * needs at least Players entries.
	 */
	void setGameInfo(int[] Time, int errorTime, final int win, final int draw, final int lose) {
		// A negative error time is shown as zero.
		if(errorTime < 0) errorTime = 0;
		final BigDecimal []time = new BigDecimal[Players];
		for(int i = 0; i < Players; i++)
			time[i] = BigDecimal.valueOf(Time[i]/1000.0).setScale(3, BigDecimal.ROUND_HALF_UP);
		final BigDecimal error = BigDecimal.valueOf(errorTime/1000.0).setScale(3, BigDecimal.ROUND_HALF_UP);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Error color bands: under 0.1 s is dark gray, 0.1 s up to under 0.2 s is orange,
				// and 0.2 s or more is red; 150 ms gives 0.150 and orange.
				if(error.doubleValue() < 0.1)
					ErrorTime_Field.setForeground(Color.darkGray);
				else if(error.doubleValue() < 0.2)
					ErrorTime_Field.setForeground(Color.orange);
				else
					ErrorTime_Field.setForeground(Color.red);
				// Writing the clock text also resets the value a running countdown subtracts from,
				// since each tick parses this label.
				for( int i = 0; i < Players; i++ ) PlayerTime_Field[i].setText(time[i].toString());
				ErrorTime_Field.setText(error.toString());
			}
		});
		// The tally update queues its own task, which runs after the one queued above.
		setGameResult(win, draw, lose);
		return;
	}

	/**
	 * Copies names and room settings into the labels on the event thread. PlayerName and
	 * PlayerType need at least Players entries, and info must be an EWN_SettingFile.
	 */
	void setRoomInfo(final SettingFile info, final String[] PlayerName, final boolean []PlayerType) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for(int i = 0; i < Players; i++) {
					Name_Field[i].setText(PlayerName[i]);
				}
				// Enum settings are shown by their name().
				MidBoard_Field.setText(((EWN_SettingFile) info).midBoard.name());
				// repeatTime belongs to the base SettingFile, so it needs no cast.
				Round_Field.setText(Integer.toString(info.repeatTime));
				TimeLimit_Field.setText(Integer.toString(((EWN_SettingFile) info).timeLimit));
				PlyTimeLimit_Field.setText(Integer.toString(((EWN_SettingFile) info).onePlyTime));
				GroupPly_Field.setText(Integer.toString(((EWN_SettingFile) info).plyShare));
				RandomMode_Field.setText(((EWN_SettingFile) info).randommode.name());
				String strPlayerType = "";
				// Joins the player types with " vs ", showing HUMAN for true and AI for false;
				// {true, false} gives "HUMAN vs AI".
				for(int i = 0; i < Players; i++) {
					if(i != 0) strPlayerType += " vs ";
					strPlayerType += (PlayerType[i] ? CONNECTMODE.HUMAN.name():"AI");
				}
				PlayerType_Field.setText(strPlayerType);
				ColorChangeMode_Field.setText(((EWN_SettingFile) info).colorChangeMode.name());
				FirstChangeMode_Field.setText(((EWN_SettingFile) info).firstChangeMode.name());
			}
		});
	}

	/**
	 * Rebuilds the panel for a new player count. Players is assigned before the task is queued, so
	 * the whole rebuild uses the new count.
	 */
	void setRoomPlayers(int players) {
		this.Players = players;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Rebuilds inside the same panel_11 instance rather than a new one, so the object
				// returned by getPanel shows the new content.
				panel_11.removeAll();
				panel_11.setMinimumSize(new Dimension(300, 800));
				panel_11.setPreferredSize(new Dimension(300, Short.MAX_VALUE));
				panel_11.setMaximumSize(new Dimension(300, Short.MAX_VALUE));
				panel_11.setLayout(new BoxLayout(panel_11, BoxLayout.Y_AXIS));

				JPanel panel_2 = new JPanel();
				panel_11.add(panel_2);
				panel_2.setBorder(new TitledBorder(null, "Room Info", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				panel_2.setLayout(new GridLayout(0, 1, 0, 0));
				//==player rows
				GridBagLayout gbl_panel = new GridBagLayout();
				gbl_panel.columnWidths = new int[]{95, 120, 80, 0};
				// Row height here is 23 pixels, against 30 in getPanel, so rebuilt player rows are
				// shorter.
				gbl_panel.rowHeights = new int[]{23, 0};
				gbl_panel.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
				gbl_panel.rowWeights = new double[]{1.0, Double.MIN_VALUE};
				JPanel[] panel = new JPanel[Players];
				for(int i = 0; i < Players; i++) {
					panel[i] = new JPanel();
					panel_2.add(panel[i]);
					panel[i].setLayout(gbl_panel);
				}
				//==name label
				GridBagConstraints gbc_Name = new GridBagConstraints();
				gbc_Name.fill = GridBagConstraints.BOTH;
				gbc_Name.insets = new Insets(0, 0, 0, 5);
				gbc_Name.gridx = 0;
				gbc_Name.gridy = 0;
				JLabel[] Name = new JLabel[Players];
				for(int i = 0; i < Players; i++) {
					Name[i] = new JLabel(String.format("P%d Name: ", i+1));
					Name[i].setHorizontalAlignment(SwingConstants.RIGHT);
					Name[i].setOpaque(true);
					Name[i].setBackground(new Color(211, 211, 211));
					Name[i].setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
					panel[i].add(Name[i], gbc_Name);
				}
				//==name
				GridBagConstraints gbc_Name_Field = new GridBagConstraints();
				gbc_Name_Field.fill = GridBagConstraints.BOTH;
				gbc_Name_Field.insets = new Insets(0, 0, 0, 5);
				gbc_Name_Field.gridx = 1;
				gbc_Name_Field.gridy = 0;
				// The label arrays are replaced with new ones sized to the new count; from here on
				// the setters write only to the new labels.
				Name_Field = new JLabel[Players];
				for(int i = 0; i < Players; i++) {
					Name_Field[i] = new JLabel("", SwingConstants.CENTER);
					Name_Field[i].setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
					panel[i].add(Name_Field[i], gbc_Name_Field);
				}
				//===color & turn
				GridBagConstraints gbc_panel_8 = new GridBagConstraints();
				gbc_panel_8.fill = GridBagConstraints.BOTH;
				gbc_panel_8.gridx = 2;
				gbc_panel_8.gridy = 0;
				JPanel[] panel_8 = new JPanel[Players];
				for(int i = 0; i < Players; i++) {
					panel_8[i] = new JPanel();
					panel[i].add(panel_8[i], gbc_panel_8);
					panel_8[i].setLayout(new BoxLayout(panel_8[i], BoxLayout.X_AXIS));
					panel_8[i].add(Box.createHorizontalStrut(5));
				}
				//==color
				playerName_Color = new JPanel[Players];
				for(int i = 0; i < Players; i++) {
					playerName_Color[i] = new JPanel();
					panel_8[i].add(playerName_Color[i]);
					playerName_Color[i].setPreferredSize(new Dimension(19, 19));
					playerName_Color[i].setMinimumSize(new Dimension(19, 19));
					playerName_Color[i].setMaximumSize(new Dimension(19, 19));
				}
				// This call queues another task, which runs after this rebuild finishes; with an
				// empty order it changes nothing.
				setPlayerColor("");
				//==turn
				playerName_Turn = new JLabel[Players];
				for(int i = 0; i < Players; i++) {
					playerName_Turn[i] = new JLabel("");
					playerName_Turn[i].setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
					panel_8[i].add(playerName_Turn[i]);			
				}

				// Setting rows are rebuilt with the same captions as in getPanel and stay empty
				// until setRoomInfo runs again.
				JPanel panel_14 = new JPanel();
				panel_2.add(panel_14);
				panel_14.setLayout(new GridLayout(0, 2, 0, 0));

				JLabel Host = new JLabel("Host: ");
				Host.setHorizontalAlignment(SwingConstants.RIGHT);
				Host.setBackground(new Color(211, 211, 211));
				Host.setOpaque(true);
				Host.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_14.add(Host);

				Host_Field = new JLabel("");
				Host_Field.setHorizontalAlignment(SwingConstants.CENTER);
				Host_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_14.add(Host_Field);

				JPanel panel_15 = new JPanel();
				panel_2.add(panel_15);
				panel_15.setLayout(new GridLayout(0, 2, 0, 0));

				JLabel MidBoard = new JLabel("MidBoard: ");
				MidBoard.setHorizontalAlignment(SwingConstants.RIGHT);
				MidBoard.setBackground(new Color(211, 211, 211));
				MidBoard.setOpaque(true);
				MidBoard.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_15.add(MidBoard);

				MidBoard_Field = new JLabel("");
				MidBoard_Field.setHorizontalAlignment(SwingConstants.CENTER);
				MidBoard_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_15.add(MidBoard_Field);

				JPanel panel_16 = new JPanel();
				panel_2.add(panel_16);
				panel_16.setLayout(new GridLayout(0, 2, 0, 0));

				JLabel Round = new JLabel("Round: ");
				Round.setHorizontalAlignment(SwingConstants.RIGHT);
				Round.setBackground(new Color(211, 211, 211));
				Round.setOpaque(true);
				Round.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_16.add(Round);

				Round_Field = new JLabel("");
				Round_Field.setHorizontalAlignment(SwingConstants.CENTER);
				Round_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_16.add(Round_Field);

				JPanel panel_17 = new JPanel();
				panel_2.add(panel_17);
				panel_17.setLayout(new GridLayout(0, 2, 0, 0));

				JLabel ColorChangeMode = new JLabel("ColorChangeMode: ");
				ColorChangeMode.setHorizontalAlignment(SwingConstants.RIGHT);
				ColorChangeMode.setBackground(new Color(211, 211, 211));
				ColorChangeMode.setOpaque(true);
				ColorChangeMode.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_17.add(ColorChangeMode);

				ColorChangeMode_Field = new JLabel("");
				ColorChangeMode_Field.setHorizontalAlignment(SwingConstants.CENTER);
				ColorChangeMode_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_17.add(ColorChangeMode_Field);

				JPanel panel_18 = new JPanel();
				panel_2.add(panel_18);
				panel_18.setLayout(new GridLayout(0, 2, 0, 0));

				JLabel FirstChangeMode = new JLabel("FirstChangeMode: ");
				FirstChangeMode.setHorizontalAlignment(SwingConstants.RIGHT);
				FirstChangeMode.setBackground(new Color(211, 211, 211));
				FirstChangeMode.setOpaque(true);
				FirstChangeMode.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_18.add(FirstChangeMode);

				FirstChangeMode_Field = new JLabel("");
				FirstChangeMode_Field.setHorizontalAlignment(SwingConstants.CENTER);
				FirstChangeMode_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_18.add(FirstChangeMode_Field);

				JPanel panel_6 = new JPanel();
				panel_2.add(panel_6);
				panel_6.setLayout(new GridLayout(0, 2, 0, 0));

				JLabel TimeLimit = new JLabel("TimeLimit: ");
				TimeLimit.setHorizontalAlignment(SwingConstants.RIGHT);
				TimeLimit.setBackground(new Color(211, 211, 211));
				TimeLimit.setOpaque(true);
				TimeLimit.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_6.add(TimeLimit);

				TimeLimit_Field = new JLabel("", SwingConstants.CENTER);
				TimeLimit_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_6.add(TimeLimit_Field);

				JPanel panel_19 = new JPanel();
				panel_2.add(panel_19);
				panel_19.setLayout(new GridLayout(0, 2, 0, 0));

				JLabel PlyTimeLimit = new JLabel("plyTimeLimit: ");
				PlyTimeLimit.setHorizontalAlignment(SwingConstants.RIGHT);
				PlyTimeLimit.setBackground(new Color(211, 211, 211));
				PlyTimeLimit.setOpaque(true);
				PlyTimeLimit.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_19.add(PlyTimeLimit);

				PlyTimeLimit_Field = new JLabel("");
				PlyTimeLimit_Field.setHorizontalAlignment(SwingConstants.CENTER);
				PlyTimeLimit_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_19.add(PlyTimeLimit_Field);

				JPanel panel_20 = new JPanel();
				panel_2.add(panel_20);
				panel_20.setLayout(new GridLayout(0, 2, 0, 0));

				JLabel GroupPly = new JLabel("GroupPly: ");
				GroupPly.setHorizontalAlignment(SwingConstants.RIGHT);
				GroupPly.setBackground(new Color(211, 211, 211));
				GroupPly.setOpaque(true);
				GroupPly.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_20.add(GroupPly);

				GroupPly_Field = new JLabel("");
				GroupPly_Field.setHorizontalAlignment(SwingConstants.CENTER);
				GroupPly_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_20.add(GroupPly_Field);

				JPanel panel_21 = new JPanel();
				panel_2.add(panel_21);
				panel_21.setLayout(new GridLayout(0, 2, 0, 0));

				JLabel RandomMode = new JLabel("RandomMode: ");
				RandomMode.setHorizontalAlignment(SwingConstants.RIGHT);
				RandomMode.setBackground(new Color(211, 211, 211));
				RandomMode.setOpaque(true);
				RandomMode.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_21.add(RandomMode);

				RandomMode_Field = new JLabel("");
				RandomMode_Field.setHorizontalAlignment(SwingConstants.CENTER);
				RandomMode_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_21.add(RandomMode_Field);

				JPanel panel_23 = new JPanel();
				panel_2.add(panel_23);
				panel_23.setLayout(new GridLayout(0, 2, 0, 0));

				JLabel PlayerType = new JLabel("PlayerType: ");
				PlayerType.setHorizontalAlignment(SwingConstants.RIGHT);
				PlayerType.setBackground(new Color(211, 211, 211));
				PlayerType.setOpaque(true);
				PlayerType.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_23.add(PlayerType);

				PlayerType_Field = new JLabel("");
				PlayerType_Field.setHorizontalAlignment(SwingConstants.CENTER);
				PlayerType_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 14));
				panel_23.add(PlayerType_Field);

				JPanel panel_3 = new JPanel();
				panel_11.add(panel_3);
				panel_3.setBorder(new TitledBorder(null, "Game Info", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				panel_3.setLayout(new GridLayout(0, 1, 0, 0));

				//==player times
				{
					JPanel[] panel_7 = new JPanel[Players];
					JLabel[] PlayerTime = new JLabel[Players];
					// New clock labels start empty, so setGameInfo must write numbers into them
					// before any countdown starts.
					PlayerTime_Field = new JLabel[Players];
					JLabel[] PlayerTime_sec = new JLabel[Players];
					for(int i = 0; i < Players; i++) {
						panel_7[i] = new JPanel();
						PlayerTime[i] = new JLabel(String.format("P%d Time: ", i+1));
						PlayerTime[i].setHorizontalAlignment(SwingConstants.RIGHT);
						PlayerTime[i].setBackground(new Color(211, 211, 211));
						PlayerTime[i].setOpaque(true);
						PlayerTime[i].setAlignmentX(Component.CENTER_ALIGNMENT);
						PlayerTime[i].setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
						PlayerTime_Field[i] = new JLabel("");
						PlayerTime_Field[i].setHorizontalAlignment(SwingConstants.CENTER);
						PlayerTime_Field[i].setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
						PlayerTime_Field[i].setMinimumSize(new Dimension(100, 0));
						PlayerTime_Field[i].setPreferredSize(new Dimension(100, 0));
						PlayerTime_sec[i] = new JLabel(" (sec)");
						PlayerTime_sec[i].setHorizontalAlignment(SwingConstants.CENTER);
						PlayerTime_sec[i].setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
						panel_3.add(panel_7[i]);
						panel_7[i].setLayout(new GridLayout(0, 3, 0, 0));
						panel_7[i].add(PlayerTime[i]);
						panel_7[i].add(PlayerTime_Field[i]);
						panel_7[i].add(PlayerTime_sec[i]);
					}
				}
				//==ErrorTime
				JPanel panel_12 = new JPanel();
				panel_3.add(panel_12);
				panel_12.setLayout(new GridLayout(0, 3, 0, 0));

				JLabel ErrorTime = new JLabel("ErrorTime: ");
				ErrorTime.setHorizontalAlignment(SwingConstants.RIGHT);
				ErrorTime.setBackground(new Color(211, 211, 211));
				ErrorTime.setOpaque(true);
				ErrorTime.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_12.add(ErrorTime);

				ErrorTime_Field = new JLabel("");
				ErrorTime_Field.setHorizontalAlignment(SwingConstants.CENTER);
				ErrorTime_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_12.add(ErrorTime_Field);

				JLabel ErrorTime_sec = new JLabel(" (sec)");
				ErrorTime_sec.setHorizontalAlignment(SwingConstants.CENTER);
				ErrorTime_sec.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_12.add(ErrorTime_sec);
				//====Statistics
				JPanel panel_13 = new JPanel();
				panel_3.add(panel_13);
				panel_13.setLayout(new GridLayout(0, 3, 0, 0));

				JLabel Statistics = new JLabel("Statistics: ");
				Statistics.setHorizontalAlignment(SwingConstants.RIGHT);
				Statistics.setBackground(new Color(211, 211, 211));
				Statistics.setOpaque(true);
				Statistics.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_13.add(Statistics);

				// The tally goes back to "0/0/0" on every rebuild.
				Statistics_Field = new JLabel("0/0/0");
				Statistics_Field.setHorizontalAlignment(SwingConstants.CENTER);
				Statistics_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_13.add(Statistics_Field);

				JLabel Statistics_Label = new JLabel(" (W/D/L)");
				Statistics_Label.setHorizontalAlignment(SwingConstants.CENTER);
				Statistics_Label.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
				panel_13.add(Statistics_Label);

				// Timers are rebuilt for the new count under the same rules as in the constructor:
				// two always, a third for three or more players and a fourth for exactly four.
				PlayerTimer = new Timer[Players];
				PlayerTime_startTime = new long[Players];
				for(int i=0; i<Players; i++) PlayerTime_startTime[i] = 0;
				// roomSetting is the base Room's field, read here on the event thread.
				if(roomSetting.timeCountDown==TimeCountDown.YES) {
					PlayerTimer[0] = new Timer(50, new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent arg0) {
							// Same tick logic as the constructor's timers: the first tick records
							// the time, and later ticks deduct the elapsed seconds from the label.
							if(PlayerTime_startTime[0] == 0) PlayerTime_startTime[0] = System.currentTimeMillis();
							else {
								long currentTime = System.currentTimeMillis();
								double diff = (double)(currentTime - PlayerTime_startTime[0])/1000;
								final String my = BigDecimal.valueOf(Double.parseDouble(PlayerTime_Field[0].getText())-diff).setScale(3, BigDecimal.ROUND_HALF_UP).toString();
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										PlayerTime_Field[0].setText(my);
									}
								});
								PlayerTime_startTime[0] = currentTime;
							}
						}
					});
					PlayerTimer[0].setInitialDelay(0);
					
					// Second player's timer, built whatever the new count.
					PlayerTimer[1] = new Timer(50, new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent arg0) {
							if(PlayerTime_startTime[1] == 0) PlayerTime_startTime[1] = System.currentTimeMillis();
							else {
								long currentTime = System.currentTimeMillis();
								double diff = (double)(currentTime - PlayerTime_startTime[1])/1000;
								final String my = BigDecimal.valueOf(Double.parseDouble(PlayerTime_Field[1].getText())-diff).setScale(3, BigDecimal.ROUND_HALF_UP).toString();
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										PlayerTime_Field[1].setText(my);
									}
								});
								PlayerTime_startTime[1] = currentTime;
							}
						}
					});
					PlayerTimer[1].setInitialDelay(0);
					
					// The third and fourth timers depend on the new Players value, not on the
					// setting.
					if(Players >= 3) {
						PlayerTimer[2] = new Timer(50, new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent arg0) {
								if(PlayerTime_startTime[2] == 0) PlayerTime_startTime[2] = System.currentTimeMillis();
								else {
									long currentTime = System.currentTimeMillis();
									double diff = (double)(currentTime - PlayerTime_startTime[2])/1000;
									final String my = BigDecimal.valueOf(Double.parseDouble(PlayerTime_Field[2].getText())-diff).setScale(3, BigDecimal.ROUND_HALF_UP).toString();
									SwingUtilities.invokeLater(new Runnable() {
										public void run() {
											PlayerTime_Field[2].setText(my);
										}
									});
									PlayerTime_startTime[2] = currentTime;
								}
							}
						});
						PlayerTimer[2].setInitialDelay(0);
					}
					if(Players==4) {
						PlayerTimer[3] = new Timer(50, new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent arg0) {
								if(PlayerTime_startTime[3] == 0) PlayerTime_startTime[3] = System.currentTimeMillis();
								else {
									long currentTime = System.currentTimeMillis();
									double diff = (double)(currentTime - PlayerTime_startTime[3])/1000;
									final String my = BigDecimal.valueOf(Double.parseDouble(PlayerTime_Field[3].getText())-diff).setScale(3, BigDecimal.ROUND_HALF_UP).toString();
									SwingUtilities.invokeLater(new Runnable() {
										public void run() {
											PlayerTime_Field[3].setText(my);
										}
									});
									PlayerTime_startTime[3] = currentTime;
								}
							}
						});
						PlayerTimer[3].setInitialDelay(0);
					}
				}
				// Components were removed and added after layout, so revalidate recomputes the
				// layout and repaint redraws it.
				panel_11.revalidate();
				panel_11.repaint();
			}
		});
	}
	
	/**
	 * One character per player picks the color: 'R' is red, 'B' blue, 'Y' yellow and any other
	 * character green, so "RBYG" colors P1 to P4 in that order. The string needs at least Players
	 * characters; an empty string changes nothing.
	 */
	void setPlayerColor(final String ColorOrder) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if(!ColorOrder.equals("")) {
					for(int i = 0; i < Players; i++)
						playerName_Color[i].setBackground(ColorOrder.charAt(i)=='R' ? Color.red:(ColorOrder.charAt(i)=='B'?Color.blue:
															(ColorOrder.charAt(i)=='Y'? Color.yellow:Color.green)));
				}
			}
		});
	}

	/**
	 * turn is one-based, and zero does nothing. Moves the arrow and the running countdown from the
	 * previous player to this one.
	 */
	void setWhichTurn(final int turn) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if( turn == 0 ) return;
				// Index of the player before turn-1, wrapping from the first player to the last:
				// with three players, turn 1 gives 2 and turn 3 gives 1.
				int preturn = (turn-2<0) ? Players-1: turn-2;
				// Sets the arrow on the current player and clears it on the previous one; arrows
				// on the other players are not touched.
				playerName_Turn[turn-1].setText("<===");
				playerName_Turn[preturn].setText("");
				// Stops only the previous player's clock; with no countdown the timer is null and
				// the check skips it.
				if(PlayerTimer[preturn]!=null&&PlayerTimer[preturn].isRunning()) {
					PlayerTimer[preturn].stop();
				}
				if(PlayerTimer[turn-1]!=null) {
					// Zeroing the start time makes the first tick after the restart record a fresh
					// start, so the gap between turns is not charged to this player.
					PlayerTime_startTime[turn-1] = 0;
					PlayerTimer[turn-1].restart();
				}
			}
		});
	}

	/**
	 * Stops every running timer. It runs on the calling thread, not through invokeLater, and
	 * PlayerTimer's length follows the constructor or the last setRoomPlayers.
	 */
	void stopTimer() {
		for(int i=0; i<PlayerTimer.length; i++) {
			if(PlayerTimer[i]!=null&&PlayerTimer[i].isRunning()) PlayerTimer[i].stop();
		}
	}
	/**
	 * Shows the tally as win/draw/lose, so 3, 1 and 2 appear as "3/1/2".
	 */
	void setGameResult(final int win, final int draw, final int lose) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Statistics_Field.setText(String.format("%d/%d/%d", win, draw, lose));
			}
		});
	}

	@Override
	protected GameRecordList getGameRecordList(String path) {
		return new EWN_GameRecordList(path);
	}

	@Override
	protected File getHistoryHTML() {
		// Joins the program path, "WebServer", the game name and "history.html" with the
		// platform's separator.
		return new File(String.format("%s%sWebServer%s%s%shistory.html", ProgramPath.getProgramPath(), File.separator, File.separator, GameInfo.getGameName(), File.separator));
	}
}
