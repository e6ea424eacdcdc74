/*
 * JPA entity for one row of analytics_bt_type_conversion_config, with a generated id and non-null
 * columns for the field, its type, the config type, the gatherer config, the application, the
 * account and the deleted flag. doToDTO gives the full DTO with id and account. doToCompactDTO
 * gives only the three field-level values. doFromDTO fills every column except id from a DTO.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.AnalyticsBTTypeConversionConfig;
import com.fenvetra.ee.controller.api.dto.AnalyticsBTTypeConversionPersistenceConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * The analytics type a collected field (a method invocation data gatherer or an HTTP parameter,
 * told apart by configType) is converted to. apmConfigId names the gatherer config it belongs to.
 * Rows are soft-deleted through the deleted flag.
 */
@Entity
@Table(name = "analytics_bt_type_conversion_config")
public class AnalyticsBTTypeConversionPersistenceConfigEntity extends AEntity<AnalyticsBTTypeConversionPersistenceConfig> {
    public static final String TABLE_NAME = "analytics_bt_type_conversion_config";

    /**
     * The id comes from the row named analytics_bt_type_conversion_config in the shared sequence
     * table. With allocationSize 1, each new id advances seq_value by one and no block of ids is
     * held in memory.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "analytics_bt_type_conversion_config")
    @TableGenerator(name = "analytics_bt_type_conversion_config",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "analytics_bt_type_conversion_config",
            allocationSize = 1
    )
    private Long id;

    @Column(name = "field_name", nullable = false)
    private String fieldName;

    @Column(name = "field_type", nullable = false)
    private String fieldType;

    @Column(name = "config_type", nullable = false)
    private String configType;

    /**
     * Stored as a string, unlike the numeric application and account ids.
     */
    @Column(name = "apm_config_id", nullable = false)
    private String apmConfigId;

    @Column(name = "application_id", nullable = false)
    private Long applicationId;

    @Column(name = "account_id", nullable = false)
    private Long accountId;

    /**
     * A primitive boolean, so a fresh entity starts with false even before doFromDTO runs.
     */
    @Column(name = "deleted", nullable = false)
    private boolean deleted;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public String getApmConfigId() {
        return apmConfigId;
    }

    public void setApmConfigId(String apmConfigId) {
        this.apmConfigId = apmConfigId;
    }

    public Long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(Long applicationId) {
        this.applicationId = applicationId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    protected AnalyticsBTTypeConversionPersistenceConfig doToDTO() {
        // The constructor takes applicationId third, between fieldType and configType, not in
        // field order. The deleted flag is not carried into the DTO.
        AnalyticsBTTypeConversionPersistenceConfig dto =
                new AnalyticsBTTypeConversionPersistenceConfig(fieldName, fieldType, applicationId, configType, apmConfigId);
        dto.setId(this.id);
        dto.setAccountId(this.accountId);
        return dto;
    }

    /**
     * The form sent to agents: only the field, its type and the config type.
     */
    public AnalyticsBTTypeConversionConfig doToCompactDTO() {
        AnalyticsBTTypeConversionConfig dto = new AnalyticsBTTypeConversionConfig();
        dto.setFieldName(fieldName);
        dto.setFieldType(fieldType);
        dto.setConfigType(configType);
        return dto;
    }

    /**
     * A new row is never deleted; soft deletion is done by the DAO's bulk update.
     */
    @Override
    protected void doFromDTO(AnalyticsBTTypeConversionPersistenceConfig source, EntityManager entityManager,
                             Optional acEntityForBatchInsert) throws IllegalObjectStateException {
        // The source id is not copied, so the generator assigns one when this entity is persisted.
        // Every nullable=false column is set here.
        setFieldName(source.getFieldName());
        setFieldType(source.getFieldType());
        setConfigType(source.getConfigType());
        setApmConfigId(source.getApmConfigId());
        setApplicationId(source.getApplicationId());
        setAccountId(source.getAccountId());
        setDeleted(false);
    }
}
