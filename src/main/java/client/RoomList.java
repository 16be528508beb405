/*
 * A dialog listing enterable rooms in a read-only, single-selection table, filled from GetRoomList
 * and shaped for display by its changeShowType. Enter checks the selected row with checkLegel and
 * stores it as the choice before disposing; getChooseRowInfo refreshes, shows the dialog and
 * returns a copy of that choice, or null if none was stored.
 */
package client;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/** The rooms that can be entered, in a table; the chosen row is the room to enter. */
public class RoomList extends JDialog {
	private final String gametype;
	private final GetRoomList getRoomList;
	private final DefaultTableModel model;
	private final JTable table;
	/**
	 * Set only by a row that passes checkLegel.
	 */
	private List<String> chosen = null;

	public RoomList(Room room, String gametype, GetRoomList getRoomList) {
		super(room, "Room List");
		this.gametype = gametype;
		this.getRoomList = getRoomList;
		model = new DefaultTableModel(getRoomList.getColumnNames(), 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);

		JPanel buttons = new JPanel();
		JButton refresh = new JButton("Refresh");
		refresh.addActionListener(e -> refresh());
		JButton enter = new JButton("Enter");
		enter.addActionListener(e -> choose());
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dispose());
		buttons.add(refresh);
		buttons.add(enter);
		buttons.add(cancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(1100, 400);
	}

	/** Reads the room list from the server again. */
	public void refresh() {
		// Rows are cleared first, so a failed request leaves an empty table plus a warning.
		model.setRowCount(0);
		try {
			// Each server row is split keeping empty fields and passed through changeShowType
			// before it is added.
			for (String row : getRoomList.get(gametype, room().setting.account))
				model.addRow(getRoomList.changeShowType(row.split(",", -1)));
		} catch (Warning w) {
			JOptionPane.showMessageDialog(this, w.getMessage(), "Warning", JOptionPane.ERROR_MESSAGE);
		}
	}

	private Room room() {
		// The owner is the Room passed to the constructor.
		return (Room) getOwner();
	}

	private void choose() {
		int row = table.getSelectedRow();
		if (row < 0)
			return;
		List<String> info = new ArrayList<>();
		// Values are read back from the displayed model, so the choice holds the shown form of
		// each field, as text.
		for (int i = 0; i < model.getColumnCount(); i++)
			info.add(String.valueOf(model.getValueAt(row, i)));
		Pair<Boolean, String> legal = getRoomList.checkLegel(info);
		if (!legal.a) {
			JOptionPane.showMessageDialog(this, legal.b, "Warning", JOptionPane.ERROR_MESSAGE);
			return;
		}
		chosen = info;
		dispose();
	}

	/** Shows the list (modal) and returns the chosen room's row, or null when cancelled. */
	public List<String> getChooseRowInfo() {
		refresh();
		setVisible(true);
		// Returns a fixed-size copy, so callers can't add to or remove from it.
		return chosen == null ? null : Arrays.asList(chosen.toArray(new String[0]));
	}
}
