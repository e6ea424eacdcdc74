/*
 * Builds an async transaction config that is demarcated either by the last thread on a tier or by
 * a class and method. Whichever of the two setters runs last sets the config type. Method
 * parameter types and data match conditions refine class/method demarcation. addMethodParameters
 * writes into the method definition created by setClassDemarcation, so it has to come after that
 * call.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.dto.AsyncTransactionConfig;
import com.fenvetra.ee.controller.api.dto.AsyncTransactionConfigType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataMatchCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;

import java.util.ArrayList;
import java.util.List;

public class AsyncTransactionConfigBuilder {

    AsyncTransactionConfig asyncTransactionConfig;
    /**
     * Match conditions collected until build; they are used only with class/method demarcation.
     */
    List<MethodInvocationDataMatchCondition> conditions;

    public AsyncTransactionConfigBuilder(String configName) {
        asyncTransactionConfig = new AsyncTransactionConfig();
        conditions = new ArrayList<MethodInvocationDataMatchCondition>();

        asyncTransactionConfig.setName(configName);
    }

    /**
     * Sets tier-based demarcation; any method definition set earlier is not cleared here.
     */
    public AsyncTransactionConfigBuilder setOnLastThreadOnTier(long tierId) {
        asyncTransactionConfig.setConfigType(AsyncTransactionConfigType.LAST_THREAD_ON_TIER);
        asyncTransactionConfig.setApplicationComponentId(tierId);
        return this;
    }

    /**
     * Calling this again replaces the method definition, dropping parameter types added to the old
     * one.
     */
    public AsyncTransactionConfigBuilder setClassDemarcation(POJOMatchType pojoMatchType, String className, String methodName) {
        asyncTransactionConfig.setConfigType(AsyncTransactionConfigType.CLASS_METHOD_DEMARCATION);
        POJOMethodDefinition pojoMethodDefinition = new POJOMethodDefinition(pojoMatchType, className, methodName);
        asyncTransactionConfig.setMethodDefinition(pojoMethodDefinition);
        return this;
    }

    public AsyncTransactionConfigBuilder addMethodParameters(String... methodParameters) {
        // Replaces any previously set parameter types rather than appending.
        asyncTransactionConfig.getMethodDefinition().setMethodParameterTypes(methodParameters);
        return this;
    }

    /**
     * Each call adds one condition pairing a data gatherer with a string match; duplicates are
     * kept.
     */
    public AsyncTransactionConfigBuilder addMatchCondition (MethodInvocationDataGathererConfig dataGathererConfig, StringMatchType stringMatchType, String matchPattern) {
        MethodInvocationDataMatchCondition dataMatchCondition = new MethodInvocationDataMatchCondition();
        StringMatch stringMatch = new StringMatch(stringMatchType, matchPattern);
        dataMatchCondition.setMatch(stringMatch);
        dataMatchCondition.setMethodDataGathererConfig(dataGathererConfig);
        conditions.add(dataMatchCondition);
        return this;
    }

    public AsyncTransactionConfig build() {
        // For example, two conditions with tier demarcation are dropped, while the same two with
        // class/method demarcation become a two-element array on the method definition.
        if (asyncTransactionConfig.getConfigType().equals(AsyncTransactionConfigType.CLASS_METHOD_DEMARCATION) && conditions.size()>0) {
            asyncTransactionConfig.getMethodDefinition().setMatchConditions(conditions.toArray(new MethodInvocationDataMatchCondition[conditions.size()]));
        }
        return asyncTransactionConfig;
    }
}
