/*
 * Holds the fixed game name and version strings.
 */
package ewn;

public class GameInfo {
	public static String getGameName() {
		return "EinSteinChess";
	}
	
	public static String getGameVersion() {
		return "1.3.1";
	}
}
