/*
 * JPA entity for a policy match criterion that selects mobile applications, stored in its own
 * table joined by primary key to the parent criteria table. It holds a criteria type stored as the
 * enum name, an optional name match owned through a cascade, and a many-to-many list of mobile
 * applications. doFromDTO turns DTO ids into entities, and each one must belong to this
 * criterion's own application. populate maps the entities back to ids. Setters report old and new
 * values through firePropertyChange before assigning, and application lists are reported as names.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.controller.audit.AuditLogHelper;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.MobileApplicationEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.policies.MobileApplicationEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import org.apache.commons.lang.ArrayUtils;

@Entity
@DiscriminatorValue("mobile_application_affected_match_criteria")
@Table(name = "mobile_application_affected_match_criteria")
@PrimaryKeyJoinColumn(name = "id")
public class MobileApplicationEntityMatchCriteriaEntity extends APolicyAffectedMatchCriteriaEntity<MobileApplicationEntityMatchCriteria>
{
    private static final long serialVersionUID = 1L;

    /**
     * Links are rows of ma_affected_match_criteria_ma_mapping pairing this criterion's id with a
     * mobile application id; the applications themselves are not cascaded.
     */
    @ManyToMany
    @JoinTable(
            name = "ma_affected_match_criteria_ma_mapping",
            joinColumns = @JoinColumn(name = "mobile_application_affected_match_criteria_id"),
            inverseJoinColumns = @JoinColumn(name = "mobile_application_id"))
    private Collection<MobileApplicationEntity> mobileApplications = new ArrayList<MobileApplicationEntity>();

    /**
     * With CascadeType.ALL, the name match is persisted, merged and removed together with this
     * criterion.
     */
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "string_match_id")
    private StringMatchEntity stringMatch;

    @Column(name = "match_criteria_type", nullable = false)
    private String type;

    /**
     * Stored as the enum name; a stored value that names no constant makes valueOf throw.
     */
    public MobileApplicationEntityMatchCriteriaType getType()
    {
        return MobileApplicationEntityMatchCriteriaType.valueOf(type);
    }

    public void setType(MobileApplicationEntityMatchCriteriaType type)
    {
        // Fires before assigning, with the stored string as the old value. A null argument fails
        // at name() after the event has fired.
        firePropertyChange("type", this.type, type);
        this.type = type.name();
    }

    public StringMatch getStringMatch()
    {
        // Builds a new DTO on every call, so changes to the result do not touch the entity.
        return stringMatch == null ? null : stringMatch.toDTO();
    }

    /**
     * A null DTO clears the match without firing an event. Otherwise a new StringMatchEntity
     * replaces the current one instead of being updated in place, and the old value is reported as
     * null.
     */
    private void setStringMatch(StringMatch stringMatch, EntityManager entityManager)
    {
        if (stringMatch == null)
        {
            this.stringMatch = null;
            return;
        }
        this.stringMatch = new StringMatchEntity();
        this.stringMatch.fromDTO(stringMatch, entityManager);
        firePropertyChange("stringMatch", null, this.stringMatch.getPropertyChanges());
    }

    /**
     * Null or empty ids give an empty list, which clears every mapping. Each id must find an
     * entity whose getApplication() equals this criterion's, or IllegalArgumentException is
     * thrown. The list is only replaced after all ids pass, so a bad id leaves it unchanged.
     */
    private void setMobileApplications(long[] mobileApplicationIds, EntityManager entityManager) throws IllegalObjectStateException
    {
        Collection<MobileApplicationEntity> newMobileApplications = new ArrayList<MobileApplicationEntity>();
        if (!ArrayUtils.isEmpty(mobileApplicationIds))
        {
            for (long mobileApplication : mobileApplicationIds)
            {
                MobileApplicationEntity entity = entityManager.find(MobileApplicationEntity.class, mobileApplication);
                if (entity == null || !entity.getApplication().equals(getApplication()))
                {
                    throw new IllegalArgumentException("Invalid mobile application id:" + mobileApplication + " is specified");
                }
                newMobileApplications.add(entity);
            }
        }
        setMobileApplications(newMobileApplications);
    }

    private long[] getMobileApplicationIds()
    {
        // Returns null instead of an empty array, so a DTO with no applications carries null, and
        // reading it back gives an empty list again.
        if (mobileApplications.isEmpty())
        {
            return null;
        }
        return AEntity.getIds(mobileApplications);
    }

    /**
     * Both the old and the new list are reported by application name for the audit log. The given
     * collection itself is stored, not a copy, and a null argument fails in stream().
     */
    public void setMobileApplications(Collection<MobileApplicationEntity> mobileApplications)
    {
        List<String> oldMobileApplications = this.mobileApplications.stream()
                .map(MobileApplicationEntity::getName)
                .collect(Collectors.toList());
        List<String> newMobileApplications = mobileApplications.stream()
                .map(MobileApplicationEntity::getName)
                .collect(Collectors.toList());
        firePropertyChange("mobileApplications", AuditLogHelper.convertCollectionToArray(oldMobileApplications),
                AuditLogHelper.convertCollectionToArray(newMobileApplications));
        this.mobileApplications = mobileApplications;
    }

    public void setStringMatch(StringMatchEntity stringMatch)
    {
        // Always reports null as the old value, so the audit shows only the new match.
        firePropertyChange("stringMatch", null, stringMatch == null ? null : stringMatch.getPropertyChanges());
        this.stringMatch = stringMatch;
    }

    public Collection<MobileApplicationEntity> getMobileApplications()
    {
        return mobileApplications;
    }

    @Override
    protected void doFromDTO(MobileApplicationEntityMatchCriteria dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException
    {
        // The superclass runs first, so the application checks in setMobileApplications see the
        // state it has already set.
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
        setType(dto.getType());
        setStringMatch(dto.getNameMatch(), entityManager);
        setMobileApplications(dto.getMobileApplicationIds(), entityManager);
        // Component ids from the DTO are resolved by the inherited setComponents.
        setComponents(entityManager, dto.getComponentIds());
    }

    @Override
    protected void populate(MobileApplicationEntityMatchCriteria dto)
    {
        super.populate(dto);
        dto.setId(getId());
        dto.setType(getType());
        dto.setNameMatch(getStringMatch());
        dto.setMobileApplicationIds(getMobileApplicationIds());
        // Unlike getMobileApplicationIds, this passes the components straight to AEntity.getIds,
        // with no empty check of its own.
        dto.setComponentIds(AEntity.getIds(getComponents()));
    }

}
