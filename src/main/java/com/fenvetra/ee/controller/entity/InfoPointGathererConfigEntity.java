/*
 * Converts an info point configuration between its agent-specific DTO and a persisted row,
 * together with its method definition, custom metric definitions and linked default metrics.
 * doFromDTO runs a fixed sequence: base fields, agent type, JSON definition, parsing that JSON
 * into a protobuf InformationPoint, then the method definition and the custom metric definitions,
 * and finally the modification timestamp. The order matters, because setJsonDefinition reads the
 * agent type and both later setters branch on whether the parsed protobuf exists. With a protobuf,
 * metric definitions come from it and the method definition is null. Without one, both come from
 * the DTO.
 */
package com.fenvetra.ee.controller.entity;

import appdynamics.pb.Instrumentation;

import com.google.common.base.Optional;
import com.googlecode.protobuf.format.JsonFormat;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.InfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.InfoPointMetricDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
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

@MappedEntityType(EntityType.INFO_POINT)
@Entity
@Table(name="info_point_gatherer_config")
public class InfoPointGathererConfigEntity extends AAppConfigEntity<AgentSpecificInfoPointGathererConfig>
{
    private static final long serialVersionUID = 1L;

    /**
     * Category path shared by info point metrics; for a monitor name M the trimmed form is
     * "M|IPs|IP" and the prefix below is "M|IPs|IP:".
     */
    public static final String INFO_POINT_METRIC_CATEGORY_PREFIX_TRIMMED = BusinessTransactionMetrics.MONITOR_NAME + "|"
                                                                                                         + "IPs" + "|"
                                                                                                         + "IP";
    public static final String INFO_POINT_METRIC_CATEGORY_PREFIX = INFO_POINT_METRIC_CATEGORY_PREFIX_TRIMMED + ":";

    /**
     * Ids come from the row keyed "info_point_gatherer_config" in the "sequence" table;
     * allocationSize 1 advances the stored value by one for each new id.
     */
    @Id
    @TableGenerator(
            name="info_point_gatherer_config",
            table="sequence",
            pkColumnName="seq_name",
            valueColumnName="seq_value",
            pkColumnValue="info_point_gatherer_config",
            allocationSize=1)
    @GeneratedValue(strategy=GenerationType.TABLE, generator="info_point_gatherer_config")
    private Long id;

    /**
     * Cascades every operation to the method definition. updatable=false keeps the join column
     * from being rewritten after insert. The field is null for protobuf-defined info points.
     */
    @OneToOne(cascade=CascadeType.ALL, optional = true, fetch=FetchType.LAZY)
    @JoinColumn(name = "method_definition_id", nullable = true, updatable = false)
    private MethodDefinitionEntity methodDefinition;

    /**
     * Owned list: orphanRemoval deletes definitions dropped from it, which matters because
     * setCustomMetricDefinitions clears and rebuilds the list on every fromDTO.
     */
    @OneToMany(cascade=CascadeType.ALL, orphanRemoval = true)
    @JoinTable(
            name="info_point_gatherer_config_info_point_metric_def_map",
            joinColumns=@JoinColumn(name="info_point_gatherer_config_id"),
            inverseJoinColumns=@JoinColumn(name="info_point_metric_definition_id"))
    private List<InfoPointMetricDefinitionEntity> customMetricDefinitions = new ArrayList<InfoPointMetricDefinitionEntity>();

    /**
     * Metrics are only linked here; REMOVE is not cascaded, so deleting this config does not
     * remove the metric rows.
     */
    @OneToMany(cascade={CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
    @JoinTable(
            name="info_point_gatherer_config_metric_mapping",
            joinColumns=@JoinColumn(name="info_point_gatherer_config_id"),
            inverseJoinColumns=@JoinColumn(name="metric_id"))
    private List<MetricEntity> defaultMetrics = new ArrayList<MetricEntity>();

    @Enumerated(EnumType.STRING)
    @Column(name = "agent_type", nullable = false)
    private AgentType agentType;

    /**
     * Reset to the current clock time at the end of every doFromDTO.
     */
    @Column(name = "last_modified_timestamp", nullable = false)
    private Long lastModifiedTimestamp;

    /**
     * Holds a JSON-encoded protobuf InformationPoint; setJsonDefinition sets it only for PHP app
     * agents and nulls it otherwise.
     */
    @Column(name = "info_point_definition_json", nullable = true)
    private String jsonDefinition;

    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public void setId(Long id)
    {
        this.id = id;
    }

    public MethodDefinitionEntity getMethodDefinition()
    {
        return methodDefinition;
    }

    /**
     * With a protobuf definition the DTO's method definition is ignored and the field nulled.
     * Otherwise a method definition is required, and a fresh MethodDefinitionEntity is built from
     * it on each call.
     */
    private void setMethodDefinition(InfoPointGathererConfig dto, EntityManager entityManager, Instrumentation.InformationPoint infoPointPB) throws IllegalObjectStateException
    {
        if (infoPointPB != null) {
            methodDefinition = null;
            return;
        }

        if (dto.getMethodDefinition() == null)
        {
            throw new IllegalObjectStateException("method definition is not specified");
        }

        // For a DTO with a non-zero id, an already stored config must keep the same method
        // definition id. A zero id skips the comparison.
        if (dto.getId() != 0)
        {
            //find existing infopoint for given dto
            InfoPointGathererConfigEntity infoPoint = entityManager.find(InfoPointGathererConfigEntity.class, dto.getId());
            if (infoPoint != null && !infoPoint.getMethodDefinition().getId().equals(dto.getMethodDefinition().getId()))
            {
                throw new IllegalObjectStateException("method definition id cannot change");
            }
        }

        MethodDefinitionEntity methodDefinition = new MethodDefinitionEntity();
        methodDefinition.fromDTO(dto.getMethodDefinition(), entityManager);
        this.methodDefinition = methodDefinition;
    }

    public List<InfoPointMetricDefinitionEntity> getCustomMetricDefinitions()
    {
        return customMetricDefinitions;
    }

    public InfoPointMetricDefinitionEntity getCustomMetricDefinitionByName(String name)
    {
        return AConfigEntity.getAConfigEntityByName(this.customMetricDefinitions, name);
    }

    private void addCustomMetricDefinition(InfoPointMetricDefinitionEntity customMetricDefinition)
    {
        if (customMetricDefinition == null)
        {
            throw new IllegalArgumentException("custom metric definition is not specified");
        }
        this.customMetricDefinitions.add(customMetricDefinition);
    }

    /**
     * Clears the list, then rebuilds it from one of two sources. The DTO array is used when no
     * protobuf is present. Otherwise the protobuf metric list is used and the DTOs only supply
     * identity. A protobuf with zero definitions leaves the list empty even if DTOs were passed.
     */
    private void setCustomMetricDefinitions(InfoPointMetricDefinition[] dtos, EntityManager entityManager, Instrumentation.InformationPoint infoPointPB) throws IllegalObjectStateException
    {

        // clear existing metric definitions; they are rebuilt from the dtos or the protobuf definition

        this.customMetricDefinitions.clear();

        if ((infoPointPB == null && (dtos == null || dtos.length == 0)) ||
                (infoPointPB != null && infoPointPB.getMetricDefinitionsCount() == 0)) {
            return;
        }

        // Names taken by the default business transaction metrics, which custom definitions may
        // not reuse.
        Set<String> defaultMetricNames = BTMetricType.getBTMetricNames();

        Set<String> uniqueInfoPointMetricDefNames = new HashSet<String>();

        if (infoPointPB == null) {
            for (InfoPointMetricDefinition dto : dtos)
            {
                // Set.add returns false on a repeat, so a second DTO named "orderTotal" fails
                // here; names are compared exactly.
                if (!uniqueInfoPointMetricDefNames.add(dto.getName()))
                {
                    throw new IllegalObjectStateException("Metric Definition [" + dto.getName() + "] already present");
                }

                if (defaultMetricNames.contains(dto.getName()))
                {
                    throw new IllegalObjectStateException("Metric Definition name [" + dto.getName() + "] is not permitted since it is reserved for a default metric");
                }

                InfoPointMetricDefinitionEntity metricDefinition = new InfoPointMetricDefinitionEntity();
                metricDefinition.fromDTO(dto, entityManager);
                addCustomMetricDefinition(metricDefinition);
            }
        }
        else {
            // At most 100 protobuf metric definitions are accepted; 101 is rejected before any
            // entity is built.
            if (infoPointPB.getMetricDefinitionsCount() > 100) {
                throw new IllegalObjectStateException("Too many custom metrics (>100)");
            }
            for (Instrumentation.CustomMetricDefinition metricPB : infoPointPB.getMetricDefinitionsList()) {
                if (!uniqueInfoPointMetricDefNames.add(metricPB.getName()))
                {
                    throw new IllegalObjectStateException("Metric Definition [" + metricPB.getName() + "] already present");
                }

                if (defaultMetricNames.contains(metricPB.getName()))
                {
                    throw new IllegalObjectStateException("Metric Definition name [" + metricPB.getName() + "] is not permitted since it is reserved for a default metric");
                }

                InfoPointMetricDefinitionEntity metricDefinition = new InfoPointMetricDefinitionEntity();
                metricDefinition.setName(metricPB.getName());
                // Only AVERAGE and SUM map to a time rollup; any other protobuf rollup aborts the
                // rebuild with an exception.
                switch (metricPB.getRollup()) {
                    case AVERAGE:
                        metricDefinition.setMetricTimeRollupType(MetricTimeRollupType.AVERAGE);
                        break;
                    case SUM:
                        metricDefinition.setMetricTimeRollupType(MetricTimeRollupType.SUM);
                        break;
                    default:
                        throw new IllegalObjectStateException("Unsupported rollup type " + metricPB.getRollup() + " in protobuf");
                }
                // Carries the stored identity over from the first DTO with the same name and
                // rollup. For example, protobuf "orderTotal" SUM plus DTO "orderTotal" SUM with id
                // 7 yields an entity with id 7 and that DTO's version. A DTO "orderTotal" AVERAGE
                // does not match, so no identity is copied. The metric id is copied even when the
                // DTO id is zero.
                if (dtos != null) {
                    for (InfoPointMetricDefinition currentDTO : dtos) {
                        if (currentDTO.getName().equals(metricDefinition.getName()) && (currentDTO.getMetricTimeRollupType() == metricDefinition.getMetricTimeRollupType())) {
                            if (currentDTO.getId() != 0) {
                                metricDefinition.setId(currentDTO.getId());
                                metricDefinition.setVersion(currentDTO.getVersion());
                            }
                            metricDefinition.setMetricId(currentDTO.getMetricId());
                            break;
                        }
                    }
                }
                addCustomMetricDefinition(metricDefinition);
            }
        }
    }

    public List<MetricEntity> getDefaultMetrics()
    {
        return defaultMetrics;
    }

    /**
     * Appends to the linked default metrics; null is rejected.
     */
    public void addDefaultMetric(MetricEntity metric)
    {
        if (metric == null)
        {
            throw new IllegalArgumentException("metric is null");
        }

        this.defaultMetrics.add(metric);
    }

    /**
     * Replaces the list reference itself, so later changes to the passed list show through this
     * entity.
     */
    public void setDefaultMetrics(List<MetricEntity> defaultMetrics) {
        this.defaultMetrics = defaultMetrics;
    }

    public String getJsonDefinition()
    {
        return jsonDefinition;
    }

    /**
     * Depends on agentType being set first. Non-PHP agents always get null whatever the DTO holds,
     * while PHP agents must supply a definition.
     */
    public void setJsonDefinition(InfoPointGathererConfig dto) throws IllegalObjectStateException
    {
        if (agentType != AgentType.PHP_APP_AGENT)
        {
            this.jsonDefinition = null;
            return;
        }

        if (dto.getJsonDefinition() == null)
        {
            throw new IllegalObjectStateException("JSON definition is not specified");
        }
        this.jsonDefinition = dto.getJsonDefinition();
    }

    public AgentType getAgentType()
    {
        return agentType;
    }

    /**
     * Only app agent types pass. The change event is fired before assignment so it carries both
     * the old and the new value.
     */
    private void setAgentType(AgentType agentType)
    {
        if (agentType == null)
        {
            throw new IllegalArgumentException("agent type is not specified");
        }
        if (!AgentTypeUtils.isAppAgentType(agentType))
        {
            throw new IllegalArgumentException("Agent type " + agentType + " is not supported");
        }

        firePropertyChange("agentType", this.agentType, agentType);
        this.agentType = agentType;
    }

    private void updateConfigChangeTimestamp() {
        lastModifiedTimestamp = ClockUtils.getCurrentTime();
    }

    /**
     * A null result means no JSON definition, which selects the DTO-driven path in the setters.
     * Any exception from merging or building is reported as the same IllegalObjectStateException.
     */
    private Instrumentation.InformationPoint getProtobufFromJSONDefinition() throws IllegalObjectStateException {
        if (getJsonDefinition() == null) return null;
        Instrumentation.InformationPoint.Builder infoPointBuilder = Instrumentation.InformationPoint.newBuilder();
        try {
            JsonFormat.merge(getJsonDefinition(), infoPointBuilder);
            return infoPointBuilder.build();
        }
        catch (Exception e)
        {
            throw new IllegalObjectStateException("JSON definition does not specify a valid info point");
        }
    }

    /**
     * Steps must stay in this order: setJsonDefinition reads agentType, the protobuf is parsed
     * from the just-set JSON, and the next two setters branch on that protobuf.
     */
    @Override
    protected void doFromDTO(AgentSpecificInfoPointGathererConfig dto,
                             EntityManager entityManager,
                             Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException
    {
        super.doFromDTO(dto, entityManager, appOrComponentEntityForBatchInsert);

        setAgentType(dto.getAgentType());
        setJsonDefinition(dto);
        Instrumentation.InformationPoint infoPointPB = getProtobufFromJSONDefinition();
        setMethodDefinition(dto, entityManager, infoPointPB);
        setCustomMetricDefinitions(dto.getMetricDefinitions(), entityManager, infoPointPB);
        updateConfigChangeTimestamp();
    }

    /**
     * Summary form carries only the base fields populated by the superclass.
     */
    @Override
    protected AgentSpecificInfoPointGathererConfig doToSummaryDTO()
    {
        AgentSpecificInfoPointGathererConfig infoPoint = new AgentSpecificInfoPointGathererConfig();
        super.populate(infoPoint);
        return infoPoint;
    }

    /**
     * The method definition is left unset when null, as for protobuf-defined info points; custom
     * metric definitions are converted through their own toDTO.
     */
    @Override
    protected AgentSpecificInfoPointGathererConfig doToDTO()
    {
        AgentSpecificInfoPointGathererConfig dto = new AgentSpecificInfoPointGathererConfig();
        super.populate(dto);
        dto.setAgentType(getAgentType());
        MethodDefinitionEntity methodDefinition = getMethodDefinition();
        if (methodDefinition != null)
        {
            dto.setMethodDefinition(methodDefinition.toDTO());
        }
        dto.setMetricDefinitions(AEntity.toDTOs(getCustomMetricDefinitions() , InfoPointMetricDefinition.class));
        dto.setJsonDefinition(getJsonDefinition());

        return dto;
    }

    /**
     * Adds only the method definition's changes to the inherited ones.
     */
    @Override
    public Collection<PropertyChangeEvent> getPropertyChanges()
    {
        Collection<PropertyChangeEvent> changes = new ArrayList<PropertyChangeEvent>();
        changes.addAll(super.getPropertyChanges());
        if (methodDefinition != null)
        {
            changes.addAll(methodDefinition.getPropertyChanges());
        }
        return changes;
    }
}
