/*
 * Background thread that prints each line read from a connected socket until the stream ends or a
 * read fails, and it announces the disconnect in both cases.
 */
package com.selvelix.jwt.acty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

class ClientReceiveMSG extends Thread {
    Socket socket;

    public ClientReceiveMSG(Socket socket){
        this.socket =socket;
    }

    public void run(){
        try {
            InputStreamReader read = new InputStreamReader(socket.getInputStream());
            BufferedReader reader = new BufferedReader(read);
            // readLine blocks until a full line arrives. The loop ends only when it returns null
            // or throws an IOException.
            while (true){
                String str = reader.readLine();
                if (str != null){
                    System.out.println("客户端收到："+ str);
                } else {
                    // end of stream: the server closed the connection
                    System.out.println("服务器断开连接：");
                    return;
                }
            }
        }catch (IOException e){
            System.out.println("服务器断开连接：");
        }
    }
}
