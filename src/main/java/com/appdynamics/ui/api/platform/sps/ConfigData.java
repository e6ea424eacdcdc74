/*
 * Holds one configuration type, an optional custom name column and a growing list of Data entries.
 * The list is created once and never replaced. Both addData overloads append to it, and getData
 * returns that same live list, so callers can also change it directly.
 */
package com.appdynamics.ui.api.platform.sps;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.sps.ConfigType;

import java.util.ArrayList;
import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ConfigData {
    private ConfigType configType;
    /**
     * Final and filled in at construction, so getData never returns null.
     */
    private final List<Data> data = new ArrayList<>();
    private String customNameColumn;

    public ConfigType getConfigType() {
        return configType;
    }

    public void setConfigType(ConfigType configType) {
        this.configType = configType;
    }

    public List<Data> getData() {
        return data;
    }

    /**
     * Appends the given entries in their order; a null list throws NullPointerException from
     * addAll.
     */
    public void addData(List<Data> data) {
        this.data.addAll(data);
    }

    public void addData(Data data) {
        this.data.add(data);
    }

    public String getCustomNameColumn() {
        return customNameColumn;
    }

    public void setCustomNameColumn(String customNameColumn) {
        this.customNameColumn = customNameColumn;
    }
}
