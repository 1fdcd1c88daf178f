package com.selvelix.jwt.acty;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class Server {

    /**
     * Bound to port 5050 once, when the class loads.
     */
    static ServerSocket serverSocket;
    static {
        try {
            serverSocket = new ServerSocket(5050);
            System.out.println("服务器启动");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    static List<Socket> list = new ArrayList<Socket>();

    /**
     * Each accepted client joins the shared list and gets its own relay thread. A failure in
     * accept ends the loop.
     */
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
                    break;
                }
        }
    }
}
