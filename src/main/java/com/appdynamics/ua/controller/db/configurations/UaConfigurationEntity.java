/*
 * Holds one configuration row, including its config map and the list of rule book names it refers
 * to. String accessors move both collections to and from JSON text. UaConfigurationDao fills an
 * instance through the FromString setters when it reads a row. A null value becomes null text,
 * null or empty text becomes a null collection, and conversion errors are thrown as
 * IllegalArgumentException.
 */
package com.appdynamics.ua.controller.db.configurations;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * A stored configuration of the universal agent and the rule books it refers to, kept as JSON values.
 */
public class UaConfigurationEntity {

    /**
     * Shared by all instances and never reconfigured, so concurrent use of the mapper is possible.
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
     * Empty text counts as absent, because Jackson rejects an empty string as having no content to
     * map.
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
    private int version;
    private String name;
    private String model;
    private Map<String, String> config;
    /**
     * Rule book names as a JSON array of strings; for example ["base","web"] decodes to a
     * two-element list.
     */
    private List<String> referredRuleBooks;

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

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Map<String, String> getConfig() {
        return config;
    }

    public void setConfig(Map<String, String> config) {
        this.config = config;
    }

    public List<String> getReferredRuleBooks() {
        return referredRuleBooks;
    }

    public void setReferredRuleBooks(List<String> referredRuleBooks) {
        this.referredRuleBooks = referredRuleBooks;
    }

    /**
     * An empty map yields "{}", not null; only a null map yields null.
     */
    public String getConfigAsString() {
        return toJson(config);
    }

    public void setConfigFromString(String configJson) {
        this.config = fromJson(configJson, new TypeReference<Map<String, String>>() { });
    }

    /**
     * An empty list yields "[]", and only a null list yields null.
     */
    public String getReferredRuleBooksAsString() {
        return toJson(referredRuleBooks);
    }

    /**
     * Replaces the whole list; null or empty text sets it to null.
     */
    public void setReferredRuleBooksFromString(String referredRuleBooksJson) {
        this.referredRuleBooks = fromJson(referredRuleBooksJson, new TypeReference<List<String>>() { });
    }
}
