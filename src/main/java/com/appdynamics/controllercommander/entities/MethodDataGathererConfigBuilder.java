/*
 * Builds a POJODataGathererConfig that attaches data collectors to calls of a given class method.
 * The constructor enables the config for APM and for newly discovered BTs, disables it for
 * analytics, and creates the method definition from class, method and match type. Chained calls
 * add parameter types, match conditions and collectors. build requires at least one collector,
 * copies the lists into arrays and attaches the method definition.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataMatchCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJODataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;

import java.util.ArrayList;

public class MethodDataGathererConfigBuilder {

    private POJODataGathererConfig pojoDataGathererConfig = new POJODataGathererConfig();
    /**
     * Created by the constructor and completed in build, where match conditions are added before
     * it is attached to the config.
     */
    private POJOMethodDefinition methodDefinition;
    private final ArrayList<MethodInvocationDataMatchCondition> conditions = new ArrayList<MethodInvocationDataMatchCondition>();
    private final ArrayList<MethodInvocationDataGathererConfig> dataCollectors =
            new ArrayList<MethodInvocationDataGathererConfig>();

    public MethodDataGathererConfigBuilder(String name, String className, String methodName) {
        // Defaults the class-name match type to MATCHES_CLASS.
        this(name, className, methodName, POJOMatchType.MATCHES_CLASS);
    }

    public MethodDataGathererConfigBuilder(String name, String className, String methodName, POJOMatchType
            classNameMatchType) {
        // Defaults: attach to new BTs and APM on, analytics off; setAttachToNewDiscoveredBTs can
        // change the first later.
        pojoDataGathererConfig.setAttachToNewDiscoveredBTs(true);
        pojoDataGathererConfig.setEnabledForApm(true);
        pojoDataGathererConfig.setName(name);
        pojoDataGathererConfig.setEnabledForAnalytics(false);
        methodDefinition = new POJOMethodDefinition(classNameMatchType, className, methodName);
    }

    /**
     * Replaces the parameter types on the method definition; with no arguments an empty array is
     * passed.
     */
    public MethodDataGathererConfigBuilder setMethodParameterMatch(String... params) {
        methodDefinition.setMethodParameterTypes(params);
        return this;
    }

    /**
     * Appends a condition despite the set name; three calls give three conditions.
     */
    public MethodDataGathererConfigBuilder setMethodMatchCriteria(MethodInvocationDataMatchCondition condition) {
        conditions.add(condition);
        return this;
    }

    /**
     * Appends a collector; each call adds one entry.
     */
    public MethodDataGathererConfigBuilder setDataCollector(MethodInvocationDataGathererConfig collector) {
        dataCollectors.add(collector);
        return this;
    }

    public MethodDataGathererConfigBuilder setAttachToNewDiscoveredBTs(boolean newDiscoveredBTs) {
        pojoDataGathererConfig.setAttachToNewDiscoveredBTs(newDiscoveredBTs);
        return this;
    }

    public POJODataGathererConfig build() {
        // Zero collectors throws, so a config always leaves build with at least one.
        if (dataCollectors.size() == 0) {
            throw new RuntimeException("Must specify a data collector!");
        }
        pojoDataGathererConfig.setMethodDataGathererConfigs(dataCollectors.toArray
                (new MethodInvocationDataGathererConfig[dataCollectors.size()]));
        // Conditions are optional; with none the method definition's condition array is left
        // unset.
        if (conditions.size() > 0) {
            methodDefinition.setMatchConditions(conditions.toArray
                    (new MethodInvocationDataMatchCondition[conditions.size()]));
        }
        pojoDataGathererConfig.setDefinition(methodDefinition);
        return pojoDataGathererConfig;
    }
}
