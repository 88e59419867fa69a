// Stand-in for the SMS service that ru.ixsabex.cabinet.sms.Notify calls, which can't be had here:
// an HTTP server on localhost that takes Notify's GET (login, pwd, phones, message, sender),
// appends each message to a file, prints it and answers with what it did.
package sms;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class SmsService {

    /** Аргументы: порт (8090) и файл для сообщений (sms.log) */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path messages = Paths.get(args.length > 1 ? args[1] : "sms.log");
        start(port, messages);
        System.out.println("SMS stand-in: http://localhost:" + port + "/, messages in " + messages.toAbsolutePath());
    }

    /** Каждое сообщение дописывается в файл строкой "телефон<TAB>текст" */
    public static HttpServer start(int port, Path messages) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            String phone = query.get("phones");
            String message = query.get("message");
            String answer;
            int status = 200;
            if (phone == null || message == null) {
                status = 400;
                answer = "Error: phones and message are required";
            } else {
                String line = phone + "\t" + message + "\n";
                synchronized (SmsService.class) {
                    Files.writeString(messages, line, StandardCharsets.UTF_8,
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                System.out.print("SMS (login " + query.get("login") + ", sender " + query.get("sender") + ") to " + line);
                answer = "Ok: 1 message to " + phone;
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
