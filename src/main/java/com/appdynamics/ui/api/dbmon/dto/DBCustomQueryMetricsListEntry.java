/*
 * Builds a list row for a custom query metric. It is built either empty for the setters, or from a
 * CustomMetric whose id, name, query text, interval and event flag are copied across. Both
 * converting constructors also build a fresh DBServerAffectedEntityMatchCriteria. The server type
 * is translated through DBMonServiceUtil.dbMonToController, and the metric's DB-type flag chooses
 * between matching all servers and matching the listed config ids. The one-argument form leaves
 * configNames null; the two-argument form fills it from a list.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.dbmon.api.dtos.CustomMetric;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.DBServerAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.policies.DBServerAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.List;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)

@UiCodeGen
public class DBCustomQueryMetricsListEntry {

    private long id;
    private String name;
    private String queryText;
    /**
     * Neither constructor sets configId or configName, so they read 0 and null until their setters
     * run.
     */
    private long configId;
    private String configName;
    private String[] configNames;
    private int timeIntervalInMin;
    private DBServerAffectedEntityMatchCriteria dbaemc;
    /**
     * Exposed as the isEvent bean property because the accessors are named getIsEvent and
     * setIsEvent.
     */
    private boolean isEvent;

    public DBCustomQueryMetricsListEntry() {
    }

    public DBCustomQueryMetricsListEntry(CustomMetric metric ) {
        this.id = metric.getId();
        this.name = metric.getName();
        this.queryText = metric.getQueryText();
        this.timeIntervalInMin = metric.getTimeIntervalInMin();
        this.isEvent = metric.getIsEvent();
        // Set to null explicitly, so this form carries no config names, unlike the two-argument
        // form.
        this.configNames = null;

        this.dbaemc = new DBServerAffectedEntityMatchCriteria();
        this.dbaemc.setDbServerType(DBMonServiceUtil.dbMonToController(metric.getDbServerType()));
        // For a DB-type metric the ids stay null and the next line picks ALL_DB_SERVERS. Otherwise
        // the config id list becomes a long array, so ids [3, 7] give {3, 7} with type
        // SPECIFIC_DB_SERVERS.
        this.dbaemc.setDbServerIds(metric.getIsDBTypeMetric() ? null :ArrayUtils.listToPrimitiveArray(metric.getConfigIds()));
        this.dbaemc.setType(metric.getIsDBTypeMetric() ? DBServerAffectedEntityMatchCriteriaType.ALL_DB_SERVERS : DBServerAffectedEntityMatchCriteriaType.SPECIFIC_DB_SERVERS);
    }

    /**
     * Uses the same mapping as the one-argument constructor, so the two must be changed together.
     * configNames is copied into a new array sized to the list, and a null list throws
     * NullPointerException.
     */
    public DBCustomQueryMetricsListEntry(CustomMetric metric, List<String> configNames ) {
        this.id = metric.getId();
        this.name = metric.getName();
        this.queryText = metric.getQueryText();
        this.timeIntervalInMin = metric.getTimeIntervalInMin();
        this.isEvent = metric.getIsEvent();
        this.configNames = configNames.toArray(new String[configNames.size()]);

        this.dbaemc = new DBServerAffectedEntityMatchCriteria();
        this.dbaemc.setDbServerType(DBMonServiceUtil.dbMonToController(metric.getDbServerType()));
        this.dbaemc.setDbServerIds(metric.getIsDBTypeMetric() ? null :ArrayUtils.listToPrimitiveArray(metric.getConfigIds()));
        this.dbaemc.setType(metric.getIsDBTypeMetric() ? DBServerAffectedEntityMatchCriteriaType.ALL_DB_SERVERS : DBServerAffectedEntityMatchCriteriaType.SPECIFIC_DB_SERVERS);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQueryText() {
        return queryText;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public long getConfigId() {
        return configId;
    }

    public void setConfigId(long configId) {
        this.configId = configId;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public String[] getConfigNames() {
        return configNames;
    }

    public void setConfigNames(String[] configNames) {
        this.configNames = configNames;
    }

    public int getTimeIntervalInMin() {
        return timeIntervalInMin;
    }

    public void setTimeIntervalInMin(int timeIntervalInMin) {
        this.timeIntervalInMin = timeIntervalInMin;
    }

    public DBServerAffectedEntityMatchCriteria getDbaemc() {
        return dbaemc;
    }

    public void setDbaemc(DBServerAffectedEntityMatchCriteria dbaemc) {
        this.dbaemc = dbaemc;
    }

    public boolean getIsEvent() {
        return isEvent;
    }

    public void setIsEvent(boolean event) {
        isEvent = event;
    }
}
