/*
 * Holds one exit call recorded in a snapshot as a serializable bean: the exit point type as a
 * string, timings, counts, error text and name/value properties. The type lives only in
 * exitPointName, so getType and setType convert through TransactionExitPointType, and
 * getExitPointCall wraps the same string. The properties are kept as an array and can also be read
 * or set in NameValuePairConverter's string form. The call element link is left out of JSON, and a
 * nested comparator sorts calls by milliseconds taken.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.util.NameValuePairConverter;

import java.io.Serializable;
import java.util.Comparator;

/**
 * An exit call made by a request segment, as stored with its snapshot.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class SnapshotExitCall implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The exit point type as a string; it may name a value outside TransactionExitPointType, in
     * which case getType yields null while the string stays as set.
     */
    private String exitPointName;
    private int customExitPointId;
    private String detailString;
    private NameValuePair[] properties;
    private String toComponentId;
    private int timeTakenInMillis;
    /**
     * Kept as a string, separate from the int millisecond value; nothing in this class keeps the
     * two consistent.
     */
    private String timeTakenInNanos;
    private int count;
    private int errorCount;
    private String errorDetails;
    private String snapshotSequenceCounter;
    private String callingMethod;
    private String remoteSnapshotGuid;
    private long timestamp;
    /**
     * Excluded from JSON, so a JSON round trip leaves this field null.
     */
    @JsonIgnore
    private CallElement callElement;

    public SnapshotExitCall() {
    }

    public String getExitPointName() {
        return exitPointName;
    }

    public void setExitPointName(String exitPointName) {
        this.exitPointName = exitPointName;
    }

    public int getCustomExitPointId() {
        return customExitPointId;
    }

    public void setCustomExitPointId(int customExitPointId) {
        this.customExitPointId = customExitPointId;
    }

    public String getDetailString() {
        return detailString;
    }

    public void setDetailString(String detailString) {
        this.detailString = detailString;
    }

    public NameValuePair[] getProperties() {
        return properties;
    }

    public void setProperties(NameValuePair[] properties) {
        this.properties = properties;
    }

    public String getToComponentId() {
        return toComponentId;
    }

    public void setToComponentId(String toComponentId) {
        this.toComponentId = toComponentId;
    }

    public int getTimeTakenInMillis() {
        return timeTakenInMillis;
    }

    public void setTimeTakenInMillis(int timeTakenInMillis) {
        this.timeTakenInMillis = timeTakenInMillis;
    }

    public String getTimeTakenInNanos() {
        return timeTakenInNanos;
    }

    public void setTimeTakenInNanos(String timeTakenInNanos) {
        this.timeTakenInNanos = timeTakenInNanos;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public String getErrorDetails() {
        return errorDetails;
    }

    public void setErrorDetails(String errorDetails) {
        this.errorDetails = errorDetails;
    }

    public String getSnapshotSequenceCounter() {
        return snapshotSequenceCounter;
    }

    public void setSnapshotSequenceCounter(String snapshotSequenceCounter) {
        this.snapshotSequenceCounter = snapshotSequenceCounter;
    }

    public String getCallingMethod() {
        return callingMethod;
    }

    public void setCallingMethod(String callingMethod) {
        this.callingMethod = callingMethod;
    }

    public String getRemoteSnapshotGuid() {
        return remoteSnapshotGuid;
    }

    public void setRemoteSnapshotGuid(String remoteSnapshotGuid) {
        this.remoteSnapshotGuid = remoteSnapshotGuid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @JsonIgnore
    public CallElement getCallElement() {
        return callElement;
    }

    @JsonIgnore
    public void setCallElement(CallElement callElement) {
        this.callElement = callElement;
    }

    /**
     * The exit point type named by exitPointName, or null when the name is not a known type.
     */
    @JsonIgnore
    public TransactionExitPointType getType() {
        // A null name returns null before valueOf, which would otherwise throw
        // NullPointerException rather than the IllegalArgumentException caught below.
        if (exitPointName == null) {
            return null;
        }
        // valueOf matches the constant name exactly and is case sensitive: "JDBC" gives JDBC,
        // while "jdbc" or any custom string reaches the catch and gives null.
        try {
            return TransactionExitPointType.valueOf(exitPointName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void setType(TransactionExitPointType type) {
        // Stores the constant's name, so setType(JDBC) followed by getType() returns JDBC; a null
        // type clears the name.
        this.exitPointName = type == null ? null : type.name();
    }

    @JsonIgnore
    public TransactionExitPointCall getExitPointCall() {
        // Builds a new TransactionExitPointCall from the current name on each call.
        return new TransactionExitPointCall(exitPointName);
    }

    /**
     * The properties in the stored string form.
     */
    @JsonIgnore
    public String getPropertiesAsString() {
        // Null properties give null rather than an empty string, and setPropertiesFromString(null)
        // restores null, so the pair keeps the absence of properties.
        return properties == null ? null : NameValuePairConverter.DEFAULT_CONVERTER.convertToStringFormat(properties);
    }

    /**
     * Reads the properties back from their stored string form.
     */
    public void setPropertiesFromString(String propertiesString) {
        this.properties = propertiesString == null ? null : NameValuePairConverter.DEFAULT_CONVERTER.parseNameValuePairs(propertiesString);
    }

    /**
     * Orders exit calls by time taken, the longest first.
     */
    public static class SnapshotExitCallTimeTakenComparator implements Comparator<SnapshotExitCall>, Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public int compare(SnapshotExitCall o1, SnapshotExitCall o2) {
            // The arguments are swapped so that larger times sort first: calls of 30 ms and 120 ms
            // come out as 120, then 30. Integer.compare avoids the overflow that subtracting the
            // two values could give.
            return Integer.compare(o2.getTimeTakenInMillis(), o1.getTimeTakenInMillis());
        }
    }
}
