/*
 * Holds the user-facing message texts for export and import errors, some fixed and some
 * String.format patterns; a private constructor keeps the class from being instantiated.
 */
package com.fenvetra.ee.controller.importexport.model.shared;

public final class ExportImportErrorConstants {

    /**
     * Chosen by the importer for a JsonParseException, when the input is not valid JSON syntax.
     */
    public static final String JSON_PARSE_EX_MESSAGE =
            "Invalid Json format. Please validate the Json syntax for the input file.";
    /**
     * Chosen for a JsonMappingException, when the JSON parses but does not fit the template
     * classes.
     */
    public static final String JSON_MAPPING_EX_MESSAGE =
            "Invalid Json format. Json doesn't match the expected format";

    public static final String APP_NOT_SPECIFIED =
            "URL does not contain the application name or id.";
    /**
     * Has no format specifier, so the id is appended by concatenation.
     */
    public static final String INVALID_APP_ID =
            "Invalid application id: ";

    private ExportImportErrorConstants() {

    }

    public static final String APP_DOES_NOT_EXIST =
            "Application with name/id %s does not exist.";
    /**
     * Takes two integers then a label: format(IMPORTED_X_OUT_OF_Y, 3, 5, "dashboards") gives
     * "Imported 3 out of 5 dashboards"; a non-integer for %d throws
     * IllegalFormatConversionException.
     */
    public static final String IMPORTED_X_OUT_OF_Y =
            "Imported %d out of %d %s";
    public static final String NOT_IMPORTING_ALREADY_EXISTS =
            "Not importing %s with name: %s, since it already exists.";
    public static final String MISSING_ENTITY =
            "Missing entity of type %s and name '%s'";
    public static final String MISSING_HEALTH_RULE =
            "Missing Health Rule named '%s' in application %s";

    public static final String DASHBOARD_IMPORT_GENERIC_MESSAGE =
            "Error creating dashboard.";
    public static final String DASHBOARD_EXPORT_GENERIC_MESSAGE =
            "Error exporting dashboard";
    public static final String DASHBOARD_ID_NOT_SPECIFIED = "Dashboard id is not specified";
    public static final String UNKNOWN_APPLICATION = "[Unknown Application]";
    public static final String REPORT_ID_NOT_SPECIFIED = "Report id is not specified";
    public static final String REPORT_EXPORT_GENERIC_MESSAGE = "Error exporting Report";
    public static final String REPORT_INCONSISTENT_MISSING_DASHBOARD = "Dashboard associated with imported Report does not exist";
    public static final String REPORT_INCONSISTENT_MISSING_APPLICATION = "Application associated with imported Report does not exist";

    /**
     * Three integers then a label: 1, 2, 4, "reports" gives "Overwritten 1 and imported 2 of 4
     * reports".
     */
    public static final String OVERWRITTEN_X_AND_IMPORTED_Y_OF_Z = "Overwritten %d and imported %d of %d %s";

    public static final String SERVICE_CONFIG_EXPORT_PARAM_ERROR = "Error processing parameters";
    public static final String SERVICE_CONFIG_EXPORT_GENERIC_MESSAGE =
            "Error exporting service configuration";
}
