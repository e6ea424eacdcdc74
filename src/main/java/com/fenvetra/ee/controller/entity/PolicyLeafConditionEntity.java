/*
 * Persists a policy leaf condition and converts it to and from the PolicyLeafCondition DTO.
 * doFromDTO stores the operator and unit type first, because setBaseline and setMetricExpression
 * both read conditionUnitType. It then empties entityDefs and metrics and has
 * MetricExpressionBuilder serialize the metric expression to XML, handing it addEntityDefs and
 * addMetric as callbacks that fill those collections. setMetrics runs last and may replace the
 * metrics collection. doToDTO reverses the mapping: stored enum names are parsed back, the XML is
 * parsed into an expression, and both collections are copied into arrays. Most setters fire a
 * property change event with the old and new values before assigning.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.db.JPADao;
import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.ConditionOperator;
import com.fenvetra.ee.controller.api.constants.ConditionUnitType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.Metric;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.PolicyLeafCondition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Arrays;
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
import javax.persistence.Table;

import org.hibernate.annotations.Cascade;

/**
 * Class represents leaf condition entity which persisted in the database
 *
 */
@Entity
@DiscriminatorValue("policy_leaf_condition")
@Table(name="policy_leaf_condition")
public class PolicyLeafConditionEntity extends APolicyConditionEntity<PolicyLeafCondition>
{

    private static final long serialVersionUID = 1L;

    /**
     * JPQL used by setMetrics; the named parameter metricIds is bound to the list of ids taken
     * from the DTO's metrics.
     */
    private static final String FIND_METRICS_BY_IDS = "SELECT e from MetricEntity e where e.id IN (:metricIds)";

    /**
     * Holds the XML produced by MetricExpressionBuilder.toXML; doToDTO turns it back into an
     * expression with fromXML.
     */
    @Column(name="metric_expression")
    private String metricExpression;

    /**
     * Stored as an enum constant name; doToDTO maps a name that is not a ConditionOperator
     * constant to a null operator instead of throwing.
     */
    @Column(name="condition_operator", nullable=false)
    private String conditionOperator;

    /**
     * Stored as a ConditionUnitType name; setConditionUnitType refuses names that are not
     * constants and refuses PARENT_ENTITY_PERCENTAGE.
     */
    @Column(name="condition_unit_type", nullable=false)
    private String conditionUnitType;

    @Column(name="use_active_baseline")
    private boolean useActiveBaseline;

    /**
     * Non-null only when setBaseline ran while the unit type was one of the three baseline types;
     * doToDTO reports null as 0.
     */
    @Column(name="baseline_id", nullable=true)
    private Long baselineId;

    @Column(name="value", nullable=false)
    private double value;

    @Column(name="condition_expression")
    private String conditionExpression;

    @Column(name="condition_display_name")
    private String conditionDisplayName;

    @Column(name="short_name")
    private String shortName;

    @ManyToMany
    @JoinTable(
            name="leaf_condition_metric_mapping",
            joinColumns=@JoinColumn(name="leaf_condition_id"),
            inverseJoinColumns=@JoinColumn(name="metric_id")
            )
    private Collection<MetricEntity> metrics = new ArrayList<MetricEntity>();

    /**
     * The children hold the foreign key (mappedBy leafCondition), so addEntityDefs must set the
     * back reference. With cascade ALL and DELETE_ORPHAN, children dropped from this collection,
     * as by the clear in doFromDTO, are deleted.
     */
    @OneToMany(
            cascade=CascadeType.ALL,
            mappedBy="leafCondition"
            )
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    private Collection<LeafConditionEntityDefinitionEntity> entityDefs = new ArrayList<LeafConditionEntityDefinitionEntity>();

    @Column(name="trigger_on_no_data", insertable=true, updatable=true)
    private boolean triggerOnNoData;

    /**
     * Nullable column; doToDTO reports null as 0.
     */
    @Column(name="min_triggers", nullable=true, insertable=true, updatable=true)
    private Integer minTriggers;

    /**
     * Property names passed to firePropertyChange by the private setters below.
     */
    final private static String PROP_METRIC_EXPRESSION = "metricExpression";
    final private static String PROP_CONDITION_OPERATOR = "conditionOperator";
    final private static String PROP_CONDITION_UNIT_TYPE = "conditionUnitType";
    final private static String PROP_CONDITION_DISPLAY_NAME = "conditionDisplayName";
    final private static String PROP_CONDITION_SHORT_NAME = "shortName";
    final private static String PROP_CONDITION_EXPRESSION = "conditionExpression";
    final private static String PROP_VALUE = "value";
    final private static String PROP_TIRGGER_ON_NO_DATA = "triggerOnNoData";
    final private static String PROP_USE_ACTIVE_BASELINE = "useActiveBaseline";
    final private static String PROP_BASELINE = "baseline";

    /**
     * The builder gets the current unit type, or null if the stored name is not a constant, plus
     * two callbacks through which it appends to entityDefs and metrics while toXML builds the
     * string.
     */
    private void setMetricExpression(AMetricExpression exp, EntityManager entityManager) {
        MetricExpressionBuilder exprBuilder = new MetricExpressionBuilder();
        exprBuilder.setConditionUnitType(Enums.getIfPresent(ConditionUnitType.class, this.conditionUnitType).orNull());
        exprBuilder.setEntityDefHandler(this::addEntityDefs);
        exprBuilder.setMetricHandler(this::addMetric);
        String metricExpressionToSet = exprBuilder.toXML(exp, entityManager);
        // The event is fired before the assignment, so listeners receive the previous expression
        // as the old value.
        this.firePropertyChange(PROP_METRIC_EXPRESSION,this.metricExpression,metricExpressionToSet);
        this.metricExpression = metricExpressionToSet;
    }

    private void setConditionOperator(String conditionOperator) {
        this.firePropertyChange(PROP_CONDITION_OPERATOR,this.conditionOperator,conditionOperator);
        this.conditionOperator = conditionOperator;
    }

    private void setConditionUnitType(String conditionunittype) {
        // A missing unit type fails here, before getIfPresent is called.
        if(conditionunittype == null) throw new IllegalArgumentException("Condition unit type is not specifed");
        ConditionUnitType internalType = Enums.getIfPresent(ConditionUnitType.class, conditionunittype).orNull();
        // getIfPresent returns absent for an unknown name, so orNull gives null. For example "FOO"
        // ends as "FOO is not supported". PARENT_ENTITY_PERCENTAGE is a real constant but is
        // rejected the same way.
        if(internalType==null || internalType==ConditionUnitType.PARENT_ENTITY_PERCENTAGE) throw new IllegalArgumentException(conditionunittype+" is not supported");
        this.firePropertyChange(PROP_CONDITION_UNIT_TYPE,this.conditionUnitType,conditionunittype);
        this.conditionUnitType = conditionunittype;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PolicyLeafCondition doToDTO() {
        PolicyLeafCondition plc = new PolicyLeafCondition();

        // Unknown stored names become null in the DTO rather than raising an error.
        plc.setOperator(Enums.getIfPresent(ConditionOperator.class, this.conditionOperator).orNull());
        plc.setValueUnitType(Enums.getIfPresent(ConditionUnitType.class, this.conditionUnitType).orNull());
        MetricExpressionBuilder exprBuilder = new MetricExpressionBuilder();
        plc.setMetricExpression(exprBuilder.fromXML(this.metricExpression));
        // A condition whose unit type is not a baseline type has a null baselineId, so the DTO
        // receives 0.
        plc.setBaselineId(baselineId == null ? 0 : baselineId);
        plc.setValue(this.value);
        plc.setUseActiveBaseline(useActiveBaseline);
        plc.setConditionDisplayName(conditionDisplayName);
        plc.setConditionExpression(conditionExpression);
        plc.setId(this.getId());
        plc.setShortName(this.shortName);
        if(this.entityDefs!=null)
        {
            // Each array has the collection's size and is filled in the collection's iteration
            // order.
            EntityDefinition[] entityDefinitions = new EntityDefinition[this.entityDefs.size()];
            int index=0;
            for(LeafConditionEntityDefinitionEntity  leafConditionEntityDefinitionEntity : this.entityDefs)
            {
                // getEntityType returns an Optional; when it is absent, the definition gets a null
                // type.
                entityDefinitions[index] = new EntityDefinition(leafConditionEntityDefinitionEntity.getEntityType().orNull(),
                        leafConditionEntityDefinitionEntity.getEntityId());
                index++;
            }
            plc.setEntityDefs(entityDefinitions);
        }
        if(this.metrics!=null)
        {
            Metric[] metricsResult = new Metric[this.metrics.size()];
            int index=0;
            for(MetricEntity metricEntity : this.metrics)
            {
                metricsResult[index] = metricEntity.toSummaryDTO();
                index++;
            }
            plc.setMetrics(metricsResult);
        }
        plc.setTriggerOnNoData(this.triggerOnNoData);
        // A minTriggers never set, left null in the row, reaches the DTO as 0.
        plc.setMinTriggers(this.minTriggers == null ? 0 : this.minTriggers);
        return plc;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doFromDTO(PolicyLeafCondition dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException
    {
        // toString is called directly on the DTO's operator and unit type, so a null in either
        // throws NullPointerException.
        this.setConditionOperator(dto.getOperator().toString());
        // This must come before setBaseline, whose switch reads conditionUnitType, and before
        // setMetricExpression, which passes the unit type to the builder.
        this.setConditionUnitType(dto.getValueUnitType().toString());
        this.setUseActiveBaseline(dto.isUseActiveBaseline());
        // When the active baseline is used, baselineId keeps whatever value it already had.
        if(!dto.isUseActiveBaseline())
        {
            this.setBaseline(dto.getBaselineId());
        }
        // This appends to entityDefs and metrics through the builder callbacks, so existing
        // entries are removed first.
        this.entityDefs.clear();
        // A new list is assigned rather than clearing the old one, so a collection obtained
        // earlier from getMetrics keeps its former contents.
        this.metrics = new ArrayList<MetricEntity>();
        // This must follow the two resets above; otherwise the callbacks would append to the
        // previous entries and duplicate them.
        this.setMetricExpression(dto.getMetricExpression(), entityManager);
        this.setConditionExpression(dto.getConditionExpression());
        this.setConditionDisplayName(dto.getConditionDisplayName());
        this.setShortName(dto.getShortName());
        this.setValue(dto.getValue());
        this.setTriggerOnNoData(dto.isTriggerOnNoData());
        this.setMinTriggers(dto.getMinTriggers());
        // This runs last. If the DTO carries metrics, their looked-up entities replace the list
        // that addMetric built; if not, that list stays.
        this.setMetrics(dto.getMetrics(), entityManager);
    }

    private void setConditionDisplayName(String conditionDisplayName) {
        this.firePropertyChange(PROP_CONDITION_DISPLAY_NAME, this.conditionDisplayName,conditionDisplayName);
        this.conditionDisplayName = conditionDisplayName;
    }

    private void setShortName(String shortName) {
        this.firePropertyChange(PROP_CONDITION_SHORT_NAME, this.shortName,shortName);
        this.shortName = shortName;
    }

    private void setConditionExpression(String conditionExpression) {
        this.firePropertyChange(PROP_CONDITION_EXPRESSION, this.conditionExpression,conditionExpression);
        this.conditionExpression = conditionExpression;
    }

    private void setValue(double value) {
        this.firePropertyChange(PROP_VALUE, this.value,value);
        this.value = value;
    }

    private void setTriggerOnNoData(boolean triggerOnNoData) {
        this.firePropertyChange(PROP_TIRGGER_ON_NO_DATA, this.triggerOnNoData,triggerOnNoData);
        this.triggerOnNoData = triggerOnNoData;
    }

    private void setMinTriggers(int minTriggers) {
        this.minTriggers = minTriggers;
    }

    /**
     * The entity type is stored as its toString text. Setting leafCondition is what links the row,
     * because the child owns the relationship.
     */
    private void addEntityDefs(IEntityDefinition scope) {
        LeafConditionEntityDefinitionEntity lcd = new LeafConditionEntityDefinitionEntity();
        lcd.setEntityId(scope.getEntityId());
        lcd.setEntityType(scope.getEntityType().toString());
        lcd.setLeafCondition(this);
        this.entityDefs.add(lcd);
    }

    /**
     * The metric is looked up by id. An unknown id, for example 42, throws "Invalid metric id:42
     * is specified" and stops the whole doFromDTO.
     */
    private void addMetric(long metricId, EntityManager entityManager) {
        MetricEntity me = MetricEntity.getMetricEntityById(entityManager, metricId);
        if(me==null) throw new IllegalArgumentException("Invalid metric id:"+metricId+" is specified");
        this.metrics.add(me);
    }

    private void setUseActiveBaseline(boolean useActiveBaseline) {
        this.firePropertyChange(PROP_USE_ACTIVE_BASELINE, this.useActiveBaseline,useActiveBaseline);
        this.useActiveBaseline = useActiveBaseline;
    }

    /**
     * The id is kept only for BASELINE_PERCENTAGE, BASELINE_STANDARD_DEVIATION and
     * BASELINE_PERCENTILE. For example, BASELINE_PERCENTILE with id 7 stores 7, and any other unit
     * type stores null. A null unit type would make the switch throw NullPointerException, which
     * doFromDTO avoids by validating the type first.
     */
    private void setBaseline(long baselineId) {
        Long oldBaselineId = this.baselineId;
        switch(Enums.getIfPresent(ConditionUnitType.class, this.conditionUnitType).orNull())
        {
            case BASELINE_PERCENTAGE:
            case BASELINE_STANDARD_DEVIATION:
            case BASELINE_PERCENTILE:
                this.baselineId = baselineId;
                break;
            default:
                this.baselineId = null;
        }
        // Unlike the other setters, the event is fired after the assignment, using the old value
        // saved at the start.
        this.firePropertyChange(PROP_BASELINE, oldBaselineId,this.baselineId);
    }

    /**
     * @return true if active baseline is used
     */
    public boolean isUseActiveBaseline() {
        return useActiveBaseline;
    }

    /**
     *
     * @return ID of baseline to be used
     */
    public Long getBaselineId() {
        return baselineId;
    }

    /**
     * @return metrics collection which associated with this policy leaf condition
     */
    public Collection<MetricEntity> getMetrics() {
        // Returns the field itself, so changes made through it alter this entity's metrics.
        return this.metrics;
    }

    /**
     * @return conditionDisplayName associated with this policy leaf condition.
     */
    public String getConditionDisplayName() {
        return conditionDisplayName;
    }

    /**
     * @return shortName associated with this policy leaf condition.
     */
    public String getShortName() {
        return shortName;
    }

    /**
     * @return entityDefs collection which associated with this policy leaf condition
     */
    public Collection<LeafConditionEntityDefinitionEntity> getAffectedEntities()
    {
        // Returns the managed collection itself; removing entries from it leads to their deletion
        // as orphans.
        return entityDefs;
    }

    /**
     * Replaces the metrics of this policy leaf condition with the persisted metrics
     * matching the given ids; does nothing when no metrics are given.
     */
    private void setMetrics(Metric[] metrics, EntityManager entityManager) {
        // Null or empty input leaves metrics as the builder callbacks filled them.
        if ((metrics != null) && (metrics.length > 0)) {
            List<Long> metricIds = Arrays.stream(metrics)
                    .map(APersistentObject::getId)
                    .collect(Collectors.toList());
            // The ids are bound to the metricIds parameter of FIND_METRICS_BY_IDS, and the result
            // becomes the new metrics collection.
            this.metrics = JPADao.findByIdInBatches(entityManager, FIND_METRICS_BY_IDS, metricIds, "metricIds");
        }
    }
}
