// Small working replacement, on loopback (127.0.0.1), for the transit data server that
// app.core.TubeApi calls. It speaks HTTPS, as net.jalvovia.HttpGetRequest requires, with a
// self-signed certificate made at start by the JDK's keytool. It holds no data of its own: whoever
// starts it gives it stations, lines with their travel times, line statuses, planned weekend works
// and expected trains (through Data's calls, or a JSON file of Data's shape), and it answers:
//   GET /status?range=now|weekend   every line with its status and disruptions (no entry: "Good Service")
//   GET /departures?stations=A,B    per station asked for, per line and platform, the trains still to
//                                   come, soonest first
//   GET /route?from=A&to=B&routeType=shortest_time|least_changes|minimal_walking&buses=true|false
//                                   the cheapest route over the given lines (Dijkstra), as legs with the
//                                   total minutes and changes
// Every answer carries serverTime (epoch ms). Use: server = TransitDataServer.start(data);
// server.trustOnThisJvm(); then set the app's "transit_api_url" setting to server.baseUrl().
package loopback;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class TransitDataServer {

    /** What the server knows. Line ids -2 (walking), -3 (replacement bus) and -4 (bus) are not tube lines. */
    public static class Data {
        public List<Stop> stations = new ArrayList<>();
        public List<Line> lines = new ArrayList<>();
        public List<Status> statuses = new ArrayList<>();
        public List<Status> weekend = new ArrayList<>();
        public List<Train> trains = new ArrayList<>();
        public int changeMinutes = 3;

        public static Data fromFile(File file) throws IOException {
            try (FileReader reader = new FileReader(file)) {
                return new Gson().fromJson(reader, Data.class);
            }
        }

        public Data station(int id, String code, String name) {
            Stop stop = new Stop();
            stop.id = id;
            stop.code = code;
            stop.name = name;
            stations.add(stop);
            return this;
        }

        /** route: station codes with the minutes between them, e.g. "BST 2 OXC 3 PIC". */
        public Data line(int id, String name, String color, int numberOfCars, String forward, String backward, String route) {
            Line line = new Line();
            line.id = id;
            line.name = name;
            line.color = color;
            line.numberOfCars = numberOfCars;
            line.forward = forward;
            line.backward = backward;
            String[] parts = route.trim().split("\\s+");
            for (int i = 0; i < parts.length; i++) {
                if (i % 2 == 0) line.stations.add(parts[i]);
                else line.minutes.add(Integer.parseInt(parts[i]));
            }
            lines.add(line);
            return this;
        }

        public Data status(boolean weekendWorks, int lineId, String text, String... disruptions) {
            Status status = new Status();
            status.lineId = lineId;
            status.status = text;
            status.disruptions = new ArrayList<>(Arrays.asList(disruptions));
            (weekendWorks ? weekend : statuses).add(status);
            return this;
        }

        /** arrivalTime in epoch seconds; 0 when the train has no time. */
        public Data train(String station, int lineId, String platformNumber, String platformName, String direction,
                          String destination, String trainNumber, long arrivalTime) {
            Train train = new Train();
            train.station = station;
            train.lineId = lineId;
            train.platformNumber = platformNumber;
            train.platformName = platformName;
            train.direction = direction;
            train.destination = destination;
            train.trainNumber = trainNumber;
            train.arrivalTime = arrivalTime;
            trains.add(train);
            return this;
        }
    }

    public static class Stop {
        public int id;
        public String code;
        public String name;
    }

    /** forward / backward: the direction names when travelling along / against the station list. */
    public static class Line {
        public int id;
        public String name;
        public String color;
        public int numberOfCars;
        public String forward = "";
        public String backward = "";
        public List<String> stations = new ArrayList<>();
        public List<Integer> minutes = new ArrayList<>();
    }

    public static class Status {
        public int lineId;
        public String status;
        public List<String> disruptions = new ArrayList<>();
    }

    public static class Train {
        public String station;
        public int lineId;
        public String platformNumber = "";
        public String platformName = "";
        public String direction = "";
        public String destination = "";
        public String trainNumber = "";
        public String vehicleId = "";
        public String currentLocation = "";
        public long arrivalTime;
    }

    private final Data data;
    private final HttpsServer server;
    private final SSLContext clientContext;
    private volatile boolean down;

    private TransitDataServer(Data data) throws Exception {
        this.data = data;
        char[] password = "loopback".toCharArray();
        File store = new File(Files.createTempDirectory("transit-tls").toFile(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "EC", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "loopback", "-keypass", "loopback").redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("server", keys.getCertificate("server"));
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trustManagers.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public static TransitDataServer start(Data data) throws Exception {
        return new TransitDataServer(data);
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Makes this JVM's HTTPS connections trust the server's certificate. */
    public void trustOnThisJvm() {
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
    }

    /** While down, every request is answered 503. */
    public void setDown(boolean down) {
        this.down = down;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        Object answer;
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            synchronized (data) {
                if (down) {
                    code = 503;
                    answer = error("Service unavailable");
                } else if (path.equals("/status")) {
                    answer = status("weekend".equals(query.get("range")) ? data.weekend : data.statuses);
                } else if (path.equals("/departures") && query.containsKey("stations")) {
                    answer = departures(query.get("stations").split(","));
                } else if (path.equals("/route") && query.containsKey("from") && query.containsKey("to")) {
                    answer = route(query.get("from"), query.get("to"), query.getOrDefault("routeType", "shortest_time"),
                            !"false".equals(query.get("buses")));
                    if (answer == null) {
                        code = 404;
                        answer = error("No route");
                    }
                } else {
                    code = 404;
                    answer = error("Unknown request");
                }
            }
        } catch (RuntimeException e) {
            code = 400;
            answer = error(String.valueOf(e.getMessage()));
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", message);
        return answer;
    }

    private Map<String, Object> answer() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("serverTime", System.currentTimeMillis());
        return answer;
    }

    private Map<String, Object> lineJson(Line line) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", line.id);
        json.put("name", line.name);
        json.put("color", line.color);
        json.put("numberOfCars", line.numberOfCars);
        return json;
    }

    private Map<String, Object> stationJson(Stop stop) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", stop.id);
        json.put("stationCode", stop.code);
        json.put("name", stop.name);
        return json;
    }

    private Stop stop(String code) {
        for (Stop stop : data.stations) if (stop.code.equals(code)) return stop;
        return null;
    }

    private Line line(int id) {
        for (Line line : data.lines) if (line.id == id) return line;
        return null;
    }

    private Map<String, Object> status(List<Status> statuses) {
        List<Object> lines = new ArrayList<>();
        for (Line line : data.lines) {
            if (line.id < 0) continue;
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("line", lineJson(line));
            json.put("status", "Good Service");
            List<Object> disruptions = new ArrayList<>();
            for (Status status : statuses) {
                if (status.lineId != line.id) continue;
                json.put("status", status.status);
                for (String text : status.disruptions) disruptions.add(Map.of("description", text));
            }
            json.put("disruptions", disruptions);
            lines.add(json);
        }
        Map<String, Object> answer = answer();
        answer.put("lines", lines);
        return answer;
    }

    private Map<String, Object> departures(String[] codes) {
        long now = System.currentTimeMillis() / 1000;
        List<Object> stations = new ArrayList<>();
        for (String code : codes) {
            if (stop(code) == null) continue;
            Map<String, List<Train>> platforms = new LinkedHashMap<>();
            for (Train train : data.trains) {
                if (!train.station.equals(code) || line(train.lineId) == null) continue;
                if (train.arrivalTime > 0 && train.arrivalTime < now) continue;
                platforms.computeIfAbsent(train.lineId + "/" + train.platformNumber, k -> new ArrayList<>()).add(train);
            }
            List<Object> departures = new ArrayList<>();
            for (List<Train> trains : platforms.values()) {
                trains.sort(Comparator.comparingLong(t -> t.arrivalTime > 0 ? t.arrivalTime : Long.MAX_VALUE));
                Train first = trains.get(0);
                Map<String, Object> departure = new LinkedHashMap<>();
                departure.put("line", lineJson(line(first.lineId)));
                departure.put("platformName", first.platformName);
                departure.put("platformNumber", first.platformNumber);
                departure.put("direction", first.direction);
                List<Object> arrivals = new ArrayList<>();
                for (Train train : trains) {
                    Map<String, Object> arrival = new LinkedHashMap<>();
                    arrival.put("destination", train.destination);
                    arrival.put("trainNumber", train.trainNumber);
                    arrival.put("vehicleId", train.vehicleId);
                    arrival.put("currentLocation", train.currentLocation);
                    arrival.put("arrivalTime", train.arrivalTime);
                    arrivals.add(arrival);
                }
                departure.put("arrivals", arrivals);
                departures.add(departure);
            }
            Map<String, Object> station = new LinkedHashMap<>();
            station.put("stationCode", code);
            station.put("departures", departures);
            stations.add(station);
        }
        Map<String, Object> answer = answer();
        answer.put("stations", stations);
        return answer;
    }

    /** A place on the network: at a station on a line (line null: not yet boarded). */
    private static class Node {
        final String station;
        final Line line;
        final boolean forward;
        double cost;
        int minutes;
        Node previous;

        Node(String station, Line line, boolean forward) {
            this.station = station;
            this.line = line;
            this.forward = forward;
        }

        String key() {
            return station + "/" + (line == null ? "" : line.id + (forward ? "+" : "-"));
        }
    }

    private Map<String, Object> route(String from, String to, String routeType, boolean buses) {
        if (stop(from) == null || stop(to) == null || from.equals(to)) return null;
        Map<String, Node> best = new HashMap<>();
        PriorityQueue<Node> queue = new PriorityQueue<>(Comparator.comparingDouble(n -> n.cost));
        queue.add(new Node(from, null, true));
        Node arrived = null;
        while (!queue.isEmpty()) {
            Node node = queue.poll();
            if (best.containsKey(node.key())) continue;
            best.put(node.key(), node);
            if (node.station.equals(to)) {
                arrived = node;
                break;
            }
            for (Line line : data.lines) {
                if (line.id == -4 && !buses) continue;
                for (int i = 0; i < line.stations.size(); i++) {
                    if (!line.stations.get(i).equals(node.station)) continue;
                    for (boolean forward : new boolean[] { true, false }) {
                        int next = forward ? i + 1 : i - 1;
                        if (next < 0 || next >= line.stations.size()) continue;
                        int ride = line.minutes.get(Math.min(i, next));
                        if (node.line == line && node.forward != forward) continue;
                        boolean change = node.line != null && node.line != line;
                        Node step = new Node(line.stations.get(next), line, forward);
                        step.previous = node;
                        step.minutes = node.minutes + ride + (change ? data.changeMinutes : 0);
                        double weight = line.id == -2 && routeType.equals("minimal_walking") ? 10 * ride : ride;
                        step.cost = node.cost + weight + (change ? data.changeMinutes : 0)
                                + (change && routeType.equals("least_changes") ? 1000 : 0);
                        queue.add(step);
                    }
                }
            }
        }
        if (arrived == null) return null;

        List<Node> path = new ArrayList<>();
        for (Node node = arrived; node.previous != null; node = node.previous) path.add(0, node);
        List<Object> legs = new ArrayList<>();
        for (int i = 0; i < path.size(); i++) {
            Node node = path.get(i);
            if (i > 0 && path.get(i - 1).line == node.line && path.get(i - 1).forward == node.forward) continue;
            Line line = node.line;
            String boarded = node.previous.station;
            Stop terminus = stop(line.stations.get(node.forward ? line.stations.size() - 1 : 0));
            Map<String, Object> leg = new LinkedHashMap<>();
            leg.put("station", stationJson(stop(boarded)));
            leg.put("name", stop(boarded).name);
            leg.put("line", lineJson(line));
            leg.put("towards", line.id == -4 ? line.name : line.id < 0 || terminus == null ? "" : terminus.name);
            leg.put("direction", node.forward ? line.forward : line.backward);
            legs.add(leg);
        }
        Map<String, Object> answer = answer();
        answer.put("minutes", arrived.minutes);
        answer.put("changes", legs.size() - 1);
        answer.put("legs", legs);
        return answer;
    }
}
