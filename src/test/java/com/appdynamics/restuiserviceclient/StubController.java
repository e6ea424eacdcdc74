package com.appdynamics.restuiserviceclient;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * A controller stand-in for the command-line client tests: an HTTP server on an ephemeral port of
 * 127.0.0.1 that answers the paths it is given and records every request as "METHOD uri" (plus
 * " body" when the body is JSON), and a runner that starts a client's main class in its own JVM
 * with controller.host/controller.port pointing at it.
 */
public class StubController implements AutoCloseable {

    public interface Answer {
        /** The response body (String or byte[]) of a 200 answer. */
        Object answer(HttpExchange exchange, byte[] body) throws Exception;
    }

    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    public StubController() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + (type.contains("json") && body.length > 0 ? " " + new String(body, StandardCharsets.UTF_8) : ""));
            Answer answer = answers.get(exchange.getRequestURI().getPath());
            int code = answer == null ? 404 : 200;
            byte[] out;
            try {
                Object result = answer == null ? "" : answer.answer(exchange, body);
                out = result instanceof byte[] ? (byte[]) result : String.valueOf(result).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                code = 500;
                out = e.toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    public StubController on(String path, Answer answer) {
        answers.put(path, answer);
        return this;
    }

    public StubController on(String path, String json) {
        return on(path, (exchange, body) -> json);
    }

    /** Answers the login call of the REST UI clients, for these Basic credentials only, with a session cookie and a CSRF token. */
    public StubController login(String credentials) {
        String basic = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        return on("/controller/auth", (exchange, body) -> {
            if (!basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                throw new IllegalStateException("bad credentials");
            }
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s1; Path=/controller");
            exchange.getResponseHeaders().add("Set-Cookie", "X-CSRF-TOKEN=t1; Path=/");
            return "";
        });
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Runs the main class in a new JVM against this server and returns its exit code and output. */
    public static String run(int port, Class<?> main, List<String> jvmArgs, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), "-Dcontroller.host=127.0.0.1", "-Dcontroller.port=" + port));
        command.addAll(jvmArgs);
        command.add(main.getName());
        command.addAll(Arrays.asList(args));
        File output = File.createTempFile("client", ".out");
        output.deleteOnExit();
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError("client still running: " + Files.readString(output.toPath()));
        }
        return "exit " + process.exitValue() + "\n" + Files.readString(output.toPath());
    }

    public String run(Class<?> main, String... args) throws Exception {
        return run(port(), main, new ArrayList<>(), args);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
