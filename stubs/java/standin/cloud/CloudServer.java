/*
 * Stand-in for the app's cloud server, which can't be had here: the sign-in, custom-tone,
 * firmware-release and privacy-policy service behind cloud/network/*API.java (base address plus
 * the "/api" rest suffix), the firmware file download of device/FirmwareUpdateService
 * ("/getrelease", no suffix) and the jam-track zips of ui/music/presenter/JamTrackCategoriesPresenter.
 * A small working server on loopback (the JDK's com.sun.net.httpserver): it keeps accounts, tokens,
 * tones with their blobs, ratings, favourites, firmware releases with their files, pages (a
 * release's update information) and a privacy policy in memory, per instance, and answers in the JSON envelope the app's response classes parse.
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudServer {
    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_API_KEY = "YOUR_API_KEY";
    /** The app's rest suffix: every API endpoint is served under it. */
    public static final String API_PREFIX = "/api";
    /** Jam-track zips are served as JAM_PREFIX + file name from the jam folder. */
    public static final String JAM_PREFIX = "/tracks/";
    /** Pages (such as a release's update information) are served as PAGE_PREFIX + name. */
    public static final String PAGE_PREFIX = "/pages/";
    public static final String PRIVACY_POLICY_REF_KEY = "privacypolicy_body";
    public static final String PRIVACY_POLICY_HTML = "<html><body><h2>Privacy policy</h2>"
            + "<p>Amp Remote keeps your user name, e-mail address and the tones you save or publish"
            + " on its server. They are used only to run the service and are never sold.</p></body></html>";

    /** The failure word, a constant of the app's Result.Status enum. */
    static final String STATUS_FAIL = "FAIL";
    static final int CODE_OK = 0;
    static final int CODE_FAILURE = 1;
    static final int CODE_INVALID_API_KEY = 15876;
    static final int CODE_INVALID_TOKEN = 15878;
    static final int CODE_INVALID_CREDENTIALS = 15879;

    private static final String[] SEARCH_FIELDS = {"name", "author", "song", "band", "guitarist", "style"};
    private static final String[] UNKEPT_TONE_FIELDS = {"users_feeling", "amp", "pickup_pos", "match", "rank",
            "pickup", "featured", "link_source", "hardware", "link_id"};
    private static final Pattern PART_NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");

    private static class Account {
        int id;
        String name;
        String password;
        String email;
    }

    private static class StoredTone {
        long id;
        String owner;
        int revision;
        boolean isPublic;
        byte[] blob;
        JsonObject meta;
        String midiId;
        long posted;
        int downloads;
        final Map<String, Integer> ratings = new HashMap<>();
    }

    private static class Release {
        String id;
        long midiId;
        String version;
        byte[] file;
        String description;
        String releaseDate;
        String preUpdateUrl;
        String postUpdateUrl;
        String md5;
    }

    /** A computed HTTP answer: status, content type and body. */
    private static class Reply {
        final int httpStatus;
        final String contentType;
        final byte[] body;

        Reply(int httpStatus, String contentType, byte[] body) {
            this.httpStatus = httpStatus;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Token to user name. */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<Long, StoredTone> tones = new TreeMap<>();
    private final Map<String, Set<Long>> favourites = new HashMap<>();
    /** "artist|song" to the id the song search hands out as searched_song_id. */
    private final Map<String, String> songIds = new HashMap<>();
    private final List<Release> releases = new ArrayList<>();
    /** Page name to its HTML. */
    private final Map<String, String> pages = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextToneId = 1;
    private int nextAccountId = 1;
    private int nextReleaseId = 1;
    private String apiKey = DEFAULT_API_KEY;
    private File jamFolder;
    private HttpServer httpServer;
    private ExecutorService executor;

    /**
     * Starts a server on 127.0.0.1:port. The JDK's server socket channel is opened with
     * SO_REUSEADDR (the NIO default on Linux and macOS), so a test can restart on the same port.
     */
    public static CloudServer start(int port) throws IOException {
        CloudServer server = new CloudServer();
        server.httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "CloudServer");
            thread.setDaemon(true);
            return thread;
        });
        server.httpServer.setExecutor(server.executor);
        server.httpServer.createContext("/", server::handle);
        server.httpServer.start();
        return server;
    }

    public static CloudServer start() throws IOException {
        return start(DEFAULT_PORT);
    }

    public void stop() {
        httpServer.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    /** Usage: CloudServer [port] [jam zip folder] */
    public static void main(String[] args) throws IOException {
        CloudServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        if (args.length > 1) {
            server.setJamFolder(new File(args[1]));
        }
        System.out.println("Cloud stand-in listening on http://127.0.0.1:" + server.getPort());
    }

    // ---------------------------------------------------------------- methods for tests and the start

    /** The key that login, create, reset password and the privacy policy accept. */
    public synchronized void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /** The folder whose files are served as JAM_PREFIX + file name. */
    public synchronized void setJamFolder(File jamFolder) {
        this.jamFolder = jamFolder;
    }

    /** Makes an account as /user/create does; returns false if the name is taken. */
    public synchronized boolean addAccount(String name, String password, String email) {
        if (accounts.containsKey(name)) {
            return false;
        }
        Account account = new Account();
        account.id = nextAccountId++;
        account.name = name;
        account.password = password;
        account.email = email;
        accounts.put(name, account);
        return true;
    }

    /** Makes every token handed to this user invalid (code 15878 on its next request). */
    public synchronized void expireTokens(String userName) {
        tokens.values().removeIf(userName::equals);
    }

    /** Stores a tone as an upload by owner would (published if isPublic); returns its id. */
    public synchronized long addTone(String owner, byte[] preset, boolean isPublic) {
        return newTone(owner, preset, isPublic).id;
    }

    /**
     * Adds a firmware release for a device MIDI id; md5Checksum and filesize are computed from the
     * file. Returns the release id (the "rid" of /getrelease).
     */
    public synchronized String addRelease(long midiId, String version, byte[] file, String description,
            String releaseDate, String preUpdateUrl, String postUpdateUrl) {
        Release release = new Release();
        release.id = String.valueOf(nextReleaseId++);
        release.midiId = midiId;
        release.version = version;
        release.file = file.clone();
        release.description = description;
        release.releaseDate = releaseDate;
        release.preUpdateUrl = preUpdateUrl;
        release.postUpdateUrl = postUpdateUrl;
        try {
            // 32 lowercase hex digits
            release.md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(file)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        releases.add(release);
        return release.id;
    }

    /** Serves the HTML as a page (any query ignored); returns its address. */
    public synchronized String addPage(String name, String html) {
        pages.put(name, html);
        return "http://127.0.0.1:" + getPort() + PAGE_PREFIX + name;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Reply reply;
            try {
                reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        parseForm(exchange.getRequestURI().getRawQuery()),
                        exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.httpStatus, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized Reply route(String method, String path, Map<String, String> query, String contentType,
            byte[] body) {
        if (path.equals("/getrelease")) {
            return getRelease(query);
        }
        if (path.startsWith(JAM_PREFIX)) {
            return jamZip(path.substring(JAM_PREFIX.length()));
        }
        if (path.startsWith(PAGE_PREFIX) && pages.containsKey(path.substring(PAGE_PREFIX.length()))) {
            return new Reply(200, "text/html; charset=utf-8",
                    pages.get(path.substring(PAGE_PREFIX.length())).getBytes(StandardCharsets.UTF_8));
        }
        if (!path.startsWith(API_PREFIX + "/")) {
            return notFound();
        }
        String endpoint = path.substring(API_PREFIX.length());
        boolean post = method.equals("POST");
        if (endpoint.equals("/login") && post) {
            return login(parseForm(new String(body, StandardCharsets.ISO_8859_1)));
        }
        if (endpoint.equals("/user/create") && post) {
            return createUser(parseForm(new String(body, StandardCharsets.ISO_8859_1)));
        }
        if (endpoint.equals("/customtone/tone") && post) {
            return upload(parseMultipart(contentType, body));
        }
        if (post) {
            return new Reply(405, "text/plain", new byte[0]);
        }
        switch (endpoint) {
            case "/user/reset_password":
                return resetPassword(query);
            case "/asset/data":
                return asset(query);
            case "/customtone/tones":
                return listTones(query);
            case "/customtone/tone":
                return downloadTone(query);
            case "/customtone/share":
                return share(query);
            case "/customtone/delete":
                return delete(query);
            case "/customtone/rate":
                return rate(query, false);
            case "/customtone/unrate":
                return rate(query, true);
            case "/customtone/favorite":
                return favourite(query);
            case "/release/list":
                return listReleases(query);
            default:
                return notFound();
        }
    }

    // ---------------------------------------------------------------- accounts

    private Reply login(Map<String, String> form) {
        if (!apiKey.equals(form.get("apikey"))) {
            return fail(CODE_INVALID_API_KEY, "Invalid API key.");
        }
        Account account = accounts.get(form.get("user"));
        if (account == null || !account.password.equals(form.get("pass"))) {
            return fail(CODE_INVALID_CREDENTIALS, "Invalid user name or password.");
        }
        return ok(tokenData(account.name));
    }

    private Reply createUser(Map<String, String> form) {
        if (!apiKey.equals(form.get("apikey"))) {
            return fail(CODE_INVALID_API_KEY, "Invalid API key.");
        }
        String name = form.get("user");
        String password = form.get("password");
        String email = form.get("email");
        if (isEmpty(name) || isEmpty(password) || isEmpty(email)) {
            return fail(CODE_FAILURE, "User name, password and e-mail are required.");
        }
        if (!addAccount(name, password, email)) {
            return fail(CODE_FAILURE, "The user name " + name + " is already taken.");
        }
        return ok(tokenData(name));
    }

    private Reply resetPassword(Map<String, String> query) {
        if (!apiKey.equals(query.get("apikey"))) {
            return fail(CODE_INVALID_API_KEY, "Invalid API key.");
        }
        Account account = accounts.get(query.get("user"));
        if (account == null || !account.email.equalsIgnoreCase(String.valueOf(query.get("email")))) {
            return fail(CODE_FAILURE, "No account with this user name and e-mail.");
        }
        JsonObject data = new JsonObject();
        data.addProperty("reset", 1);
        return ok(data);
    }

    private Reply asset(Map<String, String> query) {
        if (!apiKey.equals(query.get("apikey"))) {
            return fail(CODE_INVALID_API_KEY, "Invalid API key.");
        }
        if (!PRIVACY_POLICY_REF_KEY.equals(query.get("refkey"))) {
            return fail(CODE_FAILURE, "Unknown asset.");
        }
        JsonObject data = new JsonObject();
        data.addProperty("data", PRIVACY_POLICY_HTML);
        return ok(data);
    }

    private JsonObject tokenData(String name) {
        String token = new BigInteger(130, random).toString(32);
        tokens.put(token, name);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return data;
    }

    /** The user of a valid token, or null. */
    private String user(Map<String, String> query) {
        String token = query.get("token");
        return token == null ? null : tokens.get(token);
    }

    private static Reply invalidToken() {
        return fail(CODE_INVALID_TOKEN, "Your session has expired. Please log in again.");
    }

    // ---------------------------------------------------------------- tones

    private Reply upload(Map<String, byte[]> parts) {
        String user = parts.containsKey("token") ? tokens.get(text(parts.get("token"))) : null;
        if (user == null) {
            return invalidToken();
        }
        byte[] blob = parts.get("upload");
        if (blob == null) {
            return fail(CODE_FAILURE, "No tone was uploaded.");
        }
        StoredTone tone;
        if (parts.containsKey("id")) {
            tone = tones.get(parseId(text(parts.get("id"))));
            if (tone == null || !tone.owner.equals(user)) {
                return fail(CODE_FAILURE, "Tone not found.");
            }
            tone.revision++;
            setBlob(tone, blob);
        } else {
            tone = newTone(user, blob, "1".equals(parts.containsKey("public") ? text(parts.get("public")) : null));
        }
        JsonObject data = new JsonObject();
        data.addProperty("tone_id", String.valueOf(tone.id));
        data.addProperty("revisions_id", tone.revision);
        return ok(data);
    }

    private StoredTone newTone(String owner, byte[] blob, boolean isPublic) {
        StoredTone tone = new StoredTone();
        tone.id = nextToneId++;
        tone.owner = owner;
        tone.revision = 1;
        tone.isPublic = isPublic;
        tone.posted = System.currentTimeMillis() / 1000;
        setBlob(tone, blob);
        tones.put(tone.id, tone);
        return tone;
    }

    /** Keeps the bytes verbatim and reads the meta of the preset JSON {"data":{"meta":{...}}}. */
    private static void setBlob(StoredTone tone, byte[] blob) {
        tone.blob = blob.clone();
        tone.meta = new JsonObject();
        tone.midiId = "";
        try {
            JsonObject data = new JsonParser().parse(new String(blob, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("data");
            if (data.get("meta") != null && data.get("meta").isJsonObject()) {
                tone.meta = data.getAsJsonObject("meta");
            }
            tone.midiId = asString(data.get("device"));
        } catch (RuntimeException notPresetJson) {
            // not a JSON preset: the bytes are still kept, with no meta
        }
    }

    private Reply downloadTone(Map<String, String> query) {
        if (user(query) == null) {
            return new Reply(401, "text/plain", new byte[0]);
        }
        StoredTone tone = tones.get(parseId(query.get("id")));
        if (tone == null) {
            return notFound();
        }
        tone.downloads++;
        return new Reply(200, "application/octet-stream", tone.blob);
    }

    private Reply listTones(Map<String, String> query) {
        String user = user(query);
        if (user == null) {
            return invalidToken();
        }
        List<JsonObject> found = new ArrayList<>();
        if ("1".equals(query.get("mytones"))) {
            boolean favouritesOnly = "1".equals(query.get("favorites"));
            for (StoredTone tone : tones.values()) {
                if (favouritesOnly ? isFavourite(user, tone) : tone.owner.equals(user)) {
                    found.add(toneJson(tone, user, "", false));
                }
            }
        } else if (query.containsKey("search")) {
            String keyword = query.get("search").trim().toLowerCase(Locale.ROOT);
            for (StoredTone tone : tones.values()) {
                if (tone.isPublic && matchesKeyword(tone, keyword)) {
                    found.add(toneJson(tone, user, "", false));
                }
            }
        } else {
            found = songSearch(user, query);
        }
        int records = found.size();
        try {
            records = Math.min(records, Integer.parseInt(query.get("records")));
        } catch (NumberFormatException noRecords) {
            // all of them
        }
        JsonArray list = new JsonArray();
        for (JsonObject tone : found.subList(0, Math.max(records, 0))) {
            list.add(tone);
        }
        JsonObject data = new JsonObject();
        data.add("tones", list);
        data.addProperty("count", found.size());
        return ok(data);
    }

    private static boolean matchesKeyword(StoredTone tone, String keyword) {
        for (String field : SEARCH_FIELDS) {
            if (metaField(tone, field).toLowerCase(Locale.ROOT).contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Public tones whose song, band or style equals (ignoring case) the song, artist or genre asked
     * for; tones matching both song and artist come first and are "recommended".
     */
    private List<JsonObject> songSearch(String user, Map<String, String> query) {
        String artist = query.containsKey("artist") ? query.get("artist").trim() : "";
        String song = query.containsKey("song") ? query.get("song").trim() : "";
        String genre = query.containsKey("genre") ? query.get("genre").trim() : "";
        String songKey = (artist + "|" + song).toLowerCase(Locale.ROOT);
        String songId = songIds.computeIfAbsent(songKey, key -> String.valueOf(songIds.size() + 1));
        List<List<JsonObject>> byScore = new ArrayList<>();
        for (int score = 0; score < 4; score++) {
            byScore.add(new ArrayList<>());
        }
        for (StoredTone tone : tones.values()) {
            boolean songMatch = !song.isEmpty() && song.equalsIgnoreCase(metaField(tone, "song"));
            boolean artistMatch = !artist.isEmpty() && artist.equalsIgnoreCase(metaField(tone, "band"));
            boolean genreMatch = !genre.isEmpty() && genre.equalsIgnoreCase(metaField(tone, "style"));
            if (!tone.isPublic || !(songMatch || artistMatch || genreMatch)) {
                continue;
            }
            int score = songMatch && artistMatch ? 0 : songMatch ? 1 : artistMatch ? 2 : 3;
            byScore.get(score).add(toneJson(tone, user, songId, score == 0));
        }
        List<JsonObject> found = new ArrayList<>();
        for (List<JsonObject> group : byScore) {
            found.addAll(group);
        }
        return found;
    }

    /** A tone as cloud/tones/Tone.java reads it: every field a string. */
    private JsonObject toneJson(StoredTone tone, String user, String searchedSongId, boolean recommended) {
        JsonObject json = new JsonObject();
        json.addProperty("id", String.valueOf(tone.id));
        json.addProperty("revisions_id", String.valueOf(tone.revision));
        json.addProperty("name", metaField(tone, "name"));
        String author = metaField(tone, "author");
        json.addProperty("author", author.isEmpty() ? tone.owner : author);
        json.addProperty("song", metaField(tone, "song"));
        json.addProperty("band", metaField(tone, "band"));
        json.addProperty("guitarist", metaField(tone, "guitarist"));
        json.addProperty("style", metaField(tone, "style"));
        json.addProperty("sub_style", metaField(tone, "substyle"));
        json.addProperty("comments", metaField(tone, "comments"));
        json.addProperty("rating", averageRating(tone));
        Integer usersRating = tone.ratings.get(user);
        json.addProperty("users_rating", usersRating == null ? "" : String.valueOf(usersRating));
        json.addProperty("favorite", isFavourite(user, tone) ? "1" : "0");
        json.addProperty("recommended", recommended ? "1" : "0");
        json.addProperty("status", tone.isPublic ? "public" : "private");
        json.addProperty("searched_song_id", searchedSongId);
        json.addProperty("midi_id", tone.midiId);
        Account owner = accounts.get(tone.owner);
        json.addProperty("users_id", owner == null ? "" : String.valueOf(owner.id));
        json.addProperty("downloads", String.valueOf(tone.downloads));
        json.addProperty("posted", String.valueOf(tone.posted));
        json.addProperty("tone_url", shareUrl(tone));
        for (String field : UNKEPT_TONE_FIELDS) {
            json.addProperty(field, "");
        }
        return json;
    }

    private static String averageRating(StoredTone tone) {
        if (tone.ratings.isEmpty()) {
            return "";
        }
        int sum = 0;
        for (int rating : tone.ratings.values()) {
            sum += rating;
        }
        return String.valueOf((float) sum / tone.ratings.size());
    }

    private boolean isFavourite(String user, StoredTone tone) {
        Set<Long> set = favourites.get(user);
        return set != null && set.contains(tone.id);
    }

    /** The app's tone link: its scheme, and the id after the only '='. */
    private static String shareUrl(StoredTone tone) {
        return "amplifi://tone?id=" + tone.id;
    }

    private Reply share(Map<String, String> query) {
        if (user(query) == null) {
            return invalidToken();
        }
        StoredTone tone = tones.get(parseId(query.get("id")));
        if (tone == null) {
            return fail(CODE_FAILURE, "Tone not found.");
        }
        JsonObject data = statusData();
        data.addProperty("url", shareUrl(tone));
        return ok(data);
    }

    private Reply delete(Map<String, String> query) {
        String user = user(query);
        if (user == null) {
            return invalidToken();
        }
        StoredTone tone = tones.get(parseId(query.get("id")));
        if (tone == null) {
            return fail(CODE_FAILURE, "Tone not found.");
        }
        if (!tone.owner.equals(user)) {
            return fail(CODE_FAILURE, "Only the author can delete this tone.");
        }
        tones.remove(tone.id);
        for (Set<Long> set : favourites.values()) {
            set.remove(tone.id);
        }
        return ok(statusData());
    }

    private Reply rate(Map<String, String> query, boolean clear) {
        String user = user(query);
        if (user == null) {
            return invalidToken();
        }
        StoredTone tone = tones.get(parseId(query.get("id")));
        if (tone == null) {
            return fail(CODE_FAILURE, "Tone not found.");
        }
        if (clear) {
            tone.ratings.remove(user);
        } else {
            int rating;
            try {
                rating = Integer.parseInt(query.get("rating"));
            } catch (NumberFormatException e) {
                rating = 0;
            }
            if (rating < 1 || rating > 5) {
                return fail(CODE_FAILURE, "A rating must be 1 to 5.");
            }
            tone.ratings.put(user, rating);
        }
        JsonObject data = statusData();
        data.addProperty("rating", averageRating(tone));
        return ok(data);
    }

    private Reply favourite(Map<String, String> query) {
        String user = user(query);
        if (user == null) {
            return invalidToken();
        }
        StoredTone tone = tones.get(parseId(query.get("id")));
        if (tone == null) {
            return fail(CODE_FAILURE, "Tone not found.");
        }
        Set<Long> set = favourites.computeIfAbsent(user, key -> new HashSet<>());
        if ("1".equals(query.get("remove"))) {
            set.remove(tone.id);
        } else {
            set.add(tone.id);
        }
        return ok(statusData());
    }

    private static JsonObject statusData() {
        JsonObject data = new JsonObject();
        data.addProperty("status", "ok");
        return data;
    }

    // ---------------------------------------------------------------- firmware and jam tracks

    private Reply listReleases(Map<String, String> query) {
        if (user(query) == null) {
            return invalidToken();
        }
        long midiId = parseId(query.get("midi_id"));
        JsonArray list = new JsonArray();
        for (Release release : releases) {
            if (release.midiId != midiId) {
                continue;
            }
            JsonObject json = new JsonObject();
            json.addProperty("id", release.id);
            json.addProperty("version", release.version);
            json.addProperty("description", release.description);
            json.addProperty("release_date", release.releaseDate);
            json.addProperty("filesize", release.file.length);
            json.addProperty("md5Checksum", release.md5);
            json.addProperty("pre_update_url", release.preUpdateUrl);
            json.addProperty("post_update_url", release.postUpdateUrl);
            list.add(json);
        }
        JsonObject data = new JsonObject();
        data.add("releases", list);
        return ok(data);
    }

    private Reply getRelease(Map<String, String> query) {
        String token = query.get("usid");
        if (token == null || !tokens.containsKey(token)) {
            return new Reply(403, "text/plain", new byte[0]);
        }
        for (Release release : releases) {
            if (release.id.equals(query.get("rid"))) {
                return new Reply(200, "application/octet-stream", release.file);
            }
        }
        return notFound();
    }

    private Reply jamZip(String name) {
        if (jamFolder == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..")) {
            return notFound();
        }
        File file = new File(jamFolder, name);
        if (!file.isFile()) {
            return notFound();
        }
        try {
            return new Reply(200, "application/zip", Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return new Reply(500, "text/plain", new byte[0]);
        }
    }

    // ---------------------------------------------------------------- envelope and parsing

    private static Reply ok(JsonObject data) {
        return envelope("OK", CODE_OK, "OK", data);
    }

    /** A failure carries no data, so the sync's unchecked getData() stops instead of seeing no tones. */
    private static Reply fail(int code, String text) {
        return envelope(STATUS_FAIL, code, text, null);
    }

    private static Reply envelope(String status, int code, String text, JsonObject data) {
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        result.addProperty("code", String.valueOf(code));
        result.addProperty("string", text);
        if (data != null) {
            result.add("data", data);
        }
        JsonObject root = new JsonObject();
        root.add("result", result);
        return new Reply(200, "application/json; charset=UTF-8", root.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain", new byte[0]);
    }

    private static String metaField(StoredTone tone, String key) {
        return asString(tone.meta.get(key));
    }

    private static String asString(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return "";
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** The id as a number, or -1 when missing or not a number. */
    private static long parseId(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String text(byte[] part) {
        return new String(part, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    /** Decodes a query string or form-urlencoded body; the first value of a name wins. */
    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String name = decode(equals < 0 ? pair : pair.substring(0, equals));
            String value = equals < 0 ? "" : decode(pair.substring(equals + 1));
            values.putIfAbsent(name, value);
        }
        return values;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException notEncoded) {
            return value;
        }
    }

    /** Splits a multipart/form-data body into its parts' bytes by their names. */
    private static Map<String, byte[]> parseMultipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String boundary = null;
        for (String parameter : String.valueOf(contentType).split(";")) {
            parameter = parameter.trim();
            if (parameter.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = parameter.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return parts;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int position = indexOf(body, delimiter, 0);
        while (position >= 0) {
            int start = position + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd < 0) {
                break;
            }
            int end = indexOf(body, nextDelimiter, headersEnd + headerEnd.length);
            if (end < 0) {
                break;
            }
            Matcher name = PART_NAME.matcher(new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1));
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + headerEnd.length, end));
            }
            position = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
