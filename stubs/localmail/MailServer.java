// Stand-in for the e-mail service that the app's Feedback dialog posts to: a small local server,
// written for this project from the app's call (FeedbackUtils.SendEmailRunnable). It listens on
// 127.0.0.1 only and keeps each message it is sent as a text file in a mailbox directory. It does
// not check the message's hash.
package localmail;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Answers POST http://127.0.0.1:PORT/send with an EmailMessage as JSON (from, to, subject,
 * content, hash): 200 once the message is kept, 400 for a body that is no JSON object or has no
 * content. Each message becomes a file of the lines "From: ", "To: ", "Subject: ", a blank line,
 * then the content.
 */
public class MailServer {
    private final File mailbox;
    private final HttpServer server;
    private final AtomicLong count = new AtomicLong();

    private MailServer(File mailbox, int port) throws IOException {
        this.mailbox = mailbox;
        mailbox.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
    }

    /** Starts a server on the port (0: any free one) that keeps the messages in the directory. */
    public static MailServer start(int port, File mailbox) throws IOException {
        MailServer mailServer = new MailServer(mailbox, port);
        mailServer.server.start();
        return mailServer;
    }

    /** java -cp CLASSPATH localmail.MailServer [PORT [DIRECTORY]] (8091, ./mailbox). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        File mailbox = new File(args.length > 1 ? args[1] : "mailbox");
        MailServer mailServer = start(port, mailbox);
        System.out.println("Mail server on " + mailServer.getRootUrl() + ", messages in " + mailbox.getAbsolutePath());
    }

    /** The address the app's e-mail service URL is set to. */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream input = exchange.getRequestBody()) {
            body = new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (!exchange.getRequestURI().getPath().equals("/send")) {
            send(exchange, 404, "Not found");
            return;
        }
        if (!exchange.getRequestMethod().equals("POST")) {
            send(exchange, 405, "POST only");
            return;
        }

        JsonObject message;
        try {
            message = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            send(exchange, 400, "The body is no JSON object");
            return;
        }
        String content = field(message, "content");
        if (content.trim().isEmpty()) {
            send(exchange, 400, "The message has no content");
            return;
        }

        String text = "From: " + field(message, "from") + "\n"
                + "To: " + field(message, "to") + "\n"
                + "Subject: " + field(message, "subject") + "\n"
                + "\n"
                + content + "\n";
        File file = new File(mailbox, System.currentTimeMillis() + "-" + count.incrementAndGet() + ".txt");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        send(exchange, 200, "Sent");
    }

    /** A string field of the message, or "" when it is missing or null. */
    private static String field(JsonObject message, String name) {
        JsonElement value = message.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }
}
