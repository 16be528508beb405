/*
 * A dialog that lets the user start and stop readiness for contest pairing, with start and close
 * flags guarded by the dialog's own monitor. The game thread blocks in waitStart until the Start
 * button or a window close sets a flag and notifies; setInfo, enableAll and closed pass their
 * Swing work through invokeLater so the game thread can call them.
 */
package client;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The contest dialog: the top row shows what the server says, the button row (row 4)
 * starts and stops; the game fills rows 1-3 with its own settings.
 */
public abstract class Contest extends JDialog {
	private final JTextArea info_Area = new JTextArea(6, 30);
	private final JButton start_Button = new JButton("Start");
	private final JButton stop_Button = new JButton("Stop");
	private boolean started = false;
	private boolean dialogClosed = false;
	/**
	 * Set by the game right after it creates the dialog; Stop uses it to cancel readiness.
	 */
	Game game;

	public Contest(Room room, Room_SettingFile roomSetting) {
		super(room, "Contest");
		getContentPane().setLayout(new GridBagLayout());

		info_Area.setEditable(false);
		info_Area.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		GridBagConstraints gbc_info = new GridBagConstraints();
		gbc_info.insets = new Insets(5, 5, 5, 5);
		gbc_info.fill = GridBagConstraints.BOTH;
		gbc_info.gridx = 0;
		gbc_info.gridy = 0;
		getContentPane().add(new JScrollPane(info_Area), gbc_info);

		JPanel button_Panel = new JPanel();
		button_Panel.add(start_Button);
		button_Panel.add(stop_Button);
		stop_Button.setEnabled(false);
		GridBagConstraints gbc_button = new GridBagConstraints();
		gbc_button.gridx = 0;
		gbc_button.gridy = 4;
		getContentPane().add(button_Panel, gbc_button);

		// Runs on the Swing thread: locks the settings and Start, then wakes waitStart.
		start_Button.addActionListener(e -> {
			enableComponent(false);
			start_Button.setEnabled(false);
			stop_Button.setEnabled(true);
			synchronized (this) {
				started = true;
				notifyAll();
			}
		});
		stop_Button.addActionListener(e -> {
			// Stop disables itself and leaves re-enabling to enableAll, which the game calls after
			// a cancel or a finished round.
			stop_Button.setEnabled(false);
			if (game != null)
				game.cancelContest();
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				synchronized (Contest.this) {
					// Closing wins over a pending start: waitStart then returns false.
					dialogClosed = true;
					Contest.this.notifyAll();
				}
			}
		});
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(520, 400);
	}

	/** Blocks the game until start is pressed; false when the dialog was closed. */
	synchronized boolean waitStart() {
		while (!started && !dialogClosed)
			try {
				wait();
			} catch (InterruptedException e) {
				return false;
			}
		// The flag is consumed, so the next round waits for another press.
		started = false;
		return !dialogClosed;
	}

	void setInfo(String text) {
		Message.printInfo("Contest: %s", text);
		SwingUtilities.invokeLater(() -> info_Area.append(text + System.lineSeparator()));
	}

	/** Enables or disables the game's own settings in rows 1-3. */
	protected abstract void enableComponent(boolean state);

	void enableAll() {
		SwingUtilities.invokeLater(() -> {
			enableComponent(true);
			start_Button.setEnabled(true);
			stop_Button.setEnabled(false);
		});
	}

	void closed() {
		SwingUtilities.invokeLater(this::dispose);
	}
}
