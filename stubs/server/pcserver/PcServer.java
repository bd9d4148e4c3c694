// Stand-in for the PC server program that the remote controls. It speaks the app's protocol (one
// command a text line, one reply written with DataOutputStream.writeUTF) and keeps its own volume
// and mute state, but it never controls this machine: other commands are printed and acknowledged.
//
//     java stubs/server/pcserver/PcServer.java PORT [VERSION]
package pcserver;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PcServer implements Runnable {

    /** ServerData.SEPARATOR in the app. */
    static final String SEPARATOR = "\u2022";
    /** The app's server_required_version. */
    public static final String DEFAULT_VERSION = "1.2";
    /** Families of the commands that the app sends and that this stand-in only acknowledges. */
    private static final String[] ACKNOWLEDGED = { "media.", "key.", "numpad.", "system.monitor.", "system.restart",
            "system.launch.", "system.app.", "system.shutdown" };

    private final ServerSocket serverSocket;
    private final String version;
    private int volume = 50;
    private boolean muted;
    /** Every line received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public PcServer(int port, String version) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.version = version;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Serves one connection after another until the server socket is closed. */
    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                serve(socket);
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    System.out.println("connection ended: " + e.getMessage());
                }
            }
        }
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    private void serve(Socket socket) throws IOException {
        System.out.println("connected: " + socket.getRemoteSocketAddress());
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        String line;
        while ((line = in.readLine()) != null) {
            received.add(line);
            String reply = reply(line.trim());
            System.out.println(line + " -> " + reply);
            out.writeUTF(reply);
            out.flush();
        }
    }

    synchronized String reply(String command) throws IOException {
        switch (command) {
            case "identity":
                return String.join(SEPARATOR, hostname(), address(), String.valueOf(os()), version,
                        String.valueOf(muted), String.valueOf(volume));
            case "hostname":
                return hostname();
            case "version":
                return version;
            case "sound.volume":
                return String.valueOf(volume);
            case "sound.muted":
                return String.valueOf(muted);
            case "sound.increase":
                volume = Math.min(100, volume + 10);
                return String.valueOf(volume);
            case "sound.decrease":
                volume = Math.max(0, volume - 10);
                return String.valueOf(volume);
            case "sound.mute":
                muted = !muted;
                return String.valueOf(muted);
            default:
                for (String family : ACKNOWLEDGED) {
                    if (command.startsWith(family)) {
                        return "ok";
                    }
                }
                return "unknown";
        }
    }

    /** This machine's name, as the stand-in reports it. */
    public static String hostname() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            String name = System.getenv("HOSTNAME");
            return name != null ? name : "localhost";
        }
    }

    /** This machine's first IPv4 address that is not loopback, else the loopback one. */
    private static String address() throws IOException {
        for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    return address.getHostAddress();
                }
            }
        }
        return "127.0.0.1";
    }

    /** ServerData.WINDOWS (1) or MAC_OS (0) as os.name says, else -1. */
    static int os() {
        String name = System.getProperty("os.name", "").toLowerCase();
        return name.startsWith("windows") ? 1 : name.startsWith("mac") ? 0 : -1;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/server/pcserver/PcServer.java PORT [VERSION]");
            System.exit(2);
        }
        PcServer server = new PcServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DEFAULT_VERSION);
        System.out.println("PC server stand-in on 127.0.0.1:" + server.getPort() + ", version " + server.version);
        server.run();
    }
}
