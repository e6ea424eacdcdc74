/*
 * Maps one custom dashboard onto the shared "dashboard" table, together with its widgets,
 * associated objects, missing-entity markers, sharing state and display settings. doFromDTO copies
 * a CustomDashboardV2 into the entity and reconciles incoming widgets against the ones the
 * dashboard already owns, matching by id or guid. doToSummaryDTO and doToDTO convert the other
 * way, and take the display settings from a stored UI state object when one exists. The
 * association methods change the mapped collections in place, so orphan removal deletes the
 * entries that are dropped. Guid and batch widget queries run on the thread-local entity manager,
 * while id lookups use the manager passed in.
 */
package com.appdynamics.platform.dashboard.entity;

import com.appdynamics.entity.ThreadLocalEntityManager;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashBoardCanvasType;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardAssociatedObject;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.EntityUniqueIdentifier;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.Widget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.WidgetType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.EntityUniqueIdentifierEntityComponent;
import com.fenvetra.ee.controller.entity.MappedEntityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderColumn;
import javax.persistence.Query;
import javax.persistence.Table;

import org.apache.commons.collections.map.MultiKeyMap;

/**
 * Single-table inheritance: rows of this class carry "3.0" in impl_version, which tells them apart
 * from other dashboard rows in the same table.
 */
@Entity
@Table(name = "dashboard")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "impl_version", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue("3.0")
@MappedEntityType(value = EntityType.DASHBOARD)
public class CustomDashboardEntity extends ADashboardEntity<CustomDashboardV2>{

	private static final long serialVersionUID = 1l;
	/**
	 * These JPQL strings are built from WidgetEntity's simple class name, so that name must match
	 * the JPA entity name. The two IN queries are only run with non-empty lists, because the
	 * helpers below return early on an empty list.
	 */
	private static final String FIND_WIDGET_BY_GUID = "select e from " + WidgetEntity.class.getSimpleName() + " e where e.guid = :guid";
	private static final String FIND_WIDGETS_BY_GUID = "select e from " + WidgetEntity.class.getSimpleName() + " e where e.guid IN (:guids)";
	private static final String FIND_WIDGETS_BY_ID = "select e from " + WidgetEntity.class.getSimpleName() + " e where e.id IN (:ids)";

	/**
	 * The list order is stored in dashboard_ordinal. With orphanRemoval, a widget taken out of
	 * this list is deleted when the session flushes, so removing an element means deleting the
	 * widget.
	 */
	@OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "dashboard_id", nullable = false)
	@OrderColumn(name = "dashboard_ordinal", nullable = false)
	private List<WidgetEntity> widgets = new ArrayList<WidgetEntity>();

	/**
	 * This is the inverse side of the dashboard link: an entry is only linked in the database if
	 * its own dashboard field is set, which addAssociatedObjects does before it adds the entry.
	 * Entries removed from the collection are deleted as orphans.
	 */
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "dashboard", orphanRemoval = true)
	private Collection<CustomDashboardAssociatedObjectEntity> associatedObjectEntities = new ArrayList<CustomDashboardAssociatedObjectEntity>();

	/**
	 * Has no initializer, so it can be null. doFromDTO assigns it only when the DTO has at least
	 * one entry, and doToDTO checks for null before it reads it.
	 */
	@ElementCollection(fetch=FetchType.LAZY)
	@CollectionTable(name = "dashboard_missing_associated_entities", joinColumns = @JoinColumn(name = "dashboard_id", nullable = false))
	@OrderColumn(name = "dashboard_ordinal", nullable = false)
	private List<EntityUniqueIdentifierEntityComponent> missingAssociatedEntities;

	/**
	 * Loaded eagerly and read by doToSummaryDTO for the security token and the revoked flag. It
	 * stays null when nothing is shared.
	 */
	@OneToOne(cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
	@JoinTable(name = "dashboard_shared_entity_state_mapping", joinColumns = {@JoinColumn(name = "dashboard_id")}, inverseJoinColumns = {@JoinColumn(name = "shared_entity_state_id")})
	private SharedEntityStateEntity sharedEntityState;

	@Column(name = "is_warroom")
	private boolean isWarRoom;

	@Column(name = "is_template")
	private boolean isTemplate;

	@Enumerated(EnumType.STRING)
	@Column(name = "template_entity_type")
	private EntityType templateEntityType;

	@Column(name = "background_color")
	private int backgroundColor;

	@Column
	private int color;

	@Column
	private int height;

	@Column
	private int width;

	/**
	 * doFromDTO overwrites this default with whatever the DTO holds, including null.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "canvas_type")
	private CustomDashBoardCanvasType canvasType = CustomDashBoardCanvasType.CANVAS_TYPE_ABSOLUTE;

	/**
	 * Starts as an empty string rather than null. doFromDTO replaces it with the DTO's value
	 * unchanged.
	 */
	@Column(name = "layout_type")
	private String layoutType = "";

	// Sets the time between refreshes for the current dashboard.
	@Column(name = "refresh_interval")
	private int refreshInterval;

	@Column(name = "start_time")
	private long startTime;

	@Column(name = "end_time")
	private long endTime;

	@Column(name = "mins_before_anchor_time")
	private int minutesBeforeAnchorTime;

	@Column(name = "is_disabled")
	private boolean disabled;


	/**
	 * Returns the live mapped list, not a copy, so changes callers make to it are persisted and
	 * subject to orphan removal.
	 */
	public List<WidgetEntity> getWidgets() {
		return widgets;
	}

	public void setWidgets(List<WidgetEntity> widgets) {
		this.widgets = widgets;
	}

	public List<EntityUniqueIdentifierEntityComponent> getMissingAssociatedEntities() {
		return missingAssociatedEntities;
	}


	public void setMissingAssociatedEntities(
			List<EntityUniqueIdentifierEntityComponent> missingAssociatedEntities) {
		this.missingAssociatedEntities = missingAssociatedEntities;
	}

	/**
	 * Keeps every associated object except those whose type and id both match the given
	 * definition, then flushes, so the orphan deletions reach the database before this method
	 * returns. A null definition changes nothing.
	 */
	public void removeAssociationWithEntity(EntityDefinition entityDefinitionToRemove, EntityManager entityManager) {
		if (entityDefinitionToRemove == null) {
			return;
		}

		List<CustomDashboardAssociatedObjectEntity> otherAssociatedObjects = new LinkedList<CustomDashboardAssociatedObjectEntity>();
		for (CustomDashboardAssociatedObjectEntity customDashboardAssociatedObjectEntity : associatedObjectEntities) {
			if (!(customDashboardAssociatedObjectEntity.getAssociatedEntityType().equals(entityDefinitionToRemove.getEntityType()) &&
					customDashboardAssociatedObjectEntity.getAssociatedEntityId() == entityDefinitionToRemove.getEntityId())) {
				otherAssociatedObjects.add(customDashboardAssociatedObjectEntity);
			}
		}


		// The same collection instance is cleared and refilled rather than replaced, so the
		// persistence provider sees the left-out entries as removed orphans.
		associatedObjectEntities.clear();
		associatedObjectEntities.addAll(otherAssociatedObjects);

		entityManager.flush();
	}

	/**
	 * Does nothing for null input or when an entry with the same associated type and id already
	 * exists. Otherwise it converts the object through the batch helper with a one-element array,
	 * which can throw IllegalObjectStateException.
	 */
	public void addAssociatedObject(CustomDashboardAssociatedObject objectToAdd, EntityManager entityManager) throws IllegalObjectStateException {

		if(objectToAdd == null){
			return;
		}


		for (CustomDashboardAssociatedObjectEntity customDashboardAssociatedObjectEntity : associatedObjectEntities) {
			if(customDashboardAssociatedObjectEntity.getAssociatedEntityType().equals(objectToAdd.getAssociatedType()) && 
					customDashboardAssociatedObjectEntity.getAssociatedEntityId().equals(objectToAdd.getAssociatedId())){
				return;
			}
		}

		addAssociatedObjects(new CustomDashboardAssociatedObject[]{objectToAdd}, entityManager);

	}

	/**
	 * Drops every associated object whose application id equals the given one and keeps the rest
	 * in their original order. Unlike removeAssociationWithEntity, it does not flush, so the
	 * deletions wait for the next flush.
	 */
	public void removeAssociatedObjectsForApplication(long applicationId){
		List<CustomDashboardAssociatedObjectEntity> associatedObjectsOfOtherApplications = new LinkedList<CustomDashboardAssociatedObjectEntity>();

		for (CustomDashboardAssociatedObjectEntity customDashboardAssociatedObjectEntity : this.associatedObjectEntities) {
			if(customDashboardAssociatedObjectEntity.getApplication().getId() != applicationId){
				associatedObjectsOfOtherApplications.add(customDashboardAssociatedObjectEntity);
			}
		}

		this.associatedObjectEntities.clear();
		this.associatedObjectEntities.addAll(associatedObjectsOfOtherApplications);
	}

	/**
	 * Replaces all associations of one application with the given set. Every element must share
	 * the first element's application id: for ids 5, 5, 7 the loop throws on the third element,
	 * and the message names that element and the first, before anything is changed. A null or
	 * empty array leaves the existing associations untouched.
	 */
	public void updateAssociatedObjectsForApplication(CustomDashboardAssociatedObject[] customDashboardAssociatedObjects, EntityManager entityManager) throws IllegalObjectStateException{
		if(customDashboardAssociatedObjects == null || customDashboardAssociatedObjects.length == 0){
			return;
		}

		for(CustomDashboardAssociatedObject customDashboardAssociatedObject : customDashboardAssociatedObjects){
			if(customDashboardAssociatedObject.getApplicationId() != customDashboardAssociatedObjects[0].getApplicationId()){
				String message = "Found object: " + customDashboardAssociatedObject.getAssociatedType().name() +
						" with id = " + customDashboardAssociatedObject.getAssociatedId() +
						" with application id = " + customDashboardAssociatedObject.getApplicationId() + 
						" which has a different application id from " + customDashboardAssociatedObjects[0].getAssociatedType().name() + 
						" with id = " + customDashboardAssociatedObjects[0].getAssociatedId() + " with application id = " + customDashboardAssociatedObjects[0].getApplicationId();
				throw new IllegalObjectStateException(message);
			}
		}

		// Removal comes before adding, and the flush between them writes the orphan deletions
		// before the new entries are created.
		removeAssociatedObjectsForApplication(customDashboardAssociatedObjects[0].getApplicationId());
		ThreadLocalEntityManager.getEntityManager().flush();
		addAssociatedObjects(customDashboardAssociatedObjects, entityManager);
	}

	/**
	 * Converts each DTO into a new entity, links it back to this dashboard and adds it to the
	 * collection. Duplicates are skipped only within this array: for (A,1), (A,1), (B,1) two
	 * entries are added. Existing entries are not checked here, so callers do that themselves or
	 * clear the entries first.
	 */
	private void addAssociatedObjects(CustomDashboardAssociatedObject[] customDashboardAssociatedObjects, EntityManager entityManager) throws IllegalObjectStateException{
		if(customDashboardAssociatedObjects == null || customDashboardAssociatedObjects.length == 0){
			return;
		}

		MultiKeyMap multiKeyMap = new MultiKeyMap();
		for(CustomDashboardAssociatedObject customDashboardAssociatedObject : customDashboardAssociatedObjects){
			CustomDashboardAssociatedObjectEntity customDashboardAssociatedObjectEntity = new CustomDashboardAssociatedObjectEntity();
			// Optional.absent() passes no parent entity for batch insert, so the conversion
			// resolves what it needs through the entity manager.
			customDashboardAssociatedObjectEntity.doFromDTO(customDashboardAssociatedObject, entityManager, Optional.absent());

			//checks whether this object exists in map
			if(multiKeyMap.put(customDashboardAssociatedObjectEntity.getAssociatedEntityType(), customDashboardAssociatedObjectEntity.getAssociatedEntityId(), Boolean.TRUE) == null){
				customDashboardAssociatedObjectEntity.setDashboard(this);
				this.associatedObjectEntities.add(customDashboardAssociatedObjectEntity);
			}
		}


	}

	public Collection<CustomDashboardAssociatedObjectEntity> getAssociatedObjectEntities() {
		return associatedObjectEntities;
	}

	public void setAssociatedObjectEntities(
			Collection<CustomDashboardAssociatedObjectEntity> associatedObjectEntities) {
		this.associatedObjectEntities = associatedObjectEntities;
	}

	public SharedEntityStateEntity getSharedEntityState() {
		return sharedEntityState;
	}

	public void setSharedEntityState(SharedEntityStateEntity sharedEntityState) {
		this.sharedEntityState = sharedEntityState;
	}

	public boolean isWarRoom() {
		return isWarRoom;
	}

	public void setWarRoom(boolean isWarRoom) {
		this.isWarRoom = isWarRoom;
	}

	public boolean isTemplate() {
		return isTemplate;
	}

	public void setTemplate(boolean isTemplate) {
		this.isTemplate = isTemplate;
	}

	public EntityType getTemplateEntityType() {
		return templateEntityType;
	}

	public void setTemplateEntityType(EntityType templateEntityType) {
		this.templateEntityType = templateEntityType;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public CustomDashBoardCanvasType getCanvasType() {
		return canvasType;
	}
	public void setCanvasType(CustomDashBoardCanvasType canvasType) {
		this.canvasType = canvasType;
	}
	public String getLayoutType() {
		return layoutType;
	}
	public void setLayoutType(String layoutType) {
		this.layoutType = layoutType;
	}
	public int getRefreshInterval() {
		return refreshInterval;
	}
	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public int getMinutesBeforeAnchorTime() {
		return minutesBeforeAnchorTime;
	}
	public void setMinutesBeforeAnchorTime(int minutesBeforeAnchorTime) {
		this.minutesBeforeAnchorTime = minutesBeforeAnchorTime;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	/**
	 * super.doFromDTO runs first so the inherited fields are set before this class copies its own
	 * scalar fields. The missing-entity list is replaced only when the DTO has entries. The widget
	 * list is rebuilt to match the DTO exactly: existing widgets are reused and updated, unknown
	 * ones are created by type, and any widget absent from the DTO is deleted by orphan removal.
	 */
	@Override
	protected void doFromDTO(CustomDashboardV2 dto, final EntityManager entityManager,
			Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {

		super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
		this.refreshInterval = dto.getRefreshInterval();
		this.isWarRoom = dto.isWarRoom();
		this.isTemplate = dto.isTemplate();
		this.templateEntityType = dto.getTemplateEntityType();
		this.backgroundColor = dto.getBackgroundColor();
		this.color = dto.getColor();
		this.height = dto.getHeight();
		this.width= dto.getWidth();
		this.canvasType = dto.getCanvasType();
		this.layoutType = dto.getLayoutType();
		this.startTime = dto.getStartTime();
		this.endTime = dto.getEndTime();
		this.minutesBeforeAnchorTime = dto.getMinutesBeforeAnchorTime();
		this.disabled = dto.isDisabled();
		EntityUniqueIdentifier[] missingEntityDTOs = dto.getMissingAssociatedEntities();
		// When the DTO has a null or empty array, the previously stored missing-entity list is
		// kept as it was, not cleared.
		if (missingEntityDTOs != null && missingEntityDTOs.length > 0) {
			this.missingAssociatedEntities = new ArrayList<EntityUniqueIdentifierEntityComponent>(missingEntityDTOs.length);
			for (EntityUniqueIdentifier missingEntityDTO : missingEntityDTOs) {
				EntityUniqueIdentifierEntityComponent missingEntity = new EntityUniqueIdentifierEntityComponent();
				missingEntity.doFromDTO(missingEntityDTO, entityManager);
				missingAssociatedEntities.add(missingEntity);
			}
		}

		List<WidgetEntity> updatedWidgetList = new ArrayList<WidgetEntity>();
		Widget[] widgetDtos = dto.getWidgets();
		if (widgetDtos != null && widgetDtos.length > 0) {
			for (Widget widgetDto : widgetDtos) {
				WidgetEntity widgetEntity = null;

				// Lookup order: a positive id goes to entityManager.find; otherwise a non-null
				// guid goes to the guid query; a widget with neither is always treated as new.
				if (widgetDto.getId() > 0) {
					widgetEntity = entityManager.find(WidgetEntity.class, widgetDto.getId());
				} else if (widgetDto.getGuid() != null) {
					widgetEntity = getWidgetByGuid(widgetDto.getGuid());
				}

				// The guid query and find are not limited to this dashboard, so a match that is
				// not already in this dashboard's list is ignored. A fresh widget is created
				// instead, which stops a widget from being taken over from another dashboard.
				if (widgetEntity != null && !this.widgets.contains(widgetEntity)) {
					widgetEntity = null;
				}

				if (widgetEntity == null) {
					widgetEntity = getWidgetEntityByType(widgetDto.getType());
					widgetEntity.setDashboard(this);
				}
				// fromDTO runs on both reused and new widgets, so every widget in the result
				// reflects the incoming DTO.
				widgetEntity.fromDTO(widgetDto, entityManager);

				updatedWidgetList.add(widgetEntity);
			}
		}
		
		// The list is cleared and refilled on the same instance, so the new ordinals follow the
		// DTO's array order. A null or empty widget array leaves the dashboard with no widgets.
		this.widgets.clear();
		this.widgets.addAll(updatedWidgetList);
	}

	/**
	 * Updates several widgets in place without touching the list's membership or order. Null
	 * entries, and widgets with neither a positive id nor a guid, are ignored. Map keys are the id
	 * as a string, or the guid when the id is not positive: id 42 is stored under "42", and a
	 * widget with id 0 and guid "g1" under "g1". The input array is returned unchanged.
	 */
	public Widget[] updateMultipleWidgets(Widget[] widgets, final EntityManager entityManager) throws IllegalObjectStateException {
		List<String> widgetGuids = new ArrayList<String>();
		List<Long> widgetIds = new ArrayList<Long>();
		Map<String, Widget> widgetMap = new HashMap<String, Widget>();

		for (Widget widget : widgets) {
			if (widget != null) {
				long widgetId = widget.getId();
				String widgetGuid = widget.getGuid();
				
				if (widgetId > 0) {
					widgetIds.add(widgetId);
					widgetMap.put(Long.toString(widgetId), widget);
				}
				else if (widgetGuid != null) {
					widgetGuids.add(widgetGuid);
					widgetMap.put(widgetGuid, widget);
				}
			}
		}
		
		List<WidgetEntity> widgetEntities = new ArrayList<WidgetEntity>();
		// Two queries at most, one by ids and one by guids, instead of one lookup per widget.
		widgetEntities.addAll(getWidgetsById(widgetIds));
		widgetEntities.addAll(getWidgetsByGuid(widgetGuids));
                
                // ID000520 - Avoids a null pointer exception by throwing a more verbose IllegalArgumentException instead
		for (WidgetEntity widgetEntity : widgetEntities) {
                    if(widgetEntity == null) {
                        throw new IllegalArgumentException("ID000520 Widget Entity is null");
                    }
                    // Entities that belong to another dashboard are loaded but skipped, so only
                    // this dashboard's widgets are changed.
                    if (!this.widgets.contains(widgetEntity)) {
                        continue;
                    }
                    widgetEntity.fromDTO(findWidgetInMap(widgetMap, widgetEntity), entityManager);
                }

		return widgets;
	}

	/**
	 * Tries the id key first, then the guid key. An entity loaded through the guid query usually
	 * has its own positive id, which misses the map because its DTO was stored under the guid, so
	 * the guid lookup is the one that finds it. Throws if neither key matches.
	 */
	private Widget findWidgetInMap(Map<String, Widget> widgetMap, WidgetEntity widgetEntity) {
		if (widgetEntity.getId() > 0) {
			Widget currentWidget  = widgetMap.get(Long.toString(widgetEntity.getId()));
			
			if (currentWidget != null)
			{
				return currentWidget;
			}
		}
		
		if (widgetEntity.getGuid() != null) {
			Widget currentWidget = widgetMap.get(widgetEntity.getGuid());
			
			if (currentWidget != null) {
				return currentWidget;
			}
		}
		
		throw new IllegalArgumentException("ID000521 No widget found with id " + widgetEntity.getId() + " and guid " + widgetEntity.getGuid());
	}

	/**
	 * Finds the widget the same way doFromDTO does and removes it from this dashboard's list.
	 * Orphan removal then deletes it at the next flush, since no flush happens here. A widget not
	 * in this list, or not found at all, leaves the dashboard unchanged.
	 */
	public void deleteSingleWidget(Widget widgetDto, final EntityManager entityManager) throws IllegalObjectStateException{
		WidgetEntity widgetEntity = null;

		if (widgetDto.getId() > 0) {
			widgetEntity = entityManager.find(WidgetEntity.class, widgetDto.getId());
		} else if (widgetDto.getGuid() != null) {
			widgetEntity = getWidgetByGuid(widgetDto.getGuid());
		}

		if (widgetEntity != null) {
			this.widgets.remove(widgetEntity);
		}

	}

	/**
	 * Maps each supported widget type to a new, empty entity subclass that fromDTO fills in later.
	 * An unlisted type throws IllegalArgumentException, and a null type throws
	 * NullPointerException when the switch runs on it.
	 */
	private WidgetEntity getWidgetEntityByType(WidgetType widgetType) {
		WidgetEntity widgetEntity;
		switch(widgetType) {
		case TIMESERIES_GRAPH:		widgetEntity = new GraphWidgetEntity();break;	
		case STREAMING_GRAPH:		widgetEntity = new StreamingGraphWidgetEntity();break;
		case PIE:					widgetEntity = new PieWidgetEntity();break;
		case GAUGE:					widgetEntity = new GaugeWidgetEntity();break;
		case IFRAME:				widgetEntity = new IFrameWidgetEntity();break;
		case IMAGE:					widgetEntity = new ImageWidgetEntity();break;	
		case METRIC_LABEL:			widgetEntity = new MetricLabelWidgetEntity();break;
		case LABEL:					widgetEntity = new TextWidgetEntity();break;
		case LIST:					widgetEntity = new EventListWidgetEntity();break;
		case STATUS_LIGHT:			widgetEntity = new StatusLightWidgetEntity();break;
		case LOG_TAIL:				widgetEntity = new LogTailWidgetEntity();break;
		case ANALYTICS:				widgetEntity = new AnalyticsWidgetEntity();break;
		case FLOWMAP:				widgetEntity = new FlowMapWidgetEntity();break;
		case HEALTH_LIST:           widgetEntity = new HealthListWidgetEntity();break;
		case SUPER:                 widgetEntity = new SuperWidgetEntity();break;
		case ISSUE_TRACKING:        widgetEntity = new IssueTrackingWidgetEntity();break;

		default:throw new IllegalArgumentException("Widget type '" + widgetType + "' is not supported at this time.");
		}
		return widgetEntity;
	}

	/**
	 * Sharing fields are copied only when a shared state exists. When a UI state object is
	 * present, the display settings come from it and the matching columns are ignored. Only the
	 * column branch copies the disabled flag.
	 */
	@Override
	protected CustomDashboardV2 doToSummaryDTO() {
		CustomDashboardV2 dto = new CustomDashboardV2();
		super.populate(dto);
		dto.setDescription(this.getDescription());
		SharedEntityStateEntity sharedEntityState = getSharedEntityState();
		if (sharedEntityState != null) {
			dto.setSecurityToken(sharedEntityState.getSecurityToken());
			dto.setSharingRevoked(sharedEntityState.isSharingRevoked());
		}
		CustomDashboardUIState uiState = getDashboardUIState();
		if (uiState == null) {

			dto.setWarRoom(this.isWarRoom);
			dto.setTemplate(this.isTemplate);
			dto.setTemplateEntityType(this.templateEntityType);
			dto.setRefreshInterval(this.refreshInterval);
			dto.setStartTime(this.startTime);
			dto.setEndTime(this.endTime);
			dto.setMinutesBeforeAnchorTime(this.minutesBeforeAnchorTime);
			dto.setCanvasType(this.canvasType);
			dto.setLayoutType(this.layoutType);
			dto.setBackgroundColor(this.backgroundColor);
			dto.setColor(this.color);
			dto.setHeight(this.height);
			dto.setWidth(this.width);
			dto.setDisabled(this.disabled);
		} else {
			dto.setUiState(uiState);
			doToSummaryDTOFromUiState(dto,uiState);
		}
		return dto;
	}

	/**
	 * The template entity type is copied only when the UI state marks the dashboard as a template.
	 * The canvas type is stored as a string and resolved with Enum.valueOf, which throws
	 * IllegalArgumentException for a name that matches no constant.
	 */
	private void doToSummaryDTOFromUiState(CustomDashboardV2 dto, CustomDashboardUIState uiState) {
		dto.setWarRoom(uiState.getIsWarRoom());
		dto.setTemplate(uiState.getIsTemplate());
		if (uiState.getIsTemplate()) {
			dto.setTemplateEntityType(uiState.getTemplateEntityType());
		}
		dto.setRefreshInterval(uiState.getRefreshInterval());
		dto.setStartTime(uiState.getStartTime());
		dto.setEndTime(uiState.getEndTime());
		dto.setMinutesBeforeAnchorTime(uiState.getMinutesBeforeAnchorTime());
		dto.setCanvasType(CustomDashBoardCanvasType.valueOf(uiState.getCanvasType()));
		dto.setLayoutType(uiState.getLayoutType());
		dto.setBackgroundColor(uiState.getBackgroundColor());
		dto.setColor(uiState.getColor());
		dto.setHeight(uiState.getHeight());
		dto.setWidth(uiState.getWidth());
	}

	/**
	 * Builds the summary first. When a UI state exists, the widgets rebuilt from it are appended
	 * to this entity's mapped widget list, not only to the DTO, before all widgets are converted.
	 */
	@Override
	protected CustomDashboardV2 doToDTO() {
		CustomDashboardV2 dto = this.toSummaryDTO();
		if (dto.getUiState() != null) {
			List<WidgetEntity> reconstructedWidgets = 
					CustomDashboardConverter.reconstructWidgetEntitiesFromUIState(ThreadLocalEntityManager.getEntityManager(), 
							this, dto.getUiState());
			this.widgets.addAll(reconstructedWidgets);
		}
		// Missing entities are converted in stored order; when there are none, the DTO's field is
		// left untouched.
		if (this.missingAssociatedEntities != null && !this.missingAssociatedEntities.isEmpty()) {
			EntityUniqueIdentifier[] dtos = new EntityUniqueIdentifier[this.missingAssociatedEntities.size()];
			int i = 0;
			for (EntityUniqueIdentifierEntityComponent missingEntity : this.missingAssociatedEntities) {
				dtos[i] = missingEntity.doToDTO();
				i++;
			}
			dto.setMissingAssociatedEntities(dtos);
		}

		List<Widget> widgetList = new ArrayList<Widget>();
		for (WidgetEntity widgetEntity : widgets) {
			// Null elements in the widget list are skipped, so the DTO array can be shorter than
			// the mapped list.
			if (widgetEntity != null) {
				Widget widgetDto = widgetEntity.doToDTO();
				widgetList.add(widgetDto);
			}
		}
		Widget[] widgets = new Widget[widgetList.size()];
		widgetList.toArray(widgets);
		dto.setWidgets(widgets);

		return dto;
	}
	/**
	 * Points every data series back at the widget whose collection holds it, fixing
	 * back-references that are null or that point at a different instance, since the check
	 * compares references. Each widget's data series collection must be non-null.
	 */
	public void linkDataSeriesWithWidget() {
		for (WidgetEntity widget : widgets) {
			Collection<WidgetMetricMatchCriteriaEntity> dataSeriesCollection = widget.getDataSeries();
			for (WidgetMetricMatchCriteriaEntity dataSeries : dataSeriesCollection) {
				WidgetEntity owningWidget = dataSeries.getWidget();
				if (owningWidget == null || owningWidget != widget) {
					dataSeries.setWidget(widget);
				}
			}
		}	
	}
	// Queries
	public WidgetEntity getWidgetByGuid(String guid) {
		// Searches across all dashboards with the second-level query cache turned off. It returns
		// the first row, or null when nothing matches, and callers check membership in this
		// dashboard themselves.
		Query query = ThreadLocalEntityManager.getEntityManager().createQuery(FIND_WIDGET_BY_GUID);
		query.setHint("org.hibernate.cacheable", false);
		query.setParameter("guid", guid);
		List<WidgetEntity> widgetList = query.getResultList();
		WidgetEntity widget = null;
		if (widgetList != null && widgetList.size() > 0) {
			widget = widgetList.get(0);
		}
		return widget;
	}

	private List<WidgetEntity> getWidgetsByGuid(List<String> guids) {
		// Returns a new empty list without querying, because an IN clause with an empty parameter
		// list is not run. Results come back in no guaranteed order.
		if (guids.isEmpty()) {
			return new ArrayList<WidgetEntity>();
		}
		Query query = ThreadLocalEntityManager.getEntityManager().createQuery(FIND_WIDGETS_BY_GUID);
		query.setHint("org.hibernate.cacheable", false);
		query.setParameter("guids", guids);
		List<WidgetEntity> widgetList = query.getResultList();
		return widgetList;
	}

	private List<WidgetEntity> getWidgetsById(List<Long> ids) {
		// Works the same way as the guid variant: an empty id list skips the query, and the
		// results are matched to DTOs by key rather than by position.
		if (ids.isEmpty()) {
			return new ArrayList<WidgetEntity>();
		}
		Query query = ThreadLocalEntityManager.getEntityManager().createQuery(FIND_WIDGETS_BY_ID);
		query.setHint("org.hibernate.cacheable", false);
		query.setParameter("ids", ids);
		List<WidgetEntity> widgetList = query.getResultList();
		return widgetList;
	}

}
