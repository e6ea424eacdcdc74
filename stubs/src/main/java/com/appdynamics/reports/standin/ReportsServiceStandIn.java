// Stand-in for the reports service, an outside server that renders the pages of a scheduled report and mails
// them; it is not available. This small HTTP server (start/start.sh runs it at the address of the setting
// reports.host.http) takes the report JSON that ReportsClientService posts, keeps it as a file in its folder
// and logs a line for it; it renders and mails nothing.
package com.appdynamics.reports.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;

public class ReportsServiceStandIn {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Path folder;

    private ReportsServiceStandIn(Path folder) {
        this.folder = folder;
    }

    /** Arguments: the address (http://host:port/...) and the folder the reports go to. */
    public static void main(String[] args) throws IOException {
        URI url = URI.create(args[0]);
        Path folder = Files.createDirectories(Paths.get(args[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext("/", new ReportsServiceStandIn(folder)::handle);
        server.start();
        System.out.println(Instant.now() + " reports service stand-in listening at " + url + ", reports kept in " + folder);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            answer = "POST the report";
        } else {
            byte[] body = exchange.getRequestBody().readAllBytes();
            try {
                JsonNode report = MAPPER.readTree(body);
                String run = report.path("runUUID").asText("");
                Path file = folder.resolve("report-" + System.currentTimeMillis() + (run.isEmpty() ? "" : "-" + run) + ".json");
                Files.write(file, body);
                status = 200;
                answer = "report " + run + " received";
                System.out.println(Instant.now() + " report \"" + report.path("reportName").asText() + "\" run " + run
                        + " (" + report.at("/report/type").asText() + ") for " + report.at("/email/recipients")
                        + " kept in " + file);
            } catch (IOException e) {
                status = 400;
                answer = "not a report: " + e.getMessage();
                System.out.println(Instant.now() + " refused a report: " + e.getMessage());
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
