/*
 * JPA entity for one row of analytics_bt_type_conversion_timestamp_config, holding the
 * application, the account and the change timestamp as non-null columns. doToDTO copies all four
 * fields, including id. doFromDTO copies the three data fields and leaves id to the generator.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.AnalyticsBTTypeConversionTimestampConfig;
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
 * Time of the last change to the BT type conversion configs of one application.
 */
@Entity
@Table(name = "analytics_bt_type_conversion_timestamp_config")
public class AnalyticsBTTypeConversionTimestampConfigEntity extends AEntity<AnalyticsBTTypeConversionTimestampConfig> {
    public static final String TABLE_NAME = "analytics_bt_type_conversion_timestamp_config";

    /**
     * Uses its own row in the shared sequence table, so its ids count separately from the
     * conversion config rows. allocationSize 1 advances seq_value by one per id.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "analytics_bt_type_conversion_timestamp_config")
    @TableGenerator(name = "analytics_bt_type_conversion_timestamp_config",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "analytics_bt_type_conversion_timestamp_config",
            allocationSize = 1
    )
    private Long id;

    @Column(name = "application_id", nullable = false)
    private Long applicationId;

    @Column(name = "account_id", nullable = false)
    private Long accountId;

    /**
     * doFromDTO copies a null timestamp without checking it, so this not-null column is the only
     * guard against one.
     */
    @Column(name = "config_change_timestamp", nullable = false)
    private Long configChangeTimestamp;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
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

    public Long getConfigChangeTimestamp() {
        return configChangeTimestamp;
    }

    public void setConfigChangeTimestamp(Long configChangeTimestamp) {
        this.configChangeTimestamp = configChangeTimestamp;
    }

    @Override
    protected AnalyticsBTTypeConversionTimestampConfig doToDTO() {
        AnalyticsBTTypeConversionTimestampConfig dto = new AnalyticsBTTypeConversionTimestampConfig();
        dto.setId(this.id);
        dto.setApplicationId(this.applicationId);
        dto.setAccountId(this.accountId);
        dto.setConfigChangeTimestamp(this.configChangeTimestamp);
        return dto;
    }

    @Override
    protected void doFromDTO(AnalyticsBTTypeConversionTimestampConfig source, EntityManager entityManager,
                             Optional acEntityForBatchInsert) throws IllegalObjectStateException {
        // The source id is ignored, so an entity that already has an id keeps it and only these
        // three fields change.
        setApplicationId(source.getApplicationId());
        setAccountId(source.getAccountId());
        setConfigChangeTimestamp(source.getConfigChangeTimestamp());
    }
}
