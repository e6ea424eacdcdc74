/*
 * Wraps the version 5 user details and adds the entity search status, a tracking flag and
 * metadata, a flag for granularity-aware metric queries and a list of ad hoc feature names. Apart
 * from the wrapped details and the feature list, the fields are write-only here. The feature list
 * is created on the first addAdhocFeature call.
 */
package com.appdynamics.mobileapp.dto.v7;

import com.appdynamics.mobileapp.dto.v5.MobileAppUserDetailsV5;
import com.appdynamics.mobileapp.dto.v7.tracking.TrackingMetadataV7;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MobileAppUserDetailsV7 implements Serializable {

    private static final long serialVersionUID = 1L;

    private EntitySearchStatusV7 entitySearchStatus;
    private boolean trackingEnabled;
    private TrackingMetadataV7 trackingMetadata;
    private boolean metricQueryServiceEnabledWithGranularity;
    private List<String> adhocFeatures;
    private MobileAppUserDetailsV5 userDetails;

    /**
     * There is no setter for userDetails, so an object made this way keeps it null.
     */
    public MobileAppUserDetailsV7() {
    }

    /**
     * Carries the version 5 details of the user, to which this version adds its own.
     */
    public MobileAppUserDetailsV7(MobileAppUserDetailsV5 userDetails) {
        this.userDetails = userDetails;
    }

    public MobileAppUserDetailsV5 getUserDetails() {
        return userDetails;
    }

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

    /**
     * Returns null until addAdhocFeature has run once. After that it returns the live list, so
     * changes the caller makes show up in this object.
     */
    public List<String> getAdhocFeatures() {
        return adhocFeatures;
    }


    public void addAdhocFeature(String feature) {
        // Creating the list only when needed keeps it null for users with no features. Duplicates
        // and nulls are appended as given: adding "a" twice yields [a, a].
        if (adhocFeatures == null) {
            adhocFeatures = new ArrayList<>();
        }
        adhocFeatures.add(feature);
    }
}
