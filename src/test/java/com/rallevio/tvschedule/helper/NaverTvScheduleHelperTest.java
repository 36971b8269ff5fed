/*
 * Serves one fixed HTML page from a JDK HttpServer on the loopback address and checks how
 * getTvSchedule turns it into programs keyed by day. The page lists two days and two program
 * blocks, one for each day. The expected output shows that a program with an empty or missing
 * minute is not kept.
 */
package com.rallevio.tvschedule.helper;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class NaverTvScheduleHelperTest {

    /**
     * The _date_list items 12.31 and 01.01 become the day keys "1231" and "0101", and each
     * ind_program block goes to the next day in order. The time combines the hour from time_box
     * and the minutes from time_min: 7시 with 5분 gives 07:05, and 7시 with 30 gives 07:30. The live
     * and hd labels set isLive and isHD.
     */
    private static final String PAGE = "<ul class=\"_date_list\"><li>12.31.(수)</li><li>01.01.(목)</li></ul>"
            + "<ul class=\"program_list\"><li class=\"item\"><div class=\"time_box\">7시</div>"
            + "<div class=\"ind_program\">"
            + "<div class=\"inner\"><div class=\"time_min\">5분</div><a class=\"pr_title\">첫째</a><span class=\"s_label live\">생</span></div>"
            + "<div class=\"inner\"><div class=\"time_min\"></div><a class=\"pr_title\">빈 분</a></div>"
            + "<div class=\"inner\"><a class=\"pr_title\">분 없음</a></div></div>"
            + "<div class=\"ind_program\">"
            + "<div class=\"inner\"><div class=\"time_min\">30</div><a class=\"pr_title\">둘째</a><span class=\"s_label hd\">HD</span></div>"
            + "</div></li></ul>";

    @Test
    public void readsEachDaysProgramsFromThePage() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        HashMap<String, JSONArray> days;
        try {
            days = NaverTvScheduleHelper.getTvSchedule("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        } finally {
            // Stopped in finally so a failing fetch does not leave the server running.
            server.stop(0);
        }

        // Only two days remain, each with one program: 빈 분 and 분 없음 have no minute and are
        // dropped.
        assertEquals(2, days.size());
        assertEquals("[{\"startDate\":\"1231\",\"startTime\":\"07:05\",\"title\":\"첫째\",\"isLive\":true,\"isHD\":false,\"rebroadcast\":false}]",
                days.get("1231").toString());
        assertEquals("[{\"startDate\":\"0101\",\"startTime\":\"07:30\",\"title\":\"둘째\",\"isLive\":false,\"isHD\":true,\"rebroadcast\":false}]",
                days.get("0101").toString());
    }
}
