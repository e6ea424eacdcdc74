/*
 * Maps a runbook action that starts a diagnostic session, adding a snapshots-per-minute rate, a
 * duration in minutes and a set of business transactions kept in a join table. Rows join the base
 * action table on id and are told apart by the discriminator value. Setters report each change
 * through firePropertyChange, with business transactions reported as lists of their names.
 * doFromDTO runs the base conversion and then sets the rate, duration and transactions, resolving
 * transaction ids through the given EntityManager. doToDTO reverses this and writes transaction
 * ids back out.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ActionType;
import com.fenvetra.ee.controller.api.dto.DiagnosticSessionAction;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

/**
 * JPA entity mapping class for RunBook Diagnostic Action
 */
@Entity
@DiscriminatorValue("diagnostic_session_action")
@Table(name = "diagnostic_session_action")
@PrimaryKeyJoinColumn(name = "id")
@MappedEntityType(EntityType.DIAGNOSTIC_SESSION_ACTION)
public class DiagnosticSessionActionEntity extends
        ARunBookActionEntity<DiagnosticSessionAction> {

	private static final long serialVersionUID = 1L;

	@Column(name = "num_snapshots_per_min")
	private int numberOfSnapshotsPerMinute;

	@Column(name = "duration_mins")
	private int durationInMinutes;

	/**
	 * Each join-table row pairs this action's id with one business transaction id; the Set keeps
	 * any transaction from being linked twice.
	 */
	@ManyToMany
    @JoinTable(name="diagnostic_session_action_bt_mapping", 
               joinColumns={@JoinColumn(name="diagnostic_session_action_id")}, 
               inverseJoinColumns={@JoinColumn(name="business_transaction_id")})
	private Set<BusinessTransactionEntity> businessTransactions = new HashSet<>();

	/**
	 * Returns a read-only view backed by the live set, so callers see later changes but must go
	 * through the setters, which fire change events, to alter it.
	 */
	public Set<BusinessTransactionEntity> getBusinessTransactions() {
		return Collections.unmodifiableSet(businessTransactions);
	}

	/**
	 * Old names are captured before clearing so the event can compare them. A null argument leaves
	 * the set empty and returns without firing an event. Duplicates collapse into one entry, and
	 * both name lists follow the HashSet's iteration order.
	 */
	public void setBusinessTransactions(Collection<BusinessTransactionEntity> businessTransactions) {
		List<String> oldBtNames = this.businessTransactions.stream().map(BusinessTransactionEntity::getName)
				.collect(Collectors.toList());
		this.businessTransactions.clear();
		if (businessTransactions == null) {
			return;
		}
		this.businessTransactions.addAll(businessTransactions);
		List<String> newBtNames = this.businessTransactions.stream().map(BusinessTransactionEntity::getName)
				.collect(Collectors.toList());
		firePropertyChange("businessTransactions", oldBtNames, newBtNames);
	}

	/**
	 * Resolves each id with entityManager.find. A null or empty array clears the set and returns
	 * without an event. An unknown id throws IllegalArgumentException after the set was already
	 * cleared, leaving only the transactions found before it. A repeated id is added once.
	 */
	private void setBusinessTransactions(long[] businessTransactionIds, EntityManager entityManager) {
        List<String> oldBtNames = businessTransactions.stream().map(BusinessTransactionEntity::getName)
        		.collect(Collectors.toList());
	    this.businessTransactions.clear();
	    if (businessTransactionIds == null || businessTransactionIds.length == 0) {
            return;
        }
        for (long businessTransactionId : businessTransactionIds) {
            BusinessTransactionEntity businessTransaction = entityManager.find(BusinessTransactionEntity.class,
                    businessTransactionId);
            if (businessTransaction == null) {
                throw new IllegalArgumentException("Business Transaction " + "(id=" + businessTransactionId
                        + ") is not found");
            }
            this.businessTransactions.add(businessTransaction);
        }
        List<String> newBtNames = businessTransactions.stream().map(BusinessTransactionEntity::getName)
        		.collect(Collectors.toList());
        firePropertyChange("businessTransactions", oldBtNames, newBtNames);
    }

	public int getNumberOfSnapshotsPerMinute() {
		return numberOfSnapshotsPerMinute;
	}

	/**
	 * The old field value and the new argument are passed to the event before the assignment;
	 * unlike the duration, any int is accepted here.
	 */
	public void setNumberOfSnapshotsPerMinute(int numberOfSnapshotsPerMinute) {
		firePropertyChange("numberOfSnapshotsPerMinute", this.numberOfSnapshotsPerMinute,
				numberOfSnapshotsPerMinute);
		this.numberOfSnapshotsPerMinute = numberOfSnapshotsPerMinute;
	}

	public int getDurationInMinutes() {
		return durationInMinutes;
	}

	/**
	 * Zero is accepted; a negative value throws before any event fires or the field changes.
	 */
	public void setDurationInMinutes(int durationInMinutes) {
		if (durationInMinutes < 0) {
			throw new IllegalArgumentException(
					"Duration cannot be negative. durationInMinutes: "
							+ durationInMinutes);
		}
		firePropertyChange("durationInMinutes", this.durationInMinutes,
				durationInMinutes);
		this.durationInMinutes = durationInMinutes;
	}

	@Override
	protected void doFromDTO(DiagnosticSessionAction action, EntityManager entityManager,
	        Optional appOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException {
	    // The base fields are applied first. If a business transaction id is unknown, the rate and
	    // duration are already updated when the exception propagates.
	    super.doFromDTO(action, entityManager, appOrComponentEntityForBatchInsert);
	    setNumberOfSnapshotsPerMinute(action.getNumberOfSnapshotsPerMinute());
		setDurationInMinutes(action.getDurationInMinutes());
		setBusinessTransactions(action.getBusinessTransactionIds(), entityManager);
	}

	@Override
	protected DiagnosticSessionAction doToDTO() {
        DiagnosticSessionAction action = new DiagnosticSessionAction();
        // The base class fills the common action fields into the new DTO before the fields
        // specific to this action are added.
        super.doToDTO(action);
        // The ids are taken from the current set, so their order follows the set's iteration
        // order, not the order they were supplied in.
        action.setBusinessTransactionIds(AEntity.getIds(this.businessTransactions));
        action.setNumberOfSnapshotsPerMinute(getNumberOfSnapshotsPerMinute());
        action.setDurationInMinutes(getDurationInMinutes());
        return action;
	}

	@Override
	public String toString() {
		return "DiagnosticSessionActionEntity [numberOfSnapshotsPerMinute="
				+ numberOfSnapshotsPerMinute + ", durationInMinutes="
				+ durationInMinutes + ", businessTransactions="
				+ businessTransactions + ", getAdjudicatorEmail()="
				+ getAdjudicatorEmail() + ", isAdjudicate()=" + isAdjudicate()
				+ ", getId()=" + getId() + ", getPriority()=" + getPriority()
				+ ", getDescription()=" + getDescription()
				+ ", getApplication()=" + getApplication() + ", getName()="
				+ getName() + "]";
	}

    /**
     * Returns a fixed action type, whatever the field values are.
     */
    @Override
    public ActionType getActionType() {
        return ActionType.DIAGNOSTIC_SESSION_ACTION;
    }

}
