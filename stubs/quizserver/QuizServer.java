// Stand-in for the quiz server behind .../index200.php, which cannot be had here. A small working
// replacement with its own state: a question bank per category id 1..12, seeded from questions.txt
// beside this file, and the vote candidates with their negative and positive counts. Every reply
// is computed from that state in the plain-text form the app reads (fields joined by "$$").
// Run on its own from the project root: java stubs/quizserver/QuizServer.java PORT
// The app reaches it unchanged through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
package quizserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QuizServer {
    static final int CATEGORIES = 12;
    static final int PAGE = 10;

    /** A candidate question: its fields as in the bank plus its id and votes. */
    static final class Candidate {
        final int id;
        final String[] fields; // question, A, B, C, D, right, categoryId
        int negative, positive;

        Candidate(int id, String[] fields) {
            this.id = id;
            this.fields = fields;
        }
    }

    final Map<Integer, List<String[]>> bank = new HashMap<>();
    final List<Candidate> candidates = new ArrayList<>();
    int nextId = 1;
    HttpServer server;

    public static QuizServer start(int port, Path seed) throws IOException {
        QuizServer quiz = new QuizServer();
        for (int c = 1; c <= CATEGORIES; c++) quiz.bank.put(c, new ArrayList<>());
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\$\\$");
            if (fields.length == 7) quiz.bank.get(Integer.parseInt(fields[6].trim())).add(fields);
        }
        quiz.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        quiz.server.createContext("/", quiz::handle);
        quiz.server.start();
        return quiz;
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status = 200;
        if (exchange.getRequestURI().getPath().endsWith("index200.php")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = reply(form(body)).getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            reply = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Form fields; a name that comes more than once keeps its last value, as PHP does. */
    static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    synchronized String reply(Map<String, String> f) {
        if (f.containsKey("quantidade")) {
            int total = 0;
            for (List<String[]> questions : bank.values()) total += questions.size();
            return String.valueOf(total);
        }
        if (f.containsKey("quantidadeTodos")) {
            StringBuilder counts = new StringBuilder();
            for (int c = 1; c <= CATEGORIES; c++) {
                if (c > 1) counts.append("$$");
                counts.append(bank.get(c).size());
            }
            return counts.toString();
        }
        if (f.containsKey("questionIndex")) {
            // 1-based index into the category's bank; 0 or past the end has no question
            List<String[]> questions = bank.get(number(f.get("categoria")));
            int index = number(f.get("questionIndex"));
            if (questions == null || index < 1 || index > questions.size()) return "0";
            return String.join("$$", questions.get(index - 1));
        }
        if (f.containsKey("enviada")) {
            String[] fields = f.get("enviada").split("\\$\\$");
            if (fields.length != 7 || known(fields[0])) return "0";
            candidates.add(new Candidate(nextId++, fields));
            return "1";
        }
        if (f.containsKey("votarQuantidade")) {
            int count = inCategory(number(f.get("votarQuantidade"))).size();
            return count > 0 ? String.valueOf(count) : "";
        }
        if (f.containsKey("questionID")) {
            Candidate c = candidate(f.get("questionID"));
            return c == null ? "0" : String.join("$$", c.fields);
        }
        if (f.containsKey("questionStart")) {
            // page n of the category's candidates: text$$id$$negative$$positive for each
            List<Candidate> list = inCategory(number(f.get("categoria")));
            int from = number(f.get("questionStart")) * PAGE;
            if (from < 0 || from >= list.size()) return "0";
            List<String> page = new ArrayList<>();
            for (Candidate c : list.subList(from, Math.min(from + PAGE, list.size())))
                page.add(c.fields[0] + "$$" + c.id + "$$" + c.negative + "$$" + c.positive);
            return String.join("$$", page);
        }
        if (f.containsKey("questionNP")) {
            Candidate c = candidate(f.get("questionNP"));
            String flag = f.get("flagNP");
            if (c == null || !("1".equals(flag) || "2".equals(flag))) return "0";
            if ("1".equals(flag)) c.negative++;
            else c.positive++;
            return "1";
        }
        if (f.containsKey("questionProcessa")) {
            Candidate c = candidate(f.get("questionProcessa"));
            String flag = f.get("flagProcessa");
            if (c == null || !("add".equals(flag) || "delete".equals(flag))) return "0";
            candidates.remove(c);
            if ("add".equals(flag)) bank.get(category(c.fields[6])).add(c.fields);
            return "1";
        }
        return "0";
    }

    boolean known(String question) {
        for (Candidate c : candidates) if (c.fields[0].equals(question)) return true;
        for (List<String[]> questions : bank.values())
            for (String[] q : questions) if (q[0].equals(question)) return true;
        return false;
    }

    List<Candidate> inCategory(int category) {
        List<Candidate> list = new ArrayList<>();
        for (Candidate c : candidates) if (category(c.fields[6]) == category) list.add(c);
        return list;
    }

    Candidate candidate(String id) {
        int n = number(id);
        for (Candidate c : candidates) if (c.id == n) return c;
        return null;
    }

    /** A category id 1..12; anything else is filed under 12, as the app does. */
    static int category(String id) {
        int c = number(id);
        return c >= 1 && c <= CATEGORIES ? c : CATEGORIES;
    }

    static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port, Path.of("stubs", "quizserver", "questions.txt"));
        System.out.println("quiz server on 127.0.0.1:" + port);
    }
}
