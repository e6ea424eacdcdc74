package com.fenvetra.ee.controller.importexport.model.actions;

import com.fenvetra.ee.controller.entity.SMSActionEntity;

/**
 * Export form of an SMS action: the recipient number and the subject. Field copying is the
 * inherited ActionTemplate behaviour.
 */
public class SMSActionTemplate extends ActionTemplate<SMSActionEntity> {

    private String toNumber;
    private String subject;

    public String getToNumber() {
        return toNumber;
    }

    public void setToNumber(String toNumber) {
        this.toNumber = toNumber;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Entity type the base class instantiates on import.
     */
    @Override
    protected Class getEntityClass() {
        return SMSActionEntity.class;
    }
}
