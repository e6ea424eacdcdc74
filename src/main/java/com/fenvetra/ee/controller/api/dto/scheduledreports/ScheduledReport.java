/*
 * Holds a report's settings: schedule parts, format, location, recipients and audit filters. One
 * static map turns lower-cased ScheduledReportAuditFilterName names back into constants. The
 * filter setters use it to reject unknown names and to rewrite accepted names and values into one
 * canonical case. The nested matcher uses the same map to group filters by name and to answer
 * whether a value matches a group. The setters store the caller's arrays and change the filter
 * objects in place.
 */
package com.fenvetra.ee.controller.api.dto.scheduledreports;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.AScopedConfigObject;
import com.fenvetra.ee.controller.api.dto.AuditFilter;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@AS3CodeGen(exclude=true)
@TSCodeGen(exclude=true)
@UiCodeGen
public class ScheduledReport extends AScopedConfigObject {

    /**
     * Built once in class initialization from every enum constant, so adding a constant to
     * ScheduledReportAuditFilterName adds its lookup key here. The wrapper stops later changes to
     * the map.
     */
    @IgnoreProtoGen
    private final static Map<String, ScheduledReportAuditFilterName> VALID_SCHEDULE_REPORT_AUDIT_FILTER_NAME_IN_LOWER_CASE_TO_ENUM_MAP =
            Collections.unmodifiableMap(new HashMap<String, ScheduledReportAuditFilterName>(){{
                // let's build the mapping map on the fly based upon the enum list
                for(ScheduledReportAuditFilterName auditFilterName : ScheduledReportAuditFilterName.values())  {
                    // Keys are lower-cased names, such as "username" for UserName, so any casing
                    // of an incoming name can be found by lower-casing it first.
                    put(auditFilterName.name().toLowerCase(),auditFilterName);
                }
            }});

    /**
     * Groups audit filters by their name so that audit event values can be matched against them.
     * It only keeps the auditFilter names that are pre defined in the
     * VALID_SCHEDULE_REPORT_AUDIT_FILTER_NAME_IN_LOWER_CASE_TO_ENUM_MAP (case insensitive)
     * and that have a non-empty value.
     *
     * In case there is no filter for a name, an absent <code>Optional</code> is returned for that filter name.
     */
    public static class ScheduledReportAuditFiltersMatcher {

        /**
         * Stays null when the constructor gets no filters; matchedFilter checks for that before
         * any lookup.
         */
        private final Map<ScheduledReportAuditFilterName , /* values in */List<AuditFilter>>
                auditFilterMap;

        /**
         * Each filter must have a non-null name, because it is lower-cased before the lookup.
         * Names not found in the map are dropped without error, so a list holding only unknown
         * names gives an empty map rather than null.
         */
        public ScheduledReportAuditFiltersMatcher(List<AuditFilter> filters) {
            // Null and empty input leave the map null, which matchedFilter treats the same as
            // having no filters for any name.
            if(filters == null || filters.size() == 0){
                this.auditFilterMap = null;
            }else{
                auditFilterMap = new HashMap<ScheduledReportAuditFilterName, /* values in */List<AuditFilter>>();
                for(AuditFilter filter : filters){
                    ScheduledReportAuditFilterName auditFilterName =
                            VALID_SCHEDULE_REPORT_AUDIT_FILTER_NAME_IN_LOWER_CASE_TO_ENUM_MAP.get(filter.getName().toLowerCase());
                    if(auditFilterName != null) {
                        // Filters with null or empty values are skipped, so no stored value can be
                        // empty. matchedFilter relies on this when it maps a null actual value to
                        // "".
                        if (filter.getValue() == null || filter.getValue().isEmpty()){
                            continue;
                        }
                        List<AuditFilter> auditFilters = auditFilterMap.get(auditFilterName);
                        // Creates the list the first time a name is seen. Later filters with the
                        // same name, like two UserName filters, add to that one list.
                        if(auditFilters == null){
                            auditFilters = new ArrayList<AuditFilter>();
                            auditFilterMap.put(auditFilterName , auditFilters);
                        }
                        auditFilters.add(filter);
                        auditFilterMap.put(auditFilterName, auditFilters);
                    }
                }
            }
        }

        /**
         * Returns absent when no filter exists for the name, true when any stored value equals the
         * actual value ignoring case, and false otherwise. Only values are compared; a filter's
         * type is not read here. Example: filters UserName=Alice and UserName=Bob; "BOB" gives
         * true, "carol" gives false, and asking for ObjectType gives absent.
         */
        public Optional<Boolean> matchedFilter(ScheduledReportAuditFilterName auditFilterName
                , String actualValue){
            // A null actual value becomes "". No kept filter has an empty value, so null yields
            // false whenever filters exist for the name.
            actualValue = actualValue == null ? "" : actualValue.toLowerCase();

            if(auditFilterMap == null || auditFilterMap.get(auditFilterName) == null
                    || auditFilterMap.get(auditFilterName).isEmpty()){
                return Optional.absent(); //no filters for this name
            }

            List<AuditFilter> auditFilters = auditFilterMap.get(auditFilterName);
            // A linear scan that stops at the first equal value, so cost grows with the number of
            // filters under that name.
            for(AuditFilter auditFilter : auditFilters){
                //we can make this faster by storing it in an in memory hashmap or trie data structure.
                String auditFilterValue = auditFilter.getValue();
                if(actualValue.equals(auditFilterValue.toLowerCase())){
                    return Optional.of(true) ;
                }
            }
            return Optional.of(false);
        }
    }
    
    /**
     * New reports start enabled unless setEnabled(false) is called.
     */
    private boolean enabled = true;

    private com.fenvetra.ee.controller.api.dto.scheduledreports.UserReportType userReportType;
    private com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReportType type;
    private com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReportFormat reportFormat;
    private boolean hideAuditDiff;
    private com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReportLocation scheduledReportLocation;
    private com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReportObject scheduledReportObject;
    private java.lang.String scheduledReportObjectId;
    private String[] recipients;
    private boolean showTitlePage;
    private String scheduledReportSubTitle;
    /**
     * A boxed Long, so null can mean no timeout was set, as opposed to zero.
     */
    private Long scheduledReportTimeoutInMilliseconds;
    private long[] reportDataIds;
    private String timeRange;
    /**
     * Schedule parts from seconds to year are kept as raw strings; this class neither parses nor
     * checks them.
     */
    private String second;
    private String minute;
    private String hours;
    private String dayOfWeek;
    private String dayOfMonth;
    private String month;
    private String year;
    private Date startTime;
    private Date endTime;
    private String selectors;
    private String timeZoneId;
    private Date lastTriggeredTime;
    private Date lastRetryTime;
    /**
     * Older name/value form of the audit filters; it is normalized by setAuditFilters the same way
     * auditFiltersV2 is.
     */
    @Deprecated
    private NameValuePair[] auditFilters;
    private AuditFilter[] auditFiltersV2;
    private NameValuePair[] userUrlSettings;

    public AuditFilter[] getAuditFiltersV2() {
        return auditFiltersV2;
    }

    /**
     * Null is stored as null. For each filter, validation runs before the map lookup, since an
     * unknown name would give null and fail on .name(). The name is then rewritten to the
     * constant's spelling and the value lower-cased, e.g. "USERNAME"/"Alice" becomes
     * "UserName"/"alice". If a later filter fails validation, earlier ones stay rewritten and the
     * field keeps its old array.
     */
    public void setAuditFiltersV2(AuditFilter[] auditFiltersV2) {
        for (AuditFilter filter : auditFiltersV2 == null ? new AuditFilter[0] : auditFiltersV2) {
            validateAuditFilter(filter);
            // Since the stored name uses the enum's exact spelling, code comparing it to a
            // constant's name() matches without ignoring case.
            filter.setName(VALID_SCHEDULE_REPORT_AUDIT_FILTER_NAME_IN_LOWER_CASE_TO_ENUM_MAP.get(filter.getName().toLowerCase()).name());
            filter.setValue(filter.getValue().toLowerCase());
        }
        this.auditFiltersV2 = auditFiltersV2;
    }

    public NameValuePair[] getAuditFilters() {
        return auditFilters;
    }

    /**
     * Unlike setAuditFiltersV2, null input leaves the current array in place, so this setter
     * cannot clear the field. Each pair is checked, then its name is set to the constant's
     * spelling and its value lower-cased, in place.
     */
    public void setAuditFilters(NameValuePair[] auditFilters) {
        if(auditFilters != null)   {
            for (NameValuePair nvp : auditFilters) {
                validateAuditFilter(nvp);
                nvp.setName(VALID_SCHEDULE_REPORT_AUDIT_FILTER_NAME_IN_LOWER_CASE_TO_ENUM_MAP.get(nvp.getName().toLowerCase()).name());
                nvp.setValue(nvp.getValue().toLowerCase());
            }
            this.auditFilters = auditFilters;
        }
    }

    /**
     * Rules, in order: name non-null, name known ignoring case, value neither null nor empty. The
     * first one broken throws IllegalArgumentException.
     */
    @Deprecated
    private void validateAuditFilter(NameValuePair nvp)
    {
        if(nvp.getName() == null) {
            throw new IllegalArgumentException("NameValuePair.getName() cannot be null for auditFilter.");
        }
        if (!VALID_SCHEDULE_REPORT_AUDIT_FILTER_NAME_IN_LOWER_CASE_TO_ENUM_MAP.containsKey(nvp.getName().toLowerCase())) {
            throw new IllegalArgumentException("AuditFilter name is not supported for " + nvp.getName());
        }
        if(nvp.getValue() == null || nvp.getValue().equals("")) {
            throw new IllegalArgumentException("NameValuePair.getValue() cannot be null or empty for auditFilter.");
        }
    }

    /**
     * Same rules as the name/value version, plus a non-null filter type; an empty value or a
     * missing type throws the same exception as a null value.
     */
    private void validateAuditFilter(AuditFilter filter)
    {
        if(filter.getName() == null) {
            throw new IllegalArgumentException("AuditFilter name cannot be null.");
        }
        if (!VALID_SCHEDULE_REPORT_AUDIT_FILTER_NAME_IN_LOWER_CASE_TO_ENUM_MAP.containsKey(filter.getName().toLowerCase())) {
            throw new IllegalArgumentException("AuditFilter name is not supported for " + filter.getName());
        }
        if(filter.getValue() == null || filter.getValue().equals("") || filter.getFilterType() == null) {
            throw new IllegalArgumentException("AuditFilter value cannot be null.");
        }
    }

    public NameValuePair[] getUserUrlSettings() {
        return userUrlSettings;
    }

    public void setUserUrlSettings(NameValuePair[] userUrlSettings) {
        this.userUrlSettings = userUrlSettings;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setLastTriggeredTime(Date lastTriggeredTime)
    {
        this.lastTriggeredTime = lastTriggeredTime;
    }

    public Date getLastTriggeredTime()
    {
        return this.lastTriggeredTime;
    }
    
    public void setLastRetryTime(Date lastRetryTime) {
        this.lastRetryTime = lastRetryTime;
    }
    
    public Date getLastRetryTime() {
        return this.lastRetryTime;
    }

    public com.fenvetra.ee.controller.api.dto.scheduledreports.UserReportType getUserReportType() {
        return userReportType;
    }

    public void setUserReportType(com.fenvetra.ee.controller.api.dto.scheduledreports.UserReportType userReportType) {
        this.userReportType = userReportType;
    }

    public com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReportType getType() {
        return type;
    }

    public void setType(ScheduledReportType type) {
        this.type = type;
    }

    public ScheduledReportFormat getReportFormat() {
        return reportFormat;
    }

    public void setReportFormat(ScheduledReportFormat format) {
        this.reportFormat = format;
    }
    
    public boolean isHideAuditDiff() {
        return hideAuditDiff;
    }

    public void setHideAuditDiff(boolean hideDiff) {
        this.hideAuditDiff = hideDiff;
    }

    public ScheduledReportLocation getScheduledReportLocation() {
        return scheduledReportLocation;
    }

    public void setScheduledReportLocation(com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReportLocation scheduledReportLocation) {
        this.scheduledReportLocation = scheduledReportLocation;
    }

    public ScheduledReportObject getScheduledReportObject() {
        return scheduledReportObject;
    }

    public void setScheduledReportObject(ScheduledReportObject scheduledReportObject) {
        this.scheduledReportObject = scheduledReportObject;
    }

    public java.lang.String getScheduledReportObjectId() {
        return scheduledReportObjectId;
    }

    public void setScheduledReportObjectId(java.lang.String scheduledReportObjectId) {
        this.scheduledReportObjectId = scheduledReportObjectId;
    }

    public String getScheduledReportSubTitle() {
        return scheduledReportSubTitle;
    }

    public void setScheduledReportSubTitle(String scheduledReportSubTitle) {
        this.scheduledReportSubTitle = scheduledReportSubTitle;
    }

    /**
     * Returns null when no timeout has been set.
     */
    public Long getScheduledReportTimeoutInMilliseconds() {
        return scheduledReportTimeoutInMilliseconds;
    }

    public void setScheduledReportTimeoutInMilliseconds(Long scheduledReportTimeoutInMilliseconds) {
        this.scheduledReportTimeoutInMilliseconds = scheduledReportTimeoutInMilliseconds;
    }

    /**
     * Returns the stored primitive array itself, so changes to it show up in this report.
     */
    public long[] getReportDataIds() {
        return reportDataIds;
    }

    public void setReportDataIds(long[] reportDataIds) {
        this.reportDataIds = reportDataIds;
    }

    public String getTimeRange() {
        return this.timeRange;
    }
    
    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getSelectors() {
        return this.selectors;
    }

    public void setSelectors(String selectors) {
        this.selectors = selectors;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(String dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String[] getRecipients() {
        return recipients;
    }

    /**
     * Stored as given; no check for null, empty or duplicate addresses.
     */
    public void setRecipients(String[] recipients) {
        this.recipients = recipients;
    }

    /**
     * Uses the get prefix rather than is, so bean tools see the property as showTitlePage through
     * this getter.
     */
    public boolean getShowTitlePage(){
        return this.showTitlePage;
    }

    public void setShowTitlePage(boolean showTitlePage){
        this.showTitlePage = showTitlePage;
    }

}
