/*
 * Persists an application's Node.js error configuration and converts it to and from the
 * NodeJsErrorConfiguration DTO. Ignored message patterns and HTTP error return codes live in their
 * own tables, linked through join tables and owned by this row through cascades. The logger
 * patterns, custom loggers and redirect pages requested by the overridden getters always come back
 * empty. doFromDTO replaces every field from the DTO, then updates the parent application
 * configuration's change timestamp; the parent owns the one-to-one link.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.HttpErrorReturnCode;
import com.fenvetra.ee.controller.api.dto.NodeJsErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.util.string.ArrayEncoder;

import java.beans.PropertyChangeEvent;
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
@Table(name = "nodejs_error_configuration")
@MappedEntityType(EntityType.NODEJS_ERROR_CONFIGURATION)
public class NodeJsErrorConfigurationEntity extends ASimpleErrorConfigurationEntity<NodeJsErrorConfiguration>
{

    /**
     * With allocationSize 1, each new id is a separate read and update of the sequence row keyed
     * nodejs_error_configuration, and no block of ids is reserved ahead.
     */
    @TableGenerator(name="nodejs_error_configuration", table="sequence",
                    pkColumnName="seq_name", valueColumnName="seq_value",
                    pkColumnValue="nodejs_error_configuration", allocationSize=1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator="nodejs_error_configuration")
    private Long id;

    /**
     * parent ApplicationConfigurationEntity
     */
    @OneToOne(mappedBy = "nodeJSErrorConfiguration", fetch=FetchType.LAZY)
    private ApplicationConfigurationEntity applicationConfiguration;

    /**
     * The Hibernate DELETE_ORPHAN cascade deletes the row of any StringMatchEntity removed from
     * this collection; the join table holds only the id pairs.
     */
    @OneToMany(cascade={CascadeType.ALL})
    @Cascade(value=org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    @JoinTable(name="nodejs_error_configuration_ignore_exception_msg_p_map", joinColumns=@JoinColumn(name="error_configuration_id"), inverseJoinColumns=@JoinColumn(name="string_match_id"))
    private Collection<StringMatchEntity> ignoreExceptionMsgPatternsEntities = new ArrayList<StringMatchEntity>();

    /*
     * HTTPErrorReturnCodeEntity
    */

    @OneToMany(cascade={CascadeType.ALL}, orphanRemoval = true)
    @JoinTable(name="nodejs_error_configuration_http_error_return_code_map", joinColumns=@JoinColumn(name="error_configuration_id"), inverseJoinColumns=@JoinColumn(name="http_error_return_code_id"))
    private Collection<HTTPErrorReturnCodeEntity> httpErrorReturnCodes = new ArrayList<HTTPErrorReturnCodeEntity>();

    /**
     * Builds a fresh DTO from the inherited scalar fields and the two linked collections, with
     * each collection turned into a DTO array.
     */
    @Override
    protected NodeJsErrorConfiguration doToDTO()
    {
        NodeJsErrorConfiguration errorConfiguration = new NodeJsErrorConfiguration();
        errorConfiguration.setIgnoreExceptions(this.getIgnoreExceptions());
        errorConfiguration.setIgnoreExceptionMsgPatterns(this.getIgnoreExceptionMsgPatterns());
        errorConfiguration.setHttpErrorReturnCodes(this.getHttpErrorReturnCodes());
        errorConfiguration.setMaxFramesInRootCause(this.getMaxFramesInRootCause());
        errorConfiguration.setStackTraceLineLimit(this.getStackTraceLineLimit());
        return errorConfiguration;
    }

    /**
     * Requires getApplicationConfiguration() to be non-null, since it is dereferenced after the
     * fields are set. The entityManager must be usable, because HTTP error codes are merged
     * through it.
     */
    @Override
    protected void doFromDTO(NodeJsErrorConfiguration errorConfiguration, EntityManager entityManager, Optional appOrCompEntity)
            throws IllegalObjectStateException
    {
        this.setIgnoreExceptions(ArrayEncoder.safeStringToStringArray(AErrorConfigurationEntity.getIgnoreExceptionString(errorConfiguration.getIgnoreExceptions())));
        this.setIgnoreExceptionMsgPatterns(errorConfiguration.getIgnoreExceptionMsgPatterns(), entityManager);
        this.setHttpErrorReturnCodes(errorConfiguration.getHttpErrorReturnCodes(), entityManager);
        this.setMaxFramesInRootCause(errorConfiguration.getMaxFramesInRootCause());
        this.setStackTraceLineLimit(errorConfiguration.getStackTraceLineLimit());

        // Update the config change timestamp when the error configuration is changed.
        this.getApplicationConfiguration().updateConfigChangeTimestamp();
        setAllPropertyChanges();
    }

    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public void setId(Long id)
    {
        this.id = id;
    }

    @Override
    public ApplicationConfigurationEntity getApplicationConfiguration()
    {
        return applicationConfiguration;
    }

    @Override
    void setApplicationConfiguration(ApplicationConfigurationEntity applicationConfiguration)
    {
        this.applicationConfiguration = applicationConfiguration;
    }

    @Override
    protected Collection<StringMatchEntity> getIgnoreExceptionMsgPatternsEntities()
    {
        // Returns the live collection, not a copy, so changes made through it are persisted.
        return ignoreExceptionMsgPatternsEntities;
    }

    public StringMatch[] getIgnoreExceptionMsgPatterns()
    {
        return AErrorConfigurationEntity.stringMatchEmbeddablesToDTOs(getIgnoreExceptionMsgPatternsEntities());
    }

    protected void setIgnoreExceptionMsgPatterns(StringMatch[] ignoreExceptionMsgPatterns, EntityManager entityManager)
            throws IllegalObjectStateException
    {
        Collection<StringMatchEntity> entities = getIgnoreExceptionMsgPatternsEntities();
        // The static helper receives the live collection rather than a copy.
        AErrorConfigurationEntity.setIgnoreExceptionMsgPatterns(ignoreExceptionMsgPatterns, entityManager, entities);
    }

    @Override
    protected Collection<HTTPErrorReturnCodeEntity> getHttpErrorReturnCodeEntities()
    {
        return httpErrorReturnCodes;
    }

    public HttpErrorReturnCode[] getHttpErrorReturnCodes()
    {
        return toDTOs(getHttpErrorReturnCodeEntities(), HttpErrorReturnCode.class);
    }

    protected void setHttpErrorReturnCodes(HttpErrorReturnCode[] httpErrorReturnCodeDTOs, EntityManager entityManager)
            throws IllegalObjectStateException
    {
        Collection<HTTPErrorReturnCodeEntity> httpErrorReturnCodes = getHttpErrorReturnCodeEntities();
        // Each call replaces the whole set: existing codes are dropped first and orphanRemoval
        // deletes their rows on flush. A null array leaves the collection empty.
        httpErrorReturnCodes.clear();

        if(httpErrorReturnCodeDTOs == null)
        {
            return;
        }

        // Names only have to be unique within this one input array.
        Set<String> uniqueNames = new HashSet<String>();

        for (HttpErrorReturnCode dto : httpErrorReturnCodeDTOs)
        {
            // A new entity is built for each DTO instead of being matched to an existing one.
            HTTPErrorReturnCodeEntity entity = new HTTPErrorReturnCodeEntity();
            entity.fromDTO(dto, entityManager);


            // Set.add returns false for a name already seen, so with names A, B, A the first two
            // pass and the third throws.
            final boolean itemWasAdded = uniqueNames.add(dto.getName());

            if(!itemWasAdded)
            {
                // IllegalArgumentException is unchecked, so it reaches the caller directly even
                // though the method declares IllegalObjectStateException.
                throw new IllegalArgumentException(dto.getName() +
                                                   " http error return code is already defined");
            }

            // Property changes on entity must be merged, so cache them, save, then restore them
            Collection<PropertyChangeEvent> pces = entity.getPropertyChanges();
            // merge returns a managed instance that may differ from its argument, so the variable
            // is reassigned and the collection holds that managed instance.
            entity = entityManager.merge(entity);
            entity.setPropertyChanges(pces);

            httpErrorReturnCodes.add(entity);
        }
    }

    @Override
    protected Collection<StringMatchEntity> getIgnoreLoggerMsgPatternsEntities()
    {
        // Collections.emptyList is immutable: callers can iterate it, but adding to it throws
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    protected Collection<CustomLoggerDefinitionEntity> getCustomLoggerDefinitionEntities()
    {
        // The same immutable empty list, since no custom logger definitions are kept here.
        return Collections.emptyList();
    }

    @Override
    protected Collection<ErrorRedirectPageEntity> getErrorRedirectPageEntities()
    {
        // The same immutable empty list, since no error redirect pages are kept here.
        return Collections.emptyList();
    }
}
