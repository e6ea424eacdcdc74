/*
 * Persists an analytics dashboard as a scoped configuration whose JSON text lives in a separate
 * FileContentEntity linked one-to-one. doFromDTO copies the scoped fields through the parent class
 * and then attaches the content holder, and updateJsonContent writes the DTO's JSON bytes into it.
 * doToDTO reads those bytes back as a String.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.dashboard.AnalyticsDashboard;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;

import java.util.logging.Logger;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "analytics_dashboard")
public class AnalyticsDashboardEntity extends AScopedConfigEntity<AnalyticsDashboard> {

    private static final Logger LOGGER = Logger.getLogger(AnalyticsDashboardEntity.class.getName());

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "analytics_dashboard")
    @TableGenerator(name = "analytics_dashboard",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "analytics_dashboard",
            allocationSize = 1
    )
    private Long id;

    /**
     * Cascade ALL makes persist, merge and remove of the dashboard carry over to its content row.
     * The content is loaded lazily, when first accessed.
     */
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "json_content_id", nullable = false)
    private FileContentEntity jsonContent;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public FileContentEntity getJsonContent() {
        return jsonContent;
    }

    /**
     * A dashboard with no id yet gets a fresh, empty FileContentEntity. An existing one reuses the
     * content entity already stored under its id, so no second content row is created. If find
     * returns null for the id, the next line throws NullPointerException.
     */
    public void setJsonContent(EntityManager entityManager) {
        if (this.getId() == null) {
            this.jsonContent = new FileContentEntity();
        } else {
            AnalyticsDashboardEntity dashboard = entityManager.find(AnalyticsDashboardEntity.class, this.getId());
            this.jsonContent = dashboard.getJsonContent();
        }
    }

    @Override
    protected AnalyticsDashboard doToDTO() {
        AnalyticsDashboard dto = new AnalyticsDashboard();
        super.populate(dto);
        // The bytes are decoded with the platform default charset, the same one getBytes() uses in
        // updateJsonContent.
        dto.setDashboardJsonData(new String(this.getJsonContent().getContent()));
        return dto;
    }

    @Override
    protected void doFromDTO(AnalyticsDashboard dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
        // The content holder is attached after the parent copy so that updateJsonContent has an
        // entity to write into.
        this.setJsonContent(entityManager);
    }

    public void updateJsonContent(AnalyticsDashboard dto) throws InternalServerException {
        super.populate(dto);
        // Requires jsonContent to be set first, by setJsonContent or doFromDTO; otherwise this
        // throws NullPointerException. A null JSON string in the DTO also throws here.
        this.jsonContent.setContent(dto.getDashboardJsonData().getBytes());
    }
}
