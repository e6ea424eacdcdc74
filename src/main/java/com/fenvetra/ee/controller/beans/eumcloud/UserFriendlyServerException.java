/*
 * Server exception that carries either a plain message or a message key with a localization bundle
 * name.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class UserFriendlyServerException extends ServerException {

    String messageKey;

    String localizationBundle;

    /**
     * Passes a null message upward; the key and bundle identify the text instead.
     */
    public UserFriendlyServerException(String messageKey, String localizationBundle, Throwable cause) {
        super(null,cause);
        this.messageKey = messageKey;
        this.localizationBundle = localizationBundle;
    }

    /**
     * Key and bundle stay null with this constructor and the single-argument one.
     */
    public UserFriendlyServerException(String message, Throwable cause) {
        super(message,cause);
    }

    public UserFriendlyServerException(String message) {
        super(message);
    }

    public String getMessageKey() {
        return messageKey;
    }

    /**
     * Lets a key be attached after construction, whichever constructor was used.
     */
    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public String getLocalizationBundle() {
        return localizationBundle;
    }

    public void setLocalizationBundle(String localizationBundle) {
        this.localizationBundle = localizationBundle;
    }
}
