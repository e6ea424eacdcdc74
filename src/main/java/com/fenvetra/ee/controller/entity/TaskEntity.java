/*
 * Persists a task that belongs either directly to an account, making it stand-alone, or to an
 * application whose account owns it. The setters keep the two owners mutually exclusive.
 * getAccount resolves the owner: the direct account first, then the application's account,
 * otherwise an IllegalStateException. doFromDTO looks up the application by the DTO's id unless
 * the task is stand-alone, then hands off to the base conversion. Every DTO produced here is
 * marked as the master copy.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.Task;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import javax.persistence.AssociationOverride;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * The inherited application column is made nullable because stand-alone tasks have no application.
 */
@Entity
@AssociationOverride(name = "application",
        joinColumns = @JoinColumn(name = "application_id", nullable = true))
@Table(name = "task")
public class TaskEntity extends ATaskEntity
{
    private static final long serialVersionUID = 1L;

    @TableGenerator(name = "task", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "task", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "task")
    private Long id;

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinTable(name = "task_property_mapping",
            joinColumns = @JoinColumn(name = "task_id"),
            inverseJoinColumns = @JoinColumn(name = "property_id"))
    private Collection<PropertyEntity> inputProperties = new ArrayList<>();

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinTable(name = "task_output_property_binding_mapping",
              joinColumns = @JoinColumn(name = "task_id"),
              inverseJoinColumns = @JoinColumn(name = "property_binding_id"))
    private Collection<PropertyBindingEntity> outputPropertyBindings = new ArrayList<>();

    /**
     * Set only on stand-alone tasks; application tasks leave it null and reach the account through
     * the application.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "account_id", nullable = true)
    private AccountEntity account;

    /**
     * Default empty constructor.
     */
    public TaskEntity()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Long getId()
    {
        return id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setId(final Long id)
    {
        this.id = id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<PropertyEntity> getInputProperties()
    {
        return inputProperties;
    }

    @Override
    protected Collection<PropertyBindingEntity> getOutputPropertyBindings() {
        return outputPropertyBindings;
    }

    public boolean isStandaloneTask() {
        return account!=null;
    }

    public boolean isApplicationTask() {
        return getApplication()!=null;
    }

    @Override
    public boolean isAssignedToAccount(AccountEntity account) {
        // getAccount() resolves to the task's own account or the application's owner
        return getAccount().equals(account);
    }

    @Override
    public boolean isAssignedToAccount(Long accountId) {
        // Objects.equals treats two nulls as equal, so a null argument matches an owner account
        // whose id is still null; getAccount() itself throws when no owner is set.
        return Objects.equals(getAccount().getId(), accountId);
    }

    @Override
    public AccountEntity getAccount()  {
        // A direct account takes precedence over the application's account.
        if (account!=null)
            return account;

        if (getApplication()!=null)
            return getApplication().getAccount();

        throw new IllegalStateException("task was not assigned to an account or an application");
    }

    public void setAccount(AccountEntity accountEntity) {
        // Once an application is set the account can no longer be set; passing null on a
        // stand-alone task clears the account and ends its stand-alone state.
        if (isApplicationTask()) throw new IllegalArgumentException("You cannot set the account on an application task!");

        this.account = accountEntity;
    }

    @Override
    public void setApplication(ApplicationEntity application) {
        // The reverse guard: a task with a direct account cannot be given an application.
        if (isStandaloneTask()) throw new IllegalArgumentException("You cannot set the application on a stand-alone task!");

        super.setApplication(application);
    }

    @Override
    protected void doFromDTO(Task dto, EntityManager entityManager, Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException
    {
        if (!isStandaloneTask()) {
            // EntityManager.find returns null when no application has this id, which leaves the
            // task with neither owner so getAccount() will throw; a null id makes find throw
            // IllegalArgumentException.
            setApplication(entityManager.find(ApplicationEntity.class, dto.getApplicationId()));
        }

        // The application is resolved first so the owner is in place when the base conversion
        // runs.
        super.doFromDTO(dto, entityManager, appOrComponentEntityForBatchInsert);
    }

    @Override
    protected Task doToDTO() {
        Task task = super.doToDTO();

        task.setMasterCopy(true);

        return task;
    }

}
