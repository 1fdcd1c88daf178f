/*
 * Runs a relay server: a socket bound once when the class loads accepts clients in a loop, and
 * each accepted socket joins a shared synchronized list and gets its own ServerReceiveMSG thread,
 * which forwards its lines to the other sockets in that list.
 */
package com.selvelix.jwt.acty;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Server {

    /**
     * Bound once, when the class loads, to port 5050 or the one in property chat.port.
     */
    static ServerSocket serverSocket;
    static {
        try {
            serverSocket = new ServerSocket(Integer.getInteger("chat.port", 5050));
            System.out.println("服务器启动");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    static List<Socket> list = Collections.synchronizedList(new ArrayList<Socket>());

    public static void main(String[] args) {
        while(true){
            Socket socket;
                try {
                    socket = serverSocket.accept();
                    System.out.println("客户端连接");
                    list.add(socket);
                    ServerReceiveMSG receiveMSG = new ServerReceiveMSG(socket,list);
                    receiveMSG.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    // An accept failure ends the loop and main returns.
                    break;
                }
        }
    }
}
