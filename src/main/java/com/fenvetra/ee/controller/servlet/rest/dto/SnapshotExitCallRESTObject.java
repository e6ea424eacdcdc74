/*
 * Read-only REST form of a snapshot exit call, written under the XStream element name
 * "snapshot-exit-call". fromDTO copies each value from a SnapshotExitCall into the fields, and the
 * getters hand them back out. There are no setters, so fromDTO is the only way these fields get
 * filled.
 */
package com.fenvetra.ee.controller.servlet.rest.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * RESTObject equivalent of SnapshotExitCall
 */
@XStreamAlias("snapshot-exit-call")
public class SnapshotExitCallRESTObject extends ARESTObject<SnapshotExitCall> {
    /**
     * Every field starts at Java's default (0 or null) until fromDTO runs.
     */
    private long customExitPointId;
    private String detailString;
    private NameValuePairRESTObject[] properties;
    private String toComponentId;
    private int timeTakenInMillis;
    private int count;
    private int errorCount;
    private String errorDetails;
    /**
     * Held as a String because the DTO getter supplies a String, even though the name suggests a
     * counter.
     */
    private String snapshotSequenceCounter;
    private String callingMethod;
    private String exitPointName;
    private long timestamp;

    @Override
    public void fromDTO(SnapshotExitCall entityDTO) {
        // A null DTO returns before any assignment, so a new object keeps its 0 and null defaults
        // and no exception is thrown.
        if(entityDTO == null) return;
        this.customExitPointId = entityDTO.getCustomExitPointId();
        this.detailString = entityDTO.getDetailString();
        // The property pairs are converted to NameValuePairRESTObject instances, so the serialized
        // form uses the REST type rather than the DTO's own pair type.
        this.properties = NameValuePairRESTObject.toRESTObjects(entityDTO.getProperties());
        this.toComponentId = entityDTO.getToComponentId();
        this.timeTakenInMillis = entityDTO.getTimeTakenInMillis();
        this.count = entityDTO.getCount();
        this.errorCount = entityDTO.getErrorCount();
        this.errorDetails = entityDTO.getErrorDetails();
        this.snapshotSequenceCounter = entityDTO.getSnapshotSequenceCounter();
        this.callingMethod = entityDTO.getCallingMethod();
        this.exitPointName = entityDTO.getExitPointName();
        this.timestamp = entityDTO.getTimestamp();
    }
    
    public long getCustomExitPointId() {
        return customExitPointId;
    }

    public String getDetailString() {
        return detailString;
    }

    public NameValuePairRESTObject[] getProperties() {
        return properties;
    }

    public String getToComponentId() {
        return toComponentId;
    }

    public int getTimeTakenInMillis() {
        return timeTakenInMillis;
    }

    public int getCount() {
        return count;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public String getErrorDetails() {
        return errorDetails;
    }

    public String getSnapshotSequenceCounter() {
        return snapshotSequenceCounter;
    }

    public String getCallingMethod() {
        return callingMethod;
    }

    public String getExitPointName() {
        return exitPointName;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
