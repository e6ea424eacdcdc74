package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Abstract, so only subclasses are sent. Every field is null or false until set, so a bare
 * instance reads as an error that is shown without the notification service.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public abstract class UiBaseServerExceptionData {

	/**
	 * Message for user consumption
	 */
	private String displayText;
	
	/**
	 * Used to look up localized messages
	 */
	private String messageKey;
	/**
	 * The localized bundle the message was from
	 */
	private String localizationBundle;
	/**
	 * No default other than false, so this must be set explicitly for it to take effect.
	 */
	private boolean showWithNotificationService;
	
	/**
	 * Class name of the root exception
	 */
	private String rootExceptionClass;
    /**
     * Checks whether this is a notification or an error
     */
	private boolean notErrorMessage;
	/**
	 * Indicates whether an operation could not be done because the user is not authorized
	 */
	private boolean unauthorizedAccess;
	/**
	 * Indicates whether any data was found on a query to server
	 */
	private boolean noDataFound;
	
	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public String getLocalizationBundle() {
		return localizationBundle;
	}

	public void setLocalizationBundle(String localizationBundle) {
		this.localizationBundle = localizationBundle;
	}

	public boolean isShowWithNotificationService() {
		return showWithNotificationService;
	}

	public void setShowWithNotificationService(boolean showWithNotificationService) {
		this.showWithNotificationService = showWithNotificationService;
	}

	public String getRootExceptionClass() {
		return this.rootExceptionClass;
	}

	public void setRootExceptionClass(String rootExceptionClass) {
		this.rootExceptionClass = rootExceptionClass;
	}
	
	public boolean isUnauthorizedAccess() {
		return this.unauthorizedAccess;
	}

	public void setUnauthorizedAccess(boolean unauthorizedAccess) {
		this.unauthorizedAccess = unauthorizedAccess;
	}
	
	public boolean isNotErrorMessage() {
		return notErrorMessage;
	}

	public void setNotErrorMessage(boolean notErrorMessage) {
		this.notErrorMessage = notErrorMessage;
	}

	public boolean isNoDataFound() {
		return noDataFound;
	}

	public void setNoDataFound(boolean noDataFound) {
		this.noDataFound = noDataFound;
	}
	
}
