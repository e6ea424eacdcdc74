/*
 * Carries a server-side failure to the UI along with display hints: whether the notification
 * service should show it, whether it is shown as something other than an error, and an optional
 * message key and bundle for localized text. Constructors seed these hints and the setters let a
 * handler change them after the exception is built.
 */
package com.appdynamics.ui.common.api.exception;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

@TSCodeGen(exclude=true)
public class UiServiceException extends ServerException {

	private boolean showWithNotificationService;
	private boolean notErrorMessage;

    private String messageKey;
    private String localizedBundle;
	
	/**
	 * Without a cause; notErrorMessage stays false here and in every constructor, so only
	 * setNotErrorMessage changes it.
	 */
	public UiServiceException(String msg, boolean showWithNotificationService){
		super(msg);
		this.showWithNotificationService = showWithNotificationService;
	}

    /**
     * Wrapping a cause defaults to showing the message in the notification service.
     */
    public UiServiceException(String msg, Throwable cause){
        super(msg, cause);
        this.showWithNotificationService = true;
    }

    public UiServiceException(String msg, Throwable cause, boolean showWithNotificationService) {
        super(msg, cause);
        this.showWithNotificationService = showWithNotificationService;
    }

    /**
     * The user-visible text becomes the exception message; messageKey and localizedBundle stay
     * null in the other constructors unless set later.
     */
    public UiServiceException(String userVisibleMessage, String messageKey, String localizedBundle,
                              Throwable cause, boolean showWithNotificationService) {
        super(userVisibleMessage, cause);
        this.messageKey = messageKey;
        this.localizedBundle = localizedBundle;
        this.showWithNotificationService = showWithNotificationService;
    }
	
	/** Whether this message should be displayed in the notification service. */
	public boolean isShowWithNotificationService() {
		return showWithNotificationService;
	}

	public void setShowWithNotificationService(boolean showWithNotificationService) {
		this.showWithNotificationService = showWithNotificationService;
	}

	/** Whether this message should not be displayed as an error message. */
	public boolean isNotErrorMessage() {
		return notErrorMessage;
	}

	public void setNotErrorMessage(boolean notErrorMessage) {
		this.notErrorMessage = notErrorMessage;
	}

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public String getLocalizedBundle() {
        return localizedBundle;
    }

    public void setLocalizedBundle(String localizedBundle) {
        this.localizedBundle = localizedBundle;
    }
}
