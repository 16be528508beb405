/*
 * Runs an external search engine as a child process, or in debug mode waits for one to connect on
 * local TCP port 1234, and talks to it through one text command per line. In process mode, a
 * stdout thread stores each output line in reply and wakes recv through the readStdin monitor. A
 * stderr thread only logs. Each protocol method pairs send with recv. send clears reply first, so
 * recv waits for the line that answers the new command. stopSearch sets finish, sends exit at most
 * once, kills the process and closes the streams, which ends both threads.
 */
package ewn;

import client.Message;
import client.Packet;
import client.SettingFile;
import client.Warning;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;

class AI extends SearchConnect
{
    private Process search;
    private Socket socket;
    private String filePath;
    /**
     * readStdin is also the monitor that recv waits on and that the stdout thread notifies when
     * reply or isAlive changes.
     */
    private Thread readStdin = null, readStderr = null;
    private BufferedReader stdinIS, stderrIS;
    private StringBuilder commandLogSB;
    
    /**
     * reply holds the latest stdout line, and an empty string means nothing has arrived since the
     * last send.
     */
    private String color, reply = "";
    /**
     * replyResult is set true when the stdout thread stores a line, and recv throws when it is
     * false. isAlive is cleared once the process or its stdout ends, which makes recv fail instead
     * of waiting.
     */
    private boolean replyResult, isAlive = true;
    
    private int playerNum;

    private EWN_Room room;

    private boolean isDebugMode;
    private final int DeBugPort = 1234;
    
    /**
     * filePath is the engine executable and arg holds extra space-separated arguments. A null room
     * sends all output to the console. On any start failure the search is stopped and a
     * SEARCH_CONNECT_ERROR Warning is thrown.
     */
    AI(String filePath, String arg, EWN_Room room, boolean isDebugMode) throws Warning
    {
        super();
        
        this.filePath = filePath;
        color = "unknown";
        commandLogSB = new StringBuilder();
        this.room = room;
        this.isDebugMode = isDebugMode;
        
        // 1234 deBug模式
        if(this.isDebugMode)
        {
            ServerSocket serverSocket = null;
            try
            {
                serverSocket = new ServerSocket(DeBugPort);

                Message.printInfo("SOCKET IP: %s Port: %d","127.0.0.1",serverSocket.getLocalPort());
                
                if(room != null)
                    room.changeTitle(String.format("SOCKET IP: 127.0.0.1 Port: %d",serverSocket.getLocalPort()));
                else
                    Message.printCLI(String.format("SOCKET IP: 127.0.0.1 Port: %d",serverSocket.getLocalPort()));
            }
            catch (IOException e)
            {
                Message.printError("#ERROR CREATE SOCKET");
                Message.printError("SOCKET IP: %s","127.0.0.1");
                Message.printError(ExceptionUtils.getStackTrace(e));
                
                stopSearch();

                throw new Warning(Warning.Type.SEARCH_CONNECT_ERROR, "SOCKET CREATE ERROR");
            }
            
            try
            {
                // accept blocks until the engine connects. The server socket is closed right
                // after, so only one client is taken.
                socket = serverSocket.accept();
                serverSocket.close();
            }
            catch (IOException e)
            {
                Message.printError("#ERROR ACCEPT SOCKET CONNECT");
                Message.printError("SOCKET IP: %s, Port: %d","127.0.0.1",serverSocket.getLocalPort());
                Message.printError(ExceptionUtils.getStackTrace(e));
                
                stopSearch();

                throw new Warning(Warning.Type.SEARCH_CONNECT_ERROR,
                        String.format("CLIENT ACCEPT SEARCH ERROR%s>>IP: 127.0.0.1 Port: %d",
                                System.getProperty("line.separator"),serverSocket.getLocalPort()));
            }
            
            // Debug mode starts no reader threads, because send and recv use the socket directly.
            return;
        }

        try
        {
            List<String> commands = new ArrayList<String>();
            commands.add(this.filePath);

            // An empty or all-space arg adds no arguments. For example, "  -d   3 " is trimmed to
            // "-d   3", collapsed to "-d 3" and split into "-d" and "3".
            if(!arg.matches(" *"))
            {
                String arg_modify = arg.trim().replaceAll(" +", " ");

                commands.addAll(Arrays.asList(arg_modify.split(" ")));
            }
            
            ProcessBuilder p = new ProcessBuilder(commands);
            // The engine runs in the directory that holds the executable, so relative paths it
            // opens resolve there.
            p.directory(Paths.get(filePath).toFile().getAbsoluteFile().getParentFile());

            Message.printInfo(">> Call Command: %s", String.join(" ", p.command()));

            search = p.start();
        }
        catch(IOException e)
        {
            Message.printError("ERROR: START SEARCH IN AI");
            Message.printError("FilePath: %s\n",filePath);
            Message.printError(ExceptionUtils.getStackTrace(e));

            stopSearch();
            
            throw new Warning(Warning.Type.SEARCH_CONNECT_ERROR, String.format("CONNECT TO SEARCH ERROR%s>>%s", System.getProperty("line.separator"), filePath));
        }

        readStdin = new Thread(() ->
        {
            stdinIS = new BufferedReader(new InputStreamReader(search.getInputStream()));
            
            String temp = null;
            try
            {
                // The loop polls ready() instead of blocking in readLine, so a set finish flag is
                // noticed while the engine is idle.
                while(!finish && search.isAlive())
                {
                    while(!finish && !stdinIS.ready())
                    {
                        // While the engine is alive and silent, the thread sleeps
                        // STDOUT_READ_DELAY between polls. If that delay is 0, it is set to
                        // STDOUT_READ_DELAY_INC without sleeping, so the first idle poll after a
                        // line does not wait.
                        if(search.isAlive())
                            if(STDOUT_READ_DELAY != 0)
                            {
                                try
                                {
                                    Thread.sleep(STDOUT_READ_DELAY);
                                }
                                catch (InterruptedException e1)
                                {
                                    Message.printError(ExceptionUtils.getStackTrace(e1));
                                }
                            }
                            else
                                STDOUT_READ_DELAY = STDOUT_READ_DELAY_INC;
                        else
                        {
                            // The engine exited with no pending output, so the thread marks it
                            // dead and wakes any recv waiting on readStdin.
                            synchronized (readStdin)
                            {
                                isAlive = false;
                                readStdin.notify();
                            }

                            break;
                        }
                    }
                    
                    if(!isAlive)
                        break;

                    if((temp = stdinIS.readLine()) != null && !finish)
                    {
                        // The delay is reset after each line, so the next poll runs at once and
                        // then resumes sleeping at the increment.
                        STDOUT_READ_DELAY = 0L;

                        // Inside the lambda, this is the AI instance. The stderr thread locks the
                        // same object, so display output and log appends from the two streams do
                        // not interleave.
                        synchronized (this)
                        {
                            // reply and replyResult are written under the readStdin monitor,
                            // matching the guarded wait in recv.
                            synchronized (readStdin)
                            {
                                reply = temp;
                                replyResult = true;

                                readStdin.notify();
                            }
                            
                            if(room != null)
                                room.setConnectInfo(temp);
                            else
                                Message.printCLI(temp);

                            connect_Info.append(String.format("%s%s",
                                    temp,
                                    System.lineSeparator()));
                        }
                    }
                    else
                        break;
                }

                // Reached on finish, engine exit or end of stream. Marking the engine dead and
                // notifying keeps a pending recv from blocking forever.
                synchronized (readStdin)
                {
                    isAlive = false;
                    readStdin.notify();
                }
                
                Message.printInfo("Close Search STDOUT Stream");
            }
            catch (IOException e1)
            {
                Message.printError("#ERROR AI READ STDIN STREAM");
                Message.printError(ExceptionUtils.getStackTrace(e1));
            }
        });

        readStdin.start();
        
        // The stderr thread blocks in readLine until a line or end of stream arrives. A nonzero
        // STDERR_READ_DELAY throttles it after each line.
        readStderr = new Thread(() ->
        {
            stderrIS = new BufferedReader(new InputStreamReader(search.getErrorStream()));
            String temp = null;
            
            try
            {
                while(!finish && (temp = stderrIS.readLine()) != null)
                {
                    synchronized (this)
                    {
                        if(room != null)
                            room.setErrorInfo(temp);
                        else
                            Message.printErrCLI(temp);

                        error_Info.append(String.format("%s%s",
                                temp,
                                System.lineSeparator()));
                    }
                    
                    if(STDERR_READ_DELAY != 0)
                    {
                        try
                        {
                            Thread.sleep(STDERR_READ_DELAY);
                        }
                        catch (InterruptedException e1)
                        {
                            Message.printError(ExceptionUtils.getStackTrace(e1));
                        }
                    }
                }
                
                Message.printInfo("Close Search STDERR Stream");
            }
            catch (IOException e1)
            {
                Message.printError("#ERROR AI READ ERROR STREAM");
                Message.printError(ExceptionUtils.getStackTrace(e1));
            }
        });
        
        readStderr.start();
    }
    
    /**
     * Sends "ini <color>" and returns an InitialPosition packet whose data is the color, a comma,
     * then the engine's reply line.
     */
    @Override
    protected Packet askInitialPosition(String data) throws Warning
    {
        setColor(data);
        
        send(String.format("%s %s", Command.ini.name(), color));
        
        String result_array = recv(Command.ini.ordinal());
        
        return new Packet(EWN_Action.InitialPosition, color + "," + result_array);
    }
    
    @Override
    protected Packet askMove(String randNum, String pos) throws Warning
    {
        // The current line counts of the connect and error logs are appended to the stamp lists
        // before the command is sent, which marks where this move's output starts. The split
        // accepts any line ending, and an empty log still counts as 1 line.
        stdout_lock.writeLock().lock();
        stderr_lock.writeLock().lock();
        stdout_stamp.add(getConnectInfo().split("\r\n|\r|\n").length);
        stderr_stamp.add(getErrorInfo().split("\r\n|\r|\n").length);
        stdout_lock.writeLock().unlock();
        stderr_lock.writeLock().unlock();
        
        Packet p = new Packet();
        
        // The command is "get <color> <randNum> <pos>".
        send(String.format("%s %s %s %s",Command.get.name(),this.color,randNum,pos));
        
        String result = recv(Command.genmove.ordinal());
        
        // The reply must be exactly two space-separated squares, each an uppercase letter and one
        // or two digits. "A1 B12" passes, "A1B2" fails the length check, and "a1 b2" fails the
        // format check.
        String[] result_array = result.split(" ");
        if(result_array.length == 2)
            if(result_array[0].matches("[A-Z]{1}[0-9]{1,2}") && result_array[1].matches("[A-Z]{1}[0-9]{1,2}"))
            {
                p.setAction(EWN_Action.Move);
                p.setData(result);
            }
            else
                throw new Warning(Warning.Type.SEARCH_FORMAT_ERROR,String.format("THE FORMAT OF RECV DATA IS ILLEGAL%n%s", result));
        else
            throw new Warning(Warning.Type.SEARCH_FORMAT_ERROR, String.format("THE LENGTH OF RECV DATA IS ILLEGAL%n%s", result));
        
        return p;
    }
    @Override
    protected void sendMove(String step, int step_time, int total_spent_time, int time, char color, String nextNum, boolean isLast) throws Warning
    {
    }
    /**
     * setting must be an EWN_SettingFile. Time settings are sent and answered before board
     * settings, because recv holds only one pending reply. Both replies are discarded.
     */
    protected void setSetting(SettingFile setting) throws Warning
    {
        send(String.format("%s %d %d %d",
                    Command.time_setting.name(),
                    ((EWN_SettingFile)setting).timeLimit,
                    ((EWN_SettingFile)setting).onePlyTime,
                    ((EWN_SettingFile)setting).plyShare));
        recv(Command.time_setting.ordinal());
        
        send(String.format("%s %d %d %s",
                    Command.board_setting.name(),
                    ((EWN_SettingFile)setting).BoardSize,
                    ((EWN_SettingFile)setting).PiecesNum,
                    ((EWN_SettingFile)setting).Players));
        recv(Command.board_setting.ordinal());
    }
    @Override
    protected void sendInitBoard(SettingFile setting, String InitBoard, String[] steps, Integer[] step_time, Integer[] total_spent_time, int[] player_times) throws Warning
    {
    }
    @Override
    protected void gameStart(int playerNum) throws Warning
    {
        // Only stores the player number, and nothing is sent to the engine.
        this.playerNum = playerNum;
    }
    @Override
    protected void stopSearch()
    {
        // Only the first call sends exit, and only while the process is alive or a debug socket
        // exists. If send fails, it calls stopSearch again, which then skips exit because finish
        // is already true. The Warning is swallowed.
        boolean wasFinish = finish;
        finish = true;
        
        if(!wasFinish && ((search != null && search.isAlive()) || (isDebugMode && socket != null)))
        {
            try
            {
                send(Command.exit.name());
            }
            catch (Warning warning)
            {
            }
        }
        
        if(socket != null)
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
            }
        
        if(search != null && search.isAlive())
            try
            {
                // destroyForcibly followed by waitFor blocks until the process has actually ended.
                search.destroyForcibly().waitFor();
            }
            catch (InterruptedException e)
            {
            }

        if(readStdin != null && readStdin.isAlive())
        {
            // Interrupting the reader and closing its stream stops a thread that may be blocked in
            // a read or a sleep.
            readStdin.interrupt();
            
            try
            {
                stdinIS.close();
            }
            catch (IOException e)
            {
                Message.printError(ExceptionUtils.getStackTrace(e));
            }
        }
        
        if(readStderr != null && readStderr.isAlive())
        {
            readStderr.interrupt();
            
            try
            {
                stderrIS.close();
            }
            catch (IOException e)
            {
                Message.printError(ExceptionUtils.getStackTrace(e));
            }
        }
    }
    
    //=========================================================================// Communicate Protocol //
    private void send(String data) throws Warning
    {
        // Every command is logged to commandLogSB and the room, or to the console. Debug mode
        // writes it to the socket followed by the platform line separator and returns. Otherwise
        // the command goes to the process stdin.
        Message.printInfo("AI Send: %s", data);
        commandLogSB.append(String.format("%s%n",data));
        
        if(room != null)
        {
            room.setConnectInfo(String.format("[Client Send: %s]",data));
            room.setInteractiveLog(String.format("%s%n",data));
        }
        else
            Message.printCLI(String.format("[Client Send: %s]",data));
        
        if(isDebugMode)
        {
            try
            {
                DataOutputStream DOS = new DataOutputStream(socket.getOutputStream());
                
                StringBuffer sb = new StringBuffer();
                sb.append(data);
                sb.append(System.getProperty("line.separator"));
                // getBytes uses the platform default charset.
                DOS.write(sb.toString().getBytes());
                DOS.flush();
            }
            catch(IOException e)
            {
                Message.printError("#ERROR SOCKET SEND DATA TO SEARCH");
                Message.printError("#IP: %s, Port: %d","127.0.0.1",socket.getPort());
                Message.printError(ExceptionUtils.getStackTrace(e));
                
                stopSearch();
                
                throw new Warning(Warning.Type.SEARCH_SEND_ERROR, "SEARCH SEND DATA ERROR");
            }
            
            return;
        }
        // reply is cleared before writing, so recv ignores any earlier line and waits for output
        // that follows this command.
        reply = "";
        
        try
        {
            BufferedWriter BW = new BufferedWriter(new OutputStreamWriter(search.getOutputStream()));
            
            BW.write(data);
            BW.write(System.getProperty("line.separator"));
            BW.flush();

            if(room != null)
                room.setConnectInfo(data);
            else
                Message.printCLI(data);
            
            connect_Info.append(String.format("%s%s",data,System.lineSeparator()));
        }
        catch(IOException e)
        {
            Message.printError("#ERROR STDOUT SEND DATA TO SEARCH");
            Message.printError("FilePath: %s\n",filePath);
            Message.printError(ExceptionUtils.getStackTrace(e));
            
            stopSearch();

            throw new Warning(Warning.Type.SEARCH_SEND_ERROR, "STDOUT SEND DATA TO SEARCH ERROR");
        }
    }
    /**
     * ID is not read here. In debug mode, bytes are read one at a time up to '\n' into a 1024-byte
     * buffer. new String covers the whole buffer, and trim removes the newline, a trailing '\r'
     * and the unused zero bytes.
     */
    private String recv(int ID) throws Warning
    {
        if(isDebugMode)
        {
            String result = "";
            int data_len = 0;
            try
            {
                DataInputStream DIS = new DataInputStream(socket.getInputStream());
                
                byte[] data = new byte[1024];
                
                while((data[data_len] = DIS.readByte()) != '\n')
                    data_len++;
                
                result = new String(data).trim();
            }
            catch(IOException e)
            {
                Message.printError("#ERROR SOCKET RECV DATA FROM SEARCH");
                Message.printError("#IP: %s, Port: %d","127.0.0.1",socket.getPort());
                Message.printError(ExceptionUtils.getStackTrace(e));
                
                stopSearch();
                
                throw new Warning(Warning.Type.SEARCH_RECV_ERROR, "SEARCH RECV DATA ERROR");
            }
            
            Message.printInfo("Socket Recv: %s",result);
            commandLogSB.append(String.format("%s%n",result));
            
            if(room != null)
            {
                room.setConnectInfo(String.format("[Client Recv: %s]",result));
                room.setInteractiveLog(String.format("%s%n",result));
            }
            else
                Message.printCLI(String.format("[Client Recv: %s]",result));

            return result;
        }
        
        try
        {
            // The wait is guarded, so it ends when reply becomes non-empty or the engine dies, and
            // a spurious wakeup loops back into wait.
            synchronized(readStdin)
            {
                while(reply.length() <= 0 && isAlive)
                    readStdin.wait();
            }
        }
        catch (InterruptedException e)
        {
            Message.printError("#ERROR STDIN RECV DATA FROM SEARCH");
            Message.printError("FilePath: %s\n",filePath);
            Message.printError(ExceptionUtils.getStackTrace(e));

            stopSearch();
            
            throw new Warning(Warning.Type.SEARCH_RECV_ERROR, "STDIN RECV DATA FROM SEARCH ERROR");
        }
        
        // A dead engine ends the wait with no answer, which is reported as SEARCH_NO_RESPONSE.
        if(!isAlive)
        {
            Message.printError("#ERROR SEARCH CLOSE");
            Message.printError("FilePath: %s\n",filePath);
            
            stopSearch();

            throw new Warning(Warning.Type.SEARCH_NO_RESPONSE, "SEARCH CLOSE ERROR");
        }
        
        Message.printInfo("AI Recv: %s", reply);
        // Process-mode replies are logged with a ">>" prefix, while debug-mode replies are logged
        // without one.
        commandLogSB.append(String.format(">>%s%n",reply));

        if(room != null)
        {
            room.setConnectInfo(String.format("[Client Recv: %s]",reply));
            room.setInteractiveLog(String.format(">>%s%n",reply));
        }
        else
            Message.printCLI(String.format("[Client Recv: %s]",reply));

        if(replyResult)
        {
            return reply;
        }
        else
        {
            Message.printError("#ERROR RECV ERROR MESSAGE");
            Message.printError("RECV: %s\n",reply);
            
            stopSearch();
            
            throw new Warning(Warning.Type.SEARCH_RECV_ERROR,
                    String.format("RECV ERROR MESSAGE%s>>%s",
                            System.getProperty("line.separator"),
                            reply));
        }
    }
    //=========================================================================// Protocol //
    void setColor(String color)
    {
        this.color = color;
    }
    
    /**
     * getSearchName and getSearchVersion each send a bare command and return the engine's single
     * reply line.
     */
    String getSearchName() throws Warning
    {
        send(Command.name.name());
        return recv(Command.name.ordinal());
    }
    String getSearchVersion() throws Warning
    {
        send(Command.version.name());
        return recv(Command.version.ordinal());
    }

    @Override
    protected String getInteractiveLog()
    {
        // Returns every command sent and every reply received so far, in order.
        return commandLogSB.toString();
    }
}
