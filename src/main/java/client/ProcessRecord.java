package client;

/** The record of the game being played, kept in a temp file until the game ends. */
public abstract class ProcessRecord {
	public abstract void deleteTempFile();
}
