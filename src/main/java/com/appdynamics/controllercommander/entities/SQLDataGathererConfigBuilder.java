/*
 * Collects the settings for an SQL data gatherer. The constructor requires a name and turns on
 * analytics, and the setters write the query and discovery options directly to the config. Data
 * collectors and unresolved backend IDs are held in lists until build copies them into arrays.
 * Build returns the same config object each time.
 */
package com.appdynamics.controllercommander.entities;

import com.google.common.base.Strings;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SQLDataGathererConfig;

import java.util.ArrayList;
import java.util.List;

public class SQLDataGathererConfigBuilder {

    private SQLDataGathererConfig sqlDataGathererConfig = new SQLDataGathererConfig();

    private final ArrayList<MethodInvocationDataGathererConfig> dataCollector = new ArrayList<MethodInvocationDataGathererConfig>();

    private final List<Long> unresolvedIds = new ArrayList<Long>();

    /**
     * Guava's isNullOrEmpty rejects both null and the empty string, so no config can be built
     * without a name. A name made only of spaces is still accepted.
     */
    public SQLDataGathererConfigBuilder(String name) {
        if (!Strings.isNullOrEmpty(name))
        {
            sqlDataGathererConfig.setName(name);
            sqlDataGathererConfig.setEnabledForAnalytics(true);
        } else
        throw new RuntimeException("configName for a SQLDataGathererConfig cannot be empty or null");
    }

    public SQLDataGathererConfigBuilder addUnresolvedBackendId(final long unresolvedBackendId) {
        unresolvedIds.add(unresolvedBackendId);
        return this;
    }

    public SQLDataGathererConfigBuilder setSqlQuery(final String sqlQuery){
        sqlDataGathererConfig.setSqlQuery(sqlQuery);
        return this;
    }

    public SQLDataGathererConfigBuilder setAttachToNewDiscoveredBTs(final boolean newDiscoveredBTs){
        sqlDataGathererConfig.setAttachToNewDiscoveredBTs(newDiscoveredBTs);
        return this;
    }

    /**
     * Each collector is built with the to-string transformer and the given position. Positions are
     * not checked for duplicates or order.
     */
    public SQLDataGathererConfigBuilder addDataCollector(String displayName, MethodInvocationDataGathererConfigBuilder.GathererType gathererType, int position){
        final MethodInvocationDataGathererConfig config =  new MethodInvocationDataGathererConfigBuilder(displayName, gathererType, MethodInvocationDataGathererConfigBuilder.TransformerType.TO_STRING_OBJECT_DATA_TRANSFORMER_TYPE).setPosition(position).build();
        this.dataCollector.add(config);
        return this;
    }

    public SQLDataGathererConfig build() {
        // The arrays are set only when their lists are non-empty, so a config with no collectors
        // or IDs keeps whatever those fields held by default.
        if (dataCollector.size() > 0) {
            MethodInvocationDataGathererConfig[] configs = new MethodInvocationDataGathererConfig[dataCollector.size()];
            sqlDataGathererConfig.setMethodDataGathererConfigs(dataCollector.toArray(configs));
        }

        if (unresolvedIds.size() > 0) {
            Long[] backendIds = new Long[unresolvedIds.size()];
            sqlDataGathererConfig.setUnresolvedBackendCallInfoIds(unresolvedIds.toArray(backendIds));
        }


        return sqlDataGathererConfig;
    }
}
