/*
 * CellmeterDevice: a plain stand-in for the Cellmeter measuring box (the GSM/WCDMA box with
 * the SIM5320 modem, the SIM switch, the attenuators and the battery) that the app talks to
 * over TCP port 8899. It is used for runs and tests where the real box is not at hand.
 * It is NOT the device's firmware and knows nothing of AT semantics: for each line it
 * receives it sends the line back (the echo) and then the reply lines that a scenario file
 * gives for that exact line, else for its name (the text before the first '=').
 *
 * Run:  java stubs/CellmeterDevice.java stubs/cellmeter.scenario [port]
 * Tests: new CellmeterDevice(host, 8899, scenarioText).start(), then close().
 *
 * Scenario file: "> COMMAND" opens an entry, the lines under it (up to the next "> " line)
 * are its reply, sent as they are; lines starting with '#' are comments; blank lines are
 * skipped. Every line sent ends in CR LF.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CellmeterDevice implements Closeable {
    public static final int DEFAULT_PORT = 8899;

    private final String host;
    private final int port;
    private final Map<String, List<String>> replies;
    private final Set<Socket> clients = new HashSet<>();
    /** Every line received, in order, for tests to check what the app sent. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private ServerSocket server;
    private Thread acceptThread;

    public CellmeterDevice(int port, Path scenario) throws IOException {
        this("127.0.0.1", port, Files.readString(scenario, StandardCharsets.UTF_8));
    }

    /** host: a loopback address of this machine, such as 127.0.0.1. */
    public CellmeterDevice(String host, int port, String scenarioText) {
        this.host = host;
        this.port = port;
        this.replies = parse(scenarioText);
    }

    /** Reads the scenario text into command -> reply lines. */
    public static Map<String, List<String>> parse(String text) {
        Map<String, List<String>> map = new HashMap<>();
        List<String> current = null;
        for (String line : text.split("\r?\n|\r")) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.startsWith(">")) {
                current = new ArrayList<>();
                map.put(line.substring(1).trim(), current);
            } else if (current != null) {
                current.add(line);
            }
        }
        return map;
    }

    /** The lines sent for one received line: the echo, then the scenario reply, if any. */
    public List<String> answer(String line) {
        List<String> out = new ArrayList<>();
        out.add(line);
        List<String> reply = replies.get(line);
        if (reply == null) reply = replies.get(line.split("=", 2)[0]);
        if (reply != null) out.addAll(reply);
        return out;
    }

    /** Binds host:port (0 picks a free port) and starts accepting connections. */
    public void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        acceptThread = new Thread(this::acceptLoop, "cellmeter-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** The port actually listened on (useful when 0 was given). */
    public int getPort() {
        return server.getLocalPort();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                synchronized (clients) { clients.add(s); }
                Thread t = new Thread(() -> serve(s), "cellmeter-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // server closed
            }
        }
    }

    private void serve(Socket s) {
        try (s; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                if (b != '\r' && b != '\n') {
                    buf.write(b);
                    continue;
                }
                if (buf.size() == 0) continue;
                String line = buf.toString(StandardCharsets.UTF_8);
                buf.reset();
                System.out.println("<< " + line);
                received.add(line);
                StringBuilder sb = new StringBuilder();
                for (String l : answer(line)) sb.append(l).append("\r\n");
                out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            // connection dropped
        } finally {
            synchronized (clients) { clients.remove(s); }
        }
    }

    /** Stops listening and drops open connections. */
    @Override
    public void close() throws IOException {
        if (server != null) server.close();
        synchronized (clients) {
            for (Socket s : clients) s.close();
            clients.clear();
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubs/CellmeterDevice.java <scenario file> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        CellmeterDevice device = new CellmeterDevice(port, Path.of(args[0]));
        device.start();
        System.out.println("Cellmeter stand-in listening on 127.0.0.1:" + device.getPort());
        device.acceptThread.join();
    }
}
