/*
 * Holds one rule book row as plain fields. Its config and rules are Java collections, and the
 * string accessors turn them into JSON text for storage and back. A single Jackson mapper does the
 * conversion in both directions. toJson gives null for a null value, and fromJson gives null for
 * null or empty text, so a missing column round-trips as null rather than as an empty collection.
 * A value that cannot be written, or text that is not valid JSON for the target type, surfaces as
 * an IllegalArgumentException wrapping the Jackson error.
 */
package com.appdynamics.ua.controller.db.books;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * A stored rule book of the universal agent: its configuration and rules, kept as JSON values.
 */
public class UaBookEntity {

    /**
     * One mapper shared by every instance; it is never reconfigured after construction, which is
     * what lets Jackson's ObjectMapper be used from several threads at once.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static String toJson(Object value) {
        if (value == null) {
            return null;
        }
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Cannot write value as JSON", e);
        }
    }

    /**
     * Empty text is treated like null because Jackson fails with an end-of-input error on an empty
     * string. The anonymous TypeReference subclass keeps the generic element types at runtime,
     * which a Class literal would lose.
     */
    private static <V> V fromJson(String json, TypeReference<V> type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read JSON value: " + json, e);
        }
    }

    private long id;
    private long accountId;
    private String name;
    private String comments;
    private int version;
    private String configEntity;
    private Map<String, String> config;
    /**
     * Each element is one rule, decoded from a JSON object into a map whose values keep Jackson's
     * untyped forms: strings, numbers, booleans, nested maps or lists, or null.
     */
    private List<Map<String, Object>> rules;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getConfigEntity() {
        return configEntity;
    }

    public void setConfigEntity(String configEntity) {
        this.configEntity = configEntity;
    }

    public Map<String, String> getConfig() {
        return config;
    }

    public void setConfig(Map<String, String> config) {
        this.config = config;
    }

    public List<Map<String, Object>> getRules() {
        return rules;
    }

    public void setRules(List<Map<String, Object>> rules) {
        this.rules = rules;
    }

    /**
     * The configuration as JSON text; null when there is none.
     */
    public String getConfigAsString() {
        return toJson(config);
    }

    public void setConfigFromString(String configJson) {
        // Replaces the whole map; null or empty text sets config to null instead of leaving the
        // previous value.
        this.config = fromJson(configJson, new TypeReference<Map<String, String>>() { });
    }

    /**
     * The rules as JSON text; null when there are none.
     */
    public String getRulesAsString() {
        return toJson(rules);
    }

    public void setRulesFromString(String rulesJson) {
        // Replaces the whole list; for example "[]" gives an empty list, while "" gives null.
        this.rules = fromJson(rulesJson, new TypeReference<List<Map<String, Object>>>() { });
    }
}
