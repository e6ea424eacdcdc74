// Stand-in for the analytics events service, an outside server that stores analytics events and answers
// ADQL queries over them; it is not available. This small HTTP server (start/start.sh runs it at the
// events service URL the controller's settings name) answers the calls of the controller's client
// (DefaultAnalyticsClient): the schema calls, the query and export calls, the XLM (SLM) configurations, and
// the business journey lists (it keeps none). It takes events as an analytics agent sends them: a schema
// made with POST /events/schema/{name} and events published with POST /events/publish/{name}, the account
// named by the header X-Events-API-AccountName (or Basic). It keeps them in memory per account and schema
// (lost at stop) and checks no access key. No ADQL engine: a query answers the events of the schema after
// FROM within the time range, the latest first, up to the size asked; its select list, WHERE and other
// clauses are not applied.
package com.appdynamics.analytics.standin;

import com.appdynamics.analytics.shared.rest.client.adql.EventAccessFilterQueryMetadata;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class EventsServiceStandIn {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String EVENT_TIMESTAMP = "eventTimestamp";
    private static final String PICKUP_TIMESTAMP = "pickupTimestamp";

    /** A schema of an account: its definition as made ({"schema": {field: type}}) and its events. */
    private static final class Schema {
        final String name;
        final ObjectNode definition;
        final List<ObjectNode> events = new ArrayList<>();

        Schema(String name, ObjectNode definition) {
            this.name = name;
            this.definition = definition;
        }
    }

    private static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Schemas by account name, then by lower-case schema name. */
    private final Map<String, Map<String, Schema>> schemas = new HashMap<>();
    /** XLM configurations by id, in the order they were made. */
    private final Map<String, ObjectNode> perfConfigs = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        URI url = URI.create(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        EventsServiceStandIn service = new EventsServiceStandIn();
        server.createContext("/", service::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("events service stand-in listening at " + url);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String[] p = path.replaceAll("^/+|/+$", "").split("/");
            Object answer;
            // Every call runs under this single lock, so the in-memory maps need no other
            // guarding, but calls are served one at a time however many threads the executor
            // offers.
            synchronized (this) {
                answer = route(method, p, params, account(exchange), body);
            }
            if (answer == null) {
                send(exchange, 204, null, null);
            } else if (answer instanceof String) {
                send(exchange, 200, "text/plain", (String) answer);
            } else {
                send(exchange, 200, "application/json", MAPPER.writeValueAsString(answer));
            }
        } catch (Failure f) {
            send(exchange, f.status, "application/json", error(f.getMessage()));
        } catch (RuntimeException | IOException e) {
            send(exchange, 400, "application/json", error(e.getMessage()));
        }
        System.out.println(method + " " + exchange.getRequestURI() + " -> " + exchange.getResponseCode());
    }

    private Object route(String method, String[] p, Map<String, String> params, String account, String body)
            throws IOException {
        String route = method + " " + String.join("/", p);
        // the agent's calls
        if (route.matches("POST events/schema/[^/]+")) {
            createSchema(account, p[2], body);
            return null;
        }
        if (route.matches("POST events/publish/[^/]+")) {
            return publish(account, p[2], body);
        }
        // the controller's client
        if (route.equals("GET v1/schemas")) {
            return accountSchemas(account).values().stream().map(s -> s.name).collect(Collectors.toList());
        }
        if (route.matches("GET v1/schemas/[^/]+")) {
            return schema(account, p[2]).definition;
        }
        if (route.matches("POST v1/schemas/[^/]+")) {
            createSchema(account, p[2], body);
            return null;
        }
        if (route.matches("PATCH v1/schemas/[^/]+")) {
            ((ObjectNode) schema(account, p[2]).definition.get("schema")).setAll((ObjectNode) definition(body).get("schema"));
            return null;
        }
        if (route.matches("DELETE v1/schemas/[^/]+")) {
            schema(account, p[2]);
            accountSchemas(account).remove(p[2].toLowerCase(Locale.ROOT));
            return null;
        }
        if (route.equals("POST v1/query")) {
            ArrayNode responses = query(account, body, params);
            return Boolean.parseBoolean(params.get("chunk")) ? MAPPER.createArrayNode().add(responses) : responses;
        }
        if (route.equals("POST v1/query/export")) {
            return csv(query(account, body, params).get(0), params.get("limit"));
        }
        if (route.equals("GET v1/bizoutcome/eventtypes") || route.equals("GET v1/bizoutcome/definitions")) {
            return MAPPER.createArrayNode();
        }
        if (route.equals("GET v1/slm/perfconfigs")) {
            return perfConfigs(account, params);
        }
        if (route.equals("POST v1/slm/perfconfigs")) {
            return savePerfConfig(UUID.randomUUID().toString(), definition(body), params.get("userId"));
        }
        if (route.matches("GET v1/slm/perfconfigs/[^/]+")) {
            return perfConfig(p[3]);
        }
        if (route.matches("PUT v1/slm/perfconfigs/[^/]+")) {
            perfConfig(p[3]);
            savePerfConfig(p[3], definition(body), params.get("userId"));
            return null;
        }
        throw new Failure(404, "No such call: " + method + " /" + String.join("/", p));
    }

    // ---- schemas and events

    private Map<String, Schema> accountSchemas(String account) {
        if (account == null) {
            throw new Failure(401, "No account named");
        }
        return schemas.computeIfAbsent(account, a -> new LinkedHashMap<>());
    }

    private Schema schema(String account, String name) {
        Schema schema = accountSchemas(account).get(name.toLowerCase(Locale.ROOT));
        if (schema == null) {
            throw new Failure(404, "Schema [" + name + "] does not exist");
        }
        return schema;
    }

    private void createSchema(String account, String name, String body) throws IOException {
        ObjectNode definition = definition(body);
        if (!definition.path("schema").isObject()) {
            throw new Failure(400, "The schema of [" + name + "] is missing: {\"schema\": {field: type}}");
        }
        // Schema names are matched without regard to case, so creating "Logs" after "logs" answers
        // 409, and later lookups by either spelling find the first schema under its first
        // spelling.
        if (accountSchemas(account).putIfAbsent(name.toLowerCase(Locale.ROOT), new Schema(name, definition)) != null) {
            throw new Failure(409, "Schema [" + name + "] already exists");
        }
    }

    private String publish(String account, String name, String body) throws IOException {
        Schema schema = schema(account, name);
        JsonNode events = MAPPER.readTree(body);
        long now = System.currentTimeMillis();
        int count = 0;
        for (JsonNode event : events.isArray() ? events : MAPPER.createArrayNode().add(events)) {
            if (!event.isObject()) {
                throw new Failure(400, "An event is a JSON object: " + event);
            }
            ObjectNode stored = ((ObjectNode) event).deepCopy();
            // An eventTimestamp that is neither a number nor ISO-8601 text makes
            // OffsetDateTime.parse throw a RuntimeException, which handle answers with 400, yet
            // events already added from the same body stay stored.
            stored.put(EVENT_TIMESTAMP, time(event.get(EVENT_TIMESTAMP), now));
            stored.put(PICKUP_TIMESTAMP, now);
            schema.events.add(stored);
            count++;
        }
        return count + " events published to " + schema.name;
    }

    /** Milliseconds, or an ISO-8601 date and time; the time received when the event has none. */
    private static long time(JsonNode value, long now) {
        if (value == null || value.isNull()) {
            return now;
        }
        if (value.isNumber()) {
            return value.asLong();
        }
        return OffsetDateTime.parse(value.asText()).toInstant().toEpochMilli();
    }

    /** One response per query of the body (a query, or the UI's JSON array of {"query", "label"}). */
    private ArrayNode query(String account, String body, Map<String, String> params) throws IOException {
        ArrayNode requests = body.trim().startsWith("[") ? (ArrayNode) MAPPER.readTree(body)
                : MAPPER.createArrayNode().add(MAPPER.createObjectNode().put("query", body));
        long start = params.containsKey("start") ? Long.parseLong(params.get("start")) : Long.MIN_VALUE;
        long end = params.containsKey("end") ? Long.parseLong(params.get("end")) : Long.MAX_VALUE;
        String size = params.get("size") != null ? params.get("size") : params.get("limit");
        int max = size == null || size.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(size);
        ArrayNode responses = MAPPER.createArrayNode();
        for (JsonNode request : requests) {
            ObjectNode response = responses.addObject();
            response.set("label", request.get("label"));
            try {
                EventAccessFilterQueryMetadata query =
                        EventAccessFilterQueryMetadata.getEventAccessFilterQueryMetadata(request.path("query").textValue());
                Map<String, Schema> accountSchemas = accountSchemas(account);
                Schema schema = accountSchemas.get(query.getNormalizedEventType());
                if (schema == null) {
                    schema = schema(account, query.getEventTypeName());
                }
                List<ObjectNode> events = schema.events.stream()
                        .filter(e -> e.get(EVENT_TIMESTAMP).asLong() >= start && e.get(EVENT_TIMESTAMP).asLong() <= end)
                        .sorted(Comparator.comparingLong((ObjectNode e) -> e.get(EVENT_TIMESTAMP).asLong()).reversed())
                        .collect(Collectors.toList());
                List<String> fields = new ArrayList<>();
                ArrayNode fieldNodes = response.putArray("fields");
                Iterator<Map.Entry<String, JsonNode>> definitions = schema.definition.get("schema").fields();
                while (definitions.hasNext()) {
                    Map.Entry<String, JsonNode> field = definitions.next();
                    addField(fields, fieldNodes, field.getKey(), field.getValue().asText());
                }
                addField(fields, fieldNodes, EVENT_TIMESTAMP, "date");
                addField(fields, fieldNodes, PICKUP_TIMESTAMP, "date");
                ArrayNode results = response.putArray("results");
                // The size cuts only the rows: total still counts every event in range, so
                // moreData turns true exactly when the cut dropped some.
                for (ObjectNode event : events.subList(0, Math.min(max, events.size()))) {
                    ArrayNode row = results.addArray();
                    fields.forEach(field -> row.add(event.get(field)));
                }
                response.put("total", events.size());
                response.put("moreData", events.size() > results.size());
                response.put("schema", schema.name);
            } catch (Failure | IllegalArgumentException e) {
                response.put("error", e.getMessage());
            }
        }
        return responses;
    }

    private static void addField(List<String> fields, ArrayNode fieldNodes, String name, String type) {
        if (!fields.contains(name)) {
            fields.add(name);
            fieldNodes.addObject().put("label", name).put("field", name).put("type", type);
        }
    }

    private static String csv(JsonNode response, String limit) {
        if (response.hasNonNull("error")) {
            throw new Failure(400, response.get("error").asText());
        }
        int max = limit == null || limit.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(limit);
        StringBuilder csv = new StringBuilder();
        List<String> header = new ArrayList<>();
        response.get("fields").forEach(field -> header.add(csvValue(field.get("field"))));
        csv.append(String.join(",", header)).append('\n');
        int rows = 0;
        for (JsonNode result : response.get("results")) {
            // The export is limited twice, once in query when no size is given and again here by
            // limit, so limit=2 writes the header and at most two rows.
            if (rows++ == max) {
                break;
            }
            List<String> row = new ArrayList<>();
            result.forEach(value -> row.add(csvValue(value)));
            csv.append(String.join(",", row)).append('\n');
        }
        return csv.toString();
    }

    private static String csvValue(JsonNode value) {
        if (value == null || value.isNull()) {
            return "";
        }
        String text = value.isValueNode() ? value.asText() : value.toString();
        return text.matches(".*[\",\n].*") ? "\"" + text.replace("\"", "\"\"") + "\"" : text;
    }

    // ---- XLM configurations

    private ObjectNode perfConfig(String id) {
        ObjectNode config = perfConfigs.get(id);
        if (config == null) {
            throw new Failure(404, "XLM configuration [" + id + "] does not exist");
        }
        return config;
    }

    /** Keeps the configuration under the id, its version and metadata following the earlier one. */
    private String savePerfConfig(String id, ObjectNode config, String userId) {
        ObjectNode earlier = perfConfigs.get(id);
        long now = System.currentTimeMillis();
        config.put("id", id);
        // Each save of an id raises its version by one from 0, and keeps the creation time and
        // creator of the earlier save. A userId that is not a number makes Long.valueOf throw,
        // which is answered with 400.
        config.put("version", earlier == null ? 0 : earlier.get("version").asLong() + 1);
        ObjectNode metadata = config.putObject("metadata");
        metadata.put("creationTime", earlier == null ? now : earlier.at("/metadata/creationTime").asLong());
        Long user = userId == null ? null : Long.valueOf(userId);
        metadata.set("createdBy", earlier == null ? MAPPER.valueToTree(user) : earlier.at("/metadata/createdBy"));
        metadata.put("lastModifiedTime", now);
        metadata.set("lastModifiedBy", MAPPER.valueToTree(user));
        perfConfigs.put(id, config);
        return id;
    }

    /** A page of the account's configurations: offset counts from 1. */
    private ObjectNode perfConfigs(String account, Map<String, String> params) {
        String active = params.get("enabled");
        String search = params.getOrDefault("search", "").toLowerCase(Locale.ROOT);
        List<ObjectNode> matching = perfConfigs.values().stream()
                .filter(c -> account == null || account.equals(c.path("accountName").asText()))
                .filter(c -> active == null || Boolean.parseBoolean(active) == c.path("active").asBoolean())
                .filter(c -> c.path("configurationName").asText().toLowerCase(Locale.ROOT).contains(search))
                .collect(Collectors.toList());
        // An offset below 1 is raised to 1. With offset 3 and limit 10, the first two matches are
        // skipped and up to ten follow.
        long offset = Math.max(1, Long.parseLong(params.getOrDefault("offset", "1")));
        int limit = Integer.parseInt(params.getOrDefault("limit", "10"));
        ObjectNode page = MAPPER.createObjectNode();
        page.put("totalResults", matching.size()).put("offset", offset).put("limit", limit);
        page.putArray("items").addAll(matching.stream().skip(offset - 1).limit(limit).collect(Collectors.toList()));
        return page;
    }

    // ---- HTTP

    private static ObjectNode definition(String body) throws IOException {
        JsonNode node = MAPPER.readTree(body);
        if (node == null || !node.isObject()) {
            throw new Failure(400, "A JSON object is expected");
        }
        return (ObjectNode) node;
    }

    /** The account of the agent's header, else the user of Basic authentication. */
    private static String account(HttpExchange exchange) {
        String account = exchange.getRequestHeaders().getFirst("X-Events-API-AccountName");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (account == null && authorization != null && authorization.startsWith("Basic ")) {
            String credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
            // Credentials without a colon give a zero-length account name rather than null, so
            // accountSchemas accepts it as an account of its own.
            account = credentials.substring(0, Math.max(0, credentials.indexOf(':')));
        }
        return account;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static String error(String message) throws IOException {
        return MAPPER.writeValueAsString(MAPPER.createObjectNode().put("message", message));
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
