/*
 * Maps a license_module_property row as a plain bean holding an account id, a module type name, a
 * property name and an optional value, with no conversion logic. The four-argument constructor
 * sets every column except id, which the table generator fills on insert. An entity built with the
 * no-argument constructor has accountId 0 until it is set.
 */
package com.fenvetra.ee.controller.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * One name/value property of a licence module attached to an account. The module is identified by
 * the name of its module type.
 */
@Entity
@Table(name = "license_module_property")
public class LicenseModulePropertyEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Ids come from the license_module_property row of the shared sequence table, one value per
     * insert because allocationSize is 1.
     */
    @Id
    @TableGenerator(name = "license_module_property", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "license_module_property", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "license_module_property")
    private Long id;

    /**
     * A plain id rather than a link to an account entity, so nothing here checks that the account
     * exists.
     */
    @Column(name = "account_id", nullable = false)
    private long accountId;

    @Column(name = "module_type", nullable = false)
    private String moduleType;

    @Column(name = "name", nullable = false)
    private String name;

    /**
     * The only nullable column, so a property may be stored with no value.
     */
    @Column(name = "value")
    private String value;

    public LicenseModulePropertyEntity() {
    }

    /**
     * Leaves id null so the generator assigns it on persist; the caller must not set it for a new
     * row.
     */
    public LicenseModulePropertyEntity(long accountId, String moduleType, String name, String value) {
        this.accountId = accountId;
        this.moduleType = moduleType;
        this.name = name;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
