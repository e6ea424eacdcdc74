/*
 * Persists the error-detection settings of a .NET application configuration: four logging-related
 * disable flags and five child collections held in join tables, with the other settings handled
 * through inherited accessors. doFromDTO copies a DotNetErrorConfiguration DTO into the entity,
 * records each flag change through firePropertyChange, then stamps the owning application
 * configuration. doToDTO builds a fresh DTO from the same fields. The child collections are owned
 * by this entity, so dropping their elements deletes the matching rows.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.DotNetErrorConfiguration;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.CascadeType;
import javax.persistence.Column;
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

@Entity
@Table(name = "dotnet_error_configuration")
@MappedEntityType(EntityType.DOT_NET_ERROR_CONFIGURATION)
public class DotNetErrorConfigurationEntity extends AErrorConfigurationEntity<DotNetErrorConfiguration>
{
	/**
	 * Ids are drawn one at a time from the shared sequence table row keyed
	 * dotnet_error_configuration.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "dotnet_error_configuration")
	@TableGenerator(name = "dotnet_error_configuration", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value" , pkColumnValue = "dotnet_error_configuration", allocationSize = 1)
	private Long id;
	
	/**
	 * Inverse side of the one-to-one: the foreign key belongs to ApplicationConfigurationEntity's
	 * dotNetErrorConfiguration mapping, so setting this field alone does not change the stored
	 * link.
	 */
	@OneToOne(mappedBy="dotNetErrorConfiguration", fetch=FetchType.LAZY)
	private ApplicationConfigurationEntity applicationConfiguration;
	
	/**
	 * Cascade ALL with orphanRemoval means saving or deleting this entity does the same to each
	 * logger definition, and a definition removed from the collection is deleted rather than just
	 * unlinked. The collection starts empty, so a new entity never holds null here.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval=true)
	@JoinTable(name = "dotnet_error_configuration_custom_logger_definition_map",
			joinColumns = @JoinColumn(name = "error_configuration_id"),
			inverseJoinColumns = @JoinColumn(name = "custom_logger_definition_id")
	)
	private Collection<CustomLoggerDefinitionEntity> customLoggerDefinitions = new ArrayList<CustomLoggerDefinitionEntity>();

	@OneToMany(cascade = CascadeType.ALL, orphanRemoval=true)
	@JoinTable(name="dotnet_error_configuration_http_error_return_code_map",
			joinColumns = @JoinColumn(name="error_configuration_id"),
			inverseJoinColumns = @JoinColumn(name = "http_error_return_code_id")
	)
	private Collection<HTTPErrorReturnCodeEntity> httpErrorReturnCodes = new ArrayList<HTTPErrorReturnCodeEntity>();

	@OneToMany(cascade = CascadeType.ALL, orphanRemoval=true)
	@JoinTable(name="dotnet_error_configuration_error_redirect_page_mapping",
			joinColumns = @JoinColumn(name = "error_configuration_id"),
			inverseJoinColumns = @JoinColumn(name = "error_redirect_page_id")
	)
	private Collection<ErrorRedirectPageEntity> errorRedirectPages = new ArrayList<ErrorRedirectPageEntity>();
	
	/**
	 * The four disable flags are NOT NULL columns mapped to primitive booleans, so a new entity
	 * stores false until doFromDTO sets them.
	 */
	@Column(name = "disable_system_trace", nullable = false)
	private boolean disableSystemTrace;
	
	@Column(name = "disable_event_log", nullable = false)
	private boolean disableEventLog;
	
	@Column(name = "disable_n_log", nullable = false)
	private boolean disableNLog;

    @Column(name = "disable_log4net_logging", nullable = false)
    private boolean disableLog4NetLogging;

    /**
     * Both StringMatchEntity collections share an entity type but use separate join tables,
     * keeping exception-message patterns apart from logger-message patterns.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinTable(name = "dotnet_error_configuration_ignore_exception_msg_p_map",
               joinColumns = @JoinColumn(name = "error_configuration_id"),
               inverseJoinColumns = @JoinColumn(name = "string_match_id"))
    private Collection<StringMatchEntity> ignoreExceptionMsgPatternsEntities = new ArrayList<StringMatchEntity>();

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinTable(name = "dotnet_error_configuration_ignore_logger_msg_pattern",
               joinColumns = @JoinColumn(name = "error_configuration_id"),
               inverseJoinColumns = @JoinColumn(name = "string_match_id"))
    private Collection<StringMatchEntity> ignoreLoggerMsgPatternsEntities = new ArrayList<StringMatchEntity>();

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
		return this.applicationConfiguration;
	}

	/**
	 * Package-private; because this side is mappedBy, the call updates the in-memory reference
	 * only.
	 */
	@Override
	void setApplicationConfiguration(ApplicationConfigurationEntity applicationConfiguration) {
		this.applicationConfiguration = applicationConfiguration;
	}

	@Override
	public Collection<CustomLoggerDefinitionEntity> getCustomLoggerDefinitionEntities() {
		return this.customLoggerDefinitions;
	}
	
	@Override
	public Collection<HTTPErrorReturnCodeEntity> getHttpErrorReturnCodeEntities() {
		return this.httpErrorReturnCodes;
	}
	
	@Override
	protected Collection<ErrorRedirectPageEntity> getErrorRedirectPageEntities() {
		return this.errorRedirectPages;
	}
	
	public boolean isDisableSystemTrace() {
		return this.disableSystemTrace;
	}

	/**
	 * Fires the change with the old value read from the field before overwriting it, and the other
	 * flag setters keep the same order; going from false to true fires ("disableSystemTrace",
	 * false, true).
	 */
	private void setDisableSystemTrace(boolean disableSystemTrace) {
		this.firePropertyChange("disableSystemTrace", Boolean.valueOf(this.disableSystemTrace), Boolean.valueOf(disableSystemTrace));
		this.disableSystemTrace = disableSystemTrace;
	}

	public boolean isDisableEventLog() { return this.disableEventLog; }

	private void setDisableEventLog(boolean disableEventLog) {
		this.firePropertyChange("disableEventLog", Boolean.valueOf(this.disableEventLog), Boolean.valueOf(disableEventLog));
		this.disableEventLog = disableEventLog; 
	}

	public boolean isDisableNLog() { return this.disableNLog; }

	/**
	 * Unlike the other three flag setters this one is public, so code outside doFromDTO can change
	 * the flag and fire the event too.
	 */
	public void setDisableNLog(boolean disableNLog) {
		this.firePropertyChange("disableNLog", Boolean.valueOf(this.disableNLog), Boolean.valueOf(disableNLog));
		this.disableNLog = disableNLog; 
	}
	
	public boolean isDisableLog4NetLogging() { return this.disableLog4NetLogging; }

	private void setDisableLog4NetLogging(boolean disableLog4NetLogging) {
		this.firePropertyChange("disableLog4NetLogging", Boolean.valueOf(this.disableLog4NetLogging), Boolean.valueOf(disableLog4NetLogging));
		this.disableLog4NetLogging = disableLog4NetLogging; 
	}

	@Override
	@SuppressWarnings("deprecation")
	protected DotNetErrorConfiguration doToDTO(){
		DotNetErrorConfiguration dnetErrorConfig = new DotNetErrorConfiguration();
		dnetErrorConfig.setCustomerLoggerDefinitions(this.getCustomLoggerDefinitions());
		dnetErrorConfig.setErrorRedirectPages(this.getErrorRedirectPages());
		dnetErrorConfig.setHttpErrorReturnCodes(this.getHttpErrorReturnCodes());
		dnetErrorConfig.setIgnoreExceptions(this.getIgnoreExceptions());
		dnetErrorConfig.setIgnoreLoggerNames(this.getIgnoreLoggerNames());
		dnetErrorConfig.setDisableSystemTrace(isDisableSystemTrace());
		dnetErrorConfig.setDisableEventLog(isDisableEventLog());
		dnetErrorConfig.setDisableNLog(isDisableNLog());
        dnetErrorConfig.setDisableLog4NetLogging(isDisableLog4NetLogging());
		dnetErrorConfig.setDisableDefaultHTTPErrorCode(isDisableDefaultHTTPErrorCode());
		dnetErrorConfig.setIgnoreExceptionMsgPatterns(this.getIgnoreExceptionMsgPatterns());
        dnetErrorConfig.setCaptureLoggerErrorAndFatalMessages(this.isCaptureLoggerErrorAndFatalMessages());
        dnetErrorConfig.setIgnoreLoggerMsgPatterns(this.getIgnoreLoggerMsgPatterns());
        dnetErrorConfig.setMaxFramesInRootCause(this.getMaxFramesInRootCause());
        dnetErrorConfig.setStackTraceLineLimit(this.getStackTraceLineLimit());
        dnetErrorConfig.setMarkTransactionAsErrorOnErrorMessageLog(this.isMarkTransactionAsErrorOnErrorMessageLog());
		return dnetErrorConfig;
	}

    @Override
	protected void doFromDTO(DotNetErrorConfiguration dnetErrorConfig,  EntityManager em, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        // Setters run in the order shown, so if one throws, those before it have already changed
        // the entity; only the collection setters receive the EntityManager.
        try{
			this.setIgnoreExceptions(dnetErrorConfig.getIgnoreExceptions());
			this.setIgnoreLoggerNames(dnetErrorConfig.getIgnoreLoggerNames());
			this.setDisableSystemTrace(dnetErrorConfig.isDisableSystemTrace());
			this.setDisableEventLog(dnetErrorConfig.isDisableEventLog());
			this.setDisableNLog(dnetErrorConfig.isDisableNLog());
            this.setDisableLog4NetLogging(dnetErrorConfig.isDisableLog4NetLogging());
			this.setHttpErrorReturnCodes(dnetErrorConfig.getHttpErrorReturnCodes(), em);
			this.setErrorRedirectPages(dnetErrorConfig.getErrorRedirectPages(), em);
			this.setCustomLoggerDefinitions(dnetErrorConfig.getCustomerLoggerDefinitions(), em);
			this.setDisableDefaultHTTPErrorCode(dnetErrorConfig.isDisableDefaultHTTPErrorCode());
			this.setIgnoreExceptionMsgPatterns(dnetErrorConfig.getIgnoreExceptionMsgPatterns(), em);
			this.setCaptureLoggerErrorAndFatalMessages(dnetErrorConfig.isCaptureLoggerErrorAndFatalMessages());
            this.setIgnoreLoggerMsgPatterns(dnetErrorConfig.getIgnoreLoggerMsgPatterns(), em);
            this.setMaxFramesInRootCause(dnetErrorConfig.getMaxFramesInRootCause());
            this.setStackTraceLineLimit(dnetErrorConfig.getStackTraceLineLimit());
            this.setMarkTransactionAsErrorOnErrorMessageLog(dnetErrorConfig.isMarkTransactionAsErrorOnErrorMessageLog());
			// Reached only when every setter succeeded, and requires applicationConfiguration to
			// be linked; setAllPropertyChanges then runs last, after all fields and the timestamp
			// are updated.
			this.getApplicationConfiguration().updateConfigChangeTimestamp();
			this.setAllPropertyChanges();
        }catch(IllegalArgumentException e){
			// Any IllegalArgumentException from the setters above is rethrown as the checked
			// IllegalObjectStateException declared by the method.
			throw new IllegalObjectStateException(e);
		}
	}

    /**
     * Returns the live mapped collection rather than a copy, so elements added or removed through
     * it are persisted by the cascade and removed elements are deleted as orphans.
     */
    @Override
    public Collection<StringMatchEntity> getIgnoreExceptionMsgPatternsEntities() {
        return ignoreExceptionMsgPatternsEntities;
    }

    @Override
    public Collection<StringMatchEntity> getIgnoreLoggerMsgPatternsEntities() {
        return ignoreLoggerMsgPatternsEntities;
    }

}
