/*
 * Serves the JSON REST endpoints that list, fetch, create, update, delete and validate extracted
 * log fields, and that infer a regex or a field name. Every call goes to the extracted-fields
 * client with the account name, the access key and the log_v1 event type. Highlighting has two
 * passes. validatePatterns compiles each pattern, reads its named groups and validates every name
 * against the service. Then highlightExtractedLogFields keeps one Matcher per pattern and calls
 * getHighlightRange for each message and group name. Most failures become HTTP 400 responses whose
 * body is the exception message.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import com.appdynamics.analytics.client.common.exceptions.BadRequestRestException;
import com.appdynamics.analytics.client.common.exceptions.ConflictRestException;
import com.appdynamics.analytics.client.common.exceptions.NotFoundRestException;
import com.appdynamics.analytics.pipeline.util.FieldValueHelper;
import com.appdynamics.analytics.shared.rest.client.eventservice.ExtractedFieldsClient;
import com.appdynamics.analytics.shared.rest.dto.ExtractedFieldDefinition;
import com.appdynamics.analytics.shared.rest.dto.log.FieldExtractionLog;
import com.appdynamics.analytics.shared.rest.dto.log.LogFieldNameRecommendationEntity;
import com.appdynamics.analytics.shared.rest.exceptions.StandardErrorSubStatusCodes;
import com.appdynamics.common.util.charsequence.InterruptibleCharSequence;
import com.appdynamics.common.util.type.ValueType;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.dto.analytics.AnalyticsCreateExtractedFieldResponse;
import com.appdynamics.ui.controllerWeb.dto.analytics.AnalyticsCreateField;
import com.appdynamics.ui.controllerWeb.dto.analytics.AnalyticsExtractedField;
import com.appdynamics.ui.controllerWeb.dto.analytics.AnalyticsExtractedFieldHighlightRequest;
import com.appdynamics.ui.controllerWeb.dto.analytics.AnalyticsExtractedFieldHighlightResponse;
import com.appdynamics.ui.controllerWeb.dto.analytics.AnalyticsExtractedFieldMessage;
import com.appdynamics.ui.controllerWeb.dto.analytics.AnalyticsExtractedFieldType;
import com.appdynamics.ui.controllerWeb.dto.analytics.AnalyticsFieldRecommendationRequest;
import com.appdynamics.ui.controllerWeb.util.componentSnapshot.ValueTypeConverter;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldExtractionLog;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogField;
import com.fenvetra.ee.controller.api.dto.analytics.log.LogField;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.eumcloud.UserFriendlyServerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

import rx.exceptions.Exceptions;

/**
 * JAX-RS resource rooted at analytics/extracted-fields; account name, access key and the service
 * locator come from the inherited AAnalyticsUiService.
 */
@Path("analytics/extracted-fields")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@UiCodeGen
public class AnalyticsExtractedFieldsUiService extends AAnalyticsUiService {

    private static final Logger LOGGER = Logger.getLogger(AnalyticsExtractedFieldsUiService.class.getName());
    /**
     * Event type passed as the event-type argument to every extracted-fields client call in this
     * class.
     */
    public static final String LOG_EVENT_TYPE = "log_v1";

    @POST
    @Path("/log/getAllExtractedFields")
    public List<AnalyticsExtractedField> getExtractedLogFields(List<String> sourceTypes) throws UiServiceException {
        try {
            // Definitions are wrapped one-to-one in UI DTOs, keeping the order the client returned
            // them in.
            List<ExtractedFieldDefinition> fieldDefs = getExtractedFieldsClient().getExtractedFields(getAccountName(), getAccessKey(), LOG_EVENT_TYPE, sourceTypes, true);
            List<AnalyticsExtractedField> response = new ArrayList<>();
            for (ExtractedFieldDefinition fieldDef : fieldDefs) {
                AnalyticsExtractedField responseDef = new AnalyticsExtractedField(fieldDef);
                response.add(responseDef);
            }
            return response;

        } catch(ServerException e){
            // Only ServerException is turned into a 400 here; any other exception propagates
            // unchanged.
            throw new WebApplicationException( e, Response.status ( Response.Status.BAD_REQUEST ) .entity ( e.getMessage() ) .build () );
        }
    }

    @GET
    @Path("/log/{extractedFieldName}")
    public AnalyticsExtractedField getExtractedLogField(@PathParam("extractedFieldName") String extractedFieldName) {
        try {
            ExtractedFieldDefinition fieldDef = getExtractedFieldsClient().getExtractedField(getAccountName(), getAccessKey(), LOG_EVENT_TYPE, extractedFieldName);
            // A null definition from the client is returned as null rather than raised as an
            // error.
            return fieldDef != null ? new AnalyticsExtractedField(fieldDef) : null;

        } catch(ServerException e){
            throw new WebApplicationException( e, Response.status ( Response.Status.BAD_REQUEST ) .entity ( e.getMessage() ) .build () );
        }
    }

    @POST
    @Path("/log")
    public AnalyticsCreateExtractedFieldResponse createNewExtractedLogField(List<AnalyticsExtractedField> extractedFields) throws UiServiceException {

        // Collects one outcome per requested field, so a failure on one field never stops the rest
        // from being created.
        AnalyticsCreateExtractedFieldResponse createFieldResponse = new AnalyticsCreateExtractedFieldResponse();

        for (AnalyticsExtractedField analyticsExtractedField : extractedFields) {

            // The result is keyed by the UI identifier so the caller can match each outcome back
            // to the row it submitted.
            AnalyticsCreateField fieldToBeCreated = new AnalyticsCreateField(analyticsExtractedField.getUiIdentifier());

            try {
                getExtractedFieldsClient().createExtractedField(getAccountName(), getAccessKey(), LOG_EVENT_TYPE, analyticsExtractedField.toSvcClientDef());
            } catch (ConflictRestException e) {
                fieldToBeCreated.setCreateError("An extracted log field with the name " + analyticsExtractedField.getName() + " already exists.");
            } catch (Exception e) {
                fieldToBeCreated.setCreateError(e.getMessage());
            }
            createFieldResponse.addCreateField(fieldToBeCreated);
        }
        return createFieldResponse;

    }

    @PUT
    @Path("/log")
    public void updateExistingExtractedLogField(AnalyticsExtractedField extractedField) throws UiServiceException {

        try {
            getExtractedFieldsClient().updateExtractedField(getAccountName(), getAccessKey(), LOG_EVENT_TYPE, extractedField.toSvcClientDef());

        } catch (NotFoundRestException e) {
            // A missing field is reported as a UiServiceException telling the caller to create it
            // first, instead of a generic 400.
            throw new UiServiceException("An extracted log field with the name " + extractedField.getName() + " doesn't exist.  The field must be created first.", e);

        } catch (Exception e) {
            // Invalid-regex rejections become a UiServiceException carrying the service message;
            // any other failure becomes a 400.
            if (isInvalidRegexException(e)) {
                //Bad regex pattern
                throw new UiServiceException(e.getMessage(), e, false);
            } else {
                throw new WebApplicationException( e, Response.status ( Response.Status.BAD_REQUEST ) .entity ( e.getMessage() ) .build () );
            }
        }

    }

    @DELETE
    @Path("/log/{extractedFieldName}")
    public void deleteExtractedLogField(@PathParam("extractedFieldName") String extractedFieldName) {

        try {
            // A NotFoundRestException is only logged, so deleting a field that is already gone
            // still succeeds.
            getExtractedFieldsClient().deleteExtractedField(getAccountName(), getAccessKey(), LOG_EVENT_TYPE, extractedFieldName);

        } catch (NotFoundRestException e) {
            //the field is already gone - log a warning and ignore the client request
            LOGGER.log(Level.WARNING, "Attempted to delete extracted log field [" + extractedFieldName + " but the field did not exist.");
        } catch (Exception e) {
            throw new WebApplicationException( e, Response.status ( Response.Status.BAD_REQUEST ) .entity ( e.getMessage() ) .build () );
        }

    }

    @POST
    @Path("/log/validate")
    public void validateExtractedLogField(AnalyticsExtractedField extractedField) throws ServerException {

        try {
            // Any failure is rethrown as a UserFriendlyServerException built from the cause of the
            // caught exception; the message prefix tells regex failures apart from other
            // validation failures.
            getExtractedFieldsClient().validateExtractedField(getAccountName(), getAccessKey(), LOG_EVENT_TYPE, extractedField.toSvcClientDef());

        } catch (final Exception e) {
            UserFriendlyServerException ufsEx;
            if (isInvalidRegexException(e)) {
                ufsEx = new UserFriendlyServerException("Regex validation failed - " + e.getMessage(), e.getCause());
            }
            else {
                ufsEx = new UserFriendlyServerException("Validation failed - " + e.getMessage(), e.getCause());
            }
            throw ufsEx;
        }

    }
    
    @POST
    @Path("/log/highlight")
    public AnalyticsExtractedFieldHighlightResponse highlightExtractedLogFields(AnalyticsExtractedFieldHighlightRequest request) throws ServerException {
        try {
            AnalyticsExtractedFieldHighlightResponse response = new AnalyticsExtractedFieldHighlightResponse();
                
            // Returns only patterns that compile and contain a named group; their errors go into
            // the response. A duplicate field name throws here, and the catch at the end turns it
            // into a 400.
            Map<String, List<String>> patternToNameMap = validatePatterns(request, response);

            Map<String, Matcher> patternToMatcher = new HashMap<>();

            // Types are looked up by field name first; regexToTypeMap covers fields sent without a
            // name, keyed by the pattern at the same index.
            Map<String, ValueType> fieldToTypeMap = new HashMap<>();
            Map<String, ValueType> regexToTypeMap = new HashMap<>();

            List<LogField> logFields = request.getFields();
            List<String> regexes = request.getPatterns();

            if (logFields != null) {
                // Fields and patterns are paired by position, so a nameless field at index i needs
                // a pattern at index i. For example, fields [{name "", type number}] and patterns
                // ["(?<n>\d+)"] map that pattern to the number type. A shorter pattern list makes
                // get(i) throw, which ends as a 400.
                for (int i = 0; i < logFields.size(); i++) {
                    LogField logField = logFields.get(i);
                    if (logField != null) {
                        ValueType fieldType = ValueTypeConverter.convertToValueType(logField.getType());
                        String fieldName = logField.getFieldName();
                        if (StringUtils.isEmpty(fieldName)) {
                            if (regexes != null && !regexes.isEmpty()) {
                                String regex = regexes.get(i);
                                regexToTypeMap.put(regex, fieldType);
                            }
                        }
                        else {
                            fieldToTypeMap.put(fieldName, fieldType);
                        }
                    }
                }
            }

            for (String message : request.getMessages()) {
                AnalyticsExtractedFieldMessage responseMessage = new AnalyticsExtractedFieldMessage(message);
                // One char sequence per message, reinitialized with the same text before every
                // group-name scan.
                InterruptibleCharSequence charSequence = new InterruptibleCharSequence();

                for (String pattern : regexes) {

                    // Patterns that failed to compile or had no named group were already reported
                    // as errors, so they get no per-message result.
                    if (!patternToNameMap.containsKey(pattern)) {
                        continue;
                    }

                    // Matchers are cached per pattern across all messages, so each valid pattern
                    // is compiled once per request; the empty input is replaced by reset in
                    // getHighlightRange.
                    Matcher reusableMatcher = patternToMatcher.get(pattern);
                    if (reusableMatcher == null) {
                        reusableMatcher = Pattern.compile(pattern).matcher("");
                        patternToMatcher.put(pattern, reusableMatcher);
                    }
                    
                    for (String name : patternToNameMap.get(pattern)) {
                        charSequence.reinitialize(message);
                        Pair<Integer, Integer> highlightRange = getHighlightRange(charSequence, name, reusableMatcher);

                        // When there is no match the range is (-1,-1); StringUtils.substring reads
                        // negative indexes from the end. For "abc" that is substring(2,2), which
                        // yields "", so the empty check below reports no highlight.
                        String extractedPattern = StringUtils.substring(message, highlightRange.getLeft(), highlightRange.getRight());
                        // A named field's type takes priority over the type registered for its
                        // pattern.
                        ValueType fieldType = fieldToTypeMap.get(name);
                        if (fieldType == null) {
                            fieldType = regexToTypeMap.get(pattern);
                        }
                        Object castedFields = null;
                        // A range is reported only when the matched text casts to the field's
                        // type; a match with no known type, or one that does not cast, is reported
                        // as (-1,-1).
                        if (extractedPattern != null && !extractedPattern.isEmpty() && fieldType != null) {
                            castedFields = FieldValueHelper.cast(name, extractedPattern, fieldType);
                        }
                        if (castedFields == null) {
                            responseMessage.addPatternResult(pattern, name, -1, -1);
                        }
                        else {
                            responseMessage.addPatternResult(pattern, name, highlightRange.getLeft(), highlightRange.getRight());
                        }
                    }
                }

                response.addMessage(responseMessage);
            }
            return response;
        } catch (Exception e) {
           // Catches everything, including the duplicate-name RuntimeException from
           // validatePatterns, and answers 400 with its message.
           throw new WebApplicationException(e, Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build());
        }
    }

    @POST
    @Path("/log/regex")
    public String inferRegex(List<AnalyticsFieldExtractionLog> logs) throws UiServiceException {
        try {
            // The UI log DTOs are converted to the client's FieldExtractionLog type before the
            // service infers a regex from them.
            return getExtractedFieldsClient().inferRegex(getAccountName(), getAccessKey(), LOG_EVENT_TYPE, convertExtractionLogsDtoToAnalyticsDto(logs));
        } catch (Exception e) {
            throw new WebApplicationException( e, Response.status(Response.Status.BAD_REQUEST).entity ( e.getMessage() ).build() );
        }
    }

    @TSCodeGen(exclude = true)
    private List<FieldExtractionLog> convertExtractionLogsDtoToAnalyticsDto(List<AnalyticsFieldExtractionLog> logs) {
        // Builds one FieldExtractionLog per input log, carrying its raw text and its converted
        // field list.
        List<FieldExtractionLog> result = new ArrayList<>(logs.size());
        for (AnalyticsFieldExtractionLog log : logs) {
            result.add(new FieldExtractionLog(log.getLog(), convertExtractionDtoToAnalyticsDto(log.getFields())));
        }
        return result;
    }

    @TSCodeGen(exclude = true)
    private com.appdynamics.analytics.shared.rest.dto.log.LogField convertExtractionDtoToAnalyticsDto(AnalyticsLogField analyticsLogField) {
        // Copies the field name, counter-example flag, start and end offsets unchanged into the
        // client's LogField type.
        return new com.appdynamics.analytics.shared.rest.dto.log.LogField(analyticsLogField.getFieldName(), analyticsLogField.isCounterExample(), analyticsLogField.getStart(), analyticsLogField.getEnd());
    }

    @TSCodeGen(exclude = true)
    private List<com.appdynamics.analytics.shared.rest.dto.log.LogField> convertExtractionDtoToAnalyticsDto(List<AnalyticsLogField> logFields) {
        // Keeps the input order, so each converted field stays at the same index as its source.
        List<com.appdynamics.analytics.shared.rest.dto.log.LogField> result = new ArrayList<>(logFields.size());
        for (AnalyticsLogField alf : logFields) {
            result.add(convertExtractionDtoToAnalyticsDto(alf));
        }
        return result;
    }

    @POST
    @Path("/log/field-name")
    public String inferFieldName(AnalyticsFieldRecommendationRequest requestBody) throws UiServiceException {
        try {
            // Arrays.asList wraps the existing-fields array; a null array throws, and that
            // surfaces as a 400 like any other failure.
            LogFieldNameRecommendationEntity entity =
                    new LogFieldNameRecommendationEntity(requestBody.getLog(),
                            requestBody.getStart(),
                            requestBody.getEnd(),
                            Arrays.asList(requestBody.getExistingFields()));
            return getExtractedFieldsClient().inferFieldName(getAccountName(), getAccessKey(), LOG_EVENT_TYPE, entity);
        } catch (Exception e) {
            throw new WebApplicationException( e, Response.status(Response.Status.BAD_REQUEST).entity ( e.getMessage() ).build() );
        }
    }

    @TSCodeGen(exclude = true)
    public Pair<Integer, Integer> getHighlightRange(InterruptibleCharSequence message, String matcherName, Matcher reusableMatcher) {
        // Resetting to the new sequence lets one cached matcher serve every message and name.
        reusableMatcher.reset(message);
        String match = null;
        int matcherStartIndex = -1;

        try {
            //we want the last one if there are multiple matches for a capturing group
            while (reusableMatcher.find()) {
                // If the named group did not take part in the last match, start returns -1 and the
                // result is (-1,-1) even when an earlier match had the group. An unknown group
                // name throws IllegalArgumentException, which is rethrown below.
                match = reusableMatcher.group(matcherName);
                matcherStartIndex = reusableMatcher.start(matcherName);
            }

            if (matcherStartIndex == -1) {
                return new ImmutablePair<>(-1, -1);
            }

            return new ImmutablePair<>(matcherStartIndex, matcherStartIndex + match.length());

        } catch (RuntimeException e) {
            // Exceptions.getFinalCause walks to the innermost cause; a TimeoutException is logged
            // and yields no highlight, and any other runtime failure is rethrown.
            Throwable cause = Exceptions.getFinalCause(e);
            if (cause instanceof TimeoutException) {
                LOGGER.log(Level.SEVERE, e.getMessage());
                return new ImmutablePair<>(-1, -1);
            }
            throw e;
        }
    }

    /**
     * Parse the patterns from the request, adding the valid ones to the patternToNameMap and invalid ones to the response.
     */
    @TSCodeGen(exclude = true)
    public Map<String, List<String>> validatePatterns(AnalyticsExtractedFieldHighlightRequest request,
            AnalyticsExtractedFieldHighlightResponse response) {
        Map<String, List<String>> patternToNameMap = new HashMap<>();
        Set<String> uniqueNames = new HashSet<>();
        for (String pattern : request.getPatterns()) {
            try {
                // The compiled pattern is discarded; this only checks syntax.
                // highlightExtractedLogFields compiles it again for its matcher cache.
                Pattern.compile(pattern);
            } catch (PatternSyntaxException e) {
                response.addPatternError(pattern, e.getMessage());
                // compiling failed, no need to continue with this pattern
                continue;
            }

            // Compiling proves the syntax is valid, but a pattern without a named group is still
            // rejected, since the highlight pass works per group name.
            List<String> names = parseNameFromPattern(pattern);
            if (names.isEmpty()) {
                response.addPatternError(pattern, "Extracted field pattern doesn't contain a named capturing group in the form (?<namedGroup>...)");
            }
            else {
                // A pattern is added even if the service validation below rejects some of its
                // names, so it is still highlighted and may also carry several errors, one per
                // rejected name.
                patternToNameMap.put(pattern, names);
                for (String name : names) {
                    // Names are compared in lower case across all patterns, so "Ip" in one pattern
                    // and "ip" in another, or a repeat within one pattern, abort the whole
                    // request.
                    if (!uniqueNames.add(name.toLowerCase())) {
                        // there is a naming conflict, throw an exception
                        throw new RuntimeException("The extracted field patterns already contains the field name [" + name
                                + "]. Please ensure that all field names are unique and case insensitive.");
                    }
                    // Every name is validated as a STRING field for the request's source type,
                    // whatever type the request gives it.
                    AnalyticsExtractedField field = new AnalyticsExtractedField(request.getSourceType(),
                            pattern, name, AnalyticsExtractedFieldType.STRING);
                    try {
                        // parse was successful, now lets try and validate the whole field against the svc
                        validateExtractedLogField(field);
                    } catch (ServerException e) {
                        response.addPatternError(pattern, e.getMessage());
                    }
                }
            }
        }

        return patternToNameMap;
    }

    /** 
     * Use a simple approach to parse out the named capture group names of a pattern.
     * Lookbehind groups (?<= and (?<! are skipped; it works as long as no capture name contains ">".
     *
     * @param pattern the regex pattern to parse
     */
    @TSCodeGen(exclude = true)
    public static List<String> parseNameFromPattern (String pattern) {
        List<String> result = new ArrayList<>();
        int start = 0;
        int end = 0;
        // The loop stops once no further "?<" is found or a name has no closing ">". For example,
        // "(?<=x)(?<ip>\d+)" skips the lookbehind at 1, then reads "ip" from 9 to the ">" at 11.
        while (start != -1 && end != -1) {
            start = pattern.indexOf("?<", end);
            if (start != -1 && start + 2 < pattern.length() &&
                    (pattern.charAt(start + 2) == '=' || pattern.charAt(start + 2) == '!')) {
                // Moving end past the lookbehind marker makes the next indexOf search start after
                // it rather than find it again.
                end = start + 2;
                // not a named capture group, skip this
                continue;
            }
            // The name runs from just after "?<" to the next ">", so a name containing ">" would
            // be cut short.
            end = pattern.indexOf(">", start + 2);
            if (start != -1 && end != -1) {
                result.add(pattern.substring(start + 2, end));
            }

        }
        return result;
    }

    private ExtractedFieldsClient getExtractedFieldsClient() {
        // The client is looked up from the service locator on every call rather than held in a
        // field.
        return getUIServiceLocator().getAnalyticsClientProvider().getExtractedFieldsServiceClient();
    }

    private boolean isInvalidRegexException(Exception e) {
        // A regex error is recognised only as a BadRequestRestException whose sub-status code
        // equals the INVALID_REGEX_PATTERN code.
        return e instanceof BadRequestRestException &&
                Objects.equals(((BadRequestRestException) e).getCode(), StandardErrorSubStatusCodes.INVALID_REGEX_PATTERN.getSubStatusCode());
    }

}
