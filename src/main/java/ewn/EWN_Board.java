/*
 * Builds the text messages sent to the EWN web board through the inherited WebSocket server, and
 * reads the board's replies. Game state travels as comma- or space-separated strings.
 * sendPlayerName sets the player count that the first sendInitBoard overload uses to split its
 * input, so it must run first when there are not two players. When the room setting asks for it, a
 * board closed by error is reopened through the game.
 */
package ewn;

import client.BoardWebSocketServer;
import client.Message;
import client.ProgramPath;
import client.Room_SettingFile;
import client.SettingFile;
import client.Warning;

import java.io.File;

class EWN_Board extends BoardWebSocketServer{    
	private SettingFile.STARTMODE startMode;
	private Room_SettingFile.BoardDisconnectAutoRestart restart;
	private EWN_Room room;
	private EWN_Game game;
	/**
	 * The player count used to cut the board string in sendInitBoard; it stays 2 until
	 * sendPlayerName replaces it with the number of names.
	 */
	private int Players=2;
	EWN_Board(Room_SettingFile.BoardOpenType type,SettingFile.STARTMODE startMode,Room_SettingFile.BoardDisconnectAutoRestart restart,
			  EWN_Room room, EWN_Game game,boolean isCLI, boolean isPlay,boolean needCloseWeb) throws Warning{
		super(type, startMode, room, game, "EWN",isCLI,isPlay,needCloseWeb);
		this.startMode=startMode;
		this.restart=restart;
		this.room=room;
		this.game=game;
	}
	//EWN 多玩家遊戲 credits傳遞
	public void sendInitBoard(String data,Integer[] hist_time,Integer[] his_spenttime,int[] Credits,int piecesnum) throws Warning{
		// The input holds the piece fields, then a step count, then that many steps. With
		// piecesnum 6 and two players, temp[0..11] are pieces, temp[12] is the count and the steps
		// start at temp[13].
		String[] temp=data.split(",");
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<piecesnum*Players;++i){
			sb.append(temp[i]);
			sb.append(',');
		}
		int stepCount=Integer.parseInt(temp[piecesnum*Players]);
		sb.append(stepCount);
		// Each step goes out as "step hist spent", so hist_time and his_spenttime need at least
		// stepCount entries.
		for(int i=0;i<stepCount;++i){
			sb.append(',');
			sb.append(temp[piecesnum*Players+1+i]);
			sb.append(' ');
			sb.append(hist_time[i]);
			sb.append(' ');
			sb.append(his_spenttime[i]);
		}
		// One credit per player ends the message, so Credits must hold Players values.
		for(int i=0;i<Players;i++){
			sb.append(',');
			sb.append(Credits[i]);
		}
		send(sb.toString());
	}
	
	/**
	 * Builds the same message from a board that is already formatted; the step count comes from
	 * steps.length and only the first two credits are appended.
	 */
	public void sendInitBoard(String InitBoard,String[] steps,Integer[] hist_time,Integer[] his_spenttime,int[] Credits,int piecesnum) throws Warning{
		StringBuilder sb=new StringBuilder();
		sb.append(InitBoard);
		sb.append(',');
		int step_num=steps.length;
		sb.append(step_num);
		for(int i=0;i<step_num;++i){
			sb.append(',');
			sb.append(steps[i]);
			sb.append(' ');
			sb.append(hist_time[i]);
			sb.append(' ');
			sb.append(his_spenttime[i]);
		}
		sb.append(',');
		sb.append(Credits[0]);
		sb.append(',');
		sb.append(Credits[1]);
		send(sb.toString());
	}
	//EWN 多玩家遊戲
	void sendPlayerName(String[] player_name,String ColorOrder,int[] Statistics)throws Warning {
		Players=player_name.length;
		String strtemp="players";
		for (int i=0;i<player_name.length;i++) {
			strtemp+=String.format(" %s",player_name[i]);
		}
		strtemp+=String.format(" %s",ColorOrder);
		// Statistics goes out as three slash-joined numbers, e.g. {3,1,0} becomes "3/1/0".
		strtemp+=String.format(" %d/%d/%d",Statistics[0],Statistics[1],Statistics[2]);
		send(strtemp);
    }
	
	void sendMove(String step, int hist_time, int his_spenttime,int Credit,char jp,String num) throws Warning {
		StringBuilder sb = new StringBuilder();
		sb.append("move");
		sb.append(' ');
		sb.append(step);
		sb.append(' ');
		sb.append(hist_time);
		sb.append(' ');
		sb.append(his_spenttime);
		sb.append(' ');
		sb.append(Credit);
		sb.append(' ');
		sb.append(jp);
		sb.append(' ');
		sb.append(num);
		send(sb.toString());
	}
	void restartBoard() throws Warning{
    	send("reset_board");
	}
	void sendResult(String result,int[] Statistics) throws Warning{
    	send(String.format("result %s %d/%d/%d",result,Statistics[0],Statistics[1],Statistics[2]));
	}
	@Override
	protected String getHtmlFileName() {
		// OPEN mode serves open.html and every other mode serves enter.html, both from
		// WebServer/<game name> under the program path.
		if (startMode==SettingFile.STARTMODE.OPEN) {
			return String.format("%s%sWebServer%s%s%sopen.html",ProgramPath.getProgramPath(),File.separator,File.separator,GameInfo.getGameName(),File.separator);
		}else{
			return String.format("%s%sWebServer%s%s%senter.html",ProgramPath.getProgramPath(),File.separator,File.separator,GameInfo.getGameName(),File.separator);	
		}
	} 
	@Override
	protected void boardCloseErrorListener() {
		// The board is reopened only when the room asks for auto restart; a failed reopen is
		// logged to the error stream, not rethrown.
		if (restart==Room_SettingFile.BoardDisconnectAutoRestart.YES) {
			try {
				game.openBoard(true);
			} catch (Warning e) {
				Message.printError("Auto Restart ERROR");
				e.printStackTrace(Message.errorStream);
			}
		}
		
	}
	//向棋盤要求數字,接收失敗時回傳null
	String askNum() throws Warning {
		send("askNum");
		String result="";
		// Empty receives are skipped. The first non-empty reply is returned, either directly or,
		// when it contains "askNum", after the loop ends at the final return.
		while(true){
			try {
				while(result.equals(""))
				{
					result=recv();
				}
				if(result.contains("askNum"))
				{
					break;
				}
				
				return result;
			}catch (Warning w) {
				// Any Warning from recv ends the wait with null; only types other than a timeout
				// print a stack trace.
				switch(w.getType()){
					case WEBSERVER_RECV_TIMEOUT:
						return null;
					default:
						w.printStackTrace();
						return null;
				}
			}
		}
		return result;
	}
	void sendFirstNum(char color,String firstNum)throws Warning{
		send(String.format("game_start %c %s",color,firstNum));
	}
	void SetBoard(int boardsize,int piecesnum,int players)throws Warning {
		send(String.format("set_board %d %d %d",boardsize,piecesnum,players));
    }
}
