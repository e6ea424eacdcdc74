/*
 * Carries the data a schedule editor screen needs: the schedule being edited, the choices shown in
 * its selectors, device emulation profiles and the account's synthetic limit, on top of the
 * scheduling flags and permissions inherited from the parent. Two option lists, schedule modes and
 * performance criteria, start with fixed entries; every other option array stays null until a
 * caller sets it. The with* methods assign a field and return the same object, so a builder can
 * chain them. It declares its own syntheticUsage field, and its overriding accessors read and
 * write that field instead of the parent's.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.eumcloud.synthetic.EUMCloudSynthAccountLimit;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthDeviceEmulationProfile;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthLocation;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthScheduleConfig;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.filter.SelectOption;

@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMSyntheticScheduleEditorViewData extends EUMSyntheticScheduleViewData{

    /**
     * Full location objects rather than SelectOption pairs, so callers get everything the location
     * type carries, not just a label and a value.
     */
    private EUMCloudSynthLocation[] locationOptions;

    private SelectOption[] browserOptions;

    /**
     * Default schedule modes; each SelectOption gets two strings, the second an uppercase constant
     * such as ROUND_ROBIN_LOCATIONS. Replacing the array through the setter drops both defaults.
     */
    private SelectOption[] scheduleModeOptions = new SelectOption[] {new SelectOption("ms_none", "NONE"),
            new SelectOption("ms_locations", "ROUND_ROBIN_LOCATIONS")};

    private SelectOption[] networkProfileOptions;

    private SelectOption[] deviceEmulationProfileOptions;

    /**
     * Full profile objects, kept alongside deviceEmulationProfileOptions, which holds only
     * selector entries; the two are set independently and nothing here keeps them in step.
     */
    private EUMCloudSynthDeviceEmulationProfile[] deviceEmulationProfiles;

    /**
     * Seven default criteria, in the order they appear in the selector; each second argument, such
     * as ON_LOAD or BYTES, is the constant for that entry.
     */
    private SelectOption[] performanceCriteriaOptions = new SelectOption[]{
            new SelectOption("ms_RUM_PAGE_LOAD_TIME", "ON_LOAD"),
            new SelectOption("ms_RUM_FULLY_LOADED_TIME", "FULLY_LOADED"),
            new SelectOption("ms_RUM_VISUALLY_COMPLETE_TIME", "VISUALLY_COMPLETE"),
            new SelectOption("ms_RUM_FIRST_BYTE_TIME", "FIRST_BYTE_TIME"),
            new SelectOption("On Ready", "ON_READY"),
            new SelectOption("ms_RUM_START_RENDER_TIME", "START_RENDER"),
            new SelectOption("ms_RUM_NUM_BYTES_PER_PAGEVIEW", "BYTES") };

    /**
     * Schedule configuration being edited; null until setSchedule is called.
     */
    private EUMCloudSynthScheduleConfig schedule;

    /**
     * Shadows the parent's private field of the same name; only the overriding accessors below
     * touch it.
     */
    private EUMSyntheticUsage syntheticUsage;

    private EUMCloudSynthAccountLimit accountLimit;

    /**
     * Chainable form of setAccountLimit, for example new
     * EUMSyntheticScheduleEditorViewData().withAccountLimit(limit).withNetworkProfileOptions(opts).
     */
    public EUMSyntheticScheduleEditorViewData withAccountLimit(EUMCloudSynthAccountLimit accountLimit) {
        this.accountLimit = accountLimit;
        return this;
    }

    public EUMCloudSynthLocation[] getLocationOptions() {
        return locationOptions;
    }

    public void setLocationOptions(EUMCloudSynthLocation[] locationOptions) {
        this.locationOptions = locationOptions;
    }

    public SelectOption[] getBrowserOptions() {
        return browserOptions;
    }

    public void setBrowserOptions(SelectOption[] browserOptions) {
        this.browserOptions = browserOptions;
    }

    public SelectOption[] getScheduleModeOptions() {
        return scheduleModeOptions;
    }

    public void setScheduleModeOptions(SelectOption[] scheduleModeOptions) {
        this.scheduleModeOptions = scheduleModeOptions;
    }

    public EUMCloudSynthScheduleConfig getSchedule() {
        return schedule;
    }

    public void setSchedule(EUMCloudSynthScheduleConfig schedule) {
        this.schedule = schedule;
    }

    /**
     * Overrides the parent getter so it returns this class's field; a value stored through the
     * parent's field is not seen here.
     */
    @Override
    public EUMSyntheticUsage getSyntheticUsage() {
        return syntheticUsage;
    }

    /**
     * Writes only this class's field, so the parent's syntheticUsage field keeps whatever it held
     * before.
     */
    @Override
    public void setSyntheticUsage(EUMSyntheticUsage syntheticUsage) {
        this.syntheticUsage = syntheticUsage;
    }

    public EUMCloudSynthAccountLimit getAccountLimit() {
        return accountLimit;
    }

    public void setAccountLimit(EUMCloudSynthAccountLimit accountLimit) {
        this.accountLimit = accountLimit;
    }

    public SelectOption[] getNetworkProfileOptions() {
        return networkProfileOptions;
    }

    public void setNetworkProfileOptions(SelectOption[] networkProfileOptions) {
        this.networkProfileOptions = networkProfileOptions;
    }

    public EUMSyntheticScheduleEditorViewData withNetworkProfileOptions(SelectOption[] networkProfileOptions) {
        this.networkProfileOptions = networkProfileOptions;
        return this;
    }

    public SelectOption[] getPerformanceCriteriaOptions() {
        return performanceCriteriaOptions;
    }

    public void setPerformanceCriteriaOptions(SelectOption[] performanceCriteriaOptions) {
        this.performanceCriteriaOptions = performanceCriteriaOptions;
    }

    public SelectOption[] getDeviceEmulationProfileOptions() {
        return deviceEmulationProfileOptions;
    }

    public void setDeviceEmulationProfileOptions(SelectOption[] deviceEmulationProfileOptions) {
        this.deviceEmulationProfileOptions = deviceEmulationProfileOptions;
    }

    /**
     * Same effect as setDeviceEmulationProfileOptions but returns this for chaining.
     */
    public EUMSyntheticScheduleEditorViewData withDeviceEmulationProfileOptions(SelectOption[] deviceEmulationProfileOptions) {
        this.deviceEmulationProfileOptions = deviceEmulationProfileOptions;
        return this;
    }

    public EUMCloudSynthDeviceEmulationProfile[] getDeviceEmulationProfiles() {
        return deviceEmulationProfiles;
    }

    public void setDeviceEmulationProfiles(EUMCloudSynthDeviceEmulationProfile[] deviceEmulationProfiles) {
        this.deviceEmulationProfiles = deviceEmulationProfiles;
    }

    /**
     * Same effect as setDeviceEmulationProfiles but returns this for chaining.
     */
    public EUMSyntheticScheduleEditorViewData withDeviceEmulationProfiles(EUMCloudSynthDeviceEmulationProfile[] deviceEmulationProfiles) {
        this.deviceEmulationProfiles = deviceEmulationProfiles;
        return this;
    }
}
