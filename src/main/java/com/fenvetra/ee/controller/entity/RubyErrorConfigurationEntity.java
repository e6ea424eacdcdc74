/*
 * Persists the Ruby error settings of one application configuration and converts them to and from
 * the RubyErrorConfiguration DTO. doFromDTO sets ignored exceptions, ignored exception-message
 * patterns, HTTP error return codes and two frame limits, then updates the owner's change
 * timestamp and calls setAllPropertyChanges. doToDTO reads the same values back. Patterns are
 * rebuilt through static helpers on AErrorConfigurationEntity, and return codes by the local
 * setHttpErrorReturnCodes, while logger patterns, custom loggers and redirect pages are always
 * empty.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.HttpErrorReturnCode;
import com.fenvetra.ee.controller.api.dto.RubyErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.util.string.ArrayEncoder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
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
@Table(name = "ruby_error_configuration")
@MappedEntityType(EntityType.RUBY_ERROR_CONFIGURATION)
public class RubyErrorConfigurationEntity extends ASimpleErrorConfigurationEntity<RubyErrorConfiguration> {

    /**
     * Ids come from the ruby_error_configuration row of the shared sequence table, one update per
     * new id.
     */
    @TableGenerator(name = "ruby_error_configuration", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "ruby_error_configuration", initialValue = 0, allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "ruby_error_configuration")
    private Long id;

    /**
     * Inverse side: the foreign key is owned by the rubyErrorConfiguration field of
     * ApplicationConfigurationEntity, so setting this field alone does not change the stored
     * relation.
     */
    @OneToOne(mappedBy = "rubyErrorConfiguration", fetch = FetchType.LAZY)
    private ApplicationConfigurationEntity applicationConfiguration;

    /**
     * Cascade ALL plus DELETE_ORPHAN: patterns removed from this list are deleted, and new ones
     * are saved with the owner.
     */
    @OneToMany(cascade = CascadeType.ALL)
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    @JoinTable(name = "ruby_error_configuration_ignore_exception_msg_p_map", joinColumns = @JoinColumn(name = "error_configuration_id"), inverseJoinColumns = @JoinColumn(name = "string_match_id"))
    private Collection<StringMatchEntity> ignoreExceptionMsgPatternsEntities = new ArrayList<StringMatchEntity>();

    /**
     * orphanRemoval deletes any return code dropped from this list, which is what
     * setHttpErrorReturnCodes relies on when it clears it.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinTable(name = "ruby_error_configuration_http_error_return_code_map", joinColumns = @JoinColumn(name = "error_configuration_id"), inverseJoinColumns = @JoinColumn(name = "http_error_return_code_id"))
    private Collection<HTTPErrorReturnCodeEntity> httpErrorReturnCodes = new ArrayList<HTTPErrorReturnCodeEntity>();

    @Override
    protected RubyErrorConfiguration doToDTO() {
        RubyErrorConfiguration dto = new RubyErrorConfiguration();
        dto.setIgnoreExceptions(getIgnoreExceptions());
        dto.setIgnoreExceptionMsgPatterns(getIgnoreExceptionMsgPatterns());
        dto.setHttpErrorReturnCodes(getHttpErrorReturnCodes());
        dto.setMaxFramesInRootCause(getMaxFramesInRootCause());
        dto.setStackTraceLineLimit(getStackTraceLineLimit());

        return dto;
    }

    @Override
    protected void doFromDTO(RubyErrorConfiguration dto, EntityManager em, Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        // Ignored exceptions take a round trip: the DTO array is turned into a string by
        // AErrorConfigurationEntity.getIgnoreExceptionString and back into an array by
        // ArrayEncoder.safeStringToStringArray before being stored.
        setIgnoreExceptions(ArrayEncoder.safeStringToStringArray(AErrorConfigurationEntity.getIgnoreExceptionString(dto.getIgnoreExceptions())));
        setIgnoreExceptionMsgPatterns(dto.getIgnoreExceptionMsgPatterns(), em);
        setHttpErrorReturnCodes(dto.getHttpErrorReturnCodes(), em);
        setMaxFramesInRootCause(dto.getMaxFramesInRootCause());
        setStackTraceLineLimit(dto.getStackTraceLineLimit());
        // Runs after every field is set; the owning configuration must already be linked, because
        // the getter's result is dereferenced directly.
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

    public StringMatch[] getIgnoreExceptionMsgPatterns() {
        // Converts the mapped entity collection through the static helper on
        // AErrorConfigurationEntity.
        return AErrorConfigurationEntity.stringMatchEmbeddablesToDTOs(getIgnoreExceptionMsgPatternsEntities());
    }

    protected void setIgnoreExceptionMsgPatterns(StringMatch[] ignoreExceptionMsgPatterns, EntityManager em) throws IllegalObjectStateException {
        Collection<StringMatchEntity> ignoreExceptionMsgPatternsEntities = getIgnoreExceptionMsgPatternsEntities();
        // The helper is given the live mapped collection rather than a new one, so whatever it
        // changes lands in the persisted list.
        AErrorConfigurationEntity.setIgnoreExceptionMsgPatterns(ignoreExceptionMsgPatterns, em, ignoreExceptionMsgPatternsEntities);
    }

    @Override
    protected Collection<HTTPErrorReturnCodeEntity> getHttpErrorReturnCodeEntities() {
        return httpErrorReturnCodes;
    }

    public HttpErrorReturnCode[] getHttpErrorReturnCodes() {
        Collection<HTTPErrorReturnCodeEntity> httpErrorReturnCodeEntities = getHttpErrorReturnCodeEntities();
        // AEntity.toDTOs converts each entity in the mapped collection to an HttpErrorReturnCode.
        return AEntity.toDTOs(httpErrorReturnCodeEntities, HttpErrorReturnCode.class);
    }

    protected void setHttpErrorReturnCodes(HttpErrorReturnCode[] httpErrorReturnCodes, EntityManager em) throws IllegalObjectStateException {
        Collection<HTTPErrorReturnCodeEntity> httpErrorReturnCodeEntities = getHttpErrorReturnCodeEntities();
        // Clearing first makes this a full replacement, and orphanRemoval deletes the cleared
        // entities on flush; a null array therefore leaves the list empty.
        httpErrorReturnCodeEntities.clear();
        if (httpErrorReturnCodes == null) {
            return;
        }
        // Holds the names seen so far; a duplicate is detected when HashSet.add returns false.
        Set<String> uniqueNames = new HashSet<String>();
        for (HttpErrorReturnCode httpErrorReturnCode : httpErrorReturnCodes) {
            HTTPErrorReturnCodeEntity codeEntity = new HTTPErrorReturnCodeEntity();
            codeEntity.fromDTO(httpErrorReturnCode, em);
            // Checked after fromDTO, so a DTO conversion error surfaces first. Example: names 404,
            // 500, 404 – the first two are merged and added, the third throws
            // IllegalArgumentException, and the list keeps the two added before it.
            if (!uniqueNames.add(httpErrorReturnCode.getName())) {
                throw new IllegalArgumentException(httpErrorReturnCode.getName() + " http error return code is already defined");
            }
            // merge returns the managed instance; that one, not the argument, is added so the
            // collection holds managed entities.
            codeEntity = em.merge(codeEntity);
            httpErrorReturnCodeEntities.add(codeEntity);
        }
    }

    @Override
    protected Collection<StringMatchEntity> getIgnoreLoggerMsgPatternsEntities() {
        // Ruby has no logger message patterns; the immutable empty list rejects additions.
        return Collections.emptyList();
    }

    @Override
    protected Collection<CustomLoggerDefinitionEntity> getCustomLoggerDefinitionEntities() {
        // No custom logger definitions for Ruby.
        return Collections.emptyList();
    }

    @Override
    protected Collection<ErrorRedirectPageEntity> getErrorRedirectPageEntities() {
        // No redirect pages for Ruby.
        return Collections.emptyList();
    }
}
