/*
 * Extends the map data query with the mobile application's name, id and platform; the name and
 * platform start null, and the id is a primitive long that reads 0 until set.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.MapDataQuery;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileMapQuery extends MapDataQuery {
    private String mobileApplicationName;
    /**
     * No check ties this id to the name; both are stored as given.
     */
    private long mobileApplicationId;
    private String platform;

    public String getMobileApplicationName() {
        return mobileApplicationName;
    }

    public void setMobileApplicationName(String mobileApplicationName) {
        this.mobileApplicationName = mobileApplicationName;
    }

    public long getMobileApplicationId() {
        return mobileApplicationId;
    }

    public void setMobileApplicationId(long mobileApplicationId) {
        this.mobileApplicationId = mobileApplicationId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
