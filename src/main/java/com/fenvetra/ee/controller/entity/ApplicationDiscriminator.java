/*
 * Turns an ApplicationType enum value into the fixed string stored as the application
 * discriminator, with one constant for each of the six types.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.ApplicationType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class ApplicationDiscriminator {

    public static final String APM = "APM";
    public static final String WEB = "WEB";
    public static final String MOBILE = "MOBILE";
    public static final String DATABASE = "DATABASE";
    public static final String ANALYTICS = "ANALYTICS";
    public static final String INFRA = "INFRA";

    /**
     * Each listed type maps to the constant of the same name; any other value throws
     * IllegalObjectStateException, and a null type throws NullPointerException when the switch
     * runs.
     */
    public String convertToDiscriminator(final ApplicationType type)
            throws ServerException {
        switch (type) {
            case APM:
                return APM;
            case WEB:
                return WEB;
            case MOBILE:
                return MOBILE;
            case DATABASE:
                return DATABASE;
            case ANALYTICS:
                return ANALYTICS;
            case INFRA:
                return INFRA;
            default:
                throw new IllegalObjectStateException("Unexpected ApplicationType: " + type.name());
        }
    }
}
