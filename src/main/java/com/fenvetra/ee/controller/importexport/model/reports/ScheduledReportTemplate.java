/*
 * Holds one scheduled report in its exported form; ScheduledReportExporterImporter fills it on
 * export and reads it back on import. It mirrors the report's own attributes one to one and adds a
 * version string. The associated application or dashboard is named through
 * EntityUniqueIdentifierTemplate entries rather than by id. Getters and setters store and return
 * references unchanged, so arrays, lists and dates are shared with whoever passed them in.
 */
package com.fenvetra.ee.controller.importexport.model.reports;

import com.fenvetra.ee.controller.api.dto.AuditFilter;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReportFormat;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReportLocation;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReportObject;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReportType;
import com.fenvetra.ee.controller.api.dto.scheduledreports.UserReportType;
import com.fenvetra.ee.controller.importexport.model.shared.EntityUniqueIdentifierTemplate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Has only the implicit no-argument constructor, which the exporter calls before setting each
 * field.
 */
public class ScheduledReportTemplate {

    // this is the version number used to check the capability of application importing the definition
    private String versionNumber;
    // see the ScheduledReport DTO for descriptions of each attribute

    private String name;
    /**
     * Copied unchanged in both directions; the importer's clash check compares names and does not
     * consult this flag.
     */
    private boolean nameUnique;
    private boolean builtIn;
    private boolean enabled;
    private UserReportType userReportType;
    /**
     * Decides which association the importer resolves: APP_HEALTH looks up an application,
     * CUSTOM_DASH looks up a dashboard, and any other type gets no data ids.
     */
    private ScheduledReportType type;
    private ScheduledReportLocation scheduledReportLocation;
    private ScheduledReportObject scheduledReportObject;
    private String scheduledReportObjectId;
    private String[] recipients;
    /**
     * Export fills it from the report's getShowTitlePage, and import copies it back through
     * isShowTitlePage.
     */
    private boolean showTitlePage;
    private String scheduledReportSubTitle;
    /**
     * A boxed Long, so a null timeout passes through export and import unchanged.
     */
    private Long scheduledReportTimeoutInMilliseconds;
    /**
     * Starts as an empty list, so the importer's size() check finds no entries when nothing was
     * set. Only the first entry is ever used. Passing null to the setter replaces this default.
     */
    private List<EntityUniqueIdentifierTemplate> associatedEntities = new ArrayList<EntityUniqueIdentifierTemplate>();
    private String timeRange;
    /**
     * The schedule parts from second through year are kept as strings and copied verbatim in both
     * directions, with no parsing or validation here.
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
    /**
     * Filled from the report's getAuditFiltersV2 on export and written back through
     * setAuditFiltersV2 on import.
     */
    private AuditFilter[] auditFilters;
    private NameValuePair[] userUrlSettings;
    private boolean hideAuditDiff;
    private ScheduledReportFormat reportFormat;


    /**
     * Read by the importer's version switch. The exporter always writes "1.0", and the importer
     * handles any other value the same way.
     */
    public String getVersionNumber() {return versionNumber; }
    /**
     * On import this is the requested name. The saved report may carry a "-" and millisecond
     * suffix if another report already uses the name.
     */
    public String getName() {return name;}
    public boolean isNameUnique() {return nameUnique;}
    public boolean isBuiltIn() {return builtIn;}
    public boolean isEnabled() {return enabled;}
    public UserReportType getUserReportType() {return userReportType;}
    public ScheduledReportType getType() {return type;}
    public ScheduledReportLocation getScheduledReportLocation() {return scheduledReportLocation;}
    public ScheduledReportObject getScheduledReportObject() {return scheduledReportObject;}
    public String getScheduledReportObjectId() {return scheduledReportObjectId;}
    public String[] getRecipients() {return recipients;}
    public boolean isShowTitlePage() {return showTitlePage;}
    public String getScheduledReportSubTitle() {return scheduledReportSubTitle;}
    public Long getScheduledReportTimeoutInMilliseconds() {return scheduledReportTimeoutInMilliseconds;}
    public List<EntityUniqueIdentifierTemplate> getAssociatedEntities() {return associatedEntities;}
    public String getTimeRange() {return timeRange;}
    public String getSecond() {return second;}
    public String getMinute() {return minute;}
    public String getHours() {return hours;}
    public String getDayOfWeek() {return dayOfWeek;}
    public String getDayOfMonth() {return dayOfMonth;}
    public String getMonth() {return month;}
    public String getYear() {return year;}
    public Date getStartTime() {return startTime;}
    public Date getEndTime() {return endTime;}
    public String getSelectors() {return selectors;}
    public String getTimeZoneId() {return timeZoneId;}
    public AuditFilter[] getAuditFilters() {return auditFilters;}
    public NameValuePair[] getUserUrlSettings() {return userUrlSettings;}
    public boolean isHideAuditDiff() {return hideAuditDiff;}
    public ScheduledReportFormat getReportFormat() {return reportFormat;}

    public void setVersionNumber(String versionNumber) {this.versionNumber = versionNumber;}
    public void setName(String name) {this.name = name;}
    public void setNameUnique(boolean nameUnique) {this.nameUnique = nameUnique;}
    public void setBuiltIn(boolean builtIn) {this.builtIn = builtIn;}
    public void setEnabled(boolean enabled) {this.enabled = enabled;}
    public void setUserReportType(UserReportType userReportType) {this.userReportType = userReportType;}
    public void setType(ScheduledReportType type) {this.type = type;}
    public void setScheduledReportLocation(ScheduledReportLocation scheduledReportLocation) {this.scheduledReportLocation = scheduledReportLocation;}
    public void setScheduledReportObject(ScheduledReportObject scheduledReportObject) {this.scheduledReportObject = scheduledReportObject;}
    public void setScheduledReportObjectId(String scheduledReportObjectId) {this.scheduledReportObjectId = scheduledReportObjectId;}
    public void setRecipients(String[] recipients) {this.recipients = recipients;}
    public void setShowTitlePage(boolean showTitlePage) {this.showTitlePage = showTitlePage;}
    public void setScheduledReportSubTitle(String scheduledReportSubTitle) {this.scheduledReportSubTitle = scheduledReportSubTitle;}
    public void setScheduledReportTimeoutInMilliseconds(Long scheduledReportTimeoutInMilliseconds) {this.scheduledReportTimeoutInMilliseconds = scheduledReportTimeoutInMilliseconds;}
    /**
     * Replaces the list reference rather than copying entries into the default list.
     */
    public void setAssociatedEntities(List<EntityUniqueIdentifierTemplate> associatedEntities) {this.associatedEntities = associatedEntities;}
    public void setTimeRange(String timeRange) {this.timeRange = timeRange;}
    public void setSecond(String second) {this.second = second;}
    public void setMinute(String minute) {this.minute = minute;}
    public void setHours(String hours) {this.hours = hours;}
    public void setDayOfWeek(String dayOfWeek) {this.dayOfWeek = dayOfWeek;}
    public void setDayOfMonth(String dayOfMonth) {this.dayOfMonth = dayOfMonth;}
    public void setMonth(String month) {this.month = month;}
    public void setYear(String year) {this.year = year;}
    /**
     * Dates are stored by reference, so later changes to the passed Date show up in the template
     * too.
     */
    public void setStartTime(Date startTime) {this.startTime = startTime;}
    public void setEndTime(Date endTime) {this.endTime = endTime;}
    public void setSelectors(String selectors) {this.selectors = selectors;}
    public void setTimeZoneId(String timeZoneId) {this.timeZoneId = timeZoneId;}
    public void setAuditFilters(AuditFilter[] auditFilters) {this.auditFilters = auditFilters;}
    public void setUserUrlSettings(NameValuePair[] userUrlSettings) {this.userUrlSettings = userUrlSettings;}
    public void setHideAuditDiff(boolean hideAuditDiff) {this.hideAuditDiff = hideAuditDiff;}
    public void setReportFormat(ScheduledReportFormat reportFormat) {this.reportFormat = reportFormat;}

}
