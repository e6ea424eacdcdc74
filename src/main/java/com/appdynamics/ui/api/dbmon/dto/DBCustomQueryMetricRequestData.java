/*
 * Holds the fields of a custom query metric request: id, name, query text, config id, a time
 * interval in minutes, a DBServerAffectedEntityMatchCriteria under the dbaemc property, and an
 * event flag. Numeric fields read 0 and references read null until set.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.policies.DBServerAffectedEntityMatchCriteria;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)

@UiCodeGen
public class DBCustomQueryMetricRequestData {

    /**
     * A long id of 0 cannot be told apart from an id that was never set.
     */
    private long id;
    private String name;
    private String queryText;
    private long configId;
    private int timeIntervalInMin;
    private DBServerAffectedEntityMatchCriteria dbaemc;
    /**
     * Because the accessors are named getIsEvent and setIsEvent, bean introspection exposes this
     * as an isEvent property rather than event, and renaming either method changes the property
     * name.
     */
    private boolean isEvent;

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

    public boolean getIsEvent() { return isEvent; }

    public void setIsEvent(boolean event) {
        isEvent = event;
    }
}
