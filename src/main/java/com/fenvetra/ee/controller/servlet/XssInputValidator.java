/*
 * Checks request parameter names and values, cookie names and values, and the context path against
 * named ESAPI validation rules. Each public method wraps the request in XssRequestWrapper, reads
 * the data through it, and sends each value to sanityCheckIncomingData with a
 * SanitizationCandidate name as the context and a rule name as the validation type. The first
 * value that fails is logged, then reported as a ServletException with a generic message. The
 * root-user check applies its own rules to every parameter except the two password fields.
 */
package com.fenvetra.ee.controller.servlet;

import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Validator;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.errors.ValidationException;

/**
 * This class uses the OWASP ESAPI Security API to ensure that the HttpRequest parameter
 * names and values as well as the HttpRequest cookie names and values are not corrupted with
 * malicious input data. See https://www.owasp.org/index.php/Category:OWASP_Enterprise_Security_API#Getting_Started
 */
public class XssInputValidator
{
    private static final Logger logger = Logger.getLogger(XssInputValidator.class.getName());
    /**
     * Fetched from ESAPI once per instance and reused by every check.
     */
    private final Validator currValidator = ESAPI.validator();
    private static final String PASSWORD_PARAM = "password";
    private static final String RE_PASSWORD_PARAM = "rePassword";
    public static final String HTTP_PARAMETER_NAME_RULE = "HTTPParameterName";
    public static final String HTTP_PARAMETER_VALUE_RULE = "HTTPParameterValue";
    public static final String COOKIE_VALUE_RULE = "HTTPCookieValue";
    public static final String COOKIE_NAME_RULE = "HTTPCookieName";
    public static final String CONTEXT_PATH_RULE = "HTTPContextPath";
    public static final String CREATE_ROOT_USER_PARAMETER_NAME_RULE = "CreateRootUserParameterName";
    public static final String CREATE_ROOT_USER_PARAMETER_VALUE_RULE = "CreateRootUserParameterValue";

    /**
     * These names serve only as the context label passed to ESAPI and written to the log; cookie
     * names and values both use COOKIES.
     */
    public enum SanitizationCandidate {
        HTTP_PARAM_NAMES,
        HTTP_PARAM_VALUES,
        COOKIES,
        CONTEXT_PATH,
        CREATE_ROOT_USER_PARAM_NAMES,
        CREATE_ROOT_USER_PARAM_VALUES
    }
    
    public XssInputValidator()
    {
    }

    public void doParameterValidation(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        //Do we need a requestWrapper if ESAPI doesn't use it etc.?
        XssRequestWrapper wrapper = new XssRequestWrapper(request);
        Map<String, String[]> requestParameters = wrapper.getParameterMap();

        if(requestParameters != null){
            for(Entry<String, String[]> entry : requestParameters.entrySet()){
                String[] rawVals = entry.getValue();
                // Every value of a multi-valued parameter is checked before the parameter name;
                // the first rule failure throws and stops the loop.
                for(String currRawVal : rawVals){
                    sanityCheckIncomingData(SanitizationCandidate.HTTP_PARAM_VALUES.name(), currRawVal, HTTP_PARAMETER_VALUE_RULE);
                }
                sanityCheckIncomingData(SanitizationCandidate.HTTP_PARAM_NAMES.name(), entry.getKey(), HTTP_PARAMETER_NAME_RULE);
            }
        }
    }

    public void doCookieValidation(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        //Do we need a requestWrapper if ESAPI doesn't use it etc.?
        XssRequestWrapper wrapper = new XssRequestWrapper(request);
        Cookie[] cookies = wrapper.getCookies();
        if(cookies != null){
            for(Cookie cookie : cookies){
                if(cookie != null){
                    sanityCheckIncomingData(SanitizationCandidate.COOKIES.name(), cookie.getName(), COOKIE_NAME_RULE);
                    // The name and the value each go through their own rule.
                    sanityCheckIncomingData(SanitizationCandidate.COOKIES.name(), cookie.getValue(), COOKIE_VALUE_RULE);
                }
            }
        }
    }

    public void doContextPathValidation(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        //Do we need a requestWrapper if ESAPI doesn't use it etc.?
        XssRequestWrapper wrapper = new XssRequestWrapper(request);
        String contextPath = wrapper.getContextPath();
        // A null context path is skipped without validation.
        if(contextPath != null){
            sanityCheckIncomingData(SanitizationCandidate.CONTEXT_PATH.name(), contextPath, CONTEXT_PATH_RULE);
        }
    }

    public void doCreateRootUserParameterValidation(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        XssRequestWrapper wrapper = new XssRequestWrapper(request);
        Map<String, String[]> requestParameters = wrapper.getParameterMap();

        if(requestParameters != null){
            for(Entry<String, String[]> entry : requestParameters.entrySet()){
                String[] rawVals = entry.getValue();
                // "password" and "rePassword" values go through the general HTTPParameterValue
                // rule, and all other values through CreateRootUserParameterValue. Every name,
                // password names included, is checked with CreateRootUserParameterName.
                if(isPasswordParameter(entry)) {
                    for (String currRawVal : rawVals) {
                        sanityCheckIncomingData(SanitizationCandidate.HTTP_PARAM_VALUES.name(), currRawVal, HTTP_PARAMETER_VALUE_RULE);
                    }
                  } else {
                        for (String currRawVal : rawVals) {
                            sanityCheckIncomingData(SanitizationCandidate.CREATE_ROOT_USER_PARAM_VALUES.name(), currRawVal, CREATE_ROOT_USER_PARAMETER_VALUE_RULE);
                        }
                    }
                sanityCheckIncomingData(SanitizationCandidate.CREATE_ROOT_USER_PARAM_NAMES.name(), entry.getKey(), CREATE_ROOT_USER_PARAMETER_NAME_RULE);
            }
        }
    }

    private boolean isPasswordParameter(Entry<String, String[]> entry) {
        // This is an exact, case-sensitive match, so "Password" is checked with the root-user
        // value rule.
        return PASSWORD_PARAM.equals(entry.getKey()) || RE_PASSWORD_PARAM.equals(entry.getKey());
    }

    private void sanityCheckIncomingData(String context, String value, String type) throws ServletException {
        // Null values are skipped, so a cookie or parameter with no value passes.
        if(value != null){
            try {
                // The arguments are context, input, rule type, maximum length, allowNull and
                // canonicalize. Integer.MAX_VALUE sets no practical length limit, and canonicalize
                // false matches the input as received. The returned value is ignored; only the
                // thrown exception matters.
                currValidator.getValidInput(context, value, type, Integer.MAX_VALUE, true, false);
                //invalid input raises a validation or intrusion exception
            } catch (ValidationException | IntrusionException e) {
                // Logs the context and the validator's message, then throws a ServletException
                // whose text names neither.
                logger.log(Level.WARNING, "ID000077 Invalid/Malicious Input Data: in " + context + "\n" + e.getMessage());
                throw new ServletException("Bad Input in HttpRequest");
            }
        }
    }
}
