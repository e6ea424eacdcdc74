/*
 * Persists the Python error-detection settings of one application configuration and converts them
 * to and from the PythonErrorConfiguration DTO. doFromDTO copies each DTO value through a setter
 * and rebuilds the three child collections through inherited setters that take the EntityManager.
 * It then updates the owning configuration's change timestamp and calls setAllPropertyChanges.
 * doToDTO reads the same values back. The two Python-specific setters fire a property change
 * before assigning, and the collection getters give the base class the live mapped lists, while
 * redirect pages and custom loggers are always empty.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PythonErrorLevel;
import com.fenvetra.ee.controller.api.dto.PythonErrorConfiguration;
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
@Table(name = "python_error_configuration")
@MappedEntityType(EntityType.PYTHON_ERROR_CONFIGURATION)
public class PythonErrorConfigurationEntity extends AErrorConfigurationEntity<PythonErrorConfiguration> {

    /**
     * Ids come from the python_error_configuration row of the shared sequence table; with
     * allocationSize 1 no block of ids is reserved, so each new id costs one update of that row.
     */
    @TableGenerator(name = "python_error_configuration", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "python_error_configuration", initialValue = 0, allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "python_error_configuration")
    private Long id;

    @Column(name = "detect_python_errors", nullable = false)
    private boolean detectPythonErrors;

    @Enumerated(value = EnumType.STRING)
    @Column(name = "error_threshold", nullable = false)
    private PythonErrorLevel errorThreshold;

    /**
     * Inverse side of the link: the foreign key is owned by the pythonErrorConfiguration field of
     * ApplicationConfigurationEntity, so setting this field alone does not change the stored
     * relation. It is loaded lazily.
     */
    @OneToOne(mappedBy = "pythonErrorConfiguration", fetch = FetchType.LAZY)
    private ApplicationConfigurationEntity applicationConfiguration;

    /**
     * Cascade ALL plus Hibernate DELETE_ORPHAN means a pattern removed from this list is deleted
     * from the database, not just unlinked, and new patterns are saved with the owner.
     */
    @OneToMany(cascade = CascadeType.ALL)
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    @JoinTable(name = "python_error_configuration_ignore_exception_msg_p_map", joinColumns = @JoinColumn(name = "error_configuration_id"), inverseJoinColumns = @JoinColumn(name = "string_match_id"))
    private Collection<StringMatchEntity> ignoreExceptionMsgPatternsEntities = new ArrayList<StringMatchEntity>();

    @OneToMany(cascade = CascadeType.ALL)
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    @JoinTable(name = "python_error_configuration_ignore_logger_msg_pattern", joinColumns = @JoinColumn(name = "error_configuration_id"), inverseJoinColumns = @JoinColumn(name = "string_match_id"))
    private Collection<StringMatchEntity> ignoreLoggerMsgPatternsEntities = new ArrayList<StringMatchEntity>();

    /**
     * Same ownership as the pattern lists, expressed with JPA orphanRemoval instead of the
     * Hibernate annotation.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinTable(name = "python_error_configuration_http_error_return_code_map", joinColumns = @JoinColumn(name = "error_configuration_id"), inverseJoinColumns = @JoinColumn(name = "http_error_return_code_id"))
    private Collection<HTTPErrorReturnCodeEntity> httpErrorReturnCodes = new ArrayList<HTTPErrorReturnCodeEntity>();

    @Override
    protected PythonErrorConfiguration doToDTO() {
        PythonErrorConfiguration dto = new PythonErrorConfiguration();
        dto.setDetectPythonErrors(isDetectPythonErrors());
        dto.setErrorThreshold(getErrorThreshold());
        // The mark-transaction flag and the ignore lists come from inherited accessors; the lists
        // are built from the entity collections returned by the getters below.
        dto.setMarkTransactionAsErrorOnErrorMessageLog(isMarkTransactionAsErrorOnErrorMessageLog());
        dto.setIgnoreExceptions(getIgnoreExceptions());
        dto.setIgnoreExceptionMsgPatterns(getIgnoreExceptionMsgPatterns());
        dto.setIgnoreLoggerMsgPatterns(getIgnoreLoggerMsgPatterns());
        dto.setHttpErrorReturnCodes(getHttpErrorReturnCodes());

        return dto;
    }

    @Override
    protected void doFromDTO(PythonErrorConfiguration dto, EntityManager em, Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        setDetectPythonErrors(dto.isDetectPythonErrors());
        setErrorThreshold(dto.getErrorThreshold());
        setMarkTransactionAsErrorOnErrorMessageLog(dto.isMarkTransactionAsErrorOnErrorMessageLog());
        setIgnoreExceptions(dto.getIgnoreExceptions());
        setIgnoreExceptionMsgPatterns(dto.getIgnoreExceptionMsgPatterns(), em);
        setIgnoreLoggerMsgPatterns(dto.getIgnoreLoggerMsgPatterns(), em);
        setHttpErrorReturnCodes(dto.getHttpErrorReturnCodes(), em);
        // Runs after every setter, so the timestamp covers the whole update; the owning
        // ApplicationConfigurationEntity must already be linked, because the getter's result is
        // dereferenced directly.
        getApplicationConfiguration().updateConfigChangeTimestamp();
        setAllPropertyChanges();
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(final Long id) {
        this.id = id;
    }

    @Override
    public ApplicationConfigurationEntity getApplicationConfiguration() {
        return applicationConfiguration;
    }

    @Override
    void setApplicationConfiguration(final ApplicationConfigurationEntity applicationConfiguration) {
        this.applicationConfiguration = applicationConfiguration;
    }

    @Override
    protected Collection<StringMatchEntity> getIgnoreExceptionMsgPatternsEntities() {
        return ignoreExceptionMsgPatternsEntities;
    }

    @Override
    protected Collection<StringMatchEntity> getIgnoreLoggerMsgPatternsEntities() {
        return ignoreLoggerMsgPatternsEntities;
    }

    @Override
    protected Collection<ErrorRedirectPageEntity> getErrorRedirectPageEntities() {
        // Python has no redirect pages; Collections.emptyList is immutable, so code that tries to
        // add to it gets UnsupportedOperationException.
        return Collections.emptyList();  //No redirect pages
    }

    @Override
    protected Collection<HTTPErrorReturnCodeEntity> getHttpErrorReturnCodeEntities() {
        return httpErrorReturnCodes;
    }

    @Override
    protected Collection<CustomLoggerDefinitionEntity> getCustomLoggerDefinitionEntities() {
        return Collections.emptyList();
    }

    public boolean isDetectPythonErrors() {
        return detectPythonErrors;
    }

    public void setDetectPythonErrors(boolean detectPythonErrors) {
        // The event is fired before the field is assigned so that it can carry both the old and
        // the new value.
        firePropertyChange("detectPythonErrors", this.detectPythonErrors, detectPythonErrors);
        this.detectPythonErrors = detectPythonErrors;
    }

    public PythonErrorLevel getErrorThreshold() {
        return errorThreshold;
    }

    public void setErrorThreshold(PythonErrorLevel errorThreshold) {
        // As above, the old threshold is read before it is overwritten.
        firePropertyChange("errorThreshold", this.errorThreshold, errorThreshold);
        this.errorThreshold = errorThreshold;
    }

}
