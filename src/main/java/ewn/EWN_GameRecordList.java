/*
 * Turns a game record file of space-separated lines into table rows and counts each player's wins
 * for a pie chart. readRecordFile parses every line with at least ten tokens into a Round, keeps
 * the Rounds in Records, builds five-column rows, and takes the two player names from the first
 * row. setChartSeries and setChartValue use those names and stored Rounds, so they rely on
 * readRecordFile having run first.
 */
package ewn;

import client.GameRecordList;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EWN_GameRecordList extends GameRecordList{
	private String player1Name = null;
	private String player2Name = null;
	private List<Round> Records;
	public EWN_GameRecordList(String recordFileName) {
		super(recordFileName);
	}

	@Override
	protected String[] getColumnNames() {
		return new String[]{"Round","Players","Result","Result Type","Time"};
	}
	@Override
	protected void setChartSeries() {
		addPieSeries(player1Name);
		addPieSeries(player2Name);
	}
	@Override
	protected List<String[]> readRecordFile() {
		Records = new ArrayList<>();
		BufferedReader br=null;
		try {
			br=new BufferedReader(new FileReader(recordFileName));
			String line;
			while( (line=br.readLine()) != null ) {	
				String[] data = line.split(" ");
				// Shorter lines are dropped; tokens after the tenth are ignored.
				if (data.length < 10)
					continue;
				Round round = new Round();
				round.index = data[0].replace("_", "-");
				// Tokens 1 to 3 are joined, so the player names later sit at positions 0 and 2 of
				// this string.
				round.player = String.format("%s %s %s",data[1],data[2],data[3]);
				// Underscores become spaces so the result's first word can be matched against a
				// player name in setChartValue.
				round.result = data[4].replace('_', ' ');
				round.type =data[5];
				round.time =String.format("%s %s %s %s",data[6],data[7],data[8],data[9]);
				Records.add(round);		
			}
		}catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
				if(br != null) br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		final List<String[]> lists = new ArrayList<>();
		for(int i = 0; i < Records.size(); i++){
			try{
				Round r =Records.get(i);
				final String []row_record=new String[5];
				row_record[0]=r.index;
				row_record[1]=r.player;
				row_record[2]=r.result;
				row_record[3]=r.type;
				row_record[4]=r.time;
				lists.add(row_record);
				// Only the first row sets the names; rounds naming other players still appear in
				// the table but are never charted.
				if(player1Name == null && player2Name == null){
					player1Name = r.player.split(" ")[0];
					player2Name = r.player.split(" ")[2];
				}
			}catch(Exception e){
				System.out.printf("%s %s %s %s %s%s",Records.get(i).index,Records.get(i).player,
						Records.get(i).result,Records.get(i).type,Records.get(i).time,System.getProperty("line.separator"));
			}
		}
		
		return lists;
	}
	@Override
	protected void setChartValue() {
		int player1Win = 0;
		int player2Win = 0;
		for(Round r : Records) {
			// A round counts as a win only when the result's first word equals a stored name; any
			// other result adds nothing.
			if(r.result.split(" ")[0].equals(player1Name))
				player1Win++;
			else if(r.result.split(" ")[0].equals(player2Name))
				player2Win++;
		}
		updatePieValue(player1Name, player1Win);
		updatePieValue(player2Name, player2Win);
	}
	
	private class Round {
		String index;
		String player;
		String result;
		String type;
		String time;
	}

}
