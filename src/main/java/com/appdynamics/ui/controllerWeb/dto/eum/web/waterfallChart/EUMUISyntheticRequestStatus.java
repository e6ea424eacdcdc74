/*
 * Snapshot of one synthetic test request's progress, derived once from an event status and a
 * snapshot id. The status name sets completedSuccessfully for "PERSISTED" and failed for "FAILED",
 * so any other name leaves both false. The cloud status message is copied only when the latest
 * cloud status and its user message are both present. showCloudStatus is false for messages
 * containing "Test Started".
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web.waterfallChart;

import com.appdynamics.eumcloud.synthetic.EUMCloudSynthMeasurementSpec;
import com.appdynamics.eumcloud.synthetic.EUMSyntheticEventStatus;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMUISyntheticRequestStatus {

    private String statusMessage;
    private String cloudStatusMessage;
    /**
     * This flag and failed cannot both be set by the constructor, because each matches a different
     * status name.
     */
    private boolean completedSuccessfully;
    private boolean failed;
    /**
     * Stays false when there is no cloud user message.
     */
    private boolean showCloudStatus;
    private EUMCloudSynthMeasurementSpec measurementSpec;
    private long snapshotId;
    /**
     * Both timestamps are in milliseconds, taken from the event's create time and current time.
     */
    private long startTimestamp;
    private long currentTime;


    public EUMUISyntheticRequestStatus(EUMSyntheticEventStatus eventStatus, long snapshotId) {
        this.measurementSpec = eventStatus.getSpec();
        this.snapshotId = snapshotId;
        this.statusMessage = eventStatus.getStatusMessage();
        // Calling equals on the literal makes a null status name give false instead of throwing.
        this.completedSuccessfully = "PERSISTED".equals(eventStatus.getStatusName());
        this.failed = "FAILED".equals(eventStatus.getStatusName());
        this.startTimestamp = eventStatus.getCreateTimeMS();
        this.currentTime = eventStatus.getCurrentTimeMS();

        //set cloud status message
        if (eventStatus.getLatestCloudStatus() != null && eventStatus.getLatestCloudStatus().getUserMessage() != null) {
            this.cloudStatusMessage = eventStatus.getLatestCloudStatus().getUserMessage();
            // The match is case-sensitive and finds the phrase anywhere. "Test Started on agent"
            // gives false, while "Test Completed" gives true.
            this.showCloudStatus = !eventStatus.getLatestCloudStatus().getUserMessage().contains("Test Started");
        }
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public boolean isCompletedSuccessfully() {
        return completedSuccessfully;
    }

    public void setCompletedSuccessfully(boolean completedSuccessfully) {
        this.completedSuccessfully = completedSuccessfully;
    }

    public EUMCloudSynthMeasurementSpec getMeasurementSpec() {
        return measurementSpec;
    }

    public void setMeasurementSpec(EUMCloudSynthMeasurementSpec measurementSpec) {
        this.measurementSpec = measurementSpec;
    }

    public long getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(long snapshotId) {
        this.snapshotId = snapshotId;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public String getCloudStatusMessage() {
        return cloudStatusMessage;
    }

    public void setCloudStatusMessage(String cloudStatusMessage) {
        this.cloudStatusMessage = cloudStatusMessage;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public boolean isShowCloudStatus() {
        return showCloudStatus;
    }

    public void setShowCloudStatus(boolean showCloudStatus) {
        this.showCloudStatus = showCloudStatus;
    }

}
