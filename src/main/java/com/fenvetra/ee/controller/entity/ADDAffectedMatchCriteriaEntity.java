/*
 * Persists a match criteria that picks application diagnostic data by one of several modes: all,
 * specific tiers, a name pattern, specific ADD ids or specific mobile applications. doFromDTO
 * stores the mode string, then fills in only the selection that mode needs, resolving ids through
 * the EntityManager and checking that each resolved entity belongs to this criteria's application.
 * populate copies every selection back to the DTO whatever the mode. Setters report old and new
 * values through firePropertyChange, with collections reported as arrays of names, and the ADD
 * type list is kept as one comma-delimited column.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.controller.audit.AuditLogHelper;
import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.policies.ApplicationDiagnosticDataMatchCriteria;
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
@DiscriminatorValue("add_affected_match_criteria")
@Table(name = "add_affected_match_criteria")
@PrimaryKeyJoinColumn(name = "id")
public class ADDAffectedMatchCriteriaEntity extends APolicyAffectedMatchCriteriaEntity<ApplicationDiagnosticDataMatchCriteria> {

    private static final long serialVersionUID = 1L;

	/**
	 * ADD entities chosen in SPECIFIC_ADDS mode, linked through their own join table.
	 */
	@ManyToMany
    @JoinTable(name = "add_affected_match_criteria_add_mapping", joinColumns = @JoinColumn(name = "add_affected_match_criteria_id"), inverseJoinColumns = @JoinColumn(name = "add_id"))
    private Collection<ApplicationDiagnosticDataEntity> adds = new ArrayList<ApplicationDiagnosticDataEntity>();

    @ManyToMany
    @JoinTable(name = "add_affected_match_criteria_ma_mapping", joinColumns = @JoinColumn(name = "add_affected_match_criteria_id"), inverseJoinColumns = @JoinColumn(name = "mobile_application_id"))
    private Collection<MobileApplicationEntity> mobileApplications = new ArrayList<MobileApplicationEntity>();

    /**
     * Comma-delimited list of ADD types, or null when none were given.
     */
    @Column(name = "add_type", nullable = false)
    private String applicationDiagnosticDataTypes;

    /**
     * CascadeType.ALL makes the string match entity persist and be removed along with this
     * criteria.
     */
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "string_match_id")
    private StringMatchEntity stringMatch;

    @Column(name = "match_criteria_type", nullable = false)
    private String type;


    /**
     * Only null is rejected; a string that matches no constant is stored and getType then returns
     * absent.
     */
    public void setType(String type) {
        if (type == null) {
            throw new IllegalArgumentException("ADD match criteria type is not specified");
        }
        this.firePropertyChange("type", this.type, type);
        this.type = type;
    }

    public Optional<ApplicationDiagnosticDataMatchCriteriaType> getType() {
        return Enums.getIfPresent(ApplicationDiagnosticDataMatchCriteriaType.class, this.type);
    }

    public void setAdds(Collection<ApplicationDiagnosticDataEntity> adds) {
    	// Old names are gathered before the field is replaced so the audit sees both sets; the
    	// passed collection must be non-null.
    	List<String> oldAdds = this.adds.stream().map(INamedEntity::getName).collect(Collectors.toList());
    	List<String> newAdds = adds.stream().map(INamedEntity::getName).collect(Collectors.toList());
    	this.firePropertyChange("applicationDiagnosticData", AuditLogHelper.convertCollectionToArray(oldAdds), AuditLogHelper.convertCollectionToArray(newAdds));
        this.adds = adds;
    }
    
    public Collection<ApplicationDiagnosticDataEntity> getAdds() {
        return adds;
    }

    /**
     * A null or empty id array sets an empty collection. Every id must load an ADD whose
     * application equals this criteria's; the first bad id throws before anything is assigned, so
     * the old collection is kept.
     */
    private void setAdds(long[] addIds, EntityManager entityManager) {
        List<ApplicationDiagnosticDataEntity> newAdds = new ArrayList<ApplicationDiagnosticDataEntity>();
        if (!ArrayUtils.isEmpty(addIds)) {
            for (long addId : addIds) {
                ApplicationDiagnosticDataEntity addEntity = entityManager.find(ApplicationDiagnosticDataEntity.class, addId);
                if (addEntity == null || !addEntity.getApplication(entityManager).equals(this.getApplication())) {
                    throw new IllegalArgumentException("Invalid add id:" + addId + " is specified");
                }
                newAdds.add(addEntity);
            }
        }
        this.setAdds(newAdds);
    }

    public void setMobileApplications(Collection<MobileApplicationEntity> mobileApplications) {
        List<String> oldMobileApplications = this.mobileApplications.stream().map(INamedEntity::getName).collect(Collectors.toList());
        List<String> newMobileApplications = mobileApplications.stream().map(INamedEntity::getName).collect(Collectors.toList());
    	this.firePropertyChange("mobileApplications", AuditLogHelper.convertCollectionToArray(oldMobileApplications), AuditLogHelper.convertCollectionToArray(newMobileApplications));
        this.mobileApplications = mobileApplications;
    }

    public Collection<MobileApplicationEntity> getMobileApplications() {
        return mobileApplications;
    }

    /**
     * Same rules as the ADD id setter: an empty array clears the collection, and an unknown id or
     * one from another application throws before assignment.
     */
    private void setMobileApplications(long[] mobileApplicationIds, EntityManager entityManager) {
        List<MobileApplicationEntity> newMobileApps = new ArrayList<>();
        if (!ArrayUtils.isEmpty(mobileApplicationIds)) {
            for (long mobileApplicationId : mobileApplicationIds) {
                MobileApplicationEntity mobileApplicationEntity = entityManager.find(MobileApplicationEntity.class, mobileApplicationId);
                if (mobileApplicationEntity == null || !mobileApplicationEntity.getApplication().equals(this.getApplication())) {
                    throw new IllegalArgumentException("Invalid mobile application id:" + mobileApplicationId + " is specified");
                }
                newMobileApps.add(mobileApplicationEntity);
            }
        }
        setMobileApplications(newMobileApps);
    }

    public StringMatch getStringMatch() {
        // Builds a new DTO from the entity on each call, or returns null when no match is set.
        return this.stringMatch == null ? null : this.stringMatch.toDTO();

    }

    /**
     * Null clears the match without firing a change. Otherwise a new StringMatchEntity replaces
     * any previous one, and the change is fired with null as the old value and the new entity's
     * recorded changes as the new one.
     */
    private void setStringMatch(StringMatch stringMatch, EntityManager entityManager) {
        if (stringMatch == null) {
            this.stringMatch = null;
            return;
        }
        this.stringMatch = new StringMatchEntity();
        this.stringMatch.fromDTO(stringMatch, entityManager);
        this.firePropertyChange("stringMatch", null, this.stringMatch.getPropertyChanges());
    }

    /**
     * Assigns directly, with no property change fired.
     */
    public void setStringMatch(StringMatchEntity stringMatch) {
        this.stringMatch = stringMatch;
    }

    @Override
    protected void populate(ApplicationDiagnosticDataMatchCriteria matchCriteria) {

        super.populate(matchCriteria);

        matchCriteria.setId(this.getId());


        // orNull turns a stored string that matches no constant into a null type in the DTO.
        matchCriteria.setMatchCriteriaType(Enums.getIfPresent(ApplicationDiagnosticDataMatchCriteriaType.class, type).orNull());

        // set the search string matching criteria
        matchCriteria.setNameMatchCriteria(this.getStringMatch());

        // Tiers, ADDs and mobile applications are all copied regardless of the mode.
        matchCriteria.setComponentIds(getIds(getComponents()));

        matchCriteria.setAddIds(getIds(this.adds));

        matchCriteria.setMobileApplicationIds(getIds(this.mobileApplications));
        matchCriteria.setApplicationDiagnosticDataTypes(this.getApplicationDiagnosticDataTypes());
    }

    @Override
    protected void doFromDTO(ApplicationDiagnosticDataMatchCriteria matchCriteria, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException {

        super.doFromDTO(matchCriteria, entityManager, AppOrComponentEntityForBatchInsert);

        // The mode is stored before the switch, so it is recorded even when a later lookup throws.
        this.setType(matchCriteria.getMatchCriteriaType().toString());

        // Only the selection of the chosen mode is written; others stay as they were, so moving
        // from SPECIFIC_ADDS to ALL_ADDS leaves the adds collection unchanged.
        switch (matchCriteria.getMatchCriteriaType()) {

            case ALL_ADDS:
                break;
            case SPECIFIC_TIERS:
                this.setComponents(entityManager, matchCriteria.getComponentIds());
                break;
            case NAME_MATCH:
                this.setStringMatch(matchCriteria.getNameMatchCriteria(), entityManager);
                break;
            case SPECIFIC_ADDS:
                this.setAdds(matchCriteria.getAddIds(), entityManager);
                break;
            case SPECIFIC_MOBILE_APPLICATIONS:
                this.setMobileApplications(matchCriteria.getMobileApplicationIds(), entityManager);
                break;
            default:
                throw new IllegalArgumentException("ID000185 Unknown Application Diagnostic Data match criteria type sent" + type);
        }
        // Applied after the switch in every mode.
        this.setApplicationDiagnosticDataTypes(matchCriteria.getApplicationDiagnosticDataTypes());
    }

    public void setApplicationDiagnosticDataTypes(String[] applicationDiagnosticDataTypes) {

        // A null or empty array clears the column without firing a change.
        if (ArrayUtils.isEmpty(applicationDiagnosticDataTypes)) {

            this.applicationDiagnosticDataTypes = null;
            return;
        }

        // Joined by ApplicationDiagnosticDataType.buildString with a comma delimiter, which the
        // getter splits on.
        String newAddTypes = ApplicationDiagnosticDataType.buildString(applicationDiagnosticDataTypes, ",");

        this.firePropertyChange("applicationDiagnosticDataTypes", this.applicationDiagnosticDataTypes, newAddTypes);

        this.applicationDiagnosticDataTypes = newAddTypes;
    }

    public String[] getApplicationDiagnosticDataTypes() {

        // Returns null, not an empty array, when nothing is stored.
        if (this.applicationDiagnosticDataTypes == null)
            return null;

        return splitStringByDelimiter(this.applicationDiagnosticDataTypes, ",");
    }

}
