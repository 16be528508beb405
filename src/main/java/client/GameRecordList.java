/*
 * A window that shows a chosen record file as table rows beside a pie chart of wins. showList
 * calls the subclass hooks in a fixed order: column names, rows, series creation, then values, so
 * every series exists before updatePieValue sets it.
 */
package client;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.knowm.xchart.PieChart;
import org.knowm.xchart.PieChartBuilder;
import org.knowm.xchart.XChartPanel;

/** The game records of a .info file: its rows in a table and a pie chart of the wins. */
public abstract class GameRecordList extends JFrame {
	protected String recordFileName;
	private final PieChart pieChart;

	public GameRecordList(String recordFileName) {
		super("Game Records");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.recordFileName = recordFileName;
		pieChart = new PieChartBuilder().width(400).height(400).title("Win").build();
	}

	protected void addPieSeries(String name) {
		// New series start at 0 so they exist before setChartValue updates them by name.
		pieChart.addSeries(name, 0);
	}

	protected void updatePieValue(String name, int value) {
		pieChart.updatePieSeries(name, value);
	}

	/** Reads the record file and shows the window. */
	public void showList() {
		DefaultTableModel model = new DefaultTableModel(getColumnNames(), 0);
		for (String[] row : readRecordFile())
			model.addRow(row);
		setChartSeries();
		setChartValue();
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(new JTable(model)),
				new XChartPanel<>(pieChart));
		// The table gets 60% of any extra width when the window resizes.
		split.setResizeWeight(0.6);
		getContentPane().add(split, BorderLayout.CENTER);
		setSize(1100, 450);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	protected abstract String[] getColumnNames();

	protected abstract void setChartSeries();

	protected abstract List<String[]> readRecordFile();

	protected abstract void setChartValue();
}
