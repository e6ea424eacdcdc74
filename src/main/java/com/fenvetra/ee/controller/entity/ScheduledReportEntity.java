/*
 * Maps a scheduled report's settings between a persisted row and its ScheduledReport transfer
 * object. doFromDTO copies each setting from the DTO. It clears and rebuilds the recipient, audit
 * filter, application and custom dashboard collections, and looks up report data ids through the
 * EntityManager according to the report type; doToDTO reverses this, choosing the id list by the
 * same type. Timestamps are kept as epoch milliseconds and handed out as fresh Date objects.
 * removeReferencesToDeletedDataIds prunes links to deleted applications or dashboards, and
 * isOrphaned then tells whether the report still points at anything. The type must be set before
 * the switch-based methods run, since a null type fails the switch.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.platform.dashboard.entity.CustomDashboardEntity;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AuditFilter;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.scheduledreports.AuditFilterType;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReport;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReportFormat;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReportLocation;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReportObject;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReportType;
import com.fenvetra.ee.controller.api.dto.scheduledreports.UserReportType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OrderColumn;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.hibernate.annotations.ForeignKey;

@Entity
@Table(name = "scheduled_report")
@MappedEntityType(EntityType.SCHEDULED_REPORT)
public class ScheduledReportEntity extends AScopedConfigEntity<ScheduledReport>
{
	/**
	 * Ids come from the row keyed scheduled_report in the shared sequence table; an allocation
	 * size of 1 means each new report reads and bumps that row rather than reserving a block of
	 * ids.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "scheduled_report")
	@TableGenerator(name="scheduled_report", table="sequence", pkColumnName="seq_name", valueColumnName="seq_value", pkColumnValue="scheduled_report", allocationSize=1)
	private Long             id;

	@Column(name = "enabled", nullable = false)
	private boolean          enabled;

	@Enumerated(EnumType.STRING)
	@Column(name = "user_report_type", nullable = true)
	private UserReportType userReportType;

	@Enumerated(EnumType.STRING)
	@Column(name = "scheduled_report_type", nullable = false)
	private ScheduledReportType type;

	/**
	 * A null column reads back as PDF through getReportFormat.
	 */
	@Column(name = "scheduled_report_format", nullable = true)
	private String reportFormat; // stored as the enum's string form

	@Enumerated(EnumType.STRING)
	@Column(name = "scheduled_report_location", nullable = true)
	private ScheduledReportLocation scheduledReportLocation;

	@Enumerated(EnumType.STRING)
	@Column(name = "scheduled_report_object", nullable = true)
	private ScheduledReportObject scheduledReportObject;

	@Column(name = "scheduled_report_object_id", nullable = true)
	private String scheduledReportObjectId;

	@Column(name = "scheduled_report_sub_title", nullable = true)
	private String scheduledReportSubTitle;

	@Column(name = "show_title_page", nullable = true)
	private boolean showTitlePage;

	/**
	 * A nullable wrapper, so rows with no value read back as false through isHideAuditDiff.
	 */
	@Column(name = "hide_audit_diff", nullable = true)
	private Boolean hideAuditDiff;
	
	/** Timeout for generating scheduled report. */
	@Column(name = "scheduled_report_timeout_in_milliseconds", nullable = true)
	private Long scheduledReportTimeoutInMilliseconds;
	
	/**
	 * Filled only when the type is APP_HEALTH; doFromDTO clears it for every type, so reports of
	 * other types keep it empty.
	 */
	@ManyToMany
	@JoinTable(name = "application_health_report_application_mapping", joinColumns = { @JoinColumn(name = "report_id") }, inverseJoinColumns = { @JoinColumn(name = "application_id") })
	private Collection<ApplicationEntity> applications = new ArrayList<ApplicationEntity>();

	/**
	 * Filled only when the type is CUSTOM_DASH, under the same clearing rule as applications.
	 */
	@ManyToMany
	@JoinTable(name = "custom_dash_report_custom_dash_mapping", joinColumns = { @JoinColumn(name = "report_id") }, inverseJoinColumns = { @JoinColumn(name = "custom_dash_id") })
	private Collection<CustomDashboardEntity> customDashboards = new ArrayList<CustomDashboardEntity>();

	// This collection is a List so that the order column is kept for it.
	@ElementCollection(fetch = FetchType.LAZY)
	@CollectionTable(name = "scheduled_report_recipient", joinColumns = @JoinColumn(name = "scheduled_report_id", columnDefinition = "integer", nullable = false))
	@ForeignKey(name = "FK_scheduled_report_recipient")
	@OrderColumn(name = "scheduled_report_ordinal", nullable = false)
	@Column(name = "value", length = 5000, nullable = false, columnDefinition = "varchar(5000)")
	private List<String> recipients = new ArrayList<String>();

	@Column(name = "time_range", nullable = false)
	private String timeRange;

	/**
	 * The schedule parts from second through year are stored as the strings the DTO gives; nothing
	 * here parses or checks them.
	 */
	@Column(name = "second", nullable = true)
	private String second;

	@Column(name = "minute", nullable = true)
	private String minute;

	@Column(name = "hours", nullable = true)
	private String hours;

	@Column(name = "day_of_Week", nullable = true)
	private String dayOfWeek;

	@Column(name = "day_of_month", nullable = true)
	private String dayOfMonth;

	@Column(name = "month", nullable = true)
	private String month;

	@Column(name = "selectors", nullable = true)
	private String selectors;

	@Column(name = "year", nullable = true)
	private String year;

	/**
	 * Times are stored as epoch milliseconds; the Date accessors below convert in both directions.
	 */
	@Column(name = "start_time", nullable = true)
	private Long startTime;

	@Column(name = "end_time", nullable = true)
	private Long endTime;

	@Column(name = "time_zone_id", nullable = true)
	private String timeZoneId;

	@Column(name = "last_triggered_time", nullable = true)
	private Long lastTriggeredTime;

	@Column(name = "last_retry_time", nullable = true)
	private Long lastRetryTime;

	/**
	 * Loaded eagerly with the report and kept in order by the ordinal column; setAuditFilters
	 * rebuilds it wholesale.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "scheduled_report_audit_filter_name_value_pair_mapping", joinColumns = @JoinColumn(name = "scheduled_report_id", nullable = false))
	@OrderColumn(name = "scheduled_report_ordinal", nullable = false)
	private List<NameValuePairAuditFilterComponent> auditFilters = new ArrayList<NameValuePairAuditFilterComponent>();

	/**
	 * Loaded eagerly and ordered like auditFilters; the public setter swaps the list, while the
	 * private array overload passes the current list to the component helper.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "scheduled_report_user_url_name_value_pair_mapping", joinColumns = @JoinColumn(name = "scheduled_report_id", nullable = false))
	@OrderColumn(name = "scheduled_report_ordinal", nullable = false)
	private List<NameValuePairMultimapComponent> userUrlSettings = new ArrayList<NameValuePairMultimapComponent>();
	
	private static Logger logger = Logger.getLogger(ScheduledReportEntity.class.getSimpleName());
	public ScheduledReportEntity()
	{
		super();
	}

	/**
	 * A null argument is ignored, so the stored start time keeps its old value rather than being
	 * cleared; a DTO without a start time therefore cannot erase one through doFromDTO.
	 */
	public void setStartTime(Date startTime)
	{
		if (startTime != null) this.startTime = startTime.getTime();
	}

	/**
	 * Builds a new Date on each call, so changing the returned object does not touch the stored
	 * millis; null when none is stored.
	 */
	public Date getStartTime()
	{
		return this.startTime == null ? null : new Date(this.startTime);
	}

	public Date getEndTime()
	{
		return this.endTime == null ? null : new Date(this.endTime);
	}

	/**
	 * Same null rule as setStartTime: null leaves the stored end time in place.
	 */
	public void setEndTime(Date endTime)
	{
		if (endTime != null) this.endTime = endTime.getTime();
	}

	public Date getLastTriggeredTime()
	{
		return this.lastTriggeredTime == null ? null : new Date(this.lastTriggeredTime);
	}

	/**
	 * Unlike the start and end setters, null here clears the stored value; doFromDTO relies on
	 * this to reset the trigger time.
	 */
	public void setLastTriggeredTime(Date lastTriggeredTime)
	{
		if (lastTriggeredTime == null)
		{
			// to prevent NPE on time.getTime()
			this.lastTriggeredTime = null;
		} else
		{
			this.lastTriggeredTime = lastTriggeredTime.getTime();
		}
	}

	public Date getLastRetryTime()
	{
		return this.lastRetryTime == null ? null : new Date(this.lastRetryTime);
	}

	/**
	 * Null clears the value, as with setLastTriggeredTime.
	 */
	public void setLastRetryTime(Date lastRetryTime)
	{
		if (lastRetryTime == null)
		{
			// to prevent NPE on time.getTime()
			this.lastRetryTime = null;
		} else
		{
			this.lastRetryTime = lastRetryTime.getTime();
		}
	}

	@Override
	public Long getId()
	{
		return this.id;
	}

	@Override
	public void setId(Long id)
	{
		this.id = id;
	}

	public boolean isEnabled()
	{
		return this.enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * A null column, as in rows saved without this flag, counts as false.
	 */
	public boolean isHideAuditDiff()
	{
		return this.hideAuditDiff == null ? false : hideAuditDiff;
	}

	public void setHideAuditDiff(boolean hide)
	{
		this.hideAuditDiff = hide;
	}

	public UserReportType getUserReportType()
	{
		return this.userReportType;
	}

	public void setUserReportType(UserReportType userReportType)
	{
		this.userReportType = userReportType;
	}

	public ScheduledReportType getType()
	{
		return this.type;
	}

	public void setType(ScheduledReportType type)
	{
		this.type = type;
	}

	/**
	 * Example: a stored string of PDF and a null column both give PDF; a stored string that names
	 * no constant makes valueOf throw IllegalArgumentException.
	 */
	public ScheduledReportFormat getReportFormat()
	{
		return this.reportFormat == null ? ScheduledReportFormat.valueOf("PDF") : ScheduledReportFormat.valueOf(this.reportFormat);
	}

	/**
	 * format must not be null, since its toString result is what gets stored.
	 */
	public void setReportFormat(ScheduledReportFormat format)
	{
		this.reportFormat = format.toString();
	}

	public ScheduledReportLocation getScheduledReportLocation()
	{
		return this.scheduledReportLocation;
	}

	public void setScheduledReportLocation(ScheduledReportLocation scheduledReportLocation)
	{
		this.scheduledReportLocation = scheduledReportLocation;
	}

	public ScheduledReportObject getScheduledReportObject()
	{
		return this.scheduledReportObject;
	}

	public void setScheduledReportObject(ScheduledReportObject scheduledReportObject)
	{
		this.scheduledReportObject = scheduledReportObject;
	}

	public String getScheduledReportObjectId()
	{
		return this.scheduledReportObjectId;
	}

	public void setScheduledReportObjectId(String scheduledReportObjectId)
	{
		this.scheduledReportObjectId = scheduledReportObjectId;
	}
		
	public String getScheduledReportSubTitle()
	{
		return this.scheduledReportSubTitle;
	}

	public void setScheduledReportSubTitle(String scheduledReportSubTitle)
	{
		this.scheduledReportSubTitle = scheduledReportSubTitle;
	}
	
	public Long getScheduledReportTimeoutInMilliseconds()
	{
		return this.scheduledReportTimeoutInMilliseconds;
	}

	public void setScheduledReportTimeoutInMilliseconds(Long scheduledReportTimeoutInMilliseconds)
	{
		this.scheduledReportTimeoutInMilliseconds = scheduledReportTimeoutInMilliseconds;
	}

	/**
	 * Returns the live list, so changes made through it change this entity's recipients.
	 */
	public List<String> getRecipients()
	{
		return this.recipients;
	}

	/**
	 * Replaces the contents in place instead of swapping the list, skipping null entries; a null
	 * or empty array leaves the list empty. Example: {a, null, b} stores [a, b].
	 */
	public void setRecipients(String[] recipients)
	{
		this.recipients.clear();
		if (recipients != null && recipients.length > 0)
		{
			for (String s : recipients)
			{
				if (s != null)
				{
					this.recipients.add(s);
				}
			}
		}
	}

	public List<NameValuePairAuditFilterComponent> getAuditFilters()
	{
		return this.auditFilters;
	}

	/**
	 * Empties the current filters, then has AComponent.fromDTOs fill that same list from the given
	 * filters, passing the EntityManager along.
	 */
	@SuppressWarnings("unchecked")
	public void setAuditFilters(AuditFilter[] auditFilters, EntityManager em) throws IllegalObjectStateException
	{
		this.auditFilters.clear();
		Collection<NameValuePair> src = new ArrayList<NameValuePair>();
		AComponent.fromDTOs(this.auditFilters, auditFilters, NameValuePairAuditFilterComponent.class, em);
	}

	public List<NameValuePairMultimapComponent> getUserUrlSettings()
	{
		return this.userUrlSettings;
	}

	/**
	 * Makes the caller's list the backing collection rather than copying into the current one.
	 */
	@SuppressWarnings("unused")
	public void setUserUrlSettings(List<NameValuePairMultimapComponent> urlPrivateSettings)
	{
		this.userUrlSettings = urlPrivateSettings;
	}

	public String getTimeRange()
	{
		return this.timeRange;
	}

	public void setTimeRange(String timeRange)
	{
		this.timeRange = timeRange;
	}

	public String getSecond()
	{
		return this.second;
	}

	public void setSecond(String second)
	{
		this.second = second;
	}

	public String getMinute()
	{
		return this.minute;
	}

	public void setMinute(String minute)
	{
		this.minute = minute;
	}

	public String getHours()
	{
		return this.hours;
	}

	public void setHours(String hours)
	{
		this.hours = hours;
	}

	public String getDayOfWeek()
	{
		return this.dayOfWeek;
	}

	public void setDayOfWeek(String dayOfWeek)
	{
		this.dayOfWeek = dayOfWeek;
	}

	public String getDayOfMonth()
	{
		return this.dayOfMonth;
	}

	public void setDayOfMonth(String dayOfMonth)
	{
		this.dayOfMonth = dayOfMonth;
	}

	public String getMonth()
	{
		return this.month;
	}

	public void setMonth(String month)
	{
		this.month = month;
	}

	public String getSelectors()
	{
		return this.selectors;
	}

	public void setSelectors(String selectors)
	{
		this.selectors = selectors;
	}

	public String getYear()
	{
		return this.year;
	}

	public void setYear(String year)
	{
		this.year = year;
	}

	public String getTimeZoneId()
	{
		return this.timeZoneId;
	}

	public void setTimeZoneId(String timeZoneId)
	{
		this.timeZoneId = timeZoneId;
	}

	/**
	 * Replaces the linked applications with those found for the given ids, in array order; a null
	 * or empty array leaves none linked. An id with no row throws IllegalObjectStateException
	 * after earlier ids were already added, so the collection is left partly filled.
	 */
	private void setApplicationsFromIds(long[] applicationIds, EntityManager entityManager) throws IllegalObjectStateException
	{
		logCurrentLinkedApplicationIds("setApplicationsFromIds before clear", this.applications);
		this.applications.clear();
		if (applicationIds == null || applicationIds.length == 0)
		{
			// do nothing
		} else {
			for (long applicationId : applicationIds)
			{
				ApplicationEntity applicationEntity = entityManager.find(ApplicationEntity.class, applicationId);
				if (applicationEntity == null)
				{
					throw new IllegalObjectStateException("Application with id: " + applicationId + " not found");
				}
				this.applications.add(applicationEntity);
			}
			logCurrentLinkedApplicationIds("setApplicationsFromIds after set", this.applications);
		}
	}

	/**
	 * Same steps as setApplicationsFromIds, applied to custom dashboards.
	 */
	private void setCustomDashboardsFromIds(long[] customDashboardIds, EntityManager entityManager) throws IllegalObjectStateException
	{
		logCurrentLinkedCustomDashboardIds("setCustomDashboardsFromIds befroe set", this.customDashboards);
		this.customDashboards.clear();
		if (customDashboardIds == null || customDashboardIds.length == 0)
		{
			// do nothing
		} else {
			for (long customDashboardId : customDashboardIds)
			{
				CustomDashboardEntity customDashboardEntity = entityManager.find(CustomDashboardEntity.class, customDashboardId);
				if (customDashboardEntity == null)
				{
					throw new IllegalObjectStateException("Custom dashboard with id: " + customDashboardId + " not found");
				}
				this.customDashboards.add(customDashboardEntity);
			}
			logCurrentLinkedCustomDashboardIds("setCustomDashboardsFromIds after set", this.customDashboards);
		}
	}

	public boolean getShowTitlePage()
	{
		return this.showTitlePage;
	}

	public void setShowTitlePage(boolean showTitlePage)
	{
		this.showTitlePage = showTitlePage;
	}

	/**
	 * Copies the DTO into this entity after the superclass has applied its own part. The order
	 * matters: the three collections are cleared first, old-style audit filters are converted
	 * before setAuditFilters reads the V2 array, and the type is read before the switch that links
	 * report data ids.
	 */
	@Override
	protected void doFromDTO(ScheduledReport dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException
	{
		super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);

		setName(dto.getName());
		setScheduledReportSubTitle(dto.getScheduledReportSubTitle());
		setShowTitlePage(dto.getShowTitlePage());
		setScheduledReportTimeoutInMilliseconds(dto.getScheduledReportTimeoutInMilliseconds());
		setEnabled(dto.isEnabled());
		setUserReportType(dto.getUserReportType());
		ScheduledReportType scheduledReportType = dto.getType();
		setType(scheduledReportType);
		ScheduledReportFormat scheduledReportFormat = dto.getReportFormat();
		setReportFormat(scheduledReportFormat);
		setHideAuditDiff(dto.isHideAuditDiff());
		// clean up
		logCurrentLinkedApplicationIds("doFromDTO before clear", this.applications);
		logCurrentLinkedCustomDashboardIds("doFromDTO before clear", this.customDashboards);		
		this.recipients.clear();
		this.applications.clear();
		this.customDashboards.clear();

		// When plain name/value filters are present they replace the V2 array on the DTO itself,
		// so the caller's DTO is changed. Example: one pair (user, admin) becomes a single
		// AuditFilter(user, admin, EXCLUDE), and any V2 filters already on the DTO are dropped.
		if (dto.getAuditFilters() != null && dto.getAuditFilters().length > 0)
		{
			List<AuditFilter> filters = new ArrayList<AuditFilter>();
			for (NameValuePair nvp : dto.getAuditFilters())
			{
				// Filters given as plain name/value pairs become exclude filters
				filters.add(new AuditFilter(nvp.getName(), nvp.getValue(), AuditFilterType.EXCLUDE));
			}
			
			dto.setAuditFiltersV2(filters.toArray(new AuditFilter[filters.size()]));
		}
		
		setAuditFilters(dto.getAuditFiltersV2(), entityManager);
		setRecipients(dto.getRecipients());
		setUserUrlSettings(dto.getUserUrlSettings());
		// Only APP_HEALTH and CUSTOM_DASH link data ids; for any other type both link collections
		// stay empty after the clears above. A null type throws NullPointerException here.
		switch (scheduledReportType)
		{
			case APP_HEALTH :
				setApplicationsFromIds(dto.getReportDataIds(), entityManager);
				break;
			case CUSTOM_DASH :
				setCustomDashboardsFromIds(dto.getReportDataIds(), entityManager);
				break;
		}
		setTimeRange(dto.getTimeRange());
		setSelectors(dto.getSelectors());
		setScheduledReportLocation(dto.getScheduledReportLocation());
		setScheduledReportObject(dto.getScheduledReportObject());
		setScheduledReportObjectId(dto.getScheduledReportObjectId());
		setSecond(dto.getSecond());
		setMinute(dto.getMinute());
		setHours(dto.getHours());
		setDayOfWeek(dto.getDayOfWeek());
		setDayOfMonth(dto.getDayOfMonth());
		setMonth(dto.getMonth());
		setYear(dto.getYear());
		setTimeZoneId(dto.getTimeZoneId());
		setStartTime(dto.getStartTime());
		setEndTime(dto.getEndTime());
		setTimeZoneId(dto.getTimeZoneId());
		// Saving a DTO always resets the trigger and retry times, whatever the DTO holds.
		setLastTriggeredTime(null);
		setLastRetryTime(null);
	}

	/**
	 * Builds a new DTO from the current state; the report data ids come from the link collection
	 * that matches the type, and other types leave them unset.
	 */
	@Override
	protected ScheduledReport doToDTO()
	{
		ScheduledReport dto = new ScheduledReport();

		// super.populate fills the fields owned by the superclass before the report fields are
		// copied.
		super.populate(dto);
		dto.setName(getName());
		dto.setScheduledReportSubTitle(getScheduledReportSubTitle());
		dto.setShowTitlePage(getShowTitlePage());
		dto.setScheduledReportTimeoutInMilliseconds(getScheduledReportTimeoutInMilliseconds());
		dto.setEnabled(isEnabled());
		dto.setUserReportType(getUserReportType());
		dto.setHideAuditDiff(isHideAuditDiff());
		ScheduledReportType reportType = getType();
		dto.setType(reportType);
		dto.setReportFormat(getReportFormat());

		switch (reportType)
		{
			case APP_HEALTH :
				dto.setReportDataIds(AEntity.getIds(this.applications));
				break;
			case CUSTOM_DASH :
				dto.setReportDataIds(AEntity.getIds(this.customDashboards));
				break;

		}

		// Null recipients are left out of the array.
		dto.setRecipients(filterRecipientList(this.recipients));
		// Audit filters go out in two forms: the full V2 filters and plain name/value pairs, which
		// drop the filter type. Example: an EXCLUDE filter (user, admin) appears in V2 as it is
		// and in the plain array as (user, admin).
		if (this.auditFilters != null)
		{
			AuditFilter[] filters = AComponent.toDTOs(this.auditFilters, AuditFilter.class);
			dto.setAuditFiltersV2(filters);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			for (NameValuePairAuditFilterComponent component : this.auditFilters)
			{
				// Also expose the filters as plain name/value pairs
				NameValuePair nvp = new NameValuePair(component.getName(), component.getValue());
				nvps.add(nvp);
			}
			
			dto.setAuditFilters(nvps.toArray(new NameValuePair[nvps.size()]));
		}
		dto.setUserUrlSettings(AComponent.toDTOs(this.userUrlSettings, NameValuePair.class));
		dto.setTimeRange(getTimeRange());
		dto.setSelectors(getSelectors());
		dto.setScheduledReportLocation(getScheduledReportLocation());
		dto.setScheduledReportObject(getScheduledReportObject());
		dto.setScheduledReportObjectId(getScheduledReportObjectId());
		dto.setSecond(getSecond());
		dto.setMinute(getMinute());
		dto.setHours(getHours());
		dto.setTimeZoneId(getTimeZoneId());
		dto.setDayOfWeek(getDayOfWeek());
		dto.setDayOfMonth(getDayOfMonth());
		dto.setMonth(getMonth());
		dto.setYear(getYear());
		dto.setStartTime(getStartTime());
		dto.setEndTime(getEndTime());
		dto.setTimeZoneId(getTimeZoneId());
		dto.setLastTriggeredTime(getLastTriggeredTime());
		dto.setLastRetryTime(getLastRetryTime());
		return dto;
	}

	/**
	 * Drops links whose id is in removedDataIds from the collection that matches the type; types
	 * other than APP_HEALTH and CUSTOM_DASH are left untouched.
	 */
	public void removeReferencesToDeletedDataIds(Set<Long> removedDataIds, EntityManager entityManager)
	{
		switch (getType())
		{
			case APP_HEALTH :
				removeReferenceToDeletedApps(removedDataIds, entityManager);
				break;
			case CUSTOM_DASH :
				removeReferenceToDeletedCustomDashboards(removedDataIds, entityManager);
				break;
		}
	}

	/**
	 * Reloads the entity from the database first, which discards unsaved changes and requires a
	 * managed instance. It then returns true only when an APP_HEALTH report has no applications or
	 * a CUSTOM_DASH report has no dashboards; every other type gives false.
	 */
	public boolean isOrphaned(EntityManager entityManager)
	{
		entityManager.refresh(this);
		switch (getType())
		{
			case APP_HEALTH :
				if (this.applications.size() < 1)
				{
					return true;
				}
				break;
			case CUSTOM_DASH :
				if (this.customDashboards.size() < 1)
				{
					return true;
				}
				break;
			default :
				return false;
		}
		return false;
	}

	/**
	 * Collects the applications whose ids are not in appIds, then empties and refills the same
	 * collection rather than replacing it. Example: linked ids 1, 2 and 3 with appIds {2} leave 1
	 * and 3.
	 */
	private void removeReferenceToDeletedApps(Set<Long> appIds, EntityManager entityManager)
	{
		Collection<ApplicationEntity> otherApplications = new ArrayList<ApplicationEntity>();
		for (ApplicationEntity applicationEntity : this.applications)
		{
			if (!appIds.contains(applicationEntity.getId()))
			{
				otherApplications.add(applicationEntity);
			}
		}
		logCurrentLinkedApplicationIds("removeReferenceToDeletedApps before clear", this.applications);
		this.applications.clear();
		this.applications.addAll(otherApplications);

		logCurrentLinkedApplicationIds("removeReferenceToDeletedApps after", this.applications);

	}

	/**
	 * Same filtering as removeReferenceToDeletedApps, applied to custom dashboards.
	 */
	private void removeReferenceToDeletedCustomDashboards(Set<Long> customDashboardIds, EntityManager entityManager)
	{
		Collection<CustomDashboardEntity> otherCustomDashboards = new ArrayList<CustomDashboardEntity>();
		for (CustomDashboardEntity customDashboardEntity : this.customDashboards)
		{
			if (!customDashboardIds.contains(customDashboardEntity.getId()))
			{
				otherCustomDashboards.add(customDashboardEntity);
			}
		}

		logCurrentLinkedCustomDashboardIds("removeReferenceToDeletedApps before clear", this.customDashboards);
		this.customDashboards.clear();
		this.customDashboards.addAll(otherCustomDashboards);
		logCurrentLinkedCustomDashboardIds("removeReferenceToDeletedApps after", this.customDashboards);
	}

	/**
	 * Passes the current list itself, not a copy, to NameValuePairMultimapComponent.fromDTOs along
	 * with the new pairs and the label userUrlSettings.
	 */
	@SuppressWarnings("unused")
	private void setUserUrlSettings(NameValuePair[] newUserUrlSettings) throws IllegalObjectStateException
	{
		NameValuePairMultimapComponent.fromDTOs("userUrlSettings", this.userUrlSettings, newUserUrlSettings);
	}

	/**
	 * Logs the report id, an account id and a comma-joined id list at INFO level. The account id
	 * comes from the first application whose account id is non-zero and stays 0 when there are no
	 * applications. Example: applications 5 and 9 log appIds:5,9, with a trailing comma.
	 */
	private void logCurrentLinkedApplicationIds(String messagePrefix, Collection<ApplicationEntity> applications)
	{
		StringBuilder builder  = new StringBuilder();
		long account_id = 0;
		if (applications != null) {
			for (ApplicationEntity applicationEntity : applications)
			{
				if (account_id == 0) {
					account_id = applicationEntity.getAccount().getId();
				}
				builder.append(applicationEntity.getId() + ",");
			}
		}

		logger.info(messagePrefix + ", reportId:" + getId() + ", account id:" + account_id + ", appIds:" + builder.toString());
	}

	/**
	 * Same format as logCurrentLinkedApplicationIds, applied to custom dashboards.
	 */
	private void logCurrentLinkedCustomDashboardIds(String messagePrefix, Collection<CustomDashboardEntity> customDashboardEntities)
	{
		StringBuilder builder  = new StringBuilder();
		long account_id = 0;
		if (customDashboardEntities != null) {
			for (CustomDashboardEntity customDashboardEntity : customDashboardEntities)
			{
				if (account_id == 0) {
					account_id = customDashboardEntity.getAccount().getId();
				}
				builder.append(customDashboardEntity.getId() + ",");
			}
		}
		logger.info(messagePrefix + ", reportId:" + getId() + ", account id:" + account_id + ", customDashboardIds:" + builder.toString());
	}

	/**
	 * Counts the non-null entries first so the array is sized exactly, then copies them in order.
	 * Example: [a, null, b] gives the two-element array [a, b]; an empty list gives an empty
	 * array.
	 */
	private String[] filterRecipientList(List<String> recipients)
	{
		int nonNullRecipientCount=0;
		for (String recipient : recipients)
		{
			if (recipient != null)
			{
				nonNullRecipientCount++;
			}
		}
		String[] recipientArray = new String[nonNullRecipientCount];
		int index=0;
		for(String recipient : recipients)
		{
			if (recipient != null)
			{
				recipientArray[index++] = recipient;
			}
		}
		return recipientArray;
	}
}
