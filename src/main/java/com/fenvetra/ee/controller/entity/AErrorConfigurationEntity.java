/*
 * Holds the error-capture settings of a configuration entity as a JPA mapped superclass. Boolean
 * flags map to their own columns, and the ignored logger names are kept in one column as a string
 * encoded by ArrayEncoder. Custom logger definitions, ignore patterns, HTTP error return codes and
 * error redirect pages live in collections exposed by the superclass and are turned into DTO
 * arrays on read. Each collection setter empties its collection and then rebuilds it. For each DTO
 * it builds a child entity, fills it with fromDTO, merges it, restores its recorded property
 * changes and adds it. The scalar setters call firePropertyChange before they assign, so the old
 * value reaches the event.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.CustomLoggerDefinition;
import com.fenvetra.ee.controller.api.dto.ErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.ErrorRedirectPage;
import com.fenvetra.ee.controller.api.dto.HttpErrorReturnCode;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.util.StringUtil;
import com.fenvetra.ee.util.string.ArrayEncoder;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.EntityManager;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class AErrorConfigurationEntity<C extends ErrorConfiguration>
								extends ASimpleErrorConfigurationEntity<C> {	
	
	/**
	 * The whole logger-name array is stored as one encoded string, decoded again on each read; it
	 * is set to null when an empty array is given.
	 */
	@Column(name = "ignore_logger_names", nullable = true)
    private String ignoreLoggerNames;
	
	@Column(name = "disable_default_http_error_code", nullable = false)
    private boolean disableDefaultHTTPErrorCode;
	
	@Column(name = "capture_logger_error_and_fatal_messages", nullable = false)
    private boolean captureLoggerErrorAndFatalMessages;
	
	@Column(name = "mark_transaction_as_error_on_error_message_log", nullable = false)
    private boolean markTransactionAsErrorOnErrorMessageLog;
	
	
	/**
	 * A null collection gives an empty array, so callers never get null. Otherwise the array is
	 * exactly as long as the collection and keeps its iteration order; e.g. two entities give a
	 * two-element array.
	 */
	protected static StringMatch[] stringMatchEmbeddablesToDTOs(Collection<StringMatchEntity> stringMatchEntities) {
        if (stringMatchEntities == null) {
            return new StringMatch[0];
        }

        StringMatch[] stringMatchArray = new StringMatch[stringMatchEntities.size()];
        int i = 0;
        for(StringMatchEntity stringMatchEntity : stringMatchEntities) {
            stringMatchArray[i++] = stringMatchEntity.toDTO();
        }
        
        return stringMatchArray;
    }
	
	/**
	 * Decoding happens on every call, so each call returns a newly decoded array.
	 */
	public String[] getIgnoreLoggerNames() {
		return ArrayEncoder.safeStringToStringArray(ignoreLoggerNames);
	}

	/**
	 * The blank check runs before anything is changed, so a rejected array leaves the stored value
	 * alone. An empty array clears the column to null. A null array skips the blank check and goes
	 * to the encoding branch with the non-empty arrays.
	 */
	protected void setIgnoreLoggerNames(String[] ignoreLoggerNames) {
		String originIgnoreLoggerNames = this.ignoreLoggerNames;
        if (ignoreLoggerNames != null && StringUtil.isAnyElementBlank(ignoreLoggerNames)) {
            throw new IllegalArgumentException("One of the logger names is blank");
        }

        if (ignoreLoggerNames != null && ignoreLoggerNames.length == 0) {
            this.ignoreLoggerNames = null;
        } else {
            String ignoreLoggerNamesString = ArrayEncoder.stringArrayToString(ignoreLoggerNames);

            // Fired while the field still holds the previous encoded string, so the event carries
            // the old and new encoded values.
            this.firePropertyChange("ignoreLoggerNames", this.ignoreLoggerNames, ignoreLoggerNamesString);

            this.ignoreLoggerNames = ignoreLoggerNamesString;
        }
	}
	
	public boolean isDisableDefaultHTTPErrorCode() {
		return disableDefaultHTTPErrorCode;
	}
	
	public boolean isCaptureLoggerErrorAndFatalMessages() {
		return captureLoggerErrorAndFatalMessages;
	}
	
	public boolean isMarkTransactionAsErrorOnErrorMessageLog() {
		return markTransactionAsErrorOnErrorMessageLog;
	}

    /**
     * Like the other two flag setters, the event is fired before the assignment so it can report
     * the prior value.
     */
    protected void setMarkTransactionAsErrorOnErrorMessageLog(boolean markTransactionAsErrorOnErrorMessageLog) {
    	 this.firePropertyChange("markTransactionAsErrorOnErrorMessageLog",
    			 this.markTransactionAsErrorOnErrorMessageLog,markTransactionAsErrorOnErrorMessageLog);
         this.markTransactionAsErrorOnErrorMessageLog = markTransactionAsErrorOnErrorMessageLog;
	}
	
	protected void setCaptureLoggerErrorAndFatalMessages(boolean captureLoggerErrorAndFatalMessages) {
		 this.firePropertyChange("captureLoggerErrorAndFatalMessages",
				 this.captureLoggerErrorAndFatalMessages,captureLoggerErrorAndFatalMessages);
         this.captureLoggerErrorAndFatalMessages = captureLoggerErrorAndFatalMessages;
	}

    protected void setDisableDefaultHTTPErrorCode(boolean disableDefaultHTTPErrorCode) {
    	 this.firePropertyChange("disableDefaultHTTPErrorCode",
    			 this.disableDefaultHTTPErrorCode,disableDefaultHTTPErrorCode);
         this.disableDefaultHTTPErrorCode = disableDefaultHTTPErrorCode;
	}
	
    /**
     * Custom logger definitions and HTTP error return codes go through the inherited toDTOs
     * helper, while the two pattern getters use stringMatchEmbeddablesToDTOs.
     */
    public CustomLoggerDefinition[] getCustomLoggerDefinitions() {	
		 return toDTOs(getCustomLoggerDefinitionEntities(), CustomLoggerDefinition.class);
	}
	
    public StringMatch[] getIgnoreExceptionMsgPatterns() {
		 return stringMatchEmbeddablesToDTOs(getIgnoreExceptionMsgPatternsEntities());
	}
	
	public StringMatch[] getIgnoreLoggerMsgPatterns() {
		return stringMatchEmbeddablesToDTOs(getIgnoreLoggerMsgPatternsEntities());
	}
	
	public HttpErrorReturnCode[] getHttpErrorReturnCodes() {			
		return toDTOs(getHttpErrorReturnCodeEntities(), HttpErrorReturnCode.class);
	}
	
	/**
	 * Clearing comes first, so this call replaces the whole set and a null array leaves it empty.
	 * Names must be unique within one call. A repeated name throws after earlier definitions from
	 * the same array have been added.
	 */
	protected void setCustomLoggerDefinitions(CustomLoggerDefinition[] customLoggerDefinitions,
				             EntityManager em) throws IllegalObjectStateException {
		Collection<CustomLoggerDefinitionEntity> customLoggerDefinitionEntities = getCustomLoggerDefinitionEntities();
		customLoggerDefinitionEntities.clear();

		if (customLoggerDefinitions == null) {
			return;
		}

		Set<String> uniqueNames = new HashSet<String>();
		for (CustomLoggerDefinition customLoggerDef : customLoggerDefinitions) {
			 CustomLoggerDefinitionEntity customLoggerDefEntity = new CustomLoggerDefinitionEntity();
			 customLoggerDefEntity.fromDTO(customLoggerDef, em);
			 // HashSet.add returns false for a name already seen; e.g. the array [a, b, a] throws
			 // on the third element.
			 if (!uniqueNames.add(customLoggerDef.getName())){
				 throw new IllegalArgumentException(customLoggerDef.getName() + " custom logger definition is already defined");
			 }

			 // em.merge returns the managed instance, which JPA may make a separate object from
			 // the one passed in. The changes recorded by fromDTO are read first and copied onto
			 // that result, so they are kept.
			 Collection<PropertyChangeEvent> pces = customLoggerDefEntity.getPropertyChanges();
			 customLoggerDefEntity = em.merge(customLoggerDefEntity);
			 customLoggerDefEntity.setPropertyChanges(pces);
			 // The merged instance goes into the collection, not the one built by this loop.
			 customLoggerDefinitionEntities.add(customLoggerDefEntity);
		}
	}
	
	/**
	 * Passes this entity's exception-pattern collection to the static overload, which does the
	 * work.
	 */
	protected void setIgnoreExceptionMsgPatterns(StringMatch[] ignoreExceptionMsgPatterns, EntityManager em) throws IllegalObjectStateException {
		Collection<StringMatchEntity> ignoreExceptionMsgPatternsEntities = getIgnoreExceptionMsgPatternsEntities();
		setIgnoreExceptionMsgPatterns(ignoreExceptionMsgPatterns, em, ignoreExceptionMsgPatternsEntities);
	}
	
	/**
	 * Being static and taking the target collection as a parameter, this can fill any
	 * StringMatchEntity collection. Unlike the setters for named items, it does no duplicate
	 * check, so identical patterns are all kept.
	 */
	protected static void setIgnoreExceptionMsgPatterns(StringMatch[] ignoreExceptionMsgPatterns, EntityManager em,
                                                     Collection<StringMatchEntity> ignoreExceptionMsgPatternsEntities)
	                                                            throws IllegalObjectStateException {
		ignoreExceptionMsgPatternsEntities.clear();
		if (ignoreExceptionMsgPatterns != null) {
			for (StringMatch ignoreExceptionMsgPattern : ignoreExceptionMsgPatterns) {
				StringMatchEntity stringMatchEntity = new StringMatchEntity();
		    	stringMatchEntity.fromDTO(ignoreExceptionMsgPattern, em);
		    	
		    	Collection<PropertyChangeEvent> pces = stringMatchEntity.getPropertyChanges();
            	stringMatchEntity = em.merge(stringMatchEntity);
            	stringMatchEntity.setPropertyChanges(pces);
                ignoreExceptionMsgPatternsEntities.add(stringMatchEntity);
			}
		}
	}
	
	/**
	 * Follows the same clear, convert, merge and add steps as the exception patterns, but on the
	 * logger-pattern collection and with no duplicate check.
	 */
	protected void setIgnoreLoggerMsgPatterns(StringMatch[] ignoreLoggerMsgPatterns, EntityManager em) throws IllegalObjectStateException {
		Collection<StringMatchEntity> ignoreLoggerMsgPatternsEntities = getIgnoreLoggerMsgPatternsEntities();
		ignoreLoggerMsgPatternsEntities.clear();
		if (ignoreLoggerMsgPatterns != null) {
			for (StringMatch ignoreLoggerMsgPattern : ignoreLoggerMsgPatterns) {			
				StringMatchEntity stringMatchEntity = new StringMatchEntity();
		    	stringMatchEntity.fromDTO(ignoreLoggerMsgPattern, em);
		    	
		    	Collection<PropertyChangeEvent> pces = stringMatchEntity.getPropertyChanges();
            	stringMatchEntity = em.merge(stringMatchEntity);
            	stringMatchEntity.setPropertyChanges(pces);
                ignoreLoggerMsgPatternsEntities.add(stringMatchEntity);
			}
		}
	}
	
	/**
	 * Like the custom logger definitions, this replaces the collection and rejects a second entry
	 * with the same name.
	 */
	protected void setHttpErrorReturnCodes(HttpErrorReturnCode[] httpErrorReturnCodes,
                                                                    EntityManager em) throws IllegalObjectStateException {
		Collection<HTTPErrorReturnCodeEntity> httpErrorReturnCodeEntities = getHttpErrorReturnCodeEntities();
		httpErrorReturnCodeEntities.clear();

		if (httpErrorReturnCodes == null) {
			return;
		}

		Set<String> uniqueNames = new HashSet<String>();
		for (HttpErrorReturnCode httpErrorReturnCode : httpErrorReturnCodes) {
			HTTPErrorReturnCodeEntity httpErrorReturnCodeEntity = new HTTPErrorReturnCodeEntity();
	    	httpErrorReturnCodeEntity.fromDTO(httpErrorReturnCode, em);
	    	if (!uniqueNames.add(httpErrorReturnCode.getName())){
				throw new IllegalArgumentException(httpErrorReturnCode.getName() + " http error return code is already defined");
			}

			// The property changes are saved across the merge for the reason given at the custom
			// logger definitions.
			Collection<PropertyChangeEvent> pces = httpErrorReturnCodeEntity.getPropertyChanges();
			httpErrorReturnCodeEntity = em.merge(httpErrorReturnCodeEntity);
			httpErrorReturnCodeEntity.setPropertyChanges(pces);
        	httpErrorReturnCodeEntities.add(httpErrorReturnCodeEntity);
		}
	}
	
	/**
	 * @return list of the ErrorRedirectPages for the agent
	 */
	public ErrorRedirectPage[] getErrorRedirectPages() {
		return toDTOs(getErrorRedirectPageEntities(), ErrorRedirectPage.class);
	}
	
	/**
	 * Set the ErrorRedirectPage for the agent
	 *
	 * @param errorRedirectPages after this call the agent will only use these ErrorRedirectPages,
	 * may be null
	 * @param em
	 */
	protected void setErrorRedirectPages(ErrorRedirectPage[] errorRedirectPages,
                                                                EntityManager em) throws IllegalObjectStateException {
		// The collection is emptied before the null check, so passing null removes all existing
		// redirect pages.
		Collection<ErrorRedirectPageEntity> errorRedirectPageEntities = getErrorRedirectPageEntities();
		errorRedirectPageEntities.clear();

		if (errorRedirectPages == null) {
			return;
		}
		Set<String> uniqueNames = new HashSet<String>();
		for (ErrorRedirectPage errorRedirectPage : errorRedirectPages) {
			ErrorRedirectPageEntity errorRedirectPageEntity = new ErrorRedirectPageEntity();
			errorRedirectPageEntity.fromDTO(errorRedirectPage, em);
			// Uniqueness is by name only, checked after fromDTO has run for that element.
			if (!uniqueNames.add(errorRedirectPage.getName())){
				throw new IllegalArgumentException(errorRedirectPage.getName() + " http error return code is already defined");
			}
			Collection<PropertyChangeEvent> pces = errorRedirectPageEntity.getPropertyChanges();
			errorRedirectPageEntity = em.merge(errorRedirectPageEntity);
			errorRedirectPageEntity.setPropertyChanges(pces);
			errorRedirectPageEntities.add(errorRedirectPageEntity);
		}
	}
} // class
