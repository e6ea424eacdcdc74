package com.fenvetra.ee.controller.servlet.rest.common;

import com.appdynamics.util.net.UriPathUtils;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.AccountProfile;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.beans.ControllerLicenseChecker;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.servlet.rest.RestServletUtils;
import com.fenvetra.ee.controller.servlet.rest.dto.ARESTObject;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Base class with utility methods for the rest services.
 */
public abstract class ARESTServlet extends HttpServlet {

    /**
     * One XStream instance, taken from the factory when the class loads, is shared by every
     * subclass and every request thread.
     */
    public static final XStream xstream = XStreamFactory.getInstance().getXStream();

    protected static final String STATUS_XML_RESPONSE_PREFIX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    public static final String VENDOR_NAME = "AppDynamics";
    public static final String PRODUCT_NAME = "AppDynamics Application Performance Management";
    protected static final String VENDER_VERSION = "1";
    public static final String JSON_CONTENT_RESPONSE_TYPE = "application/json;charset=UTF-8";

    /**
     * One day, which is 1440 minutes. This is the longest BEFORE_NOW window a LITE account may
     * query.
     */
    private static final long MAX_QUERY_DURATION_IN_MINS = TimeUnit.DAYS.toMinutes(1);

    protected static final String CONTENT_TYPE_JSON = "application/json";

    private static final String ERROR_IS_NOT_SPECIFIED = " is not specified";
    /**
     * getTimeRangeSpecifier hands out this shared instance unchanged. Any change a caller makes to
     * it is seen by every later request that falls back to the default.
     */
    private static final TimeRangeSpecifier DEFAULT_TIME_RANGE_SPECIFIER = new TimeRangeSpecifier();
    static {
      // The default window is the 1440 minutes before now.
      DEFAULT_TIME_RANGE_SPECIFIER.setType(TimeRangeSpecifierType.BEFORE_NOW);
      DEFAULT_TIME_RANGE_SPECIFIER.setDurationInMinutes((int)TimeUnit.DAYS.toMinutes(1));
    }



    @Override
    public void init() throws ServletException {
        super.init();
    }

    /**
     * Final so that every GET passes the same content-type check and the same exception-to-status
     * mapping. Subclasses supply sendEntityInfo instead.
     */
    @Override
    protected final void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            // Runs before dispatch so the response content type is set before the handler writes
            // any body.
            RestServletUtils.validateRequestContentTypeAndSetResponseContentType(request, response);

            sendEntityInfo(request, response);
        }
        catch (IllegalObjectStateException | IllegalOperationException | IllegalArgumentException e) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
        }
        catch (ObjectNotFoundException e) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
        }
        catch (PermissionException e) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
        }
        catch (ServerException e) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * The "singularity-agent" identity skips the license and account-validity checks. The REST API
     * must still be enabled in the account profile for every caller.
     */
    protected void verifyAccess(IAccountManager accountMgr, IUserAccountManager usrMgr) throws ServerException {
        if (!usrMgr.getCurrentIdentity().getName().equals("singularity-agent")) {
            long accountId = accountMgr.getCurrentAccountSummary().getId();
            ControllerLicenseChecker.getInstance().doLicenseValidationCheck(accountId);
            ControllerLicenseChecker.getInstance().checkAccountValidity(accountId);
        }

        AccountProfile currentAccountProfile = accountMgr.getCurrentAccountProfile();
        if (!currentAccountProfile.isRestAPIEnabled()) {
            // None of the do methods maps this exception to a status, so it propagates out of
            // them.
            throw new UnsupportedOperationException("REST API is disabled in this edition");
        }
    }

    /**
     * Public rather than protected so tests can call it. It is final for the same reason as doGet.
     */
    @VisibleForTesting
    public final void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            RestServletUtils.validateRequestContentTypeAndSetResponseContentType(request, response);
            createOrUpdateEntity(request, response);
        }
        catch (IllegalObjectStateException | IllegalOperationException | IllegalArgumentException e) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
        }
        catch (ObjectNotFoundException e) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
        }
        catch (PermissionException e) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
        }
        catch (ServerException e) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    @Override
    protected final void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            RestServletUtils.validateRequestContentTypeAndSetResponseContentType(request, response);
            deleteEntity(request, response);
        }
        catch (IllegalObjectStateException | IllegalOperationException | IllegalArgumentException e) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
        }
        catch (ObjectNotFoundException e) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
        }
        catch (PermissionException e) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
        }
        catch (ServerException e) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    @Override
    protected final void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            RestServletUtils.validateRequestContentTypeAndSetResponseContentType(request, response);
            updateEntity(request, response);
        }
        catch (IllegalObjectStateException | IllegalOperationException | IllegalArgumentException e) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
        }
        catch (ObjectNotFoundException e) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
        }
        catch (PermissionException e) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
        }
        catch (ServerException e) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * Send entity information to the client
     *
     * @param request Http request
     * @param response Http response
     * @throws IOException if the input appears to be invalid.
     * @throws ServerException When REST request fail due to server error
     */
    protected abstract void sendEntityInfo(HttpServletRequest request, HttpServletResponse response) throws IOException, ServerException;

    /**
     * Create / Update entity with information from client
     *
     * @param request Http request
     * @param response Http response
     * @throws IOException if the input appears to be invalid.
     * @throws ServerException When REST request fail due to server error
     */
    protected void createOrUpdateEntity(HttpServletRequest request, HttpServletResponse response) throws IOException, ServerException {
        // This is the default for resources without POST support. doPost does not map this
        // exception to a status.
        throw new UnsupportedOperationException("");
    }

    /**
     * Delete entity with information from client
     *
     * @param request Http request
     * @param response Http response
     * @throws IOException if the input appears to be invalid.
     * @throws ServerException When REST request fail due to server error
     */
    protected void deleteEntity(HttpServletRequest request, HttpServletResponse response) throws IOException, ServerException {
        // This is the default for resources without DELETE support. It is not mapped to a status
        // either.
        throw new UnsupportedOperationException("");
    }

    /**
     * Update entity with information from client
     *
     * @param request Http request
     * @param response Http response
     * @throws IOException if the input appears to be invalid.
     * @throws ServerException When REST request fail due to server error
     */
    protected void updateEntity(HttpServletRequest request, HttpServletResponse response) throws IOException, ServerException {
        // This is the default for resources without PUT support. It is not mapped to a status
        // either.
        throw new UnsupportedOperationException("");
    }

    /**
     * Get the request parameter if set, throws {@link IllegalObjectStateException} otherwise.
     *
     * @param request http request object
     * @param parameter parameter name to extract, must be set
     * @param errorMsgPrefix error message prefix
     * @return the request parameter
     */
    protected long getParameterAsLong(HttpServletRequest request, String parameter, String errorMsgPrefix) throws ServerException {
        String value = getRequiredParameter(request, parameter, errorMsgPrefix);
        try {
            return Long.parseLong(value);
        }
        catch (Exception e) {
            throw new IllegalObjectStateException("Invalid " + errorMsgPrefix + "`" + value + "` is specified");
        }
    }

    /**
     * Get the request parameter
     *
     * @param request http request object
     * @param parameter parameter name to extract
     * @return the request parameter
     */
    protected long getParameterAsLong(HttpServletRequest request, String parameter) {
      // A missing, empty, non-numeric or out-of-range value all yield 0, so 0 cannot be told apart
      // from an absent parameter.
      try {
        return Long.parseLong(request.getParameter(parameter));
      }
      catch (Exception e) {
        return 0;
      }
    }

    /**
     * Get the request parameter if set, throws {@link IllegalObjectStateException} otherwise
     *
     * @param request http request object
     * @param parameter parameter name to extract, must be set
     * @return the request parameter
     */
    public static String getParameter(HttpServletRequest request, String parameter) throws ServerException {
        // The parameter name doubles as the error prefix, for example "end-time is not specified".
        return getRequiredParameter(request, parameter, parameter);
    }

    /**
     * Get the request parameter if set, throws {@link IllegalObjectStateException} otherwise but allows the parameter to be an empty string.
     *
     * @param request http request object
     * @param parameter parameter name to extract, must be set
     * @param errorMsgPrefix error message prefix
     * @return the request parameter
     */
    public static String getParameter(HttpServletRequest request, String parameter, String errorMsgPrefix, boolean emptyString) throws ServerException {
        // With emptyString true the value comes back as it is: null when absent, "" when empty.
        // With false, both cases throw.
        String val = request.getParameter(parameter);
        if (!emptyString) {
            if (StringUtils.isEmpty(val)) {
                throw new IllegalObjectStateException(errorMsgPrefix + ERROR_IS_NOT_SPECIFIED);
            }
        }
        return val;
    }

    /**
     * Get the request parameter if set, throws {@link IllegalObjectStateException} otherwise.
     *
     * @param request http request object
     * @param parameter parameter name to extract, must be set
     * @param errorMsgPrefix error message prefix
     * @return the request parameter
     */
    public static String getRequiredParameter(HttpServletRequest request, String parameter, String errorMsgPrefix) throws ServerException {
        return getParameter(request, parameter, errorMsgPrefix, false);
    }

    /**
     * Get all parameter values for the given request parameter if set as array, throws {@link IllegalObjectStateException} otherwise.
     *
     * @param request http request object
     * @param parameter parameter name to extract
     * @return the request parameter values must be set
     */
    public static String[] getParameterValues(HttpServletRequest request, String parameter) throws ServerException {
        String[] values = request.getParameterValues(parameter);
        if (ArrayUtils.isEmpty(values)) {
            throw new IllegalObjectStateException(parameter + ERROR_IS_NOT_SPECIFIED);
        }
        return values;
    }

    /**
     * True when the parameter occurs at least once, even if every occurrence is an empty string.
     */
    public static boolean isSetParameterValues(HttpServletRequest request, String parameter) {
        String[] values = request.getParameterValues(parameter);
        return ! ArrayUtils.isEmpty(values);

    }

    /**
     * Determine whether we have a request parameter with the given name.
     *
     * @param request http request object
     * @param parameter parameter name to extract
     * @return true if the parameter is set, false otherwise.
     */
    public static boolean isSetParameter(HttpServletRequest request, String parameter) {
        // An empty value counts as not set here. isSetParameterNullable treats only an absent
        // parameter as unset.
        String val = request.getParameter(parameter);
        return ! StringUtils.isEmpty(val);
    }

    /**
     * Determine whether we have a request parameter with the given name.
     *
     * @param request http request object
     * @param parameter parameter name to extract
     * @return whether or not the parameter value is set
     */
    public static boolean isSetParameterNullable(HttpServletRequest request, String parameter) {
        String val = request.getParameter(parameter);
        return val != null;
    }

    /**
     * Get the request parameter if it is set, return null otherwise.
     *
     * @param request the request object
     * @param parameter parameter name to extract
     * @return the request parameter
     */
    public static String getParameterNullable(HttpServletRequest request, String parameter) throws ServerException {
        // An empty value collapses to null, so callers see a single "not given" case.
        String val = request.getParameter(parameter);
        if (StringUtils.isEmpty(val)) {
            return null;
        }
        return val;
    }

    /**
     * A missing type falls back to the shared 1440-minute BEFORE_NOW default, when
     * returnDefaultTimeRange allows it.
     */
    protected TimeRangeSpecifier getTimeRangeSpecifier(HttpServletRequest request, IAccountManager accountMgr, IUserAccountManager usrAccountMgr, boolean returnDefaultTimeRange) throws ServerException {
      return getTimeRangeSpecifier(request, accountMgr, usrAccountMgr, returnDefaultTimeRange, DEFAULT_TIME_RANGE_SPECIFIER);
    }

    protected TimeRangeSpecifier getTimeRangeSpecifier(HttpServletRequest request, IAccountManager accountMgr, IUserAccountManager usrAccountMgr, boolean returnDefaultTimeRange, TimeRangeSpecifier defaultTimeRangeSpecifier) throws ServerException {
        // When returnDefaultTimeRange is true a missing type is allowed. When it is false,
        // time-range-type is required.
        String specifierType = getParameter(request, "time-range-type", "Time range type", returnDefaultTimeRange);
        // Only an absent parameter gets the default. An empty one reaches valueOf and is rejected.
        // The default is returned without going through validateQueryDuration.
        if (specifierType == null) {
            return defaultTimeRangeSpecifier;
        }
        TimeRangeSpecifierType type;
        try {
            // Enum valueOf matches constant names exactly, so "before_now" is rejected.
            type = TimeRangeSpecifierType.valueOf(specifierType);
        } catch (Exception e) {
            throw new IllegalObjectStateException("Invalid time range type " + specifierType + " is specified");
        }

        TimeRangeSpecifier rangeSpecifier = new TimeRangeSpecifier();
        rangeSpecifier.setType(type);

        boolean readDurationInMinutes = false;
        boolean readStartTime = false;
        boolean readEndTime = false;
        switch (type) {
            case BEFORE_NOW:
                readDurationInMinutes = true;
                break;
            case AFTER_TIME:
                readDurationInMinutes = true;
                readStartTime = true;
                break;
            case BEFORE_TIME:
                readDurationInMinutes = true;
                readEndTime = true;
                break;
            case BETWEEN_TIMES:
                readStartTime = true;
                readEndTime = true;
                break;
            // Any other constant that valueOf accepted is rejected here.
            default:
                throw new IllegalObjectStateException("Invalid time range type " + type + " is specified");
        }

        // Must have duration set if readDurationInMinutes = true
        if (readDurationInMinutes) {
            // The cast keeps only the low 32 bits of the parsed long, so 4294967297 becomes 1.
            rangeSpecifier.setDurationInMinutes((int)getParameterAsLong(request, "duration-in-mins", "Duration in Minutes"));
        }

        // Must have start time set if readStartTime = true
        if (readStartTime) {
            // Start and end times are epoch milliseconds, as Date(long) takes them.
            rangeSpecifier.setStartTime(new Date(getParameterAsLong(request, "start-time", "Start time")));
        }

        // Must have end time set if readEndTime = true
        if (readEndTime) {
            rangeSpecifier.setEndTime(new Date(getParameterAsLong(request, "end-time", "End time")));
        }

        // Runs only after every field is filled, since the LITE check reads both type and
        // duration.
        validateQueryDuration(rangeSpecifier, accountMgr, usrAccountMgr);

        return rangeSpecifier;
    }

    /**
     * The time range type is required here. A missing one throws instead of falling back to the
     * default.
     */
    protected TimeRangeSpecifier getRequiredTimeRangeSpecifier(HttpServletRequest request, IAccountManager accountMgr, IUserAccountManager usrAccountMgr) throws ServerException {
        return getTimeRangeSpecifier(request, accountMgr, usrAccountMgr, false);
    }

    /**
     * Only non-agent identities on LITE accounts are limited. For them the type must be BEFORE_NOW
     * and the duration at most 1440 minutes: 1440 passes, 1441 is rejected.
     */
    private void validateQueryDuration(TimeRangeSpecifier rangeSpecifier, IAccountManager accountMgr, IUserAccountManager usrAccountMgr) throws ServerException {
        if (!usrAccountMgr.getCurrentIdentity().getName().equals("singularity-agent")) {
            if (accountMgr.getCurrentAccount().getEdition() == AccountEdition.LITE) {
                if ((rangeSpecifier.getType() != TimeRangeSpecifierType.BEFORE_NOW) ||
                    (rangeSpecifier.getDurationInMinutes() > MAX_QUERY_DURATION_IN_MINS)) {
                    throw new IllegalObjectStateException("For LITE Account only last " + MAX_QUERY_DURATION_IN_MINS + " minutes of data could be extracted");
                }
            }
        }
    }

    /**
     * Converting the uri string to an array of strings which representing the segments of the given uri.
     * </br>For example, a given uri </br>'/context-path/controller/rest/metric-browser?tier-name=tier-a-greater-tier' </br> will be converted to </br>['controller', 'rest', 'metric-browser']
     *
     * @param uri input uri
     * @return the converted uri string
     */
    protected static String[] splitURI(String uri) {
        return UriPathUtils.lowerCaseAndSplitAndPercentDecode(uri);
    }

    /**
     * Check whether the given value is valid boolean parameter
     *
     * @param booleanVal boolean value from request
     * @return true is the boolean argument is either blank, true or false, otherwise return false.
     */
    private static boolean validBooleanValueString(String booleanVal) {
        return StringUtils.isBlank(booleanVal) || booleanVal.equalsIgnoreCase("true") || booleanVal.equalsIgnoreCase("false");
    }


    /**
     * Tries to parse a string (which could be different types, e.g. string, integer, long, etc.) into T value.
     * 
     * @param value string format of the input
     * @return object of type T @ if a valid object can be parsed from the string.
     */
    @SuppressWarnings("unchecked")
    public static <T> T parse(Class<T> valueType, String value) {
        if (value == null) {
            return null;
        }

        if (valueType == Boolean.class && validBooleanValueString(value)) {
            return (T) Boolean.valueOf(Boolean.parseBoolean(value)); // May throw.
        } else if (valueType == Integer.class) {
            return (T) Integer.valueOf(Integer.parseInt(value)); // May throw.
        }else if (valueType == Long.class) {
            return (T) Long.valueOf(Long.parseLong(value)); // May throw.
        } else if (valueType == String.class) {
            return (T) value;
        } else if (valueType == Date.class) {
            // The value is read as epoch milliseconds.
            return (T) new Date(Long.parseLong(value));
        } else if (valueType.isEnum()) {
            // Enum names must match exactly. Any lookup or reflection failure becomes one
            // IllegalArgumentException.
            try {
                return (T) valueType.getMethod("valueOf", String.class).invoke(null, value);
            } catch (Exception e) {
                throw new IllegalArgumentException("Unable to convert '" + value + "' into " + valueType.getSimpleName());
            }
        }
        throw new IllegalArgumentException("Can't parse " + value  + " as " +valueType);
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] parseArray(Class<T> valueType, String value) {
        if (StringUtils.isEmpty(value)) {
            return (T[]) Array.newInstance(valueType, 0);
        }
        // String.split drops trailing empty fields, so "1,2," gives two elements. ",1" keeps an
        // empty first field, which fails for numeric types.
        String[] list = value.split(",");
        List<T> result = new ArrayList<T>(list.length);

        for (String ele: list) {
            // Trimming lets "1, 2" parse. A blank field between commas still becomes "", which
            // throws for Integer and stays "" for String.
            result.add(parse(valueType, ele.trim()));
        }
        return result.toArray((T[]) Array.newInstance(valueType, 0));
    }

    /**
     * An Object[] argument resolves to this array overload rather than to the single-object one
     * below.
     */
    protected <T extends ARESTObject> void writeDTOsToResponse(HttpServletRequest request, HttpServletResponse response, Class<T> restClass, Object[] dtos) throws IOException, InternalServerException {
        List<T> restObjs = RestServletUtils.convertDTOsToRESTObjects(restClass, dtos);
        RestServletUtils.writeDTOsToResponse(request, response, restClass, restObjs);
    }

    protected <T extends ARESTObject> void writeDTOsToResponse(HttpServletRequest request, HttpServletResponse response, Class<T> restClass, Object dto) throws IOException, InternalServerException {
        List<T> restObjs = RestServletUtils.convertDTOsToRESTObjects(restClass, dto);
        RestServletUtils.writeDTOsToResponse(request, response, restClass, restObjs);
    }

}
