/*
 * Runs the client side of one game series for this board game: each packet from the server is
 * handed to analysisAction, which steps through the settings, initial board, game start, moves,
 * result, record-saving and series-finish stages in the order the server sends them. Move requests
 * go to a search process or a human connection on background threads, and the returned move is
 * sent back through SendData. The step list, per-step times and player clocks are shared between
 * that packet loop, the ask threads and startBoard, so edits to them are guarded by lock. Board
 * records and a running win/draw/loss summary are written into one directory per series. Other
 * methods encode and decode the room settings, read a mid-game board file and let the user pick a
 * room in the window or on the command line.
 */
package ewn;

import client.BoardWebSocketServer;
import client.Contest;
import client.Game;
import client.GetRoomList;
import client.Message;
import client.Packet;
import client.Pair;
import client.ProgramPath;
import client.Room;
import client.RoomList;
import client.Room_SettingFile;
import client.Server;
import client.Warning;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Game subclass holding the per-game and per-series state; a series runs from the first
 * InitialSetting to GameFinish, which resets the counters and the record directory.
 */
public class EWN_Game extends Game {

    // EWN data
    private int Turn;
    /**
     * Not read or written anywhere in this class.
     */
    private int TakeColor;
    /**
     * Starting clock for each player in milliseconds, built in the InitialBoard stage and copied
     * into Time at GameStart.
     */
    private int[] TakeTime;
    /**
     * This client's 1-based seat number; PlayerNum - 1 indexes ColorOrder, and a move is asked for
     * only when the next player equals it.
     */
    private int PlayerNum;
    /**
     * 1-based player to move, set at GameStart and on every Move; startBoard reads it to decide
     * whether to ask for a move again.
     */
    private int NextPlayer;
    /**
     * One name per player in seat order; joined with "_vs_" to build the record directory name.
     */
    private String[] playerName;
    /**
     * Whether each seat is human, taken from the "1"/other flag after each name in the settings
     * packet.
     */
    private boolean[] playerisHuman;
    /**
     * Live remaining time per player in milliseconds, taken from TakeTime at GameStart and reduced
     * by each move's cost.
     */
    private int[] Time;
    /**
     * Per player, how many moves ended with the clock below onePlyTime; when it reaches plyShare
     * the clock is reset to onePlyTime and the count to zero.
     */
    private int[] plyShareCount;

    /**
     * Record directory for the whole series; stays null until the first GameStart creates it and
     * is cleared at GameFinish so the next series gets a new one.
     */
    private String BoardRecordDirName = null;
    /**
     * Result text such as "name_win TimeOut" or "Draw DrawOffer"; used in the record file name and
     * resent when a board is rebuilt.
     */
    private String GameResult;
    /**
     * Raw data of the InitialBoard packet, passed to the process record at GameStart.
     */
    private String InitialBoard;
    private String InitialChess = "";
    /**
     * Only the piece-position part of the InitialBoard data, comma-joined, for rebuilding a board
     * mid-game in startBoard.
     */
    private String Initboard = "";
    /**
     * One character per player; the character at index i is the color of player i + 1, and a
     * step's first token is looked up here to find who moved.
     */
    private String ColorOrder = "";
    /**
     * True only for the first move handled after GameStart when midBoard is YES; that move's
     * timestamp is handled with modifyTimeStamp instead of shiftTimeStamp.
     */
    private boolean MidBoardFirstStep = false;
    /**
     * Set at GameResult so the next InitialSetting clears the debug text, restarts the boards and,
     * for a non-human connection, starts the search again.
     */
    private boolean needToCleanDebugInfo = false;

    /**
     * Stamps captured at GameResult, before the search is stopped, and written out later by
     * writeBoard.
     */
    private String stdout_stamp = null;
    private String stderr_stamp = null;

    /**
     * Every step of the current game in order; index Turn - 1 holds the step of turn Turn.
     */
    private ArrayList<String> steps;
    /**
     * Milliseconds each step took, aligned with steps.
     */
    private ArrayList<Integer> step_time;
    /**
     * Running total of spent milliseconds after each step, aligned with steps.
     */
    private ArrayList<Integer> total_spent_time;
    /**
     * Sum of step times in the current game; reset to zero at InitialBoard.
     */
    private int spent_time;

    /**
     * Number of players, parsed from the settings packet; sizes every per-player array.
     */
    int Players;
    /**
     * Current die number as text; replaced by each Move packet, by user input in Input mode, or by
     * the moved piece in Optional mode.
     */
    private String randNum;

    /**
     * Passes every argument to Game unchanged; the game fields are filled later as packets arrive.
     */
    public EWN_Game(Server server, EWN_SettingFile setting, EWN_Room room, Room_SettingFile roomSetting, boolean isCLI, boolean isPlay,Integer specific_roomID) {
        super(server, setting, room, roomSetting, isCLI, isPlay,specific_roomID);
    }

    /**
     * Dispatches one server packet by action. The packet data is comma-separated; each case reads
     * fixed positions, so the field layouts noted below must match what the server sends.
     */
    protected void analysisAction(Packet p) throws Warning {
        String[] temp = p.getData().split(",");

        // Every incoming packet clears the draw-offer response flag.
        DOReadResponseRunning.setFalse();

        switch (p.getAction()) {
            // Layout: BoardSize, PiecesNum, Players, then a name and a human flag per player, then
            // PlayerNum and ColorOrder. With 2 players, temp[3..6] are name1, human1, name2,
            // human2, temp[7] is PlayerNum and temp[8] is ColorOrder.
            case EWN_Action.InitialSetting:
                isFinishAGame = false;
                // Only after a finished game: the previous game's board is cleared and, since
                // GameResult stopped a non-human search, it is started again here before the new
                // settings are applied.
                if (needToCleanDebugInfo) {
                    if (!isCLI)
                        room.cleanDebugText();
                    if (((EWN_SettingFile) Setting).connectMode == EWN_SettingFile.CONNECTMODE.HUMAN) {
                        ((Human) connect).restartBoard();
                    } else {
                        if (board != null)
                            ((EWN_Board) board).restartBoard();
                    }

                    if (!(connect instanceof Human))
                        startSearch();
                }
                ((EWN_SettingFile) Setting).BoardSize = Integer.parseInt(temp[0]);
                ((EWN_SettingFile) Setting).PiecesNum = Integer.parseInt(temp[1]);
                ((EWN_SettingFile) Setting).Players = temp[2];
                // Players is kept as text in the setting, so it is parsed here and in every
                // SetBoard call.
                Players = Integer.parseInt(((EWN_SettingFile) Setting).Players);

                this.Time = new int[Players];
                playerName = new String[Players];
                playerisHuman = new boolean[Players];
                for (int i = 0; i < Players; i++) {
                    playerName[i] = temp[3 + i * 2];
                    playerisHuman[i] = temp[4 + i * 2].equals("1");
                }
                // Index Players * 2 + 3 sits right after the last name/flag pair; with 3 players
                // that is temp[9] for PlayerNum and temp[10] for ColorOrder.
                PlayerNum = Integer.parseInt(temp[Players * 2 + 3]);
                ColorOrder = temp[Players * 2 + 4];

                if (!isCLI) {
                    ((EWN_Room) room).setRoomPlayers(Players);
                    ((EWN_Room) room).setRoomInfo(Setting, playerName, playerisHuman);
                    ((EWN_Room) room).setPlayerColor(ColorOrder);
                }
                // Set chess color
                if (connect instanceof Human) {
                    ((Human) connect).setColor(String.valueOf(ColorOrder.charAt(PlayerNum - 1)));
                } else {
                    ((AI) connect).setColor(String.valueOf(ColorOrder.charAt(PlayerNum - 1)));
                }
                // Board
                if (board != null && ((EWN_SettingFile) Setting).connectMode != EWN_SettingFile.CONNECTMODE.HUMAN) {
                    ((EWN_Board) board).restartBoard();
                    ((EWN_Board) board).SetBoard(((EWN_SettingFile) Setting).BoardSize, ((EWN_SettingFile) Setting).PiecesNum, Integer.parseInt(((EWN_SettingFile) Setting).Players));
                    ((EWN_Board) board).sendPlayerName(playerName, ColorOrder, new int[]{Win, Draw, Lose});
                }
                // Human Board
                if (connect instanceof Human) {
                    ((Human) connect).restartBoard();
                    ((Human) connect).SetBoard(((EWN_SettingFile) Setting).BoardSize, ((EWN_SettingFile) Setting).PiecesNum, Integer.parseInt(((EWN_SettingFile) Setting).Players));
                    ((Human) connect).SetPlayerName(playerName, ColorOrder, new int[]{Win, Draw, Lose});
                    for (int i = 0; i < Players; i++)
                        ((Human) connect).setPlayerisHuman(i, playerisHuman[i]);
                    ((Human) connect).setisFinish(new BooleanHolder(false));
                }
                // AI game setting
                if (roomSetting != null && ((EWN_SettingFile) Setting).connectMode != EWN_SettingFile.CONNECTMODE.HUMAN) {
                    ((AI) connect).setSetting(Setting);
                }

                // Acknowledges the settings with "1" once every view is prepared.
                SendData(new Packet(EWN_Action.InitialSetting, "1"));
                break;
            case EWN_Action.InitialPosition:
                // The connection answers from temp[0] and its packet is sent back unchanged.
                p = connect.askInitialPosition(temp[0]);
                SendData(p);
                break;
            // Layout: PiecesNum * Players positions, then a step count n and n steps, then a time
            // count m and m timestamps. With 6 pieces and 2 players, temp[0..11] are positions and
            // temp[12] is n.
            case EWN_Action.InitialBoard:
                InitialBoard = p.getData();
                Initboard = "";
                for (int i = 0; i < ((EWN_SettingFile) Setting).PiecesNum * Players; i++)
                    Initboard += temp[i] + ',';
                Initboard = Initboard.substring(0, Initboard.length() - 1);

                // The lists are replaced under lock because startBoard may read them from another
                // thread while rebuilding a board.
                lock.lock();
                steps = new ArrayList<>();
                step_time = new ArrayList<>();
                total_spent_time = new ArrayList<>();
                lock.unlock();

                // Each clock starts at timeLimit seconds plus onePlyTime seconds when onePlyTime
                // is positive; timeLimit 300 and onePlyTime 10 give 310000 ms.
                TakeTime = new int[Players];
                plyShareCount = new int[Players];
                spent_time = 0;
                for (int i = 0; i < Players; i++) {
                    TakeTime[i] = (int) (((EWN_SettingFile) Setting).timeLimit * SECTOMILLISEC);
                    plyShareCount[i] = 0;
                    if (((EWN_SettingFile) Setting).onePlyTime > 0)
                        TakeTime[i] += (((EWN_SettingFile) Setting).onePlyTime * SECTOMILLISEC);
                }

                String costtime = "";
                // A count of zero means a fresh game, so the replay of earlier steps and times is
                // skipped.
                int init_step_len = Integer.parseInt(temp[((EWN_SettingFile) Setting).PiecesNum * Players]);
                if (init_step_len != 0) {
                    lock.lock();
                    for (int i = 0; i < init_step_len; i++) {
                        steps.add(temp[((EWN_SettingFile) Setting).PiecesNum * Players + 1 + i]);
                    }
                    // The m timestamps follow the steps; each difference between neighbours is
                    // charged to the player whose color starts step i - 1.
                    int init_time_len = Integer.parseInt(temp[((EWN_SettingFile) Setting).PiecesNum * Players + 1 + init_step_len]);
                    Long pre_time = Long.parseLong(temp[((EWN_SettingFile) Setting).PiecesNum * Players + 2 + init_step_len]);
                    // Starts at 1 because each cost needs the previous stamp; stamps 1000, 4000
                    // and 6500 give step costs 3000 and 2500.
                    for (int i = 1; i < init_time_len; i++) {
                        Long now_time = Long.parseLong(temp[((EWN_SettingFile) Setting).PiecesNum * Players + 2 + init_step_len + i]);
                        int PlayerIndex = ColorOrder.indexOf(steps.get(i-1).split(" ")[0]);
                        TakeTime[PlayerIndex] -= (now_time - pre_time);
                        step_time.add((int) (now_time - pre_time));
                        total_spent_time.add((int) (((EWN_SettingFile) Setting).timeLimit * SECTOMILLISEC) - TakeTime[(i-1) % Players]);
                        pre_time = now_time;

                        // Same ply-share rule as in Move: with plyShare 3 and onePlyTime 10, the
                        // third move made while the clock is under 10000 ms sets that clock back
                        // to 10000 and zeroes the count.
                        if (((EWN_SettingFile) Setting).plyShare > 0 && TakeTime[PlayerIndex] < ((EWN_SettingFile) Setting).onePlyTime * SECTOMILLISEC) {
                            plyShareCount[PlayerIndex]++;
                            if (plyShareCount[PlayerIndex] >= ((EWN_SettingFile) Setting).plyShare) {
                                TakeTime[PlayerIndex] = (int) (((EWN_SettingFile) Setting).onePlyTime * SECTOMILLISEC);
                                plyShareCount[PlayerIndex] = 0;
                            }
                        }
                    }
                    lock.unlock();
                }
                // The board window gets the raw data plus the rebuilt times and clocks.
                if (board != null) {
                    lock.lock();
                    ((EWN_Board) board).sendInitBoard(p.getData(), step_time.toArray(new Integer[0]), total_spent_time.toArray(new Integer[0]), TakeTime, ((EWN_SettingFile) Setting).PiecesNum);
                    lock.unlock();
                }
                // The connection also receives the replayed steps so it can reach the same
                // position.
                connect.sendInitBoard(Setting, p.getData(), steps.toArray(new String[0]), step_time.toArray(new Integer[0]), total_spent_time.toArray(new Integer[0]), TakeTime);
                // Acknowledges the initial board once both views are set.
                SendData(new Packet(EWN_Action.InitialBoard, "1"));
                break;
            // Layout: temp[0] is the 1-based first player, temp[1] the die number, temp[2] the
            // space-separated piece positions.
            case EWN_Action.GameStart:
                char color = ColorOrder.charAt(Integer.parseInt(temp[0]) - 1);
                NextPlayer = Integer.parseInt(temp[0]);
                randNum = temp[1];
                InitialChess = temp[2];
                // A new process record is made for every game, numbered one past the rounds
                // already played.
                processRecord = new EWN_ProcessRecord(Rounds + 1, InitialBoard, Setting, ColorOrder);
                MidBoardFirstStep = (((EWN_SettingFile) Setting).midBoard == EWN_SettingFile.MIDBOARD.YES);

                // Created once per series as <program path>/Board/<game
                // name>/<name1>_vs_<name2>_<yyyy_MM_dd_HH_mm_ss>; each mkdir only creates a
                // missing folder.
                if (BoardRecordDirName == null) {
                    DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                    Date date = new Date();

                    File directory_board = new File(String.format("%s%sBoard", ProgramPath.getProgramPath(), File.separator));
                    if (!directory_board.exists()) directory_board.mkdir();
                    File directory_ec = new File(String.format("%s%s%s", directory_board.getAbsolutePath(), File.separator, GameInfo.getGameName()));
                    if (!directory_ec.exists()) directory_ec.mkdir();

                    String tempplayerName = "";
                    for (int i = 0; i < playerName.length; i++) {
                        if (i != 0) tempplayerName += "_vs_";
                        tempplayerName += playerName[i];
                    }
                    BoardRecordDirName = String.format("%s%sBoard%s%s%s%s_%s", ProgramPath.getProgramPath(), File.separator, File.separator, GameInfo.getGameName(), File.separator, tempplayerName, dateFormat.format(date));
                    File BoardRecordDir = new File(BoardRecordDirName);
                    if (!BoardRecordDir.exists())
                        BoardRecordDir.mkdir();
                    ((EWN_ProcessRecord) processRecord).setDir(BoardRecordDirName);
                }

                ((EWN_ProcessRecord) processRecord).setPlayerName(playerName);
                ((EWN_ProcessRecord) processRecord).writeTempFile(connect.getStdoutStamps(), connect.getStderrStamps(), connect.getConnectInfo(), connect.getErrorInfo());

                if (!isCLI) {
                    if (((EWN_SettingFile) Setting).connectMode == EWN_SettingFile.CONNECTMODE.HUMAN)
                        ((EWN_Room) room).changeTitle("Human");
                    else
                        ((EWN_Room) room).changeTitle(((EWN_SettingFile) Setting).searchPath);
                }

                // Live clocks start from the values left after any mid-game replay.
                for (int i = 0; i < Players; i++)
                    Time[i] = TakeTime[i];

                if (!isCLI)
                    ((EWN_Room) room).setGameInfo(Time, 0, Win, Draw, Lose);

                connect.gameStart(PlayerNum);
                // Outside Input mode the first die number is shown at once; in Input mode it is
                // read from the user only if this client moves first.
                if (((EWN_SettingFile) Setting).randommode != EWN_SettingFile.RANDOMMODE.Input) {
                    if (board != null)
                        ((EWN_Board) board).sendFirstNum(color, randNum);
                    if (connect instanceof Human) {
                        ((Human) connect).sendFirstNum(color, randNum);
                    }
                }
                // Only the first player asks for a move here; everyone else waits for Move
                // packets.
                if (PlayerNum == Integer.parseInt(temp[0])) {
                    Message.printInfo("Waiting for Player %d", PlayerNum);
                    if (((EWN_SettingFile) Setting).randommode == EWN_SettingFile.RANDOMMODE.Input) {
                        String askNum = "";
                        if (((EWN_SettingFile) Setting).connectMode != EWN_SettingFile.CONNECTMODE.HUMAN)
                            askNum = ((EWN_Board) board).askNum();
                        else
                            askNum = ((Human) connect).askNum();
                        // The reply is space-separated and its second token is taken as the die
                        // number.
                        randNum = askNum.split(" ")[1];
                    }
                    // Start of the timed search; searchTime covers the whole askMove call.
                    long startSearchTime = System.currentTimeMillis();
                    // Kept in a field so startBoard can run it again after the board is replaced.
                    AskMoveRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Packet move = connect.askMove(randNum, InitialChess);
                                if (move == null) return; // the ask ended with the game
                                // In Input mode the number the user entered is appended to a move
                                // so the server receives it with the step.
                                if (((EWN_SettingFile) Setting).randommode == EWN_SettingFile.RANDOMMODE.Input && move.getAction() == EWN_Action.Move) {
                                    move.setData(move.getData() + " " + randNum);
                                } else if (((EWN_SettingFile) Setting).randommode == EWN_SettingFile.RANDOMMODE.Optional && move.getAction() == EWN_Action.Move) {
                                    String[] posArray = InitialChess.split(" ");
                                    for (int i = 0; i < posArray.length; i++) {
                                        if (posArray[i].equals(move.getData().split(" ")[0])) {
                                            randNum = String.valueOf(i % ((EWN_SettingFile) Setting).PiecesNum + 1);
                                            break;
                                        }
                                    }
                                    move.setData(move.getData() + " " + randNum);
                                }
                                searchTime = System.currentTimeMillis() - startSearchTime;

                                SendData(move);
                                // After a human offers a draw, a second thread listens for the
                                // human's next step and sends it only if the running flag is still
                                // set, so a later packet that clears the flag drops it.
                                if (connect instanceof Human && move.getAction() == EWN_Action.DrawOffer) {
                                    DOReadStepRunning.setTrue();
                                    DOReadStepThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Packet p = ((Human) connect).listenDrawOfferStep(DOReadStepRunning);
                                                if (p != null && DOReadStepRunning.getValue()) SendData(p);
                                            } catch (Warning e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                    DOReadStepThread.start();
                                }
                            } catch (Warning w) {
                                Message.printError(w.toString());
                            }
                        }
                    };
                    // Runs on its own thread so the packet loop is not blocked while the search or
                    // the human decides.
                    new Thread(AskMoveRunnable).start();
                }
                break;
            // Layout: step, 1-based turn, next player, previous and current timestamps, last-move
            // flag, die number, positions, bot flag. The step is space-separated and starts with
            // the mover's color.
            case EWN_Action.Move:
                Turn = Integer.parseInt(temp[1]);
                String step = temp[0];
                // The mover is found from the step's color, not from a field, and is 1-based.
                int nowPlayer = ColorOrder.indexOf(step.split(" ")[0])+1;
                int nextPlayer = NextPlayer = Integer.parseInt(temp[2]);
                long lastTimeStamp = Long.parseLong(temp[3]);
                long thisTimeStamp = Long.parseLong(temp[4]);
                boolean isLast = Integer.parseInt(temp[5]) == 1;
                randNum = temp[6];
                String pos = temp[7];
                boolean isBot = Integer.parseInt(temp[8]) == 1;

                // Server timestamps give the step's cost; 12000 then 15500 means 3500 ms.
                int step_spent_time = (int) (thisTimeStamp - lastTimeStamp);

                // Lists, clocks and the turn display are updated under one lock so a board rebuilt
                // in startBoard sees a consistent state.
                lock.lock();
                steps.add(step);
                step_time.add(step_spent_time);
                spent_time += step_spent_time;
                total_spent_time.add(spent_time);
                Time[nowPlayer - 1] -= step_spent_time;

                if (((EWN_SettingFile) Setting).plyShare > 0 && Time[nowPlayer - 1] < ((EWN_SettingFile) Setting).onePlyTime * SECTOMILLISEC) {
                    plyShareCount[nowPlayer - 1]++;
                    if (plyShareCount[nowPlayer - 1] >= ((EWN_SettingFile) Setting).plyShare) {
                        Time[nowPlayer - 1] = (int) (((EWN_SettingFile) Setting).onePlyTime * SECTOMILLISEC);
                        plyShareCount[nowPlayer - 1] = 0;
                    }
                }

                int errorTime = 0;
                if (nowPlayer == PlayerNum) errorTime = (int) (thisTimeStamp - lastTimeStamp - searchTime) / 2;
                // The turn indicator is moved only while the game goes on and a window exists.
                if (!isLast && !isCLI)
                    ((EWN_Room) room).setWhichTurn(nextPlayer);
                lock.unlock();

                // The clock sent is the one of the player seated just before nextPlayer, wrapping
                // from 1 to Players; with 2 players, nextPlayer 1 sends Time[1] and nextPlayer 2
                // sends Time[0].
                if (board != null) {
                    lock.lock();
                    Message.printInfo("PlayerNum: %d, NextPlayer: %d", PlayerNum, nextPlayer);
                    ((EWN_Board) board).sendMove(step,
                            step_time.get(Turn - 1),
                            total_spent_time.get(Turn - 1),
                            Time[(nextPlayer - 2 < 0) ? Players - 1 : nextPlayer - 2],
                            ColorOrder.charAt(nextPlayer - 1),
                            randNum
                    );
                    lock.unlock();
                }

                // The first move after a mid-game start replaces the stored timestamp, turn 1
                // keeps it, and every later move shifts it.
                if (MidBoardFirstStep)
                    ((EWN_ProcessRecord) processRecord).modifyTimeStamp(lastTimeStamp);
                else if (Turn != 1)
                    ((EWN_ProcessRecord) processRecord).shiftTimeStamp(lastTimeStamp);

                ((EWN_ProcessRecord) processRecord).addData(p.getData(), Turn == 1 || MidBoardFirstStep);

                ((EWN_ProcessRecord) processRecord).writeTempFile(connect.getStdoutStamps(), connect.getStderrStamps(), connect.getConnectInfo(), connect.getErrorInfo());

                // Cleared after one move so only the first move after GameStart is treated as the
                // mid-game start.
                MidBoardFirstStep = false;
                for (int i = 0; i < Players; i++) {
                    Message.printInfo("Player%d: %d\n", i+1, Time[i]);
                }

                // The connection gets the same data as the board plus the last-move flag.
                lock.lock();
                connect.sendMove(step,
                        step_time.get(Turn - 1),
                        total_spent_time.get(Turn - 1),
                        Time[(nextPlayer - 2 < 0) ? Players - 1 : nextPlayer - 2],
                        ColorOrder.charAt(nextPlayer - 1),
                        randNum,
                        isLast);
                lock.unlock();

                // A new ask uses the positions from this packet rather than the ones from
                // GameStart, so each search sees the current board.
                if (nextPlayer == PlayerNum && !isBot && !isLast) { // No move is requested after the final step.
                    Message.printInfo("Waiting for Player %d", PlayerNum);
                    if (((EWN_SettingFile) Setting).randommode == EWN_SettingFile.RANDOMMODE.Input) {
                        String askNum = "";
                        if (((EWN_SettingFile) Setting).connectMode != EWN_SettingFile.CONNECTMODE.HUMAN)
                            askNum = ((EWN_Board) board).askNum();
                        else
                            askNum = ((Human) connect).askNum();
                        randNum = askNum.split(" ")[1];
                    }
                    long startSearchTime = System.currentTimeMillis();
                    AskMoveRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Packet move = connect.askMove(randNum, pos);
                                if (move == null) return; // the ask ended with the game
                                if (((EWN_SettingFile) Setting).randommode == EWN_SettingFile.RANDOMMODE.Input && move.getAction() == EWN_Action.Move) {
                                    move.setData(move.getData() + " " + randNum);
                                } else if (((EWN_SettingFile) Setting).randommode == EWN_SettingFile.RANDOMMODE.Optional && move.getAction() == EWN_Action.Move) {
                                    String[] posArray = pos.split(" ");
                                    for (int i = 0; i < posArray.length; i++) {
                                        if (posArray[i].equals(move.getData().split(" ")[0])) {
                                            randNum = String.valueOf(i % ((EWN_SettingFile) Setting).PiecesNum + 1);
                                            break;
                                        }
                                    }
                                    move.setData(move.getData() + " " + randNum);
                                }
                                searchTime = System.currentTimeMillis() - startSearchTime;
                                SendData(move);
                                if (connect instanceof Human && move.getAction() == EWN_Action.DrawOffer) {
                                    DOReadStepRunning.setTrue();
                                    DOReadStepThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Packet p = ((Human) connect).listenDrawOfferStep(DOReadStepRunning);
                                                if (p != null && DOReadStepRunning.getValue()) SendData(p);
                                            } catch (Warning e) {
                                                e.printStackTrace(Message.errorStream);
                                            }

                                        }
                                    });
                                    DOReadStepThread.start();
                                }
                            } catch (Warning w) {
                                Message.printError(w.toString());
                            }
                        }
                    };
                    new Thread(AskMoveRunnable).start();
                }
                break;

            // Layout: temp[0] rounds played, temp[1] reason, then the 1-based winner; for
            // IllegalAction temp[2] is the detail and temp[3] the winner.
            case EWN_Action.GameResult:
                // Makes the next InitialSetting clean up before the next game.
                needToCleanDebugInfo = true;
                if (!isCLI)
                    ((EWN_Room) room).stopTimer();
                Message.printInfo("Close Search.exe");

                isFinishAGame = true;
                // Stamps are read before stopSearch so they still reflect the finished game.
                stdout_stamp = connect.getStdoutStamps(); stderr_stamp = connect.getStderrStamps();
                if (!(connect instanceof Human)) {
                    connect.stopSearch();
                    Message.printInfo("Restart Game");

                    System.gc();
                } else {
                    // For a human, both draw-offer listeners are told to stop and the connection
                    // gets a finished holder.
                    DOReadStepRunning.setFalse();
                    DOReadResponseRunning.setFalse();
                    ((Human) connect).setisFinish(new BooleanHolder(true));
                }
                // Rounds comes from the server, not a local count, and names the record file.
                Rounds = Integer.parseInt(temp[0]);
                switch (temp[1]) {
                    case "Resign":
                    case "ChessTotheCorner":
                    case "NoMove":
                    case "TimeOut":
                    case "SocketBroken":
                        // The winner counts as a win only if it is this client's seat; any other
                        // winner counts as a loss.
                        GameResult = String.format("%s_win %s", playerName[Integer.parseInt(temp[2]) - 1], temp[1]);
                        if (Integer.parseInt(temp[2]) == PlayerNum)
                            Win++;
                        else
                            Lose++;
                        break;
                    case "IllegalAction":
                        GameResult = String.format("%s_win %s(%s)", playerName[Integer.parseInt(temp[3]) - 1], temp[1], temp[2]);
                        if (Integer.parseInt(temp[3]) == PlayerNum)
                            Win++;
                        else
                            Lose++;
                        break;
                    case "DrawOffer":
                        // Both draw reasons add one draw and keep the reason in the text.
                        GameResult = String.format("%s %s", "Draw", temp[1]);
                        Draw++;
                        break;
                    case "NoEatFlipDraw":
                        GameResult = String.format("%s %s", "Draw", temp[1]);
                        Draw++;
                        break;
                    case "Abort":
                        GameResult = String.format("%s %s", "Abort", temp[1]);
                        Abort++;
                        break;
                }
                // Any result other than Abort resets Abort, so it counts aborts in a row and adds
                // a suffix to the record file name.
                if (!temp[1].equals("Abort"))
                    Abort = 0;
                if (!isCLI)
                    ((EWN_Room) room).setGameResult(Win, Draw, Lose);

                // The result and the series score go to whichever view exists: the Human's own
                // board in HUMAN mode, otherwise the board window if open.
                if (((EWN_SettingFile) Setting).connectMode == EWN_SettingFile.CONNECTMODE.HUMAN)
                    ((Human) connect).sendGameResult(GameResult, new int[]{Win, Draw, Lose});
                else {
                    if (board != null) {
                        ((EWN_Board) board).sendResult(GameResult, new int[]{Win, Draw, Lose});
                    }
                }
                break;
            // Shows the countdown, writes the record, drops the temporary process file only when
            // the server sent a non-empty record, waits, then acknowledges.
            case EWN_Action.GetBoardEndingRecord:
                showCountDownDialog();
                writeBoard(GameResult, p.getData(), stdout_stamp, stderr_stamp, connect.getConnectInfo(), connect.getErrorInfo());
                if (p.getData().length() > 0)
                    processRecord.deleteTempFile();
                waitTimer();
                Message.printInfo("Restart Game");
                SendData(new Packet(EWN_Action.GetBoardEndingRecord, "1"));
                break;
            // End of the series: the final score is kept for getFinishInfo, all counters and the
            // round number go back to zero, and the next series gets a new record directory.
            case EWN_Action.GameFinish:
                isFinishRounds = true;
                BoardRecordDirName = null;
                LastResult = new int[]{Win, Draw, Lose};
                Win = Draw = Lose = Abort = 0;
                Rounds = 0;
                // With cleanLastDebug YES the screen is cleared now and the flag is reset, so the
                // next InitialSetting does not repeat the cleanup.
                if (roomSetting.cleanLastDebug == Room_SettingFile.CleanLastDebug.YES) {
                    needToCleanDebugInfo = false;
                    if (!isCLI)
                        room.cleanDebugText();
                    if (((EWN_SettingFile) Setting).connectMode == EWN_SettingFile.CONNECTMODE.HUMAN) {
                        ((Human) connect).restartBoard();
                    } else {
                        if (board != null)
                            ((EWN_Board) board).restartBoard();
                    }
                }
                break;
            // Only a human connection handles this reply: 1 stops the room timer, the result is
            // shown, and the human's next undo or abort command is read and sent.
            case EWN_Action.Abort:
                if (connect instanceof Human) {
                    int result = Integer.parseInt(p.getData());
                    if (result == 1) {
                        if (!isCLI)
                            ((EWN_Room) room).stopTimer();
                    }
                    ((Human) connect).sendCommandResult("abort", result);
                    SendData(((Human) connect).askUndo());
                }
                break;
            case EWN_Action.Undo:
                if (connect instanceof Human) {
                    int result = Integer.parseInt(p.getData());
                    ((Human) connect).sendCommandResult("undo", result);
                    // An undo reply of 0 asks for the human's next command at once; other values
                    // wait for later packets.
                    if (result == 0) SendData(((Human) connect).askUndo());
                }
                break;
            // Nothing to do on the client for a draw offer packet.
            case EWN_Action.DrawOffer:
                break;
            default:
                Message.printError("#ERROR: ANALYSIS ACTION");
                Message.printError("#%s", p.toString());
                break;
        }
    }

    /**
     * Creates the connection for the chosen mode; AI starts the program at the absolute search
     * path and records its name and version for getSearchInfo.
     */
    protected void startSearch() throws Warning {
        Message.printInfo(">> start calling Search EXE");

        String AI_Path = ProgramPath.changePathToAbsolute(Setting.searchPath);
        Message.printInfo(">> Search EXE Path: %s", AI_Path);
        Message.printCLI("Path: %s", AI_Path);

        switch (((EWN_SettingFile) Setting).connectMode) {
            case AI:
                connect = new AI(AI_Path, Setting.arg, (EWN_Room)room, ((EWN_SettingFile) Setting).debugMode);
                Search_Name = ((AI) connect).getSearchName();
                Search_Version = ((AI) connect).getSearchVersion();
                break;
            case HUMAN:
                connect = new Human(roomSetting.boardOpenType, Setting.startMode, roomSetting.boardDisconnectAutoRestart, (EWN_Room) room, this, ((EWN_SettingFile) Setting).localServer, isCLI, isPlay,roomSetting.finishGameCloseHTML == Room_SettingFile.FinishGameCloseHTML.YES);
                break;
        }
        Message.printInfo(">> finish opening Search EXE");
    }

    /**
     * On a fresh start the board window is opened unless it is set to CLOSE or the mode is HUMAN.
     * On a mid-game reopen, window mode only, a new board is built, filled with the current state
     * under lock and then swapped in.
     */
    protected void startBoard(boolean isMid, boolean auto) throws Warning {
        EWN_SettingFile s=(EWN_SettingFile) Setting;
        if (!isMid) {
            if (roomSetting.boardOpenType == Room_SettingFile.BoardOpenType.CLOSE || s.connectMode==EWN_SettingFile.CONNECTMODE.HUMAN) {
                board = null;
            } else {
                board = new EWN_Board(roomSetting.boardOpenType, Setting.startMode, roomSetting.boardDisconnectAutoRestart, (EWN_Room) room, this, isCLI, isPlay, roomSetting.finishGameCloseHTML == Room_SettingFile.FinishGameCloseHTML.YES);
                board.start_and_wait_Connect();
            }
        } else if (isMid && !isCLI) {
            if (board != null) board.stopWebServer();
            Room_SettingFile.BoardOpenType type;
            // A manual reopen opens in the browser; an automatic one keeps the configured type.
            if (auto) type = roomSetting.boardOpenType;
            else type = Room_SettingFile.BoardOpenType.BROWSER;
            BoardWebSocketServer board_tmp = new EWN_Board(type, Setting.startMode, roomSetting.boardDisconnectAutoRestart, (EWN_Room) room, this, isCLI, isPlay, roomSetting.finishGameCloseHTML == Room_SettingFile.FinishGameCloseHTML.YES);
            board_tmp.start_and_wait_Connect();
            if (isMid) {
                lock.lock();
                ((EWN_Board)board_tmp).restartBoard();
                ((EWN_Board)board_tmp).SetBoard(((EWN_SettingFile) Setting).BoardSize, ((EWN_SettingFile) Setting).PiecesNum, Integer.parseInt(((EWN_SettingFile) Setting).Players));
                // Player names are sent only when PlayerNum is not -1.
                if (PlayerNum != -1) ((EWN_Board)board_tmp).sendPlayerName(playerName, ColorOrder, new int[]{Win, Draw, Lose});
                // The lists are null until the first InitialBoard, so a board opened before that
                // gets no position.
                if (steps != null && step_time != null && total_spent_time != null)
                    ((EWN_Board)board_tmp).sendInitBoard(Initboard, steps.toArray(new String[0]), step_time.toArray(new Integer[0]), total_spent_time.toArray(new Integer[0]), TakeTime, ((EWN_SettingFile) Setting).PiecesNum);
                // A finished game also gets its result so the new board shows the ending.
                if (isFinishAGame) ((EWN_Board)board_tmp).sendResult(GameResult, new int[]{Win, Draw, Lose});

                // In HUMAN mode the field stays null and the Human connection takes the new board
                // instead.
                if (((EWN_SettingFile)Setting).connectMode != EWN_SettingFile.CONNECTMODE.HUMAN)
                    board = board_tmp;
                else {
                    board = null;
                    ((Human)connect).resetBoard((EWN_Board)board_tmp);
                }


                // For an unfinished human game where this client is to move, the stored ask is
                // started again so the move is requested through the new board.
                if (!isFinishAGame && ((EWN_SettingFile)Setting).connectMode == EWN_SettingFile.CONNECTMODE.HUMAN && NextPlayer == PlayerNum)
                    new Thread(AskMoveRunnable).start();
                lock.unlock();
            }
        }
    }

    /**
     * Builds the 18 comma-separated room fields: type, account, connect kind, then the settings.
     * Enums become codes; midBoard NO/CUSTOM/other is 0/1/2, colors RANDOM/RED/BLUE/YELLOW/other
     * are 0 to 4. setEnterRoomInfo reads the same settings from a room row at positions one
     * higher.
     */
    protected String genOpenRoomInfo() {
        return String.format("%s,%s,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%s,%d,%d,%s",
                Setting.gametype,
                Setting.account,
                //Connect
                ((((EWN_SettingFile) Setting).connectMode == EWN_SettingFile.CONNECTMODE.HUMAN) ? 1 : 0),
                //Initial Board
                (((EWN_SettingFile) Setting).midBoard == EWN_SettingFile.MIDBOARD.NO) ? 0 : ((((EWN_SettingFile) Setting).midBoard == EWN_SettingFile.MIDBOARD.CUSTOM) ? 1 : 2),
                //Hand Change Mode
                Setting.repeatTime,
                ((((EWN_SettingFile) Setting).initColor == EWN_SettingFile.INITCOLOR.RANDOM) ? 0 : (((EWN_SettingFile) Setting).initColor == EWN_SettingFile.INITCOLOR.RED) ? 1 : (((EWN_SettingFile) Setting).initColor == EWN_SettingFile.INITCOLOR.BLUE) ? 2 : (((EWN_SettingFile) Setting).initColor == EWN_SettingFile.INITCOLOR.YELLOW) ? 3 : 4),
                ((((EWN_SettingFile) Setting).initFirst == EWN_SettingFile.INITFIRST.RANDOM) ? 0 : (((EWN_SettingFile) Setting).initFirst == EWN_SettingFile.INITFIRST.RED) ? 1 : (((EWN_SettingFile) Setting).initFirst == EWN_SettingFile.INITFIRST.BLUE) ? 2 : (((EWN_SettingFile) Setting).initFirst == EWN_SettingFile.INITFIRST.YELLOW) ? 3 : 4),
                ((((EWN_SettingFile) Setting).colorChangeMode == EWN_SettingFile.COLORCHANGEMODE.RANDOM) ? 0 : (((EWN_SettingFile) Setting).colorChangeMode == EWN_SettingFile.COLORCHANGEMODE.FIXED) ? 1 : 2),
                ((((EWN_SettingFile) Setting).firstChangeMode == EWN_SettingFile.FIRSTCHANGEMODE.RANDOM) ? 0 : (((EWN_SettingFile) Setting).firstChangeMode == EWN_SettingFile.FIRSTCHANGEMODE.FIXED) ? 1 : 2),
                //Match Limit
                ((EWN_SettingFile) Setting).timeLimit,
                ((EWN_SettingFile) Setting).onePlyTime,
                ((EWN_SettingFile) Setting).plyShare,
                //Game Setting
                ((EWN_SettingFile) Setting).BoardSize,
                ((EWN_SettingFile) Setting).PiecesNum,
                ((EWN_SettingFile) Setting).Players,
                ((((EWN_SettingFile) Setting).boardmode == EWN_SettingFile.BOARDMODE.PLAYER) ? 0 : ((((EWN_SettingFile) Setting).boardmode == EWN_SettingFile.BOARDMODE.SYSTEM_Game) ? 1 : (((EWN_SettingFile) Setting).boardmode == EWN_SettingFile.BOARDMODE.SYSTEM_Cycle) ? 2 : 3)),
                ((((EWN_SettingFile) Setting).randommode == EWN_SettingFile.RANDOMMODE.System) ? 0 : (((EWN_SettingFile) Setting).randommode == EWN_SettingFile.RANDOMMODE.String) ? 1 : (((EWN_SettingFile) Setting).randommode == EWN_SettingFile.RANDOMMODE.Input) ? 2 : (((EWN_SettingFile) Setting).randommode == EWN_SettingFile.RANDOMMODE.Seed) ? 3 : 4),
                ((EWN_SettingFile) Setting).RandomText
        );
    }

    /**
     * An empty record writes nothing. Otherwise the record plus both stamps and outputs, ended by
     * "###", goes to "<Rounds> <result>.txt", or "<Rounds>_<Abort> <result>.txt" after aborts, and
     * a summary line is added to the series .info file.
     */
    private void writeBoard(String result, String board, String stdout_stamp, String stderr_stamp, String stdout, String stderr) throws Warning {
        if (board.length() <= 0)
            return;
        // Newlines become the platform separator so the split below finds the first two lines.
        board = board.replace("\n", System.getProperty("line.separator"));
        String AllRecord = "";
        try {
            AllRecord += board + System.getProperty("line.separator") +
                    stdout_stamp + System.getProperty("line.separator") +
                    stdout + System.getProperty("line.separator") +
                    stderr_stamp + System.getProperty("line.separator") +
                    stderr + System.getProperty("line.separator") +
                    "###" + System.getProperty("line.separator");

            String boardFilePath = null;
            String info = null;

            // The summary line is: rounds (plus abort count), the record's second line after its
            // first two characters, the result, then the first line after its first two
            // characters.
            if (Abort > 0) {
                boardFilePath = String.format("%s%s%d_%d %s.txt", BoardRecordDirName, File.separator, Rounds, Abort, result);
                info = String.format("%d_%d %s %s %s%s", Rounds, Abort, board.split(System.getProperty("line.separator"))[1].substring(2), result, board.split(System.getProperty("line.separator"))[0].substring(2), System.getProperty("line.separator"));
            } else {
                boardFilePath = String.format("%s%s%d %s.txt", BoardRecordDirName, File.separator, Rounds, result);
                info = String.format("%d %s %s %s%s", Rounds, board.split(System.getProperty("line.separator"))[1].substring(2), result, board.split(System.getProperty("line.separator"))[0].substring(2), System.getProperty("line.separator"));
            }

            Message.printInfo("BoardFilePath: %s", boardFilePath);
            Message.printInfo("info: %s", info);

            Files.write(Paths.get(boardFilePath), AllRecord.getBytes(), StandardOpenOption.CREATE);

            File dir = new File(BoardRecordDirName);
            String[] dir_children = dir.list();

            boolean isFound = false;

            // The first file starting with "Game" and ending with ".info" gets the summary line
            // and is renamed to the current score, e.g. Game_3W1D2L.info; the old name is removed
            // if it is still there and differs.
            if (dir_children != null) {
                for (int i = 0; i < dir_children.length; i++) {
                    if (dir_children[i].startsWith("Game") && dir_children[i].endsWith(".info")) {
                        isFound = true;
                        File gameInfoFile = new File(String.format("%s%s%s", BoardRecordDirName, File.separator, dir_children[i]));
                        Files.write(gameInfoFile.toPath(), info.getBytes(), StandardOpenOption.APPEND);
                        Files.move(gameInfoFile.toPath(), new File(String.format("%s%sGame_%dW%dD%dL.info", BoardRecordDirName, File.separator, Win, Draw, Lose)).toPath());

                        if (gameInfoFile.exists() && !dir_children[i].equals(String.format("Game_%dW%dD%dL.info", Win, Draw, Lose)))
                            Files.delete(gameInfoFile.toPath());

                        Message.printInfo("GameInfoFile: %s", gameInfoFile.getAbsolutePath());
                        Message.printInfo("New_GameInfoFile: %s", new File(String.format("%s%sGame_%dW%dD%dL.info", BoardRecordDirName, File.separator, Win, Draw, Lose)).toPath().toString());

                        break;
                    }
                }
                // The first game of a series creates the .info file with the current score in its
                // name.
                if (!isFound) {
                    Files.write(Paths.get(String.format("%s%sGame_%dW%dD%dL.info", BoardRecordDirName, File.separator, Win, Draw, Lose)), info.getBytes(), StandardOpenOption.CREATE);
                }
            }

        } catch (IOException e) {
            Message.printError("#ERROR: RECORD GAME BOARD RESULT");
            Message.printError("#BoardDirName:%s", BoardRecordDirName);
            Message.printError("#Board:%s", AllRecord);
            e.printStackTrace(Message.errorStream);
            throw new Warning(Warning.Type.BOARD_FORMAT_ERROR, "RECORD GAME BOARD RESULT ERROR");
        }
    }

    /**
     * Parses a saved record file into the mid-game board string. It skips to the line starting
     * with "* ", checks the color order length against Players, reads size, piece count and
     * positions, gathers numbered steps up to a "Comment" line and then numbered timestamps.
     */
    private String readMidBoard(String filename) throws Exception {
        StringBuilder board = new StringBuilder();
        try (BufferedReader BR = new BufferedReader(
                new InputStreamReader(
                        new FileInputStream(Paths.get(filename).toFile()), "UTF-8"))) {
            // Skips header lines until the first one that starts with "* ".
            while (!BR.readLine().startsWith("* "))
                ;

            BR.readLine();
            // The third space-separated token holds the color order; its length must equal the
            // player count in the setting.
            String colorOrder = BR.readLine().split(" ")[2];
            if (Integer.parseInt(((EWN_SettingFile) Setting).Players) != colorOrder.length()) {
                BR.close();
                throw new Exception("THE NUMBER OF PEOPLE IS NOT THE SAME AS THE SETTING");
            }
            String[] remain = BR.readLine().split(" ");
            int boardsize = Integer.parseInt(remain[2]);
            int piecesnum = Integer.parseInt(remain[3]);
            BR.readLine();

            board.append(boardsize).append(',').append(piecesnum).append(',');
            board.append(colorOrder).append(',');

            remain = BR.readLine().split(" ");
            for (int i = 2; i < remain.length; i++) {
                board.append(remain[i]).append(',');
            }

            ArrayList<String> steps = new ArrayList<>();
            // Step lines have a number ending in "." as their second token; tokens 2 to 5 make the
            // step.
            while ((remain = BR.readLine().split(" "))[1].matches("\\d+\\.")) {
                steps.add(remain[2] + " " + remain[3] + " " + remain[4] + " " + remain[5]);
            }
            // A game whose moves are not followed by a "Comment" line is rejected as already
            // finished.
            if (!remain[1].equals("Comment")) {
                BR.close();
                throw new Exception("THIS GAME HAD BEEN FINISHED");
            }
            board.append(steps.size()).append(',');
            for (String s2 : steps) {
                board.append(s2).append(',');
            }

            ArrayList<Long> times = new ArrayList<>();
            // Time lines start with a numbered token; the second token is the timestamp.
            while ((remain = BR.readLine().split(" "))[0].matches("\\d+\\.")) {
                times.add(Long.parseLong(remain[1]));
            }
            // There must be one more timestamp than steps, the extra one marking the start, so 4
            // steps need 5 times.
            if (times.size() != steps.size() + 1) {
                BR.close();
                throw new Exception("NUMBER OF STEPS AND TIMES ARE ILLEGAL");
            }
            // The result is size, piece count, color order, positions, step count, steps, time
            // count, times, each followed by a comma; getInitBoard drops the last one.
            board.append(times.size()).append(',');
            for (Long t : times) {
                board.append(t).append(',');
            }
            BR.close();
            return board.toString();
        }
    }

    /**
     * Builds the board sent to the server: "No" when midBoard is NO, the parsed file when CUSTOM,
     * and "" for YES, which skips the empty check. Any read or parse error becomes a board-format
     * Warning.
     */
    protected String getInitBoard() throws Warning {
        StringBuilder board = new StringBuilder();
        try {
            if (((EWN_SettingFile) Setting).midBoard == EWN_SettingFile.MIDBOARD.NO) {
                board.append("No,");
            } else if (((EWN_SettingFile) Setting).midBoard == EWN_SettingFile.MIDBOARD.CUSTOM) {
                String board_path = ((EWN_SettingFile) Setting).boardPath;
                board.append(readMidBoard(board_path));
            } else if (((EWN_SettingFile) Setting).midBoard == EWN_SettingFile.MIDBOARD.YES) {
                return "";
            }
        } catch (Exception e) {
            Message.printError(ExceptionUtils.getStackTrace(e));
            Message.printError(e.getMessage());
            Message.printError("#CUSTOM BOARD PATH: %s", ((EWN_SettingFile) Setting).boardPath);
            throw new Warning(Warning.Type.BOARD_FORMAT_ERROR, e.getMessage());
        }
        // Empty only if no branch appended anything; otherwise the trailing comma is cut.
        if (board.toString().length() <= 0) throw new Warning(Warning.Type.BOARD_FILE_EMPTY, "The board file is empty");
        else return board.substring(0, board.length() - 1);
    }

    /**
     * Sends only the initial color code, using the same 0 to 4 mapping as genOpenRoomInfo.
     */
    protected String getEnterRoomParameter() {
        return String.format("%s",
                (((EWN_SettingFile) Setting).initColor == EWN_SettingFile.INITCOLOR.RANDOM) ? 0 : (((EWN_SettingFile) Setting).initColor == EWN_SettingFile.INITCOLOR.RED) ? 1 : (((EWN_SettingFile) Setting).initColor == EWN_SettingFile.INITCOLOR.BLUE) ? 2 : (((EWN_SettingFile) Setting).initColor == EWN_SettingFile.INITCOLOR.YELLOW) ? 3 : 4);
    }

    /**
     * Applies a chosen room's settings. With isTransform the fields hold enum names read with
     * valueOf; otherwise they hold the numeric codes from genOpenRoomInfo, and a code with no case
     * leaves the setting unchanged.
     */
    protected void setEnterRoomInfo(List<String> roomInfo, boolean isTransform) {
        if (isTransform)
            ((EWN_SettingFile) Setting).midBoard = EWN_SettingFile.MIDBOARD.valueOf(roomInfo.get(4));
        else {
            switch (Integer.parseInt(roomInfo.get(4))) {
                case (0):
                    ((EWN_SettingFile) Setting).midBoard = EWN_SettingFile.MIDBOARD.NO;
                    break;
                case (1):
                    ((EWN_SettingFile) Setting).midBoard = EWN_SettingFile.MIDBOARD.CUSTOM;
                    break;
                case (2):
                    ((EWN_SettingFile) Setting).midBoard = EWN_SettingFile.MIDBOARD.YES;
                    break;
            }
        }
        Setting.repeatTime = Integer.parseInt(roomInfo.get(5));
        if (isTransform)
            ((EWN_SettingFile) Setting).colorChangeMode = EWN_SettingFile.COLORCHANGEMODE.valueOf(roomInfo.get(7));
        else {
            switch (Integer.parseInt(roomInfo.get(7))) {
                case 0:
                    ((EWN_SettingFile) Setting).colorChangeMode = EWN_SettingFile.COLORCHANGEMODE.RANDOM;
                    break;
                case 1:
                    ((EWN_SettingFile) Setting).colorChangeMode = EWN_SettingFile.COLORCHANGEMODE.FIXED;
                    break;
                case 2:
                    ((EWN_SettingFile) Setting).colorChangeMode = EWN_SettingFile.COLORCHANGEMODE.FAIR;
                    break;
            }
        }
        if (isTransform)
            ((EWN_SettingFile) Setting).firstChangeMode = EWN_SettingFile.FIRSTCHANGEMODE.valueOf(roomInfo.get(8));
        else {
            switch (Integer.parseInt(roomInfo.get(8))) {
                case 0:
                    ((EWN_SettingFile) Setting).firstChangeMode = EWN_SettingFile.FIRSTCHANGEMODE.RANDOM;
                    break;
                case 1:
                    ((EWN_SettingFile) Setting).firstChangeMode = EWN_SettingFile.FIRSTCHANGEMODE.FIXED;
                    break;
                case 2:
                    ((EWN_SettingFile) Setting).firstChangeMode = EWN_SettingFile.FIRSTCHANGEMODE.CYCLE;
                    break;
            }
        }
        ((EWN_SettingFile) Setting).timeLimit = Integer.parseInt(roomInfo.get(9));
        ((EWN_SettingFile) Setting).onePlyTime = Integer.parseInt(roomInfo.get(10));
        ((EWN_SettingFile) Setting).plyShare = Integer.parseInt(roomInfo.get(11));
        ((EWN_SettingFile) Setting).BoardSize = Integer.parseInt(roomInfo.get(12));
        ((EWN_SettingFile) Setting).PiecesNum = Integer.parseInt(roomInfo.get(13));
        ((EWN_SettingFile) Setting).Players = roomInfo.get(14);
        if (isTransform)
            ((EWN_SettingFile) Setting).boardmode = EWN_SettingFile.BOARDMODE.valueOf(roomInfo.get(15));
        else {
            switch (Integer.parseInt(roomInfo.get(15))) {
                case 0:
                    ((EWN_SettingFile) Setting).boardmode = EWN_SettingFile.BOARDMODE.PLAYER;
                    break;
                case 1:
                    ((EWN_SettingFile) Setting).boardmode = EWN_SettingFile.BOARDMODE.SYSTEM_Game;
                    break;
                case 2:
                    ((EWN_SettingFile) Setting).boardmode = EWN_SettingFile.BOARDMODE.SYSTEM_Cycle;
                    break;
                case 3:
                    ((EWN_SettingFile) Setting).boardmode = EWN_SettingFile.BOARDMODE.SYSTEM_Fixed;
                    break;
            }
        }
        if (isTransform)
            ((EWN_SettingFile) Setting).randommode = EWN_SettingFile.RANDOMMODE.valueOf(roomInfo.get(16));
        else {
            switch (Integer.parseInt(roomInfo.get(16))) {
                case 0:
                    ((EWN_SettingFile) Setting).randommode = EWN_SettingFile.RANDOMMODE.System;
                    break;
                case 1:
                    ((EWN_SettingFile) Setting).randommode = EWN_SettingFile.RANDOMMODE.String;
                    break;
                case 2:
                    ((EWN_SettingFile) Setting).randommode = EWN_SettingFile.RANDOMMODE.Input;
                    break;
                case 3:
                    ((EWN_SettingFile) Setting).randommode = EWN_SettingFile.RANDOMMODE.Seed;
                    break;
                case 4:
                    ((EWN_SettingFile) Setting).randommode = EWN_SettingFile.RANDOMMODE.Optional;
                    break;
            }
        }
        // Field 17 holds the random text and is read only in String or Seed mode.
        if (((EWN_SettingFile) Setting).randommode == EWN_SettingFile.RANDOMMODE.String || ((EWN_SettingFile) Setting).randommode == EWN_SettingFile.RANDOMMODE.Seed)
            ((EWN_SettingFile) Setting).RandomText = roomInfo.get(17);
    }

    /**
     * 1 for a human connection, 0 for the AI program.
     */
    protected int getPlayerKind() {
        return (((EWN_SettingFile) Setting).connectMode == EWN_SettingFile.CONNECTMODE.HUMAN) ? 1 : 0;
    }

    /**
     * Stops both draw-offer listeners through their flags and stops the room timer if a room
     * exists.
     */
    protected void closeGame() {
        DOReadStepRunning.setFalse();
        DOReadResponseRunning.setFalse();
        if (room != null)
            ((EWN_Room) room).stopTimer();
    }

    /**
     * Only stops a connection that startSearch created.
     */
    protected void stopSearch() {
        if (connect != null)
            connect.stopSearch();
    }

    protected String[] getActionName() {
        return EWN_Action.EWN_ActionName;
    }

    /**
     * Lets the user pick a room. The window version shows a modal list, centred on the room unless
     * it is minimized. The command line lists rooms as a table and reads an index; play mode picks
     * the room whose first field equals specific_roomID.
     */
    protected List<String> chooseRoomList(boolean isCLI, boolean isPlay,Integer specific_roomID) throws Warning {
        List<String> roomInfo = null;
        RoomList roomlist;
        if(!this.isCLI) {
            roomlist = new RoomList(room, Setting.gametype, new EWN_GetRoomList(server, Setting.account));
            roomlist.setLocationRelativeTo((room.getState() == Frame.ICONIFIED) ? null : room);
            roomlist.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            roomInfo = roomlist.getChooseRowInfo();
            return roomInfo;
        }else{
            if(!this.isPlay) {
                Scanner scanner = new Scanner(System.in);
                try {
                    GetRoomList getRoomList = new EWN_GetRoomList(server, Setting.account);
									ArrayList<String> list;
                    // Polls the server every 2.5 seconds until at least one room is returned.
                    do {
                        list = getRoomList.get(Setting.gametype, Setting.account);
                        if (list == null || list.size() <= 0) {
                            Message.printCLI("No available Room. Retry...");
                            try {
                                TimeUnit.MILLISECONDS.sleep(2500);
                            } catch (InterruptedException e) {
                            }
                        }
                    } while (list == null || list.size() <= 0);
									ArrayList<String> edit_list = new ArrayList<>();
                    while (list.size() > 0) {
                        // The -1 limit keeps trailing empty fields so every row has one entry per
                        // column.
                        String[] data = list.remove(0).split(",", -1);
                        data = getRoomList.changeShowType(data);
                        edit_list.add(String.join(",", data));
                    }
                    String[] column_names = getRoomList.getColumnNames();
										int[] max_length = new int[column_names.length];
                    // Each column is as wide as its longest header or cell plus 2; a 4-letter
                    // header with a 9-letter longest cell gives 11.
                    for (int i = 0; i < column_names.length; i++) {
												int max = column_names[i].length();
                        for (int j = 0; j < edit_list.size(); j++) {
                            max = Math.max(edit_list.get(j).split(",", -1)[i].length(), max);
                        }
                        max_length[i] = max + 2;
                    }
                    Message.printCLI("");
                    Message.printxCLI("| Index |");
                    for (int i = 0; i < column_names.length; i++) {
                        Message.printxCLI(StringUtils.center(column_names[i], max_length[i]));
                        Message.printxCLI("|");
                    }
                    Message.printCLI("");
                    for (int i = 0; i < edit_list.size(); i++) {
                        Message.printxCLI("|%s|", StringUtils.center(String.valueOf(i + 1), 7));
                        for (int j = 0; j < column_names.length; j++) {
                            Message.printxCLI(StringUtils.center(edit_list.get(i).split(",", -1)[j], max_length[j]));
                            Message.printxCLI("|");
                        }
                        Message.printCLI("");
                    }
                    Message.printCLI("");
                    // Re-prompts on input that is not a number or out of range, and on rooms that
                    // checkLegel rejects, printing its reason.
                    while (true) {
										    int index;
                        try {
                            Message.printxCLI("Room Index (%d - %d): ", 1, edit_list.size());
                            String input = scanner.nextLine();
                            index = Integer.parseInt(input);
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        if (index <= edit_list.size() && index >= 1) {
                            List<String> select_room = Arrays.asList(edit_list.get(index - 1).split(",", -1));
                            Pair<Boolean, String> pair = getRoomList.checkLegel(select_room);
                            if (pair.a) {
                                return select_room;
                            } else {
                                Message.printCLI("ERROR: %s", pair.b);
                            }
                        }
                    }
                } catch (Warning w) {
                    Message.printCLI(w.getMessage());
                    throw w;
                }
            }else{
                GetRoomList getRoomList = new EWN_GetRoomList(server, Setting.account);
															ArrayList<String> list;
                // Play mode polls every second without printing until rooms appear.
                do {
                    list = getRoomList.get(Setting.gametype, Setting.account);
                    if (list == null || list.size() <= 0) {
                        try {
                            TimeUnit.MILLISECONDS.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                } while (list == null || list.size() <= 0);
                // Returns the first row whose first field equals the requested room ID, shown the
                // same way as in the table.
                for(int i=0;i<list.size();i++){
                    String[] data = list.get(i).split(",", -1);
                    if(data[0].equals(String.valueOf(specific_roomID))){
                        data = getRoomList.changeShowType(data);
                        return Arrays.asList(data);
                    }
                }
                close(null);
            }
        }
        return null;
    }

    protected Contest getContestDialog(Room room, Room_SettingFile roomSetting) {
        return new EWN_Contest(((EWN_SettingFile) Setting), room, roomSetting);
    }

    /**
     * Before the first GameFinish there is no saved score, so zeros are reported.
     */
    protected String getFinishInfo() {
        if (LastResult != null)
            return String.format("%dW / %dD / %dL", LastResult[0], LastResult[1], LastResult[2]);
        else
            return "0W / 0D / 0L";
    }

    /**
     * One line each for mode, path, name and version; the path is left empty in HUMAN mode and the
     * name and version stay empty unless an AI was started.
     */
    protected String getSearchInfo() {
        EWN_SettingFile tmp_s = (EWN_SettingFile) Setting;
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("Mode: %s%n", tmp_s.connectMode.toString()));
        sb.append(String.format("Path: %s%n", tmp_s.connectMode == EWN_SettingFile.CONNECTMODE.HUMAN ? "" : tmp_s.searchPath));
        sb.append(String.format("Name: %s%n", Search_Name));
        sb.append(String.format("Version: %s%n", Search_Version));
        return sb.toString();
    }

    protected String getSearchInteractiveLog() {
        return connect.getInteractiveLog();
    }

    /**
     * Score for the current series; Abort counts aborts in a row and is reset by any other result.
     */
    private int Win = 0, Draw = 0, Lose = 0, Abort = 0;
    /**
     * Score of the last finished series, saved at GameFinish.
     */
    private int[] LastResult;
    /**
     * The AI program or the human connection; null until startSearch runs.
     */
    private SearchConnect connect = null;
    /**
     * Milliseconds the last ask for a move took, set on the ask thread.
     */
    protected long searchTime = 0;

    private Thread DOReadStepThread;
    /**
     * Running flag for the thread that waits for a human's step after a draw offer; cleared by new
     * packets, GameResult and closeGame.
     */
    private BooleanHolder DOReadStepRunning = new BooleanHolder();
    private Thread DOReadResponseThread;
    private BooleanHolder DOReadResponseRunning = new BooleanHolder();
    /**
     * Last ask-for-move task, kept so startBoard can run it again after swapping boards.
     */
    private Runnable AskMoveRunnable;

    private String Search_Name = "", Search_Version = "";

    /**
     * Guards the step lists, the clocks and the board updates shared by the packet loop and
     * startBoard.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Turns the second-based time settings into the milliseconds used by all clocks.
     */
    private static final long SECTOMILLISEC = 1000;
}
