package com.selvelix.jwt.acty;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Scanner;

public class Client {
    /**
     * Connected once when the class loads, to 203.0.113.20:5050 or the host and port in properties
     * chat.host and chat.port. A failed connect only prints the stack trace and leaves socket null.
     */
    static Socket socket;
    static{
        try {
            socket = new Socket(System.getProperty("chat.host", "203.0.113.20"), Integer.getInteger("chat.port", 5050));
            System.out.println("启动客户端");
        }catch (UnknownHostException e1){
            e1.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        try {
            ClientReceiveMSG clientReceiveMSG = new ClientReceiveMSG(socket);
            clientReceiveMSG.start();

            Scanner scanner = new Scanner(System.in);

            PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
            // Each console line is sent as one line. The loop ends only when an exception is
            // thrown.
            while(true){
                String msg = scanner.nextLine();
                sendMSG(writer, msg);
            }
        }catch (IOException e ) {
            e.printStackTrace();
        }
    }

    public static void sendMSG(PrintWriter writer, String msg){
        writer.println(msg);
        writer.flush();
    }

}
