/*
 * Persists a log tail widget's file path, regex and node id. doFromDTO copies the three values
 * from the DTO after the base class handles the shared widget state, and doToDTO writes them onto
 * a new DTO after the inherited populate step.
 */
package com.appdynamics.platform.dashboard.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.LogTailWidget;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Table;

@Entity
@DiscriminatorValue("LOG_TAIL")
@Table(name = "log_tail_widget")
 public class LogTailWidgetEntity extends WidgetEntity<LogTailWidget> {

    /**
     * With no name given, the mapped column takes the field name, so renaming path or regex also
     * renames the column it expects.
     */
    @Column
    private String path;

    @Column
    private String regex;

    /**
     * Primitive, so an unset node id is stored and returned as 0.
     */
    @Column(name = "node_id")
    private long nodeId;

    @Override
    protected void doFromDTO(LogTailWidget dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
        throws IllegalObjectStateException {
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
        path=dto.getPath();
        // The regex is kept as a plain string; it is neither compiled nor validated here.
        regex=dto.getRegex();
        nodeId=dto.getNodeId();
    }

    @Override
    protected LogTailWidget doToDTO() {
        LogTailWidget logTailWidget = new LogTailWidget();
        populate(logTailWidget);

        logTailWidget.setPath(path);
        logTailWidget.setRegex(regex);
        logTailWidget.setNodeId(nodeId);

        return logTailWidget;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }
}
