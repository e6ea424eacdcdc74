/*
 * Maps a custom exit point definition between its DTO and its stored row, together with one
 * mandatory instrumentation point and a list of exit point identifier configs. doFromDTO runs the
 * inherited config mapping, then rebuilds the instrumentation point and the identifier list from
 * scratch, then copies the flags. Each step reports its change through firePropertyChange, and
 * nested entities report their own change sets under a single property name. doToDTO walks the
 * same fields in reverse and converts each nested entity back to its DTO.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.CustomExitPointDefinition;
import com.fenvetra.ee.controller.api.dto.InstrumentationPoint;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;

import java.util.Collection;
import java.util.LinkedList;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "custom_exit_point_definition")
@MappedEntityType(EntityType.CUSTOM_EXIT_POINT_DEFINITION)
public class CustomExitPointDefinitionEntity extends ASubHierarchicalConfigEntity<CustomExitPointDefinition>  {
    /**
     * The monitor name and the custom exit point definitions name joined by "|", with a trailing
     * "|" so a further segment can be appended directly.
     */
    public static final String METRIC_CATEGORY_PREFIX = BusinessTransactionMetrics.MONITOR_NAME + "|"
                                     + BusinessTransactionMetrics.CUSTOM_EXIT_POINT_DEFINITIONS + "|";
    /**
     * Ids come from the "custom_exit_point_definition" row of the shared "sequence" table. With
     * allocationSize 1, each new id advances that row by one and no block of ids is reserved.
     */
    @Id
    @TableGenerator(name = "custom_exit_point_definition", table = "sequence",
            pkColumnName = "seq_name", valueColumnName = "seq_value",
            pkColumnValue = "custom_exit_point_definition", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "custom_exit_point_definition")
    private Long id;

    /**
     * Cascade ALL persists or merges the InstrumentationPointEntity built in
     * setInstrumentationPoint together with this entity. Because the association is lazy, doToDTO
     * reads it through the proxy and needs it loaded or a live persistence context.
     */
    @OneToOne(cascade = CascadeType.ALL, optional = false, fetch = FetchType.LAZY)
    @JoinColumn(name = "instrumentation_point_id", nullable = false)
    private InstrumentationPointEntity instrumentationPoint;

    /**
     * Rows live in a join table. With orphanRemoval, identifier entities dropped by the clear() in
     * setExitPointIdentifiers are deleted, not just unlinked. The list starts empty, so clear()
     * and addAll() also work on a new entity.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinTable(name = "custom_exit_point_definition_exit_point_identifier_map", joinColumns = @JoinColumn(name = "custom_exit_point_definition_id"),
            inverseJoinColumns = @JoinColumn(name = "exit_point_identifier_id"))
    private Collection<MethodInvocationDataGathererConfigEntity> exitPointIdentifiers =
            new LinkedList<MethodInvocationDataGathererConfigEntity>();

    @Column(nullable = false)
    private boolean enabled;

    @Column(nullable = true)
    private String type;
    
    /**
     * Flag to quickly end the Exit Call 
     */
    @Column(nullable = false)
    private boolean turboExit;

    /**
     * Flag to use custom exit name as identifier
     */
    @Column(nullable = false)
    private boolean useCustomExitNameAsIdentifier;

    @Override
    protected void doFromDTO(final CustomExitPointDefinition dto, final EntityManager entityManager, final Optional appOrComponentEntity) throws IllegalObjectStateException {
        // The inherited mapping runs first, so the base fields are set before any local validation
        // throws. The instrumentation point comes next because it is the step that rejects bad
        // input.
        super.doFromDTO(dto, entityManager, appOrComponentEntity);
        setInstrumentationPoint(dto.getInstrumentationPoint(), entityManager, appOrComponentEntity);
        setExitPointIdentifiers(dto.getExitPointIdentifiers(), entityManager);
        setEnabled(dto.isEnabled());
        setType(dto.getType());
        setTurboExit(dto.isTurboExit());
        setUseCustomExitNameAsIdentifier(dto.isUseCustomExitNameAsIdentifier());
    }

    private void setType(String type) {
        this.firePropertyChange("type", this.type,
                type);

        this.type = type;
    }

    private void setEnabled(boolean enabled) {
        this.firePropertyChange( "enabled", this.enabled, enabled);
        this.enabled = enabled;
    }
    
    private void setTurboExit(boolean turboExit) {
        this.firePropertyChange("turboExit", this.turboExit, turboExit);
        this.turboExit = turboExit;
    }

    private void setUseCustomExitNameAsIdentifier(boolean useCustomExitNameAsIdentifier) {
        this.firePropertyChange("useCustomExitNameAsIdentifier", this.useCustomExitNameAsIdentifier, useCustomExitNameAsIdentifier);
        this.useCustomExitNameAsIdentifier = useCustomExitNameAsIdentifier;
    }

    private void setInstrumentationPoint(final InstrumentationPoint instrumentationPoint, final EntityManager entityManager, final Optional appOrComponentEntity) throws IllegalObjectStateException{
        // A DTO without an instrumentation point fails before anything is replaced, so the
        // existing point stays in place.
        if (instrumentationPoint == null) {
            throw new IllegalArgumentException("Instrumentation Point is not specified");
        }
        // An existing definition (id set) may not switch to another instrumentation point. The
        // stored row is loaded and its point id must equal the DTO's. For example, stored point 12
        // with DTO point 15 throws. The check runs before the field is reassigned, so it still
        // sees the old point even if find returns this same managed instance.
        if (id != null) {
            CustomExitPointDefinitionEntity entity = entityManager.find(CustomExitPointDefinitionEntity.class, id);
            if (entity == null) {
                throw new IllegalArgumentException("Invalid custom exit point definition id:" + id);
            }

            if (!entity.instrumentationPoint.getId().equals(instrumentationPoint.getId())) {
                throw new IllegalArgumentException("Invalid instrumentation point id:" + instrumentationPoint.getId() + " is specified");
            }
        }

        // A fresh InstrumentationPointEntity is built on every call instead of updating the old
        // one. Its application is set before fromDTO so that the DTO mapping can use it.
        this.instrumentationPoint = new InstrumentationPointEntity();
        this.instrumentationPoint.setApplication(getApplicationEntity(entityManager, appOrComponentEntity));
        this.instrumentationPoint.fromDTO(instrumentationPoint, entityManager);
        // The old value is passed as null and the new value is the nested entity's own change set,
        // so the point's changes are recorded under this one property.
        this.firePropertyChange("instrumentationPoint", null, this.instrumentationPoint.getPropertyChanges());
    }

    private ApplicationEntity getApplicationEntity(EntityManager entityManager, Optional appOrComponentEntity) {
        // An application or component entity supplied by the caller is cast to ApplicationEntity.
        // Otherwise the application is resolved through the inherited getApplication.
        if (appOrComponentEntity.isPresent()) {
            return (ApplicationEntity) appOrComponentEntity.get();
        }
        return getApplication(entityManager);
    }

    private void setExitPointIdentifiers(final MethodInvocationDataGathererConfig[] exitPointIdentifiers, final EntityManager entityManager) throws IllegalObjectStateException {
        // The list is cleared in place rather than replaced, so the managed collection keeps
        // orphan tracking for the removed elements.
        this.exitPointIdentifiers.clear();
        // The false flag is passed straight to fromDTOs, and each DTO becomes a new entity.
        Collection<MethodInvocationDataGathererConfigEntity> methodInvocationDataGathererConfigEntities = MethodInvocationDataGathererConfigEntity.fromDTOs(exitPointIdentifiers, false, entityManager);
        for (MethodInvocationDataGathererConfigEntity mEntity : methodInvocationDataGathererConfigEntities) {
            // One change event is fired per identifier, each carrying that entity's own change set
            // with a null old value.
            this.firePropertyChange("methodInvocationDataGathererConfigEntity", null, mEntity.getPropertyChanges());
        }
        this.exitPointIdentifiers.addAll(methodInvocationDataGathererConfigEntities);
    }

    @Override
    protected CustomExitPointDefinition doToDTO() {
        CustomExitPointDefinition dto = new CustomExitPointDefinition();
        super.populate(dto);
        // The base fields come from the inherited populate. The instrumentation point and
        // identifiers are converted back through their own toDTO methods.
        dto.setInstrumentationPoint(instrumentationPoint.toDTO());
        dto.setExitPointIdentifiers(AEntity.toDTOs(exitPointIdentifiers, MethodInvocationDataGathererConfig.class));
        dto.setEnabled(enabled);
        dto.setType(type);
        dto.setTurboExit(turboExit);
        dto.setUseCustomExitNameAsIdentifier(useCustomExitNameAsIdentifier);
        return dto;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public InstrumentationPointEntity getInstrumentationPoint() {
        return instrumentationPoint;
    }
}
