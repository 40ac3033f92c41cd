/*
 * Runs a background thread that keeps one line-based TCP connection to a fixed host and port,
 * reports its state and each parsed packet to the Handler as Messages keyed by arg1, and lets
 * other threads write packets back as "type#protocol#payload" lines. After a 2 second delay the
 * loop idles in 10 minute sleeps while connecting is switched off or no network is up, otherwise
 * connects, reads lines until end of stream, a timeout or an error, cleans up and waits 5 seconds
 * before the next pass. Callers turn connecting on with setToConn(true) and then wakeUp() so the
 * idle sleep ends at once. The socket and outWriter are shared between the reader thread and
 * callers of send and disconnect.
 */
package com.dorvidex.idear.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.dorvidex.idear.Helper;
import com.dorvidex.idear.Packet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class NetClient implements Runnable {
    /**
     * Event codes go in Message.arg1, never in Message.what, so the handler has to switch on arg1;
     * the four values must stay distinct.
     */
    public static int NETCLIENT_EVENT_CONNECTED = 100;
    public static int NETCLIENT_EVENT_DISCONNECTED = 110;
    public static int NETCLIENT_EVENT_CONNECTING = 120;
    public static int NETCLIENT_EVENT_PACKET = 200;

    private Thread thread;
    /**
     * Both flags are read only at the top of each loop pass, so a change takes effect after the
     * current sleep or connection ends.
     */
    private boolean toStop = false;
    private boolean toConn = false;

    private Handler handler;
    private Socket socket;
    private PrintWriter outWriter;
    private ConnectivityManager connectivityManager;

    public NetClient(Handler handler, ConnectivityManager connectivityManager){
        this.handler=handler;
        this.connectivityManager=connectivityManager;
        // The thread is created here but not started, and start() may run only once because a
        // Thread cannot be started twice.
        thread=new Thread(this,"NetClient");
    }

    public void start(){
        thread.start();
    }

    public void run() {
        try {
            //2秒之后开始第一次连接
            Thread.sleep(2000);
        }catch (InterruptedException e){}
        while(!toStop){
            try{
                if(!toConn){
                    //暂停连接
                    Helper.debug("Stop connect");
                    try{
                        // wakeUp interrupts this sleep, and the continue re-checks toStop and
                        // toConn.
                        Thread.sleep(600000L);//休眠10分钟
                    }catch(InterruptedException e){
                        Helper.debug("Interruped by notification[toConn]");
                    }
                    Helper.debug("WakeUped[toConn]");
                    // A continue inside the try still runs the finally block, so a DISCONNECTED
                    // message follows every idle wait, but the 5 second pause below is skipped.
                    continue;
                }
                if(!isNetworkAvailable()){
                    Helper.debug("Network is not available");
                    try{
                        Thread.sleep(600000L);//休眠10分钟
                    }catch(InterruptedException e){
                        Helper.debug("Interruped by notification[network]");
                    }
                    Helper.debug("WakeUped[network]");
                    continue;
                }
                //连接
                Helper.debug("Start to connect");
                Message connMsg=new Message();
                connMsg.arg1=NETCLIENT_EVENT_CONNECTING;
                handler.sendMessage(connMsg);
                // connect throws when the host cannot be reached within 30 seconds; the catch
                // below logs it and the finally block cleans up.
                connect("relay.example", 9201);
                //连接上了
                if (socket.isConnected()) {
                    Helper.debug("Server connected");
                    Message msg = new Message();
                    msg.arg1 = NETCLIENT_EVENT_CONNECTED;
                    handler.sendMessage(msg);

                    BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    String line;
                    // readLine returns null on an orderly close or after disconnect() shuts the
                    // input down, and throws after 90 seconds with no data, so the server has to
                    // send something at least that often to keep the link up.
                    while ((line = br.readLine()) != null) {
                        Helper.debug("Read:" + line);
                        // getPacket closes the socket on a malformed line, so the next readLine
                        // throws and the connection ends through the catch.
                        Packet packet = getPacket(line);
                        if (packet != null) {
                            msg = new Message();
                            msg.arg1 = NETCLIENT_EVENT_PACKET;
                            msg.obj = packet;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                Helper.error(e.toString());
            }finally {
                // outWriter is cleared before the socket is closed, so send() stops writing as
                // early as possible.
                if(outWriter!=null){
                    outWriter.close();
                    outWriter=null;
                }
                if(socket!=null){
                    try{
                        socket.close();
                        socket=null;
                    }catch(IOException e){}
                }
                Message msg = new Message();
                msg.arg1 = NETCLIENT_EVENT_DISCONNECTED;
                handler.sendMessage(msg);
            }
            // Runs only after a connection attempt; an interrupt from wakeUp shortens it.
            try{
                //服务器断掉了，5秒之后继续重连
                Thread.sleep(5000);
            }catch(InterruptedException e){}
        }
    }

    /**
     * Interrupting does not unblock a read on a plain java.net.Socket, so it only ends the sleeps;
     * stop() also calls disconnect() to end a blocked read.
     */
    public void wakeUp(){
        thread.interrupt();
    }

    // Ends the thread: the read returns, the sleeps are cut short and the loop is left.
    public void stop(){
        toStop=true;
        disconnect();
        wakeUp();
    }

    /**
     * Shutting down input makes the reader thread's readLine return null, so that thread still
     * does the closing and sends DISCONNECTED.
     */
    public void disconnect(){
        Helper.debug("disconnect");
        try{
            if(socket!=null) {
                socket.shutdownInput();
            }
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    public void setToConn(boolean toConn){
        this.toConn=toConn;
    }

    /**
     * Returns false when no connection is up or when PrintWriter, which swallows IOExceptions,
     * reports an error through checkError.
     */
    public boolean send(Packet packet){
        // The reader thread may close and clear outWriter at any time, so it is read once.
        PrintWriter outWriter=this.outWriter;
        if(outWriter!=null){
            StringBuilder sb = new StringBuilder();
            sb.append(packet.getType());
            sb.append("#");
            sb.append(packet.getProtocol());
            sb.append("#");
            sb.append(packet.getPayLoad());

            outWriter.println(sb.toString());
            outWriter.flush();

            Helper.debug("Send:" + sb.toString());
            return !outWriter.checkError();
        }else{
            Helper.debug("Connection not ready");
            return false;
        }
    }

    /**
     * split drops trailing empty strings, so "a#b#" gives two fields and "a#b#c#d" gives four, and
     * both are rejected.
     */
    private Packet getPacket(String line) throws IOException {
        String[] payLoad = line.split("#");
        if (payLoad.length != 3) {
            Helper.error("Invalid packet");
            socket.close();
            return null;
        } else {
            return new Packet(payLoad[0], payLoad[1], payLoad[2]);
        }
    }

    private void connect(String host, int port) throws UnknownHostException, IOException {
        // The socket is assigned before connecting, so the finally block in run can close it if
        // the connect fails.
        socket = new Socket();
        socket.setKeepAlive(true);
        socket.connect(new InetSocketAddress(host, port), 30000);//连接超时30秒
        socket.setSoTimeout(90000);//读超时90秒
        // The writer is created with autoflush on, which println uses to flush.
        outWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
    }

    /**
     * Returns true only for an active network that is both available and connected, and roaming
     * makes no difference because both of its branches give true.
     */
    private boolean isNetworkAvailable() {
        boolean isAvailable=false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            isAvailable=false;
        }else{
            if (!networkInfo.isConnected()) {
                isAvailable=false;
            }else{
                if(networkInfo.isRoaming()){
                    isAvailable=true;
                }else{
                    isAvailable=true;
                }
            }
        }
        return isAvailable;
    }
}
