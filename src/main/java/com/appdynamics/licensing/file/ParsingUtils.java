package com.appdynamics.licensing.file;

import com.fenvetra.ee.controller.api.constants.AgentType;

import java.util.Locale;

/**
 * Names of the license unit properties, in the style of the license file ("db-agent-units").
 */
public final class ParsingUtils {

    private static final String UNITS_SUFFIX = "-units";

    private ParsingUtils() {
    }

    /**
     * For example APP_AGENT gives "app-agent-units".
     */
    public static String getLicensePropertyName(AgentType agentType) {
        return agentType.name().toLowerCase(Locale.ROOT).replace('_', '-') + UNITS_SUFFIX;
    }
}
