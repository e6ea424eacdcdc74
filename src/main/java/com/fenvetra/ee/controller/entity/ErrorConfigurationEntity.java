/*
 * JPA entity that stores an application's error-detection settings. It holds three logging-disable
 * flags, owned collections of custom logger definitions, HTTP error return codes and error
 * redirect pages, and two ordered lists of ignore-pattern string matches. doFromDTO checks the
 * incoming DTO and copies each field through setters, some declared here and some inherited. It
 * then bumps the owning application configuration's change timestamp and gathers property changes.
 * doToDTO first repairs stored rows whose ignore-exception and exception-pattern counts disagree,
 * then builds a new ErrorConfiguration from the getters.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ErrorConfiguration;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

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

import org.hibernate.annotations.IndexColumn;

@Entity
@Table(name = "error_configuration")
@MappedEntityType(EntityType.ERROR_CONFIGURATION)
public class ErrorConfigurationEntity extends AErrorConfigurationEntity<ErrorConfiguration> {
	
	/**
	 * Ids come from the row keyed error_configuration in the shared "sequence" table;
	 * allocationSize 1 means each insert takes the next value directly and no block of ids is
	 * cached.
	 */
	@TableGenerator(name = "error_configuration", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "error_configuration", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "error_configuration")
	private Long id;
	
	/**
	 * Inverse side of the one-to-one, so the join column lives on ApplicationConfigurationEntity
	 * and setting only this field does not change the link in the database. LAZY defers loading
	 * the owner until it is first accessed.
	 */
	@OneToOne(mappedBy = "errorConfiguration", fetch = FetchType.LAZY)
	private ApplicationConfigurationEntity applicationConfiguration;
	
	/**
	 * CascadeType.ALL with orphanRemoval means these children are persisted and deleted with this
	 * entity, and removing one from the collection deletes its row on flush.
	 */
	@OneToMany(cascade = { CascadeType.ALL }, orphanRemoval = true)
	@JoinTable(name = "error_configuration_custom_logger_definition_mapping", 
			joinColumns = { @JoinColumn(name = "error_configuration_id") }, 
			inverseJoinColumns = { @JoinColumn(name = "custom_logger_definition_id") })
	private Collection<CustomLoggerDefinitionEntity> customLoggerDefinitions = new ArrayList<>();
	
	@OneToMany(cascade = { CascadeType.ALL }, orphanRemoval = true)
	@JoinTable(name = "error_configuration_http_error_return_code_mapping", 
			joinColumns = { @JoinColumn(name = "error_configuration_id") }, 
			inverseJoinColumns = { @JoinColumn(name = "http_error_return_code_id") })
	private Collection<HTTPErrorReturnCodeEntity> httpErrorReturnCodes = new ArrayList<>();
	
	@OneToMany(cascade = { CascadeType.ALL }, orphanRemoval = true)
	@JoinTable(name = "error_configuration_error_redirect_page_mapping", 
			joinColumns = { @JoinColumn(name = "error_configuration_id") }, 
			inverseJoinColumns = { @JoinColumn(name = "error_redirect_page_id") })
	private Collection<ErrorRedirectPageEntity> errorRedirectPages = new ArrayList<>();
	
	@Column(name = "disable_java_logging", nullable = false)
	private boolean disableJavaLogging;
	
	@Column(name = "disable_log4j_logging", nullable = false)
	private boolean disableLog4JLogging;
	
	@Column(name = "disable_slf4j_logging", nullable = false)
	private boolean disableSLF4JLogging;
	
	/**
	 * The index column stores list position starting at 1, so the pattern order survives a reload.
	 * Its count must equal the ignore-exception count (see validate and repairEntity).
	 */
	@OneToMany(cascade = { CascadeType.ALL }, orphanRemoval = true)
	@JoinTable(name = "error_configuration_ignore_exception_msg_pattern_mapping", 
		joinColumns = { @JoinColumn(name = "error_configuration_id") }, 
		inverseJoinColumns = { @JoinColumn(name = "string_match_id") })
	@IndexColumn(name = "string_match_order", base = 1, nullable = false)
	private List<StringMatchEntity> ignoreExceptionMsgPatternsEntities = new ArrayList<>();
	
	/**
	 * Ordered the same way as the exception patterns, but no count check ties this list to the
	 * ignored logger names.
	 */
	@OneToMany(cascade = { CascadeType.ALL }, orphanRemoval = true)
	@JoinTable(name = "error_configuration_ignore_logger_msg_pattern", 
		joinColumns = { @JoinColumn(name = "error_configuration_id") }, 
		inverseJoinColumns = { @JoinColumn(name = "string_match_id") })
	@IndexColumn(name = "string_match_order", base = 1, nullable = false)
	private List<StringMatchEntity> ignoreLoggerMsgPatternsEntities = new ArrayList<>();
	
	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}
	
	/**
	 * @return the applicationConfiguration
	 */
	@Override
	public ApplicationConfigurationEntity getApplicationConfiguration() {
		return applicationConfiguration;
	}
	
	/**
	 * @param applicationConfiguration the applicationConfiguration to set
	 */
	@Override
	void setApplicationConfiguration(ApplicationConfigurationEntity applicationConfiguration) {
		this.applicationConfiguration = applicationConfiguration;
	}
	
	@Override
	protected Collection<CustomLoggerDefinitionEntity> getCustomLoggerDefinitionEntities() {
		return customLoggerDefinitions;
	}
	
	@Override
	protected Collection<HTTPErrorReturnCodeEntity> getHttpErrorReturnCodeEntities() {
		return httpErrorReturnCodes;
	}
	
	@Override
	protected Collection<ErrorRedirectPageEntity> getErrorRedirectPageEntities() {
		return errorRedirectPages;
	}
	
	public boolean isDisableJavaLogging() {
		return disableJavaLogging;
	}
	
	/**
	 * The event is fired before assignment so it still sees the old value; private because only
	 * doFromDTO changes the flag.
	 */
	private void setDisableJavaLogging(boolean disableJavaLogging) {
		firePropertyChange("disableJavaLogging", this.disableJavaLogging, disableJavaLogging);
		this.disableJavaLogging = disableJavaLogging;
	}
	
	public boolean isDisableLog4JLogging() {
		return disableLog4JLogging;
	}
	
	private void setDisableLog4JLogging(boolean disableLog4JLogging) {
		firePropertyChange("disableLog4JLogging", this.disableLog4JLogging, disableLog4JLogging);
		this.disableLog4JLogging = disableLog4JLogging;
	}

	public boolean isDisableSLF4JLogging() {
		return disableSLF4JLogging;
	}

	private void setDisableSLFJLogging(boolean disableSLF4JLogging) {
		firePropertyChange("disableSLF4JLogging", this.disableSLF4JLogging, disableSLF4JLogging);
		this.disableSLF4JLogging = disableSLF4JLogging;
	}

	@Override
	protected ErrorConfiguration doToDTO() {
		
		//Fix ignore exception/pattern mismatch
		repairEntity();
		
		// Because repairEntity ran first, a stored row with mismatched counts (say 2 ignore
		// exceptions and 3 patterns) is exported with the pattern list emptied and ignore
		// exceptions set to null. That change to a managed entity can also be flushed to the
		// database.
		ErrorConfiguration config = new ErrorConfiguration();
		
		config.setCustomerLoggerDefinitions(getCustomLoggerDefinitions());
		config.setErrorRedirectPages(getErrorRedirectPages());
		config.setHttpErrorReturnCodes(getHttpErrorReturnCodes());
		config.setIgnoreExceptions(getIgnoreExceptions());
		config.setIgnoreLoggerNames(getIgnoreLoggerNames());
		config.setDisableJavaLogging(isDisableJavaLogging());
		config.setDisableLog4JLogging(isDisableLog4JLogging());
		config.setDisableSLF4JLogging(isDisableSLF4JLogging());
		
		config.setDisableDefaultHTTPErrorCode(isDisableDefaultHTTPErrorCode());
		
		config.setIgnoreExceptionMsgPatterns(getIgnoreExceptionMsgPatterns());
		config.setCaptureLoggerErrorAndFatalMessages(isCaptureLoggerErrorAndFatalMessages());
		config.setIgnoreLoggerMsgPatterns(getIgnoreLoggerMsgPatterns());
		config.setMaxFramesInRootCause(getMaxFramesInRootCause());
		config.setStackTraceLineLimit(getStackTraceLineLimit());
		config.setMarkTransactionAsErrorOnErrorMessageLog(isMarkTransactionAsErrorOnErrorMessageLog());
		
		return config;
	}

	@Override
	protected void doFromDTO(ErrorConfiguration config, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
		// IllegalArgumentException from validate or from any setter is rethrown as the checked
		// IllegalObjectStateException; other runtime exceptions pass through unchanged.
		try {
			// Runs before any setter, so a mismatched DTO is rejected before the entity's state or
			// its change events are touched.
			validate(config);
			
			setIgnoreExceptions(config.getIgnoreExceptions());
			setIgnoreLoggerNames(config.getIgnoreLoggerNames());
			setDisableJavaLogging(config.isDisableJavaLogging());
			setDisableLog4JLogging(config.isDisableLog4JLogging());
			setDisableSLFJLogging(config.isDisableSLF4JLogging());
			setHttpErrorReturnCodes(config.getHttpErrorReturnCodes(), entityManager);
			setErrorRedirectPages(config.getErrorRedirectPages(), entityManager);
			setCustomLoggerDefinitions(config.getCustomerLoggerDefinitions(), entityManager);
			
			setDisableDefaultHTTPErrorCode(config.isDisableDefaultHTTPErrorCode());
			
			setIgnoreExceptionMsgPatterns(config.getIgnoreExceptionMsgPatterns(), entityManager);
			setCaptureLoggerErrorAndFatalMessages(config.isCaptureLoggerErrorAndFatalMessages());
			setIgnoreLoggerMsgPatterns(config.getIgnoreLoggerMsgPatterns(), entityManager);
			setMaxFramesInRootCause(config.getMaxFramesInRootCause());
			setStackTraceLineLimit(config.getStackTraceLineLimit());
			setMarkTransactionAsErrorOnErrorMessageLog(config.isMarkTransactionAsErrorOnErrorMessageLog());
			
			// Requires the entity to be linked to an application configuration already; a null
			// owner throws NullPointerException here, which the catch does not wrap.
			getApplicationConfiguration().updateConfigChangeTimestamp();
			// Called after every setter, so all property changes fired above have already happened
			// when it runs.
			setAllPropertyChanges();
		} catch (IllegalArgumentException e) {
			throw new IllegalObjectStateException(e);
		}
	}
	
	/**
	 * Used on the read path: it logs at SEVERE and clears the data instead of throwing, so a bad
	 * row can still be converted. A null array counts as 0, so null versus empty is not treated as
	 * a mismatch.
	 */
	private void repairEntity(){
		// Bad data could be saved in the database, check for any mismatch between ignore exceptions and ignore
		// exception patterns, if we have a mismatch, delete both
		
		int ignoreExceptionsCount = getIgnoreExceptions() == null ? 0 : getIgnoreExceptions().length;
		int ignoreExceptionPatternsCount = getIgnoreExceptionMsgPatterns() == null ? 0 : getIgnoreExceptionMsgPatterns().length;
		
		if (ignoreExceptionsCount != ignoreExceptionPatternsCount) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, "The number of ignore exceptions (" + ignoreExceptionsCount + 
					") is not the same as the number of ignore exception patterns (" + ignoreExceptionPatternsCount + 
					"). Deleting ignore exceptions and ignore exception patterns.");
			// Clears the live list; with orphanRemoval the removed StringMatchEntity rows are
			// deleted on flush.
			getIgnoreExceptionMsgPatternsEntities().clear();
			setIgnoreExceptions(null);
		}
		
	}
	
	/**
	 * Null arrays count as 0, so null exceptions with an empty pattern array pass. One exception
	 * with no patterns throws, and doFromDTO wraps the exception.
	 */
	private static void validate(ErrorConfiguration config) {
		
		int ignoreExceptionsCount = config.getIgnoreExceptions() == null ? 0 : config.getIgnoreExceptions().length;
		int ignoreExceptionPatternsCount = config.getIgnoreExceptionMsgPatterns() == null ? 0 : config.getIgnoreExceptionMsgPatterns().length;
		
		if (ignoreExceptionsCount != ignoreExceptionPatternsCount) {
			throw new IllegalArgumentException("The number of ignore exceptions (" + ignoreExceptionsCount + 
					") is not the same as the number of ignore exception patterns (" + ignoreExceptionPatternsCount + ")");
		}
		
	}

	@Override
	protected Collection<StringMatchEntity> getIgnoreExceptionMsgPatternsEntities() {
		
		// Returns the live list rather than a copy, so callers' changes (such as the clear in
		// repairEntity) change what is persisted.
		return ignoreExceptionMsgPatternsEntities;
	}

	@Override
	protected Collection<StringMatchEntity> getIgnoreLoggerMsgPatternsEntities() {
		
		// Live list, same as above.
		return ignoreLoggerMsgPatternsEntities;
	}
}
