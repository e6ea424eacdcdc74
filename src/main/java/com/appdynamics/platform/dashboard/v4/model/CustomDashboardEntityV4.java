/*
 * JPA entity mapped to the custom_dashboard_v4 table, holding one named dashboard's stored content
 * with its owning account and the identities and times of creation and last change. It carries no
 * logic: the persistence provider fills in the id and version, and callers set the other fields
 * through the plain accessors before persisting or merging.
 */
package com.appdynamics.platform.dashboard.v4.model;

import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Version;

/**
 * A version 4 custom dashboard of an account. Its content is the dashboard JSON document, stored
 * as text; who created and last modified it, and when (epoch milliseconds), is kept beside it.
 */
@Entity
@Table(name = "custom_dashboard_v4")
public class CustomDashboardEntityV4 implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Ids come from the row keyed custom_dashboard_v4 in the shared sequence table. With
     * allocationSize 1, each new dashboard takes the next value of that row, and no block of ids
     * is held in memory.
     */
    @TableGenerator(name = "custom_dashboard_v4",
            table = "sequence",
            pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "custom_dashboard_v4",
            allocationSize = 1)
    @Id @GeneratedValue(strategy = GenerationType.TABLE, generator = "custom_dashboard_v4")
    private Long id;

    /**
     * Optimistic lock counter that the provider raises on each update. An update carrying an older
     * value than the row fails instead of overwriting a concurrent change, so setVersion should
     * only pass back a value that was read earlier.
     */
    @Version
    @Column(name = "version")
    private int version;

    @Column(name = "name", nullable = false)
    private String name;

    /**
     * Lazy fetch, so the account row is loaded on first access rather than together with the
     * dashboard.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "account_id", nullable = false)
    private AccountEntity account;

    @Lob
    @Column(name = "dashboard_content")
    private String dashboardContent;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "created_by", nullable = false)
    private IdentityEntity createdBy;

    /**
     * Primitive, so an entity that was never given a time holds 0 rather than null and still
     * satisfies the not-null column.
     */
    @Column(name = "created_on", nullable = false)
    private long createdOn;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "modified_by", nullable = false)
    private IdentityEntity modifiedBy;

    @Column(name = "modified_on", nullable = false)
    private long modifiedOn;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AccountEntity getAccount() {
        return account;
    }

    public void setAccount(AccountEntity account) {
        this.account = account;
    }

    public String getDashboardContent() {
        return dashboardContent;
    }

    public void setDashboardContent(String dashboardContent) {
        this.dashboardContent = dashboardContent;
    }

    public IdentityEntity getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(IdentityEntity createdBy) {
        this.createdBy = createdBy;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public IdentityEntity getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(IdentityEntity modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public long getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(long modifiedOn) {
        this.modifiedOn = modifiedOn;
    }
}
