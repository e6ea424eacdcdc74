/*
 * Persists the SMTP mail and SMS notification settings as one row of notification_config and
 * converts them to and from the NotificationConfig DTO. doFromDTO copies DTO values in through the
 * setters, and doToDTO reads them back out through the getters. Most setters report the old and
 * new value through firePropertyChange before overwriting the field; the id, valid and password
 * setters do not. The mail password exists in this object only as ciphertext: setEmailPasswd
 * encrypts it with a jasypt BasicTextEncryptor keyed by passKey, and getEmailPasswd decrypts it
 * with the same key, so the DTO side only ever handles plain text.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.NotificationConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.jasypt.util.text.BasicTextEncryptor;

/**
 * doToDTO and doFromDTO override hooks of APropertyChangeAuditingEntity, which also supplies the
 * firePropertyChange method that the setters call.
 */
@Entity
@Table(name = "notification_config")
@MappedEntityType(EntityType.NOTIFICATION_CONFIG)
public class NotificationConfigEntity extends APropertyChangeAuditingEntity<NotificationConfig> {
    private static final long serialVersionUID = 1L;


    /**
     * Every encrypt and decrypt of emailPasswd uses this one key, so changing it makes passwords
     * already stored unreadable through getEmailPasswd.
     */
    private static final String passKey = "<ENCRYPTION_PASSWORD>";

    /**
     * Ids are drawn from the shared sequence table row whose seq_name is notification_config; with
     * allocationSize 1, each new id takes the next seq_value, one at a time.
     */
    @Id
    @GeneratedValue(strategy= GenerationType.TABLE, generator="notification_config")
    @TableGenerator(
            name="notification_config",
            table="sequence",
            pkColumnName="seq_name",
            valueColumnName="seq_value",
            pkColumnValue="notification_config",
            allocationSize=1
    )
    private Long id;

    @Column(name = "smtp_host")
    private String smtpHost;

    /**
     * The port is kept as text, so nothing in this class checks that it is numeric or within a
     * valid port range.
     */
    @Column(name = "smtp_port")
    private String smtpPort;

    @Column(name = "email_user")
    private String emailUser;

    //always stored encrypted
    @Column(name = "email_passwd")
    private String emailPasswd;

    /**
     * This is the only column here declared explicitly nullable, so a null sender address is
     * expected to be stored as is.
     */
    @Column(name = "from_address", nullable = true)
    private String fromAddress;

    @Column(name = "notification_config_text")
    private String notificationConfigText;

    /**
     * These five flags are independent primitive columns, so each defaults to false on a new
     * entity until a setter or the DTO sets it.
     */
    @Column(name = "use_secure_authentication")
    private boolean useSecureAuthentication;
    @Column(name = "secure_connection_never")
    private boolean secureConnectionNever;
    @Column(name = "secure_connection_tls_if_avail")
    private boolean secureConnectionTLSIfAvail;
    @Column(name = "secure_connection_tls_always")
    private boolean secureConnectionTLSAlways;
    @Column(name = "secure_connection_ssl")
    private boolean secureConnectionSSL;
    @Column(name = "sms_extension")
    private String smsExtension;
    /**
     * doFromDTO does not copy this flag, so updating from a DTO leaves the stored value unchanged;
     * only setValid changes it, and it fires no change event.
     */
    @Column(nullable = false)
    private boolean valid;

    @Override
    protected NotificationConfig doToDTO() {
        NotificationConfig dto = new NotificationConfig();
        dto.setId(getId());
        dto.setEmailUser(getEmailUser());
        // getEmailPasswd decrypts the stored value, so the DTO receives the plain-text password
        // rather than the ciphertext in the column.
        dto.setEmailPasswd(getEmailPasswd());
        dto.setFromAddress(getFromAddress());
        dto.setNotificationConfigText(getNotificationConfigText());
        dto.setSmtpHost(getSmtpHost());
        dto.setSmtpPort(getSmtpPort());
        dto.setUseSecureAuthentication(isUseSecureAuthentication());
        dto.setSecureConnectionNever(isSecureConnectionNever());
        dto.setSecureConnectionTLSIfAvail(isSecureConnectionTLSIfAvail());
        dto.setSecureConnectionTLSAlways(isSecureConnectionTLSAlways());
        dto.setSecureConnectionSSL(isSecureConnectionSSL());
        dto.setSmsExtension(getSmsExtension());
        dto.setValid(isValid());
        return dto;
    }

    /**
     * Neither the id nor the valid flag is taken from the DTO, and the batch-insert parameter is
     * not used here.
     */
    @Override
    protected void doFromDTO(NotificationConfig dto,
            EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException {
        setEmailUser(dto.getEmailUser());
        // Pass plain text: the setter encrypts whatever it is given, so text that is already
        // encrypted would be encrypted a second time.
        setEmailPasswd(dto.getEmailPasswd());
        setFromAddress(dto.getFromAddress());
        setNotificationConfigText(dto.getNotificationConfigText());
        setSmtpHost(dto.getSmtpHost());
        setSmtpPort(dto.getSmtpPort());
        setUseSecureAuthentication(dto.isUseSecureAuthentication());
        setSecureConnectionNever(dto.isSecureConnectionNever());
        setSecureConnectionSSL(dto.isSecureConnectionSSL());
        setSecureConnectionTLSAlways(dto.isSecureConnectionTLSAlways());
        setSecureConnectionTLSIfAvail(dto.isSecureConnectionTLSIfAvail());
        setSmsExtension(dto.getSmsExtension());
    }


    public boolean isUseSecureAuthentication() {
        return useSecureAuthentication;
    }

    public void setUseSecureAuthentication(boolean useSecureAuthentication) {
        // The field still holds the previous value at this point, so the event carries old and new
        // values; if the assignment came first, both would be the new value.
        firePropertyChange("useSecureAuthentication", this.useSecureAuthentication, useSecureAuthentication);
        this.useSecureAuthentication = useSecureAuthentication;
    }

    public boolean isSecureConnectionNever() {
        return secureConnectionNever;
    }

    public void setSecureConnectionNever(boolean secureConnectionNever) {
        firePropertyChange("secureConnectionNever", this.secureConnectionNever, secureConnectionNever);
        this.secureConnectionNever = secureConnectionNever;
    }

    public boolean isSecureConnectionTLSIfAvail() {
        return secureConnectionTLSIfAvail;
    }

    public void setSecureConnectionTLSIfAvail(boolean secureConnectionTLSIfAvail) {
        firePropertyChange("secureConnectionTLSIfAvail", this.secureConnectionTLSIfAvail, secureConnectionTLSIfAvail);
        this.secureConnectionTLSIfAvail = secureConnectionTLSIfAvail;
    }

    public boolean isSecureConnectionTLSAlways() {
        return secureConnectionTLSAlways;
    }

    public void setSecureConnectionTLSAlways(boolean secureConnectionTLSAlways) {
        firePropertyChange("secureConnectionTLSAlways", this.secureConnectionTLSAlways, secureConnectionTLSAlways);
        this.secureConnectionTLSAlways = secureConnectionTLSAlways;
    }

    public boolean isSecureConnectionSSL() {
        return secureConnectionSSL;
    }

    public void setSecureConnectionSSL(boolean secureConnectionSSL) {
        firePropertyChange("secureConnectionSSL", this.secureConnectionSSL, secureConnectionSSL);
        this.secureConnectionSSL = secureConnectionSSL;
    }

    /**
     * @return the smtpHost
     */
    public String getSmtpHost() {
        return smtpHost;
    }

    /**
     * @param smtpHost the smtpHost to set
     */
    public void setSmtpHost(String smtpHost) {
        firePropertyChange("smtpHost", this.smtpHost, smtpHost);
        this.smtpHost = smtpHost;
    }

    /**
     * @return the smtpPort
     */
    public String getSmtpPort() {
        return smtpPort;
    }

    /**
     * @param smtpPort the smtpPort to set
     */
    public void setSmtpPort(String smtpPort) {
        firePropertyChange("smtpPort", this.smtpPort, smtpPort);
        this.smtpPort = smtpPort;
    }

    /**
     * @return the emailUser
     */
    public String getEmailUser() {
        return emailUser;
    }

    /**
     * @param emailUser the emailUser to set
     */
    public void setEmailUser(String emailUser) {
        firePropertyChange("emailUser", this.emailUser, emailUser);
        this.emailUser = emailUser;
    }

    /**
     * @return the emailPasswd
     */
    public String getEmailPasswd() {
        // A new encryptor is built on each call, and it must use the same passKey as
        // setEmailPasswd, or decrypting the stored text fails.
        BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
        textEncryptor.setPassword(passKey);
        String plainText = textEncryptor.decrypt(emailPasswd);
        return plainText;
    }

    /**
     * @param emailPasswd the emailPasswd to set
     */
    public void setEmailPasswd(String emailPasswd) {
        // Only ciphertext is ever stored. Unlike the other string setters, this one calls no
        // firePropertyChange, so password changes raise no event.
        BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
        textEncryptor.setPassword(passKey);
        this.emailPasswd = textEncryptor.encrypt(emailPasswd);
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        firePropertyChange("fromAddress", this.fromAddress, fromAddress);
        this.fromAddress = fromAddress;
    }

    /**
     * @return the notificationConfigText
     */
    public String getNotificationConfigText() {
        return notificationConfigText;
    }

    /**
     * @param notificationConfigText the notificationConfigText to set
     */
    public void setNotificationConfigText(String notificationConfigText) {
        firePropertyChange("notificationConfigText", this.notificationConfigText, notificationConfigText);
        this.notificationConfigText = notificationConfigText;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getSmsExtension() {
        return smsExtension;
    }

    public void setSmsExtension(String smsExtension) {
        firePropertyChange("smsExtension", this.smsExtension, smsExtension);
        this.smsExtension = smsExtension;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Prints the raw fields, so no decryption happens. The password, notificationConfigText and
     * smsExtension are left out of the output.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("NotificationConfigEntity");
        sb.append("{id=").append(id);
        sb.append(", smtpHost='").append(smtpHost).append('\'');
        sb.append(", smtpPort='").append(smtpPort).append('\'');
        sb.append(", emailUser='").append(emailUser).append('\'');
        sb.append(", fromAddress='").append(fromAddress).append('\'');
        sb.append(", useSecureAuthentication=").append(useSecureAuthentication);
        sb.append(", secureConnectionNever=").append(secureConnectionNever);
        sb.append(", secureConnectionTLSIfAvail=").append(secureConnectionTLSIfAvail);
        sb.append(", secureConnectionTLSAlways=").append(secureConnectionTLSAlways);
        sb.append(", secureConnectionSSL=").append(secureConnectionSSL);
        sb.append(", valid=").append(valid);
        sb.append('}');
        return sb.toString();
    }
}
