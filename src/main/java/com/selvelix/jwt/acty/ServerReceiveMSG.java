package com.selvelix.jwt.acty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.List;

/**
 * Relays each line read from its client to every other socket in the shared list, prefixed with
 * the sender's address. The list is
 * shared by every relay thread and the server, so it is walked under its own lock.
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
                // null means the client closed the stream, so the socket leaves the list, is closed
                // and the thread ends.
                if (str == null) {
                    // 客户端已关闭连接
                    System.out.println("客户端断开连接：" + socket.getInetAddress().getHostAddress() + ":" + socket.getPort());
                    list.remove(socket);
                    return;
                }
                System.out.println("服务器收到：" + str);
                synchronized (list) {
                    for (int i = 0; i < list.size(); i++) {// 遍历其他客户端socket，将消息转发给他们
                        if (list.get(i) != socket) {
                            try {
                                PrintWriter printWriter = new PrintWriter(list.get(i).getOutputStream());
                                printWriter.println(socket.getInetAddress().getHostAddress() + ":" + str);
                                printWriter.flush();
                            } catch (IOException e) {
                                // 转发失败的客户端移出列表
                                list.remove(i--);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // A failed read removes this socket.
            System.out.println("客户端断开连接：" + socket.getInetAddress().getHostAddress() + ":" + socket.getPort());
            list.remove(socket);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
