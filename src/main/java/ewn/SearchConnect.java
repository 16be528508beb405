/*
 * Abstract base for one connection whose subclasses supply the game messages: asking for and
 * sending moves, sending the initial board, starting and stopping the search, and producing a log.
 * The base holds the text gathered for the connect and error info, plus two lists of integer
 * stamps, each guarded by its own read-write lock and by synchronizing on the list itself. The log
 * path is static, so setDir must run before writeInteractiveLog, and it is shared by every
 * instance.
 */
package ewn;

import client.Packet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class SearchConnect
{
  /**
   * The command words a subclass can exchange; name() of each constant gives its text as written
   * here.
   */
  protected enum Command
  {
	protocol_version,
	name,
	version,
	known_command,
	list_commands,
	quit,
	board_setting,
	reset_board,
	num_repetition,
	num_moves_to_draw,
	move,
	flip,
	genmove,
	game_over,
	ready,
	time_setting,
	time_left,
	showboard,
	ini,
	get,
	piecesnum,
	exit
  }

  protected long STDOUT_READ_DELAY = 0;
  protected long STDERR_READ_DELAY = 0;
  protected long STDOUT_READ_DELAY_INC = 50;

  /**
   * Stamps stay in insertion order; getStdoutStamps prints them in that order, so [3, 7] becomes
   * "# 3 7 #".
   */
  protected ArrayList<Integer> stdout_stamp = new ArrayList<Integer>();
  protected ArrayList<Integer> stderr_stamp = new ArrayList<Integer>();
  
  /**
   * Only the read lock is taken here, so several threads can format stamps at once; the
   * synchronized block on each list guards the iteration itself.
   */
  protected ReadWriteLock stdout_lock = new ReentrantReadWriteLock();
  protected ReadWriteLock stderr_lock = new ReentrantReadWriteLock();

  protected StringBuilder connect_Info = new StringBuilder();
  protected StringBuilder error_Info = new StringBuilder();
  
  protected boolean finish = false;

  /**
   * Both values lie within Java's 1 to 10 thread priority range, above the normal priority of 5.
   */
  protected static int stdThreadPriority=7;
  protected static int errThreadPriority=7;

  /**
   * Static, so a call to setDir on any instance changes the path for all of them.
   */
  protected static String interactiveLogPath;
  protected abstract Packet askMove(String randNum, String pos)
      throws client.Warning;

  protected abstract void sendMove(String step,
                                   int step_time,
                                   int total_spent_time,
                                   int time,
                                   char color,
                                   String nextNum,
                                   boolean isLast)
      throws client.Warning;

  protected abstract void sendInitBoard(client.SettingFile setting,
                                        String InitBoard,
                                        String[] steps,
                                        Integer[] step_time,
                                        Integer[] total_spent_time,
                                        int[] player_times)
      throws client.Warning;

  protected abstract void gameStart(int playerNum) throws client.Warning;

  protected abstract void stopSearch();

  protected abstract Packet askInitialPosition(String color)
      throws client.Warning;

  protected abstract String getInteractiveLog();
  String getConnectInfo()
  {
    return connect_Info.toString();
  }
  
  String getErrorInfo()
  {
	return error_Info.toString();
  }
  
  /**
   * With no stamps the result is "# #", since the markers are appended whatever the list holds.
   */
  protected String getStdoutStamps()
  {
	  stdout_lock.readLock().lock();
	  StringBuilder sb = new StringBuilder();
      sb.append("# ");
      synchronized(stdout_stamp)
	  {
        for(int index:stdout_stamp)
        {
          sb.append(index);
          sb.append(' ');
        }
	  }
      sb.append("#");
	  stdout_lock.readLock().unlock();
      return sb.toString();
  }

  
  /**
   * Same format as getStdoutStamps, built from the stderr list under the stderr lock.
   */
  protected String getStderrStamps()
  {
	  stderr_lock.readLock().lock();
	  StringBuilder sb = new StringBuilder();
      sb.append("# ");
      synchronized(stderr_stamp)
	  {
        for(int index:stderr_stamp)
        {
          sb.append(index);
          sb.append(' ');
        }
	  }
      sb.append("#");
	  stderr_lock.readLock().unlock();
      return sb.toString();
  }
  
  protected void setDir(String dir)
  {
    interactiveLogPath = dir;
  }
  
  /**
   * An empty log skips the write, so an earlier file stays as it was; otherwise CREATE with
   * TRUNCATE_EXISTING replaces the whole file.
   */
  protected void writeInteractiveLog() throws IOException
  {
    String search_command = getInteractiveLog();
    if(!"".equals(search_command))
    {
      // getBytes uses the platform's default charset.
      Files.write(Paths.get(interactiveLogPath), search_command.getBytes(),
                  StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }
  }
}
