/*
 * Persists an email notification action as a joined subclass row in email_action, sharing its id
 * with the parent action row. doFromDTO lets the superclass copy the common fields first, then
 * sets the recipient and subject, and doToDTO follows the same order. The recipient address also
 * serves as the action's tag.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ActionType;
import com.fenvetra.ee.controller.api.dto.EmailAction;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import org.apache.commons.lang.StringUtils;

@Entity
@DiscriminatorValue("email_action")
@Table(name = "email_action")
@PrimaryKeyJoinColumn(name = "id")
@MappedEntityType(EntityType.EMAIL_ACTION)
public class EmailActionEntity extends ANotificationActionEntity<EmailAction> {
    private static final long serialVersionUID = -3967456115721397706L;
    @Column(name = "to_address")
    private String toAddress;
    /**
     * Still mapped and copied in both directions despite being deprecated, so both the column and
     * the DTO round trip depend on it.
     */
    @Deprecated
    @Column(name = "subject")
    private String subject;

    @Override
    protected void doFromDTO(EmailAction dto, EntityManager entityManager,
                             Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
        setToAddress(dto.getToAddress());
        setSubject(dto.getSubject());
    }

    @Override
    protected EmailAction doToDTO() {
        EmailAction dto = new EmailAction();
        super.doToDTO(dto);
        dto.setToAddress(getToAddress());
        dto.setSubject(getSubject());
        return dto;
    }

    @Override
    public String getActionTag() {
        return toAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        // isEmpty rejects only null and "", so a whitespace-only address such as " " is accepted.
        if (StringUtils.isEmpty(toAddress)) {
            throw new IllegalArgumentException("to address is not specified");
        }
        // The event is fired before assignment so listeners receive the previous value as old and
        // the argument as new.
        firePropertyChange("toAddress", this.toAddress, toAddress);
        this.toAddress = toAddress;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        // The subject has no check, so null is accepted and still fires a change event.
        firePropertyChange("subject", this.subject, subject);
        this.subject = subject;
    }

    @Override
    public ActionType getActionType() {
	    return ActionType.EMAIL_ACTION;
    }

}
