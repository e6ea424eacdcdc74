package com.appdynamics.eum.dis.core.add;

import com.appdynamics.dis.adds.ADDType;
import com.appdynamics.eum.dis.core.metadata.convert.ADDConvertHelper;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The application diagnostic data (ADD) types that EUM registers.
 */
public final class EUMCloudManagerADDHelper {

    private static final List<ApplicationDiagnosticDataType> BROWSER_ADD_TYPES = Collections.unmodifiableList(
            java.util.Arrays.asList(ApplicationDiagnosticDataType.BASE_PAGE, ApplicationDiagnosticDataType.IFRAME,
                    ApplicationDiagnosticDataType.VIRTUAL_PAGE, ApplicationDiagnosticDataType.AJAX_REQUEST));

    private EUMCloudManagerADDHelper() {
    }

    /**
     * @return the browser page types, the mobile request type and the synthetic job type
     */
    public static Collection<ADDType> getAllEumAddTypes() {
        List<ADDType> types = new ArrayList<>();
        for (ApplicationDiagnosticDataType type : BROWSER_ADD_TYPES) {
            types.add(ADDConvertHelper.convert(type));
        }
        types.add(ADDConvertHelper.convert(ApplicationDiagnosticDataType.MOBILE_REQUEST));
        types.add(ADDConvertHelper.convert(ApplicationDiagnosticDataType.SYNTH_JOB_REF));
        return types;
    }

    /**
     * @param pageType a browser page type as EUM events carry it, such as "BASE_PAGE" or "IFRAME"
     * @throws IllegalArgumentException if pageType names no browser ADD type
     */
    public static ADDType getBrowserADDTypeOfMetricSubPrefix(String pageType) {
        for (ApplicationDiagnosticDataType type : BROWSER_ADD_TYPES) {
            if (type.name().equalsIgnoreCase(pageType)) {
                return ADDConvertHelper.convert(type);
            }
        }
        throw new IllegalArgumentException("Not a browser page type: " + pageType);
    }

    /**
     * @return the prefix, the type name, that EUM chain metrics of a business transaction give an
     * ADD of the type, as in BASE_PAGE:34
     * @throws IllegalArgumentException for a type that has no EUM chain metrics
     */
    public static String aDDTypeToBTMItemPrefixOrException(ADDType addType) {
        if (addType == null) {
            throw new IllegalArgumentException("No ADD type given");
        }
        ApplicationDiagnosticDataType type = ADDConvertHelper.convert(addType);
        if (BROWSER_ADD_TYPES.contains(type) || type == ApplicationDiagnosticDataType.MOBILE_REQUEST) {
            return type.name();
        }
        throw new IllegalArgumentException("ADD type " + addType + " has no EUM chain metrics");
    }
}
