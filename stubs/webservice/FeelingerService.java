/*
 * Stand-in for the Feelinger web service, which can't be had here.
 * An HTTP server on 127.0.0.1:80 that answers each call by the last segment of its path, whatever the host or
 * .asmx name, as the ASMX service wrote its answers: an XML declaration line, then the JSON inside a string element.
 * It keeps users and their daily answers in memory; "today" is this server's clock, days are days of the year.
 * GET / answers 200, for the app's internet check. Run alone (as root, for port 80):
 * java -cp target/classes webservice.FeelingerService
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FeelingerService {

    static class User {
        String password, nickname, timezone, birthyear, birthmonth, birthday;
        LocalDate signedUp = LocalDate.now();
        // "year/day" -> {truthemotion, explain}
        Map<String, String[]> answers = new HashMap<>();
    }

    private final Map<String, User> users = new HashMap<>();

    public static FeelingerService start() throws IOException {
        FeelingerService service = new FeelingerService();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", service::handle);
        server.start();
        return service;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Feelinger service stand-in on http://127.0.0.1:80/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        byte[] body;
        if (call.isEmpty()) {
            body = "OK".getBytes(StandardCharsets.UTF_8);
        } else {
            Map<String, String> answer = answer(call, parameters(exchange.getRequestURI().getRawQuery()));
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">"
                    + escapeXml(toJson(answer)) + "</string>").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer to one call, or null for a call the service doesn't have. */
    public synchronized Map<String, String> answer(String call, Map<String, String> p) {
        Map<String, String> answer = new LinkedHashMap<>();
        LocalDate today = LocalDate.now();
        String email = p.get("txtemail");
        User user = users.get(email);
        boolean authenticated = user != null && user.password.equals(p.get("txtpassword"));
        switch (call) {
            case "signup":
                boolean created = email != null && user == null;
                if (created) {
                    user = new User();
                    user.password = p.get("txtpassword");
                    user.nickname = p.get("nickname");
                    user.timezone = p.get("truthtimezone");
                    user.birthyear = p.get("birthyear");
                    user.birthmonth = p.get("birthmonth");
                    user.birthday = p.get("birthday");
                    users.put(email, user);
                }
                answer.put("task", String.valueOf(created));
                answer.put("year", String.valueOf(today.getYear()));
                answer.put("day", String.valueOf(today.getDayOfYear()));
                return answer;
            case "login":
                answer.put("athenticate", String.valueOf(authenticated));
                if (authenticated) {
                    boolean answered = user.answers.containsKey(key(today.getYear(), today.getDayOfYear()));
                    answer.put("nextpage", answered ? "calendar" : "today");
                    answer.put("year", String.valueOf(today.getYear()));
                    answer.put("day", String.valueOf(today.getDayOfYear()));
                    answer.put("birthyear", user.birthyear);
                    answer.put("birthmonth", user.birthmonth);
                    answer.put("birthday", user.birthday);
                    answer.put("nickname", user.nickname);
                    answer.put("timezone", user.timezone);
                    answer.put("lastappversion", "1.0");
                    answer.put("lastappurl", "http://www.app.example/");
                }
                return answer;
            case "forgetpassword":
                if (user != null) {
                    user.password = newPassword();
                    System.out.println("New password for " + email + ": " + user.password);
                }
                answer.put("task", String.valueOf(user != null));
                return answer;
            case "sendtruthemotion":
                if (authenticated)
                    user.answers.put(key(Integer.parseInt(p.get("y")), Integer.parseInt(p.get("d"))),
                            new String[]{p.get("truthemotion"), p.get("explain")});
                answer.put("task", String.valueOf(authenticated));
                return answer;
            case "getcalendar":
                if (!authenticated)
                    return answer;
                int year = Integer.parseInt(p.get("getyear"));
                for (int d = Integer.parseInt(p.get("first")); d <= Integer.parseInt(p.get("last")); d++) {
                    String[] day = user.answers.get(key(year, d));
                    LocalDate date = LocalDate.ofYearDay(year, d);
                    String state;
                    if (day != null)
                        state = day[0];
                    else if (date.equals(today))
                        state = "Editable";
                    else if (date.isAfter(today))
                        state = "Future";
                    else if (date.isBefore(user.signedUp))
                        state = "Blank";
                    else
                        state = "Burned";
                    answer.put(String.valueOf(d), state);
                }
                return answer;
            case "getviewday":
                String[] day = authenticated ? user.answers.get(key(Integer.parseInt(p.get("y")), Integer.parseInt(p.get("d")))) : null;
                answer.put("task", String.valueOf(day != null));
                if (day != null) {
                    answer.put("truthemotion", day[0]);
                    answer.put("explain", day[1]);
                }
                return answer;
            case "sendsettingnickname":
                if (authenticated)
                    user.nickname = p.get("inputnickname");
                answer.put("task", String.valueOf(authenticated));
                return answer;
            case "sendsettingpassword":
                if (authenticated)
                    user.password = p.get("inputpassword");
                answer.put("task", String.valueOf(authenticated));
                return answer;
            case "sendsettingbirthday":
                if (authenticated) {
                    user.birthyear = p.get("birthyear");
                    user.birthmonth = p.get("birthmonth");
                    user.birthday = p.get("birthday");
                }
                answer.put("task", String.valueOf(authenticated));
                return answer;
            default:
                return null;
        }
    }

    private static String key(int year, int day) {
        return year + "/" + day;
    }

    private static String newPassword() {
        SecureRandom random = new SecureRandom();
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++)
            password.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
        return password.toString();
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> parameters = new HashMap<>();
        if (query == null)
            return parameters;
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0)
                parameters.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return parameters;
    }

    private static String toJson(Map<String, String> answer) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> entry : answer.entrySet()) {
            if (json.length() > 1)
                json.append(',');
            json.append('"').append(entry.getKey()).append("\":\"")
                    .append(String.valueOf(entry.getValue()).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return json.append('}').toString();
    }

    private static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
