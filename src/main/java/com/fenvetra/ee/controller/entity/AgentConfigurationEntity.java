package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PropertyType;
import com.fenvetra.ee.controller.api.dto.AgentConfiguration;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.Property;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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

/**
 * Entity to manage agent configurations
 */
@Entity
@Table(name="agent_configuration")
@MappedEntityType(value=EntityType.AGENT_CONFIGURATION)
public class AgentConfigurationEntity extends AGlobalHierarchicalConfigEntity<AgentConfiguration>
{
    /**
     * Ids come from the shared sequence table, one value per allocation.
     */
    @Id
    @GeneratedValue(strategy=GenerationType.TABLE, generator="agent_configuration")
    @TableGenerator(name="agent_configuration", table="sequence",
            pkColumnName="seq_name", valueColumnName="seq_value",
            pkColumnValue="agent_configuration", allocationSize=1 )
    private Long id;
    
    /**
     * With DELETE_ORPHAN, a property removed from this collection is deleted, so clear() or an
     * iterator remove drops its row.
     */
    @OneToMany(cascade=CascadeType.ALL)
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    @JoinTable(name="agent_configuration_property_mapping", joinColumns={ @JoinColumn(name="agent_configuration_id") }, inverseJoinColumns={ @JoinColumn(name="property_id") })
    private Collection<PropertyEntity> agentConfiguration = new ArrayList<PropertyEntity>();

    @OneToMany(cascade=CascadeType.ALL)
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    @JoinTable(name="agent_configuration_property_definition_mapping", joinColumns={ @JoinColumn(name="agent_configuration_id") }, inverseJoinColumns={ @JoinColumn(name="property_definition_id") })
    private Collection<PropertyDefinitionEntity> agentConfigurationPropertyDefinitions = new ArrayList<PropertyDefinitionEntity>();
    
    /**
     * @return the agent configuration property collection
     */
    public Collection<PropertyEntity> getAgentConfiguration()
    {
        return agentConfiguration;
    }

    /**
     * One pair per stored property, in collection order; duplicate names are not merged.
     */
    public NameValuePair[] getAgentConfigurationAsNameValuePairs()
    {
        NameValuePair[] values = new NameValuePair[agentConfiguration.size()];
        int i=0;
        for (PropertyEntity property : agentConfiguration)
        {
            values[i++] = new NameValuePair(property.getDefinition().getName(), property.getStringValue());
        }
        return values;
    }

    /**
     * Sets new set of agent configuration properties
     * @param properties properties to set
     * @param entityManager the entity manager
     * @param appEntityForBatchInsert the application entity when inserting in batch
     * @throws IllegalObjectStateException 
     * @throws IllegalOperationException 
     */
    public void setAgentConfiguration(Property[] properties, EntityManager entityManager, Optional appEntityForBatchInsert) throws IllegalObjectStateException, IllegalOperationException
    {
        //Create a deep copy of the property DTOs to avoid them to be modified
        properties = PropertyCopyUtil.deepcopy(properties);
        //Fire any property changes for the new config properties
        firePropertyChangesIfNeeded(properties);

        // Replaces all definitions first. Their ids and versions are written back into the
        // definition DTOs before the property entities are built from them.
        Collection<PropertyDefinitionEntity> definitionEntities = this.setAgentConfigurationPropertyDefinitions(Property.getPropertyDefinitionsOfProperties(properties), true, entityManager, appEntityForBatchInsert);
        Long accountId = getAccountId(entityManager, appEntityForBatchInsert);
        List<PropertyEntity> propertyEntities = PropertyEntity.fromDTOs(properties, definitionEntities, accountId, entityManager);
        
        // Clearing then adding deletes the previous property rows through orphan removal.
        agentConfiguration.clear();
        agentConfiguration.addAll(propertyEntities);
        this.updateConfigChangeTimestamp();
    }
    

    /**
     * Fire property changes events if any of the properties have been updated
     * @param newProperties the new properties
     */
    private void firePropertyChangesIfNeeded(Property[] newProperties)
    {
        // An empty current configuration, such as the first set, fires no events.
        if (agentConfiguration.size() == 0)
            return;

        Map<String, PropertyEntity> propertyNameObjectMap = new HashMap<String, PropertyEntity>();

        //Build a map between present property names and values
        for (PropertyEntity propertyEntity : agentConfiguration)
        {
            propertyNameObjectMap.put(propertyEntity.getDefinition().getName(), propertyEntity);
        }

        // Names present before but missing from the new set fire nothing; new names fire with a
        // null old value.
        for (Property newProperty : newProperties)
        {
            String propertyName = newProperty.getDefinition().getName();
            String newValue = newProperty.getStringValue();
            PropertyEntity oldEntity = propertyNameObjectMap.get(propertyName);
            String oldValue = oldEntity == null ? null : oldEntity.getStringValue();
            firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    /**
     * Get the account id, from the batch insert application entity if present
     * @param entityManager the entity manager
     * @param appEntityForBatchInsert the application entity when inserting in batch
     * @return the account id, may be <code>null</code>
     * @throws IllegalOperationException
     */
    private Long getAccountId(EntityManager entityManager, Optional appEntityForBatchInsert) throws IllegalOperationException
    {
        // During batch insert, the account is read from the supplied application entity instead of
        // through the entity manager.
        if (appEntityForBatchInsert.isPresent())
        {
            // The raw Optional must hold an ApplicationEntity.
            ApplicationEntity appEntity = (ApplicationEntity) appEntityForBatchInsert.get();
            // the account may not be set, hence the accountId may be null.
            Long accountId = appEntity.getAccount() != null ? appEntity.getAccount().getId() : null;
            return accountId;
        }
        return getAccountId(entityManager);
    }

    /**
     * @return the agent configuration property definitions collection
     */
    public Collection<PropertyDefinitionEntity> getAgentConfigurationPropertyDefinitions()
    {
        return agentConfigurationPropertyDefinitions;
    }

    /**
     * Add property to agent configuration
     * @param property property to add
     * @param entityManager the entity manager
     * @throws IllegalOperationException 
     * @throws IllegalObjectStateException 
     */
    private void addAgentConfigurationNoChecks(Property property, EntityManager entityManager) throws IllegalObjectStateException, IllegalOperationException
    {
        // Existing definitions are kept (false) and no duplicate or FILE checks run here; the
        // public callers do them first.
        Property[] properties = new Property[]{property};
        Collection<PropertyDefinitionEntity> definitionEntities = this.setAgentConfigurationPropertyDefinitions(Property.getPropertyDefinitionsOfProperties(properties), false, entityManager, Optional.absent());
        List<PropertyEntity> propertyEntities = PropertyEntity.fromDTOs(properties, definitionEntities, this.getAccountId(entityManager), entityManager);
        agentConfiguration.addAll(propertyEntities);
        this.updateConfigChangeTimestamp();
    }
    
    /**
     * Update existing property of agent configuration
     * @param property property to update
     * @param entityManager the entity manager
     * @throws IllegalOperationException 
     * @throws IllegalObjectStateException 
     */
    public void updateAgentConfigurationProperty(Property property, EntityManager entityManager) throws IllegalOperationException, IllegalObjectStateException
    {
        //Note that the DTO changes the id of the property
        property = property.copy();
        PropertyDefinition propertyDef = property.getDefinition();
        String propertyName = propertyDef.getName();
        Collection<PropertyEntity> propertyEntities = this.getAgentConfiguration();
        PropertyEntity propertyToUpdate = PropertyEntity.getPropertyByName(propertyEntities, propertyName);
        if (propertyToUpdate == null )
        {
            throw new IllegalOperationException("no agent configuration property exists with name [" + propertyName + "]");
        }
        PropertyDefinitionEntity definitionEntity = propertyToUpdate.getDefinition();
        // The stored definition's type decides, so an existing FILE property cannot be changed
        // through this method.
        if (definitionEntity.getType() == PropertyType.FILE)
        {
            HierarchicalConfigKeyEmbeddable key = this.getHierarchicalConfigKey();
            throw new IllegalObjectStateException("Could not update " + key.getAttachedEntityType() + " [id:" + key.getAttachedEntityId() + "] agent configuration property [" + propertyName + "] " +
            "since the property is of type [" + PropertyType.FILE + "]");
        }

        // Fire a property change event for the updated property if needed
        this.firePropertyChange(propertyName, propertyToUpdate.getStringValue(), property.getStringValue());
        // Remove the existing property definition and property and create new ones.
        Iterator<PropertyDefinitionEntity> defIter = agentConfigurationPropertyDefinitions.iterator();
        // Only the first definition and the first property with the name are removed; re-adding
        // then creates fresh rows, and orphan removal deletes the old ones.
        while (defIter.hasNext())
        {
            PropertyDefinitionEntity def = defIter.next();
            if (def.getName().equals(propertyName))
            {
                defIter.remove();
                break;
            }
        }
        Iterator<PropertyEntity> propIter = agentConfiguration.iterator();
        while (propIter.hasNext())
        {
            PropertyEntity prop = propIter.next();
            if (prop.getDefinition().getName().equals(propertyName))
            {
                propIter.remove();
                break;
            }
        }
        this.addAgentConfigurationNoChecks(property, entityManager);
    }

    /**
     * Add property to agent configuration
     * @param property property to add
     * @param entityManager the entity manager
     * @throws IllegalOperationException 
     * @throws IllegalObjectStateException 
     */
    public void addAgentConfigurationProperty(Property property, EntityManager entityManager) throws IllegalObjectStateException, IllegalOperationException
    {
        //Note that the DTO changes the id of the property
        property = property.copy();
        PropertyDefinition propertyDef = property.getDefinition();
        String propertyName = propertyDef.getName();
        HierarchicalConfigKeyEmbeddable key = this.getHierarchicalConfigKey();
        // Duplicates are detected by definition name, not by id.
        if (PropertyDefinitionEntity.getDefinitionByName(agentConfigurationPropertyDefinitions, propertyName) != null)
        {
            throw new IllegalObjectStateException("Could not add agent configuration property [" + propertyName + "] to " + key.getAttachedEntityType() + " [id:" + key.getAttachedEntityId() + "] " +
            		"since a property with that name already exists");
        }
        // Here the incoming definition's type is checked, since no stored property exists yet.
        if (propertyDef.getType() == PropertyType.FILE)
        {
            throw new IllegalObjectStateException("Could not add agent configuration property [" + propertyName + "] to " + key.getAttachedEntityType() + " [id:" + key.getAttachedEntityId() + "] " +
            "since the property is of type [" + PropertyType.FILE + "]");
        }
        this.addAgentConfigurationNoChecks(property, entityManager);
    }
    
    /**
     * Sets new set of agent configuration property definitions
     * @param definitions property definitions to set
     * @param removeExistingDefinitions whether the existing definitions are cleared first
     * @param entityManager the entity manager
     * @param appEntityForBatchInsert the application entity when inserting in batch
     * @return the merged property definitions
     * @throws IllegalOperationException 
     * @throws IllegalObjectStateException 
     */
    public Collection<PropertyDefinitionEntity> setAgentConfigurationPropertyDefinitions(PropertyDefinition[] definitions, boolean removeExistingDefinitions, EntityManager entityManager, Optional appEntityForBatchInsert) throws IllegalObjectStateException, IllegalOperationException
    {
        // Resolves the account before the definitions are converted, because conversion needs it.
        Long accountId = getAccountId(entityManager, appEntityForBatchInsert);
        Collection<PropertyDefinitionEntity> definitionEntities = PropertyDefinitionEntity.fromDTOs(definitions, accountId, entityManager);
        if (removeExistingDefinitions)
        {
            agentConfigurationPropertyDefinitions.clear();
        }
        Collection<PropertyDefinitionEntity> mergedPropertyDefinitions = new ArrayList<PropertyDefinitionEntity>();
        int i=0;
        for (PropertyDefinitionEntity definition : definitionEntities)
        {
        	// In batch mode ids are taken straight from the sequence and nothing is merged;
        	// otherwise the managed instance returned by merge replaces the loop variable.
        	if (appEntityForBatchInsert.isPresent()) {
        		definition.setId(AEntity.getNextSequenceId(PropertyDefinitionEntity.class, entityManager));
        	} else {
        		definition = entityManager.merge(definition);
        	}
            // Relies on the entities matching the DTO array in order and length. For example,
            // entity 2 writes its id and version back into definitions[2].
            definitions[i].setId(definition.getId());
            definitions[i].setVersion(definition.getVersion());
            i++;
            agentConfigurationPropertyDefinitions.add(definition);
            mergedPropertyDefinitions.add(definition);
        }
        return mergedPropertyDefinitions;
    }

    /**
     * Get the account id for the attached entity.
     * @param entityManager the entity manager
     * @return the account id, may be <code>null</code>
     * @throws IllegalOperationException
     */
    public Long getAccountId(EntityManager entityManager) throws IllegalOperationException
    {
        HierarchicalConfigKeyEmbeddable key = this.getHierarchicalConfigKey();

        // A component uses its application's account, a node reports its own, and any other
        // attached type throws.
        switch (key.getAttachedEntityType())
        {
            case APPLICATION:
                ApplicationEntity appEntity  = entityManager.find(ApplicationEntity.class, key.getAttachedEntityId());
                // the account may not be set, hence the accountId may be null.
                Long accountId = appEntity.getAccount() != null ? appEntity.getAccount().getId() : null;
                return accountId;

            case APPLICATION_COMPONENT:
                ApplicationComponentEntity appCompEntity  = entityManager.find(ApplicationComponentEntity.class, key.getAttachedEntityId());
                appEntity = appCompEntity.getApplication();
                accountId = appEntity.getAccount() != null ? appEntity.getAccount().getId() : null;
                return accountId;

            case APPLICATION_COMPONENT_NODE:
                ApplicationComponentNodeEntity nodeEntity  = entityManager.find(ApplicationComponentNodeEntity.class, key.getAttachedEntityId());
                return nodeEntity.getAccountId();

            default:
                throw new IllegalOperationException("Attempting to get Account for type of entity that has no associated account");
        }
    }
    
    public long getAgentConfigurationChangeTimestamp()
    {
        return this.getConfigChangeTimestamp();
    }
    
    public void setAgentConfigurationChangeTimestamp()
    {
        this.updateConfigChangeTimestamp();
    }

    @Override
    protected AgentConfiguration doToDTO()
    {
        AgentConfiguration dto = new AgentConfiguration();
        super.populate(dto);
        dto.setProperties(AEntity.toDTOs(agentConfiguration, Property.class));
        return dto;
    }
    
    @Override
    public void doFromDTO(AgentConfiguration dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException
    {
    	// Base fields are applied first; setAgentConfiguration then reads the hierarchical config
    	// key to resolve the account.
    	super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
        try
        {
            setAgentConfiguration(dto.getProperties(), entityManager, AppOrComponentEntityForBatchInsert);
        }
        catch (IllegalOperationException e)
        {
            // Wrapped because this override may only throw IllegalObjectStateException.
            throw new IllegalObjectStateException(e);
        }
    }

    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public void setId(Long id)
    {
        this.id = id;
    }
}
