/*
 * Exposes REST endpoints that list, fetch, create, update, delete, validate and preview
 * regex-based extracted fields for log events. Each operation is forwarded to the extracted-fields
 * client along with the caller's account name, access key and the fixed log event type. The main
 * local logic is highlighting. validatePatterns compiles the request's patterns and collects their
 * named groups. highlightExtractedLogFields then runs every valid pattern over every sample
 * message, using getHighlightRange to locate each group and FieldValueHelper to check that the
 * text casts to the field's type. Most client failures become HTTP 400 responses carrying the
 * exception message.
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
 * The UI service for editing the analytics extracted fields
 *
 */
@Path("analytics/extracted-fields")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@UiCodeGen
public class AnalyticsExtractedFieldsUiService extends AAnalyticsUiService {

	/**
	 * Used only to log delete attempts on missing fields and regex timeouts during highlighting.
	 */
	private static final Logger LOGGER = Logger.getLogger(AnalyticsExtractedFieldsUiService.class.getName());

    /**
     * Event type sent with every extracted-fields client call, so every endpoint here works on log
     * events only.
     */
    public final static String LOG_EVENT_TYPE = "log_v1";

    /**
     * Wraps each client definition in the UI DTO in the client's order. A ServerException becomes
     * a 400 response whose body is the exception's message.
     */
    @POST
    @Path("/log/getAllExtractedFields")
    public List<AnalyticsExtractedField> getExtractedLogFields(List<String> sourceTypes) throws UiServiceException {
        try {
            List<ExtractedFieldDefinition> fieldDefs = getExtractedFieldsClient().getExtractedFields(getAccountName(), getAccessKey(), LOG_EVENT_TYPE, sourceTypes, true);
            List<AnalyticsExtractedField> response = new ArrayList<AnalyticsExtractedField>();
            for (ExtractedFieldDefinition fieldDef : fieldDefs) {
                AnalyticsExtractedField responseDef = new AnalyticsExtractedField(fieldDef);
                response.add(responseDef);
            }
            return response;
        } catch (ServerException e) {
            throw new WebApplicationException(e, Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build());
        }
    }

    @GET
    @Path("/log/{extractedFieldName}")
    public AnalyticsExtractedField getExtractedLogField(@PathParam("extractedFieldName") String extractedFieldName) {
        try {
            ExtractedFieldDefinition fieldDef = getExtractedFieldsClient().getExtractedField(getAccountName(), getAccessKey(), LOG_EVENT_TYPE, extractedFieldName);
            // Returns null rather than failing when the client has no definition for the name, so
            // callers must handle an empty result.
            return fieldDef != null ? new AnalyticsExtractedField(fieldDef) : null;
        } catch (ServerException e) {
            throw new WebApplicationException(e, Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build());
        }
    }

    /**
     * Creates each field independently and never fails the whole request. Every input gets one
     * result entry keyed by its UI identifier, and a failure only sets that entry's error text, so
     * fields created earlier in the list are kept when a later one fails.
     */
    @POST
    @Path("/log")
    public AnalyticsCreateExtractedFieldResponse createNewExtractedLogField(List<AnalyticsExtractedField> extractedFields) throws UiServiceException {
        AnalyticsCreateExtractedFieldResponse createFieldResponse = new AnalyticsCreateExtractedFieldResponse();

        for (AnalyticsExtractedField analyticsExtractedField : extractedFields){
            AnalyticsCreateField fieldToBeCreated = new AnalyticsCreateField(analyticsExtractedField.getUiIdentifier());
            try {
                getExtractedFieldsClient().createExtractedField(getAccountName(), getAccessKey(), LOG_EVENT_TYPE, analyticsExtractedField.toSvcClientDef());
            } catch (ConflictRestException e) {
                fieldToBeCreated.setCreateError("An extracted log field with the name " + analyticsExtractedField.getName() + " already exists.");
            }catch ( Exception e){
                fieldToBeCreated.setCreateError(e.getMessage());
            }
            createFieldResponse.addCreateField(fieldToBeCreated);
        }

        return createFieldResponse;
    }

    /**
     * A missing field is reported with a create-first message, and an invalid-regex bad request is
     * rethrown as a UiServiceException with its original message. Any other failure becomes a 400
     * response.
     */
    @PUT
    @Path("/log")
    public void updateExistingExtractedLogField(AnalyticsExtractedField extractedField) throws UiServiceException {
        try {
            getExtractedFieldsClient().updateExtractedField(getAccountName(), getAccessKey(),  LOG_EVENT_TYPE, extractedField.toSvcClientDef());
        } catch (NotFoundRestException e) {
            throw new UiServiceException("An extracted log field with the name " + extractedField.getName() + " doesn't exist.  The field must be created first.", e);
        } catch (Exception e) {
            if (isInvalidRegexException(e)) {
                throw new UiServiceException(e.getMessage(), e, false);
            } else {
                throw new WebApplicationException(e, Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build());
            }
        }
    }

    @DELETE
    @Path("/log/{extractedFieldName}")
    public void deleteExtractedLogField(@PathParam("extractedFieldName") String extractedFieldName) {
        try {
            getExtractedFieldsClient().deleteExtractedField(getAccountName(), getAccessKey(), LOG_EVENT_TYPE, extractedFieldName);
        } catch (NotFoundRestException e) {
			// Deleting a field that does not exist is only logged as a warning, so repeated
			// deletes of the same name succeed silently.
			LOGGER.log(Level.WARNING, "Attempted to delete extracted log field ["+extractedFieldName+" but the field did not exist.");
        } catch (Exception e) {
            throw new WebApplicationException(e, Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build());
        }
    }

    /**
     * Any client failure is rethrown as a UserFriendlyServerException whose text is prefixed by
     * the kind of failure. The wrapped cause is the failure's own cause, not the failure itself.
     * validatePatterns also calls this for each named group it finds.
     */
    @POST
    @Path("/log/validate")
    public void validateExtractedLogField(AnalyticsExtractedField extractedField) throws ServerException {
        try {
            getExtractedFieldsClient().validateExtractedField(getAccountName(), getAccessKey(), LOG_EVENT_TYPE, extractedField.toSvcClientDef());
        } catch (Exception e) {
            if (isInvalidRegexException(e)) {
                throw new UserFriendlyServerException("Regex validation failed - " + e.getMessage(), e.getCause());
            } else {
                throw new UserFriendlyServerException("Validation failed - " + e.getMessage(), e.getCause());
            }
        }
    }

    @POST
    @Path("/log/highlight")
    public AnalyticsExtractedFieldHighlightResponse highlightExtractedLogFields(AnalyticsExtractedFieldHighlightRequest request) throws ServerException {
        try {
            // validatePatterns must run first, because only patterns it puts in the returned map
            // are highlighted below. A duplicate group name thrown from it ends the whole request
            // as a 400.
            AnalyticsExtractedFieldHighlightResponse response = new AnalyticsExtractedFieldHighlightResponse();

            // parse each pattern and verify that there is no errors
            Map<String, List<String>> patternToNameMap = validatePatterns(request, response);

			// Compiled matchers are cached by pattern string and reused across all messages, so
			// each valid pattern is compiled here at most once per request.
			Map<String, Matcher> patternToMatcher = new HashMap<>();
            Map<String, ValueType> fieldToTypeMap = new HashMap<>();
            // Types keyed by pattern, for fields that carry no name; the name-keyed table is
            // consulted first.
            Map<String, ValueType> regexToTypeMap = new HashMap<>();

            List<LogField> logFields = request.getFields();
            List<String> regexes = request.getPatterns();

            // populate the data type table
            if (logFields != null) {
                // Fields and patterns are treated as parallel lists by index. A field with an
                // empty name at index 0, with patterns ["(?<n>\d+)"], maps that pattern to the
                // field's converted type. A later field with the same name, or for the same
                // pattern, overwrites the earlier entry.
                for (int i=0; i<logFields.size(); i++) {
                    LogField logField = logFields.get(i);
                    if (logField != null) {
                        ValueType fieldType = ValueTypeConverter.convertToValueType(logField.getType());
                        String fieldName = logField.getFieldName();
                        if (StringUtils.isEmpty(fieldName)) {
                            if (regexes != null && !regexes.isEmpty()) {
                                String regex = regexes.get(i);
                                regexToTypeMap.put(regex, fieldType);
                            }
                        } else {
                            fieldToTypeMap.put(fieldName, fieldType);
                        }
                    }
                }
            }

            // for each message, check against each pattern
            for (String message : request.getMessages()) {
                // create a new response message for this message being process
                AnalyticsExtractedFieldMessage responseMessage = new AnalyticsExtractedFieldMessage(message);
                // One character sequence serves all patterns and groups of this message and is
                // reinitialized before each search.
                InterruptibleCharSequence charSequence = new InterruptibleCharSequence();
                // Results are added per pattern in request order, and within a pattern per group
                // in the order the names appear.
                for (String pattern : regexes) {
                    if (!patternToNameMap.containsKey(pattern)) {
                        // Issue with parsing this pattern, skip highlighting
                        continue;
                    }

                    Matcher reusableMatcher = patternToMatcher.get(pattern);

                    if (reusableMatcher == null) {
                        // Compiled against an empty input; getHighlightRange resets it onto the
                        // message before every search.
                        reusableMatcher = Pattern.compile(pattern).matcher("");
                        patternToMatcher.put(pattern, reusableMatcher);
                    }

                    List<String> names = patternToNameMap.get(pattern);
                    // process each named group of the regex pattern
                    for (String name : names) {
                        charSequence.reinitialize(message);

                        String extractedPattern;
                        Pair<Integer, Integer> highlightRange = getHighlightRange(charSequence, name, reusableMatcher);

                        // With no match the range is (-1, -1), and StringUtils.substring counts
                        // negative indices from the end. For a 10-character message both indices
                        // become 9, so the result is an empty string, which then fails the
                        // non-empty check below.
                        extractedPattern =StringUtils.substring(message, highlightRange.getLeft(), highlightRange.getRight());

                        // A type registered for the group name wins over one registered for the
                        // pattern.
                        ValueType fieldType = fieldToTypeMap.get(name);
                        if (fieldType == null) {
                            // try with the field associated with the regex
                            fieldType = regexToTypeMap.get(pattern);
                        }

                        Object castedFields = null;
                        // A group is highlighted only if it matched non-empty text, has a known
                        // type and the cast returns a value. Otherwise it is recorded with -1, -1,
                        // so every valid pattern and group still appears once for each message.
                        if (extractedPattern != null && !extractedPattern.isEmpty() && fieldType != null) {
                            // try to cast the extracted pattern to the given type
                            castedFields = FieldValueHelper.cast(name, extractedPattern, fieldType);
                        }
                        if (castedFields == null) {
                            responseMessage.addPatternResult(pattern, name, -1, -1);
                        } else {
                            // success, add a positive match
                            responseMessage.addPatternResult(pattern, name, highlightRange.getLeft(), highlightRange.getRight());
                        }
                    }
                }

                // message processing completed, add it to the response
                response.addMessage(responseMessage);
            }

            return response;
        } catch (Exception e) {
            // Any failure, including the duplicate-name exception from validatePatterns, becomes a
            // 400 response whose body is the exception's message.
            throw new WebApplicationException(e, Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build());
        }
    }

    /**
     * Converts the sample logs, with their marked field spans and counter-example flags, into
     * client DTOs and returns the regex string the client infers from them.
     */
    @POST
    @Path("/log/regex")
    public String inferRegex(List<AnalyticsFieldExtractionLog> logs) throws UiServiceException {
         try {
             return getExtractedFieldsClient().inferRegex(getAccountName(), getAccessKey(), LOG_EVENT_TYPE, convertExtractionLogsDtoToAnalyticsDto(logs));
         } catch (Exception e) {
             throw new WebApplicationException(e, Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build());
         }
    }

    /**
     * Keeps each log's text and converts its field list, preserving order.
     */
    @TSCodeGen(exclude = true)
    private List<FieldExtractionLog> convertExtractionLogsDtoToAnalyticsDto(List<AnalyticsFieldExtractionLog> logs) {

        List<FieldExtractionLog> result = new ArrayList<FieldExtractionLog>(logs.size());
        for (AnalyticsFieldExtractionLog log : logs) {
            result.add(new FieldExtractionLog(log.getLog(), convertExtractionDtoToAnalyticsDto(log.getFields())));
        }
        return result;
    }

    /**
     * Copies name, counter-example flag, start and end one to one into the client's LogField type.
     */
    @TSCodeGen(exclude = true)
    private com.appdynamics.analytics.shared.rest.dto.log.LogField convertExtractionDtoToAnalyticsDto(AnalyticsLogField analyticsLogField) {
        return new com.appdynamics.analytics.shared.rest.dto.log.LogField(analyticsLogField.getFieldName(), analyticsLogField.isCounterExample(), analyticsLogField.getStart(), analyticsLogField.getEnd());
    }

    @TSCodeGen(exclude = true)
    private List<com.appdynamics.analytics.shared.rest.dto.log.LogField> convertExtractionDtoToAnalyticsDto(List<AnalyticsLogField> logFields) {
        List<com.appdynamics.analytics.shared.rest.dto.log.LogField> result = new ArrayList<>(logFields.size());
        for (AnalyticsLogField alf : logFields) {
            result.add(convertExtractionDtoToAnalyticsDto(alf));
        }

        return result;
    }

    /**
     * Sends the sample log, the selected span between start and end, and the already-used field
     * names as a list, and returns the name the client suggests.
     */
    @POST
    @Path("/log/field-name")
    public String inferFieldName(AnalyticsFieldRecommendationRequest requestBody) throws UiServiceException {
        try {
            LogFieldNameRecommendationEntity entity = new LogFieldNameRecommendationEntity(requestBody.getLog(), requestBody.getStart(), requestBody.getEnd(), Arrays.asList(requestBody.getExistingFields()));
            return getExtractedFieldsClient().inferFieldName(getAccountName(), getAccessKey(), LOG_EVENT_TYPE, entity);
        } catch (Exception e) {
            throw new WebApplicationException(e, Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build());
        }
    }
    
	/**
	 * Scans the whole message and returns the start and exclusive end of the named group in the
	 * last match found, not the first. For the group ip in (?<ip>\d+) on "a1 b22", the finds are
	 * "1" at 1 and then "22" at 4, so the result is (4, 6). Returns (-1, -1) when nothing matches
	 * or when the last match did not set the group.
	 */
	@TSCodeGen(exclude=true)
	public Pair<Integer, Integer> getHighlightRange(InterruptibleCharSequence message, String matcherName,
													Matcher reusableMatcher) {
		reusableMatcher.reset(message);
		String match = null;
		int matcherStartIndex = -1;
		try {
			while (reusableMatcher.find()) {
				match = reusableMatcher.group(matcherName);
				matcherStartIndex = reusableMatcher.start(matcherName);
			}
			if (matcherStartIndex == -1) {
				return  new ImmutablePair<>(-1, -1);
			} else{
				// match is non-null here because the start index is only non-negative when the
				// group captured text in the last match.
				return  new ImmutablePair<>(matcherStartIndex,matcherStartIndex + match.length());
			}
		} catch (RuntimeException runtimeException) {
			// The deepest cause is checked, so a timeout wrapped in runtime exceptions is still
			// recognised. A timeout yields an unhighlighted result instead of failing the request,
			// while any other error propagates.
			final Throwable cause = Exceptions.getFinalCause(runtimeException);
			// If we timed out running the regex, we'll swallow the exception and not apply highlighting
			if (cause instanceof TimeoutException) {
				LOGGER.log(Level.SEVERE, runtimeException.getMessage());
				return new ImmutablePair<>(-1, -1);
			} else {
				throw runtimeException;
			}
		}
	}

    /**
     * Helper method that parses and validates each pattern provided in the request. Any errors will get added to the response,
     * and this method will return a map of pattern to the name of the parsed capturing groups.
     */
    @TSCodeGen(exclude = true)
    public Map<String, List<String>> validatePatterns(AnalyticsExtractedFieldHighlightRequest request, AnalyticsExtractedFieldHighlightResponse response) {
        Map<String, List<String>> patternToNameMap = new HashMap<String, List<String>>();
        // Group names seen so far across all patterns, lowercased so that names differing only in
        // case count as duplicates.
        Set<String> uniqueNames = new HashSet<>();

        // Patterns are handled in request order. A pattern that fails to compile or has no named
        // group gets an error and is left out of the map, so highlighting skips it.
        for (String pattern : request.getPatterns()) {
            try {
                // compile the pattern
                Pattern.compile(pattern);
            } catch (PatternSyntaxException e) {
                // any regex issue, add it to the response
                response.addPatternError(pattern, e.getMessage());
                continue;
            }

            List<String> names = parseNameFromPattern(pattern);
            if (names.isEmpty()) {
                response.addPatternError(pattern, "Extracted field pattern doesn't contain a named capturing group in the form (?<namedGroup>...)");
            } else {
                // The pattern stays in the map even if the remote validation of one of its names
                // fails below, so it is still highlighted while its error is reported.
                patternToNameMap.put(pattern, names);
                for (String name : names) {
                    if (!uniqueNames.add(name.toLowerCase())) {
                        // A repeated name, even within a single pattern, aborts the whole call
                        // instead of being recorded as a pattern error.
                        throw new RuntimeException("The extracted field patterns already contains the field name ["+name+"]. Please ensure that all field names are unique and case insensitive.");
                    }
                    // Each name is validated remotely as a string field for the request's source
                    // type. Failures are recorded against the pattern, so one pattern can collect
                    // several errors.
                    AnalyticsExtractedField field = new AnalyticsExtractedField(request.getSourceType(), pattern, name, AnalyticsExtractedFieldType.STRING);
                    try {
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
     * Finds all named capturing groups and returns a list of matches names. The names are case sensitive, so the returned names will have
     * the exact same case of the names in the pattern.
     */
    @TSCodeGen(exclude = true)
    public static List<String> parseNameFromPattern(String pattern) {
        List<String> result = new ArrayList<String>();
        int start = 0;
        int end = 0;
        // Each pass finds the next "?<" at or after end and skips lookbehinds by moving end past
        // them; otherwise the name runs up to the next ">". For "(?<=x)(?<ip>\d+)", the "?<" at 1
        // is a lookbehind, so end becomes 3. The next "?<" at 7 finds ">" at 11 and adds
        // substring(9, 11) = "ip". The following search returns -1 and the loop stops. Names come
        // back in order of appearance, duplicates included.
        while (start != -1 && end != -1) {
            start = pattern.indexOf("?<", end);
            if (start != -1 && start + 2 < pattern.length() && (pattern.charAt(start+2) == '=' || pattern.charAt(start+2) == '!')) {
                // skip if either the negative or positive lookbehind ?<= ?<!
                end = start + 2;
                continue;
            }
            // Searching from start + 2 keeps the opening "<" out of the name. If no ">" follows,
            // end becomes -1 and the loop ends without adding a name.
            end = pattern.indexOf(">", start + 2);
            if (start != -1 && end != -1) {
                result.add(pattern.substring(start + 2, end));
            }
        }
        return result;
    }

    /**
     * Looked up through the service locator on every call rather than held in a field.
     */
    private ExtractedFieldsClient getExtractedFieldsClient() {
        return getUIServiceLocator().getAnalyticsClientProvider().getExtractedFieldsServiceClient();
    }

    /**
     * True only for a bad-request failure whose sub-status code equals the invalid-regex code;
     * Objects.equals compares a null code without throwing.
     */
    private boolean isInvalidRegexException(Exception e) {
        return e instanceof BadRequestRestException && Objects.equals(((BadRequestRestException)e).getCode(), StandardErrorSubStatusCodes.INVALID_REGEX_PATTERN.getSubStatusCode());
    }
}
