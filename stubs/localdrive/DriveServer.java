// Stand-in for the Google Drive service: a small local server answering the Drive v3 calls that
// the app's Drive sync makes through the real Drive client (google-api-services-drive), written
// for this project from those calls. It listens on 127.0.0.1 only and keeps the files in a
// directory: <id> holds a file's content, <id>.properties its name, space and times.
package localdrive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Answers, under http://127.0.0.1:PORT/:
 * <ul>
 * <li>GET drive/v3/files?spaces=&amp;q=name = '...'&amp;orderBy=modifiedTime desc&amp;pageSize=&amp;pageToken=
 * (files list; the query may only test the name);</li>
 * <li>POST upload/drive/v3/files?uploadType=resumable (create) and PATCH, or POST with
 * X-HTTP-Method-Override: PATCH, upload/drive/v3/files/ID?uploadType=resumable (update): each
 * answers with the Location of an upload session, to which the content is PUT with a
 * Content-Range;</li>
 * <li>GET drive/v3/files/ID?alt=media (download; a Range is honoured);</li>
 * <li>DELETE drive/v3/files/ID.</li>
 * </ul>
 * Every call needs an "Authorization: Bearer ..." header; any token is taken.
 */
public class DriveServer {
    /**
     * Only a single name equality matches here, so a query with 'and', 'contains', 'trashed' or
     * any other term gets 400, while Drive's search language accepts all of them.
     */
    private static final Pattern NAME_QUERY = Pattern.compile("\\s*name\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'\\s*");

    private final File directory;
    private final HttpServer server;
    private final Map<String, Properties> uploads = new ConcurrentHashMap<>();

    private DriveServer(File directory, int port) throws IOException {
        this.directory = directory;
        directory.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, error(500, String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
    }

    /** Starts a server on the port (0: any free one) that keeps its files in the directory. */
    public static DriveServer start(int port, File directory) throws IOException {
        DriveServer driveServer = new DriveServer(directory, port);
        driveServer.server.start();
        return driveServer;
    }

    /** java -cp target/classes localdrive.DriveServer [PORT [DIRECTORY]] (8090, ./drive-files). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File directory = new File(args.length > 1 ? args[1] : "drive-files");
        DriveServer driveServer = start(port, directory);
        System.out.println("Drive server on " + driveServer.getRootUrl() + ", files in " + directory.getAbsolutePath());
    }

    /** The root URL the Drive client is given. */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (override != null) {
            method = override;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Any token after "Bearer " is accepted, whereas Drive checks the token and answers 401
        // when it is invalid or expired.
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            send(exchange, 401, error(401, "Login Required."));
            return;
        }

        if (path.equals("/drive/v3/files") && method.equals("GET")) {
            list(exchange, query);
        } else if (path.equals("/upload/drive/v3/files") && query.containsKey("upload_id")) {
            receiveContent(exchange, query.get("upload_id"));
        } else if (path.equals("/upload/drive/v3/files") && method.equals("POST")) {
            startUpload(exchange, null);
        } else if (path.startsWith("/upload/drive/v3/files/") && method.equals("PATCH")) {
            startUpload(exchange, path.substring("/upload/drive/v3/files/".length()));
        } else if ((path.startsWith("/drive/v3/files/") || path.startsWith("/download/drive/v3/files/"))
                && method.equals("GET") && "media".equals(query.get("alt"))) {
            download(exchange, path.substring(path.lastIndexOf('/') + 1));
        } else if (path.startsWith("/drive/v3/files/") && method.equals("DELETE")) {
            String id = path.substring("/drive/v3/files/".length());
            if (metadata(id) == null) {
                send(exchange, 404, error(404, "File not found: " + id + "."));
                return;
            }
            new File(directory, id).delete();
            new File(directory, id + ".properties").delete();
            exchange.sendResponseHeaders(204, -1);
        } else {
            // Every call not routed above gets 400 here, including a metadata GET of one file
            // without alt=media and a metadata-only PATCH of /drive/v3/files/ID, both of which
            // Drive answers.
            send(exchange, 400, error(400, "Not answered here: " + method + " " + path));
        }
    }

    private void list(HttpExchange exchange, Map<String, String> query) throws IOException {
        String space = query.getOrDefault("spaces", "drive");
        String name = null;
        String q = query.get("q");
        if (q != null) {
            Matcher matcher = NAME_QUERY.matcher(q);
            if (!matcher.matches()) {
                send(exchange, 400, error(400, "Invalid Value: q"));
                return;
            }
            name = matcher.group(1).replaceAll("\\\\(.)", "$1");
        }

        List<Properties> found = new ArrayList<>();
        File[] files = directory.listFiles((dir, fileName) -> fileName.endsWith(".properties"));
        for (File file : files == null ? new File[0] : files) {
            Properties properties = metadata(file.getName().replace(".properties", ""));
            if (properties != null && space.equals(properties.getProperty("space"))
                    && (name == null || name.equals(properties.getProperty("name")))) {
                found.add(properties);
            }
        }
        String orderBy = query.getOrDefault("orderBy", "");
        // Only modifiedTime is sorted on; any other orderBy key leaves the files in
        // directory-listing order, while Drive also sorts by keys such as name or createdTime.
        if (orderBy.startsWith("modifiedTime")) {
            Comparator<Properties> byTime = Comparator.comparingLong(p -> Long.parseLong(p.getProperty("modified")));
            found.sort(orderBy.endsWith(" desc") ? byTime.reversed() : byTime);
        }

        // The page token is a plain offset into the matched list, so a file saved between two page
        // requests can shift the pages. pageSize is not capped here, unlike Drive, which limits it
        // to 1000.
        int start = Integer.parseInt(query.getOrDefault("pageToken", "0"));
        int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "100"));
        int end = Math.min(found.size(), start + pageSize);
        StringBuilder json = new StringBuilder("{\"kind\":\"drive#fileList\",");
        if (end < found.size()) {
            json.append("\"nextPageToken\":\"").append(end).append("\",");
        }
        json.append("\"files\":[");
        for (int i = start; i < end; i++) {
            json.append(i > start ? "," : "").append(fileJson(found.get(i)));
        }
        send(exchange, 200, json.append("]}").toString());
    }

    /** Opens an upload session for a new file (id null) or for the content of an existing one. */
    private void startUpload(HttpExchange exchange, String id) throws IOException {
        Properties properties;
        if (id == null) {
            String body = new String(readBody(exchange), StandardCharsets.UTF_8);
            properties = new Properties();
            properties.setProperty("id", UUID.randomUUID().toString().replace("-", ""));
            properties.setProperty("name", jsonString(body, "name", "Untitled"));
            properties.setProperty("mimeType", jsonString(body, "mimeType", "application/octet-stream"));
            Matcher parents = Pattern.compile("\"parents\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(body);
            properties.setProperty("space",
                    parents.find() && parents.group(1).contains("\"appDataFolder\"") ? "appDataFolder" : "drive");
            properties.setProperty("created", Long.toString(System.currentTimeMillis()));
        } else {
            readBody(exchange);
            properties = metadata(id);
            if (properties == null) {
                send(exchange, 404, error(404, "File not found: " + id + "."));
                return;
            }
        }
        String uploadId = UUID.randomUUID().toString().replace("-", "");
        uploads.put(uploadId, properties);
        exchange.getResponseHeaders().set("Location",
                getRootUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
        exchange.sendResponseHeaders(200, -1);
    }

    /** Takes a chunk "bytes FIRST-LAST/TOTAL" of an upload session; the last one saves the file. */
    private void receiveContent(HttpExchange exchange, String uploadId) throws IOException {
        Properties properties = uploads.get(uploadId);
        if (properties == null) {
            send(exchange, 404, error(404, "No upload session " + uploadId + "."));
            return;
        }
        byte[] bytes = readBody(exchange);
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        long first = 0;
        long total = bytes.length;
        Matcher matcher = Pattern.compile("bytes (?:(\\d+)-\\d+|\\*)/(\\d+|\\*)").matcher(range == null ? "" : range);
        if (matcher.matches()) {
            first = matcher.group(1) == null ? 0 : Long.parseLong(matcher.group(1));
            total = matcher.group(2).equals("*") ? -1 : Long.parseLong(matcher.group(2));
        }
        File part = new File(directory, uploadId + ".part");
        try (RandomAccessFile file = new RandomAccessFile(part, "rw")) {
            file.setLength(first);
            file.seek(first);
            file.write(bytes);
        }
        long received = first + bytes.length;
        if (total < 0 || received < total) {
            exchange.getResponseHeaders().set("Range", "bytes=0-" + (received - 1));
            exchange.sendResponseHeaders(308, -1);
            return;
        }

        uploads.remove(uploadId);
        String id = properties.getProperty("id");
        Files.move(part.toPath(), new File(directory, id).toPath(), StandardCopyOption.REPLACE_EXISTING);
        properties.setProperty("modified", Long.toString(System.currentTimeMillis()));
        try (OutputStream out = new FileOutputStream(new File(directory, id + ".properties"))) {
            properties.store(out, null);
        }
        send(exchange, 200, fileJson(properties));
    }

    private void download(HttpExchange exchange, String id) throws IOException {
        File content = new File(directory, id);
        if (metadata(id) == null || !content.isFile()) {
            send(exchange, 404, error(404, "File not found: " + id + "."));
            return;
        }
        byte[] bytes = Files.readAllBytes(content.toPath());
        int first = 0;
        int last = bytes.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        boolean partial = matcher.matches() && bytes.length > 0;
        if (partial) {
            first = (int) Math.min(Long.parseLong(matcher.group(1)), bytes.length - 1);
            if (!matcher.group(2).isEmpty()) {
                last = (int) Math.min(Long.parseLong(matcher.group(2)), bytes.length - 1);
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + bytes.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        int length = last - first + 1;
        exchange.sendResponseHeaders(partial ? 206 : 200, length == 0 ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, first, length);
        }
    }

    private Properties metadata(String id) throws IOException {
        File file = new File(directory, id + ".properties");
        if (id.isEmpty() || id.contains("/") || id.contains("\\") || !file.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }

    /**
     * The fields parameter is never read, so every file always carries these five members, while
     * Drive returns the members that the request's fields parameter names.
     */
    private static String fileJson(Properties properties) {
        return "{\"kind\":\"drive#file\",\"id\":\"" + escape(properties.getProperty("id"))
                + "\",\"name\":\"" + escape(properties.getProperty("name"))
                + "\",\"mimeType\":\"" + escape(properties.getProperty("mimeType"))
                + "\",\"createdTime\":\"" + time(properties.getProperty("created"))
                + "\",\"modifiedTime\":\"" + time(properties.getProperty("modified")) + "\"}";
    }

    private static String time(String millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(Long.parseLong(millis)));
    }

    private static String error(int code, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":\"" + escape(message) + "\"}}";
    }

    /** The value of a string member of a flat JSON object, or the fallback. */
    private static String jsonString(String json, String key, String fallback) {
        Matcher matcher = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!matcher.find()) {
            return fallback;
        }
        StringBuilder value = new StringBuilder();
        String raw = matcher.group(1);
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '\\') {
                c = raw.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(raw.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n') {
                    c = '\n';
                } else if (c == 't') {
                    c = '\t';
                }
            }
            value.append(c);
        }
        return value.toString();
    }

    private static String escape(String value) {
        StringBuilder escaped = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                escaped.append('\\').append(c);
            } else if (c < 0x20) {
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** The request body, inflated when the client sent it gzip-encoded. */
    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
