/*
 * Lists the kinds of application diagnostic data and the lookups over them. A case-insensitive
 * name check lets buildString validate names and join them. A health-rule test accepts either a
 * constant or an array of exact names. Ordinal lookup goes through a cached, unmodifiable list of
 * the constants in declaration order.
 */
package com.fenvetra.ee.controller.api.constants;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum ApplicationDiagnosticDataType
{
    ERROR,
    MEMORY,
    CACHE,
    TRACKED_OBJECT,
    COLLECTIONS,
    STACK_TRACE,
    THREAD_TASK,
    BASE_PAGE,              // End User Monitoring (EUM)
    IFRAME,
    AJAX_REQUEST,           // End User Monitoring (EUM)
    SYNTH_JOB_REF,
    MOBILE_REQUEST,         // End User Monitoring (EUM)
    SERVICE_ENDPOINT,
    VIRTUAL_PAGE,;          // End User Monitoring (EUM)

    /**
     * Built once from values(), so index i holds the constant whose ordinal is i. Adding or
     * reordering constants shifts these indexes.
     */
    private static final List<ApplicationDiagnosticDataType> APPLICATION_DIAGNOSTIC_DATA_TYPES = Collections.unmodifiableList(Arrays.asList(values()));

    public static boolean contains(String addType)
    {
        try
        {
            // Upper-casing makes the match case-insensitive, so "error" finds ERROR. A null name
            // throws NullPointerException from toUpperCase, which is caught below.
            valueOf(addType.toUpperCase());
            return true;
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
        catch (NullPointerException e)
        {
            return false;
        }
    }

    public static String buildString(String[] addTypes, String delim)
    {
        // Rejects null or empty input before joining, since substring(1) on an empty builder would
        // throw.
        if ((addTypes == null) || (addTypes.length == 0))
        {
            throw new IllegalArgumentException("Null or empty ApplicationDiagnosticTypes specified");
        }

        StringBuilder sb = new StringBuilder();
        for (String addType : addTypes)
        {
            if (!contains(addType))
            {
                throw new IllegalArgumentException("Invalid ApplicationDiagnosticType specified : " + addType);
            }
            // Each name gets the delimiter in front, keeping its own case. With delim "," and
            // {"error","memory"} the builder holds ",error,memory", and substring(1) below gives
            // "error,memory".
            sb.append(delim + addType);
        }

        return sb.substring(1);
    }

    public static boolean isHealthRuleSupportedOnADDType(ApplicationDiagnosticDataType applicationDiagnosticDataType)
    {
        /**
         * Only specific ADD Types are supported for health rules
         */
        if (applicationDiagnosticDataType == ERROR ||
                applicationDiagnosticDataType == BASE_PAGE ||
                applicationDiagnosticDataType == IFRAME ||
                applicationDiagnosticDataType == AJAX_REQUEST ||
                applicationDiagnosticDataType == VIRTUAL_PAGE ||
                applicationDiagnosticDataType == SERVICE_ENDPOINT ||
                applicationDiagnosticDataType == MOBILE_REQUEST)

        {
            return true;
        }
        return false;
    }

    /**
     * String variant of the check above; each name must be an exact ApplicationDiagnosticDataType constant name.
     * @param applicationDiagnosticDataType names of the ApplicationDiagnosticDataTypes to check
     * @return true if all given ApplicationDiagnosticDataTypes are supported to create health rules
     */
    public static boolean isHealthRuleSupportedOnADDType(String[] applicationDiagnosticDataType)
    {
        for (String addType : applicationDiagnosticDataType)
        {
            // An unknown or wrongly cased name makes valueOf throw IllegalArgumentException rather
            // than return false. An empty array yields true, since the loop never runs.
            if (!isHealthRuleSupportedOnADDType(ApplicationDiagnosticDataType.valueOf(addType)))
                return false;
        }
        return true;
    }

    public static ApplicationDiagnosticDataType fromOrdinal(int ordinal)
    {
        // Negative ordinals, and ordinals of fourteen or more (the count of constants), return
        // null instead of throwing.
        if (ordinal < APPLICATION_DIAGNOSTIC_DATA_TYPES.size() && ordinal >= 0)
        {
            return APPLICATION_DIAGNOSTIC_DATA_TYPES.get(ordinal);
        }

        return null;
    }

    public static List<ApplicationDiagnosticDataType> getApplicationDiagnosticDataTypes()
    {
        return APPLICATION_DIAGNOSTIC_DATA_TYPES;
    }
}
