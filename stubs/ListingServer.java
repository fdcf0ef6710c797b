/*
 * Stand-in for the TV listing server that DownloadCanvas fetches its guides from; the real one
 * can't be had here. The emulator's JVM reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT), so requests arrive in absolute form:
 *   GET http://tv.example/mob2/<version>/<lastDate>/<channel id>.htm
 * For each it builds the channel's week from stubs/listings/<channel id>.txt (UTF-8; first line
 * the channel's name, then "HH:MM title" lines from 06:00 to 05:59): today by this machine's clock
 * (before 06:00 the day before, as the guide counts it) and the six days after it, one segment a day, "^|YYYY-MM-DD|<day title>|<channel name>|HH:MM
 * title|...|", in Windows-1251, gzipped. A lastDate that already is the last day gets the gzip of
 * nothing (under 31 bytes); a version other than the latest gets "~" at the end of the text.
 *
 * Run from the project's root: java stubs/ListingServer.java [port, default 8480; 0 takes a free one]
 *     [latest version, default 0.4]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class ListingServer {
    private static final Pattern REQUEST = Pattern.compile("/mob2/([^/]+)/([^/]+)/([a-z0-9]+)\\.htm$");
    private static final Charset CP1251 = Charset.forName("windows-1251");
    private static final Locale RUSSIAN = new Locale("ru");
    private static final int DAYS = 7;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
        String latestVersion = args.length > 1 ? args[1] : "0.4";
        Path listings = Paths.get("stubs", "listings");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, listings, latestVersion));
        server.start();
        System.out.println("listing server on 127.0.0.1:" + server.getAddress().getPort()
                + ", latest version " + latestVersion);
    }

    private static void answer(HttpExchange exchange, Path listings, String latestVersion) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        Matcher request = REQUEST.matcher(exchange.getRequestURI().getPath());
        Path file = request.find() ? listings.resolve(request.group(3) + ".txt") : null;
        if (file == null || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        // The guide's day runs from 06:00 to 05:59: before 06:00 it is still the previous one.
        LocalDate today = LocalDateTime.now().minusHours(6).toLocalDate();
        String text = "";
        if (!request.group(2).equals(today.plusDays(DAYS - 1).toString())) {
            text = week(Files.readAllLines(file, StandardCharsets.UTF_8), today);
        }
        if (!request.group(1).equals(latestVersion)) {
            text += "~";
        }
        byte[] body = gzip(text.getBytes(CP1251));
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The channel's schedule for today and the days after it, one "^" segment a day. */
    private static String week(List<String> lines, LocalDate today) {
        StringBuilder text = new StringBuilder();
        for (int day = 0; day < DAYS; day++) {
            LocalDate date = today.plusDays(day);
            String weekday = date.getDayOfWeek().getDisplayName(TextStyle.FULL_STANDALONE, RUSSIAN);
            String month = date.getMonth().getDisplayName(TextStyle.FULL, RUSSIAN);
            text.append("^|").append(date).append('|')
                .append(Character.toUpperCase(weekday.charAt(0))).append(weekday.substring(1))
                .append(", ").append(date.getDayOfMonth()).append(' ').append(month).append('|')
                .append(lines.get(0).trim()).append('|');
            for (String line : lines.subList(1, lines.size())) {
                if (!line.trim().isEmpty()) {
                    text.append(line.trim()).append('|');
                }
            }
        }
        return text.toString();
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }
}
