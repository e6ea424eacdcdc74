/*
 * Holds the fields that every mobile event view shares, as a mutable bean; the subclass
 * EUMMobileSnapshotData adds request-level fields on top of them. Wrapper types (Long) let
 * timestamp and mobileAppId stay null when the source has no value, while archived is a primitive
 * and reads false until it is set. The accessors store and return values exactly as given, with no
 * parsing or checks, so the unit and format of each value is set by the code that fills the bean.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EventSummary;

/**
 * Fields shared by the mobile event views: when and where the event happened and on which app, device and network.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileCommonData {
    /**
     * A Long rather than a long, so an absent time stays null instead of reading as 0. Callers
     * that unbox it must check for null first.
     */
    private Long timestamp;
    private String platform;
    private String mobileAppName;
    /**
     * Nullable like timestamp. It is kept next to the app name and display name, which are
     * separate fields with no rule here linking them.
     */
    private Long mobileAppId;
    private String mobileAppDisplayName;
    private String mobileAppVersion;
    private String geoCountry;
    /**
     * Stored as the plain text given; nothing here parses or checks the address.
     */
    private String ip;
    private String deviceName;
    private String deviceModel;
    private String osVersion;
    private String carrier;
    private String connectionType;
    /**
     * The object form of the summary; like the other reference fields, it stays null until it is
     * set.
     */
    private EventSummary eventSummary;
    /**
     * A primitive, so a bean that is never told otherwise reports false.
     */
    private boolean archived;

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getMobileAppName() {
        return mobileAppName;
    }

    public void setMobileAppName(String mobileAppName) {
        this.mobileAppName = mobileAppName;
    }

    public Long getMobileAppId() {
        return mobileAppId;
    }

    public void setMobileAppId(Long mobileAppId) {
        this.mobileAppId = mobileAppId;
    }

    public String getMobileAppDisplayName() {
        return mobileAppDisplayName;
    }

    public void setMobileAppDisplayName(String mobileAppDisplayName) {
        this.mobileAppDisplayName = mobileAppDisplayName;
    }

    public String getMobileAppVersion() {
        return mobileAppVersion;
    }

    public void setMobileAppVersion(String mobileAppVersion) {
        this.mobileAppVersion = mobileAppVersion;
    }

    public String getGeoCountry() {
        return geoCountry;
    }

    public void setGeoCountry(String geoCountry) {
        this.geoCountry = geoCountry;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public EventSummary getEventSummary() {
        return eventSummary;
    }

    public void setEventSummary(EventSummary eventSummary) {
        this.eventSummary = eventSummary;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }
}
