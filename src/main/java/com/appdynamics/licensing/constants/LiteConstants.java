package com.appdynamics.licensing.constants;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * License units that a LITE account gets per license module type.
 */
public final class LiteConstants {

    /** Units of each agent module a LITE account may use. */
    public static final int LITE_AGENT_LICENSE_UNITS = 1;

    private static final Map<String, Integer> LITE_LICENSE_UNITS;

    static {
        Map<String, Integer> units = new HashMap<>();
        for (String moduleType : new String[] {"APM", "JAVA", "DATABASE", "DOT_NET", "MACHINE_AGENT", "NATIVE_SDK",
                "GOLANG_SDK", "WMB_AGENT", "NATIVE_WEB_SERVER", "NODEJS", "PHP", "PYTHON", "NETVIZ"}) {
            units.put(moduleType, LITE_AGENT_LICENSE_UNITS);
        }
        LITE_LICENSE_UNITS = Collections.unmodifiableMap(units);
    }

    private LiteConstants() {
    }

    /**
     * @return true when the module type has a LITE version
     */
    public static boolean shouldHaveLiteVersion(String licenseModuleType) {
        return LITE_LICENSE_UNITS.containsKey(licenseModuleType);
    }

    /**
     * @return the LITE units of the module type, 0 for a type without a LITE version
     */
    public static int getLicenseUnitsForLite(String licenseModuleType) {
        Integer units = LITE_LICENSE_UNITS.get(licenseModuleType);
        return units == null ? 0 : units;
    }
}
