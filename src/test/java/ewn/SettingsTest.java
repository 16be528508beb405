/*
 * Drives the login form in memory, finding each field by the label placed before it. The filled
 * form is then saved with setInitSetting, read back by a fresh form, or judged by checkAllDone,
 * which returns an empty string when nothing is wrong and one message otherwise. Config files go
 * to a per-test temporary folder, and one test runs the console menu in a separate process and
 * reads the file it saved.
 */
package ewn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import client.Room_SettingFile;
import client.SettingFile;

import java.awt.Component;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The login form's settings through the config files, and the form's checks. */
class SettingsTest {
	@TempDir
	Path dir;

	private EWN_UI ui;

	@BeforeEach
	void newForm() throws Exception {
		// Set before the form is built, so every config file of the test lands in the temporary
		// folder.
		SettingFile.fileDir = dir.toString();
		ui = new EWN_UI();
		ui.getSetting().getInitSetting();
	}

	/** The field placed right after the label with this text. */
	private Component after(String label) {
		// Relies on the panel adding each field directly after its label; a missing label fails
		// with its text, and a label that is the last component throws IndexOutOfBoundsException.
		List<Component> all = Arrays.asList(ui.getUIPanel().getComponents());
		for (Component c : all)
			if (c instanceof JLabel && ((JLabel) c).getText().equals(label))
				return all.get(all.indexOf(c) + 1);
		throw new AssertionError(label);
	}

	private JTextField field(String label) {
		return (JTextField) after(label);
	}

	private void click(String text) {
		for (Component c : ui.getUIPanel().getComponents())
			if (c instanceof AbstractButton && ((AbstractButton) c).getText().equals(text)) {
				((AbstractButton) c).setSelected(true);
				return;
			}
		throw new AssertionError(text);
	}

	private void fillGoodForm() {
		field("帳號：").setText("alice");
		field("密碼：").setText("pw");
		field("Server IP：").setText("127.0.0.1");
		// A relative path resolves against the working directory, so the tests expect to run from
		// the project root; the path check fails for a file that does not exist.
		field("AI路徑：").setText(new File("stubs/search/sample_search.py").getAbsolutePath());
	}

	@Test
	void settingsAreKeptInTheConfigFiles() throws Exception {
		fillGoodForm();
		field("AI參數：").setText("-d 3");
		((JComboBox<?>) after("計時模式：")).setSelectedItem("Custom");
		field("秒數限制：").setText("100");
		field("單手制時間：").setText("5");
		field("幾手共用：").setText("2");
		ui.getSetting().setInitSetting();
		Room_SettingFile roomSetting = new Room_SettingFile();
		roomSetting.boardOpenType = Room_SettingFile.BoardOpenType.REMOTE;
		roomSetting.cleanLastDebug = Room_SettingFile.CleanLastDebug.YES;
		roomSetting.writeSettingFile();

		EWN_UI again = new EWN_UI();
		again.getSetting().getInitSetting();
		EWN_SettingFile setting = (EWN_SettingFile) again.getSetting();
		assertEquals("alice", setting.account);
		assertEquals("-d 3", setting.arg);
		assertEquals(EWN_SettingFile.TIMERMODE.CUSTOM, setting.timerMode);
		assertEquals(List.of(100, 5, 2), List.of(setting.timeLimit, setting.onePlyTime, setting.plyShare));
		// The helpers search ui's panel, so from here they read the reloaded form.
		ui = again;
		assertEquals("-d 3", field("AI參數：").getText());
		assertEquals("Custom", ((JComboBox<?>) after("計時模式：")).getSelectedItem());
		Room_SettingFile read = new Room_SettingFile();
		read.readSettingFile();
		assertEquals(Room_SettingFile.BoardOpenType.REMOTE, read.boardOpenType);
		assertEquals(Room_SettingFile.CleanLastDebug.YES, read.cleanLastDebug);

		click("加房"); // entering a room takes no board size: an empty field keeps the saved one
		field("盤面大小：").setText("");
		assertEquals("", ui.checkAllDone(read));
		ui.getSetting().setInitSetting();
		// Reading the file again shows the values were saved, not only kept in memory; 5 is the
		// board size the first save took from the form.
		setting.readSettingFile();
		assertEquals(List.of(SettingFile.STARTMODE.ENTER, 5), List.of(setting.startMode, setting.BoardSize));
	}

	@Test
	void checkAllDoneNamesTheFirstProblem() {
		Room_SettingFile roomSetting = new Room_SettingFile();
		assertEquals("Account Field is Empty", ui.checkAllDone(roomSetting));
		fillGoodForm();
		assertEquals("", ui.checkAllDone(roomSetting));

		field("密碼：").setText("");
		assertEquals("Password Field is Empty", ui.checkAllDone(roomSetting));
		field("密碼：").setText("pw");

		field("重複次數：").setText("3");
		click("公平");
		assertEquals("RepeatTime must be a multiple of 2", ui.checkAllDone(roomSetting));
		// Each problem is undone before the next, because checkAllDone reports one message at a
		// time.
		click("固定");

		field("棋子數量：").setText("5");
		assertEquals("PiecesNum Field must be set 1,3,6,10,15,21,28,36", ui.checkAllDone(roomSetting));
		field("棋子數量：").setText("6");

		field("AI路徑：").setText(dir.resolve("missing").toString());
		assertEquals("The Input of AIPath Field is not a Path", ui.checkAllDone(roomSetting));

		// The AI path is still missing here, yet the last check passes, so HUMAN mode does not
		// require it.
		click("手動");
		assertEquals("In order to use HUMAN mode, Please change the browser mode.", ui.checkAllDone(roomSetting));
		roomSetting.boardOpenType = Room_SettingFile.BoardOpenType.BROWSER;
		assertEquals("", ui.checkAllDone(roomSetting));
	}

	@Test
	void aConsoleChoiceShowsItsItemsAtOnce() throws Exception {
		// Timer Mode -> Custom, then Time Limit, which only a custom timer has, in the same run
		Process cli = PlayRoomTest.start(dir, "12\n6\n13\n77\n0\n", "-cli");
		// waitFor returns false after 30 seconds, so a console run still waiting for input fails
		// instead of hanging.
		assertTrue(cli.waitFor(30, TimeUnit.SECONDS));
		EWN_SettingFile setting = new EWN_SettingFile();
		// Reads from the folder set in newForm, the one the console process was given.
		setting.readSettingFile();
		assertEquals(EWN_SettingFile.TIMERMODE.CUSTOM, setting.timerMode);
		assertEquals(77, setting.timeLimit);
	}
}
