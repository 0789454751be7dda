package launch;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts the stub server of stubs/server as a process of its own, once per JVM, on loopback ports,
 * and points every address setting of the apps at it; the Firebase stand-ins read the data file
 * that firebase.stub.data names (stubs/firebase/data.json unless set). The stub ends with the JVM.
 */
public final class Stubs {

    private Stubs() {
    }

    /** The stub's HTTP root, e.g. http://127.0.0.1:40000 */
    public static synchronized String start() throws IOException {
        if (System.getProperty("stubs.http") != null) {
            return System.getProperty("stubs.http");
        }
        File server = new File("../stubs/server/target");
        String classPath = new File(server, "classes") + File.pathSeparator
                + Files.readString(new File(server, "classpath.txt").toPath()).trim();
        int socketPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            socketPort = socket.getLocalPort();
        }
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath,
                "stubs.server.StubServer", "0", String.valueOf(socketPort)).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line = out.readLine();
        while (line != null && !line.startsWith("READY")) {
            System.out.println("[stub] " + line);
            line = out.readLine();
        }
        if (line == null) {
            throw new IOException("the stub server did not start");
        }
        String http = "http://127.0.0.1:" + line.replaceAll(".*http=(\\d+).*", "$1");
        Thread echo = new Thread(() -> out.lines().forEach(l -> System.out.println("[stub] " + l)));
        echo.setDaemon(true);
        echo.start();

        System.setProperty("apk.server.url", http + "/");
        System.setProperty("api.server.url", http + "/");
        System.setProperty("tv.server.url", http);
        System.setProperty("tv.socket.url", "http://127.0.0.1:" + socketPort);
        if (System.getProperty("firebase.stub.data") == null) {
            System.setProperty("firebase.stub.data", "../stubs/firebase/data.json");
        }
        System.setProperty("stubs.http", http);
        return http;
    }
}
