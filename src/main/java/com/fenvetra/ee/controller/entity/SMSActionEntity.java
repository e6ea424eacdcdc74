/*
 * Persists an SMS notification action, adding a destination number and a subject to the fields
 * kept by the notification action base class. Conversion from a DTO lets the base class fill its
 * fields first and then sets the two SMS fields through their setters. Conversion back follows the
 * same order onto a fresh SMSAction.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ActionType;
import com.fenvetra.ee.controller.api.dto.SMSAction;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

@Entity
@DiscriminatorValue("sms_action")
@Table(name = "sms_action")
@PrimaryKeyJoinColumn(name = "id")
@MappedEntityType(EntityType.SMS_ACTION)
public class SMSActionEntity extends ANotificationActionEntity<SMSAction> {

    private static final long serialVersionUID = -3967456115721397706L;

    @Column(name = "to_number")
    private String toNumber;
    
    @Column(name = "subject")
    private String subject;

    @Override
    protected void doFromDTO(final SMSAction o, final EntityManager em, final Optional parentEntity)
            throws IllegalObjectStateException {
        super.doFromDTO(o, em, parentEntity);
        // Both setters throw IllegalArgumentException on null, so a DTO lacking either value fails
        // conversion after the base fields are already set.
        this.setToNumber(o.getToNumber());
        this.setSubject(o.getSubject());
    }

    @Override
    protected SMSAction doToDTO() {
        final SMSAction ret = new SMSAction();
        super.doToDTO(ret);
        ret.setToNumber(this.getToNumber());
        ret.setSubject(this.getSubject());
        return ret;
    }

    @Override
    public String getActionTag() {
        // The destination number doubles as this action's tag.
        return this.toNumber;
    }

    public String getToNumber() {
        return this.toNumber;
    }

    public void setToNumber(final String toNumber) {
        if (toNumber == null) {
            throw new IllegalArgumentException("to number is not specified");
        }
        // The change event is fired before assignment so listeners receive both the old and the
        // new number.
        firePropertyChange("toNumber", this.toNumber, toNumber);
        this.toNumber = toNumber;
    }
    
    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        if (subject == null) {
            throw new IllegalArgumentException("subject is not specified");
        }
        firePropertyChange("subject", this.subject, subject);
        this.subject = subject;
    }
    
    @Override
    public ActionType getActionType() {
        return ActionType.SMS_ACTION;
    }


}
