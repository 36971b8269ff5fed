/*
 * Stand-in for the schedule site that NaverTvScheduleHelper reads, which can't be reached from here.
 * An HTTP server on 127.0.0.1 (a free port) that the JVM's http proxy setting points the app at: for
 * the channel that a URL's query names ("<channel> 편성표"), it renders a page in the form that
 * getTvSchedule reads from the lineups of stubs/site/schedule.tsv. A channel the data lacks gets a
 * page without a schedule.
 */
package schedulesite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jsoup.nodes.Entities;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ScheduleSite {
    public static final String DATA = "stubs/site/schedule.tsv";

    private final Map<String, List<String[]>> lineups = new HashMap<>();
    private final HttpServer server;

    /** Starts the server and sets the JVM's http.proxyHost and http.proxyPort to it. */
    public ScheduleSite() throws IOException {
        for (String line : Files.readAllLines(Paths.get(DATA))) {
            if (line.startsWith("#")) continue;
            String[] program = line.split("\t", -1);
            lineups.computeIfAbsent(program[0], k -> new ArrayList<>()).add(program);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String query = "";
        for (String param : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            if (param.startsWith("query=")) query = URLDecoder.decode(param.substring(6), StandardCharsets.UTF_8);
        }
        List<String[]> lineup = lineups.get(query.replaceAll(" 편성표$", ""));
        String html = lineup == null ? "<html><body><p>검색결과가 없습니다.</p></body></html>" : page(lineup);
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Eight days from yesterday, each with the same lineup: a row per hour, in it a column per day. */
    private static String page(List<String[]> lineup) {
        StringBuilder html = new StringBuilder("<html><body><ul class=\"_date_list\">");
        SimpleDateFormat header = new SimpleDateFormat("MM.dd.(E)", Locale.KOREAN);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -1);
        for (int i = 0; i < 8; i++, day.add(Calendar.DAY_OF_YEAR, 1)) {
            html.append("<li>").append(header.format(day.getTime())).append("</li>");
        }
        html.append("</ul><ul class=\"program_list\">");
        for (int hour = 0; hour < 24; hour++) {
            StringBuilder column = new StringBuilder("<div class=\"ind_program\">");
            for (String[] program : lineup) {
                if (Integer.parseInt(program[1].substring(0, 2)) != hour) continue;
                column.append("<div class=\"inner\"><div class=\"time_min\">").append(program[1].substring(3))
                        .append("분</div><a class=\"pr_title\">").append(Entities.escape(program[2])).append("</a>");
                if (program[3].contains("live")) column.append("<span class=\"s_label live\">생방송</span>");
                if (program[3].contains("hd")) column.append("<span class=\"s_label hd\">HD</span>");
                column.append("</div>");
            }
            column.append("</div>");
            html.append("<li class=\"item\"><div class=\"time_box\">").append(String.format("%02d시", hour))
                    .append("</div>").append(column.toString().repeat(8)).append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }
}
