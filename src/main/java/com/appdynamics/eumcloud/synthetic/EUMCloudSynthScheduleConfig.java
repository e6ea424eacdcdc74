/*
 * Holds one synthetic schedule's settings as a mutable bean: its id and version, how often and
 * when it runs (rate, days, hour range, timezone, start and end times), what it runs (a URL or a
 * script), where and on which browsers (location and browser code arrays), plus state, projected
 * usage, network profile, performance criteria and created and updated times. Every field has a
 * getter, and most have both a plain setter and a with-method that assigns the field and returns
 * this, so a caller can build a config in one chained expression. No method validates, copies or
 * cross-checks its input, and toString is the only derived output. The nested time range and other
 * objects are held by reference, so changes made to them after they are set show through this
 * config.
 */
package com.appdynamics.eumcloud.synthetic;

import com.appdynamics.eumcloud.dto.schema.OptionalField;
import com.appdynamics.ui.codegen.annotations.AS3EumCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Arrays;

@UiCodeGen
@AS3EumCodeGen(exclude = true)
public class EUMCloudSynthScheduleConfig {
    /**
     * The no-argument constructor is the only one declared; it leaves every reference field null,
     * userEnabled, systemEnabled and failOnPageError false and version 0, so callers fill it
     * through setters or the with-chain.
     */
    public EUMCloudSynthScheduleConfig() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Like every with-method here, this assigns the field and returns the same instance rather
     * than a copy, so new EUMCloudSynthScheduleConfig().withId("a").withVersion(2) yields one
     * object with id "a" and version 2.
     */
    public EUMCloudSynthScheduleConfig withId(String id) {
        this.id = id;
        return this;
    }

    public EUMCloudSynthScheduleRate getRate() {
        return rate;
    }

    public void setRate(EUMCloudSynthScheduleRate rate) {
        this.rate = rate;
    }

    public EUMCloudSynthScheduleConfig withRate(EUMCloudSynthScheduleRate rate) {
        this.rate = rate;
        return this;
    }

    /**
     * Returns the stored array itself, so writing into the result, for example replacing element
     * 0, changes this config's days as well.
     */
    public String[] getDaysOfWeek() {
        return daysOfWeek;
    }

    /**
     * Keeps the caller's array by reference; later edits the caller makes to that array show up
     * here and in toString.
     */
    public void setDaysOfWeek(String[] daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public EUMCloudSynthScheduleConfig withDaysOfWeek(String[] daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
        return this;
    }

    public EUMCloudSynthScheduleTimeRange getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(EUMCloudSynthScheduleTimeRange timeRange) {
        this.timeRange = timeRange;
    }

    public EUMCloudSynthScheduleConfig withTimeRange(EUMCloudSynthScheduleTimeRange range) {
        this.timeRange = range;
        return this;
    }

    public String getTimezone() {
        return timezone;
    }

    /**
     * timezone is a plain string; no parsing or check against known zones happens here, so any
     * value, including null, is stored.
     */
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public EUMCloudSynthScheduleConfig withTimezone(String timezone) {
        this.timezone = timezone;
        return this;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public EUMCloudSynthScheduleConfig withDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * userEnabled and systemEnabled are independent flags that nothing in this class combines, so
     * code that needs both must read both getters.
     */
    public boolean isUserEnabled() {
        return this.userEnabled;
    }

    public void setUserEnabled(boolean enabled) {
        this.userEnabled = enabled;
    }

    public EUMCloudSynthScheduleConfig withUserEnabled(boolean enabled) {
        this.userEnabled = enabled;
        return this;
    }

    public boolean isFailOnPageError() {
        return failOnPageError;
    }

    public boolean setFailOnPageError() {
        return failOnPageError;
    }
    public void setFailOnPageError(boolean failOnPageError) {
        this.failOnPageError = failOnPageError;
    }

    public EUMCloudSynthScheduleConfig withFailOnPageError(boolean value) {
        this.failOnPageError = value;
        return this;
    }

    public boolean isSystemEnabled() {
        return systemEnabled;
    }

    public void setSystemEnabled(boolean systemEnabled) {
        this.systemEnabled = systemEnabled;
    }

    public EUMCloudSynthScheduleConfig withSystemEnabled(boolean systemEnabled) {
        this.systemEnabled = systemEnabled;
        return this;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public EUMCloudSynthScheduleConfig withVersion(int version) {
        this.version = version;
        return this;
    }

    /**
     * Takes a boxed Long so null can stand for unset, distinct from 0; getStartTimeMillis hands
     * that null back unchanged, and unboxing it into a long would throw NullPointerException.
     */
    public void setStartTimeMillis(Long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public EUMCloudSynthScheduleConfig withStartTimeMillis(Long timestamp) {
        this.startTimeMillis = timestamp;
        return this;
    }

    public void setEndTimeMillis(Long timestamp) {
        this.endTimeMillis = timestamp;
    }

    public EUMCloudSynthScheduleConfig withEndTimeMillis(Long timestamp) {
        this.endTimeMillis = timestamp;
        return this;
    }

    /**
     * url and script are separate fields and nothing here requires exactly one of them, so both or
     * neither may be set.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public EUMCloudSynthScheduleConfig withUrl(String url) {
        this.url = url;
        return this;
    }

    public EUMCloudSynthScript getScript() {
        return script;
    }

    public void setScript(EUMCloudSynthScript script) {
        this.script = script;
    }

    public EUMCloudSynthScheduleConfig withScript(EUMCloudSynthScript script) {
        this.script = script;
        return this;
    }

    /**
     * As with daysOfWeek, the array is kept by reference rather than copied; the same holds for
     * setLocationCodes and the two with-methods for browser and location codes.
     */
    public void setBrowserCodes(String[] codes) {
        this.browserCodes = codes;
    }

    public EUMCloudSynthScheduleConfig withBrowserCodes(String[] codes) {
        this.browserCodes = codes;
        return this;
    }

    public void setLocationCodes(String[] codes) {
        this.locationCodes = codes;
    }

    public EUMCloudSynthScheduleConfig withLocationCodes(String[] codes) {
        this.locationCodes = codes;
        return this;
    }

    public void setScheduleMode(String scheduleMode) {
        this.scheduleMode = scheduleMode;
    }

    public EUMCloudSynthScheduleConfig withScheduleMode(String scheduleMode) {
        this.scheduleMode = scheduleMode;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Long getStartTimeMillis() {
        return startTimeMillis;
    }

    public Long getEndTimeMillis() {
        return endTimeMillis;
    }

    public String getUrl() {

        return url;
    }

    public String[] getBrowserCodes() {
        return browserCodes;
    }

    public String[] getLocationCodes() {
        return locationCodes;
    }

    public String getScheduleMode() {
        return scheduleMode;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public EUMCloudSynthScheduleConfig withAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public Integer getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(Integer timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * Named withTimeout, but it writes timeoutSeconds, the same field setTimeoutSeconds writes;
     * passing null clears it.
     */
    public EUMCloudSynthScheduleConfig withTimeout(Integer timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
        return this;
    }

    public EUMCloudSynthScheduleState getState() {
        return state;
    }

    public void setState(EUMCloudSynthScheduleState state) {
        this.state = state;
    }

    public EUMCloudSynthScheduleConfig withState(EUMCloudSynthScheduleState state) {
        this.state = state;
        return this;
    }

    /**
     * projectedUsage has no plain setter; within this class it is assigned only through
     * withProjectedUsage below, so it stays null until that is called.
     */
    public EUMCloudSynthProjectedUsage getProjectedUsage() {
        return projectedUsage;
    }


    public EUMCloudSynthScheduleConfig withProjectedUsage(EUMCloudSynthProjectedUsage projectedUsage) {
        this.projectedUsage = projectedUsage;
        return this;
    }

    public EUMCloudSynthNetworkProfile getNetworkProfile() {
        return networkProfile;
    }

    public void setNetworkProfile(EUMCloudSynthNetworkProfile networkProfile) {
        this.networkProfile = networkProfile;
    }

    public EUMCloudSynthScheduleConfig withNetworkProfile(EUMCloudSynthNetworkProfile networkProfile) {
        this.networkProfile = networkProfile;
        return this;
    }

    public EUMCloudSynthPerformanceCriteria getPerformanceCriteria() {
        return performanceCriteria;
    }

    public void setPerformanceCriteria(EUMCloudSynthPerformanceCriteria performanceCriteria) {
        this.performanceCriteria = performanceCriteria;
    }

    public EUMCloudSynthScheduleConfig withPerformanceCriteria(EUMCloudSynthPerformanceCriteria performanceCriteria) {
        this.performanceCriteria = performanceCriteria;
        return this;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    public EUMCloudSynthScheduleConfig withCreated(Long created) {
        this.created = created;
        return this;
    }

    public Long getUpdated() {
        return updated;
    }

    public void setUpdated(Long updated) {
        this.updated = updated;
    }

    public EUMCloudSynthScheduleConfig withUpdated(Long updated) {
        this.updated = updated;
        return this;
    }

	public EUMCloudSynthComposableConfig getComposableConfig() {
		return composableConfig;
	}

	public void setComposableConfig(EUMCloudSynthComposableConfig composableConfig) {
		this.composableConfig = composableConfig;
	}
	
	public EUMCloudSynthScheduleConfig withComposableConfig(EUMCloudSynthComposableConfig value) {
		this.composableConfig = value;
		return this;
	}
    
    @Override
    public String toString() {
        // Builds a one-line dump in which string fields are wrapped in single quotes (a null
        // string prints as 'null'), arrays go through Arrays.toString so their elements print
        // (daysOfWeek {"a","b"} gives [a, b], a null array gives null), and nested objects print
        // through their own toString, so a time range of 9 to 17 appears as
        // EUMCloudSynthScheduleTimeRange{startHour=9, endHour=17}.
        return "EUMCloudSynthScheduleConfig{" +
                "id='" + id + '\'' +
                ", rate=" + rate +
                ", daysOfWeek=" + Arrays.toString(daysOfWeek) +
                ", timeRange=" + timeRange +
                ", timezone='" + timezone + '\'' +
                ", description='" + description + '\'' +
                ", userEnabled=" + userEnabled +
                ", systemEnabled=" + systemEnabled +
                ", failOnPageError=" + failOnPageError +
                ", version=" + version +
                ", startTimeMillis=" + startTimeMillis +
                ", endTimeMillis=" + endTimeMillis +
                ", url='" + url + '\'' +
                ", script=" + script +
                ", browserCodes=" + Arrays.toString(browserCodes) +
                ", locationCodes=" + Arrays.toString(locationCodes) +
                ", scheduleMode='" + scheduleMode + '\'' +
                ", timeoutSeconds=" + timeoutSeconds +
                ", appKey='" + appKey + '\'' +
                ", state=" + state +
                ", projectedUsage=" + projectedUsage +
                ", networkProfile=" + networkProfile +
                ", composableConfig=" + composableConfig +
                ", created=" + created +
                ", updated=" + updated +
                ", performanceCriteria=" + performanceCriteria +
                '}';
    }

    /**
     * id is a free-form string that nothing here generates or checks, so its uniqueness depends on
     * whoever sets it.
     */
    private String id;
    private EUMCloudSynthScheduleRate rate;
    /**
     * Any string values are accepted for days with no format enforced; an empty array and null are
     * both stored and print differently in toString, as [] and null.
     */
    @OptionalField
    private String [] daysOfWeek;
    @OptionalField
    private EUMCloudSynthScheduleTimeRange timeRange;
    @OptionalField
    private String timezone;
    private String description;
    /**
     * These flags are primitive booleans, so unlike the boxed fields they cannot be unset, and a
     * freshly built config reads false for userEnabled, systemEnabled and failOnPageError.
     */
    private boolean userEnabled;
    private boolean systemEnabled;
    private boolean failOnPageError;
    /**
     * version is a primitive int that starts at 0; no method here increments it, so it changes
     * only when a caller sets it.
     */
    private int version;
    @OptionalField
    private Long startTimeMillis;
    @OptionalField
    private Long endTimeMillis;
    @OptionalField
    private String url;
    @OptionalField
    private EUMCloudSynthScript script;
    private String[] browserCodes;
    private String[] locationCodes;
    private String scheduleMode;
    /**
     * timeoutSeconds is a boxed Integer, so null and 0 stay distinguishable, and no bound is
     * applied to it.
     */
    private Integer timeoutSeconds;
    private String appKey;
    private EUMCloudSynthScheduleState state;
    @OptionalField
    private EUMCloudSynthProjectedUsage projectedUsage;
    @OptionalField
    private EUMCloudSynthNetworkProfile networkProfile;
    @OptionalField
    private EUMCloudSynthComposableConfig composableConfig;
    /**
     * created and updated are boxed Longs that no method here stamps automatically; they hold
     * whatever a caller sets, or null.
     */
    private Long created;
    private Long updated;
    
    @OptionalField
    private EUMCloudSynthPerformanceCriteria performanceCriteria;
}
