/*
 * Bundles a request segment with its BT name, its EUM snapshot data and its component type for the
 * UI, and exposes each of them through plain getters and setters.
 */
package com.appdynamics.ui.api.apm.snapshot;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.ui.EUMSnapshotData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

@TSCodeGen(exclude = true)
@UiCodeGen
public class SnapshotData {
    private RequestSegmentData requestSegmentData;
    private String btName;
    private EUMSnapshotData eumSnapshotData;
    private String componentType;
    /**
     * The constructor does not set this count, so it reads 0 until setSegmentCount is called.
     */
    private long segmentCount;

    /**
     * The constructor also leaves sessionGuid and eumClientGuid null, and only their setters fill
     * them.
     */
    private String sessionGuid;
    private String eumClientGuid;
    /**
     * Stores the four arguments as given, with no checks. BTName becomes btName and
     * componentTypeName becomes componentType.
     */
    public SnapshotData(RequestSegmentData rsd, String BTName, EUMSnapshotData eumSnapshotData, String componentTypeName) throws ServerException {
        this.btName = BTName;
        this.requestSegmentData = rsd;
        this.eumSnapshotData = eumSnapshotData;
        this.componentType = componentTypeName;
    }

    /**
     * Returns the stored reference itself, so changes made to the returned object are seen through
     * this one too.
     */
    public RequestSegmentData getRequestSegmentData() {
        return requestSegmentData;
    }

    public void setRequestSegmentData(RequestSegmentData requestSegmentData) {
        this.requestSegmentData = requestSegmentData;
    }


    public String getBtName() {
        return btName;
    }

    public void setBtName(String btName) {
        this.btName = btName;
    }

    public EUMSnapshotData getEumSnapshotData() {
        return eumSnapshotData;
    }

    public void setEumSnapshotData(EUMSnapshotData eumSnapshotData) {
        this.eumSnapshotData = eumSnapshotData;
    }

    public String getComponentType() {
        return componentType;
    }

    public void setComponentType(String componentType) {
        this.componentType = componentType;
    }

    public long getSegmentCount() {
        return segmentCount;
    }

    public void setSegmentCount(long segmentCount) {
        this.segmentCount = segmentCount;
    }

    public String getSessionGuid() {
        return sessionGuid;
    }

    public void setSessionGuid(String sessionGuid) {
        this.sessionGuid = sessionGuid;
    }

    public String getEumClientGuid() {
        return eumClientGuid;
    }

    public void setEumClientGuid(String eumClientGuid) {
        this.eumClientGuid = eumClientGuid;
    }
}
