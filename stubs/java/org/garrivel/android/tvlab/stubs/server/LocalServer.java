/*
 * Local server that stands in for the app's remote services, which cannot be reached from here:
 * <ul>
 * <li>the TV middleware API, RestServiceMoiDom (hosts api.tvservice.example and
 * api.provider.example, paths api/json/...): login, channels, groups, EPG, stream URLs, protection
 * code, settings, app version, watch reports and its VOD catalogue;</li>
 * <li>the trial sign-up service, RestServiceTrialSubscription (host tvservice.example), which here
 * refuses every request;</li>
 * <li>the MoreTV VOD API, RestServiceMoreTV (host uma.media);</li>
 * <li>the image and streaming hosts: solid-colour PNG placeholders under /img/ and small HLS
 * playlists under /hls/.</li>
 * </ul>
 * The app reaches it through the system property tvlab.server (read by RetrofitServiceBuilder),
 * which sends a base URL https://HOST/PATH to SERVER/HOST/PATH; so the first path segment names
 * the original host. All answers are computed from stubs/server/data.json (accounts, channels,
 * weekly EPG templates, VOD catalogues), read at start; settings, protection codes and sessions are
 * kept in memory per account.
 * <p>
 * Run: {@code java -cp target/classes org.garrivel.android.tvlab.stubs.server.LocalServer 8080
 * [data.json]}; in tests: {@code LocalServer.start(0)} on a free loopback port.
 */
package org.garrivel.android.tvlab.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.garrivel.android.tvlab.stubs.server.Json.obj;

public final class LocalServer {

    static final long ERROR_ACCOUNT_ALREADY_USED = 11;
    static final long ERROR_BAD_LOGIN = 12;
    static final long ERROR_NO_DATA = 13;
    static final long ERROR_BAD_VALUE = 14;
    static final long ERROR_SUBSCRIPTION_REQUIRED = 15;
    static final long ERROR_SESSION_EXPIRED = 19;

    private static final String[] SETTING_NAMES = {"language", "stream_server", "http_caching", "timeshift", "device_model"};

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Object> data;
    private final Map<String, String> hosts;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** One account of the data file, with the values that change while the server runs. */
    private static final class Account {
        final Map<String, Object> data;
        final Map<String, Object> settings;
        volatile String protectCode;
        volatile String currentSid;

        Account(Map<String, Object> data) {
            this.data = data;
            this.settings = new ConcurrentHashMap<>(map(data.get("settings")));
            this.protectCode = str(data.get("protect_code"));
        }

        String login() {
            return str(data.get("login"));
        }
    }

    private static final class Session {
        final Account account;
        final long expiresMillis;
        volatile int tzOffsetSeconds;

        Session(Account account, long expiresMillis) {
            this.account = account;
            this.expiresMillis = expiresMillis;
        }
    }

    /** A request: its path below the host segment, its parameters and the server's own base URL. */
    private static final class Req {
        String path;
        String method;
        Map<String, String> params = new HashMap<>();
        String body;
        String base;
    }

    /** An answer: status, content type and bytes. */
    private static final class Resp {
        final int status;
        final String type;
        final byte[] bytes;

        Resp(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        static Resp json(Object o) {
            return new Resp(200, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
        }

        static Resp notFound() {
            return new Resp(404, "application/json; charset=utf-8", "{\"detail\":\"Not found.\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private LocalServer(int port, Map<String, Object> data, InetAddress address) throws IOException {
        this.data = data;
        this.hosts = new HashMap<>();
        for (Map.Entry<String, Object> e : map(data.get("hosts")).entrySet())
            hosts.put(e.getKey(), str(e.getValue()));
        for (Object a : list(data.get("accounts"))) {
            Account account = new Account(map(a));
            accounts.put(account.login(), account);
        }
        http = HttpServer.create(new InetSocketAddress(address, port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts a server on the loopback address with the data file found under stubs/server/.
     *
     * @param port a port, or 0 for a free one
     */
    public static LocalServer start(int port) throws IOException {
        return start(port, findDataFile());
    }

    public static LocalServer start(int port, File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        return new LocalServer(port, map(Json.parse(text)), InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataFile = args.length > 1 ? new File(args[1]) : findDataFile();
        LocalServer server = start(port, dataFile);
        System.out.println("Local server on " + server.getUrl() + " with data " + dataFile
                + "; run the app with -Dtvlab.server=" + server.getUrl());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base URL to give the app in the tvlab.server property, e.g. http://127.0.0.1:8080 */
    public String getUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * The data file: the system property tvlab.server.data, else stubs/server/data.json looked up
     * from the working folder and from the folder of these classes upwards.
     */
    static File findDataFile() throws IOException {
        String property = System.getProperty("tvlab.server.data");
        if (property != null) return new File(property);
        List<File> starts = new ArrayList<>();
        starts.add(new File("").getAbsoluteFile());
        try {
            starts.add(new File(LocalServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working folder only
        }
        for (File dir : starts)
            for (File d = dir; d != null; d = d.getParentFile()) {
                File f = new File(d, "stubs/server/data.json");
                if (f.isFile()) return f;
            }
        throw new IOException("stubs/server/data.json not found; give its path as the second argument");
    }

    //----------------------------------------------------------------------------------------------
    // HTTP
    //----------------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        Resp resp;
        try {
            resp = answer(exchange);
        } catch (RuntimeException e) {
            resp = new Resp(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", resp.type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(resp.status, head ? -1 : resp.bytes.length);
        if (!head)
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(resp.bytes);
            }
        exchange.close();
    }

    private Resp answer(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.method = exchange.getRequestMethod();
        String host = exchange.getRequestHeaders().getFirst("Host");
        req.base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
        parseParams(exchange.getRequestURI().getRawQuery(), req.params);
        req.body = readBody(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded"))
            parseParams(req.body, req.params);

        String path = exchange.getRequestURI().getPath();
        while (path.startsWith("/")) path = path.substring(1);
        int slash = path.indexOf('/');
        String first = slash < 0 ? path : path.substring(0, slash);
        String service = hosts.get(first);
        // The first segment names the original host; paths without it are taken as they are.
        String rest = (service != null || first.contains(".")) ? (slash < 0 ? "" : path.substring(slash + 1)) : path;
        req.path = rest;
        if (rest.startsWith("img/")) return image(rest);
        if (rest.startsWith("hls/")) return stream(rest);
        if (service == null) service = rest.startsWith("api/json/") ? "moidom" : rest.startsWith("api/trial") ? "trial" : "moretv";
        switch (service) {
            case "moidom":
                return moiDom(req);
            case "trial":
                return trial(req);
            default:
                return moreTv(req);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parseParams(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    //----------------------------------------------------------------------------------------------
    // TV middleware (RestServiceMoiDom): GET api/json/<method>, session id in "sid"
    //----------------------------------------------------------------------------------------------

    private Resp moiDom(Req req) {
        String method = req.path.startsWith("api/json/") ? req.path.substring("api/json/".length()) : req.path;
        if (method.equals("login")) return Resp.json(login(req));
        if (method.equals("get_app_version")) return Resp.json(appVersion(req));
        Object session = session(req.params.get("sid"));
        if (!(session instanceof Session)) return Resp.json(session);
        Session s = (Session) session;
        String tz = req.params.get("tz");
        if (tz != null) s.tzOffsetSeconds = parseTimeZone(tz);
        switch (method) {
            case "channel_list":
                return Resp.json(channelList(req, s));
            case "get_groups":
                return Resp.json(groups(req, s));
            case "get_epg":
                return Resp.json(epg(req, s));
            case "get_url":
                return Resp.json(channelStreamUrl(req, s));
            case "settings":
                return Resp.json(getSetting(req, s));
            case "set":
                return Resp.json(set(req, s));
            case "vod_watched":
                return Resp.json(vodWatched(req, s));
            case "vod_genres":
                return Resp.json(vodGenres());
            case "vod_list":
                return Resp.json(vodList(req));
            case "vod_info":
                return Resp.json(vodInfo(req));
            case "vod_geturl":
                return Resp.json(vodStreamUrl(req, s));
            default:
                return Resp.notFound();
        }
    }

    static Map<String, Object> error(long code, String message) {
        return obj("error", obj("code", code, "message", message));
    }

    private Map<String, Object> login(Req req) {
        Account account = accounts.get(req.params.get("login"));
        if (account == null || !str(account.data.get("password")).equals(req.params.get("pass")))
            return error(ERROR_BAD_LOGIN, "Wrong login or password");
        String sid = newSessionId();
        long minutes = num(data.get("session_minutes")).longValue();
        sessions.put(sid, new Session(account, System.currentTimeMillis() + minutes * 60000L));
        // A newer login takes the account over: older sessions of the account answer code 11.
        account.currentSid = sid;

        Map<String, Object> a = account.data;
        Map<String, Object> answer = obj("sid", sid,
                "account", obj("login", account.login(),
                        "packet_name", a.get("packet_name"),
                        "packet_expire", packetExpireSeconds(account)));
        if (a.get("contact") != null) answer.put("contact", a.get("contact"));
        Map<String, Object> settings = new LinkedHashMap<>();
        for (String name : SETTING_NAMES) settings.put(name, setting(account, name));
        settings.put("rc_codes", map(data.get("settings")).get("rc_codes"));
        answer.put("settings", settings);
        answer.put("services", obj("features", a.get("services")));
        answer.put("vod_providers", a.get("vod_providers"));
        return answer;
    }

    private static long packetExpireSeconds(Account account) {
        double days = num(account.data.get("expire_days")).doubleValue();
        return System.currentTimeMillis() / 1000 + (long) (days * 86400);
    }

    private String newSessionId() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sid = new StringBuilder();
        for (byte x : b) sid.append(String.format("%02x", x & 0xFF));
        return sid.toString();
    }

    /** The session of a sid, or the error answer: 11 unknown or taken over, 19 expired. */
    private Object session(String sid) {
        Session s = sid == null ? null : sessions.get(sid);
        if (s == null) return error(ERROR_ACCOUNT_ALREADY_USED, "Session id is invalid");
        if (!sid.equals(s.account.currentSid))
            return error(ERROR_ACCOUNT_ALREADY_USED, "The account is used on another device");
        if (System.currentTimeMillis() > s.expiresMillis)
            return error(ERROR_SESSION_EXPIRED, "Session id expired");
        return s;
    }

    private static boolean packetExpired(Session s) {
        return packetExpireSeconds(s.account) < System.currentTimeMillis() / 1000;
    }

    /** "+0300" / "-0500" to seconds east of UTC. */
    static int parseTimeZone(String tz) {
        Matcher m = Pattern.compile("([+-])(\\d\\d)(\\d\\d)").matcher(tz.trim());
        if (!m.matches()) return 0;
        int s = Integer.parseInt(m.group(2)) * 3600 + Integer.parseInt(m.group(3)) * 60;
        return m.group(1).equals("-") ? -s : s;
    }

    private String language(Session s) {
        return str(s.account.settings.get("language"));
    }

    private static String localized(Object name, String language) {
        if (!(name instanceof Map)) return str(name);
        Map<String, Object> names = map(name);
        return str(names.containsKey(language) ? names.get(language) : names.get("en"));
    }

    private Map<String, Object> channelList(Req req, Session s) {
        String group = req.params.get("group");
        long now = System.currentTimeMillis() / 1000;
        List<Object> icons = new ArrayList<>();
        for (String size : new String[]{"s", "m", "l"})
            icons.add(obj("base_url", req.base + "/img/logo-" + size + "/", "formats", arr("png")));
        List<Object> groups = new ArrayList<>();
        for (Object g : list(data.get("groups"))) {
            Map<String, Object> gm = map(g);
            long gid = num(gm.get("id")).longValue();
            if (group != null && !group.isEmpty() && !group.equals(String.valueOf(gid))) continue;
            List<Object> channels = new ArrayList<>();
            for (Object c : list(data.get("channels"))) {
                Map<String, Object> cm = map(c);
                if (num(cm.get("group")).longValue() != gid) continue;
                Map<String, Object> ch = obj("id", cm.get("id"), "name", cm.get("name"),
                        "icon", "ch" + cm.get("id"),
                        "have_archive", bool(cm.get("archive")) ? 1 : 0,
                        "audiotracks", cm.get("audio") != null ? cm.get("audio") : arr(),
                        "protected", bool(cm.get("protected")));
                Map<String, Object> current = programAt(cm, s, now);
                if (current == null) {
                    ch.put("epg_progname", "NO EPG");
                } else {
                    ch.put("epg_start", current.get("ut_start"));
                    ch.put("epg_end", current.get("ut_stop"));
                    ch.put("epg_progname", current.get("title") + "\n" + current.get("description"));
                }
                channels.add(ch);
            }
            boolean extended = bool(gm.get("extended"));
            groups.add(obj("id", gid, "name", localized(gm.get("name"), language(s)), "color", gm.get("color"),
                    "extended", extended, "logo", extended ? req.base + "/img/group/" + gid + ".png" : null,
                    "channels", channels));
        }
        return obj("icons", icons, "groups", groups);
    }

    private Map<String, Object> groups(Req req, Session s) {
        List<Object> groups = new ArrayList<>();
        for (Object g : list(data.get("groups"))) {
            Map<String, Object> gm = map(g);
            groups.add(obj("id", gm.get("id"), "name", localized(gm.get("name"), language(s)), "icon", String.valueOf(gm.get("id"))));
        }
        return obj("icons", arr(obj("base_url", req.base + "/img/group/", "formats", arr("png"))), "groups", groups);
    }

    private Map<String, Object> channel(String id) {
        for (Object c : list(data.get("channels")))
            if (String.valueOf(map(c).get("id")).equals(id)) return map(c);
        return null;
    }

    /**
     * The programs of a channel from the day before to the day after the given local day, each
     * lasting until the next starts. Template times are local to the session's time zone, moved
     * by the channel's own shift and by the account's time-shift setting.
     */
    private List<Map<String, Object>> programs(Map<String, Object> channel, Session s, long localDay) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (channel.get("epg") == null) return out;
        List<Object> template = list(map(data.get("epg")).get(str(channel.get("epg"))));
        long shift = (channel.get("shift_minutes") != null ? num(channel.get("shift_minutes")).longValue() * 60 : 0)
                + num(s.account.settings.get("timeshift")).longValue() * 3600 - s.tzOffsetSeconds;
        for (long day = localDay - 1; day <= localDay + 2; day++) {
            int weekday = (int) Math.floorMod(day + 3, 7) + 1; // 1970-01-01 was a Thursday (4)
            List<Map<String, Object>> slots = new ArrayList<>();
            for (Object o : template) {
                Map<String, Object> slot = map(o);
                String days = slot.get("days") != null ? str(slot.get("days")) : "1234567";
                if (days.indexOf((char) ('0' + weekday)) >= 0) slots.add(slot);
            }
            slots.sort(Comparator.comparingInt(slot -> minutes(str(slot.get("at")))));
            for (Map<String, Object> slot : slots) {
                Map<String, Object> p = new LinkedHashMap<>(slot);
                p.put("ut_start", day * 86400 + minutes(str(slot.get("at"))) * 60L + shift);
                out.add(p);
            }
        }
        for (int i = 0; i < out.size() - 1; i++) out.get(i).put("ut_stop", out.get(i + 1).get("ut_start"));
        out.remove(out.size() - 1);
        return out;
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    private Map<String, Object> programAt(Map<String, Object> channel, Session s, long utSeconds) {
        long localDay = Math.floorDiv(utSeconds + s.tzOffsetSeconds, 86400);
        for (Map<String, Object> p : programs(channel, s, localDay))
            if (num(p.get("ut_start")).longValue() <= utSeconds && utSeconds < num(p.get("ut_stop")).longValue())
                return p;
        return null;
    }

    private Map<String, Object> epg(Req req, Session s) {
        Map<String, Object> channel = channel(req.params.get("cid"));
        if (channel == null) return error(ERROR_NO_DATA, "Unknown channel");
        String day = req.params.get("day");
        if (day == null || !day.matches("\\d{6}")) return error(ERROR_BAD_VALUE, "Day must be ddMMyy");
        long localDay;
        try {
            localDay = java.time.LocalDate.of(2000 + Integer.parseInt(day.substring(4, 6)),
                    Integer.parseInt(day.substring(2, 4)), Integer.parseInt(day.substring(0, 2))).toEpochDay();
        } catch (java.time.DateTimeException e) {
            return error(ERROR_BAD_VALUE, "No such day " + day);
        }
        long dayStart = localDay * 86400 - s.tzOffsetSeconds;
        long programId = req.params.get("program_ID") != null ? Long.parseLong(req.params.get("program_ID")) : 0;
        long now = System.currentTimeMillis() / 1000;
        long archiveSeconds = num(data.get("archive_days")).longValue() * 86400;
        String language = channel.get("audio") != null ? str(list(channel.get("audio")).get(0)) : language(s);
        List<Object> epg = new ArrayList<>();
        for (Map<String, Object> p : programs(channel, s, localDay)) {
            long start = num(p.get("ut_start")).longValue(), stop = num(p.get("ut_stop")).longValue();
            if (start >= dayStart + 86400 || stop <= dayStart) continue;
            if (programId != 0 && programId != start) continue;
            boolean archived = bool(channel.get("archive")) && stop <= now && start >= now - archiveSeconds;
            Map<String, Object> e = obj("ut_start", start, "ut_stop", stop, "title", p.get("title"),
                    "description", p.get("description"), "language", language,
                    "age_group", String.valueOf(p.get("age")), "has_archive", archived ? 1 : 0);
            if (p.get("season") != null) e.put("season", p.get("season"));
            if (p.get("series") != null) e.put("series", p.get("series"));
            e.put("categories", names(p.get("categories")));
            e.put("countries", names(p.get("countries")));
            List<Object> credits = new ArrayList<>();
            if (p.get("credits") != null)
                for (Object c : list(p.get("credits")))
                    credits.add(obj("type", map(c).get("type"), "name", map(c).get("name"), "photos", arr()));
            e.put("credits", credits);
            epg.add(e);
        }
        return obj("epg", epg, "posters", arr(obj("formats", arr("png"))));
    }

    private static List<Object> names(Object values) {
        List<Object> out = new ArrayList<>();
        if (values != null) for (Object v : list(values)) out.add(obj("name", v));
        return out;
    }

    private Map<String, Object> channelStreamUrl(Req req, Session s) {
        Map<String, Object> channel = channel(req.params.get("cid"));
        if (channel == null) return error(ERROR_NO_DATA, "Unknown channel");
        if (!"hls".equals(req.params.get("protocol"))) return error(ERROR_BAD_VALUE, "Only the hls protocol is served");
        if (packetExpired(s)) return error(ERROR_SUBSCRIPTION_REQUIRED, "The subscription has expired");
        // Without the right code a protected channel answers "protected", and the app asks for it.
        if (bool(channel.get("protected")) && !s.account.protectCode.equals(req.params.get("protect_code")))
            return obj("url", "protected");
        String languages = channel.get("audio") != null ? join(list(channel.get("audio"))) : "-";
        String query = "?srv=" + s.account.settings.get("stream_server");
        if (!"1".equals(req.params.get("archive")))
            return obj("url", req.base + "/hls/ch" + channel.get("id") + "/0/" + languages + "/index.m3u8" + query);
        if (!bool(channel.get("archive"))) return error(ERROR_NO_DATA, "The channel has no archive");
        long start = Long.parseLong(req.params.get("gmt"));
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> program = programAt(channel, s, start);
        if (program == null || start >= now || start < now - num(data.get("archive_days")).longValue() * 86400)
            return error(ERROR_NO_DATA, "No archive for this time");
        long duration = num(program.get("ut_stop")).longValue() - start;
        return obj("url", req.base + "/hls/ch" + channel.get("id") + "-" + start + "/" + duration + "/" + languages + "/index.m3u8" + query);
    }

    private static String join(List<Object> values) {
        StringBuilder b = new StringBuilder();
        for (Object v : values) b.append(b.length() > 0 ? "," : "").append(v);
        return b.toString();
    }

    /** The setting as the app reads it: {value, list} (language adds its name). */
    private Map<String, Object> setting(Account account, String name) {
        Object choices = map(data.get("settings")).get(name);
        Map<String, Object> out = obj("value", account.settings.get(name));
        if (name.equals("language")) out.put("name", "language");
        out.put("list", choices);
        return out;
    }

    private Map<String, Object> getSetting(Req req, Session s) {
        String name = req.params.get("var");
        if (!java.util.Arrays.asList(SETTING_NAMES).contains(name)) return error(ERROR_BAD_VALUE, "Unknown setting " + name);
        return obj("settings", setting(s.account, name));
    }

    private Map<String, Object> set(Req req, Session s) {
        String name = req.params.get("var");
        String value = req.params.get("val");
        if ("pcode".equals(name)) {
            if (!s.account.protectCode.equals(req.params.get("old_code")))
                return error(ERROR_BAD_VALUE, "Wrong protection code");
            String code = req.params.get("new_code");
            if (code == null || !code.matches("\\d{4}") || !code.equals(req.params.get("confirm_code")) || !code.equals(value))
                return error(ERROR_BAD_VALUE, "The new code must be four digits, typed twice");
            s.account.protectCode = code;
            return obj();
        }
        if (!java.util.Arrays.asList(SETTING_NAMES).contains(name)) return error(ERROR_BAD_VALUE, "Unknown setting " + name);
        // The value must be one of the setting's choices; it is stored in the type of the choices.
        for (Object choice : list(map(data.get("settings")).get(name))) {
            Object id = choice instanceof Map ? (map(choice).containsKey("ip") ? map(choice).get("ip") : map(choice).get("id")) : choice;
            if (String.valueOf(id).equals(value)) {
                s.account.settings.put(name, id);
                return obj();
            }
        }
        return error(ERROR_BAD_VALUE, "Value " + value + " is not allowed for " + name);
    }

    private Map<String, Object> appVersion(Req req) {
        // This answer carries its error as a flat "error_code" (19: session expired, 12: bad arguments).
        Object session = session(req.params.get("sid"));
        if (!(session instanceof Session)) return obj("error_code", ERROR_SESSION_EXPIRED);
        if (req.params.get("build") == null) return obj("error_code", ERROR_BAD_LOGIN);
        Map<String, Object> v = map(data.get("app_version"));
        return obj("build", v.get("build"), "version", v.get("version"),
                "file", req.base + "/apk/tvlab-" + v.get("build") + ".apk", "description", v.get("description"));
    }

    private Map<String, Object> vodWatched(Req req, Session s) {
        String video = req.params.get("video_id");
        if (video == null || video.isEmpty()) return error(ERROR_BAD_VALUE, "No video id");
        return obj();
    }

    //--- middleware VOD

    private List<Map<String, Object>> films() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object f : list(map(data.get("vod")).get("films"))) out.add(map(f));
        return out;
    }

    private Map<String, Object> vodGenres() {
        List<Object> genres = new ArrayList<>();
        for (Object g : list(map(data.get("vod")).get("genres"))) {
            Object id = map(g).get("id");
            int count = 0;
            for (Map<String, Object> f : films()) if (list(f.get("genres")).contains(id)) count++;
            genres.add(obj("id", id, "name", map(g).get("name"), "count", count));
        }
        return obj("genres", genres);
    }

    private Map<String, Object> vodList(Req req) {
        String type = req.params.get("type");
        List<Map<String, Object>> films = films();
        if ("text".equals(type)) {
            String query = req.params.get("query") == null ? "" : req.params.get("query").toLowerCase(Locale.ROOT);
            films.removeIf(f -> query.isEmpty() || !str(f.get("name")).toLowerCase(Locale.ROOT).contains(query));
        } else {
            String genre = req.params.get("genre");
            if (genre != null) films.removeIf(f -> !list(f.get("genres")).contains(Long.valueOf(genre)));
            if ("best".equals(type)) films.sort((a, b) -> Double.compare(num(b.get("rating")).doubleValue(), num(a.get("rating")).doubleValue()));
            if ("last".equals(type)) films.sort(Comparator.comparingLong(f -> num(f.get("added_days")).longValue()));
        }
        int page = parseInt(req.params.get("page"), 1);
        int size = parseInt(req.params.get("nums"), 20);
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * size; i >= 0 && i < films.size() && i < page * size; i++) {
            Map<String, Object> f = films.get(i);
            rows.add(obj("id", f.get("id"), "name", f.get("name"), "poster", "img/poster/vod" + f.get("id") + ".png"));
        }
        return obj("rows", rows, "total", films.size(), "count", rows.size(), "page", page);
    }

    private Map<String, Object> film(long id) {
        for (Map<String, Object> f : films()) if (num(f.get("id")).longValue() == id) return f;
        return null;
    }

    /** The videos of a film: one, or one per episode; ids are film id * 100 + number. */
    private List<Map<String, Object>> filmVideos(Map<String, Object> f, String base) {
        int episodes = f.get("episodes") != null ? num(f.get("episodes")).intValue() : 1;
        List<Object> tracks = new ArrayList<>();
        int stream = 1;
        for (Object l : list(f.get("audio")))
            tracks.add(obj("stream_id", stream++, "type", "Audio", "language", l, "codec", "aac"));
        if (f.get("subtitles") != null)
            for (Object l : list(f.get("subtitles")))
                tracks.add(obj("stream_id", stream++, "type", "Text", "language", l, "codec", "tx3g"));
        List<Map<String, Object>> videos = new ArrayList<>();
        for (int k = 1; k <= episodes; k++) {
            long id = num(f.get("id")).longValue() * 100 + k;
            videos.add(obj("id", id, "url", vodUrl(base, id, f),
                    "lenght", f.get("lenght"),
                    "title", episodes == 1 ? f.get("name") : f.get("name") + ", episode " + k,
                    "tracks", tracks));
        }
        return videos;
    }

    private static String vodUrl(String base, long videoId, Map<String, Object> f) {
        return base + "/hls/vod" + videoId + "/" + num(f.get("lenght")).longValue() * 60 + "/" + join(list(f.get("audio"))) + "/index.m3u8";
    }

    private Map<String, Object> vodInfo(Req req) {
        Map<String, Object> f = film(parseLong(req.params.get("id")));
        if (f == null) return error(ERROR_NO_DATA, "No such film");
        List<Object> genres = new ArrayList<>();
        for (Object g : list(map(data.get("vod")).get("genres")))
            if (list(f.get("genres")).contains(map(g).get("id"))) genres.add(obj("id", map(g).get("id"), "name", map(g).get("name")));
        return obj("film", obj("id", f.get("id"), "name", f.get("name"), "description", f.get("description"),
                "poster", "img/poster/vod" + f.get("id") + ".png", "country", f.get("country"),
                "actors", f.get("actors"), "director", f.get("director"), "lenght", f.get("lenght"),
                "year", f.get("year"), "genres", genres, "videos", filmVideos(f, req.base)));
    }

    private Map<String, Object> vodStreamUrl(Req req, Session s) {
        long videoId = parseLong(req.params.get("fileid"));
        Map<String, Object> f = film(videoId / 100);
        if (f == null) return error(ERROR_NO_DATA, "No such video");
        for (Map<String, Object> v : filmVideos(f, req.base))
            if (num(v.get("id")).longValue() == videoId) {
                if (packetExpired(s)) return error(ERROR_SUBSCRIPTION_REQUIRED, "The subscription has expired");
                return obj("url", v.get("url"));
            }
        return error(ERROR_NO_DATA, "No such video");
    }

    //----------------------------------------------------------------------------------------------
    // Trial sign-up (RestServiceTrialSubscription): closed, every request is refused
    //----------------------------------------------------------------------------------------------

    private Resp trial(Req req) {
        if (!req.path.matches("api/trial(/\\d+)?")) return Resp.notFound();
        return Resp.json(error(ERROR_SUBSCRIPTION_REQUIRED, "Free trials are not available; please buy a subscription"));
    }

    //----------------------------------------------------------------------------------------------
    // MoreTV VOD (RestServiceMoreTV): no session; unknown ids answer 404
    //----------------------------------------------------------------------------------------------

    private Resp moreTv(Req req) {
        Map<String, Object> m = map(data.get("moretv"));
        String p = req.path;
        Matcher x;
        if ((x = Pattern.compile("api/feed/(\\d+)/?").matcher(p)).matches()) {
            if (num(m.get("showcase")).longValue() != Long.parseLong(x.group(1))) return Resp.notFound();
            List<Object> tabs = new ArrayList<>();
            for (Object t : list(m.get("tabs"))) {
                List<Object> resources = new ArrayList<>();
                for (Object r : list(map(t).get("resources"))) {
                    Map<String, Object> rm = map(r);
                    resources.add(obj("object_id", String.valueOf(rm.get("group")), "playlist_name", rm.get("name"),
                            "extra_params", obj("quantity", groupItems(rm.get("group")).size()),
                            "content_type", obj("model", rm.get("model"))));
                }
                tabs.add(obj("id", map(t).get("id"), "name", map(t).get("name"), "resources", resources));
            }
            return Resp.json(obj("tabs", tabs));
        }
        if ((x = Pattern.compile("api/(promogroup|cardgroup)/(\\d+)/?").matcher(p)).matches()) {
            if (!x.group(1).equals(groupModel(x.group(2)))) return Resp.notFound();
            List<Object> items = groupItems(x.group(2));
            int page = parseInt(req.params.get("page"), 1);
            int size = parseInt(req.params.get("page_size"), 20);
            List<Object> results = new ArrayList<>();
            for (int i = (page - 1) * size; i >= 0 && i < items.size() && i < page * size; i++) {
                Map<String, Object> item = moreTvItem(num(items.get(i)).longValue());
                results.add(x.group(1).equals("promogroup") ? promo(req, item, i + 1) : card(req, item));
            }
            return Resp.json(obj("page", page, "count", items.size(), "results", results));
        }
        if (p.matches("api/search/?")) {
            String text = req.params.get("text") == null ? "" : req.params.get("text").toLowerCase(Locale.ROOT);
            List<Object> results = new ArrayList<>();
            for (Object o : list(m.get("items")))
                if (!text.isEmpty() && str(map(o).get("title")).toLowerCase(Locale.ROOT).contains(text))
                    results.add(card(req, map(o)));
            return Resp.json(obj("page", 1, "count", results.size(), "results", results));
        }
        if ((x = Pattern.compile("api/metainfo/tv/(\\d+)/?").matcher(p)).matches()) {
            Map<String, Object> item = moreTvItem(Long.parseLong(x.group(1)));
            if (item == null) return Resp.notFound();
            return Resp.json(obj("id", item.get("id"), "title", item.get("title"), "description", item.get("description"),
                    "picture", picture(req, item), "year", item.get("year"), "age_restriction", item.get("age")));
        }
        if ((x = Pattern.compile("api/metainfo/tv/(\\d+)/video/?").matcher(p)).matches()) {
            Map<String, Object> item = moreTvItem(Long.parseLong(x.group(1)));
            if (item == null) return Resp.notFound();
            List<Object> results = new ArrayList<>();
            for (Map<String, Object> v : moreTvVideos(item)) {
                Map<String, Object> r = new LinkedHashMap<>(v);
                r.remove("seconds");
                r.put("picture_url", req.base + "/img/still/mtv" + v.get("id") + ".png");
                r.put("thumbnail_url", req.base + "/img/thumb/mtv" + v.get("id") + ".png");
                results.add(r);
            }
            return Resp.json(obj("count", results.size(), "results", results));
        }
        if ((x = Pattern.compile("api/play/options/(\\d+)/?").matcher(p)).matches()) {
            long videoId = Long.parseLong(x.group(1));
            Map<String, Object> item = moreTvItem(videoId / 1000);
            if (item != null)
                for (Map<String, Object> v : moreTvVideos(item))
                    if (str(v.get("id")).equals(x.group(1)))
                        return Resp.json(obj("video_balancer", obj("default",
                                req.base + "/hls/mtv" + videoId + "/" + v.get("seconds") + "/-/index.m3u8")));
            return Resp.notFound();
        }
        if (p.matches("api/stats/(start|heartbeat)/?") && "POST".equals(req.method)) {
            Object body;
            try {
                body = req.body.isEmpty() ? null : Json.parse(req.body);
            } catch (RuntimeException e) {
                body = null;
            }
            if (!(body instanceof Map) || map(body).get("video_id") == null)
                return new Resp(400, "application/json", "{\"video_id\":[\"This field is required.\"]}".getBytes(StandardCharsets.UTF_8));
            return Resp.json(obj("status", "ok"));
        }
        return Resp.notFound();
    }

    private String groupModel(Object group) {
        for (Object t : list(map(data.get("moretv")).get("tabs")))
            for (Object r : list(map(t).get("resources")))
                if (String.valueOf(map(r).get("group")).equals(String.valueOf(group))) return str(map(r).get("model"));
        return null;
    }

    private List<Object> groupItems(Object group) {
        Object items = map(map(data.get("moretv")).get("groups")).get(String.valueOf(group));
        return items == null ? new ArrayList<>() : list(items);
    }

    private Map<String, Object> moreTvItem(long id) {
        for (Object o : list(map(data.get("moretv")).get("items")))
            if (num(map(o).get("id")).longValue() == id) return map(o);
        return null;
    }

    /**
     * The videos of an item: one film, or the episodes of its seasons; ids are item id * 1000 +
     * season * 100 + episode, as strings.
     */
    private static List<Map<String, Object>> moreTvVideos(Map<String, Object> item) {
        List<Map<String, Object>> out = new ArrayList<>();
        long id = num(item.get("id")).longValue();
        if (item.get("seasons") == null) {
            out.add(obj("id", String.valueOf(id * 1000), "title", item.get("title"), "description", item.get("description"),
                    "seconds", 95 * 60));
            return out;
        }
        List<Object> seasons = list(item.get("seasons"));
        for (int s = 1; s <= seasons.size(); s++)
            for (int e = 1; e <= num(seasons.get(s - 1)).intValue(); e++)
                out.add(obj("id", String.valueOf(id * 1000 + s * 100 + e),
                        "title", item.get("title") + ": season " + s + ", episode " + e,
                        "description", item.get("description"), "season", s, "episode", e, "seconds", 45 * 60));
        return out;
    }

    private static String picture(Req req, Map<String, Object> item) {
        return req.base + "/img/poster/mtv" + item.get("id") + ".png";
    }

    private static Map<String, Object> card(Req req, Map<String, Object> item) {
        return obj("object_id", item.get("id"), "object", obj("name", item.get("title"),
                "description", item.get("description"), "picture", picture(req, item)));
    }

    private static Map<String, Object> promo(Req req, Map<String, Object> item, int position) {
        return obj("id", position, "target", "/metainfo/tv/" + item.get("id") + "/", "title", item.get("title"),
                "description", item.get("description"), "picture", req.base + "/img/promo/mtv" + item.get("id") + ".png");
    }

    //----------------------------------------------------------------------------------------------
    // Images and streams
    //----------------------------------------------------------------------------------------------

    /** img/KIND/NAME.png: a solid PNG; group pictures take the group colour. */
    private Resp image(String path) {
        Matcher x = Pattern.compile("img/([a-z-]+)/([A-Za-z0-9_-]+)\\.(png|jpg)").matcher(path);
        if (!x.matches()) return Resp.notFound();
        String kind = x.group(1), name = x.group(2);
        int rgb = Media.colourOf(kind + "/" + name);
        if (kind.equals("group"))
            for (Object g : list(data.get("groups")))
                if (String.valueOf(map(g).get("id")).equals(name))
                    rgb = Integer.parseInt(str(map(g).get("color")).substring(1), 16);
        int w, h;
        switch (kind) {
            case "poster": w = 120; h = 180; break;
            case "promo": case "still": w = 320; h = 180; break;
            case "thumb": w = 160; h = 90; break;
            case "logo-s": w = 32; h = 32; break;
            case "logo-m": w = 64; h = 64; break;
            default: w = 128; h = 128;
        }
        return new Resp(200, "image/png", Media.png(w, h, rgb));
    }

    /** hls/ID/SECONDS/LANGUAGES/FILE: SECONDS 0 is live; LANGUAGES "-" or "ru,en" (audio renditions). */
    private Resp stream(String path) {
        Matcher x = Pattern.compile("hls/([a-z0-9-]+)/(\\d+)/([a-z,-]+)/([a-z0-9_.]+)").matcher(path);
        if (!x.matches()) return Resp.notFound();
        long seconds = Long.parseLong(x.group(2));
        String[] languages = x.group(3).equals("-") ? new String[0] : x.group(3).split(",");
        String file = x.group(4);
        int segment = num(data.get("segment_seconds")).intValue();
        String playlist = null;
        if (file.equals("index.m3u8") && languages.length > 0) playlist = Media.masterPlaylist(languages);
        else if (file.equals("index.m3u8") || file.equals("video.m3u8"))
            playlist = Media.mediaPlaylist("v_", seconds, segment, System.currentTimeMillis());
        else if (file.startsWith("audio_") && file.endsWith(".m3u8")) {
            String lang = file.substring(6, file.length() - 5);
            if (java.util.Arrays.asList(languages).contains(lang))
                playlist = Media.mediaPlaylist("a_" + lang + "_", seconds, segment, System.currentTimeMillis());
        } else if (file.endsWith(".ts")) {
            return new Resp(200, "video/mp2t", Media.segment());
        }
        if (playlist == null) return Resp.notFound();
        return new Resp(200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
    }

    //----------------------------------------------------------------------------------------------
    // Helpers over the parsed JSON
    //----------------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o == null ? new LinkedHashMap<>() : (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    static List<Object> arr(Object... values) {
        List<Object> l = new ArrayList<>();
        Collections.addAll(l, values);
        return l;
    }

    static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    static Number num(Object o) {
        return o instanceof Number ? (Number) o : o == null ? 0 : Double.valueOf(String.valueOf(o));
    }

    static boolean bool(Object o) {
        return Boolean.TRUE.equals(o);
    }

    private static int parseInt(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static long parseLong(String s) {
        try {
            return s == null ? -1 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
