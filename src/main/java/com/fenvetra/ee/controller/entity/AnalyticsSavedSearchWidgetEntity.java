/*
 * Maps a saved-search widget between its API DTO and the analytics_saved_search_widget table, plus
 * two child tables for its query strings and its name/value properties. doFromDTO lets the base
 * class copy its shared fields first, then fills this entity's own columns. doToDTO builds a fresh
 * DTO the same way in reverse. The DTO's nested time range is flattened into four columns on write
 * and rebuilt as a new TimeRangeSpecifier on every read.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.analytics.savedsearch.AnalyticsSavedSearchWidget;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * Entity implementation class for Entity: AnalyticsSavedSearchWidget
 *
 */
@Entity
@Table( name = "analytics_saved_search_widget")
public class AnalyticsSavedSearchWidgetEntity extends AConfigEntity<AnalyticsSavedSearchWidget> {
	private static final Logger LOGGER = Logger.getLogger(AnalyticsSavedSearchEntity.class.getName());
	
	/**
	 * Ids come from the row of the shared sequence table whose seq_name is
	 * analytics_saved_search_widget; an allocation size of 1 makes each new widget read and bump
	 * that row instead of reserving a block of ids.
	 */
	@TableGenerator(name = "analytics_saved_search_widget",
	        table = "sequence", 
	        pkColumnName = "seq_name",
	        valueColumnName = "seq_value",
	        pkColumnValue = "analytics_saved_search_widget",
	        allocationSize = 1)				
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "analytics_saved_search_widget")
	private Long id;
	
	/**
	 * Owning saved search, loaded lazily. The join column is neither insertable nor updatable, so
	 * changing this field does not change the stored analytics_saved_search_id value; the field
	 * only reads it.
	 */
	@ManyToOne(fetch = FetchType.LAZY,  optional = false)
	@JoinColumn(name = "analytics_saved_search_id", insertable = false, updatable = false, nullable = false)
	private AnalyticsSavedSearchEntity savedSearch;
	
	/**
	 * Stored as the enum constant's name, so renaming a constant stops existing rows from mapping
	 * to it, while reordering constants is harmless.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "time_range_specifier_type")
    private TimeRangeSpecifierType type;
	
	/**
	 * Primitive int, so a widget with no duration holds 0 rather than null.
	 */
	@Column(name = "time_range_specifier_duration_in_minutes")
	private int durationInMinutes;
	
	@Column(name = "time_range_specifier_start_time")
	private Date startTime;
	
	@Column(name = "time_range_specifier_end_time")
    private Date endTime;
	
	/**
	 * Query strings are stored one per row in a child table keyed by widget id and loaded with the
	 * widget; no order column is declared, so list positions are not stored.
	 */
	@ElementCollection(fetch=FetchType.EAGER)
    @CollectionTable(name = "analytics_saved_search_widget_adql_queries", 
                     joinColumns = @JoinColumn(name = "analytics_saved_search_widget_id", nullable = false))
    @Column(name = "adql_query")
	private List<String> adqlQueries = new ArrayList<String>();
	
	@Column(name = "view_state")
	private String viewState;
	
	/**
	 * Each map entry becomes one name/value row in a child table keyed by widget id, loaded
	 * together with the widget.
	 */
	@ElementCollection(fetch=FetchType.EAGER)
    @CollectionTable(name = "analytics_saved_search_widget_properties", 
    				 joinColumns = @JoinColumn(name = "analytics_saved_search_widget_id", nullable = false))
	@MapKeyColumn(name="name")
    @Column(name="value")
    private Map<String,String> properties = new HashMap<String, String>();
	
	public AnalyticsSavedSearchWidgetEntity() {
		super();
	}   

	/**
	 * Runs the base-class copy first, then overwrites this entity's own columns from the DTO; the
	 * optional argument is only passed through to the base.
	 */
	@Override
	protected void doFromDTO(AnalyticsSavedSearchWidget dto, EntityManager entityManager, com.google.common.base.Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
		super.doFromDTO(dto, entityManager,AppOrComponentEntityForBatchInsert);
		this.viewState = dto.getViewState();
		this.properties = dto.getProperties();
		
		TimeRangeSpecifier timeRangeSpecifier = dto.getTimeRangeSpecifier();
		// Without a time range, only the type is reset to BEFORE_NOW; duration, start and end keep
		// whatever this entity already held, for example a duration of 60 left from an earlier
		// update.
		if (timeRangeSpecifier != null) {
			this.type = timeRangeSpecifier.getType();
			this.durationInMinutes = timeRangeSpecifier.getDurationInMinutes();
			this.startTime = timeRangeSpecifier.getStartTime();
			this.endTime = timeRangeSpecifier.getEndTime();
		} else {
			this.type = TimeRangeSpecifierType.BEFORE_NOW;
		}
		this.adqlQueries = dto.getAdqlQueries();
	}

	/**
	 * Builds a new DTO on each call and always attaches a TimeRangeSpecifier, so a widget saved
	 * without one comes back as BEFORE_NOW with the stored duration and times.
	 */
	@Override
	protected AnalyticsSavedSearchWidget doToDTO() {
		AnalyticsSavedSearchWidget dto = new AnalyticsSavedSearchWidget();
		
		super.populate(dto);
		dto.setViewState(this.viewState);
		dto.setProperties(this.properties);
		
		TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
		timeRangeSpecifier.setType(this.type);
		timeRangeSpecifier.setDurationInMinutes(this.durationInMinutes);
		timeRangeSpecifier.setStartTime(this.startTime);
		timeRangeSpecifier.setEndTime(this.endTime);
		dto.setTimeRangeSpecifier(timeRangeSpecifier);
		dto.setAdqlQueries(this.adqlQueries);
		
		return dto;
	}

	public static Logger getLOGGER() {
		return LOGGER;
	}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public AnalyticsSavedSearchEntity getSavedSearch() {
		return savedSearch;
	}

	public void setSavedSearch(AnalyticsSavedSearchEntity savedSearch) {
		this.savedSearch = savedSearch;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	public TimeRangeSpecifierType getType() {
		return type;
	}

	public void setType(TimeRangeSpecifierType type) {
		this.type = type;
	}

	public int getDurationInMinutes() {
		return durationInMinutes;
	}

	public void setDurationInMinutes(int durationInMinutes) {
		this.durationInMinutes = durationInMinutes;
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

	public List<String> getAdqlQueries() {
		return adqlQueries;
	}

	public void setAdqlQueries(List<String> adqlQueries) {
		this.adqlQueries = adqlQueries;
	}

	public String getViewState() {
		return viewState;
	}

	public void setViewState(String viewState) {
		this.viewState = viewState;
	}
}
