package com.selvelix.jwt.acty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.List;

/**
 * Relays each line read from its client to every other socket in the shared list, prefixed with
 * this socket's local address.
 */
class ServerReceiveMSG extends Thread {// 从客户端获取消息，并发送给其他客户端
    Socket socket;
    List<Socket> list;

    public ServerReceiveMSG(Socket socket, List<Socket> list) {
        super();
        this.socket = socket;
        this.list = list;
    }

    public void run() {
        try {
            InputStreamReader in = new InputStreamReader(socket.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(in);// 接收数据BufferedReader对象
            while (true) {
                String str = bufferedReader.readLine();
                // null means the client closed the stream, so the socket leaves the list and the
                // thread ends.
                if (str == null) {
                    // 客户端已关闭连接
                    System.out.println("客户端断开连接：" + socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort());
                    list.remove(socket);
                    return;
                }
                System.out.println("服务器收到：" + str);
                for (int i = 0; i < list.size(); i++) {// 遍历其他客户端socket，将消息转发给他们
                    if (list.get(i) != socket) {
                        PrintWriter printWriter = new PrintWriter(list.get(i).getOutputStream());
                        printWriter.println(socket.getLocalAddress().getHostAddress() + ":" + str);
                        printWriter.flush();
                    }
                }
            }
        } catch (IOException e) {
            // An IOException here, including one raised while writing to another client, removes
            // this socket rather than the other one.
            System.out.println("客户端断开连接：" + socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort());
            list.remove(socket);
        }
    }
}
