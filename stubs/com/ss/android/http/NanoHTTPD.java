package com.ss.android.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the NanoHTTPD-style server the HTTP monitor runs on (outside code, not rebuilt
 * here): a small HTTP server on one port of this machine's loopback address; each request line
 * goes to serve(...) and to the listeners.
 */
public abstract class NanoHTTPD {

    /**
     * Told of each request the server answers.
     */
    public interface r {
        default void onRequest(String method, String uri) {
        }
    }

    private final int port;
    private final List<r> listeners = new CopyOnWriteArrayList<>();
    private volatile ServerSocket serverSocket;
    private volatile Thread thread;

    protected NanoHTTPD(int port) {
        this.port = port;
    }

    public void addListener(r listener) {
        listeners.add(listener);
    }

    /** The status code and body for one request. */
    protected abstract Object[] serve(String method, String uri);

    public void start() throws IOException {
        final ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        serverSocket = socket;
        thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    handle(client);
                } catch (IOException e) {
                    // closed or a broken client: the loop checks the socket
                }
            }
        }, "HttpMonitor");
        thread.setDaemon(true);
        thread.start();
    }

    private void handle(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String line = in.readLine();
        if (line == null) {
            return;
        }
        String[] parts = line.split(" ");
        String method = parts[0];
        String uri = parts.length > 1 ? parts[1] : "/";
        for (r listener : listeners) {
            listener.onRequest(method, uri);
        }
        Object[] answer = serve(method, uri);
        byte[] body = String.valueOf(answer[1]).getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + answer[0] + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    public boolean isAlive() {
        return serverSocket != null && !serverSocket.isClosed() && thread != null && thread.isAlive();
    }

    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
    }
}
