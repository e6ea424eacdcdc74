/*
 * Maps a config definition to one application diagnostic data record in the
 * application_diagnostic_data_config_map table. Its ids come from the shared "sequence" table row
 * of the same name, reserved 100 at a time, and the other config definition state comes from
 * AConfigDefinitionEntity.
 */
package com.fenvetra.ee.controller.entity;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "application_diagnostic_data_config_map")
public class ApplicationDiagnosticDataConfigMapEntity extends AConfigDefinitionEntity {

    @TableGenerator(name = "application_diagnostic_data_config_map",
                    table = "sequence",
                    pkColumnName = "seq_name",
                    valueColumnName = "seq_value",
                    pkColumnValue = "application_diagnostic_data_config_map",
                    allocationSize = 100)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "application_diagnostic_data_config_map")
    private Long id;

    /**
     * Required link (nullable = false) that is loaded lazily; it can be set through the setter but
     * has no getter.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "application_diagnostic_data_id", nullable = false)
    private ApplicationDiagnosticDataEntity applicationDiagnosticData;

    public void setApplicationDiagnosticData(final ApplicationDiagnosticDataEntity applicationDiagnosticDataEntity) {
        this.applicationDiagnosticData = applicationDiagnosticDataEntity;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(final Long id) {
        this.id = id;
    }
}
