/*
 * Base for configuration entities owned by one application. When the entity is built from a DTO,
 * the application comes from a batch-insert entity or from a lookup of the DTO's application id. A
 * batch entity may be an application itself or a component whose application is used. A property
 * change named "application" is then fired with the old and new application names. setApplication
 * rejects null and, for a persisted entity, any application other than the stored one. The
 * remaining methods answer whether the entity belongs to a given application or account, and their
 * static variants return false for a null entity.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.entity.ThreadLocalEntityManager;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.AAppConfigObject;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class AAppConfigEntity<T extends AAppConfigObject> extends AConfigEntity<T>
{
    /**
     * Unlike the component mapping, updatable is left at its default here. For a persisted entity,
     * setApplication rejects any application other than the stored one.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "application_id", nullable = false)
    private ApplicationEntity application;

    private static final long serialVersionUID = -890098919575740293L;

    public AAppConfigEntity()
    {
    }

    @Override
    protected void doFromDTO(T obj, EntityManager em, Optional appEntityForBatchInsert) throws IllegalObjectStateException
    {
        super.doFromDTO(obj, em, appEntityForBatchInsert);
        setApplicationEntity(em, obj.getApplicationId(), appEntityForBatchInsert);
    }

    /**
     * The name is captured before and after so the change event can report both. If the batch
     * entity is neither an ApplicationComponentEntity nor an ApplicationEntity, the application
     * stays unchanged and both names are equal. The batch path skips setApplication's checks. On
     * the lookup path, an unknown id gives null, which setApplication rejects.
     */
    void setApplicationEntity(EntityManager em, long aid, Optional aEntityForBatchInsert)
    {
        String oldName = this.application == null ? null : this.application.getName();

        if(aEntityForBatchInsert.isPresent())
        {
            if(aEntityForBatchInsert.get() instanceof ApplicationComponentEntity)
            {
                this.application = ((ApplicationComponentEntity) aEntityForBatchInsert.get()).getApplication();
            }
            else if(aEntityForBatchInsert.get() instanceof ApplicationEntity)
            {
                this.application = (ApplicationEntity) aEntityForBatchInsert.get();
            }

        }

        else
        {
            //we cannot allow this entity to become assigned to another application since the configuration will then refer to objects on the original app
            this.setApplication(em.find(ApplicationEntity.class, aid));
        }
        String newName = this.application == null ? null : this.application.getName();

        // Fired on every call, including when both names are equal.
        firePropertyChange("application", oldName, newName);
    }

    /**
     * The superclass is populated first, then the application id is added when an application is
     * set.
     */
    protected void populate(T dtoObj)
    {
        super.populate(dtoObj);

        //copy various persistence generated ids
        ApplicationEntity app = getApplication();
        if(app != null)
        {
            dtoObj.setApplicationId(app.getId());
        }
    }

    public ApplicationEntity getApplication()
    {
        return this.application;
    }

    public void setApplication(ApplicationEntity application)
    {
        //we cannot allow this entity to become dissociated from the application
        if(application == null)
        {
            throw new IllegalArgumentException("application is not specified");
        }


        this.application = application;

        // Only a persisted entity is compared with its stored row, loaded through the thread-local
        // EntityManager. A missing row, or one with a different application, throws.
        if(getId() != null)
        {
            @SuppressWarnings("unchecked")
            AAppConfigEntity<T> oldThis = ThreadLocalEntityManager.getEntityManager().find((Class<AAppConfigEntity<T>>) this.getClass(), this.getId());

            if(!this.isAssignedToSameApplication(oldThis))
            {
                throw new IllegalArgumentException("Cannot update the application to a different application");
            }
        }
    }

    /**
     * Only this overload checks its argument, returning false for null. All three overloads pass
     * the argument on and need a non-null application.
     */
    public boolean isAssignedToAccount(Long account)
    {
        if(account == null)
        {
            return false;
        }

        return getApplication().isAssignedToAccount(account);
    }
    
    public boolean isAssignedToAccount(AccountEntity account)
    {
        return getApplication().isAssignedToAccount(account);
    }

    public boolean isAssignedToAccount(AccountProto.Account account)
    {
        return getApplication().isAssignedToAccount(account);
    }

    public final boolean isAssignedToSameApplication(AAppConfigEntity<?> otherEntity)
    {
        if(otherEntity == null)
        {
            return false;
        }

        return isAssignedToApplication(otherEntity.getApplication());
    }

    /**
     * Returns false for null and compares with equalsAssumeSameEntityClass otherwise.
     */
    public final boolean isAssignedToApplication(ApplicationEntity otherApplication)
    {
        if(otherApplication == null)
        {
            return false;
        }

        return getApplication().equalsAssumeSameEntityClass(otherApplication);
    }

    /**
     * The static helpers return false for a null entity and otherwise delegate to the matching
     * instance method.
     */
    public static <E extends AAppConfigObject> boolean isEntityAssignedToAccount(AAppConfigEntity<E> entity, AccountEntity account)
    {
        return entity != null && entity.isAssignedToAccount(account);
    }

    public static <E extends AAppConfigObject> boolean isEntityAssignedToAccount(AAppConfigEntity<E> entity, Long account)
    {
        return entity != null && entity.isAssignedToAccount(account);
    }

    public static <E extends AAppConfigObject> boolean isEntityAssignedToApplication(AAppConfigEntity<E> entity, ApplicationEntity application)
    {
        return entity != null && entity.isAssignedToApplication(application);
    }
}
