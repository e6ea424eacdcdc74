/*
 * Parameter bean for a transient snapshot capture on one business transaction, identified by name
 * and entry point type. It is tied to a discovery session and operation by their IDs and carries a
 * per-minute capture limit. It only stores and prints values: no validation, equality or hashing
 * is defined.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class TransientBTSnapshotConfig implements ITransientOperationParameters {

    private static final long serialVersionUID = 1L;

    private String discoverySessionID;
    private String discoveryOperationID;
    private String btName;
    private String entryPointType;
    /**
     * Plain int with no range check here; any value, including zero or a negative number, is
     * stored as given.
     */
    private int maxCapturePerMin;

    /**
     * Sets all five fields in one step; the no-argument constructor leaves the strings null and
     * maxCapturePerMin at 0 until setters fill them.
     */
    public TransientBTSnapshotConfig(String discoverySessionID, String discoveryOperationID, String btName, String entryPointType, int maxCapturePerMin) {
        this.discoverySessionID = discoverySessionID;
        this.discoveryOperationID = discoveryOperationID;
        this.btName = btName;
        this.entryPointType = entryPointType;
        this.maxCapturePerMin = maxCapturePerMin;
    }

    public TransientBTSnapshotConfig() {
    }

    public String getBtName() {
        return btName;
    }

    public void setBtName(String btName) {
        this.btName = btName;
    }

    public String getEntryPointType() {
        return entryPointType;
    }

    public void setEntryPointType(String entryPointType) {
        this.entryPointType = entryPointType;
    }

    public int getMaxCapturePerMin() {
        return maxCapturePerMin;
    }

    public void setMaxCapturePerMin(int maxCapturePerMin) {
        this.maxCapturePerMin = maxCapturePerMin;
    }


    public String getDiscoverySessionID() {
        return discoverySessionID;
    }

    public void setDiscoverySessionID(String discoverySessionID) {
        this.discoverySessionID = discoverySessionID;
    }

    public String getDiscoveryOperationID() {
        return discoveryOperationID;
    }

    public void setDiscoveryOperationID(String discoveryOperationID) {
        this.discoveryOperationID = discoveryOperationID;
    }
    
    @Override
    public String toString(){
    	// Prints every field; string values are wrapped in quotes, so a null shows as 'null'
    	// inside quotes.
    	return "TransientBTSnapshotConfig{" +
                "discoverySessionID='" + discoverySessionID + '\'' +
                ", discoveryOperationID='" + discoveryOperationID + '\'' +
    			", btName='" + btName + '\'' +
    			", entryPointType='" + entryPointType + '\'' +
    			", maxCapturePerMin=" + maxCapturePerMin +
    			'}';
    }
}
