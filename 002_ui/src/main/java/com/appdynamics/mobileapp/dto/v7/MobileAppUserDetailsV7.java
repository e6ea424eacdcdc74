package com.appdynamics.mobileapp.dto.v7;

import com.appdynamics.mobileapp.dto.v7.tracking.TrackingMetadataV7;
import java.io.Serializable;

public class MobileAppUserDetailsV7 implements Serializable {

    private static final long serialVersionUID = 1L;

    private EntitySearchStatusV7 entitySearchStatus;
    private boolean trackingEnabled;
    private TrackingMetadataV7 trackingMetadata;
    private boolean metricQueryServiceEnabledWithGranularity;

    public void setEntitySearchStatus(EntitySearchStatusV7 entitySearchStatus) {
        this.entitySearchStatus = entitySearchStatus;
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    public void setTrackingMetadata(TrackingMetadataV7 trackingMetadata) {
        this.trackingMetadata = trackingMetadata;
    }

    public void setMetricQueryServiceEnabledWithGranularity(boolean metricQueryServiceEnabledWithGranularity) {
        this.metricQueryServiceEnabledWithGranularity = metricQueryServiceEnabledWithGranularity;
    }
}
