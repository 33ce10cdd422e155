/*
 * Stand-in for the app's server (contents-server.example), which can't be had here: a small
 * HTTP server on this machine's loopback address that keeps, in memory while it runs, each
 * container's items (name, quantity, type) and each shopping list's names, and answers the
 * requests MainActivity sends:
 *   GET /get?tableId=ID  the container's items, three lines each: name, quantity, type
 *   GET /get?listId=ID   the shopping list's names, one a line
 *   GET /add?tableId=ID&item=NAME&quantity=Q&itemtype=T  sets an item; quantity 0 takes it out
 *   GET /add?listId=ID&item=NAME&remove=true|false       adds the name to the list, or removes it
 * Run: java stubs/ContentsServer.java PORT, then point MainActivity's serverHost and serverPort
 * at it. The tests start it in-process on a free port.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ContentsServer extends Thread {
    private final ServerSocket serverSocket;
    /** Container id to item name to the item's quantity and type lines. */
    private final Map<String, Map<String, String>> containers = new HashMap<>();
    private final Map<String, Set<String>> lists = new HashMap<>();

    public ContentsServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public static void main(String[] args) throws IOException {
        ContentsServer server = new ContentsServer(Integer.parseInt(args[0]));
        System.out.println("Contents server on " + server.serverSocket.getLocalSocketAddress());
        server.run();
    }

    @Override
    public void run() {
        while (true) {
            try (Socket socket = serverSocket.accept()) {
                BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String requestLine = br.readLine();
                String l;
                while ((l = br.readLine()) != null && !l.isEmpty()) {
                    // headers are not needed
                }
                String status = "200 OK";
                String body;
                try {
                    body = answer(requestLine.split(" ")[1]);
                } catch (RuntimeException e) {
                    status = "400 Bad Request";
                    body = "";
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                OutputStream os = socket.getOutputStream();
                os.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                        + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                os.write(bytes);
                os.flush();
            } catch (IOException e) {
                // a connection that breaks is dropped; the next one is served
            }
        }
    }

    private synchronized String answer(String target) {
        String[] pathAndQuery = target.split("\\?", 2);
        boolean add = pathAndQuery[0].equals("/add");
        if (!add && !pathAndQuery[0].equals("/get")) {
            throw new IllegalArgumentException(target);
        }
        Map<String, String> query = new HashMap<>();
        for (String pair : pathAndQuery[1].split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        String item = query.get("item");
        StringBuilder body = new StringBuilder();
        if (query.containsKey("tableId")) {
            Map<String, String> items = containers.computeIfAbsent(query.get("tableId"), id -> new TreeMap<>());
            if (!add) {
                for (Map.Entry<String, String> e : items.entrySet()) {
                    body.append(e.getKey()).append('\n').append(e.getValue()).append('\n');
                }
            } else {
                double quantity = Double.parseDouble(query.get("quantity"));
                if (quantity == 0) {
                    items.remove(item);
                } else {
                    items.put(item, quantity + "\n" + Integer.parseInt(query.get("itemtype")));
                }
            }
        } else if (query.containsKey("listId")) {
            Set<String> names = lists.computeIfAbsent(query.get("listId"), id -> new LinkedHashSet<>());
            if (!add) {
                for (String name : names) {
                    body.append(name).append('\n');
                }
            } else if (Boolean.parseBoolean(query.get("remove"))) {
                names.remove(item);
            } else {
                names.add(item);
            }
        } else {
            throw new IllegalArgumentException(target);
        }
        return body.toString();
    }
}
