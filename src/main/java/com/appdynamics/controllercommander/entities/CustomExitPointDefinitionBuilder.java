/*
 * Assembles a CustomExitPointDefinition for a custom exit point on a POJO method. The constructor
 * must run first: it sets the name and type and creates the instrumentation point and method
 * definition that the later calls reach through. The add methods either overwrite the parameter
 * types or append to one of four lists. build copies each non-empty list onto the definition and
 * returns that same definition object, not a copy.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.CustomExitPointDefinition;
import com.fenvetra.ee.controller.api.dto.InfoPointMetricDefinition;
import com.fenvetra.ee.controller.api.dto.InstrumentationPoint;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataMatchCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;

import java.util.ArrayList;
import java.util.List;

public class CustomExitPointDefinitionBuilder {
    /**
     * Built up across every call and handed out by build itself, so later calls on this builder
     * also change a definition that was already returned.
     */
    private CustomExitPointDefinition definition = new CustomExitPointDefinition();
    /**
     * Match conditions stay in this list until build copies them onto the method definition.
     */
    List<MethodInvocationDataMatchCondition> conditions = new ArrayList<>();
    List<MethodInvocationDataGathererConfig> snapshotConfigs = new ArrayList<>();
    /**
     * Unlike the other lists, exit point identifiers go onto the definition itself rather than
     * onto its instrumentation point.
     */
    List<MethodInvocationDataGathererConfig> exitPointIdentifiers = new ArrayList<>();
    List<InfoPointMetricDefinition> customMetricDefinitions = new ArrayList<>();

    /**
     * Builder for a Custom Exit Point instrumented on a POJO method
     * @param customExitName String, Name of the Custom Exit Point
     * @param customExitType String, Type of the Custom Exit Point
     * @param matchType POJOMatchType, Specifies how the Class name and Method name should be matched. See com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType for acceptable values
     * @param className String, Fully qualified class name to use for matching the POJO
     * @param methodName Method name of the class, the matching will be done using the matchType specifier
     */
    public CustomExitPointDefinitionBuilder(String customExitName, String customExitType, POJOMatchType matchType, String className, String methodName){
        definition.setName(customExitName);
        definition.setType(customExitType);
        // addMethodParameters and build both go through
        // definition.getInstrumentationPoint().getMethodDefinition(), so they rely on this object
        // and its wrapping InstrumentationPoint being set here.
        POJOMethodDefinition pojoMethodDefinition = new POJOMethodDefinition();
        pojoMethodDefinition.setMatchType(matchType);
        pojoMethodDefinition.setClassName(className);
        pojoMethodDefinition.setMethodName(methodName);
        InstrumentationPoint instrumentationPoint = new InstrumentationPoint();
        instrumentationPoint.setMethodDefinition(pojoMethodDefinition);
        definition.setInstrumentationPoint(instrumentationPoint);

    }
    /**
     * Each call replaces the parameter types instead of adding to them; calling it with no
     * arguments passes an empty array.
     */
    public CustomExitPointDefinitionBuilder addMethodParameters(String... methodParameters){
        definition.getInstrumentationPoint().getMethodDefinition().setMethodParameterTypes(methodParameters);
        return this;
    }

    /**
     * Pairs one gatherer config with one StringMatch built from the type and pattern; duplicate
     * conditions are kept as separate entries.
     */
    public CustomExitPointDefinitionBuilder addMatchCondition(MethodInvocationDataGathererConfig dataGathererConfig, StringMatchType stringMatchType,String matchPattern){
        MethodInvocationDataMatchCondition dataMatchCondition = new MethodInvocationDataMatchCondition();
        StringMatch stringMatch = new StringMatch(stringMatchType,matchPattern);
        dataMatchCondition.setMatch(stringMatch);
        dataMatchCondition.setMethodDataGathererConfig(dataGathererConfig);
        conditions.add(dataMatchCondition);
        return this;
    }
    /**
     * One metric definition is added per call, in call order; a repeated metric name is not
     * detected here.
     */
    public CustomExitPointDefinitionBuilder addCustomMetric(String metricName, MethodInvocationDataGathererConfig methodInvocationDataGathererConfig, MetricTimeRollupType metricTimeRollupType){
        InfoPointMetricDefinition infoPointMetricDefinition = new InfoPointMetricDefinition();
        infoPointMetricDefinition.setName(metricName);
        infoPointMetricDefinition.setMethodDataGathererConfig(methodInvocationDataGathererConfig);
        infoPointMetricDefinition.setMetricTimeRollupType(metricTimeRollupType);
        customMetricDefinitions.add(infoPointMetricDefinition);
        return this;
    }
    /**
     * Collected configs go onto the instrumentation point's data gatherer configurations at build
     * time.
     */
    public CustomExitPointDefinitionBuilder addSnapshotData(MethodInvocationDataGathererConfig methodInvocationDataGathererConfig){
        snapshotConfigs.add(methodInvocationDataGathererConfig);
        return this;
    }
    /**
     * Each identifier config is kept in call order, so two calls give an array of length 2 with
     * the first call's config at index 0.
     */
    public CustomExitPointDefinitionBuilder addExitPointIdentifier(MethodInvocationDataGathererConfig methodInvocationDataGathererConfig){
        exitPointIdentifiers.add(methodInvocationDataGathererConfig);
        return this;
    }

    public CustomExitPointDefinition build() {
        // An empty list leaves the matching property unset rather than setting an empty array; the
        // same rule applies to each of the four lists below.
        if(conditions.size()>0) {
            definition.getInstrumentationPoint().getMethodDefinition().setMatchConditions(conditions.toArray(new MethodInvocationDataMatchCondition[conditions.size()]));
        }
        if(snapshotConfigs.size()>0) {
            definition.getInstrumentationPoint().setDataGathererConfigurations(snapshotConfigs.toArray(new MethodInvocationDataGathererConfig[snapshotConfigs.size()]));
        }
        if(exitPointIdentifiers.size()>0) {
            definition.setExitPointIdentifiers(exitPointIdentifiers.toArray(new MethodInvocationDataGathererConfig[exitPointIdentifiers.size()]));
        }
        if(customMetricDefinitions.size()>0) {
            definition.getInstrumentationPoint().setCustomMetricDefinitions(customMetricDefinitions.toArray(new InfoPointMetricDefinition[customMetricDefinitions.size()]));
        }
        return definition;
    }

}
