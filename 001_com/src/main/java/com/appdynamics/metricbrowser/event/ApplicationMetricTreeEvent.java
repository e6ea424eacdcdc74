package com.appdynamics.metricbrowser.event;

public class ApplicationMetricTreeEvent {
    public static final String ApplicationMetricTreeEventSubType = "ApplicationMetricTreeEventSubType";
    private boolean handleSynchronously;
    private Object subType;
    private long applicationId;
    private boolean doPreLoadNodeEntities;
    private boolean doPreLoadMetricEntities;

    public void setHandleSynchronously(boolean handleSynchronously) {
        this.handleSynchronously = handleSynchronously;
    }

    public Object getSubType() {
        return subType;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void addPayload(Class<ApplicationMetricTreeEventHandlerEntityCache> class, ApplicationInitializedData data) {
        TODO
    }

    public boolean getDoPreLoadNodeEntities() {
        return doPreLoadNodeEntities;
    }

    public boolean getDoPreLoadMetricEntities() {
        return doPreLoadMetricEntities;
    }

    public ApplicationInitializedData getPayload(Class<ApplicationMetricTreeEventHandlerEntityCache> class) {
        TODO
    }
}
