/*
 * Converts notification settings into the REST object that XStream writes under the element
 * "notification-config". fromDTO copies all twelve fields in one step, straight into the fields
 * rather than through the setters. The getter and setter pairs let a serializer or a caller read
 * and overwrite each field on its own. A null source leaves every field as it was.
 */
package com.fenvetra.ee.controller.servlet.rest.dto;

import com.fenvetra.ee.controller.api.dto.NotificationConfig;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("notification-config")
public class NotificationConfigRESTObject extends ARESTObject<NotificationConfig> {

	private String smtpHost;
	/**
	 * Kept as a String, so this class does no numeric parsing or range check on the port.
	 */
	private String smtpPort;
	private String emailUser;
	private String emailPasswd;
	private String fromAddress;
	private String notificationConfigText;
	private boolean useSecureAuthentication;
	/**
	 * The four connection flags are separate booleans, copied one by one. This class does nothing
	 * to make them exclusive, so any mix the DTO holds passes through unchanged.
	 */
	private boolean secureConnectionNever;
	private boolean secureConnectionTLSIfAvail;
	private boolean secureConnectionTLSAlways;
	private boolean secureConnectionSSL;
	private String smsExtension;

	/**
	 * Unlike the config-based REST objects, this class extends ARESTObject directly, so there is
	 * no inherited step to run first.
	 */
	@Override
	public void fromDTO(NotificationConfig other) {
		// With a null argument the method returns without a change: a fresh object keeps null
		// strings and false flags, and a reused object keeps its earlier values.
		if(other != null) {
			this.smtpHost = other.getSmtpHost();
			this.smtpPort = other.getSmtpPort();
			this.emailUser = other.getEmailUser();
			this.emailPasswd = other.getEmailPasswd();
			this.fromAddress = other.getFromAddress();
			this.notificationConfigText = other.getNotificationConfigText();
			this.useSecureAuthentication = other.isUseSecureAuthentication();
			this.secureConnectionNever = other.isSecureConnectionNever();
			this.secureConnectionTLSIfAvail = other.isSecureConnectionTLSIfAvail();
			this.secureConnectionTLSAlways = other.isSecureConnectionTLSAlways();
			this.secureConnectionSSL = other.isSecureConnectionSSL();
			this.smsExtension = other.getSmsExtension();
		}
	}

	/**
	 * The accessors below are plain field access with no checks or conversion, so a setter can put
	 * the object into any combination of values.
	 */
	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public String getSmtpPort() {
		return smtpPort;
	}

	public void setSmtpPort(String smtpPort) {
		this.smtpPort = smtpPort;
	}

	public String getEmailUser() {
		return emailUser;
	}

	public void setEmailUser(String emailUser) {
		this.emailUser = emailUser;
	}

	public String getEmailPasswd() {
		return emailPasswd;
	}

	public void setEmailPasswd(String emailPasswd) {
		this.emailPasswd = emailPasswd;
	}

	public String getNotificationConfigText() {
		return notificationConfigText;
	}

	public void setNotificationConfigText(String notificationConfigText) {
		this.notificationConfigText = notificationConfigText;
	}

	public boolean isUseSecureAuthentication() {
		return useSecureAuthentication;
	}

	public void setUseSecureAuthentication(boolean useSecureAuthentication) {
		this.useSecureAuthentication = useSecureAuthentication;
	}

	public boolean isSecureConnectionNever() {
		return secureConnectionNever;
	}

	public void setSecureConnectionNever(boolean secureConnectionNever) {
		this.secureConnectionNever = secureConnectionNever;
	}

	public boolean isSecureConnectionTLSIfAvail() {
		return secureConnectionTLSIfAvail;
	}

	public void setSecureConnectionTLSIfAvail(boolean secureConnectionTLSIfAvail) {
		this.secureConnectionTLSIfAvail = secureConnectionTLSIfAvail;
	}

	public boolean isSecureConnectionTLSAlways() {
		return secureConnectionTLSAlways;
	}

	public void setSecureConnectionTLSAlways(boolean secureConnectionTLSAlways) {
		this.secureConnectionTLSAlways = secureConnectionTLSAlways;
	}

	public boolean isSecureConnectionSSL() {
		return secureConnectionSSL;
	}

	public void setSecureConnectionSSL(boolean secureConnectionSSL) {
		this.secureConnectionSSL = secureConnectionSSL;
	}

	public String getSmsExtension() {
		return smsExtension;
	}

	public void setSmsExtension(String smsExtension) {
		this.smsExtension = smsExtension;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

}
