// Stand-in for the backends the code names (config, app list, channel list): serves the files of a folder on
// 127.0.0.1 with nanohttpd's SimpleWebServer (any method, e.g. the app list's POST, gets the file).
package standin;

import java.io.File;
import java.io.IOException;

import fi.iki.elonen.SimpleWebServer;

public class FileServer {
    /** Serves dir on 127.0.0.1:port (0 = any free port, see getListeningPort()); stop() ends it. */
    public static SimpleWebServer start(File dir, int port) throws IOException {
        SimpleWebServer server = new SimpleWebServer("127.0.0.1", port, dir, true);
        server.start();
        return server;
    }

    /** FileServer [folder [port]] */
    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : ".").getAbsoluteFile();
        SimpleWebServer server = start(dir, args.length > 1 ? Integer.parseInt(args[1]) : 8000);
        System.out.println("serving " + dir + " on http://127.0.0.1:" + server.getListeningPort() + "/");
        Thread.currentThread().join();
    }
}
