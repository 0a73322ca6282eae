package device;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.base.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the drone's control link (the device side; not part of the app). It listens for the
 * app's UDP commands and its TCP link at PlayInfo.targetIpAddr on the ports BaseApplication uses (constants, so the program
 * needs no Android class) and prints each command as hex ("udp 66 14 ..."), sends the report
 * frames it is given to the app (over the TCP link when one is open, else by UDP to the app's last
 * command address), and serves an image file on TCP 8888 in the frame RemoteImageThread reads:
 * 0xFF 0xFF, the length in 4 bytes big-endian, the bytes.
 * <p>
 * java -cp target/classes device.DroneDevice [-image FILE] [HEX_FRAME ...]
 * Frames given as arguments go out once the app has made contact; more are read from stdin, one a
 * line (hex, spaces allowed).
 */
public class DroneDevice {

    public static final int UDP_PORT = BaseApplication.UDP_PORT;
    public static final int TCP_PORT = BaseApplication.TCP_PORT;
    public static final int IMAGE_PORT = 8888;

    private final int udpPort, tcpPort, imagePort;
    private final File image;
    private final List<String> received = new ArrayList<>();
    private final List<byte[]> pending = new ArrayList<>();
    private DatagramSocket udp;
    private ServerSocket tcpServer, imageServer;
    private volatile Socket link;
    private volatile SocketAddress appAddress;
    private volatile boolean running;

    public DroneDevice(int udpPort, int tcpPort, int imagePort, File image) {
        this.udpPort = udpPort;
        this.tcpPort = tcpPort;
        this.imagePort = imagePort;
        this.image = image;
    }

    public void start() throws IOException {
        running = true;
        udp = new DatagramSocket(new InetSocketAddress(PlayInfo.targetIpAddr, udpPort));
        tcpServer = listen(tcpPort);
        background(this::receiveUdp);
        background(this::acceptLinks);
        if (image != null) {
            imageServer = listen(imagePort);
            background(this::serveImages);
        }
    }

    public void stop() {
        running = false;
        for (AutoCloseable c : new AutoCloseable[]{udp, tcpServer, imageServer, link}) {
            try {
                if (c != null) c.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** Everything received so far, in order, each as printed: "udp <hex>", "tcp <hex>" or "image <hex>". */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Sends a report frame to the app, or keeps it until the app has made contact. */
    public void send(byte[] frame) throws IOException {
        Socket s = link;
        if (s != null && !s.isClosed()) {
            s.getOutputStream().write(frame);
        } else if (appAddress != null) {
            udp.send(new DatagramPacket(frame, frame.length, appAddress));
        } else {
            synchronized (pending) {
                pending.add(frame);
            }
        }
    }

    private void contact() throws IOException {
        List<byte[]> frames;
        synchronized (pending) {
            frames = new ArrayList<>(pending);
            pending.clear();
        }
        for (byte[] frame : frames) {
            send(frame);
        }
    }

    private void receiveUdp() throws IOException {
        byte[] buffer = new byte[2048];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            udp.receive(packet);
            record("udp", buffer, packet.getLength());
            appAddress = packet.getSocketAddress();
            contact();
        }
    }

    private void acceptLinks() throws IOException {
        while (running) {
            Socket s = tcpServer.accept();
            link = s;
            contact();
            background(() -> {
                InputStream in = s.getInputStream();
                byte[] buffer = new byte[2048];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    record("tcp", buffer, n);
                }
            });
        }
    }

    private void serveImages() throws IOException {
        while (running) {
            try (Socket s = imageServer.accept()) {
                byte[] request = new byte[256];
                int n = s.getInputStream().read(request);
                record("image", request, Math.max(n, 0));
                byte[] bytes = Files.readAllBytes(image.toPath());
                byte[] frame = new byte[bytes.length + 6];
                frame[0] = frame[1] = (byte) 0xFF;
                for (int i = 0; i < 4; i++) {
                    frame[2 + i] = (byte) (bytes.length >>> (24 - 8 * i));
                }
                System.arraycopy(bytes, 0, frame, 6, bytes.length);
                OutputStream out = s.getOutputStream();
                out.write(frame);
                out.flush();
            }
        }
    }

    private void record(String channel, byte[] data, int length) {
        String line = channel + " " + hex(data, length);
        synchronized (received) {
            received.add(line);
        }
        System.out.println(line);
    }

    static String hex(byte[] data, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(i == 0 ? "" : " ").append(String.format("%02x", data[i] & 0xFF));
        }
        return sb.toString();
    }

    static byte[] parseHex(String text) {
        String digits = text.replaceAll("[^0-9a-fA-F]", "");
        byte[] frame = new byte[digits.length() / 2];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return frame;
    }

    private static ServerSocket listen(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(PlayInfo.targetIpAddr, port));
        return server;
    }

    private interface Job {
        void run() throws IOException;
    }

    private void background(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (IOException e) {
                if (running) System.err.println("device: " + e);
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws IOException {
        File image = null;
        List<byte[]> frames = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-image")) {
                image = new File(args[++i]);
            } else {
                frames.add(parseHex(args[i]));
            }
        }
        DroneDevice device = new DroneDevice(UDP_PORT, TCP_PORT, IMAGE_PORT, image);
        device.start();
        System.out.println("device: udp " + UDP_PORT + ", tcp " + TCP_PORT + (image != null ? ", image " + IMAGE_PORT : ""));
        for (byte[] frame : frames) {
            device.send(frame);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.isBlank()) {
                device.send(parseHex(line));
            }
        }
        // stdin closed: keep serving until killed
        while (true) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                device.stop();
                return;
            }
        }
    }
}
