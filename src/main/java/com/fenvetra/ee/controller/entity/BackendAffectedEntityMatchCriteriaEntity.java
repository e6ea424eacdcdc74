/*
 * Maps a policy match criteria for backends to its own joined table, with the id shared with the
 * parent match-criteria row. A backend can be matched by type, by a name StringMatch, by an
 * explicit list of backends, by identifying-property criteria, and by exit-point or custom backend
 * types. doFromDTO first runs the superclass conversion, then converts each DTO part into
 * entities, looking backends up through the EntityManager. populate goes the other way and reports
 * an empty collection or a null column as null. The two type arrays are stored as comma-joined
 * strings, and every setter fires a property change for audit logging.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.controller.audit.AuditLogHelper;
import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.BackendAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.policies.BackendAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.NameValueMatchCriteria;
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
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import org.apache.commons.lang.ArrayUtils;

@Entity
@DiscriminatorValue("backend_affected_match_criteria")
@Table(name = "backend_affected_match_criteria")
@PrimaryKeyJoinColumn(name = "id")
public class BackendAffectedEntityMatchCriteriaEntity extends APolicyAffectedMatchCriteriaEntity<BackendAffectedEntityMatchCriteria> {

    @SuppressWarnings("UnusedDeclaration")
    private static final long serialVersionUID = 1L;

    /**
     * No cascade is set, so saving or deleting this criteria only links or unlinks backends
     * through the join table; it never persists or removes the backends themselves.
     */
    @ManyToMany
    @JoinTable(name = "backend_affected_match_criteria_backend_mapping",
            joinColumns = @JoinColumn(name = "backend_affected_match_criteria_id"),
            inverseJoinColumns = @JoinColumn(name = "backend_id"))
    private Collection<UnresolvedBackendCallInfoEntity> backends = new ArrayList<>();

    /**
     * CascadeType.ALL persists and removes the StringMatchEntity together with this criteria.
     */
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "string_match_id")
    private StringMatchEntity stringMatch;

    /**
     * Holds the name of a BackendAffectedEntityMatchCriteriaType constant; getType and populate
     * map names that do not match a constant to absent or null.
     */
    @Column(name = "match_criteria_type", nullable = false)
    private String type;

    /**
     * Name-value criteria are cascaded, so they are saved and removed with this entity.
     */
    @OneToMany(cascade = CascadeType.ALL)
    @JoinTable(name = "backend_affected_match_criteria_name_value_mapping",
            joinColumns = @JoinColumn(name = "backend_affected_match_criteria_id"),
            inverseJoinColumns = @JoinColumn(name = "name_value_match_criteria_id"))
    private Collection<NameValueMatchCriteriaEntity> identifyingPropertiesMatchCriteria = new ArrayList<>();

    @Column(name = "transaction_exit_point_types", nullable = true)
    private String transactionExitPointTypes;
    
    @Column (name = "custom_backend_types", nullable = true)
    private String customBackendTypes;

    /**
     * A null or empty array clears the column without firing a change event. Otherwise the array
     * is joined with commas and the change is reported before it is assigned.
     */
    private void setCustomBackendTypes(String[] inCustomBackendTypes) {
        String customBackendsAsString = null;
        if (ArrayUtils.isEmpty(inCustomBackendTypes)) {
            customBackendTypes = null;
            return;
        } else {
            customBackendsAsString = concatStringsWithDelim(inCustomBackendTypes, ",");
        }
        
        firePropertyChange("customBackendTypes", this.customBackendTypes, customBackendsAsString);
        this.customBackendTypes = customBackendsAsString;
    }

    /**
     * Returns null rather than an empty array when nothing is stored, matching what populate
     * passes to the DTO.
     */
    private String[] getCustomBackendTypes() {
        if (customBackendTypes == null) {
            return null;
        }
        return splitStringByDelimiter(customBackendTypes, ",");
    }

    /**
     * Same rules as setCustomBackendTypes, but TransactionExitPointType.buildString does the
     * joining.
     */
    private void setTransactionExitPointTypes(String[] inTransactionExitPointTypes) {
        String transactionExitPointTypesAsString = null;
        if (ArrayUtils.isEmpty(inTransactionExitPointTypes)) {
            transactionExitPointTypes = null;
            return;
        } else {
            transactionExitPointTypesAsString = TransactionExitPointType.buildString(inTransactionExitPointTypes, ",");
        }

        firePropertyChange("transactionExitPointTypes", this.transactionExitPointTypes, transactionExitPointTypesAsString);
        this.transactionExitPointTypes = transactionExitPointTypesAsString;
    }

    private String[] getTransactionExitPointTypes() {
        if (transactionExitPointTypes == null) {
            return null;
        }
        return splitStringByDelimiter(transactionExitPointTypes, ",");
    }

    /**
     * Each id must exist and belong to the same application as this criteria; otherwise it throws
     * IllegalArgumentException. The new collection is assigned only after the loop, so with ids
     * {7, 9} and 9 unknown, the current backends stay unchanged. A null or empty array replaces
     * the backends with an empty collection.
     */
    private void setBackends(long[] backendIds, EntityManager entityManager) {
        Collection<UnresolvedBackendCallInfoEntity> newBackendIds = new ArrayList<>();
        UnresolvedBackendCallInfoEntity backendCallInfoEntity;
        if (!ArrayUtils.isEmpty(backendIds)) {

            for (long backendId : backendIds) {
                backendCallInfoEntity = entityManager.find(UnresolvedBackendCallInfoEntity.class, (Long)backendId);
                if (backendCallInfoEntity == null || !backendCallInfoEntity.getApplication().equals(getApplication())) {
                    throw new IllegalArgumentException("Invalid backend id:" + backendId + " is specified");
                }
                newBackendIds.add(backendCallInfoEntity);
            }
        }
        setBackends(newBackendIds);
    }

    /**
     * An empty collection is reported as null, not as an empty array.
     */
    private long[] getBackendIds() {
        if (backends.isEmpty()) {
            return null;
        }
        return AEntity.getIds(backends);
    }

    public Collection<UnresolvedBackendCallInfoEntity> getBackends() {
        return backends;
    }

    /**
     * Converts the entity to a new DTO on each call.
     */
    public StringMatch getStringMatch() {
        return this.stringMatch == null ? null : this.stringMatch.toDTO();
    }

    /**
     * Null clears the match without an event. Otherwise it builds a new StringMatchEntity, and the
     * event carries a null old value plus that entity's own property changes.
     */
    private void setStringMatch(StringMatch stringMatch, EntityManager entityManager) {
        if (stringMatch == null) {
            this.stringMatch = null;
            return;
        }
        this.stringMatch = new StringMatchEntity();
        this.stringMatch.fromDTO(stringMatch, entityManager);
        firePropertyChange("stringMatch", null, this.stringMatch.getPropertyChanges());
    }

    public Optional<BackendAffectedEntityMatchCriteriaType> getType() {
        return Enums.getIfPresent(BackendAffectedEntityMatchCriteriaType.class, type);
    }

    public void setType(String type) {
        firePropertyChange("type", this.type, type);
        this.type = type;
    }

    /**
     * Null clears the existing collection in place, with no change event. Otherwise the DTOs are
     * converted to new entities, and the collection reference is replaced.
     */
    private void setIdentifyingPropertiesMatchCriteria(NameValueMatchCriteria[] criterias, EntityManager entityManager) throws IllegalObjectStateException {
        if (criterias == null) {
            this.identifyingPropertiesMatchCriteria.clear();
            return;
        }
        setIdentifyingPropertiesMatchCriteria(AEntity.toEntities(criterias, NameValueMatchCriteriaEntity.class, entityManager));

    }

    /**
     * Entries follow the collection's iteration order.
     */
    private NameValueMatchCriteria[] getIdentifyingPropertiesMatchCriteria() {
        if (identifyingPropertiesMatchCriteria.isEmpty()) {
            return null;
        }
        NameValueMatchCriteria[] nameValueMatchCriterias = new NameValueMatchCriteria[identifyingPropertiesMatchCriteria.size()];
        int i = 0;
        for (NameValueMatchCriteriaEntity nameValueMatchCriteriaEntity : identifyingPropertiesMatchCriteria) {
            nameValueMatchCriterias[i++] = nameValueMatchCriteriaEntity.doToDTO();
        }
        return nameValueMatchCriterias;
    }

    /**
     * object.getType() must not be null, since its toString() is stored. The backend lookup relies
     * on getApplication() to check ownership.
     */
    @Override
    protected void doFromDTO(BackendAffectedEntityMatchCriteria object, EntityManager em, Optional optAppOrEntity) throws IllegalObjectStateException {
        super.doFromDTO(object, em, optAppOrEntity);
        setType(object.getType().toString());
        setStringMatch(object.getNameMatchCriteria(), em);
        setBackends(object.getBackendIds(), em);
        setIdentifyingPropertiesMatchCriteria(object.getIdentifyingPropertiesMatchCriteria(), em);
        setTransactionExitPointTypes(object.getTransactionExitPointTypes());
        setCustomBackendTypes(object.getCustomBackendTypes());
    }

    /**
     * A stored type that no longer names an enum constant becomes null in the DTO instead of
     * throwing.
     */
    @Override
    protected void populate(BackendAffectedEntityMatchCriteria matchCriteria) {
        super.populate(matchCriteria);
        matchCriteria.setId(getId());
        matchCriteria.setType(Enums.getIfPresent(BackendAffectedEntityMatchCriteriaType.class, type).orNull());
        matchCriteria.setBackendIds(getBackendIds());
        matchCriteria.setIdentifyingPropertiesMatchCriteria(getIdentifyingPropertiesMatchCriteria());
        matchCriteria.setTransactionExitPointTypes(getTransactionExitPointTypes());
        matchCriteria.setCustomBackendTypes(getCustomBackendTypes());
        matchCriteria.setNameMatchCriteria(getStringMatch());
    }

    /**
     * The audit event compares backend names, not ids. The given collection itself is stored, not
     * copied, and a null argument would throw in the stream.
     */
    public void setBackends(Collection<UnresolvedBackendCallInfoEntity> backends) {
        List<String> oldBackendIds = this.backends.stream().map(t -> t.getName()).collect(Collectors.toList());
        List<String> newBackendIds = backends.stream().map(t -> t.getName()).collect(Collectors.toList());
        firePropertyChange("backendCallInformation", AuditLogHelper.convertCollectionToArray(oldBackendIds),
                AuditLogHelper.convertCollectionToArray(newBackendIds));
        this.backends = backends;
    }

    /**
     * The old value in the event is always null. A null argument throws because getPropertyChanges
     * is called on it.
     */
    public void setStringMatch(StringMatchEntity stringMatch) {
        firePropertyChange("stringMatch", null, stringMatch.getPropertyChanges());
        this.stringMatch = stringMatch;
    }

    /**
     * Stores the passed collection as is, and the change event receives both collection objects
     * directly.
     */
    public void setIdentifyingPropertiesMatchCriteria(Collection<NameValueMatchCriteriaEntity> identifyingPropertiesMatchCriteria) {
        firePropertyChange("identifyingPropertiesMatchCriteria", this.identifyingPropertiesMatchCriteria, identifyingPropertiesMatchCriteria);
        this.identifyingPropertiesMatchCriteria = identifyingPropertiesMatchCriteria;
    }}
