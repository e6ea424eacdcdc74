package com.appdynamics.platform.dashboard.entity;

import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.entity.ThreadLocalEntityManager;
import com.appdynamics.sim.controller.db.machines.SimMachineEntity;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.AggregationType;
import com.fenvetra.ee.controller.api.constants.EntitySelectionType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.customdashboard.IconPosition;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.HealthListWidget;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.PolicyEntity;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

/**
 * Persists a health list widget in health_list_widget under discriminator HEALTH_LIST. On both DTO
 * conversions, entity ids that no longer resolve are dropped and logged.
 */
@Entity
@DiscriminatorValue("HEALTH_LIST")
@Table(name="health_list_widget")
public class HealthListWidgetEntity extends WidgetEntity<HealthListWidget> {

	private static final Logger logger = Logger.getLogger(HealthListWidgetEntity.class.getName());
	/**
	 * Format arguments, in order: the missing entity id, " DTO" or an empty suffix, and the widget
	 * guid.
	 */
	private static final String ENTITY_NOT_FOUND_MSG = "No entity with id: %s exists. It will be dropped from the health list widget%s, guid: %s";

	/**
	 * Only written from a DTO when isApplicationIdNeeded is true. Otherwise it keeps its earlier
	 * value, which is 0 on a new instance.
	 */
	@Column(name= "application_id")
	private long applicationId;

	/**
	 * Stored as rows of health_list_entity_mapping keyed by health_list_id. List order and
	 * duplicates are kept.
	 */
	@ElementCollection
	@CollectionTable(name="health_list_entity_mapping",
			joinColumns = @JoinColumn(name="health_list_id")
	)
	@Column(name="entity_id")
	private List<Long> entityIds = new ArrayList<Long>();

	@Enumerated(EnumType.STRING)
	@Column(name="entity_type")
	private EntityType entityType;

	@Enumerated(EnumType.STRING)
	@Column(name="entity_selection_type")
	private EntitySelectionType entitySelectionType;

	@Column(name="icon_size")
	private int iconSize;

	@Enumerated(EnumType.STRING)
	@Column(name="icon_position")
	private IconPosition iconPosition;

	@Column(name="show_search_box")
	private Boolean showSearchBox;

	@Column(name="show_list")
	private Boolean showList;

	@Column(name="show_list_header")
	private Boolean showListHeader;
	
	@Column(name="show_bar_pie")
	private Boolean showBarPie;
	
	@Column(name="show_pie")
	private Boolean showPie;
	
	@Column(name="inner_radius")
	private int innerRadius; 

	@Enumerated(EnumType.STRING)
    @Column(name="aggregation_type")
	private AggregationType aggregationType;

	
	public long getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(long applicationId) {
		this.applicationId = applicationId;
	}

	public List<Long> getEntityIds() {
		return entityIds;
	}

	public void setEntityIds(List<Long> entityIds) {
		this.entityIds = entityIds;
	}

	public EntityType getEntityType() {
		return entityType;
	}

	public void setEntityType(EntityType entityType) {
		this.entityType = entityType;
	}

	public EntitySelectionType getEntitySelectionType() {
		return entitySelectionType;
	}

	public void setEntitySelectionType(EntitySelectionType entitySelectionType) {
		this.entitySelectionType = entitySelectionType;
	}

	public int getIconSize() {
		return iconSize;
	}

	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
	}

	public IconPosition getIconPosition() {
		return iconPosition;
	}

	public void setIconPosition(IconPosition iconPosition) {
		this.iconPosition = iconPosition;
	}

	public Boolean getShowSearchBox() {
		return showSearchBox;
	}

	public void setShowSearchBox(Boolean showSearchBox) {
		this.showSearchBox = showSearchBox;
	}

	public Boolean getShowList() {
		return showList;
	}

	public void setShowList(Boolean showList) {
		this.showList = showList;
	}

	public Boolean getShowListHeader() {
		return showListHeader;
	}

	public void setShowListHeader(Boolean showListHeader) {
		this.showListHeader = showListHeader;
	}

	public Boolean getShowBarPie() {
		return showBarPie;
	}

	public void setShowBarPie(Boolean showBarPie) {
		this.showBarPie = showBarPie;
	}

	public boolean getShowPie() {
		return showPie != null && showPie;
	}

	public void setShowPie(boolean showPie) {
		this.showPie = showPie;
	}
	
	public int getInnerRadius() {
        return innerRadius;
    }

    public void setInnerRadius(int innerRadius) {
        this.innerRadius = innerRadius;
    }

	
	public AggregationType getAggregationType() {
        return aggregationType;
    }

    public void setAggregationType(AggregationType aggregationType) {
        this.aggregationType = aggregationType;
    }

    /**
	 * Checks for entity ids present in the health list widget. If found, copy the entity
	 * ids. For DB/Sim entity ids, check in the db/sim machine. Otherwise check in the 
	 * entity manager.
	 */
	@VisibleForTesting
	List<Long> getFoundEntityIds(EntityType anEntityType, Collection<Long> theEntityIds, boolean toDTO) {
		// The returned empty list is immutable. doFromDTO stores it as entityIds, so callers must
		// not add to that result.
		if (anEntityType == null || theEntityIds == null || theEntityIds.isEmpty()) {
			return Collections.emptyList();
		}
		
		// For DB entity type, look the ids up in the db server store and drop the ones not found.
		if (anEntityType == EntityType.DB_SERVER) {
		    // DB servers are looked up in one batch call to the db server store, not through the
		    // entity manager.
		    return findValidDbServerIds(theEntityIds, toDTO);
		}
		// For each entity, check if they are present or not and only add if it exists.
		if (anEntityType == EntityType.MACHINE_INSTANCE) {
		    return findValidSimMachineIds(theEntityIds, toDTO);
		}
		// Every other type goes through getEntityClass. That reads the entityType field, not
		// anEntityType, so the two must agree when this runs.
		return findValidEntityIds(theEntityIds, toDTO);
	}
	
	/**
	 * Prepares the dto for db-ids present in the health list widget.
	 * 
	 * @param theEntityIds - the entity ids present in the db-server widget
	 * @param toDTO <code>true</code> if the method is called during toDTO <code>false<code> otherwise
	 * @return list of valid db-entity ids
	 */
	private List<Long> findValidDbServerIds(Collection<Long> theEntityIds, boolean toDTO) {
	    List<Long> foundEntityIds = new ArrayList<Long>();
	    
	    // accountId stays null when there is no dashboard or no account. The lookup then uses the
	    // store without an account.
	    Long accountId = null;
	    CustomDashboardEntity dashboard = getDashboard();
	    if (dashboard != null) {
            AccountEntity accountEntity = dashboard.getAccount();
            if (accountEntity != null) {
                accountId = accountEntity.getId();
            }
        }
	    Collection<DBServer> dbServers = getDBServersById(accountId, theEntityIds);
	    if (dbServers == null) {
	        return new ArrayList<Long>(theEntityIds);
	    }
	    
	    // The found ids go into a set so each input id is checked in constant time. The output
	    // keeps input order and any duplicates.
	    Set<Long> dbServerIdSet = new HashSet<Long>();
	    for (DBServer dbServer : dbServers) {
            dbServerIdSet.add(dbServer.getId());
        }
	    
	    // This suffix tells the warnings from toDTO apart from those from fromDTO.
	    String dtoString = (toDTO ? " DTO" : "");
	    for (Long entityId : theEntityIds) {
	        if (!dbServerIdSet.contains(entityId)) {
	            String msg = String.format(ENTITY_NOT_FOUND_MSG, entityId, dtoString,
	                    getGuid());
	            logger.warning(msg);
                continue;
	        }
	        foundEntityIds.add(entityId);
        }
        
        return foundEntityIds;
	}

	/**
	 * Prepares the dto for sim machine ids present in the health list widget.
	 * 
	 * @param theEntityIds - the entity ids present in the health list widget
	 * @param toDTO <code>true</code> if the method is called during toDTO <code>false<code> otherwise
	 * @return list of valid sim machine entity ids
	 */
	private List<Long> findValidSimMachineIds(Collection<Long> theEntityIds, boolean toDTO) {
	    EntityManager entityManager = ThreadLocalEntityManager.getEntityManager();
        List<Long> foundEntityIds = new ArrayList<Long>();
        
        String dtoString = (toDTO ? " DTO" : "");
		for (long entityId : theEntityIds) {
			SimMachineEntity simMachineEntity = entityManager.find(SimMachineEntity.class, entityId);
			if (simMachineEntity == null) {
				String msg = String.format(ENTITY_NOT_FOUND_MSG, entityId, dtoString, getGuid());
				logger.warning(msg);
				continue;
			}
	        foundEntityIds.add(simMachineEntity.getId());
        }
        
        return foundEntityIds;
	}

	/**
	 * Prepares the dto for entity-ids present in the health list widget.
	 * 
	 * @param theEntityIds - the entity ids present in the health list widget
	 * @param toDTO <code>true</code> if the method is called during toDTO <code>false<code> otherwise
	 * @return list of valid entity ids
	 */
	private List<Long> findValidEntityIds(Collection<Long> theEntityIds, boolean toDTO) {
	    List<Long> foundEntityIds = new ArrayList<Long>();
        EntityManager entityManager = ThreadLocalEntityManager.getEntityManager();
        
        // The class is resolved once, before the loop, from the current entityType field.
        Class entityClass = getEntityClass();
        String dtoString = (toDTO ? " DTO" : "");
        for (Long entityId : theEntityIds) {
            AEntity aEntity = (AEntity) entityManager.find(entityClass, entityId);
            if (aEntity == null) {
                String msg = String.format(ENTITY_NOT_FOUND_MSG, entityId, dtoString, getGuid());
                logger.warning(msg);
                continue;
            }
            foundEntityIds.add(entityId);
        }

        return foundEntityIds;
	}

	@Override
	protected HealthListWidget doToDTO() {
		HealthListWidget statusListWidget = new HealthListWidget();
		populate(statusListWidget);

		// Missing ids are dropped from the DTO only. The stored entityIds list is not changed by
		// this call.
		List<Long> entityIdsForDTO = getFoundEntityIds(entityType, entityIds, true);
		
		statusListWidget.setApplicationId(applicationId);
		// The DTO carries the ids as a primitive long array.
		statusListWidget.setEntityIds(ArrayUtils.listToPrimitiveArray(entityIdsForDTO));
		statusListWidget.setEntityType(entityType);
		statusListWidget.setEntitySelectionType(entitySelectionType);
		statusListWidget.setIconSize(iconSize);
		statusListWidget.setIconPosition(iconPosition);
		statusListWidget.setShowSearchBox(showSearchBox);
		statusListWidget.setShowList(showList);
		statusListWidget.setShowListHeader(showListHeader);
		statusListWidget.setShowBarPie(showBarPie);
		statusListWidget.setShowPie(showPie);
		statusListWidget.setInnerRadius(innerRadius);
        statusListWidget.setAggregationType(aggregationType);

		return statusListWidget;
	}

	@Override
	protected void doFromDTO(HealthListWidget dto, EntityManager entityManager, Optional appOrComponentEntityForBatchInsert)
			throws IllegalObjectStateException {
	    // Base widget fields are copied first, then the health-list-specific ones.
	    super.doFromDTO(dto, entityManager, appOrComponentEntityForBatchInsert);

	    if (isApplicationIdNeeded(dto)) {
	        // we are ignoring application id if entity type is "application"
    	    ApplicationEntity applicationEntity = entityManager.find(ApplicationEntity.class, dto.getApplicationId());
    		// A missing application is only logged. Its id is still stored below.
    		if (applicationEntity == null) {
    			logger.warning("Application id: " + dto.getApplicationId() + " doesn't exist" + ", HealthListWidget guid: " + getGuid());
    		}
    		this.applicationId = dto.getApplicationId(); 
	    }

		// This must run before the entityIds lookup: findValidEntityIds resolves its class from
		// this field. With the old type, ids would be checked against the wrong table.
		this.entityType = dto.getEntityType();
		this.entitySelectionType = dto.getEntitySelectionType();
		// Ids that cannot be found are left out of what gets persisted, with a warning for each.
		this.entityIds = getFoundEntityIds(dto.getEntityType(), ArrayUtils.primitiveArrayToList(dto.getEntityIds()), false);
		this.iconSize = dto.getIconSize();
		this.iconPosition = dto.getIconPosition();
		this.showSearchBox = dto.getShowSearchBox();
		this.showList = dto.getShowList();
		this.showListHeader = dto.getShowListHeader();
		this.showBarPie = dto.getShowBarPie();
		this.showPie = dto.getShowPie();
		this.innerRadius = dto.getInnerRadius(); 
        this.aggregationType = dto.getAggregationType();
	}

    /**
     * The application id applies only to types other than null, APPLICATION, DB_SERVER and
     * MACHINE_INSTANCE.
     */
    private boolean isApplicationIdNeeded(HealthListWidget dto) {
        if (dto.getEntityType() == null || dto.getEntityType() == EntityType.APPLICATION) {
            return false;
        }
        if (dto.getEntityType() == EntityType.DB_SERVER ||
                dto.getEntityType() == EntityType.MACHINE_INSTANCE) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns the entity class for the entity type or {@code null} if the entity type is not supported.
     */
    private Class getEntityClass() {
        if (entityType == null) {
            return null;
        }
        
        switch (entityType) {
        case APPLICATION:
            return ApplicationEntity.class;
        case APPLICATION_COMPONENT:
            return ApplicationComponentEntity.class;
        case APPLICATION_COMPONENT_NODE:
            return ApplicationComponentNodeEntity.class;
        case BUSINESS_TRANSACTION:
            return BusinessTransactionEntity.class;
        case POLICY:
            return PolicyEntity.class;
        default:
            String msg = String.format("EntityType %s is not supported.", entityType);
            logger.warning(msg);
            return null;
        }
    }
    
    /**
     * Returns the db servers for the given ids. It queries the db server list
     * instead of calling by db server id one by one. If there is an exception,
     * then returns null.
     * 
     * @param dbServerIds the dbserverids to query
     * @return the db servers else null for failures.
     */
    private Collection<DBServer> getDBServersById(Long accountId, Collection<Long> dbServerIds) {
        IDBMonService dbMonService = getDbMonService();
        // A failed query returns null instead, so the caller can keep the requested ids rather
        // than treat them all as missing.
        Collection<DBServer> dbServers = Collections.emptyList();
        
        try {
            if (accountId == null) {
                dbServers = dbMonService.dbServerStore().getByIds(dbServerIds);
            } else {
                dbServers = dbMonService.dbServerStore(accountId).getByIds(dbServerIds);
            }
        } catch (ServerException t) {
            logger.log(Level.WARNING, String.format("Could not find db servers %s in account %s", dbServerIds, accountId), t);
            return null;
        }
            
        return dbServers;
    }

    /**
     * Protected so a subclass can supply a different service instance.
     */
    protected IDBMonService getDbMonService() {
        return ContextImpl.getInstance().getGlobalBeanInstance(IDBMonService.class);
    }

}
