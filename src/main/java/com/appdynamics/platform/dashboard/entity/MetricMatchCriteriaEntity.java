/*
 * Persists a metric-matching rule for one application: a metric expression stored as XML, an
 * optional affected-entity criteria, display, result-filter and baseline settings, and a list of
 * missing entities. doFromDTO fills the entity from a MetricMatchCriteria DTO in a fixed order.
 * The application is set first. Next comes the expression, whose serialization feeds the entity
 * definitions and metrics it references into entityDefs and metrics through the private handlers
 * addEntityDefs and addMetric. Then come the remaining settings, the affected-entity criteria, and
 * finally validate. doToDTO goes the other way, parsing the XML lazily and turning stored enum
 * names back into enum values, while the transient fields cache derived values and deduplicate
 * handler callbacks.
 */
package com.appdynamics.platform.dashboard.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.AbstractMetricDefinitionType;
import com.fenvetra.ee.controller.api.constants.EvaluationScopeType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricDataFilter;
import com.fenvetra.ee.controller.api.dto.MetricDisplayNameStyle;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.customdashboard.EntityUniqueIdentifier;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BooleanMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.OtherAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.APolicyAffectedMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.BTAffectedMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.EntityUniqueIdentifierEntityComponent;
import com.fenvetra.ee.controller.entity.ErrorsAffectedMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.controller.entity.MetricExpressionBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderColumn;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;

@Entity
@Table(name = "metric_match_criteria")
public class MetricMatchCriteriaEntity extends AEntity<MetricMatchCriteria> {
    private static final long serialVersionUID = 1L;
    /**
     * Maximum number of characters kept by setMetricDisplayNameCustomFormat; longer formats are
     * cut, not rejected.
     */
    private static final int CUSTOM_DISPLAY_NAME_FORMAT_LENGTH_LIMIT = 255;

    @Id
    @TableGenerator(name = "metric_match_criteria", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "metric_match_criteria", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "metric_match_criteria")
    private Long id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "application_id", nullable = false)
    private ApplicationEntity application;

    /**
     * Parsed form of metricExpressionXML; it is not persisted, so getMetricExpression rebuilds it
     * from the XML on first access after loading.
     */
    @Transient
    private AMetricExpression metricExpression;

    /**
     * Persisted XML form of the expression, written only by setMetricExpression through
     * MetricExpressionBuilder.toXML.
     */
    @Column(name = "metric_expression", nullable = false)
    private String metricExpressionXML;

    /**
     * Owned criteria row: with cascade ALL and orphanRemoval, replacing or nulling this field lets
     * the persistence provider delete the old row, and setAffectedEntity also removes the stored
     * one explicitly.
     */
    @OneToOne(cascade = { CascadeType.ALL }, fetch = FetchType.EAGER, orphanRemoval = true)
    @JoinColumn(name = "affected_entity_id", nullable = true)
    private APolicyAffectedMatchCriteriaEntity affectedEntityMatchCriteria;

    /**
     * Holds an EvaluationScopeType constant name; doToDTO converts it back with valueOf, and
     * validate allows a non-null value only with a BT or errors affected criteria.
     */
    @Column(name = "evaluation_scope_type", nullable = true)
    private String evaluationScopeType;

    @Column(name = "rollup_metricdata")
    private boolean rollupMetricData;

    /**
     * MetricDisplayNameStyle constant name defaulting to DISPLAY_STYLE_AUTO; the setter ignores
     * null, so the default survives a DTO without a style.
     */
    @Column(name = "metric_display_name_style")
    private String metricDisplayNameStyle = MetricDisplayNameStyle.DISPLAY_STYLE_AUTO.toString();

    @Column(name = "metric_display_name_custom_format", nullable = true)
    private String metricDisplayNameCustomFormat;

    /**
     * Cache built by getMetricDataFilter from sortResultsAscending and maxResults, which are the
     * persisted form of the filter.
     */
    @Transient
    private MetricDataFilter metricDataFilter;

    @Column(name = "sort_results_ascending", nullable = true)
    private Boolean sortResultsAscending;

    @Column(name = "max_results", nullable = true)
    private Integer maxResults;

    @Column(name = "use_active_baseline", nullable = true)
    private Boolean useActiveBaseline;

    @Column(name = "baseline_id", nullable = true)
    private Long baselineId;

    /**
     * Kept in list order by the ordinal column; doToDTO copies the entries into an array in that
     * order.
     */
    @OrderColumn(name = "metric_match_criteria_ordinal", nullable = false)
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "metric_match_criteria_missing_entities", joinColumns = { @JoinColumn(name = "metric_match_criteria_id", nullable = false) })
    private List<EntityUniqueIdentifierEntityComponent> missingEntities;

    /**
     * Ids of metrics already added by addMetric on this instance; not persisted, so it starts
     * empty on each loaded instance.
     */
    @Transient
    private Set<Long> uniqueMetricIds = new HashSet();

    /**
     * Metrics referenced by the expression, filled by addMetric while setMetricExpression
     * serializes it.
     */
    @ManyToMany
    @JoinTable(name = "metric_match_criteria_metric_mapping", joinColumns = { @JoinColumn(name = "metric_match_criteria_id") }, inverseJoinColumns = { @JoinColumn(name = "metric_id") })
    private Collection<MetricEntity> metrics = new ArrayList();

    /**
     * Definitions already added by addEntityDefs, used to skip repeated callbacks for an equal
     * definition.
     */
    @Transient
    private Set<EntityDefinition> uniqueEntityDefs = new HashSet();

    /**
     * Child mapping rows owned by this criteria; orphanRemoval deletes the rows dropped by the
     * clear in doFromDTO.
     */
    @OneToMany(cascade = { CascadeType.ALL }, mappedBy = "metricMatchCriteria", orphanRemoval = true)
    private Collection<MetricMatchCriteriaEntityDefinitionEntity> entityDefs = new ArrayList();

    @Column(name = "expression_string")
    private String expressionString;

    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public List<EntityUniqueIdentifierEntityComponent> getMissingEntities() {
        return this.missingEntities;
    }

    public void setMissingEntities(List<EntityUniqueIdentifierEntityComponent> missingEntities) {
        this.missingEntities = missingEntities;
    }

    public ApplicationEntity getApplication() {
        return this.application;
    }

    public void setApplication(ApplicationEntity application) {
        // Null is rejected because addMetric and doToDTO read the application's id.
        if (application == null) {
            throw new IllegalArgumentException("application is not specified");
        }
        this.application = application;
    }

    /**
     * Lazily parses the stored XML and caches the result, so later calls return the same object
     * until setMetricExpression replaces it.
     */
    public AMetricExpression getMetricExpression() {
        if (this.metricExpression == null) {
            MetricExpressionBuilder exprBuilder = new MetricExpressionBuilder();
            this.metricExpression = exprBuilder.fromXML(this.metricExpressionXML);
        }
        return this.metricExpression;
    }

    public void setMetricExpression(AMetricExpression metricExpression, EntityManager entityManager) {
        if (metricExpression == null) {
            throw new IllegalArgumentException("metric expression is not specified");
        }

        // The handlers must be registered before toXML runs. The XML and cached expression are
        // assigned only after toXML returns, so if it throws (for example when addMetric rejects a
        // metric of another application) both keep their previous values.
        MetricExpressionBuilder exprBuilder = new MetricExpressionBuilder();
        exprBuilder.setEntityDefHandler(this::addEntityDefs);
        exprBuilder.setMetricHandler(this::addMetric);
        this.metricExpressionXML = exprBuilder.toXML(metricExpression, entityManager);
        this.metricExpression = metricExpression;
    }

    public Collection<EntityDefinition> getMetricExpressionEntityDefinitions() {
        // Builds a new list with one definition per child row, so callers can change it without
        // affecting this entity.
        Collection<EntityDefinition> entityDefs = new ArrayList();
        for (MetricMatchCriteriaEntityDefinitionEntity mmcEntityDef : this.entityDefs) {
            entityDefs.add(mmcEntityDef.getEntityDefinition());
        }
        return entityDefs;
    }

    /**
     * Handler for MetricExpressionBuilder: builds a child row linked back to this criteria and
     * adds it only when uniqueEntityDefs did not already hold an equal definition, so an entity
     * referenced twice in the expression yields one row.
     */
    private void addEntityDefs(IEntityDefinition entityDefinition) {
        MetricMatchCriteriaEntityDefinitionEntity mmcEntityDef = new MetricMatchCriteriaEntityDefinitionEntity();
        mmcEntityDef.setEntityId(entityDefinition.getEntityId());
        mmcEntityDef.setEntityType(entityDefinition.getEntityType().toString());
        mmcEntityDef.setMetricMatchCriteria(this);
        if (this.uniqueEntityDefs.add(mmcEntityDef.getEntityDefinition())) {
            this.entityDefs.add(mmcEntityDef);
        }
    }

    /**
     * Read-only view; the rows change only through setMetricExpression and doFromDTO.
     */
    public Collection<MetricMatchCriteriaEntityDefinitionEntity> getEntityDefs() {
        return Collections.unmodifiableCollection(this.entityDefs);
    }

    public Collection<MetricEntity> getMetricExpressionMetrics() {
        return Collections.unmodifiableCollection(this.metrics);
    }

    /**
     * Handler for MetricExpressionBuilder: an id with no stored metric is skipped silently, a
     * metric owned by another application aborts the conversion with IllegalArgumentException, and
     * an id already in uniqueMetricIds is not added again.
     */
    private void addMetric(long metricId, EntityManager entityManager) {
        MetricEntity me = MetricEntity.getMetricEntityById(entityManager, metricId);
        if (me != null) {
            if (!me.getApplication().getId().equals(getApplication().getId())) {
                throw new IllegalArgumentException("Invalid metric id:" + metricId + " is specified");
            }
            if (this.uniqueMetricIds.add(Long.valueOf(metricId))) {
                this.metrics.add(me);
            }
        }
    }

    public APolicyAffectedMatchCriteriaEntity getAffectedEntityMatchCriteria() {
        return this.affectedEntityMatchCriteria;
    }

    public void setAffectedEntityMatchCriteria(APolicyAffectedMatchCriteriaEntity affectedEntityMatchCriteria) {
        this.affectedEntityMatchCriteria = affectedEntityMatchCriteria;
    }

    /**
     * Checks the expression against the criteria before changing anything stored. No criteria
     * requires every non-literal leaf to be ABSOLUTE_METRIC_SCOPE; a criteria requires
     * LOGICAL_METRIC and a class registered in typeVsCriteriaEntityClass other than
     * OtherAffectedEntityMatchCriteria. It reads getMetricExpression, so doFromDTO calls it after
     * setMetricExpression.
     */
    private void setAffectedEntity(APolicyAffectedEntityMatchCriteria criteria, EntityManager entityManager) throws IllegalObjectStateException {
        Class<? extends APolicyAffectedMatchCriteriaEntity> criteriaEntityClass = null;
        if (criteria == null) {
            this.affectedEntityMatchCriteria = null;
            if (!validateMetricExprMetricDefinitionType(AbstractMetricDefinitionType.ABSOLUTE_METRIC_SCOPE, getMetricExpression())) {
                throw new IllegalObjectStateException("only " + AbstractMetricDefinitionType.ABSOLUTE_METRIC_SCOPE + " metric expressions are allowed when affected entity match criteria is not specified");
            }
        } else {
            criteriaEntityClass = APolicyAffectedMatchCriteriaEntity.typeVsCriteriaEntityClass.get(criteria.getClass());
            if (criteriaEntityClass == null) {
                throw new IllegalObjectStateException("Unknown affected entity match criteria class " + criteria.getClass().getSimpleName());
            }
            if ((criteria instanceof OtherAffectedEntityMatchCriteria)) {
                throw new IllegalObjectStateException(OtherAffectedEntityMatchCriteria.class.getSimpleName() + " is not a valid affected entity match criteria type");
            }

            if (!validateMetricExprMetricDefinitionType(AbstractMetricDefinitionType.LOGICAL_METRIC, getMetricExpression())) {
                throw new IllegalObjectStateException("only " + AbstractMetricDefinitionType.LOGICAL_METRIC + " metric expressions are allowed when affected entity match criteria is specified");
            }
        }

        // For an already persisted criteria, the stored affected-criteria row is removed before
        // the new one is built, so replacing or clearing it leaves no old row behind.
        if (getId() != null) {
            MetricMatchCriteriaEntity existingMetricMatchCriteria = entityManager.find(MetricMatchCriteriaEntity.class, getId());
            if (existingMetricMatchCriteria != null) {
                APolicyAffectedMatchCriteriaEntity<APolicyAffectedEntityMatchCriteria> existingMatchCriteria = existingMetricMatchCriteria.getAffectedEntityMatchCriteria();
                if (existingMatchCriteria != null) {
                    entityManager.remove(existingMatchCriteria);
                }
            }
        }
        if (criteriaEntityClass != null) {
            try {
                // Each registered criteria entity class needs a public no-argument constructor;
                // any reflection failure is rethrown as an unchecked exception.
                this.affectedEntityMatchCriteria = ((APolicyAffectedMatchCriteriaEntity)criteriaEntityClass.getConstructor(new Class[0]).newInstance(new Object[0]));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            setObjectsStateAsNew(true, new APersistentObject[] { criteria });
            // The application is set before fromDTO so the new criteria entity already has it
            // during conversion.
            this.affectedEntityMatchCriteria.setApplication(getApplication());
            this.affectedEntityMatchCriteria.fromDTO(criteria, entityManager);
        }
    }

    public String getEvaluationScopeType() {
        return this.evaluationScopeType;
    }

    public void setEvaluationScopeType(String evaluationScopeType) throws IllegalObjectStateException {
        this.evaluationScopeType = evaluationScopeType;
    }

    /**
     * Walks the expression tree. A literal leaf passes, a non-literal leaf passes only when its
     * metric definition type equals expectedType, a boolean node passes only when both sides pass,
     * and any other expression type passes. Example: a boolean node of an ABSOLUTE_METRIC_SCOPE
     * leaf and a literal 5 gives true for ABSOLUTE_METRIC_SCOPE and false for LOGICAL_METRIC.
     */
    public static boolean validateMetricExprMetricDefinitionType(AbstractMetricDefinitionType expectedType, AMetricExpression metricExpression) {
        boolean result = true;
        if ((metricExpression instanceof LeafMetricExpression)) {
            LeafMetricExpression leafME = (LeafMetricExpression)metricExpression;
            if (!leafME.isLiteralValueExpression()) {
                AbstractMetricDefinitionType type = leafME.getMetricDefinition().getType();
                result = type == expectedType;
            }
        } else if ((metricExpression instanceof BooleanMetricExpression)) {
            BooleanMetricExpression booleanME = (BooleanMetricExpression)metricExpression;
            boolean leftResult = validateMetricExprMetricDefinitionType(expectedType, booleanME.getExpression1());
            boolean rightResult = validateMetricExprMetricDefinitionType(expectedType, booleanME.getExpression2());
            result = leftResult && rightResult;
        }
        return result;
    }

    public boolean getRollupMetricData() {
        return this.rollupMetricData;
    }

    public void setRollupMetricData(boolean rollupMetricData) {
        this.rollupMetricData = rollupMetricData;
    }

    public String getMetricDisplayNameStyle() {
        return this.metricDisplayNameStyle;
    }

    public void setMetricDisplayNameStyle(String metricDisplayNameStyle) {
        if (metricDisplayNameStyle != null) {
            this.metricDisplayNameStyle = metricDisplayNameStyle;
        }
    }

    public String getMetricDisplayNameCustomFormat() {
        return this.metricDisplayNameCustomFormat;
    }

    public void setMetricDisplayNameCustomFormat(String metricDisplayNameCustomFormat) {
        this.metricDisplayNameCustomFormat = metricDisplayNameCustomFormat;
        // Example: a 300-character format keeps its first 255 characters; null is stored as null.
        if ((this.metricDisplayNameCustomFormat != null) && (this.metricDisplayNameCustomFormat.length() > CUSTOM_DISPLAY_NAME_FORMAT_LENGTH_LIMIT)) {
            this.metricDisplayNameCustomFormat = this.metricDisplayNameCustomFormat.substring(0, CUSTOM_DISPLAY_NAME_FORMAT_LENGTH_LIMIT);
        }
    }

    public MetricDataFilter getMetricDataFilter() {
        // Returns the cached filter if there is one; otherwise builds one only when both persisted
        // columns are set. Example: sortResultsAscending true and maxResults 10 yield an ascending
        // filter with 10 results, cached for later calls.
        if ((this.metricDataFilter == null) && (this.sortResultsAscending != null) && (this.maxResults != null)) {
            MetricDataFilter filter = new MetricDataFilter(this.sortResultsAscending.booleanValue(), this.maxResults.intValue());
            this.metricDataFilter = filter;
        }
        return this.metricDataFilter;
    }

    /**
     * A null filter clears only the cache; the stored sort and max-results columns keep their
     * values, so getMetricDataFilter can rebuild a filter from them.
     */
    private void setMetricDataFilter(MetricDataFilter metricDataFilter) {
        if (metricDataFilter != null) {
            setSortResultsAscending(metricDataFilter.isSortResultsAscending());
            setMaxResults(metricDataFilter.getMaxResults());
        }
        this.metricDataFilter = metricDataFilter;
    }

    /**
     * Primitive overload called by setMetricDataFilter; the Boolean overload below also accepts
     * null.
     */
    public void setSortResultsAscending(boolean sortResultsAscending) {
        this.sortResultsAscending = Boolean.valueOf(sortResultsAscending);
    }

    public Boolean getSortResultsAscending() {
        return this.sortResultsAscending;
    }

    public void setSortResultsAscending(Boolean sortResultsAscending) {
        this.sortResultsAscending = sortResultsAscending;
    }

    public Integer getMaxResults() {
        return this.maxResults;
    }

    public void setMaxResults(Integer maxResults) {
        this.maxResults = maxResults;
    }

    public Boolean getUseActiveBaseline() {
        return this.useActiveBaseline;
    }

    public void setUseActiveBaseline(Boolean useActiveBaseline) {
        this.useActiveBaseline = useActiveBaseline;
        // Switching to the active baseline drops any fixed baseline id; false or null leaves it as
        // it is.
        if ((useActiveBaseline != null) && (useActiveBaseline.booleanValue())) {
            this.baselineId = null;
        }
    }

    public Long getBaselineId() {
        return this.baselineId;
    }

    public void setBaselineId(Long baselineId) {
        // Ids below 1 mean no fixed baseline and are stored as null. Example: 0 becomes null and 7
        // is kept. The argument is unboxed, so it must not be null.
        if (baselineId.longValue() < 1L) {
            this.baselineId = null;
        } else {
            this.baselineId = baselineId;
        }
    }

    public String getExpressionString() {
        return this.expressionString;
    }

    public void setExpressionString(String expressionString) {
        this.expressionString = expressionString;
    }

    /**
     * Copies the fields into a new DTO. Stored enum names are turned back with valueOf and skipped
     * when empty, which throws IllegalArgumentException for a name that is not a constant. The
     * filter comes from getMetricDataFilter, and baseline and missing-entity values are set only
     * when present.
     */
    @Override
    protected MetricMatchCriteria doToDTO()
    {
        MetricMatchCriteria dto = new MetricMatchCriteria();
        dto.setId(getId());
        dto.setApplicationId(getApplication().getId());
        dto.setMetricExpression(getMetricExpression());
        dto.setExpressionString(getExpressionString());
        APolicyAffectedMatchCriteriaEntity<APolicyAffectedEntityMatchCriteria> criteria = getAffectedEntityMatchCriteria();
        if (criteria != null) {
            dto.setAffectedEntityMatchCriteria(criteria.toDTO());
        }
        if (!StringUtils.isEmpty(getEvaluationScopeType())) {
            dto.setEvaluationScopeType(EvaluationScopeType.valueOf(getEvaluationScopeType()));
        }
        dto.setRollupMetricData(getRollupMetricData());
        dto.setMetricDisplayNameCustomFormat(getMetricDisplayNameCustomFormat());
        if (!StringUtils.isEmpty(getMetricDisplayNameStyle())) {
            dto.setMetricDisplayNameStyle(MetricDisplayNameStyle.valueOf(getMetricDisplayNameStyle()));
        }
        dto.setMetricDataFilter(getMetricDataFilter());

        if (this.useActiveBaseline != null) {
            dto.setUseActiveBaseline(this.useActiveBaseline);
        }
        if (this.baselineId != null) {
            dto.setBaselineId(this.baselineId);
        }
        if ((this.missingEntities != null) && (!this.missingEntities.isEmpty())) {
            EntityUniqueIdentifier[] dtos = new EntityUniqueIdentifier[this.missingEntities.size()];
            int i = 0;
            for (EntityUniqueIdentifierEntityComponent missingEntity : this.missingEntities) {
                dtos[i] = missingEntity.doToDTO();
                i++;
            }
            dto.setMissingEntities(dtos);
        }
        return dto;
    }

    /**
     * Order matters here. The application comes before the expression because addMetric compares
     * each metric's application with it. The expression comes before setAffectedEntity because
     * that method checks the expression's metric types. The affected criteria and scope type come
     * before validate, which checks them together.
     */
    @Override
    protected void doFromDTO(MetricMatchCriteria dto, EntityManager entityManager, @SuppressWarnings("rawtypes") Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        setApplication(entityManager.find(ApplicationEntity.class, dto.getApplicationId()));

        this.metrics.clear();
        this.entityDefs.clear();
        this.uniqueEntityDefs.clear();

        // Serializing the expression also fills entityDefs and metrics through the handlers
        // registered in setMetricExpression. The metrics and entityDefs collections are cleared
        // just above so that this mapping comes from the new expression.
        setMetricExpression(dto.getMetricExpression(), entityManager);
        setRollupMetricData(dto.isRollupMetricData());
        setExpressionString(dto.getExpressionString());
        setMetricDisplayNameCustomFormat(dto.getMetricDisplayNameCustomFormat());
        if (dto.getMetricDisplayNameStyle() != null) {
            setMetricDisplayNameStyle(dto.getMetricDisplayNameStyle().toString());
        }
        setMetricDataFilter(dto.getMetricDataFilter());
        // With the active baseline on, the DTO's baseline id is ignored, and setUseActiveBaseline
        // has already cleared the stored one.
        setUseActiveBaseline(dto.isUseActiveBaseline());
        if (!dto.isUseActiveBaseline()) {
            setBaselineId(dto.getBaselineId());
        }
        setAffectedEntity(dto.getAffectedEntityMatchCriteria(), entityManager);
        if (dto.getEvaluationScopeType() != null) {
            setEvaluationScopeType(dto.getEvaluationScopeType().toString());
        }
        // Also normalizes maxResults, which setMetricDataFilter may just have set.
        validate();
        EntityUniqueIdentifier[] missingEntityDTOs = dto.getMissingEntities();
        // A null or empty array leaves the existing list unchanged; a non-empty one replaces it
        // with new components in array order.
        if ((missingEntityDTOs != null) && (missingEntityDTOs.length > 0)) {
            this.missingEntities = new ArrayList(missingEntityDTOs.length);
            for (EntityUniqueIdentifier missingEntityDTO : missingEntityDTOs) {
                EntityUniqueIdentifierEntityComponent missingEntity = new EntityUniqueIdentifierEntityComponent();
                missingEntity.doFromDTO(missingEntityDTO, entityManager);
                this.missingEntities.add(missingEntity);
            }
        }
    }

    /**
     * Requires an evaluation scope type exactly when the affected criteria is a BT or errors
     * criteria entity, then treats maxResults 0 as 1 and rejects negative values. Example: 0
     * becomes 1, -3 throws, and 5 is kept.
     */
    private void validate()
            throws IllegalObjectStateException
    {
        if (this.evaluationScopeType == null) {
            if (((this.affectedEntityMatchCriteria instanceof BTAffectedMatchCriteriaEntity)) || ((this.affectedEntityMatchCriteria instanceof ErrorsAffectedMatchCriteriaEntity))) {
                throw new IllegalObjectStateException("Evaluation scope type must be specified when affected entity is of type " + BTAffectedMatchCriteriaEntity.class.getSimpleName() + " or of type " + ErrorsAffectedMatchCriteriaEntity.class.getName());
            }
        } else if ((this.affectedEntityMatchCriteria == null) || (((!(this.affectedEntityMatchCriteria instanceof BTAffectedMatchCriteriaEntity))) && ((!(this.affectedEntityMatchCriteria instanceof ErrorsAffectedMatchCriteriaEntity)))))
        {
            throw new IllegalObjectStateException("When evaluation scope type is specified affected entity must be of type " + BTAffectedMatchCriteriaEntity.class.getSimpleName() + " or of type " + ErrorsAffectedMatchCriteriaEntity.class.getName());
        }
        if (this.maxResults != null) {
            if (this.maxResults.intValue() == 0) {
                this.maxResults = Integer.valueOf(1);
            } else if (this.maxResults.intValue() < 0) {
                throw new IllegalObjectStateException("metric data filter max results must be greater than 0");
            }
        }
    }
}
