/*
 * Stores one hierarchical analytics configuration together with its list of log appender
 * configurations, and converts between it and its DTO. In doFromDTO the superclass copies the
 * shared fields first. The DTO's appender array is then read as a list, and each element is turned
 * into an entity and merged through the EntityManager. The owned list is then emptied and refilled
 * with the managed results. doToDTO maps each stored appender back to a DTO and sets them as an
 * array. The list object itself is kept throughout, so the persistence provider keeps tracking the
 * same collection.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AnalyticsHierarchicalConfiguration;
import com.fenvetra.ee.controller.api.dto.AppenderConfiguration;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.hibernate.annotations.Cascade;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Table(name=AnalyticsHierarchicalConfigEntity.TABLE_NAME)
@MappedEntityType(EntityType.ANALYTICS_HIERARCHICAL_CONFIGURATION)
public class AnalyticsHierarchicalConfigEntity extends AGlobalHierarchicalConfigEntity<AnalyticsHierarchicalConfiguration>
{
    private static final Logger log = LoggerFactory.getLogger(AnalyticsHierarchicalConfigEntity.class);
    public static final String TABLE_NAME = "analytics_hierarchical_config";
    public static final String LOG_GUID_MAPPING_TABLE_NAME = "analytics_log_guid_mapping";
    public static final String ANALYTICS_CONFIGURATION_ID = "analytics_config_id";
    public static final String LOG_GUID_PATTERN_CONFIG_ID = "log_guid_config_id";

    @Id
    @TableGenerator(
            name="analytics_hierarchical_config", 
            table="sequence", 
            pkColumnName="seq_name", 
            valueColumnName="seq_value", 
            pkColumnValue="analytics_hierarchical_config", 
            allocationSize=1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "analytics_hierarchical_config")
    private Long id;

    /**
     * Appenders are linked through a join table. Cascade ALL, the Hibernate DELETE cascade and
     * orphan removal together delete an appender when it is dropped from the list or when this
     * entity is deleted.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @Cascade(value = org.hibernate.annotations.CascadeType.DELETE)
    @JoinTable(name=LOG_GUID_MAPPING_TABLE_NAME,
               joinColumns = @JoinColumn(name=ANALYTICS_CONFIGURATION_ID),
               inverseJoinColumns = @JoinColumn(name=LOG_GUID_PATTERN_CONFIG_ID)
            )
    private List<AppenderConfigurationEntity> appenderConfigurations = new ArrayList<AppenderConfigurationEntity>();

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public List<AppenderConfigurationEntity> getAppenderConfigurations() {
        return appenderConfigurations;
    }

    /**
     * Clears and refills the list in place instead of replacing it, so orphan removal can see the
     * removed elements on the tracked collection. A null or empty input leaves no appenders.
     */
    public void setAppenderConfigurations(List<AppenderConfiguration> appenderConfigurations, EntityManager entityManager) {
        this.appenderConfigurations.clear();
        this.appenderConfigurations.addAll(getEntityList(appenderConfigurations, entityManager));
    }
    
    @SuppressWarnings("rawtypes")
    @Override
    public void doFromDTO(AnalyticsHierarchicalConfiguration dto, EntityManager entityManager, Optional appEntityForBatchImport) throws IllegalObjectStateException
    {
        super.doFromDTO(dto, entityManager, appEntityForBatchImport);
        setAppenderConfigurations(getAppenderConfigurations(dto), entityManager);
    }

    @Override
    protected AnalyticsHierarchicalConfiguration doToDTO()
    {
    	AnalyticsHierarchicalConfiguration dto = new AnalyticsHierarchicalConfiguration();
        super.populate(dto);
        // The array is sized to the list, so toArray fills it directly. Zero appenders give an
        // empty array, not null.
        dto.setLogAppenderConfigurations(getDTOList(appenderConfigurations).toArray(new AppenderConfiguration[appenderConfigurations.size()]));
        return dto;
    }
    
    /**
     * A null list gives an empty DTO list instead of failing.
     */
    private static List<AppenderConfiguration> getDTOList(List<AppenderConfigurationEntity> entityList) {
    	List<AppenderConfiguration> dtoList = new ArrayList<AppenderConfiguration>();
    	if (entityList == null) {
    		return dtoList;
    	}
    	
        for (AppenderConfigurationEntity entity : entityList) {
        	dtoList.add(entity.toDTO());
        }
        
        return dtoList;
    }
    
    /**
     * Each DTO becomes a new entity. A nonzero id carries the id and version over, while an id of
     * 0 leaves them unset, so the merge inserts a new row. For example, an input with ids 0 and 7
     * produces one new row and one update of row 7. A null list yields no entities.
     */
    private static List<AppenderConfigurationEntity> getEntityList(List<AppenderConfiguration> configList, EntityManager entityManager) {
    	List<AppenderConfigurationEntity> entityList = new ArrayList<AppenderConfigurationEntity>();
    	if (configList == null) {
    		return entityList;
    	}

        for (AppenderConfiguration config : configList) {
        	AppenderConfigurationEntity entity = new AppenderConfigurationEntity();
            if (config.getId() != 0L) {
                entity.setId(config.getId());
                entity.setVersion(config.getVersion());
            }

            entity.setFrameworkName(config.getFrameworkName());
            entity.setAppenderName(config.getAppenderName());
            entity.setAppenderPattern(config.getAppenderPattern());
            // The return value of merge is added, not the argument. merge returns the managed
            // instance, while the object passed in stays detached.
            entityList.add(entityManager.merge(entity));
        }
        
        return entityList;
    }
    
    /**
     * A null array becomes an empty list. Otherwise Arrays.asList gives a fixed-size view backed
     * by the DTO's array, which here is only read.
     */
    private static List<AppenderConfiguration> getAppenderConfigurations(AnalyticsHierarchicalConfiguration dto) {
    	List<AppenderConfiguration> appenderConfigurations = new ArrayList<AppenderConfiguration>();
    	if (dto.getLogAppenderConfigurations() != null) {
    		appenderConfigurations = Arrays.asList(dto.getLogAppenderConfigurations());
    	}
    	return appenderConfigurations;
    }

    @Override
    public String toString() {
        return "AnalyticsHierarchicalConfigEntity{" +
                "id=" + id +
                ", appenderConfigurations=" + appenderConfigurations +
                '}';
    }
}
