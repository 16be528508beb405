/*
 * Builds the EWN settings panel and keeps its controls consistent with each other. The constructor
 * lays out labels, text fields, radio groups and combo boxes on a MigLayout grid of twelve rows.
 * It then wires listeners that enable, disable, preset or force selections whenever the room type,
 * start mode, mid-board option, connect mode, timer mode, random mode or debug box changes. The
 * listeners keep no flags of their own and read the current state of the shared component fields.
 * Once every control exists, all of them go to an EWN_SettingFile, which getSetting returns.
 * checkAllDone validates the inputs in a fixed order and returns the first failure message or an
 * empty string, and getTabOrder gives the keyboard focus order.
 */
package ewn;

import client.ProgramPath;
import client.Room_SettingFile;
import client.SettingFile;
import client.UI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Paths;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

/**
 * Implements the client's UI interface for this game type. Apart from the shared file chooser and
 * the setting object, all of its state lives in the Swing components.
 */
public class EWN_UI implements UI
{
	/**
	 * One ButtonGroup per radio row, so selecting one button in a row deselects the rest. The
	 * groups are only filled here, never read, so code queries each button's isSelected instead.
	 */
	private final ButtonGroup RoomType_Gp=new ButtonGroup();
	private final ButtonGroup StartMode_Gp=new ButtonGroup();
	private final ButtonGroup MidBoard_Gp=new ButtonGroup();
	private final ButtonGroup InitColor_Gp=new ButtonGroup();
	private final ButtonGroup InitFirst_Gp=new ButtonGroup();
	private final ButtonGroup ColorChangeMode_Gp=new ButtonGroup();
	private final ButtonGroup FirstChangeMode_Gp=new ButtonGroup();
	private final ButtonGroup ConnectMode_Gp=new ButtonGroup();
	private final ButtonGroup BoardMode_Gp=new ButtonGroup();
	/**
	 * Components that listeners or checkAllDone touch after construction are kept as fields.
	 * Controls that only the constructor needs stay local, and the anonymous listeners capture
	 * them.
	 */
	private JTextField Password_TextField;
	private JTextField RepeatTime_TextField;
	private JTextField TimeLimit_TextField;
	private JTextField OnePlyTime_TextField;
	private JTextField PlyShare_TextField;
	private JTextField IP_TextField;
	private JTextField BoardPath_TextField;
	private JTextField AIPath_TextField;
	private JTextField Account_TextField;
	private JTextField Random_TextField;
	private JTextField BoardSize_TextField;
	private JTextField PiecesNum_TextField;
	private JPanel EWN_Panel;
	private JRadioButton RoomType_1;
	private JRadioButton RoomType_2;
	private JRadioButton StartMode_1;
	private JRadioButton StartMode_2;
	private JRadioButton MidBoard_1;
	private JRadioButton MidBoard_2;
	private JRadioButton MidBoard_3;
	private JRadioButton ConnectMode_2;
	private JRadioButton ColorChangeMode_3;
	private JCheckBox LocalServer_CheckBox;
	private JCheckBox DebugMode_CheckBox;
	/**
	 * A single chooser serves both the AI-path and the board-path buttons, so each use resets its
	 * directory and filters before showing the dialog.
	 */
	private JFileChooser fileChooser=new JFileChooser();
	/**
	 * Assigned once at the end of the constructor from the finished controls and returned
	 * unchanged by getSetting.
	 */
	private SettingFile setting;
	private JComboBox<String> TimerMode_ComboBox;
	private JComboBox<String> Players_ComboBox;
	private JComboBox<String> RandomMode_ComboBox;
	private JTextField AIArg_TextField;

	/**
	 * Order matters here: components are created first, listeners are attached next, defaults and
	 * hiding come after, and the setting object is built last, when every control it receives
	 * exists.
	 */
	public EWN_UI()
	{
		EWN_Panel=new JPanel();

		EWN_Panel.setSize(new Dimension(920, 550));
		// Ten columns and twelve 40-pixel rows. Widgets address cells as "cell column row spanX
		// spanY", so "cell 6 0 2 1" puts the timer combo in column 6, row 0, spanning two columns.
		EWN_Panel.setLayout(new MigLayout("", "[100.00][80.00][80.00][80.00,grow][][50.00][100.00][80.00][80.00][]", "[40.00][40.00][40.00][40.00][40.00][40.00][40.00][40.00][40.00][40.00][40.00][40.00]"));

		JLabel Account=new JLabel("帳號：");
		EWN_Panel.add(Account, "cell 0 0,alignx right,growy");
		Account.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));

		Account_TextField=new JTextField();
		EWN_Panel.add(Account_TextField, "cell 1 0 2 1,grow");
		Account_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		Account_TextField.setColumns(10);

		JLabel TimerMode=new JLabel("計時模式：");
		TimerMode.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(TimerMode, "cell 5 0,alignx right,growy");

		TimerMode_ComboBox=new JComboBox<>();
		TimerMode_ComboBox.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(TimerMode_ComboBox, "cell 6 0 2 1,grow");
		// The items are added before the item listener is attached. Selecting "None" as the first
		// item therefore fires nothing, and the time fields stay as the constructor leaves them
		// until the user picks a mode.
		TimerMode_ComboBox.addItem("None");
		TimerMode_ComboBox.addItem("Absolute");
		TimerMode_ComboBox.addItem("OneStep");
		TimerMode_ComboBox.addItem("Byoymi");
		TimerMode_ComboBox.addItem("Candian");
		TimerMode_ComboBox.addItem("Custom");
		//Dynamic Change the Text Value
		TimerMode_ComboBox.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				// Only SELECTED events are handled. The DESELECTED event for the previous item is
				// ignored, so each change applies its preset once. The listener refers to time
				// fields that are assigned further down, which is fine because it can only fire
				// after construction.
				int state = e.getStateChange();
				if (state==ItemEvent.SELECTED)
				{
					String item=(String)e.getItem();
					// Each fixed mode writes its three values and locks the fields. For example,
					// Candian sets TimeLimit 900, OnePlyTime 30 and PlyShare 3, and Absolute sets
					// 240, 0 and 0. Custom only unlocks the fields and keeps whatever values were
					// written last.
					switch (item)
					{
					case "None":
						TimeLimit_TextField.setText("0");
						OnePlyTime_TextField.setText("0");
						PlyShare_TextField.setText("0");
						TimeLimit_TextField.setEnabled(false);
						OnePlyTime_TextField.setEnabled(false);
						PlyShare_TextField.setEnabled(false);
						break;
					case "Absolute":
						TimeLimit_TextField.setText("240");
						OnePlyTime_TextField.setText("0");
						PlyShare_TextField.setText("0");
						TimeLimit_TextField.setEnabled(false);
						OnePlyTime_TextField.setEnabled(false);
						PlyShare_TextField.setEnabled(false);
						break;
					case "OneStep":
						TimeLimit_TextField.setText("0");
						OnePlyTime_TextField.setText("30");
						PlyShare_TextField.setText("1");
						TimeLimit_TextField.setEnabled(false);
						OnePlyTime_TextField.setEnabled(false);
						PlyShare_TextField.setEnabled(false);
						break;
					case "Byoymi":
						TimeLimit_TextField.setText("900");
						OnePlyTime_TextField.setText("5");
						PlyShare_TextField.setText("1");
						TimeLimit_TextField.setEnabled(false);
						OnePlyTime_TextField.setEnabled(false);
						PlyShare_TextField.setEnabled(false);
						break;
					case "Candian":
						TimeLimit_TextField.setText("900");
						OnePlyTime_TextField.setText("30");
						PlyShare_TextField.setText("3");
						TimeLimit_TextField.setEnabled(false);
						OnePlyTime_TextField.setEnabled(false);
						PlyShare_TextField.setEnabled(false);
						break;
					case "Custom":
						TimeLimit_TextField.setEnabled(true);
						OnePlyTime_TextField.setEnabled(true);
						PlyShare_TextField.setEnabled(true);
						break;
					}
				}
			}

		});
		JLabel Password=new JLabel("密碼：");
		Password.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(Password, "cell 0 1,alignx right,growy");

		Password_TextField=new JTextField();
		Password_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		Password_TextField.setColumns(10);
		EWN_Panel.add(Password_TextField, "cell 1 1 2 1,grow");

		JLabel TimeLimit=new JLabel("秒數限制：");
		TimeLimit.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(TimeLimit, "cell 5 1,alignx right,growy");

		TimeLimit_TextField=new JTextField();
		TimeLimit_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		TimeLimit_TextField.setEnabled(false);
		TimeLimit_TextField.setColumns(10);
		EWN_Panel.add(TimeLimit_TextField, "cell 6 1 2 1,grow");

		JLabel RoomType=new JLabel("房間類別：");
		RoomType.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(RoomType, "cell 0 2,alignx right,growy");

		RoomType_1=new JRadioButton("一般");
		// The setSelected(true) defaults in this constructor are the state the listeners assume
		// until the user clicks. They are normal room, open room, MidBoard_2, the first InitColor
		// and InitFirst options and BoardMode_1.
		RoomType_1.setSelected(true);
		RoomType_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(RoomType_1, "cell 1 2,alignx left,growy");
		RoomType_Gp.add(RoomType_1);

		RoomType_2=new JRadioButton("比賽");
		RoomType_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(RoomType_2, "cell 2 2,alignx left,growy");
		RoomType_Gp.add(RoomType_2);

		JLabel OnePlyTime=new JLabel("單手制時間：");
		OnePlyTime.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(OnePlyTime, "cell 5 2,alignx right,growy");

		OnePlyTime_TextField=new JTextField();
		OnePlyTime_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		OnePlyTime_TextField.setColumns(10);
		EWN_Panel.add(OnePlyTime_TextField, "cell 6 2 2 1,grow");

		JLabel StartMode=new JLabel("啟動模式：");
		StartMode.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(StartMode, "cell 0 3,alignx right,growy");

		StartMode_1=new JRadioButton("開房");
		StartMode_1.setSelected(true);
		StartMode_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(StartMode_1, "cell 1 3,alignx left,growy");
		StartMode_Gp.add(StartMode_1);

		StartMode_2=new JRadioButton("加房");
		StartMode_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(StartMode_2, "cell 2 3,alignx left,growy");
		StartMode_Gp.add(StartMode_2);
		//在大廳房間連接本地伺服器
		LocalServer_CheckBox=new JCheckBox("本地測試");
		LocalServer_CheckBox.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(LocalServer_CheckBox, "cell 3 3,alignx left,growy");
		LocalServer_CheckBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Checking local test disables the IP field. It also moves a MidBoard_1 choice to
				// MidBoard_2 before disabling MidBoard_1, so no disabled button is left selected,
				// and it blocks the competition room type.
				if (LocalServer_CheckBox.isSelected())
				{
					IP_TextField.setEnabled(false);
					if (MidBoard_1.isSelected())
						MidBoard_2.setSelected(true);
					MidBoard_1.setEnabled(false);
					RoomType_2.setEnabled(false);
				}
				else
				{
					// When unchecked, MidBoard_1 comes back only for StartMode_1, because joining
					// a room keeps all mid-board options disabled.
					if (StartMode_1.isSelected())
						MidBoard_1.setEnabled(true);
					IP_TextField.setEnabled(true);
					RoomType_2.setEnabled(true);
					// Random mode index 2 is allowed only together with the local server, so it
					// falls back to index 0 when local test is cleared. The random-mode listener
					// enforces the same rule when the combo itself changes.
					if (RandomMode_ComboBox.getSelectedIndex()==2)
						RandomMode_ComboBox.setSelectedIndex(0);
				}
			}

		});

		JLabel PlyShare=new JLabel("幾手共用：");
		PlyShare.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(PlyShare, "cell 5 3,alignx right,growy");

		PlyShare_TextField=new JTextField();
		PlyShare_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		PlyShare_TextField.setColumns(10);
		EWN_Panel.add(PlyShare_TextField, "cell 6 3 2 1,grow");

		JLabel MidBoard=new JLabel("斷線中盤：");
		MidBoard.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(MidBoard, "cell 0 4,alignx right,growy");

		MidBoard_1=new JRadioButton("是");
		MidBoard_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(MidBoard_1, "cell 1 4,alignx left,growy");
		MidBoard_Gp.add(MidBoard_1);

		MidBoard_2=new JRadioButton("否");
		// MidBoard_2 starts selected. Both LocalServer's fallback and checkAllDone's mid-board
		// check rely on one of the three options always being selected.
		MidBoard_2.setSelected(true);
		MidBoard_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(MidBoard_2, "cell 2 4,alignx left,growy");
		MidBoard_Gp.add(MidBoard_2);

		MidBoard_3=new JRadioButton("選擇盤面");
		MidBoard_3.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(MidBoard_3, "cell 3 4,alignx left,growy");
		MidBoard_Gp.add(MidBoard_3);

		JLabel RepeatTime=new JLabel("重複次數：");
		RepeatTime.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(RepeatTime, "cell 5 4,alignx right,growy");

		RepeatTime_TextField=new JTextField();
		RepeatTime_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		RepeatTime_TextField.setColumns(10);
		EWN_Panel.add(RepeatTime_TextField, "cell 6 4 2 1,grow");

		JLabel ConnectMode=new JLabel("連接模式：");
		ConnectMode.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(ConnectMode, "cell 0 5,alignx right,growy");

		// No ConnectMode button starts selected. Until one is clicked, checkAllDone treats the
		// state like AI mode and requires an AI path, because its condition only tests
		// ConnectMode_2 and the debug box.
		JRadioButton ConnectMode_1=new JRadioButton("AI");
		ConnectMode_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(ConnectMode_1, "cell 1 5,alignx left,growy");
		ConnectMode_Gp.add(ConnectMode_1);

		ConnectMode_2=new JRadioButton("手動");
		ConnectMode_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(ConnectMode_2, "cell 2 5,alignx left,growy");
		ConnectMode_Gp.add(ConnectMode_2);

		DebugMode_CheckBox=new JCheckBox("Debug");
		DebugMode_CheckBox.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		EWN_Panel.add(DebugMode_CheckBox, "cell 3 5,alignx left,growy");

		JLabel BoardSize=new JLabel("盤面大小：");
		BoardSize.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(BoardSize, "cell 5 5,alignx right,growy");

		BoardSize_TextField=new JTextField();
		BoardSize_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		BoardSize_TextField.setColumns(10);
		EWN_Panel.add(BoardSize_TextField, "cell 6 5 2 1,grow");

		JLabel InitColor=new JLabel("初始顏色：");
		InitColor.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(InitColor, "cell 0 6,alignx right,growy");

		JRadioButton InitColor_1=new JRadioButton("隨機");
		InitColor_1.setSelected(true);
		InitColor_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(InitColor_1, "cell 1 6,alignx left,growy");
		InitColor_Gp.add(InitColor_1);

		JRadioButton InitColor_2=new JRadioButton("紅");
		InitColor_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(InitColor_2, "cell 2 6,alignx left,growy");
		InitColor_Gp.add(InitColor_2);

		JRadioButton InitColor_3=new JRadioButton("藍");
		InitColor_3.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(InitColor_3, "cell 2 6,alignx left,growy");
		InitColor_Gp.add(InitColor_3);

		JRadioButton InitColor_4=new JRadioButton("黃");
		InitColor_4.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(InitColor_4, "cell 3 6,alignx left,growy");
		InitColor_Gp.add(InitColor_4);

		JRadioButton InitColor_5=new JRadioButton("綠");
		InitColor_5.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(InitColor_5, "cell 3 6,alignx left,growy");
		InitColor_Gp.add(InitColor_5);

		JLabel PiecesNum=new JLabel("棋子數量：");
		PiecesNum.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(PiecesNum, "cell 5 6,alignx right,growy");

		PiecesNum_TextField=new JTextField();
		PiecesNum_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		PiecesNum_TextField.setColumns(10);
		EWN_Panel.add(PiecesNum_TextField, "cell 6 6 2 1,grow");

		JLabel InitFirst=new JLabel("初始先手：");
		InitFirst.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(InitFirst, "cell 0 7,alignx right,growy");

		JRadioButton InitFirst_1=new JRadioButton("隨機");
		InitFirst_1.setSelected(true);
		InitFirst_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(InitFirst_1, "cell 1 7,alignx left,growy");
		InitFirst_Gp.add(InitFirst_1);

		JRadioButton InitFirst_2=new JRadioButton("紅");
		InitFirst_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(InitFirst_2, "cell 2 7,alignx left,growy");
		InitFirst_Gp.add(InitFirst_2);

		JRadioButton InitFirst_3=new JRadioButton("藍");
		InitFirst_3.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(InitFirst_3, "cell 2 7,alignx left,growy");
		InitFirst_Gp.add(InitFirst_3);

		JRadioButton InitFirst_4=new JRadioButton("黃");
		InitFirst_4.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(InitFirst_4, "cell 3 7,alignx left,growy");
		InitFirst_Gp.add(InitFirst_4);

		JRadioButton InitFirst_5=new JRadioButton("綠");
		InitFirst_5.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(InitFirst_5, "cell 3 7,alignx left,growy");
		InitFirst_Gp.add(InitFirst_5);

		JLabel Players=new JLabel("玩家人數：");
		Players.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(Players, "cell 5 7,alignx right,growy");

		Players_ComboBox=new JComboBox<>();
		Players_ComboBox.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(Players_ComboBox, "cell 6 7 2 1,grow");
		Players_ComboBox.addItem("2");
		Players_ComboBox.addItem("3");
		Players_ComboBox.addItem("4");

		JLabel ColorChangeMode=new JLabel("顏色交換：");
		ColorChangeMode.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(ColorChangeMode, "cell 0 8,alignx right,growy");

		JRadioButton ColorChangeMode_1=new JRadioButton("隨機");
		ColorChangeMode_1.setSelected(true);
		ColorChangeMode_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(ColorChangeMode_1, "cell 1 8,alignx left,growy");
		ColorChangeMode_Gp.add(ColorChangeMode_1);

		JRadioButton ColorChangeMode_2=new JRadioButton("固定");
		ColorChangeMode_2.setSelected(true);
		ColorChangeMode_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(ColorChangeMode_2, "cell 2 8,alignx left,growy");
		ColorChangeMode_Gp.add(ColorChangeMode_2);

		ColorChangeMode_3=new JRadioButton("公平");
		// setSelected fires no ActionEvent, so the ColorChangeMode_3 listener that locks the
		// FirstChangeMode buttons does not run at start. Only the RoomType_1 listener and a click
		// apply that rule.
		ColorChangeMode_3.setSelected(true);
		ColorChangeMode_3.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(ColorChangeMode_3, "cell 3 8,alignx left,growy");
		ColorChangeMode_Gp.add(ColorChangeMode_3);

		JLabel RandomMode=new JLabel("亂數模式：");
		RandomMode.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(RandomMode, "cell 5 8,alignx right,growy");

		RandomMode_ComboBox=new JComboBox<>();
		RandomMode_ComboBox.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(RandomMode_ComboBox, "cell 6 8 2 1,grow");
		RandomMode_ComboBox.addItem("系統亂數");
		RandomMode_ComboBox.addItem("手動亂數");
		RandomMode_ComboBox.addItem("擲骰子輸入");
		RandomMode_ComboBox.addItem("亂數種子");
		RandomMode_ComboBox.addItem("自選點數");
		RandomMode_ComboBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Random_TextField is editable for index 3 in any start mode, and for index 1 only
				// when opening a room. For example, joining with index 1 leaves the field
				// disabled.
				if ((StartMode_1.isSelected()&&RandomMode_ComboBox.getSelectedIndex()==1)||RandomMode_ComboBox.getSelectedIndex()==3)
					Random_TextField.setEnabled(true);
				else
					Random_TextField.setEnabled(false);
				// Index 2 reverts to 0 unless local test is checked. The branch above has already
				// disabled Random_TextField for index 2, because 2 is neither 1 nor 3, and that
				// matches what index 0 needs.
				if (!LocalServer_CheckBox.isSelected()&&RandomMode_ComboBox.getSelectedIndex()==2)
					RandomMode_ComboBox.setSelectedIndex(0);
			}

		});

		JLabel FirstChangeMode=new JLabel("先手交換：");
		FirstChangeMode.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(FirstChangeMode, "cell 0 9,alignx right,growy");

		JRadioButton FirstChangeMode_1=new JRadioButton("隨機");
		FirstChangeMode_1.setSelected(true);
		FirstChangeMode_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(FirstChangeMode_1, "cell 1 9,alignx left,growy");
		FirstChangeMode_Gp.add(FirstChangeMode_1);

		JRadioButton FirstChangeMode_2=new JRadioButton("固定");
		FirstChangeMode_2.setSelected(true);
		FirstChangeMode_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(FirstChangeMode_2, "cell 2 9,alignx left,growy");
		FirstChangeMode_Gp.add(FirstChangeMode_2);

		JRadioButton FirstChangeMode_3=new JRadioButton("循環");
		// As with the colour row, FirstChangeMode_3 ends up as the selected member because it is
		// the last one set.
		FirstChangeMode_3.setSelected(true);
		FirstChangeMode_3.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(FirstChangeMode_3, "cell 3 9,alignx left,growy");
		FirstChangeMode_Gp.add(FirstChangeMode_3);
		//選定要匹配的盤面
		JLabel BoardPath=new JLabel("盤面路徑：");
		BoardPath.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(BoardPath, "cell 5 9,alignx right,growy");

		BoardPath_TextField=new JTextField();
		BoardPath_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		BoardPath_TextField.setColumns(10);
		EWN_Panel.add(BoardPath_TextField, "cell 6 9 3 1,grow");

		JLabel BoardMode=new JLabel("擺盤模式：");
		BoardMode.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(BoardMode, "cell 0 10,alignx right,growy");

		JRadioButton BoardMode_1=new JRadioButton("玩家自選");
		BoardMode_1.setSelected(true);
		BoardMode_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(BoardMode_1, "cell 1 10,alignx left,growy");
		BoardMode_Gp.add(BoardMode_1);

		JRadioButton BoardMode_2=new JRadioButton("隨機對稱");
		BoardMode_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(BoardMode_2, "cell 2 10,alignx right,growy");
		BoardMode_Gp.add(BoardMode_2);

		// Stays a local variable but is passed to the setting object. Only the BoardMode buttons
		// toggle it: BoardMode_1 disables it and BoardMode_2 enables it.
		JComboBox<String> UpdateBoardFrequency_ComboBox=new JComboBox<>();
		UpdateBoardFrequency_ComboBox.setModel(new DefaultComboBoxModel<>(
			new String[]
			{ "每場", "每圈", "固定" }));
		UpdateBoardFrequency_ComboBox.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		EWN_Panel.add(UpdateBoardFrequency_ComboBox, "cell 3 10,grow");

		JLabel AIPath=new JLabel("AI路徑：");
		AIPath.setHorizontalAlignment(SwingConstants.RIGHT);
		AIPath.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(AIPath, "cell 5 10,alignx right,growy");

		AIPath_TextField=new JTextField();
		AIPath_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		AIPath_TextField.setColumns(10);
		EWN_Panel.add(AIPath_TextField, "cell 6 10 3 1,grow");

		JLabel IP=new JLabel("Server IP：");
		IP.setHorizontalAlignment(SwingConstants.RIGHT);
		IP.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(IP, "cell 0 11,alignx right,growy");

		IP_TextField=new JTextField();
		IP_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		IP_TextField.setColumns(10);
		EWN_Panel.add(IP_TextField, "cell 1 11 2 1,grow");

		JLabel sec=new JLabel("(sec)");
		sec.setHorizontalAlignment(SwingConstants.LEFT);
		sec.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		EWN_Panel.add(sec, "cell 8 1,alignx center,growy");

		Random_TextField=new JTextField();
		Random_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		Random_TextField.setColumns(10);
		EWN_Panel.add(Random_TextField, "cell 8 8 2 1, grow");

		final JButton BoardPath_Button=new JButton("選擇");
		BoardPath_Button.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 15));
		EWN_Panel.add(BoardPath_Button, "cell 9 9,grow");

		final JButton AIPath_button=new JButton("選擇");
		EWN_Panel.add(AIPath_button, "cell 9 10,grow");
		AIPath_button.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 15));

		JLabel AIArg=new JLabel("AI參數：");
		AIArg.setHorizontalAlignment(SwingConstants.RIGHT);
		AIArg.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		EWN_Panel.add(AIArg, "cell 5 11,alignx right,growy");

		AIArg_TextField=new JTextField();
		AIArg_TextField.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		AIArg_TextField.setColumns(10);
		EWN_Panel.add(AIArg_TextField, "cell 6 11 4 1,grow");

		AIPath_button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				// Use the chooser
				File f=new File(AIPath_TextField.getText());
				// Opens in the folder of the current AI path when that text names an existing
				// file, so a path ending in ai/bot opens the ai folder. Otherwise it opens the
				// Search folder under the program path.
				if (f.isFile())
					fileChooser.setCurrentDirectory(f.getAbsoluteFile().getParentFile());
				else
					fileChooser.setCurrentDirectory(new File(String.format("%s%sSearch", ProgramPath.getProgramPath(), File.separator)));
				// Clears the txt filter that the board-path button may have left on the shared
				// chooser, so any file can be picked as the AI.
				fileChooser.resetChoosableFileFilters();

				int selectValue=fileChooser.showDialog(EWN_Panel, "選擇");
				// The text field changes only on approval. Cancelling or closing the dialog keeps
				// the previous path.
				if (selectValue==JFileChooser.APPROVE_OPTION)
				{
					File fl=fileChooser.getSelectedFile();
					AIPath_TextField.setText(fl.getAbsolutePath());
				}

			}

		});
		RoomType_1.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				// Going back to a normal room re-derives every enabled state from StartMode,
				// MidBoard, Players, TimerMode, RandomMode, ConnectMode and Debug. This is needed
				// because RoomType_2 disables almost everything without remembering the prior
				// state.
				StartMode_1.setEnabled(true);
				StartMode_2.setEnabled(true);
				LocalServer_CheckBox.setEnabled(true);
				if (StartMode_1.isSelected())
				{
					MidBoard_1.setEnabled(!LocalServer_CheckBox.isSelected());
					MidBoard_2.setEnabled(true);
					MidBoard_3.setEnabled(true);
					IP_TextField.setEnabled(true);
					TimerMode_ComboBox.setEnabled(true);
					// Index 5 is Custom, the only timer mode whose three fields the user may edit.
					if (TimerMode_ComboBox.getSelectedIndex()==5)
					{
						TimeLimit_TextField.setEnabled(true);
						OnePlyTime_TextField.setEnabled(true);
						PlyShare_TextField.setEnabled(true);
					}
					RepeatTime_TextField.setEnabled(true);
					BoardSize_TextField.setEnabled(true);
					PiecesNum_TextField.setEnabled(true);
					// These per-MidBoard enable rules are also written out in the StartMode_1 and
					// MidBoard listeners below. Changing a rule in one place needs matching edits
					// in the others, or the panel will show different states depending on which
					// control was clicked last.
					if (MidBoard_1.isSelected())
					{
						InitColor_1.setEnabled(true);
						InitColor_2.setEnabled(true);
						InitColor_3.setEnabled(true);
						InitColor_4.setEnabled(true);
						InitColor_5.setEnabled(true);

						InitFirst_1.setEnabled(false);
						InitFirst_2.setEnabled(false);
						InitFirst_3.setEnabled(false);
						InitFirst_4.setEnabled(false);
						InitFirst_5.setEnabled(false);

						ColorChangeMode_1.setEnabled(false);
						ColorChangeMode_2.setEnabled(false);
						ColorChangeMode_3.setEnabled(false);

						FirstChangeMode_1.setEnabled(false);
						FirstChangeMode_2.setEnabled(false);
						FirstChangeMode_3.setEnabled(false);

						BoardMode_1.setEnabled(false);
						BoardMode_2.setEnabled(false);
						BoardSize_TextField.setEnabled(false);
						PiecesNum_TextField.setEnabled(false);
						Players_ComboBox.setEnabled(false);
					}
					else if (MidBoard_2.isSelected())
					{
						InitColor_1.setEnabled(true);
						InitColor_2.setEnabled(true);
						InitColor_3.setEnabled(true);
						InitFirst_1.setEnabled(true);
						InitFirst_2.setEnabled(true);
						InitFirst_3.setEnabled(true);

						InitColor_4.setEnabled(false);
						InitFirst_4.setEnabled(false);
						InitColor_5.setEnabled(false);
						InitFirst_5.setEnabled(false);
						// InitColor and InitFirst options 4 and 5 start disabled and are
						// re-enabled from the Players choice: "3" unlocks option 4 and "4" unlocks
						// option 5. With the default "2", only the first three stay usable.
						if (Players_ComboBox.getSelectedItem()=="3")
						{
							InitColor_4.setEnabled(true);
							InitFirst_4.setEnabled(true);
						}
						if (Players_ComboBox.getSelectedItem()=="4")
						{
							InitColor_5.setEnabled(true);
							InitFirst_5.setEnabled(true);
						}

						ColorChangeMode_1.setEnabled(true);
						ColorChangeMode_2.setEnabled(true);
						ColorChangeMode_3.setEnabled(true);

						FirstChangeMode_1.setEnabled(true);
						FirstChangeMode_2.setEnabled(true);
						FirstChangeMode_3.setEnabled(true);

						BoardMode_1.setEnabled(true);
						BoardMode_2.setEnabled(true);
						BoardSize_TextField.setEnabled(true);
						PiecesNum_TextField.setEnabled(true);
						Players_ComboBox.setEnabled(true);
					}
					else if (MidBoard_3.isSelected())
					{
						InitColor_1.setEnabled(true);
						InitColor_2.setEnabled(true);
						InitColor_3.setEnabled(true);
						InitFirst_1.setEnabled(true);
						InitFirst_2.setEnabled(true);
						InitFirst_3.setEnabled(true);

						InitColor_4.setEnabled(false);
						InitFirst_4.setEnabled(false);
						InitColor_5.setEnabled(false);
						InitFirst_5.setEnabled(false);
						if (Players_ComboBox.getSelectedItem()=="3")
						{
							InitColor_4.setEnabled(true);
							InitFirst_4.setEnabled(true);
						}
						if (Players_ComboBox.getSelectedItem()=="4")
						{
							InitColor_5.setEnabled(true);
							InitFirst_5.setEnabled(true);
						}
						ColorChangeMode_1.setEnabled(true);
						ColorChangeMode_2.setEnabled(true);
						ColorChangeMode_3.setEnabled(true);

						FirstChangeMode_1.setEnabled(false);
						FirstChangeMode_2.setEnabled(false);
						FirstChangeMode_3.setEnabled(false);

						BoardMode_1.setEnabled(false);
						BoardMode_2.setEnabled(false);
						BoardSize_TextField.setEnabled(false);
						PiecesNum_TextField.setEnabled(false);
						Players_ComboBox.setEnabled(false);
					}

					// The board path and its chooser are usable only with MidBoard_3. checkAllDone
					// validates the file under the same condition.
					if (MidBoard_3.isSelected())
					{
						BoardPath_TextField.setEnabled(true);
						BoardPath_Button.setEnabled(true);
					}
					else
					{
						BoardPath_TextField.setEnabled(false);
						BoardPath_Button.setEnabled(false);
					}
					RandomMode_ComboBox.setEnabled(true);
					// The random text field opens for indices 1 and 3, the two modes that
					// checkAllDone parses from it.
					if (RandomMode_ComboBox.getSelectedIndex()==1||RandomMode_ComboBox.getSelectedIndex()==3)
						Random_TextField.setEnabled(true);
					else
						Random_TextField.setEnabled(false);
				}
				else if (StartMode_2.isSelected())
				{
					// Joining a room disables every room-parameter control, including the timer,
					// repeat, board, random and MidBoard groups. Only the InitColor options are
					// left editable.
					MidBoard_1.setEnabled(false);
					MidBoard_2.setEnabled(false);
					MidBoard_3.setEnabled(false);
					Players_ComboBox.setEnabled(false);
					TimerMode_ComboBox.setEnabled(false);
					TimeLimit_TextField.setEnabled(false);
					OnePlyTime_TextField.setEnabled(false);
					PlyShare_TextField.setEnabled(false);
					RepeatTime_TextField.setEnabled(false);
					BoardSize_TextField.setEnabled(false);
					PiecesNum_TextField.setEnabled(false);
					BoardPath_TextField.setEnabled(false);
					BoardMode_1.setEnabled(false);
					BoardMode_2.setEnabled(false);
					RandomMode_ComboBox.setEnabled(false);
					Random_TextField.setEnabled(false);
					BoardPath_Button.setEnabled(false);
					InitColor_1.setEnabled(true);
					InitColor_2.setEnabled(true);
					InitColor_3.setEnabled(true);
					InitColor_4.setEnabled(true);
					InitColor_5.setEnabled(true);
					InitFirst_1.setEnabled(false);
					InitFirst_2.setEnabled(false);
					InitFirst_3.setEnabled(false);
					InitFirst_4.setEnabled(false);
					InitFirst_5.setEnabled(false);
					ColorChangeMode_1.setEnabled(false);
					ColorChangeMode_2.setEnabled(false);
					ColorChangeMode_3.setEnabled(false);
					FirstChangeMode_1.setEnabled(false);
					FirstChangeMode_2.setEnabled(false);
					FirstChangeMode_3.setEnabled(false);
				}
				// A ColorChangeMode_3 choice forces FirstChangeMode_3, the same selection the
				// ColorChangeMode_3 listener enforces.
				if (ColorChangeMode_3.isSelected())
				{
					FirstChangeMode_1.setSelected(false);
					FirstChangeMode_2.setSelected(false);
					FirstChangeMode_3.setSelected(true);
				}
				// The AI path, its button and its arguments are usable only when neither manual
				// connect nor debug is on. checkAllDone skips its AI checks under exactly this
				// condition.
				AIPath_TextField.setEnabled(!ConnectMode_2.isSelected()&&!DebugMode_CheckBox.isSelected());
				AIPath_button.setEnabled(!ConnectMode_2.isSelected()&&!DebugMode_CheckBox.isSelected());
				AIArg_TextField.setEnabled(!ConnectMode_2.isSelected()&&!DebugMode_CheckBox.isSelected());
				// Debug is offered only together with AI connect. With no connect mode chosen yet,
				// it becomes disabled here.
				DebugMode_CheckBox.setEnabled(ConnectMode_1.isSelected());
			}

		});

		RoomType_2.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				// A competition room locks the start mode and every room parameter and clears
				// local test. Only the IP and AI controls remain.
				StartMode_1.setEnabled(false);
				StartMode_2.setEnabled(false);
				LocalServer_CheckBox.setSelected(false);
				LocalServer_CheckBox.setEnabled(false);
				MidBoard_1.setEnabled(false);
				MidBoard_2.setEnabled(false);
				MidBoard_3.setEnabled(false);
				InitColor_1.setEnabled(false);
				InitColor_2.setEnabled(false);
				InitColor_3.setEnabled(false);
				InitColor_4.setEnabled(false);
				InitColor_5.setEnabled(false);
				InitFirst_1.setEnabled(false);
				InitFirst_2.setEnabled(false);
				InitFirst_3.setEnabled(false);
				InitFirst_4.setEnabled(false);
				InitFirst_5.setEnabled(false);
				ColorChangeMode_1.setEnabled(false);
				ColorChangeMode_2.setEnabled(false);
				ColorChangeMode_3.setEnabled(false);
				FirstChangeMode_1.setEnabled(false);
				FirstChangeMode_2.setEnabled(false);
				FirstChangeMode_3.setEnabled(false);
				Players_ComboBox.setEnabled(false);
				IP_TextField.setEnabled(true);
				TimerMode_ComboBox.setEnabled(false);
				TimeLimit_TextField.setEnabled(false);
				OnePlyTime_TextField.setEnabled(false);
				PlyShare_TextField.setEnabled(false);
				RepeatTime_TextField.setEnabled(false);
				BoardSize_TextField.setEnabled(false);
				PiecesNum_TextField.setEnabled(false);
				BoardMode_1.setEnabled(false);
				BoardMode_2.setEnabled(false);
				RandomMode_ComboBox.setEnabled(false);
				Random_TextField.setEnabled(false);
				BoardPath_TextField.setEnabled(false);
				BoardPath_Button.setEnabled(false);

				// Debug is cleared before the AI fields are recomputed, so they come out enabled
				// unless manual connect is chosen.
				DebugMode_CheckBox.setSelected(false);
				AIPath_TextField.setEnabled(!ConnectMode_2.isSelected()&&!DebugMode_CheckBox.isSelected());
				AIPath_button.setEnabled(!ConnectMode_2.isSelected()&&!DebugMode_CheckBox.isSelected());
				AIArg_TextField.setEnabled(!ConnectMode_2.isSelected()&&!DebugMode_CheckBox.isSelected());
				DebugMode_CheckBox.setEnabled(false);
			}

		});

		StartMode_1.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// Opening a room re-enables the mid-board options, except MidBoard_1 while local
				// test is checked, and re-enables the repeat and timer controls. The Custom-mode
				// fields follow the timer choice.
				MidBoard_1.setEnabled(!LocalServer_CheckBox.isSelected());
				MidBoard_2.setEnabled(true);
				MidBoard_3.setEnabled(true);
				RepeatTime_TextField.setEnabled(true);
				TimerMode_ComboBox.setEnabled(true);
				if (TimerMode_ComboBox.getSelectedIndex()==5)
				{
					TimeLimit_TextField.setEnabled(true);
					OnePlyTime_TextField.setEnabled(true);
					PlyShare_TextField.setEnabled(true);
				}
				// With MidBoard_1, every InitColor and InitFirst option is locked and only
				// ColorChangeMode stays editable. The board path and Players are disabled as well.
				if (MidBoard_1.isSelected())
				{
					InitColor_1.setEnabled(false);
					InitColor_2.setEnabled(false);
					InitColor_3.setEnabled(false);
					InitColor_4.setEnabled(false);
					InitColor_5.setEnabled(false);
					InitFirst_1.setEnabled(false);
					InitFirst_2.setEnabled(false);
					InitFirst_3.setEnabled(false);
					InitFirst_4.setEnabled(false);
					InitFirst_5.setEnabled(false);
					ColorChangeMode_1.setEnabled(true);
					ColorChangeMode_2.setEnabled(true);
					ColorChangeMode_3.setEnabled(true);
					FirstChangeMode_1.setEnabled(false);
					FirstChangeMode_2.setEnabled(false);
					FirstChangeMode_3.setEnabled(false);

					BoardPath_TextField.setEnabled(false);
					BoardPath_Button.setEnabled(false);
					Players_ComboBox.setEnabled(false);
				}
				else if (MidBoard_2.isSelected())
				{
					InitColor_1.setEnabled(true);
					InitColor_2.setEnabled(true);
					InitColor_3.setEnabled(true);
					InitFirst_1.setEnabled(true);
					InitFirst_2.setEnabled(true);
					InitFirst_3.setEnabled(true);

					InitColor_4.setEnabled(false);
					InitFirst_4.setEnabled(false);
					InitColor_5.setEnabled(false);
					InitFirst_5.setEnabled(false);
					if (Players_ComboBox.getSelectedItem()=="3")
					{
						InitColor_4.setEnabled(true);
						InitFirst_4.setEnabled(true);
					}
					if (Players_ComboBox.getSelectedItem()=="4")
					{
						InitColor_5.setEnabled(true);
						InitFirst_5.setEnabled(true);
					}
					ColorChangeMode_1.setEnabled(true);
					ColorChangeMode_2.setEnabled(true);
					ColorChangeMode_3.setEnabled(true);
					FirstChangeMode_1.setEnabled(true);
					FirstChangeMode_2.setEnabled(true);
					FirstChangeMode_3.setEnabled(true);

					BoardMode_1.setEnabled(true);
					BoardMode_2.setEnabled(true);
					Players_ComboBox.setEnabled(true);
				}
				else if (MidBoard_3.isSelected())
				{
					InitColor_1.setEnabled(true);
					InitColor_2.setEnabled(true);
					InitColor_3.setEnabled(true);
					InitFirst_1.setEnabled(true);
					InitFirst_2.setEnabled(true);
					InitFirst_3.setEnabled(true);

					InitColor_4.setEnabled(false);
					InitFirst_4.setEnabled(false);
					InitColor_5.setEnabled(false);
					InitFirst_5.setEnabled(false);
					if (Players_ComboBox.getSelectedItem()=="3")
					{
						InitColor_4.setEnabled(true);
						InitFirst_4.setEnabled(true);
					}
					if (Players_ComboBox.getSelectedItem()=="4")
					{
						InitColor_5.setEnabled(true);
						InitFirst_5.setEnabled(true);
					}

					ColorChangeMode_1.setEnabled(true);
					ColorChangeMode_2.setEnabled(true);
					ColorChangeMode_3.setEnabled(true);
					FirstChangeMode_1.setEnabled(false);
					FirstChangeMode_2.setEnabled(false);
					FirstChangeMode_3.setEnabled(false);

					BoardPath_TextField.setEnabled(true);
					BoardPath_Button.setEnabled(true);
					Players_ComboBox.setEnabled(false);
				}
				// Board size, pieces count and random mode are enabled whatever the MidBoard
				// branch was. The random text field again follows indices 1 and 3.
				BoardSize_TextField.setEnabled(true);
				PiecesNum_TextField.setEnabled(true);
				RandomMode_ComboBox.setEnabled(true);
				if (RandomMode_ComboBox.getSelectedIndex()==1||RandomMode_ComboBox.getSelectedIndex()==3)
					Random_TextField.setEnabled(true);
				else
					Random_TextField.setEnabled(false);
			}

		});
		StartMode_2.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// Same locking as RoomType_1's StartMode_2 branch: room parameters off, all
				// InitColor options on, InitFirst and both change modes off.
				MidBoard_1.setEnabled(false);
				MidBoard_2.setEnabled(false);
				MidBoard_3.setEnabled(false);
				RepeatTime_TextField.setEnabled(false);

				Players_ComboBox.setEnabled(false);
				TimerMode_ComboBox.setEnabled(false);
				TimeLimit_TextField.setEnabled(false);
				OnePlyTime_TextField.setEnabled(false);
				PlyShare_TextField.setEnabled(false);

				BoardMode_1.setEnabled(false);
				BoardMode_2.setEnabled(false);
				BoardPath_TextField.setEnabled(false);
				BoardPath_Button.setEnabled(false);

				BoardSize_TextField.setEnabled(false);
				PiecesNum_TextField.setEnabled(false);
				RandomMode_ComboBox.setEnabled(false);
				Random_TextField.setEnabled(false);

				InitColor_1.setEnabled(true);
				InitColor_2.setEnabled(true);
				InitColor_3.setEnabled(true);
				InitColor_4.setEnabled(true);
				InitColor_5.setEnabled(true);
				InitFirst_1.setEnabled(false);
				InitFirst_2.setEnabled(false);
				InitFirst_3.setEnabled(false);
				InitFirst_4.setEnabled(false);
				InitFirst_5.setEnabled(false);
				ColorChangeMode_1.setEnabled(false);
				ColorChangeMode_2.setEnabled(false);
				ColorChangeMode_3.setEnabled(false);
				FirstChangeMode_1.setEnabled(false);
				FirstChangeMode_2.setEnabled(false);
				FirstChangeMode_3.setEnabled(false);
			}

		});

		MidBoard_1.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// MidBoard_1 disables the board path, board mode, Players and all InitColor and
				// InitFirst options, and leaves only ColorChangeMode editable.
				BoardPath_TextField.setEnabled(false);
				BoardPath_Button.setEnabled(false);
				BoardMode_1.setEnabled(false);
				BoardMode_2.setEnabled(false);
				Players_ComboBox.setEnabled(false);

				InitColor_1.setEnabled(false);
				InitColor_2.setEnabled(false);
				InitColor_3.setEnabled(false);
				InitColor_4.setEnabled(false);
				InitColor_5.setEnabled(false);
				InitFirst_1.setEnabled(false);
				InitFirst_2.setEnabled(false);
				InitFirst_3.setEnabled(false);
				InitFirst_4.setEnabled(false);
				InitFirst_5.setEnabled(false);
				ColorChangeMode_1.setEnabled(true);
				ColorChangeMode_2.setEnabled(true);
				ColorChangeMode_3.setEnabled(true);
				FirstChangeMode_1.setEnabled(false);
				FirstChangeMode_2.setEnabled(false);
				FirstChangeMode_3.setEnabled(false);
			}

		});
		MidBoard_2.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// MidBoard_2 unlocks board mode, Players, both change modes and the first three
				// InitColor and InitFirst options. Options 4 and 5 follow the Players choice as in
				// the other branches.
				BoardPath_TextField.setEnabled(false);
				BoardPath_Button.setEnabled(false);
				BoardMode_1.setEnabled(true);
				BoardMode_2.setEnabled(true);
				Players_ComboBox.setEnabled(true);

				InitColor_1.setEnabled(true);
				InitColor_2.setEnabled(true);
				InitColor_3.setEnabled(true);
				InitFirst_1.setEnabled(true);
				InitFirst_2.setEnabled(true);
				InitFirst_3.setEnabled(true);

				InitColor_4.setEnabled(false);
				InitFirst_4.setEnabled(false);
				InitColor_5.setEnabled(false);
				InitFirst_5.setEnabled(false);
				if (Players_ComboBox.getSelectedItem()=="3")
				{
					InitColor_4.setEnabled(true);
					InitFirst_4.setEnabled(true);
				}
				if (Players_ComboBox.getSelectedItem()=="4")
				{
					InitColor_5.setEnabled(true);
					InitFirst_5.setEnabled(true);
				}
				ColorChangeMode_1.setEnabled(true);
				ColorChangeMode_2.setEnabled(true);
				ColorChangeMode_3.setEnabled(true);
				FirstChangeMode_1.setEnabled(true);
				FirstChangeMode_2.setEnabled(true);
				FirstChangeMode_3.setEnabled(true);
			}

		});
		MidBoard_3.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// MidBoard_3 enables the board path and its chooser and all five InitColor
				// buttons. InitFirst and FirstChangeMode stay locked.
				BoardPath_TextField.setEnabled(true);
				BoardPath_Button.setEnabled(true);
				BoardMode_1.setEnabled(false);
				BoardMode_2.setEnabled(false);
				Players_ComboBox.setEnabled(false);

				InitColor_1.setEnabled(true);
				InitColor_2.setEnabled(true);
				InitColor_3.setEnabled(true);
				InitColor_4.setEnabled(true);
				InitColor_5.setEnabled(true);
				InitFirst_1.setEnabled(false);
				InitFirst_2.setEnabled(false);
				InitFirst_3.setEnabled(false);
				InitFirst_4.setEnabled(false);
				InitFirst_5.setEnabled(false);
				ColorChangeMode_1.setEnabled(true);
				ColorChangeMode_2.setEnabled(true);
				ColorChangeMode_3.setEnabled(true);
				FirstChangeMode_1.setEnabled(false);
				FirstChangeMode_2.setEnabled(false);
				FirstChangeMode_3.setEnabled(false);
			}

		});
		ConnectMode_1.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// Switching to AI connect brings the AI fields back unless debug is checked, and
				// makes debug available again.
				AIPath_TextField.setEnabled(!DebugMode_CheckBox.isSelected());
				AIPath_button.setEnabled(!DebugMode_CheckBox.isSelected());
				AIArg_TextField.setEnabled(!DebugMode_CheckBox.isSelected());
				DebugMode_CheckBox.setEnabled(true);
			}

		});
		ConnectMode_2.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// Manual connect clears and locks debug and disables the AI fields. checkAllDone
				// then skips the AI path check.
				AIPath_TextField.setEnabled(false);
				AIPath_button.setEnabled(false);
				AIArg_TextField.setEnabled(false);
				DebugMode_CheckBox.setSelected(false);
				DebugMode_CheckBox.setEnabled(false);
			}

		});
		DebugMode_CheckBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// Debug replaces the AI process, so its path, button and arguments are disabled
				// while the box is checked and re-enabled when it is cleared.
				if (DebugMode_CheckBox.isSelected())
				{
					AIPath_TextField.setEnabled(false);
					AIPath_button.setEnabled(false);
					AIArg_TextField.setEnabled(false);
				}
				else
				{
					AIPath_TextField.setEnabled(true);
					AIPath_button.setEnabled(true);
					AIArg_TextField.setEnabled(true);
				}
			}

		});

		ColorChangeMode_1.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// Leaving ColorChangeMode_3 unlocks the FirstChangeMode row that ColorChangeMode_3
				// had locked. The selection inside that row stays as it was.
				FirstChangeMode_1.setEnabled(true);
				FirstChangeMode_2.setEnabled(true);
				FirstChangeMode_3.setEnabled(true);
			}

		});
		ColorChangeMode_2.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				FirstChangeMode_1.setEnabled(true);
				FirstChangeMode_2.setEnabled(true);
				FirstChangeMode_3.setEnabled(true);
			}

		});
		ColorChangeMode_3.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// ColorChangeMode_3 forces FirstChangeMode_3 and then locks the row, so the user
				// cannot pick another first-player change mode while it is selected.
				FirstChangeMode_1.setSelected(false);
				FirstChangeMode_2.setSelected(false);
				FirstChangeMode_3.setSelected(true);
				FirstChangeMode_1.setEnabled(false);
				FirstChangeMode_2.setEnabled(false);
				FirstChangeMode_3.setEnabled(false);
			}

		});

		BoardMode_1.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				// The update-frequency combo is used only with BoardMode_2. BoardMode_1 greys it
				// out, but its selection is kept.
				UpdateBoardFrequency_ComboBox.setEnabled(false);
			}

		});
		BoardMode_2.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				UpdateBoardFrequency_ComboBox.setEnabled(true);
			}

		});

		BoardPath_Button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				File f=new File(BoardPath_TextField.getText());
				// Starts from the current board file's folder, or from the program path itself
				// when the text is not an existing file.
				if (f.isFile())
					fileChooser.setCurrentDirectory(f.getAbsoluteFile().getParentFile());
				else
					fileChooser.setCurrentDirectory(new File(ProgramPath.getProgramPath()));
				fileChooser.resetChoosableFileFilters();
				// Adds a txt filter and makes it the active one. The chooser's accept-all filter
				// remains available, so other files can still be picked.
				FileNameExtensionFilter txt=new FileNameExtensionFilter("TXT FILES", "txt");
				fileChooser.addChoosableFileFilter(txt);
				fileChooser.setFileFilter(txt);

				int selectValue=fileChooser.showDialog(EWN_Panel, "選擇");
				if (selectValue==JFileChooser.APPROVE_OPTION)
				{
					File fl=fileChooser.getSelectedFile();
					BoardPath_TextField.setText(fl.getAbsolutePath());
				}

			}

		});

		//初始遊戲人數是二人
		Players_ComboBox.setSelectedIndex(0);
		//Default Board Size is five
		BoardSize_TextField.setText("5");
		// These defaults are what checkAllDone validates while the fields stay hidden. For board
		// size 5 the accepted piece counts are 10, 6, 3 and 1, so 6 passes.
		PiecesNum_TextField.setText("6");
		//暫時隱藏人數、盤面大小與棋子數量
		Players_ComboBox.setVisible(false);
		// Hidden components keep their values and are still read by checkAllDone and still passed
		// to the setting object.
		BoardSize_TextField.setVisible(false);
		PiecesNum_TextField.setVisible(false);
		Players.setVisible(false);
		BoardSize.setVisible(false);
		PiecesNum.setVisible(false);
		//隱藏對應只有三與四人才有的功能
		InitColor_4.setVisible(false);
		// The fourth and fifth colour and first-player options are hidden along with Players,
		// which stays at "2".
		InitColor_5.setVisible(false);
		InitFirst_4.setVisible(false);
		InitFirst_5.setVisible(false);
		//註冊Alt+←為資料夾退回功能
		InputMap im=fileChooser.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Bound in the chooser's WHEN_IN_FOCUSED_WINDOW map, so Alt+Left goes up one folder from
		// any focused component inside the chooser, for example its file list.
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_MASK), "parentFolder");
		ActionMap am=fileChooser.getActionMap();
		am.put("parentFolder", new AbstractAction()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				fileChooser.changeToParentDirectory();
			}
		});
		// Every control, including the locals captured by listeners and both chooser buttons, is
		// handed over here. This must stay after all widgets are built and the defaults are set.
		setting=new EWN_SettingFile(Account_TextField, Password_TextField, RoomType_1, RoomType_2, StartMode_1, StartMode_2, LocalServer_CheckBox, MidBoard_1, MidBoard_2, MidBoard_3, ConnectMode_1, ConnectMode_2, DebugMode_CheckBox, InitColor_1, InitColor_2, InitColor_3, InitColor_4, InitColor_5,
			InitFirst_1, InitFirst_2, InitFirst_3, InitFirst_4, InitFirst_5, ColorChangeMode_1, ColorChangeMode_2, ColorChangeMode_3, FirstChangeMode_1, FirstChangeMode_2, FirstChangeMode_3, BoardMode_1, BoardMode_2, UpdateBoardFrequency_ComboBox, TimerMode_ComboBox, TimeLimit_TextField,
			OnePlyTime_TextField, PlyShare_TextField, RepeatTime_TextField, BoardSize_TextField, PiecesNum_TextField, Players_ComboBox, RandomMode_ComboBox, Random_TextField, IP_TextField, BoardPath_TextField, BoardPath_Button, AIPath_TextField, AIPath_button, AIArg_TextField);
	}

	@Override
	public JPanel getUIPanel()
	{
		return EWN_Panel;
	}

	/**
	 * Runs its checks top to bottom and returns the message of the first one that fails. It
	 * returns an empty string only when every check passes, so callers test for emptiness, and the
	 * order decides which message the user sees.
	 */
	@Override
	public String checkAllDone(final Room_SettingFile room_setting)
	{
		// Account and password are required in every mode. The length check is on raw text, so a
		// field holding only spaces passes.
		if (Account_TextField.getText().length()<=0)
			return "Account Field is Empty";

		if (Password_TextField.getText().length()<=0)
			return "Password Field is Empty";

		if (!(MidBoard_1.isSelected()||MidBoard_2.isSelected()||MidBoard_3.isSelected()))
			return "Please select the MidBoard Mode";

		// Room-parameter checks apply only when opening a normal room. Joining or a competition
		// room skips straight to the board-path and AI checks.
		if (StartMode_1.isSelected()&&RoomType_1.isSelected())
		{
			if (!(MidBoard_1.isSelected()||MidBoard_2.isSelected()||MidBoard_3.isSelected()))
				return "Please select the MidBoard Mode";

			if (RepeatTime_TextField.getText().length()<=0)
				return "RepeatTime Field is Empty";

			// The digits-only regex rejects signs, spaces and decimals before BigInteger parses
			// the text. Comparing against Integer.MAX_VALUE keeps the later Integer.parseInt from
			// overflowing, so 3000000000 is reported as overflow instead of throwing.
			if (!RepeatTime_TextField.getText().matches("\\d+"))
				return "The Input of RepeatTime Field is not a number";
			if (RepeatTime_TextField.getText().equals("0"))
				return "RepeatTime must larger than zero";
			if (new BigInteger(RepeatTime_TextField.getText()).compareTo(BigInteger.valueOf(Integer.MAX_VALUE))>0)
				return "Value of RepeatTime Overflow";
			if (TimeLimit_TextField.getText().length()<=0)
				return "TimeLimit Field is Empty";

			if (!TimeLimit_TextField.getText().matches("\\d+"))
				return "The Input of TimeLimit Field is not a number";
			// TimeLimit, OnePlyTime and PlyShare follow the same empty, digits and overflow
			// pattern. Unlike RepeatTime, zero is accepted, which the None preset writes.
			if (new BigInteger(TimeLimit_TextField.getText()).compareTo(BigInteger.valueOf(Integer.MAX_VALUE))>0)
				return "Value of TimeLimit Overflow";
			if (OnePlyTime_TextField.getText().length()<=0)
				return "OnePlyTime Field is Empty";

			if (!OnePlyTime_TextField.getText().matches("\\d+"))
				return "The Input of OnePlyTime Field is not a number";
			if (new BigInteger(OnePlyTime_TextField.getText()).compareTo(BigInteger.valueOf(Integer.MAX_VALUE))>0)
				return "Value of OnePlyTime Overflow";
			if (PlyShare_TextField.getText().length()<=0)
				return "PlyShare Field is Empty";

			if (!PlyShare_TextField.getText().matches("\\d+"))
				return "The Input of PlyShare Field is not a number";
			if (new BigInteger(PlyShare_TextField.getText()).compareTo(BigInteger.valueOf(Integer.MAX_VALUE))>0)
				return "Value of PlyShare Overflow";
			// An IP is required only when the room is not run against the local server.
			if (!LocalServer_CheckBox.isSelected()&&IP_TextField.getText().length()<=0)
				return "IP Field is Empty";
			// ColorChangeMode_3 needs RepeatTime to be a multiple of 2, 6 or 24 for 2, 3 or 4
			// players, which equal 2!, 3! and 4!. For example, 3 players with 12 repeats passes
			// and with 9 fails.
			if (ColorChangeMode_3.isSelected())
			{
				// The Players items are "2", "3" and "4", so this parse cannot fail. Any other
				// count would skip the multiple check.
				int players=Integer.parseInt(Players_ComboBox.getSelectedItem().toString());
				if (players==2)
				{
					if (Integer.parseInt(RepeatTime_TextField.getText())%2!=0)
						return "RepeatTime must be a multiple of 2";
				}
				else if (players==3)
				{
					if (Integer.parseInt(RepeatTime_TextField.getText())%6!=0)
						return "RepeatTime must be a multiple of 6";
				}
				else if (players==4)
				{
					if (Integer.parseInt(RepeatTime_TextField.getText())%24!=0)
						return "RepeatTime must be a multiple of 24";
				}
			}
			// Indices 1 and 3 read the random text field and must not leave it empty. Other
			// indices ignore its contents.
			if (RandomMode_ComboBox.getSelectedIndex()==1||RandomMode_ComboBox.getSelectedIndex()==3)
			{
				if (Random_TextField.getText().length()<=0)
					return "Random Field is Empty";
				if (RandomMode_ComboBox.getSelectedIndex()==1)
				{
					String TextStr=Random_TextField.getText();
					// The empty check above keeps charAt(length-1) in range. A trailing comma is
					// rejected explicitly because split drops trailing empty strings and would
					// otherwise hide it.
					if (TextStr.charAt(TextStr.length()-1)==',')
						return "The Input of Random Field is wrong format";
					if (TextStr.length()==0)
						return "The Input of Random Field is wrong format";
					// The expected format is comma-separated tokens, each a number or a pair a-b,
					// with every number between 1 and PiecesNum. With 6 pieces, "1,3-5" splits
					// into "1" and "3-5", then "3" and "5", all in range, so it passes, while
					// "2,7" fails on 7.
					String[] spstr=TextStr.split(",");
					// PiecesNum is the upper bound for every number in the random text.
					int piecesnum=Integer.parseInt(PiecesNum_TextField.getText());
					// A single token skips the comma loop and goes through the same one-part or
					// two-part rules in the else branch.
					if (spstr.length!=1)
					{
						for (int i=0;i<spstr.length;i++)
						{
							// split("-") gives one part for a plain number and two for a range.
							// "3-" yields one part that fails parseInt, "-3" yields an empty first
							// part that fails parseInt, and "1-2-3" falls to the rejecting else
							// branch.
							String[] numstr=spstr[i].split("-");
							if (numstr.length==1)
							{
								try
								{
									int num=Integer.parseInt(spstr[i]);
									if (num<1||num>piecesnum)
										return "The Input of Random Field is wrong format";
								}
								catch (NumberFormatException e)
								{
									return "The Input of Random Field is wrong format";
								}
							}
							else if (numstr.length==2)
							{
								for (int j=0;j<2;j++)
								{
									try
									{
										int num=Integer.parseInt(numstr[j]);
										if (num<1||num>piecesnum)
											return "The Input of Random Field is wrong format";
									}
									catch (NumberFormatException e)
									{
										return "The Input of Random Field is wrong format";
									}
								}
							}
							else
							{
								if (numstr.length!=2)
									return "The Input of Random Field is wrong format";
							}
						}
					}
					else
					{
						String numstr[]=TextStr.split("-");
						if (numstr.length==1)
						{
							try
							{
								int num=Integer.parseInt(TextStr);
								if (num<1||num>piecesnum)
									return "The Input of Random Field is wrong format";
							}
							catch (NumberFormatException e)
							{
								return "The Input of Random Field is wrong format";
							}
						}
						else if (numstr.length==2)
						{
							for (int i=0;i<2;i++)
							{
								try
								{
									int num=Integer.parseInt(numstr[i]);
									if (num<1||num>piecesnum)
										return "The Input of Random Field is wrong format";
								}
								catch (NumberFormatException e)
								{
									return "The Input of Random Field is wrong format";
								}
							}
						}
						else
						{
							if (numstr.length!=2)
								return "The Input of Random Field is wrong format";
						}
					}
				}
				if (RandomMode_ComboBox.getSelectedIndex()==3)
				{
					// Eight digits at most keeps the seed below 100,000,000, well inside int
					// range. The regex then excludes anything that is not digits.
					if (Random_TextField.getText().length()>8)
						return "Random Field Must be less than nine digits";
					if (!Random_TextField.getText().matches("\\d+"))
						return "Random Field must be a number";
				}
			}
			if (BoardSize_TextField.getText().length()<=0)
				return "BoardSize Field is Empty";
			if (!BoardSize_TextField.getText().matches("\\d+"))
				return "BoardSize Field must be a number";
			int boardsize=Integer.parseInt(BoardSize_TextField.getText());
			if (PiecesNum_TextField.getText().length()<=0)
				return "PiecesNum Field is Empty";

			// maxpiecesnum starts at (n*n - n)/2, the largest triangular number the board allows,
			// so for n = 5 it is 10.
			int maxpiecesnum=(boardsize*boardsize-boardsize)/2;
			if (!PiecesNum_TextField.getText().matches("\\d+"))
				return "PiecesNum Field must be a number";
			int piecesnum=Integer.parseInt(PiecesNum_TextField.getText());
			if (piecesnum==0)
				return "PiecesNum Field must be greater than zero";
			// For board size 2 the only allowed count is 1, which gets its own message.
			if (piecesnum>maxpiecesnum&&maxpiecesnum==1)
				return "PiecesNum Field must be set to one";
			boolean range=false;
			// Each pass compares and then subtracts n-1, n-2, and so on, walking down the
			// triangular numbers. For n = 5 it tries 10, 6, 3 and 1, then reaches 0 and stops. For
			// n = 1 it starts at 0, so every count fails.
			for (int i=1;;i++)
			{
				if (piecesnum==maxpiecesnum)
				{
					range=true;
					break;
				}
				maxpiecesnum=maxpiecesnum-(boardsize-i);
				if (!(maxpiecesnum>0))
					break;
			}
			if (!range)
				return "PiecesNum Field must be set 1,3,6,10,15,21,28,36";
		}

		// A board file is required only when opening a room with MidBoard_3. It must be non-empty
		// text naming a regular, readable file.
		if (MidBoard_3.isSelected()&&StartMode_1.isSelected())
		{
			if (BoardPath_TextField.getText().length()<=0)
				return "BoardPath Field is Empty";
			if (!Paths.get(BoardPath_TextField.getText()).toFile().isFile())
				return "The Input of BoardPath Field is not a Path";
			if (!Paths.get(BoardPath_TextField.getText()).toFile().canRead())
				return "The Input of BoardPath Field can not Read";

		}
		// Unless manual connect or debug is on, the AI path must name an existing regular file
		// that this process may execute. This also applies when no connect mode is selected.
		if (!(ConnectMode_2.isSelected()||DebugMode_CheckBox.isSelected()))
		{
			if (AIPath_TextField.getText().length()<=0)
				return "AIPath Field is Empty";
			if (!Paths.get(AIPath_TextField.getText()).toFile().isFile())
				return "The Input of AIPath Field is not a Path";

			if (!Paths.get(AIPath_TextField.getText()).toFile().canExecute())
				return "Search Permission denied";
		}

		// room_setting must not be null because its field is read unconditionally. Manual play is
		// refused while its boardOpenType is CLOSE.
		if (room_setting.boardOpenType==Room_SettingFile.BoardOpenType.CLOSE&&ConnectMode_2.isSelected())
			return "In order to use HUMAN mode, Please change the browser mode.";

		// An empty string is the success value and the only result that means every check passed.
		return "";
	}

	@Override
	public SettingFile getSetting()
	{
		// Returns the same EWN_SettingFile on every call, built over the live components, not a
		// snapshot of their values.
		return setting;
	}

	@Override
	public Component[] getTabOrder(final JButton Connect_Button)
	{
		// Focus order covers the text fields and the two combos listed here and ends at the
		// caller's connect button. Radio buttons and check boxes are not in this list.
		return new Component[]
		{ Account_TextField, Password_TextField, RepeatTime_TextField, IP_TextField, TimerMode_ComboBox, BoardSize_TextField, PiecesNum_TextField, RandomMode_ComboBox, Random_TextField, BoardPath_TextField, AIPath_TextField, Connect_Button };
	}
}
