package com.fenvetra.ee.controller.api.constants;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * Licence modules. getName() is the path spelling of the constant: lower case with '-' for '_'
 * (DOT_NET becomes "dot-net").
 */
public enum LicenseModuleType
{
    JAVA,
    DOT_NET,
    MACHINE_AGENT,
    PHP,
    NODEJS,
    PYTHON,
    RUBY,
    NATIVE_SDK,
    NATIVE_WEB_SERVER,
    GOLANG_SDK,
    WMB_AGENT,
    APM,
    NETVIZ,
    SIM_MACHINE_AGENT,
    SERVICE_AVAIL_MON,
    DATABASE,
    LOG_ANALYTICS,
    TRANSACTION_ANALYTICS,
    MOBILE_ANALYTICS,
    BROWSER_ANALYTICS,
    SYNTHETIC,
    SYNTHETIC_PRIVATE_AGENT,
    BROWSER_RUM,
    MOBILE_RUM,
    UNIFIED_RUM,
    IOT;

    private static final Set<LicenseModuleType> ANALYTICS_LICENSE_TYPES = Collections.unmodifiableSet(
            EnumSet.of(LOG_ANALYTICS, TRANSACTION_ANALYTICS, MOBILE_ANALYTICS, BROWSER_ANALYTICS));

    private static final Set<LicenseModuleType> EUM_LICENSE_TYPES = Collections.unmodifiableSet(
            EnumSet.of(SYNTHETIC, SYNTHETIC_PRIVATE_AGENT, BROWSER_RUM, MOBILE_RUM, UNIFIED_RUM, IOT));

    /**
     * Modules whose usage is not persisted by the controller itself (analytics and EUM modules).
     */
    private static final Set<LicenseModuleType> MDS_LICENSE_TYPES;

    static
    {
        EnumSet<LicenseModuleType> mds = EnumSet.copyOf(ANALYTICS_LICENSE_TYPES);
        mds.addAll(EUM_LICENSE_TYPES);
        MDS_LICENSE_TYPES = Collections.unmodifiableSet(mds);
    }

    private final String prettyName;

    LicenseModuleType()
    {
        prettyName = name().toLowerCase(Locale.ENGLISH).replace('_', '-');
    }

    public String getName()
    {
        return prettyName;
    }

    public static Set<LicenseModuleType> analyticsLicenseTypes()
    {
        return ANALYTICS_LICENSE_TYPES;
    }

    public static Set<LicenseModuleType> eumLicenseTypes()
    {
        return EUM_LICENSE_TYPES;
    }

    public static Set<LicenseModuleType> mdsLicenseTypes()
    {
        return MDS_LICENSE_TYPES;
    }

    /**
     * @return the module an agent of this type is licensed under
     * @throws IllegalArgumentException for an agent type that is not licensed by a module
     */
    public static LicenseModuleType fromAgentType(AgentType agentType)
    {
        switch (agentType)
        {
            case APP_AGENT:
                return JAVA;
            case MACHINE_AGENT:
                return MACHINE_AGENT;
            case DOT_NET_APP_AGENT:
                return DOT_NET;
            case PHP_APP_AGENT:
                return PHP;
            case NODEJS_APP_AGENT:
                return NODEJS;
            case PYTHON_APP_AGENT:
                return PYTHON;
            case RUBY_APP_AGENT:
                return RUBY;
            case NATIVE_SDK:
                return NATIVE_SDK;
            case NATIVE_WEB_SERVER:
                return NATIVE_WEB_SERVER;
            case GOLANG_SDK:
                return GOLANG_SDK;
            case WMB_AGENT:
                return WMB_AGENT;
            case APM_APP_AGENT:
                return APM;
            case DB_AGENT:
            case DB_COLLECTOR:
                return DATABASE;
            case SIM_MACHINE_AGENT:
                return SIM_MACHINE_AGENT;
            case SERVICE_AVAIL_MACHINE_AGENT:
                return SERVICE_AVAIL_MON;
            case NETVIZ_AGENT:
                return NETVIZ;
            default:
                throw new IllegalArgumentException("No license module for agent type " + agentType);
        }
    }

    /**
     * @return true when the name is the path spelling (getName()) of a module
     */
    public static boolean isValidName(String name)
    {
        for (LicenseModuleType type : values())
        {
            if (type.prettyName.equals(name))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @throws IllegalArgumentException when no module has this path spelling
     */
    public static LicenseModuleType fromName(String name)
    {
        for (LicenseModuleType type : values())
        {
            if (type.prettyName.equals(name))
            {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown license module name: " + name);
    }

    /**
     * Accepts both the constant name ("DOT_NET") and the path spelling ("dot-net").
     *
     * @throws IllegalArgumentException when the name matches no module
     */
    public static LicenseModuleType fromLicenseModuleTypeName(String name)
    {
        if (name == null)
        {
            throw new IllegalArgumentException("License module name is null");
        }
        for (LicenseModuleType type : values())
        {
            if (type.name().equalsIgnoreCase(name) || type.prettyName.equalsIgnoreCase(name))
            {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown license module name: " + name);
    }
}
