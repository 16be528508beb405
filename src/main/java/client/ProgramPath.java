package client;

import java.io.File;

/** Where the program keeps its files: the working directory, or the property program.path. */
public class ProgramPath {
	public static String getProgramPath() {
		return System.getProperty("program.path", System.getProperty("user.dir"));
	}

	public static String changePathToAbsolute(String path) {
		File file = new File(path);
		if (file.isAbsolute())
			return file.getPath();
		return new File(getProgramPath(), path).getAbsolutePath();
	}
}
