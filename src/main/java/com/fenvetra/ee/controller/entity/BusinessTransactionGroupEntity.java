/*
 * Persists a group of business transactions in its own table, joined to the parent entity's row by
 * id, with its members held in a many-to-many join table. doFromDTO lets the parent copy the
 * shared fields, then rebuilds the member set from the DTO's id array. Each id is resolved through
 * the EntityManager, and unknown ids, ids from another application and excluded transactions are
 * rejected. doToDTO flattens the members and metrics back into id arrays, and the add and remove
 * methods edit the same set one id at a time.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionGroup;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SLA;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

@Entity
@DiscriminatorValue("business_transaction_group")
@Table(name = "business_transaction_group")
@PrimaryKeyJoinColumn(name = "id")
@MappedEntityType(EntityType.BUSINESS_TRANSACTION_GROUP)
public class BusinessTransactionGroupEntity extends ABusinessTransactionEntity<BusinessTransactionGroup>
{
    private static final long serialVersionUID = 1L;

    public static final String BTG_METRIC_PREFIX_TRIMMED = "Business Transactions Groups|BTG";

    public static final String BTG_METRIC_PREFIX = BTG_METRIC_PREFIX_TRIMMED + ":";

    /**
     * Rows in btg_member_mapping pair this group's id (group_id) with a transaction id
     * (member_id). The field stays null until setMembers runs from doFromDTO.
     */
    @ManyToMany
    @JoinTable(name = "btg_member_mapping",
               joinColumns = @JoinColumn(name = "group_id"),
               inverseJoinColumns = @JoinColumn(name = "member_id"))
    private Set<BusinessTransactionEntity> members;

    @Override
    protected void doFromDTO(ABusinessTransactionObject dto,
                             EntityManager entityManager,
                             Optional appEntityForBatchImport) throws IllegalObjectStateException
    {
        super.doFromDTO(dto, entityManager, appEntityForBatchImport);
        this.setMembers(((BusinessTransactionGroup) dto).getMembers(), entityManager);
    }

    /**
     * Null ids leave an empty mutable set, so members can still be added to it later.
     */
    private void setMembers(long[] memberIds, EntityManager entityManager) throws IllegalObjectStateException
    {
        if (memberIds != null)
        {
            // A new set replaces the old one, so the DTO's ids define the membership outright;
            // addMembers then validates each id.
            this.members = new HashSet<>();
            this.addMembers(memberIds, entityManager);
        }
        else
        {
            this.members = new HashSet<>();
        }
    }

    @Override
    protected BusinessTransactionGroup doToSummaryDTO()
    {
        return doToDTO();
    }

    @Override
    protected BusinessTransactionGroup doToDTO()
    {
        BusinessTransactionGroup dto = new BusinessTransactionGroup();
        super.populate(dto);
        // A group never filled by setMembers gets the no-argument setMembers on its DTO.
        if (members == null)
        {
            dto.setMembers();
        }
        else
        {
            // Ids follow the set's iteration order, which a HashSet leaves unspecified; with three
            // members the array has length 3 and i runs from 0 to 2.
            long[] memberIds = new long[members.size()];
            int i = 0;
            for (ABusinessTransactionEntity member : members)
            {
                memberIds[i++] = member.getId();
            }
            dto.setMembers(memberIds);
        }
        dto.setSla(this.getSLA());
        Collection<MetricEntity> metrics = this.getMetrics();

        dto.setMetrics(metrics.stream().mapToLong(MetricEntity::getId).toArray());
        return dto;
    }

    /**
     * The group's own SLA is always updated; with applyToMembers true the same SLA object also
     * goes to each current member, while members added later keep their own SLA.
     */
    public void setSLA(SLA performanceGoals, boolean applyToMembers) throws IllegalObjectStateException
    {
        super.setSLA(performanceGoals);
        if (applyToMembers)
        {
            for (ABusinessTransactionEntity member : this.members)
            {
                member.setSLA(performanceGoals);
            }
        }
    }

    public void addMember(long memberId, EntityManager entityManager) throws IllegalObjectStateException
    {
        BusinessTransactionEntity member = this.getBTEntity(memberId, entityManager);
        // An id already present returns before the excluded check, so repeating an existing member
        // never throws here.
        if (this.members.contains(member))
        {
            return;
        }

        if (member.isExcluded())
        {
            throw new IllegalObjectStateException(
                    "Business Transaction id:" + memberId + " is excluded. Cannot add an excluded transaction");
        }

        this.members.add(member);
    }

    /**
     * A missing row and a transaction of another application give the same 'Invalid member id'
     * error, for adds and removes alike.
     */
    private BusinessTransactionEntity getBTEntity(long memberId, EntityManager entityManager)
            throws IllegalObjectStateException
    {
        BusinessTransactionEntity member = entityManager.find(BusinessTransactionEntity.class, memberId);
        if (member == null || !member.isAssignedToSameApplication(this))
        {
            throw new IllegalObjectStateException("Invalid member id:" + memberId);
        }
        return member;
    }

    public void removeMember(long memberId, EntityManager entityManager) throws IllegalObjectStateException
    {
        BusinessTransactionEntity member = this.getBTEntity(memberId, entityManager);
        this.removeMember(member);
    }

    /**
     * Ids apply in order; the first failing id stops the loop and earlier ids stay added. A null
     * array does nothing, and removeMembers follows the same pattern.
     */
    public void addMembers(long[] memberIds, EntityManager entityManager) throws IllegalObjectStateException
    {
        if (memberIds != null)
        {
            for (long memberId : memberIds)
            {
                this.addMember(memberId, entityManager);
            }
        }
    }

    public void removeMembers(long[] memberIds, EntityManager entityManager) throws IllegalObjectStateException
    {
        if (memberIds != null)
        {
            for (long memberId : memberIds)
            {
                this.removeMember(memberId, entityManager);
            }
        }
    }

    /**
     * Returns the live set, so changes made through it bypass the lookup and exclusion checks in
     * addMember.
     */
    public Set<BusinessTransactionEntity> getMembers()
    {
        return members;
    }

    public void removeMember(ABusinessTransactionEntity<?> member) throws IllegalObjectStateException
    {
        boolean successfullyRemoved = members.remove(member);
        if (!successfullyRemoved)
        {
            throw new IllegalObjectStateException(
                    "Business transaction '" + member.getName() + "' is not present in the group");
        }
    }

}
