/*
 * Stores a saved analytics search and converts it to and from the AnalyticsSavedSearch DTO. The
 * superclass handles the scoped fields, and this class adds the name, description, enum settings,
 * grid state and data source. Selected fields and ADQL queries are kept in two separate collection
 * tables, and the widgets are child entities. doFromDTO lets the superclass go first, then copies
 * the scalars, takes over the DTO's two string lists and rebuilds every widget from the DTO.
 * doToDTO does the same in reverse, converting each widget entity with its own doToDTO.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.analytics.savedsearch.AnalyticsSavedSearch;
import com.fenvetra.ee.controller.api.dto.analytics.savedsearch.AnalyticsSavedSearchWidget;
import com.fenvetra.ee.controller.api.dto.analytics.savedsearch.AnalyticsSearchMode;
import com.fenvetra.ee.controller.api.dto.analytics.savedsearch.AnalyticsSearchType;
import com.fenvetra.ee.controller.api.dto.analytics.savedsearch.AnalyticsViewMode;
import com.fenvetra.ee.controller.api.dto.analytics.savedsearch.AnalyticsWidgetType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.persistence.CascadeType;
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
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * Entity mapped to the AnalyticsSavedSearch DTO.
 *
 */
@Entity
@Table(name="analytics_saved_search")
@MappedEntityType(EntityType.ANALYTICS_DASHBOARD)
public class AnalyticsSavedSearchEntity extends AScopedConfigEntity<AnalyticsSavedSearch> {
    private static final Logger LOGGER = Logger.getLogger(AnalyticsSavedSearchEntity.class.getName());

    @Id
    @TableGenerator(name="analytics_saved_search", table="sequence", pkColumnName="seq_name", valueColumnName="seq_value", pkColumnValue="analytics_saved_search", allocationSize=1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "analytics_saved_search")
    private Long id;

    @Column(name = "search_name")
    private String searchName;
    
    @Column(name = "search_description")
    private String searchDescription;

    /**
     * The search type, search mode, view mode and visualization are stored by enum constant name,
     * so renaming a constant breaks the existing rows.
     */
    @Column(name = "search_type")
    @Enumerated(EnumType.STRING)
    private AnalyticsSearchType searchType;
    
    @Column(name = "search_mode")
    @Enumerated(EnumType.STRING)
    private AnalyticsSearchMode searchMode;
    
    @Column(name = "view_mode")
    @Enumerated(EnumType.STRING)
    private AnalyticsViewMode viewMode;

    @Column(name = "visualization")
    @Enumerated(EnumType.STRING)
    private AnalyticsWidgetType visualization;
    
    /**
     * The selected fields and the ADQL queries load together with the search. FetchMode.SELECT
     * loads each collection with its own query instead of a join.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @Fetch(value = FetchMode.SELECT)
    @CollectionTable(name = "analytics_saved_search_selected_fields", joinColumns = @JoinColumn(name = "analytics_saved_search_id", nullable = false))
    @Column(name = "field")
    private List<String> selectedFields = new ArrayList<String>();
    
    @Column(name = "grid_state")
    private String gridState;
    
    @Column(name = "data_source")
    private String dataSource;

    @ElementCollection(fetch = FetchType.EAGER)
    @Fetch(value = FetchMode.SELECT)
    @CollectionTable(name = "analytics_saved_search_adql_queries", joinColumns = @JoinColumn(name = "analytics_saved_search_id", nullable = false))
    @Column(name = "adql_query")
    private List<String> adqlQueries = new ArrayList<String>();
    
    /**
     * Widgets hold a non-null foreign key back to this search. Cascade ALL with orphan removal
     * ties their saving and deletion to the search.
     */
    @OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "analytics_saved_search_id", nullable = false)
    private List<AnalyticsSavedSearchWidgetEntity> widgets = new ArrayList<AnalyticsSavedSearchWidgetEntity>();

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

	@Override
	protected AnalyticsSavedSearch doToDTO() {
		AnalyticsSavedSearch dto = new AnalyticsSavedSearch();
		super.populate(dto);		
		dto.setSearchName(searchName);
		dto.setSearchDescription(searchDescription);
		dto.setSearchType(searchType);
		dto.setSearchMode(searchMode);
		dto.setViewMode(viewMode);
		dto.setVisualization(visualization);
		// The entity's own list objects are handed to the DTO, so the DTO and the entity share the
		// same lists.
		dto.setSelectedFields(selectedFields);
		dto.setGridState(gridState);
		dto.setDataSource(dataSource);
		dto.setAdqlQueries(adqlQueries);
		
		List<AnalyticsSavedSearchWidget> widgets = new ArrayList<AnalyticsSavedSearchWidget>();
		// Every widget entity is converted into a new DTO list, in the entity list's order.
		for (AnalyticsSavedSearchWidgetEntity widgetEntity : this.widgets) {
			widgets.add(widgetEntity.doToDTO());
		}
		dto.setWidgets(widgets);
		return dto;
	}

	@Override
	protected void doFromDTO(AnalyticsSavedSearch dto, EntityManager entityManager,
			Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
		super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
		
		searchName = dto.getSearchName();
		searchDescription = dto.getSearchDescription();
		searchType = dto.getSearchType();
		searchMode = dto.getSearchMode();
		viewMode = dto.getViewMode();
		visualization = dto.getVisualization();
		gridState = dto.getGridState();
		dataSource = dto.getDataSource();
		// The DTO's list instances are taken as they are. A null list from the DTO leaves the
		// field null.
		selectedFields = dto.getSelectedFields();
		adqlQueries = dto.getAdqlQueries();
		
		// Widgets are rebuilt as new entity objects in a new list that replaces the field. A null
		// widget list from the DTO throws a NullPointerException in the loop, and an empty one
		// leaves no widgets.
		List<AnalyticsSavedSearchWidgetEntity> widgets = new ArrayList<AnalyticsSavedSearchWidgetEntity>();
		for (AnalyticsSavedSearchWidget widget : dto.getWidgets()) {
			AnalyticsSavedSearchWidgetEntity widgetEntity = new AnalyticsSavedSearchWidgetEntity();
			// Widgets are converted without a batch-import app or component entity.
			widgetEntity.doFromDTO(widget, entityManager, Optional.absent());
			widgets.add(widgetEntity);
		}
		this.widgets = widgets;
	}

	public static Logger getLOGGER() {
		return LOGGER;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public String getSearchDescription() {
		return searchDescription;
	}
	
	public void setSearchDescription(String searchDescription) {
		this.searchDescription = searchDescription;
	}
	
	public AnalyticsSearchMode getSearchMode() {
		return searchMode;
	}
	
	public void setSearchMode(AnalyticsSearchMode searchMode) {
		this.searchMode = searchMode;
	}
	
	public AnalyticsViewMode getViewMode() {
		return viewMode;
	}
	
	public void setViewMode(AnalyticsViewMode viewMode) {
		this.viewMode = viewMode;
	}

	public AnalyticsWidgetType getVisualization() {
		return visualization;
	}

	public void setVisualization(AnalyticsWidgetType visualization) {
		this.visualization = visualization;
	}

	public List<String> getSelectedFields() {
		return selectedFields;
	}

	public void setSelectedFields(List<String> selectedFields) {
		this.selectedFields = selectedFields;
	}

	public String getGridState() {
		return gridState;
	}

	public void setGridState(String gridState) {
		this.gridState = gridState;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public List<String> getAdqlQueries() {
		return adqlQueries;
	}

	public void setAdqlQueries(List<String> adqlQueries) {
		this.adqlQueries = adqlQueries;
	}

	public List<AnalyticsSavedSearchWidgetEntity> getWidgets() {
		return widgets;
	}

	public void setWidgets(List<AnalyticsSavedSearchWidgetEntity> widgets) {
		this.widgets = widgets;
	}
}
