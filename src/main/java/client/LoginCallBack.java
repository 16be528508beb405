package client;

/** Told by a room when it closes, so the login window comes back. */
public interface LoginCallBack {
	void roomClosed();
}
