/*
 * Persists the PHP error-detection settings of an application configuration and converts them to
 * and from the PhpErrorConfiguration DTO. doFromDTO copies each DTO value through setters that
 * fire property-change events, rebuilds the two message-pattern lists with the entity manager,
 * then marks the owning application configuration as changed. doToDTO reads the same values back.
 * The base class also asks for logger, HTTP return code and redirect page collections, which are
 * always empty here.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PhpErrorLevel;
import com.fenvetra.ee.controller.api.dto.PhpErrorConfiguration;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.hibernate.annotations.Cascade;

@Entity
@Table(name = "php_error_configuration")
@MappedEntityType(EntityType.PHP_ERROR_CONFIGURATION)
public class PhpErrorConfigurationEntity extends AErrorConfigurationEntity<PhpErrorConfiguration> {
    /**
     * Ids come from the php_error_configuration row of the shared sequence table, and with an
     * allocation size of 1 each new entity advances that row by exactly one.
     */
    @TableGenerator(name = "php_error_configuration", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "php_error_configuration", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "php_error_configuration")
    private Long id;
    @Column(name = "detect_php_errors", nullable = false)
    private boolean detectPhpErrors;
    /**
     * The constant's name is stored rather than its ordinal, so reordering PhpErrorLevel is
     * harmless but renaming a constant leaves existing rows without a match.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "error_threshold", nullable = false)
    private PhpErrorLevel errorThreshold;
    /**
     * This is the inverse side, so the foreign key lives on ApplicationConfigurationEntity's
     * phpErrorConfiguration mapping, and setting only this field does not change the stored link.
     */
    @OneToOne(mappedBy = "phpErrorConfiguration", fetch = FetchType.LAZY)
    private ApplicationConfigurationEntity applicationConfiguration;
    /**
     * Cascading all operations plus orphan deletion means a StringMatchEntity dropped from this
     * collection is deleted, not just unlinked.
     */
    @OneToMany(cascade = CascadeType.ALL)
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    @JoinTable(name = "php_error_configuration_ignore_exception_msg_p_map",
            joinColumns = @JoinColumn(name = "error_configuration_id"),
            inverseJoinColumns = @JoinColumn(name = "string_match_id"))
    private Collection<StringMatchEntity> ignoreExceptionMsgPatternsEntities = new ArrayList<StringMatchEntity>();
    /**
     * A separate join table from the exception-message list keeps the two pattern sets apart even
     * though both hold StringMatchEntity.
     */
    @OneToMany(cascade = CascadeType.ALL)
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    @JoinTable(name = "php_error_configuration_ignore_logger_msg_pattern",
            joinColumns = @JoinColumn(name = "error_configuration_id"),
            inverseJoinColumns = @JoinColumn(name = "string_match_id"))
    private Collection<StringMatchEntity> ignoreLoggerMsgPatternsEntities = new ArrayList<StringMatchEntity>();

    @Override
    protected PhpErrorConfiguration doToDTO() {
        PhpErrorConfiguration result = new PhpErrorConfiguration();
        result.setDetectPhpErrors(isDetectPhpErrors());
        result.setErrorThreshold(getErrorThreshold());
        result.setMarkTransactionAsErrorOnErrorMessageLog(isMarkTransactionAsErrorOnErrorMessageLog());
        result.setIgnoreExceptions(getIgnoreExceptions());
        result.setIgnoreExceptionMsgPatterns(getIgnoreExceptionMsgPatterns());
        result.setIgnoreLoggerMsgPatterns(getIgnoreLoggerMsgPatterns());
        return result;
    }

    @Override
    protected void doFromDTO(PhpErrorConfiguration dto, EntityManager manager, Optional parent)
            throws IllegalObjectStateException {
        // Each setter fires its change event before assigning, so the event's old value is the one
        // held before this call.
        setDetectPhpErrors(dto.isDetectPhpErrors());
        setErrorThreshold(dto.getErrorThreshold());
        setMarkTransactionAsErrorOnErrorMessageLog(dto.isMarkTransactionAsErrorOnErrorMessageLog());
        setIgnoreExceptions(dto.getIgnoreExceptions());
        // Unlike the scalar fields, the pattern lists are replaced through inherited setters that
        // also receive the entity manager.
        setIgnoreExceptionMsgPatterns(dto.getIgnoreExceptionMsgPatterns(), manager);
        setIgnoreLoggerMsgPatterns(dto.getIgnoreLoggerMsgPatterns(), manager);

        // The owning application configuration must already be linked, because a null link fails
        // here before the change events are collected.
        getApplicationConfiguration().updateConfigChangeTimestamp();
        setAllPropertyChanges();
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public ApplicationConfigurationEntity getApplicationConfiguration() {
        return applicationConfiguration;
    }

    @Override
    void setApplicationConfiguration(ApplicationConfigurationEntity applicationConfiguration) {
        this.applicationConfiguration = applicationConfiguration;
    }

    /**
     * The base class gets an immutable empty list for each of these three collections, so adding
     * to one throws UnsupportedOperationException.
     */
    @Override
    protected Collection<CustomLoggerDefinitionEntity> getCustomLoggerDefinitionEntities() {
        return Collections.emptyList();
    }

    @Override
    protected Collection<HTTPErrorReturnCodeEntity> getHttpErrorReturnCodeEntities() {
        return Collections.emptyList();
    }

    @Override
    protected Collection<ErrorRedirectPageEntity> getErrorRedirectPageEntities() {
        return Collections.emptyList();
    }

    @Override
    protected Collection<StringMatchEntity> getIgnoreExceptionMsgPatternsEntities() {
        return ignoreExceptionMsgPatternsEntities;
    }

    @Override
    protected Collection<StringMatchEntity> getIgnoreLoggerMsgPatternsEntities() {
        return ignoreLoggerMsgPatternsEntities;
    }

    public boolean isDetectPhpErrors() {
        return detectPhpErrors;
    }

    public void setDetectPhpErrors(boolean detectPhpErrors) {
        firePropertyChange("detectPhpErrors", Boolean.valueOf(this.detectPhpErrors), Boolean.valueOf(detectPhpErrors));
        this.detectPhpErrors = detectPhpErrors;
    }

    public PhpErrorLevel getErrorThreshold() {
        return errorThreshold;
    }

    public void setErrorThreshold(PhpErrorLevel errorThreshold) {
        // On a new entity the previous threshold in this event can be null.
        firePropertyChange("errorThreshold", this.errorThreshold, errorThreshold);
        this.errorThreshold = errorThreshold;
    }
}
