/*
 * Copies licence unit counts between an Account's per-agent-type fields and a map keyed by
 * AgentType. createLicenseProperties starts a map with one value for each type in
 * AgentType.AGENT_TYPES_FOR_LICENSING, and the two copy methods move units from an account into
 * such a map or from the map onto an account. getUnits and setUnits are the only place an agent
 * type is tied to its Account getter and setter. A type lacking a case in either switch is passed
 * over without error. Only non-null values are copied in either direction, so missing data never
 * overwrites a value already there.
 */
package com.appdynamics.licensing.file;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.Account;

import java.util.EnumMap;
import java.util.Map;

/**
 * Copies the license units of an account, per agent type, between an Account and a map.
 */
public final class LicenseUtils {

    private LicenseUtils() {
    }

    /**
     * @return a map holding the given units for every agent type that is licensed
     */
    public static Map<AgentType, Integer> createLicenseProperties(int defaultUnits) {
        // The EnumMap keeps types in declaration order and refuses a null key.
        Map<AgentType, Integer> licenseProperties = new EnumMap<>(AgentType.class);
        // Types outside this set get no entry, so a later copy onto an account never touches them;
        // with defaultUnits 0, every licensed type maps to 0.
        for (AgentType agentType : AgentType.AGENT_TYPES_FOR_LICENSING) {
            licenseProperties.put(agentType, defaultUnits);
        }
        return licenseProperties;
    }

    /**
     * Puts the units the account holds into the map. Agent types the account keeps no units for
     * keep their value.
     */
    public static void copyLicenseProperties(Account account, Map<AgentType, Integer> licenseProperties) {
        // Only licensed types are read; other keys already in the map are left alone.
        for (AgentType agentType : AgentType.AGENT_TYPES_FOR_LICENSING) {
            // Null when the account getter returns null or the type has no case in getUnits.
            Integer units = getUnits(account, agentType);
            // Skipping null keeps the map's current value: starting from
            // createLicenseProperties(5), a type whose account getter returns null stays at 5
            // while the others take the account's units.
            if (units != null) {
                licenseProperties.put(agentType, units);
            }
        }
    }

    /**
     * Sets the units of the map on the account. Agent types missing from the map are left as
     * they are.
     */
    public static void copyLicenseProperties(Map<AgentType, Integer> licenseProperties, Account account) {
        // Walks the map's own entries, not the licensing set, so any key present is tried;
        // setUnits ignores a type it has no case for.
        for (Map.Entry<AgentType, Integer> entry : licenseProperties.entrySet()) {
            // A null value is skipped because setUnits takes an int, and unboxing null would throw
            // NullPointerException.
            if (entry.getValue() != null) {
                setUnits(account, entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Gives whatever the matching Account getter returns, as an Integer, and null for a type with
     * no case.
     */
    private static Integer getUnits(Account account, AgentType agentType) {
        switch (agentType) {
            case APP_AGENT:
                return account.getNumberOfAppAgentLicenseUnits();
            case MACHINE_AGENT:
                return account.getNumberOfMachineAgents();
            case DOT_NET_APP_AGENT:
                return account.getNumberOfDotNetLicenseUnits();
            case PHP_APP_AGENT:
                return account.getNumberOfPhpNetLicenseUnits();
            case NODEJS_APP_AGENT:
                return account.getNumberOfNodeJsLicenseUnits();
            case PYTHON_APP_AGENT:
                return account.getNumberOfPythonLicenseUnits();
            case NATIVE_SDK:
                return account.getNumberOfNativeSDKLicenseUnits();
            case NATIVE_WEB_SERVER:
                return account.getNumberOfNativeWebServerLicenseUnits();
            case DB_COLLECTOR:
                return account.getNumberOfDBCollectorLicenseUnits();
            case APM_APP_AGENT:
                return account.getNumberOfApmAgentLicenseUnits();
            case GOLANG_SDK:
                return account.getNumberOfGolangSDKLicenseUnits();
            case WMB_AGENT:
                return account.getNumberOfWMBAgentLicenseUnits();
            case NETVIZ_AGENT:
                return account.getNumberOfNetVizAgents();
            // A type without a case yields null, so copyLicenseProperties leaves its map value
            // unchanged.
            default:
                return null;
        }
    }

    /**
     * Mirror of getUnits: each case must write the field that the matching getUnits case reads, or
     * a round trip through the map would move units to another field.
     */
    private static void setUnits(Account account, AgentType agentType, int units) {
        switch (agentType) {
            case APP_AGENT:
                account.setNumberOfAppAgentLicenseUnits(units);
                break;
            case MACHINE_AGENT:
                account.setNumberOfMachineAgents(units);
                break;
            case DOT_NET_APP_AGENT:
                account.setNumberOfDotNetLicenseUnits(units);
                break;
            case PHP_APP_AGENT:
                account.setNumberOfPhpNetLicenseUnits(units);
                break;
            case NODEJS_APP_AGENT:
                account.setNumberOfNodeJsLicenseUnits(units);
                break;
            case PYTHON_APP_AGENT:
                account.setNumberOfPythonLicenseUnits(units);
                break;
            case NATIVE_SDK:
                account.setNumberOfNativeSDKLicenseUnits(units);
                break;
            case NATIVE_WEB_SERVER:
                account.setNumberOfNativeWebServerLicenseUnits(units);
                break;
            case DB_COLLECTOR:
                account.setNumberOfDBCollectorLicenseUnits(units);
                break;
            case APM_APP_AGENT:
                account.setNumberOfApmAgentLicenseUnits(units);
                break;
            case GOLANG_SDK:
                account.setNumberOfGolangSDKLicenseUnits(units);
                break;
            case WMB_AGENT:
                account.setNumberOfWMBAgentLicenseUnits(units);
                break;
            case NETVIZ_AGENT:
                account.setNumberOfNetVizAgents(units);
                break;
            // A type without a case is ignored without error.
            default:
                break;
        }
    }
}
