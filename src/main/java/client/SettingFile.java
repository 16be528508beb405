package client;

import io.bretty.console.view.AbstractView;

import java.io.IOException;
import java.util.List;

/** The game's settings, kept in its config file under fileDir. */
public abstract class SettingFile {
	public enum ROOMTYPE {
		GENERAL,
		CONTEST
	};

	public enum STARTMODE {
		OPEN,
		ENTER
	};

	public static String fileDir = ProgramPath.getProgramPath();

	public String fileName;
	public String gametype;
	public String account;
	public String password;
	public ROOMTYPE roomType;
	public STARTMODE startMode;
	public boolean localServer;
	public int repeatTime;
	public String ip;
	public String searchPath;
	public String arg = "";

	public abstract void readSettingFile() throws IOException;

	public abstract void writeSettingFile() throws IOException;

	/** Reads the config file and fills the login form with it. */
	public abstract void getInitSetting() throws IOException;

	/** Takes the login form's values and writes them to the config file. */
	public abstract void setInitSetting() throws IOException;

	/** Prints the settings on the console. */
	public abstract void show();

	/** The console menu items that change the settings. */
	public abstract List<AbstractView> getMenuItems(Room_SettingFile roomSetting);
}
