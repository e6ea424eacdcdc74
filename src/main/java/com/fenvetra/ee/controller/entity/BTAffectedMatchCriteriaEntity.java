/*
 * Maps a policy's "affected business transactions" rule between its stored form and its DTO, as a
 * JPA entity joined to the parent criteria table on id. The criteria type is kept as a string
 * column, and doFromDTO fills only the field that type uses: tier components, a name match, or an
 * explicit list of business transactions. populate goes the other way, turning the stored string
 * back into the enum and the related entities back into id arrays. Each setter reports a property
 * change before it assigns, so the change carries both the old and the new value.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.controller.audit.AuditLogHelper;
import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.BTAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import org.apache.commons.lang.ArrayUtils;

@Entity
@DiscriminatorValue("bt_affected_match_criteria")
@Table(name="bt_affected_match_criteria")
@PrimaryKeyJoinColumn(name="id")
public class BTAffectedMatchCriteriaEntity extends APolicyAffectedMatchCriteriaEntity<BTAffectedEntityMatchCriteria> {

	private static final long serialVersionUID = 1L;
	
    /**
     * Starts as an empty list so setABusinessTransactions can stream the old contents on its first
     * call without a null check.
     */
    @ManyToMany
    @JoinTable(name = "bt_affected_match_criteria_business_transaction_mapping", joinColumns = @JoinColumn(name = "bt_affected_match_criteria_id"), inverseJoinColumns = @JoinColumn(name = "business_transaction_id"))
	private Collection<ABusinessTransactionEntity> businessTransactions = new ArrayList<ABusinessTransactionEntity>();
	
    @Embedded
	private StringMatchEmbeddable stringMatch;
    
    /**
     * Holds an enum constant name as text; it is read back through Enums.getIfPresent, so a string
     * with no matching constant gives absent, not an exception.
     */
    @Column(name = "type", nullable = false)
    private String type;

	@Override
	protected void populate(BTAffectedEntityMatchCriteria dto) {
		super.populate(dto);
		dto.setId(getId());
		// orNull leaves the DTO type null when the stored string matches no constant.
		dto.setType(Enums.getIfPresent(BTAffectedEntityMatchCriteriaType.class, type).orNull());
		
		// stringMatch is only set for CUSTOM criteria, so for other types the name match stays
		// unset on the DTO.
		if(stringMatch!=null) {
			dto.setNameMatch(stringMatch.getMatch());
		}
		
		dto.setComponentIds(AEntity.getIds(getComponents()));
		dto.setBusinessTransactionIds(AEntity.getIds(businessTransactions));
	}

	@Override
	protected void doFromDTO(BTAffectedEntityMatchCriteria dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
		super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
		// A null DTO type fails here with a NullPointerException before the switch. Storing the
		// type first records it even for ALL, which fills nothing else.
		setType(dto.getType().toString());
		// Only the field for the chosen type is written; fields used by other types keep their
		// previous values. For example, CUSTOM replaces stringMatch but leaves the business
		// transaction list as it was.
		switch (dto.getType()) {
		case ALL:
			break;
		case BTS_OF_SPFICIC_TIERS:
			setComponents(entityManager, dto.getComponentIds());
			break;
		case CUSTOM:
			setNameMatchCriteria(dto.getNameMatch());
			break;
		case SPECIFIC:
			setBusinessTransactions(entityManager, dto.getBusinessTransactionIds());
			break;
		// Any constant without a case above ends up here.
		default:
			throw new IllegalArgumentException("Unknown BT match criteria type sent");
		}
	}
	
	public void setType(String type) {
		if(type==null ) {
			throw new IllegalArgumentException("Invalid business transaction match criteria is not specified");
		}
		this.firePropertyChange("type", this.type, type);
		this.type = type;
	}
	
	/**
	 * All-or-nothing: every id is checked before the collection is replaced, so one bad id leaves
	 * the old list in place. Null or empty ids replace the list with an empty one.
	 */
	private void setBusinessTransactions(EntityManager entityManager, long... btIds) {
		List<ABusinessTransactionEntity> newBusinessTransactions = new ArrayList<ABusinessTransactionEntity>();
		if (!ArrayUtils.isEmpty(btIds)) {
			for (long btId : btIds) {
				ABusinessTransactionEntity entity = entityManager.find(ABusinessTransactionEntity.class, btId);
				// A business transaction from a different application is rejected in the same way
				// as an id that does not exist.
				if (entity == null || !entity.getApplication().equals(getApplication())) { // not a valid bt
					throw new IllegalArgumentException("Invalid Business Transaction id:" + btId + " is specified");
				}
				newBusinessTransactions.add(entity);
			}
		}
		setABusinessTransactions(newBusinessTransactions);
	}
	
	private void setNameMatchCriteria(StringMatch match) {
		if (match == null) {
			throw new IllegalArgumentException("String match is not specified");
		}
		// A new embeddable is built on every call, and the change is reported with a null old
		// value.
		this.stringMatch = new StringMatchEmbeddable();
		this.stringMatch.setMatch(match);
		firePropertyChange("stringMatch", null, this.stringMatch.getPropertyChanges());
	}
	
	public void setABusinessTransactions(Collection<ABusinessTransactionEntity> businessTransactions) {
		// The audit values are business transaction names, not ids. The old names must be read
		// before the field is reassigned.
		List<String> oldBtIds  = this.businessTransactions.stream().map(AConfigEntity::getName).collect(Collectors.toList());
		List<String> newBtIds = businessTransactions.stream().map(AConfigEntity::getName).collect(Collectors.toList());		
		firePropertyChange("businessTransactions", AuditLogHelper.convertCollectionToArray(oldBtIds), AuditLogHelper.convertCollectionToArray(newBtIds));
		this.businessTransactions = businessTransactions;
	}
	
	public void setStringMatch(StringMatchEmbeddable stringMatch) {
		// A null argument throws here, before the field is assigned.
		firePropertyChange("stringMatch", null, stringMatch.getPropertyChanges());
		this.stringMatch = stringMatch;
	}
	
	public Collection<ABusinessTransactionEntity> getABusinessTransactions() {
		return businessTransactions;
	}
	
	public StringMatchEmbeddable getStringMatch() {
		return stringMatch;
	}
	
    /**
     * Absent when the stored string names no constant of the enum.
     */
    public Optional<BTAffectedEntityMatchCriteriaType> getType() {
    	return Enums.getIfPresent(BTAffectedEntityMatchCriteriaType.class, type);
    }
}
