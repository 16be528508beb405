package client;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JPanel;

/** The game's part of the login window. */
public interface UI {
	JPanel getUIPanel();

	/** Returns "" when the form is complete, else the message to show. */
	String checkAllDone(Room_SettingFile roomSetting);

	SettingFile getSetting();

	Component[] getTabOrder(JButton connectButton);
}
