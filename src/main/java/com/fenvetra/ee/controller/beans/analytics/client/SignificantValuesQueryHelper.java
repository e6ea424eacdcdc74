/*
 * Builds queries that ask which values of event fields are significant for a filtered set of
 * events, either as Elasticsearch significant-terms aggregations or as ADQL relevantfields
 * multi-queries, and turns the responses into SignificantTermGroup lists. On the ADQL path a
 * caller can filter candidate fields with validateAndGetFieldMap, build a two-entry count
 * multi-query whose parsed result gives the all-events count then the filtered count, build one
 * relevantfields query per field with makeAdqlRelevantFieldsMultiQuery, and parse the reply with
 * buildSignificantTermGroups. Field map keys and the names used in queries both come from
 * getFieldPath, so response keys line up with map keys. The aggregation size is mutable static
 * state shared by every caller.
 */
package com.fenvetra.ee.controller.beans.analytics.client;

import com.appdynamics.analytics.controller.dto.mapping.FieldCategory;
import com.appdynamics.analytics.controller.dto.mapping.FieldDefinition;
import com.appdynamics.analytics.controller.dto.mapping.FieldInfo;
import com.appdynamics.analytics.controller.dto.mapping.FieldType;
import com.appdynamics.analytics.controller.dto.mapping.SignificantTerm;
import com.appdynamics.analytics.controller.dto.mapping.SignificantTermGroup;
import com.appdynamics.analytics.shared.rest.client.addl.EventSchemaUtil;
import com.appdynamics.analytics.shared.rest.client.utils.SignificantTermsESUtils;
import com.appdynamics.analytics.shared.rest.dto.elasticsearch.SignificantTermsField;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.index.query.WrapperQueryBuilder;
import org.elasticsearch.search.aggregations.AbstractAggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.significant.SignificantTermsBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract with a private constructor, so it serves only as a holder of static methods.
 */
public abstract class SignificantValuesQueryHelper {
    private static final Logger log = LoggerFactory.getLogger(SignificantValuesQueryHelper.class);
    /**
     * Not final: setResultSize changes it for every later Elasticsearch aggregation query in the
     * process.
     */
    private static int AGGREGATION_RESULT_SIZE = 5;
    /**
     * Both bounds are exclusive in setResultSize, so accepted sizes are 1 through 99.
     */
    private static int MIN_AGGREGATION_RESULT_SIZE = 0;
    private static int MAX_AGGREGATION_RESULT_SIZE = 100;
    /**
     * A search size of zero makes Elasticsearch return no hits, only the aggregation results.
     */
    private static final int SEARCH_RESULT_SIZE = 0;
    /**
     * The Elasticsearch path keeps scores at or above this value, the ADQL path only scores
     * strictly above it, so a term scoring exactly 10.0 survives only the former.
     */
    private static final double SCORE_THRESHOLD = 10.0;
    /**
     * 604,800,000 ms (7 days) times 2 is 1,209,600,000 ms, i.e. a 14-day minimum background
     * window.
     */
    private static final long BACKGROUND_FILTER_DURATION = 7 * 24 * 60 * 60 * 1000L * 2;
    private static final Set<FieldType> SIGNIFICANT_FIELD_TYPES = Sets.immutableEnumSet(FieldType.STRING);
    private static final Set<String> LOG_EXCLUDED_FIELDS = ImmutableSet.of("message");
    /**
     * These names contain only characters that getFieldPath leaves unquoted, so plain equality
     * against its output matches them.
     */
    private static final Set<String> BT_EXCLUDED_FIELDS = ImmutableSet.of("_appliedUpdates", "segments.tierId", "segments.nodeId", "applicationId", "parentGUID", "transactionId", "segments.errorList.errorDetail", "segments.errors", "requestGUID", "accountName", "segments.requestExperience", "cguid");
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Used with matches(), so the whole name must be one or more characters with no '[', ']' or
     * '>'; an empty name fails.
     */
    public static final Pattern VALID_FIELD_NAME = Pattern.compile("[^\\[\\]>]+");

    private static final Set<String> NON_NESTED_EVENT_TYPES = ImmutableSet.of("log_v1", "mobilecrashreport");

    /**
     * Used with find(), so a single character outside letters, digits, '_', '@' and ':' is enough
     * to make a segment need backticks.
     */
    private static final String ADQL_SPECIAL_CHARS = "[^a-zA-Z0-9_@:]+";

    private SignificantValuesQueryHelper() {

    }

    /**
     * Reads the caller's Elasticsearch request JSON, builds a size-0 search holding one
     * significant-terms aggregation per usable field, then splices the original "query" node back
     * in. On any failure the error is logged and rethrown by Throwables.propagate, which always
     * throws, so the empty default is never returned.
     */
    public static String getSignificantTermsAggregationQuery(String query,
                                                             Collection<FieldDefinition> fields,
                                                             boolean enableBackgroundFilter,
                                                             String eventType,
                                                             String accountName)
    {
        String sigQuery = "";
        try {
            JsonNode queryTree = MAPPER.readTree(query);
            JsonNode queryElement = queryTree.get("query");
            // A request without a top-level "query" node cannot be turned into an aggregation
            // query; the exception is caught below, logged and rethrown.
            if(queryElement==null){
                String errorMsg = String.format("The query string [%s] does not contain the query element while constructing significant values query", query);
                throw new RuntimeException(errorMsg);
            }

            SearchSourceBuilder search = new SearchSourceBuilder().size(SEARCH_RESULT_SIZE);
            String bg = null;
            if (enableBackgroundFilter) {
                // The background query is only computed when requested; a null bg makes every
                // aggregation compare against the whole index.
                bg = SignificantTermsESUtils.getBackgroundSearch(queryElement, eventType, accountName);
            }
            addSignificantTermsAggregations(fields, search, bg);

            // Round-tripping the builder's JSON into a tree lets the caller's query node be
            // inserted verbatim instead of being rebuilt through the builder API.
            ObjectNode sigQueryTree = (ObjectNode)MAPPER.readTree(search.toString());
            sigQueryTree.set("query", queryElement);
            sigQuery = sigQueryTree.toString();
        }
        catch (Exception e) {
            log.error("Error occurred while constructing significant terms query", e);
            Throwables.propagate(e);
        }
        return sigQuery;
    }

    /**
     * Doubles the selected time window and reaches that far back from end, but never less than 14
     * days. Example: a 1-hour window gives diff 7,200,000, raised to 1,209,600,000, so the result
     * is end minus 14 days; a 10-day window gives 20 days, which is kept.
     */
    private static String calculateBackgroundFilterStartTime(String start, String end) {
        long startTime = EventSchemaUtil.parseDateTimeAsEpochOrString(start);
        long endTime = EventSchemaUtil.parseDateTimeAsEpochOrString(end);
        long diff = (endTime - startTime) * 2;
        if (diff < BACKGROUND_FILTER_DURATION) {
            diff = BACKGROUND_FILTER_DURATION;
        }
        startTime = endTime - diff;
        return String.valueOf(startTime);
    }

    /**
     * Example: ("log_v1", "level = 'ERROR'") gives "select count(*) from log_v1 where level =
     * 'ERROR'"; a null or blank clause gives no where part. The clause is appended unchanged.
     */
    public static String makeAdqlCountQuery(String eventType,
                                            String adqlWhereClause) {
        final StringBuilder sb = new StringBuilder();
        sb.append("select").append(" ")
            .append("count").append("(*) ")
            .append("from").append(" ").append(eventType);
        if ((adqlWhereClause != null) && (!adqlWhereClause.trim().isEmpty())) {
            sb.append(" ").append("where").append(" ").append(adqlWhereClause);
        }
        return sb.toString();
    }

    /**
     * Produces a JSON array of exactly two queries in fixed order: an unfiltered count over all
     * events of the type, then the filtered count with the time range. parseAdqlCountJsonResponse
     * relies on that order. start and end must be non-null; an empty string omits that bound. On a
     * build error it logs and returns "".
     */
    public static String makeAdqlRelevantFieldsCountMultiQuery(String start, String end,
                                                            String eventType,
                                                            String adqlWhereClause) {
        String multiQueryJson = "";
        try (ByteArrayOutputStream output = new ByteArrayOutputStream(256);
             XContentBuilder builder = XContentFactory.jsonBuilder(output)) {
            builder.startArray();
            // Count ALL query
            String countAllQuery = makeAdqlCountQuery(eventType, null);
            builder.startObject();
            builder.field("query", countAllQuery);
            builder.endObject();
            // Current Query Count
            countAllQuery = makeAdqlCountQuery(eventType, adqlWhereClause);
            builder.startObject();
            builder.field("query", countAllQuery);
            if (!start.isEmpty()) {
                builder.field("start", start);
            }
            if (!end.isEmpty()) {
                builder.field("end", end);
            }
            builder.endObject();
            builder.endArray();
            builder.flush();
            // String.valueOf of the charset gives its name "UTF-8", as this toString overload
            // expects a charset name.
            multiQueryJson = output.toString(String.valueOf(StandardCharsets.UTF_8));
        }
        catch (IOException except) {
            log.error("Error occurred while building ADQL COUNT multiquery for significant fields on whereClause [{}] for start time [{}] and end time [{}]", adqlWhereClause, start, end, except);
        }
        return multiQueryJson;
    }

    /**
     * Returns {all-events count, filtered count} read from cell [0][0] of each entry's "results".
     * Anything other than a two-element array leaves {-1, -1}; if reading fails after the first
     * count was set, the result is e.g. {5000, -1}, since the error is only logged.
     */
    public static long[] parseAdqlCountJsonResponse(String json) {
        long[] result = {-1, -1};
        try {
            JsonNode root = MAPPER.readTree(json);
            if(root.isArray() && root.size() == 2) {
                JsonNode currentFieldData = root.get(0);
                result[0] = currentFieldData.get("results").get(0).get(0).asLong();
                currentFieldData = root.get(1);
                result[1] = currentFieldData.get("results").get(0).get(0).asLong();
            }
        } catch (Exception e) {
            log.error("Error occurred while converting count all response [{}]", json, e);
        }
        return result;
    }

    /**
     * Builds the relevantfields template once with a %s placeholder, then emits one query object
     * per field with its backtick-quoted path filled in, plus start and end when non-empty. An
     * empty field list gives "[]"; on a build error the method logs and returns "".
     */
    public static String makeAdqlRelevantFieldsMultiQuery(String start, String end,
                                                            String eventType,
                                                            List<FieldDefinition> fields,
                                                            String adqlWhereClause,
                                                            Boolean enableBackgroundFilter,
                                                            long supersetSize,
                                                            long subsetSize) {
        String multiQueryJson = "";
        try (ByteArrayOutputStream output = new ByteArrayOutputStream(256);
             XContentBuilder builder = XContentFactory.jsonBuilder(output)) {
            builder.startArray();

            String queryTemplate = getRelevantFieldsTemplateQuery(start, end, eventType,
                    adqlWhereClause, enableBackgroundFilter, supersetSize, subsetSize);
            for (FieldDefinition field : fields) {
                builder.startObject();
                // The template contains exactly one format specifier, the %s for the field; every
                // literal '%' from the where clause was doubled so it survives this call.
                builder.field("query", String.format(queryTemplate, getFieldPath(field)));
                if (!start.isEmpty()) {
                    builder.field("start", start);
                }
                if (!end.isEmpty()) {
                    builder.field("end", end);
                }
                builder.endObject();
            }
            builder.endArray();
            builder.flush();
            multiQueryJson = output.toString(String.valueOf(StandardCharsets.UTF_8));
        } catch (IOException except) {
            log.error("Error occurred while building ADQL multiquery for significant fields on whereClause [{}] for start time [{}] and end time [{}]", adqlWhereClause, start, end, except);
        }
        return multiQueryJson;
    }

    /**
     * Example: eventType "log_v1", background filter off, supersetSize 0, clause "level='ERROR'"
     * gives "select relevantfields(%s) from log_v1 where level='ERROR'". With the filter on and
     * sizes 5000 and 120 the argument list becomes "(%s, where T>=S and T<=end, 5000, 120)", where
     * T is the type's timestamp field and S comes from calculateBackgroundFilterStartTime.
     */
    private static String getRelevantFieldsTemplateQuery(String start, String end,
                                                         String eventType,
                                                         String adqlWhereClause,
                                                         Boolean enableBackgroundFilter,
                                                         long supersetSize,
                                                         long subsetSize) {
        final StringBuilder sb = new StringBuilder();
        sb.append("select").append(" ")
            .append("relevantfields").append("(%s");

        // enableBackgroundFilter is unboxed here, so it must be non-null.
        if (enableBackgroundFilter) {
            String timestamp = EventSchemaUtil.getTimestampFieldNameForEventType(eventType);
            // Without both bounds the background range is dropped and the relevantfields call has
            // no where argument.
            if (!Strings.isNullOrEmpty(start) && !Strings.isNullOrEmpty(end)) {
                String backgroundFilterStartTime = calculateBackgroundFilterStartTime(start, end);
                sb.append(", ")
                    .append("where")
                    .append(" ")
                    .append(timestamp)
                    .append(">=")
                    .append(backgroundFilterStartTime)
                    .append(" ")
                    .append("and")
                    .append(" ")
                    .append(timestamp)
                    .append("<=")
                    .append(end);
            }
        }

        // The subset size only travels with a positive superset size, so 0 or the -1 left by a
        // failed count parse omits both.
        if (supersetSize > 0) {
            sb.append(", ").append(supersetSize).append(", ").append(subsetSize);
        }
        sb.append(") ");

        sb.append("from").append(" ").append(eventType).append(" ");

        // The clause must be non-null; when it is empty the query ends with "from eventType " and
        // a trailing space.
        if (!adqlWhereClause.isEmpty()) {
            sb.append("where").append(" ")
                .append(adqlWhereClause.replaceAll("%", "%%"));
        }
        return sb.toString();
    }

    /**
     * Adds one significant-terms aggregation per field to the search, skipping names that fail
     * isValidField. Fields with parents are wrapped in a nested aggregation and get the nested
     * form of the background filter; plain fields use the filter as given.
     */
    private static void addSignificantTermsAggregations(Collection<FieldDefinition> fields,
                                                        SearchSourceBuilder search,
                                                        String backgroundFilter)
    {
        final String nestedFilters = SignificantTermsESUtils.getNestedFilter(backgroundFilter);
        for (FieldDefinition field : fields) {
            AbstractAggregationBuilder builder;
            // Handle nested fields
            if (field.getParents() != null && field.getParents().size() != 0) {
                final String path = getFieldPath(field);
                final String fieldName = field.getParents().get(0).getFieldName();
                // Both the full dotted path and the nested path must pass, or the field is
                // silently left out of the query.
                if (!isValidField(path) || !isValidField(fieldName)) {
                    continue;
                }
                SignificantTermsBuilder subAgg =
                    AggregationBuilders.significantTerms(path).field(path).size(AGGREGATION_RESULT_SIZE);
                addBackgroundFilter(subAgg, nestedFilters);
                // Only the first parent becomes the nested path, so a field under several parents
                // is nested at the outermost level.
                builder = AggregationBuilders.nested(path).path(
                    field.getParents().get(0).getFieldName()).subAggregation(subAgg);
            }
            // Handle normal fields
            else {
                final String fieldName = field.getFieldName();
                if (!isValidField(fieldName)) {
                    continue;
                }
                // The aggregation is named with the backtick form that getFieldPath produces for a
                // parentless field, so response keys match the map keys from
                // validateAndGetFieldMap, while the field itself uses the raw name.
                SignificantTermsBuilder stb = AggregationBuilders.significantTerms(encloseInBackticks(fieldName)).field(fieldName).size(AGGREGATION_RESULT_SIZE);
                addBackgroundFilter(stb, backgroundFilter);
                builder = stb;
            }
            search.aggregation(builder);
        }
    }

    /**
     * Null means no background filter; otherwise the string is passed as raw query JSON inside a
     * wrapper query.
     */
    private static void addBackgroundFilter(SignificantTermsBuilder stb, String backgroundFilter) {
        if (backgroundFilter != null) {
            stb.backgroundFilter(new WrapperQueryBuilder(backgroundFilter));
        }
    }

    /**
     * Joins the parent names and the field name with dots, then quotes each segment as needed.
     * Example: parents ["segments"] and field "error-code" give "segments.`error-code`". The
     * parent list must be non-null.
     */
    private static String getFieldPath(FieldDefinition field) {
        StringBuilder sb = new StringBuilder();
        for (FieldInfo fieldInfo : field.getParents()) {
            sb
                .append(fieldInfo.getFieldName())
                .append(".");
        }
        sb.append(field.getFieldName());
        return encloseInBackticks(sb.toString());
    }

    /**
     * Splits on literal dots and wraps each segment in backticks when it holds a special
     * character, is not "*" and does not already start with a backtick. Example: "a b.c" becomes
     * "`a b`.c". Null or blank input is returned unchanged.
     */
    private static String encloseInBackticks(String inputString){
        if (StringUtils.isNotBlank(inputString)) {
            String[] substrings = inputString.split(Pattern.quote("."));

            StringBuilder sb = new StringBuilder();
            int i = 0;

            for (String str : substrings) {
                if (!"*".equals(str) &&
                    !"`".equals(str.substring(0,1)) &&
                    hasAdqlSpecialChars(str)){
                    str = "`" + str + "`";
                }
                sb.append(str);
                if (i < substrings.length-1) {
                    sb.append(".");
                }
                i++;
            }
            inputString = sb.toString();
        }
        return inputString;
    }

    /**
     * True when any character outside the allowed ADQL set occurs: "user@host" gives false,
     * "user-id" gives true.
     */
    private static boolean hasAdqlSpecialChars(String inputString){
        boolean constainsSpecialChars = false;
        final Pattern pattern = Pattern.compile(ADQL_SPECIAL_CHARS);
        final Matcher matcher = pattern.matcher(inputString);

        if(matcher.find()){
            constainsSpecialChars = true;
        }

        return constainsSpecialChars;
    }

    /**
     * Examples: "segments.tier" passes, "a[0]" and "a>b" fail.
     */
    private static boolean isValidField(String field) {
        return VALID_FIELD_NAME.matcher(field).matches();
    }

    /**
     * Turns an Elasticsearch significant-terms response into groups. Keys from the response must
     * equal getFieldPath keys in fieldMap; unknown keys are logged and skipped, and fields left
     * with no term at or above the threshold are dropped.
     */
    public static List<SignificantTermGroup> convertESJsonToObjects(String json,
                                                                    Map<String, FieldDefinition> fieldMap) {
        List<SignificantTermGroup> group = new ArrayList<>();
        Map<String, SignificantTermsField> fields = SignificantTermsESUtils.getESJsonFields(json);
        for (Map.Entry<String, SignificantTermsField> fieldEntry : fields.entrySet()) {
            final String fieldName = fieldEntry.getKey();
            final SignificantTermsField field = fieldEntry.getValue();
            FieldDefinition fieldDefinition = fieldMap.get(fieldName);
            if (fieldDefinition == null) {
                log.error("Field definition cannot be found. fieldName=[{}], response=[{}], fieldMap={}", fieldName, json, fieldMap);
                continue;
            }
            List<SignificantTerm> termList = getSignificantTerms(field);
            // Do not group field if there are no significant terms
            if (termList.size() > 0) {
                group.add(new SignificantTermGroup(fieldDefinition, termList));
            }
        }
        return group;
    }

    /**
     * Same grouping for the ADQL response: fields whose term list is empty after the score filter
     * are skipped before the lookup, so only non-empty fields missing from fieldMap are logged.
     */
    public static List<SignificantTermGroup> parseSignificantTermGroupsFromAdqlJsonResponse(String json,
                                                                                       Map<String, FieldDefinition> fieldMap) {
        List<SignificantTermGroup> group = new ArrayList<>();
        Map<String, List<SignificantTerm>> fields = parseSignificantTermsAdqlJsonResponse(json, SCORE_THRESHOLD);
        for (Map.Entry<String, List<SignificantTerm>> fieldEntry : fields.entrySet()) {
            final String fieldName = fieldEntry.getKey();
            final List<SignificantTerm> termList = fieldEntry.getValue();
            // Do not group field if there are no significant terms
            if (termList.isEmpty()) {
                continue;
            }
            FieldDefinition fieldDefinition = fieldMap.get(fieldName);
            if (fieldDefinition == null) {
                log.error("Field definition cannot be found. fieldName=[{}], response=[{}], fieldMap={}", fieldName, json, fieldMap);
                continue;
            }
            group.add(new SignificantTermGroup(fieldDefinition, termList));
        }
        return group;
    }

    /**
     * The row must hold seven cells in this column order; textValue yields null for a term cell
     * that is not a JSON string.
     */
    private static SignificantTerm parseSignificantTermRowResult(JsonNode results) {
        return new SignificantTerm(results.get(0).textValue(),   //term
                                    results.get(1).asDouble(),   //score
                                    results.get(2).asLong(),     //subsetSize
                                    results.get(3).asDouble(),   //percentageInSubset
                                    results.get(4).asDouble(),   //percentageInSuperset
                                    results.get(5).asLong(),     //docCountInSubset
                                    results.get(6).asLong());    //docCountInSuperset
    }

    /**
     * Expects one array entry per field. Entries with "error", with no results, or whose first
     * cell is null are skipped; otherwise each result's first cell is a row of term data, kept
     * when its score is above the threshold. A field whose rows all score too low still maps to an
     * empty list. A malformed entry is logged and contributes nothing, because the list is stored
     * only after all its rows parse; unreadable JSON yields an empty map.
     */
    private static Map<String, List<SignificantTerm>> parseSignificantTermsAdqlJsonResponse(String json,
                                                                                            double scoreThreshold) {
        Map<String, List<SignificantTerm>> termMap = new HashMap<>();
        try {
            JsonNode root = MAPPER.readTree(json);
            // Only decides whether the final debug message is logged.
            boolean isValuePresent = false;
            for (JsonNode currentFieldData : root) {
                if (currentFieldData.has("error")) {
                    log.error("Significant Fields query returned error in response [{}]", json);
                    continue;
                }

                try {
                    List<SignificantTerm> significantTermList = new ArrayList<>();
                    final String fieldName = currentFieldData.get("fields").get(0).get("field").textValue();
                    JsonNode results = currentFieldData.get("results");
                    if ((results == null) || (results.size() == 0) || (results.get(0).get(0) instanceof NullNode)) {
                        log.debug("No significant terms found from json [{}] for field [{}]", json, fieldName);
                        continue;
                    }
                    isValuePresent = true;
                    for(JsonNode result : results) {
                        final JsonNode significantTermRow = result.get(0);
                        SignificantTerm significantTerm = parseSignificantTermRowResult(significantTermRow);
                        if (significantTerm.getScore() > scoreThreshold) {
                            significantTermList.add(significantTerm);
                        }
                    }
                    termMap.put(fieldName, significantTermList);
                }
                catch (RuntimeException e) {
                    log.error("Malformed significant fields response found from json [{}] for field data [{}]", json, currentFieldData, e);
                }
            }
            if ((termMap.size() == 0) && (!isValuePresent)) {
                log.debug("No significant terms exist in response [{}]", json);
            }
        }
        catch (Exception e) {
            log.error("Error occurred while converting significant terms response [{}]", json, e);
        }
        return termMap;
    }

    /**
     * Parses the ADQL response into groups, then for a field named "transactionId" replaces each
     * numeric term with the name from getBtName and renames the field to "transactionName" with
     * type STRING. A term that is not a number or whose lookup fails keeps its id and is only
     * logged; the rename happens anyway. The multi-query string is used only in that log message.
     */
    public static List<SignificantTermGroup> buildSignificantTermGroups(String accountName,
                                                                        String eventType,
                                                                        String response,
                                                                        String adqlRelevantFieldsMultiQuery,
                                                                        Map<String, FieldDefinition> sigFieldMap,
                                                                        AnalyticsDataTransferClient analyticsDataTransferClient) {
        List<SignificantTermGroup> sigGroup = parseSignificantTermGroupsFromAdqlJsonResponse(response, sigFieldMap);
        for(SignificantTermGroup significantTermGroup : sigGroup) {
            FieldDefinition fieldDef = significantTermGroup.getFieldDefinition();
            String fieldName = fieldDef.getFieldName();
            if (fieldName.equals("transactionId")) {
                List<SignificantTerm> terms = significantTermGroup.getTerms();
                for(SignificantTerm term : terms) {
                    try {
                        long btId = Long.valueOf(term.getTermString());
                        String btName = analyticsDataTransferClient.getBtName(btId);
                        term.setTermString(btName);
                    } catch (Exception e) {
                        log.error("Error occurred while replacing btIds with btNames for account [{}], eventType [{}], query [{}]", accountName, eventType, adqlRelevantFieldsMultiQuery, e);
                    }
                }
                fieldDef.setFieldName("transactionName");
                fieldDef.setFieldType(FieldType.STRING);
            }
        }
        return sigGroup;
    }

    /**
     * Elasticsearch variant of the term filter: keeps scores at or above the threshold, treats
     * missing foreground or background percentages as 0, and records the field's document count as
     * the subset size of every term.
     */
    private static List<SignificantTerm> getSignificantTerms(SignificantTermsField field) {
        List<SignificantTerm> termList = new ArrayList<>();
        long docCount = field.getDocCount();
        for (JsonNode termNode : field.getTerms()) {
            if (termNode.get("score").asDouble() >= SCORE_THRESHOLD) {
                double fgPct = 0;
                double bgPct = 0;
                if (termNode.has("foreground_percent")) {
                    fgPct = termNode.get("foreground_percent").asDouble();
                }
                if (termNode.has("background_percent")) {
                    bgPct = termNode.get("background_percent").asDouble();
                }
                termList.add(new SignificantTerm(termNode.get("key").asText(), termNode.get("score").asDouble(), docCount, fgPct, bgPct, termNode.get("doc_count").asLong(), termNode.get("bg_count").asLong()));
            }
        }
        return termList;
    }

    /**
     * Keys each usable field by its backtick-quoted path; two fields with the same path leave only
     * the later one.
     */
    public static Map<String, FieldDefinition> validateAndGetFieldMap(List<FieldDefinition> allFields, String eventType) {
        Map<String, FieldDefinition> sigFieldMap = new HashMap<>();
        for (FieldDefinition fd : allFields) {
            if (checkIfValidField(fd, eventType)) {
                sigFieldMap.put(getFieldPath(fd), fd);
            }
        }
        return sigFieldMap;
    }

    /**
     * Only STRING fields qualify. For log_v1 the "message" path is excluded; for biz_txn_v1
     * BUSINESS-category fields are kept before the exclusion list is checked, so a business field
     * named on that list still passes. Other event types keep every string field. eventType must
     * be non-null.
     */
    static boolean checkIfValidField(FieldDefinition field, String eventType) {
        if (!SIGNIFICANT_FIELD_TYPES.contains(field.getFieldType())) {
            return false;
        }
        String fullPath = getFieldPath(field);
        if (eventType.equals("log_v1")) {
            if (LOG_EXCLUDED_FIELDS.contains(fullPath)) {
                return false;
            }
        }
        else if (eventType.equals("biz_txn_v1")) {
            if (field.getCategory().equals(FieldCategory.BUSINESS)) {
                return true;
            }
            if (BT_EXCLUDED_FIELDS.contains(fullPath)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sizes outside 1 through 99 are ignored without notice, e.g. 0 and 100 leave the previous
     * size in place.
     */
    static void setResultSize(int size) {
        if (size > MIN_AGGREGATION_RESULT_SIZE && size < MAX_AGGREGATION_RESULT_SIZE) {
            AGGREGATION_RESULT_SIZE = size;
        }
    }

    /**
     * False for log_v1 and mobilecrashreport, true for every other event type.
     */
    public static boolean enableSupersetCounting(String eventType) {
        return !NON_NESTED_EVENT_TYPES.contains(eventType);
    }
}
