package com.fenvetra.ee.controller.importexport.model.actions;

import com.fenvetra.ee.controller.entity.EmailActionEntity;

/**
 * Export form of an email action: the recipient address and the subject. Field copying is the
 * inherited ActionTemplate behaviour.
 */
public class EmailActionTemplate extends ActionTemplate<EmailActionEntity> {

    private String toAddress;
    private String subject;

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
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
        return EmailActionEntity.class;
    }
}
