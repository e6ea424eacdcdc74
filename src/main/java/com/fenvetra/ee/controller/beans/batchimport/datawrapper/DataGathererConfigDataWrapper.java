/*
 * Groups three string-keyed maps of data gatherer configs (HTTP request, POJO and SQL) so they can
 * travel as one object. Each map starts empty. The getters return the stored maps themselves, and
 * the setters replace them by reference, so callers that fill a map through a getter are writing
 * straight into this wrapper.
 */
package com.fenvetra.ee.controller.beans.batchimport.datawrapper;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.HTTPRequestDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJODataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SQLDataGathererConfig;

import java.util.Map;

public class DataGathererConfigDataWrapper {
    private Map<String, HTTPRequestDataGathererConfig> hTTPRequestDataGathererConfigMap = new java.util.HashMap<String, HTTPRequestDataGathererConfig>();
    private Map<String, POJODataGathererConfig> pOJODataGathererConfigMap = new java.util.HashMap<String, POJODataGathererConfig>();
    private Map<String, SQLDataGathererConfig> sQLDataGathererConfigMap = new java.util.HashMap<String, SQLDataGathererConfig>();

    /**
     * On return all three maps are empty HashMaps, so the getters never yield null unless a setter
     * has stored null.
     */
    public DataGathererConfigDataWrapper()
    {
        hTTPRequestDataGathererConfigMap = new java.util.HashMap<String, HTTPRequestDataGathererConfig>();
        pOJODataGathererConfigMap = new java.util.HashMap<String, POJODataGathererConfig>();
        sQLDataGathererConfigMap = new java.util.HashMap<String, SQLDataGathererConfig>();
    }

    /**
     *
     * @return HTTP Data Gath Config Map
     */
    public Map<String, HTTPRequestDataGathererConfig> getHTTPRequestDataGathererConfigMap() {
        // Returns the same map instance each time, so puts made through one caller are visible to
        // any other caller that reads it.
        return hTTPRequestDataGathererConfigMap;
    }

    /**
     * Stores the reference as given, so the wrapper and the caller share one map; passing null
     * makes the getter return null.
     */
    public void setHTTPRequestDataGathererConfigMap(Map<String, HTTPRequestDataGathererConfig> hTTPRequestDataGathererConfigMap) {
        this.hTTPRequestDataGathererConfigMap = hTTPRequestDataGathererConfigMap;
    }

    /**
     *
     * @return POJO Data Gath Config Map
     */
    public Map<String, POJODataGathererConfig> getPOJODataGathererConfigMap() {
        return pOJODataGathererConfigMap;
    }

    public void setPOJODataGathererConfigMap(Map<String, POJODataGathererConfig> pOJODataGathererConfigMap) {
        this.pOJODataGathererConfigMap = pOJODataGathererConfigMap;
    }
    
    /**
     *
     * @return SQL Data Gath Config Map
     */
    public Map<String, SQLDataGathererConfig> getSQLDataGathererConfigMap() {
        return sQLDataGathererConfigMap;
    }

    /**
     * Swaps in the caller's map as is; entries in the old map are not carried over or merged.
     */
    public void setSQLDataGathererConfigMap(Map<String, SQLDataGathererConfig> sQLDataGathererConfigMap) {
        this.sQLDataGathererConfigMap = sQLDataGathererConfigMap;
    }
    
}
