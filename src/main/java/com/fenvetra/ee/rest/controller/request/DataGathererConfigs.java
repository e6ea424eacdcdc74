/*
 * Pairs a timestamp with a collection of data gatherer configurations, for sending between
 * controller and agent. It offers plain accessors and a toString that prints the collection
 * through its own toString.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ADataGathererConfig;

import java.util.Collection;

public class DataGathererConfigs implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    private long timestamp;
    private Collection<ADataGathererConfig> dataGathererConfigs = null;

    /**
     * Leaves the timestamp at 0 and the collection null, so readers must allow a null collection.
     */
    public DataGathererConfigs() {}
    
    /**
     * Stores the caller's collection by reference, so later changes to it show up here.
     */
    public DataGathererConfigs(long timestamp, Collection<ADataGathererConfig> dataGathererConfigs) {
        super();
        this.timestamp = timestamp;
        this.dataGathererConfigs = dataGathererConfigs;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Collection<ADataGathererConfig> getDataGathererConfigs() {
        return dataGathererConfigs;
    }

    public void setDataGathererConfigs(Collection<ADataGathererConfig> dataGathererConfigs) {
        this.dataGathererConfigs = dataGathererConfigs;
    }

    @Override
    public String toString() {
        return "DataGathererConfigs{" +
                "timestamp=" + timestamp +
                ", dataGathererConfigs=" + dataGathererConfigs +
                '}';
    }
}
