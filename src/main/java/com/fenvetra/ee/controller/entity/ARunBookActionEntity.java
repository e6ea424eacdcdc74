/*
 * Adds two persisted columns to run-book actions, an adjudicate flag and an adjudicator email, and
 * copies them to and from DTOs after the superclass has handled the shared action fields. Each
 * setter records a property change before it assigns, so the event holds the old value.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.ARunBookAction;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.EntityManager;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class ARunBookActionEntity<T extends ARunBookAction> extends
        ActionEntity<T> {

    private static final long serialVersionUID = 1L;

    @Column(name = "adjudicate")
    private boolean adjudicate;
    
    @Column(name = "adjudicator_email")
    private String adjudicatorEmail;

    public void setAdjudicatorEmail(String adjudicatorEmail) {
        firePropertyChange("adjudicatorEmail", this.adjudicatorEmail, adjudicatorEmail);
        this.adjudicatorEmail = adjudicatorEmail;
    }

    public String getAdjudicatorEmail() {
        return adjudicatorEmail;
    }

    public void setAdjudicate(boolean adjudicate) {
        // The booleans are autoboxed for the Object overload of firePropertyChange, so when
        // updateFromNewEntity is set a changed flag is logged with a null old value.
        firePropertyChange("adjudicate", this.adjudicate, adjudicate);
        this.adjudicate = adjudicate;
    }

    public boolean isAdjudicate() {
        return adjudicate;
    }
    
    
    @Override
    protected void doFromDTO(T runBookActionDTO, EntityManager entityManager,
    		Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        super.doFromDTO(runBookActionDTO, entityManager, AppOrComponentEntityForBatchInsert);
        // The email is set before the flag, so their recorded events appear in that order, and a
        // value equal to the current one adds no event.
        setAdjudicatorEmail(runBookActionDTO.getAdjudicatorEmail());
        setAdjudicate(runBookActionDTO.isAdjudicate());        
    }

    @Override
    protected T doToDTO(T runBookActionDTO) {
        super.doToDTO(runBookActionDTO);
        runBookActionDTO.setAdjudicatorEmail(getAdjudicatorEmail());
        runBookActionDTO.setAdjudicate(isAdjudicate());
        return runBookActionDTO;
    }


}
