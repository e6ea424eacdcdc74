/*
 * Keeps a hierarchical config key as an embedded value: an agent type plus the type and id of the
 * attached entity. DTOs that extend AHierarchicalConfigObject read and write the key through its
 * typed accessors. Other DTOs are handled by reflection on public methods that must be named
 * getAttachedEntity/setAttachedEntity and getAgentType/setAgentType. getApplication follows the
 * key to the owning application.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AAppComponentConfigObject;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.AHierarchicalConfigObject;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.lang.reflect.Method;

import javax.persistence.Embedded;
import javax.persistence.EntityManager;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class AHierarchicalConfigEntity<T extends APersistentObject>
		extends APropertyChangeAuditingEntity<T> {
	/**
	 * Null until setHierarchicalConfigKey runs; populate and getApplication read it without a null
	 * check.
	 */
	@Embedded
    protected HierarchicalConfigKeyEmbeddable hierarchicalConfigKey;
	
	/**
	 * Writes the id and then the key parts onto the DTO, typed for hierarchical objects and by
	 * reflection for the rest.
	 */
	protected void populate(T dto) {
        dto.setId(this.getId());
        if (dto instanceof AHierarchicalConfigObject){
            HierarchicalConfigKey key = new HierarchicalConfigKey();
            key.setAgentType(this.hierarchicalConfigKey.getAgentType());
            key.setAttachedEntity(new EntityDefinition(this.hierarchicalConfigKey.getAttachedEntityType(),
                    this.hierarchicalConfigKey.getAttachedEntityId()));
            ((AHierarchicalConfigObject)dto).setHierarchicalConfigKey(key);
        } else {    // DTOs without a common base type get the key set by reflection
            try{
                // Looks up the DTO's runtime class by name so its public methods can be found.
                Class c = Class.forName(dto.getClass().getName());
                // The component id is set only for component-scoped config objects whose key is
                // attached to an application component.
                if(dto instanceof AAppComponentConfigObject && this.hierarchicalConfigKey.getAttachedEntityType() == EntityType.APPLICATION_COMPONENT){
                    // getMethod needs a public method whose parameter is the primitive long, so an
                    // overload taking Long would not match.
                    Method setApplicationComponentId = c.getMethod("setApplicationComponentId", long.class);
                    setApplicationComponentId.invoke(dto, this.hierarchicalConfigKey.getAttachedEntityId());
                }
                Method setAttachedEntity = c.getMethod("setAttachedEntity", EntityDefinition.class);
                Method setAgentType = c.getMethod("setAgentType", AgentType.class);
                setAttachedEntity.invoke(dto, new EntityDefinition(this.hierarchicalConfigKey.getAttachedEntityType(),
                        this.hierarchicalConfigKey.getAttachedEntityId()));
                setAgentType.invoke(dto, this.hierarchicalConfigKey.getAgentType());
            } catch (Exception e){
                throw new RuntimeException("Unable to set HierarchicalConfigurationKey by reflection", e);
            }
        }
    }
	
	@Override
    protected void doFromDTO(T dto, EntityManager em, Optional AppOrComponentEntityForBatchInsert)
                                                              throws IllegalObjectStateException {
    	
		// The key is the only thing this level reads from the DTO; subclasses copy their own
		// fields after calling this.
		setHierarchicalConfigKey(getHierarchicalConfigKey(dto,em));
    }
	
	/**
	 * Validation runs before the field is replaced, and each call installs a new embeddable rather
	 * than changing the old one.
	 */
	protected void setHierarchicalConfigKey(HierarchicalConfigKey hierarchicalConfigKey) {
		HierarchicalConfigKeyEmbeddable.validateHierarchicalConfigKey(hierarchicalConfigKey);
    	this.hierarchicalConfigKey =  new HierarchicalConfigKeyEmbeddable();
    	this.hierarchicalConfigKey.fromDTO(hierarchicalConfigKey);
    }
	
	/**
	 * Non-hierarchical DTOs use getAttachedEntity first. If that returns null, the method falls
	 * back to getApplicationComponentId, which must be positive. E.g. a null attached entity and
	 * component id 42 give a key for APPLICATION_COMPONENT 42, with the agent type of that
	 * component's type.
	 */
	public static HierarchicalConfigKey getHierarchicalConfigKey(APersistentObject dto, EntityManager em) {
		if (dto instanceof AHierarchicalConfigObject){
            AHierarchicalConfigObject hierarchicalDto = (AHierarchicalConfigObject)dto;
            return hierarchicalDto.getHierarchicalConfigKey();
        } // other DTOs expose the key parts through reflectively looked-up accessors
        else {
            try{
                Class c = Class.forName(dto.getClass().getName());
                Method getAttachedEntity = c.getMethod("getAttachedEntity");
                EntityDefinition entityDef = (EntityDefinition)getAttachedEntity.invoke(dto);
                if(entityDef == null){
                    Method getApplicationComponentId = c.getMethod("getApplicationComponentId");
                    // The cast unboxes the returned Long; a null return throws and is wrapped by
                    // the catch below.
                    long appCompId = (Long)getApplicationComponentId.invoke(dto);
                    if (appCompId > 0){
                        ApplicationComponentEntity entity = em.find(ApplicationComponentEntity.class,appCompId);
                        return new HierarchicalConfigKey(new EntityDefinition(EntityType.APPLICATION_COMPONENT, appCompId),entity.getComponentType().getAgentType());
                    } else{
                        // This exception is thrown inside the try, so the catch below wraps it
                        // again under the generic message.
                        throw new RuntimeException("Component id is not set");
                    }                    
                } else{
                    Method getAgentType = c.getMethod("getAgentType");
                    AgentType agentType = (AgentType)getAgentType.invoke(dto);
                    HierarchicalConfigKey key = new HierarchicalConfigKey();
                    key.setAgentType(agentType);
                    key.setAttachedEntity(entityDef);
                    return key;                
                }
            }catch (Exception e){
                throw new RuntimeException("One of the Hierarchical config key methods is not specified",e);
            }
        }                
    }
	
	public HierarchicalConfigKeyEmbeddable getHierarchicalConfigKey() {
        return hierarchicalConfigKey;
    }
	
	/**
	 * An APPLICATION key gives that application. An APPLICATION_COMPONENT key gives the
	 * application of that component. Any other entity type gives null.
	 */
	public ApplicationEntity getApplication(EntityManager entityManager){
        EntityType entityType = this.getHierarchicalConfigKey().toDTO().getAttachedEntity().getEntityType();
        long entityId = getHierarchicalConfigKey().toDTO().getAttachedEntity().getEntityId();
        if (entityType.equals(EntityType.APPLICATION)){
                return entityManager.find(ApplicationEntity.class,entityId);
        } else if (entityType.equals(EntityType.APPLICATION_COMPONENT)){
            ApplicationComponentEntity appComp = entityManager.find(ApplicationComponentEntity.class,entityId);
            return appComp.getApplication();
        } else{
            return null;
        }
    }	
} // class
