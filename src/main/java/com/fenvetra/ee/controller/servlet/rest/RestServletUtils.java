/*
 * Gathers static helpers shared by the REST servlets: a rate-limit check per account and URI,
 * lookups into entity type maps, choice of output format from the output parameter, and writers
 * that serialize ARESTObject lists. writeDTOsToResponse ties the format helpers together. It
 * validates the parameter and sets the content type. It then routes to the XML writer through the
 * output stream or to the JSON writer through the response writer, and each writer closes what it
 * writes to. A blank output parameter means XML throughout.
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.google.common.util.concurrent.RateLimiter;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.EntityTypeAndName;
import com.fenvetra.ee.controller.servlet.rest.common.ARESTServlet;
import com.fenvetra.ee.controller.servlet.rest.common.XStreamFactory;
import com.fenvetra.ee.controller.servlet.rest.dto.ARESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.EntityDefinitionRESTObject;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JsonConfig;

import org.apache.commons.lang.StringUtils;

public class RestServletUtils {

    private static Logger logger = Logger.getLogger(RestServletUtils.class.getName());

    public static final XStream xstream = XStreamFactory.getInstance().getXStream();

    public static final String XML_CONTENT_RESPONSE_TYPE = "application/xml";
    public static final String JSON_CONTENT_RESPONSE_TYPE = "application/json;charset=UTF-8";

    public static final String FETCH_HR_VIOLATIONS_REST_API_LOGID = "ID000416";
    public static final String FETCH_HR_VIOLATIONS_REST_API_EXCEEDED_RATE_LIMIT_LOG_MSG = "Exceeded allowed query rate limit";
    public static final String FETCH_HR_VIOLATIONS_REST_API_EXCEEDED_RATE_LIMIT_UI_MSG = "You have exceeded the number of allowed requests";

    /**
     * Keyed by "accountId:requestUri" and filled by isRequestRateUnderLimitForRestApi; the
     * concurrency level of 2 only sizes the map's internal structure.
     */
    private static final Map<String, RateLimiter> AccountVsRateLimiterMapForRestApis = new ConcurrentHashMap<>(16, 0.75f, 2);

    /**
     * Returns true if the given requestUri's rate-of-requests for the given accountId is below the given threshold.
     * One {@link RateLimiter} is kept per account and request URI in a {@link ConcurrentHashMap}; it is created on
     * first use, otherwise its rate is updated to permitsPerSecond, and then {@link RateLimiter#tryAcquire()} is
     * called on it.
     *
     * Be judicious when using this method since it has the side-effect of creating/updating entries in
     * AccountVsRateLimiterMapForRestApis.
     *
     * @param permitsPerSecond - the rate that this request will be allowed per second
     * @param accountId - the account for which this request has to be tested
     * @param requestUri - a string that uniquely identifies the REST API call
     * @return true if a permit could be acquired without waiting
     * @throws ServerException
     */
    public static boolean isRequestRateUnderLimitForRestApi(final double permitsPerSecond,
                                                            final long accountId,
                                                            final String requestUri) throws ServerException {

        // Example: accountId 42 and requestUri "/rest/x" give the key "42:/rest/x", so each
        // account has its own limiter per URI.
        String requestIdentifier = Long.toString(accountId)
                + ":"
                + requestUri;

        // compute runs the function atomically per key, so concurrent first calls for one key
        // share a single limiter; the function's first parameter receives this composed key
        // despite being named accountId.
        final RateLimiter rateLimiter = AccountVsRateLimiterMapForRestApis.compute(requestIdentifier, new BiFunction<String, RateLimiter, RateLimiter>() {
            @Override
            public RateLimiter apply(String accountId, RateLimiter rateLimiter) {
                if (rateLimiter == null) {
                    return RateLimiter.create(permitsPerSecond);
                } else {
                    // The rate is reapplied on every call, so the most recent caller's
                    // permitsPerSecond applies to all later calls on this key.
                    rateLimiter.setRate(permitsPerSecond);
                    return rateLimiter;
                }
            }
        });

        // tryAcquire does not wait: it returns false when no permit is free right now, so the
        // caller can reject the request at once.
        return rateLimiter.tryAcquire();
    };
    /**
     * convenience method.
     *
     * @param typeIdsMap
     * @param entityDefObj
     */
    public static void addToTypeIdsMap(Map<EntityType, Set<Long>> typeIdsMap, EntityDefinitionRESTObject entityDefObj) {
        EntityType entityType = entityDefObj.getEntityType();
        Long entityId = entityDefObj.getEntityId();

        // The set is created on first use for each type; because it is a HashSet, adding the same
        // id twice for one type keeps one entry.
        Set<Long> idsSet = typeIdsMap.get(entityType);
        if(idsSet == null){
            idsSet = new HashSet<Long>();
            typeIdsMap.put(entityType, idsSet);
        }
        idsSet.add(entityId);
    }

    /**
     * convenience method.
     *
     * @param typeIdsNamesMap
     * @param entityDefObj
     */
    public static String getNameFromTypeIdsNamesMap(Map<EntityType, Map<Long, EntityTypeAndName>> typeIdsNamesMap, EntityDefinitionRESTObject entityDefObj) {
        EntityType entityType = entityDefObj.getEntityType();
        Long entityId = entityDefObj.getEntityId();

        String name;
        Map<Long, EntityTypeAndName> idsNamesMap = typeIdsNamesMap.get(entityType);
        // Null comes back both when the type has no inner map and when the id has no entry, so
        // callers cannot tell the two cases apart.
        if(idsNamesMap == null){
            name = null;
        }else{
            EntityTypeAndName typeAndName = idsNamesMap.get(entityId);
            name = typeAndName == null ? null : typeAndName.getName();
        }

        return name;
    }


    public static boolean validateRequestContentType(String outputFormat, boolean throwException){
        // Blank means null, empty or whitespace only and counts as valid; case is ignored, so
        // "JSON" and "Xml" pass while "csv" fails.
        boolean validOutputFormat = StringUtils.isBlank(outputFormat)
                || outputFormat.equalsIgnoreCase("json")
                || outputFormat.equalsIgnoreCase("xml");
        // With throwException false the method only reports validity; with true an invalid value
        // raises IllegalArgumentException, which writeDTOsToResponse turns into a 400.
        if(throwException && !validOutputFormat){
            throw new IllegalArgumentException("Invalid output format value - Only support " + "xml" + " | " + "json");
        }
        return validOutputFormat;
    }

    public static boolean isXMLContentType(HttpServletRequest request) {
        String outputFormat = request.getParameter("output");
        // Missing or blank counts as XML, so any other valid value means JSON.
        return StringUtils.isBlank(outputFormat) || outputFormat.toLowerCase().equals("xml");
    }

    public static void validateRequestContentTypeAndSetResponseContentType(HttpServletRequest request, HttpServletResponse response){
        String outputFormat = request.getParameter("output");
        // Validation throws before the content type is set, so an invalid format leaves the
        // response type untouched.
        if(validateRequestContentType(outputFormat, true)){
            response.setContentType(isXMLContentType(request) ?
                    XML_CONTENT_RESPONSE_TYPE : JSON_CONTENT_RESPONSE_TYPE);
        }
    }

    public static <T extends Enum<T>>T[] safeGetEnums(HttpServletRequest request, Class<T> enumClass, String parameter) throws ServerException {

        // A null from parseArray is passed straight back as null rather than as an empty array.
        String[] enumNames = ARESTServlet.parseArray(String.class, ARESTServlet.getParameter(request, parameter));
        if(enumNames == null)
            return null;

        // parse enum names and add to collection
        Collection<T> enums = new ArrayList<T>(enumNames.length);
        for(String enumName: enumNames){
            // Names are trimmed and empty ones skipped, so [" A ", ""] yields just A; Enum.valueOf
            // is case-sensitive, so "a" is rejected.
            enumName = enumName.trim();
            if(!StringUtils.isEmpty(enumName)){
                try {
                    enums.add(Enum.valueOf(enumClass, enumName));
                } catch(IllegalArgumentException e){
                    throw new IllegalArgumentException("Invalid string '" + enumName + "' for " + parameter + " is specified");
                }
            }
        }

        // Array.newInstance builds an array of the actual enum type, sized to the names kept, so
        // the unchecked cast to T[] holds at runtime.
        return enums.toArray((T[])Array.newInstance(enumClass, enums.size()));
    }

    public static void writeDTOsToResponse(HttpServletRequest request,
                                           HttpServletResponse response,
                                           Class<? extends ARESTObject> restClass,
                                           List<? extends ARESTObject> restObjs) throws IOException, InternalServerException {
        try{
            // Must run before either writer, because it both rejects bad formats and sets the
            // content type, and headers cannot change once the body is written.
            validateRequestContentTypeAndSetResponseContentType(request, response);

            if(isXMLContentType(request)){
                writeDTOsAsXMLToResponse(response.getOutputStream(), restClass, restObjs);
            }else{
                writeDTOsAsJSONToResponse(request, response, restObjs);
            }
        }catch(IllegalArgumentException e){
            // An IllegalArgumentException from validation or writing is answered with a 400 that
            // carries its message.
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
        }
    }

    public static void writeDTOsAsJSONToResponse(HttpServletRequest request,
                                                 HttpServletResponse response,
                                                 List<? extends ARESTObject> restObjs) throws IOException {
        // convert list into json array
        JSONArray array = new JSONArray();
        JsonConfig jsonConfig = new JsonConfig();
        // With the ignore setting off, transient fields are included in the JSON as well.
        jsonConfig.setIgnoreTransientFields(false);
        for(ARESTObject dto: restObjs){
            array.add(dto, jsonConfig);
        }

        // write json array to response
        String output = array.toString(2); // indent 2 characters
        PrintWriter writer = response.getWriter();
        writer.write(output);
        writer.close();
    }

    public static void writeDTOsAsXMLToResponse(OutputStream outputStream, Class<? extends ARESTObject> restClass,
                                                List<? extends ARESTObject> restObjs) throws IOException, InternalServerException {
        // write the objects one by one inside a root tag
        String rootTagName = restClass.getSimpleName() + "s";

        // first check if there is a alias
        XStreamAlias alias = restClass.getAnnotation(XStreamAlias.class);
        // An XStreamAlias on the class replaces the simple name; for example, a class aliased
        // "bar" gets the root tag <bars>, while an unaliased class Foo gets <Foos>.
        if (alias != null) {
            rootTagName = alias.value() + "s";
        }

        outputStream.write(("<" + rootTagName + ">").getBytes());
        for(ARESTObject restObj: restObjs){
            // Each object is serialized as its own element inside the hand-written root tag,
            // separated by newlines.
            xstream.toXML(restObj, outputStream);
            outputStream.write("\n".getBytes());
        }
        outputStream.write(("</" + rootTagName + ">").getBytes());

        outputStream.close();
    }

    public static <T extends ARESTObject> List<T> convertDTOsToRESTObjects(Class<T> restClass, Object... dtos) throws InternalServerException {
        Constructor<T> defaultConstructor = null;
        try {
            // getConstructor finds only a public no-argument constructor; without one, the
            // reflection error is wrapped in InternalServerException.
            defaultConstructor = restClass.getConstructor();
        } catch (Exception e) {
            throw new InternalServerException(e);
        }

        List<T> restObjs = new ArrayList<T>(dtos.length);
        for(Object dto: dtos){
            T restObj;
            try {
                // One new instance per DTO, filled by fromDTO; the list keeps the order of dtos
                // and is empty when none are passed.
                restObj = defaultConstructor.newInstance();
            } catch (Exception e) {
                throw new InternalServerException(e);
            }

            restObj.fromDTO(dto);
            restObjs.add(restObj);
        }

        return restObjs;
    }

    public static String getJSONParameters(final HttpServletRequest request){
        StringBuilder sb = new StringBuilder();
        try {
            // Reads the whole body line by line and appends a newline to each line, so a non-empty
            // result always ends with one.
            try (BufferedReader reader = request.getReader()){
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            }
        } catch(Exception e) {
            // The failure is logged and not rethrown, so the caller receives whatever was read so
            // far, possibly an empty string.
            logger.log(Level.SEVERE, "Error in the method getJSONParameters in RestServletUtils", e);
        }
        return sb.toString();
    }

    public static void printErrorToResponse(String msg, Boolean isXml, HttpServletResponse response, String logId) {

        if (response == null) { return; }

        try {
            // The XML branch uses the output stream and the JSON branch the writer, matching the
            // XML and JSON writers above; a servlet response lets only one of the two be obtained.
            if (isXml) {
                OutputStream outputStream = response.getOutputStream();
                if (outputStream != null) {
                    outputStream.write((msg + '\n').getBytes());
                    outputStream.close();
                }
            } else {
                PrintWriter printWriter = response.getWriter();
                if (printWriter != null) {
                    printWriter.write(msg + '\n');
                    printWriter.close();
                }
            }
        } catch (IOException e) {
            // The logId prefixes the log line when present: "ID000416" gives "ID000416 Error while
            // passing error to output stream", and a null or empty logId leaves just the message.
            String errMsg = (StringUtils.isEmpty(logId) ? "" : logId + " ") + "Error while passing error to output stream";
            logger.log(Level.SEVERE, errMsg, e);
        }
    }
}
