/*
 * Turns a stored custom dashboard entity into an export template tree in which other entities are
 * named by unique identifiers instead of database ids. createNewTemplate copies the dashboard's
 * own fields and time range, then fills in associated entities and widgets. Each widget is sent by
 * its runtime type to a builder, and its data series then pass through handleDataSeries,
 * handleMetricMatchCriteria and the recursive createMetricExpressionTemplate. Where a referenced
 * entity no longer exists, the entity's list of missing-entity records supplies the identifier.
 * Before export, a streaming graph pinned to one node through a logical metric is swapped for a
 * copy that uses an absolute metric scoped to that node.
 */
package com.appdynamics.platform.dashboard;

import com.appdynamics.alerting.entitystash.RelevantAppEntitiesFactory;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.controller.mds.rbac.MdsIdentityAccessClient;
import com.appdynamics.controller.sim.internal.ISimMachineIdToNodeIdMapper;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.dashboard.entity.AnalyticsWidgetEntity;
import com.appdynamics.platform.dashboard.entity.CustomDashboardAssociatedObjectEntity;
import com.appdynamics.platform.dashboard.entity.CustomDashboardEntity;
import com.appdynamics.platform.dashboard.entity.EventFilterEntity;
import com.appdynamics.platform.dashboard.entity.EventListWidgetEntity;
import com.appdynamics.platform.dashboard.entity.FlowMapWidgetEntity;
import com.appdynamics.platform.dashboard.entity.GaugeWidgetEntity;
import com.appdynamics.platform.dashboard.entity.GraphWidgetEntity;
import com.appdynamics.platform.dashboard.entity.HealthListWidgetEntity;
import com.appdynamics.platform.dashboard.entity.IFrameWidgetEntity;
import com.appdynamics.platform.dashboard.entity.ImageWidgetEntity;
import com.appdynamics.platform.dashboard.entity.IssueTrackingWidgetEntity;
import com.appdynamics.platform.dashboard.entity.LogTailWidgetEntity;
import com.appdynamics.platform.dashboard.entity.MetricLabelWidgetEntity;
import com.appdynamics.platform.dashboard.entity.MetricMatchCriteriaEntity;
import com.appdynamics.platform.dashboard.entity.PieWidgetEntity;
import com.appdynamics.platform.dashboard.entity.StatusLightWidgetEntity;
import com.appdynamics.platform.dashboard.entity.StreamingGraphWidgetEntity;
import com.appdynamics.platform.dashboard.entity.TextWidgetEntity;
import com.appdynamics.platform.dashboard.entity.WidgetEntity;
import com.appdynamics.platform.dashboard.entity.WidgetMetricMatchCriteriaEntity;
import com.appdynamics.platform.dashboard.template.AnalyticsWidgetTemplate;
import com.appdynamics.platform.dashboard.template.CustomDashboardTemplate;
import com.appdynamics.platform.dashboard.template.DataSeriesTemplate;
import com.appdynamics.platform.dashboard.template.EventListWidgetTemplate;
import com.appdynamics.platform.dashboard.template.FlowMapWidgetTemplate;
import com.appdynamics.platform.dashboard.template.GaugeWidgetTemplate;
import com.appdynamics.platform.dashboard.template.GraphWidgetTemplate;
import com.appdynamics.platform.dashboard.template.HealthListWidgetTemplate;
import com.appdynamics.platform.dashboard.template.HealthRuleStatusWidgetTemplate;
import com.appdynamics.platform.dashboard.template.IFrameWidgetTemplate;
import com.appdynamics.platform.dashboard.template.ImageWidgetTemplate;
import com.appdynamics.platform.dashboard.template.IssueTrackingWidgetTemplate;
import com.appdynamics.platform.dashboard.template.LogTailWidgetTemplate;
import com.appdynamics.platform.dashboard.template.MetricLabelWidgetTemplate;
import com.appdynamics.platform.dashboard.template.PieWidgetTemplate;
import com.appdynamics.platform.dashboard.template.StaticThresholdTemplate;
import com.appdynamics.platform.dashboard.template.StreamingGraphWidgetTemplate;
import com.appdynamics.platform.dashboard.template.TextWidgetTemplate;
import com.appdynamics.platform.dashboard.template.WidgetTemplate;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.fenvetra.ee.controller.api.constants.AbstractMetricDefinitionType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EntityTypeHelper;
import com.fenvetra.ee.controller.api.constants.InfrastructureAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.NodeMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.GraphWidget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.WidgetMetricMatchCriteriaV2;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.AbstractMetricDefinition;
import com.fenvetra.ee.controller.api.dto.policies.BooleanMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IJMXEntityManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IEventReactorManagerInternal;
import com.fenvetra.ee.controller.beans.model.IInfoPointGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IMobileApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.controller.entity.APolicyAffectedMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.EntityUniqueIdentifierEntityComponent;
import com.fenvetra.ee.controller.entity.InfrastructureAffectedMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.NodeMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.PolicyEntity;
import com.fenvetra.ee.controller.importexport.ImportExportEntityService;
import com.fenvetra.ee.controller.importexport.model.shared.EntityUniqueIdentifierTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.EventAndEntityFilterExporter;
import com.fenvetra.ee.controller.importexport.model.shared.filters.entity.EntityMatchCriteriaTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.filters.event.EventStreamItemFilterTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.filters.metric.AbsoluteMetricExpressionTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.filters.metric.BooleanMetricExpressionTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.filters.metric.LiteralMetricExpressionTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.filters.metric.LogicalMetricExpressionTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.filters.metric.MetricExpressionTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.filters.metric.MetricMatchCriteriaTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.persistence.EntityManager;

import org.hibernate.Hibernate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state of its own. The identifier helpers it calls without qualification
 * (createEntityUniqueIdentifier, convert, createMatchCriteriaTemplate,
 * resolveEventFilterApplicationId and the three-argument handleEventFilter), along with the
 * appCompMgr, em and logger fields, are not declared here and so come from the superclass.
 */
public class CustomDashboardEntityExporter extends EventAndEntityFilterExporter {
    /**
     * SLF4J logger, used only for the skip warnings in fixupStreamingWidgetEntityIfNecessary. The
     * failure in handleWidgets goes to the inherited java.util.logging logger field instead.
     */
    private static final Logger log = LoggerFactory.getLogger(CustomDashboardEntityExporter.class);

    /**
     * Tag placed at the start of every skip warning from the streaming-widget fix-up, so those log
     * lines can be searched as a group.
     */
    private static final String LOG_ID000549 = "ID000549";
    /**
     * Shared wording for the two skip warnings, both of which return the widget unchanged.
     */
    private static final String RETURNS_WIDGET_WITHOUT_ANY_FIXUP = "returns widget without any fixup";

    /**
     * Hands every collaborator to the superclass, together with a java.util.logging Logger named
     * after this class. The order of arguments must match the superclass constructor.
     */
    public CustomDashboardEntityExporter(final IApplicationManagerInternal appMgr,
                                         final IApplicationComponentManagerInternal appCompMgr,
                                         final IDBMonService dbMonService,
                                         final IInfoPointGathererConfigManagerInternal infoPointMgr,
                                         final IMobileApplicationManagerInternal maMgr,
                                         final ImportExportEntityService importExportEntityService,
                                         final BtService btService,
                                         final IJMXEntityManagerInternal jmxMgr,
                                         final IApplicationDiagnosticDataManagerInternal addMgr,
                                         final IPolicyManagerInternal policyMgr,
                                         final IEventReactorManagerInternal eventReactorMgr,
                                         final EntityManager em,
                                         final ISimMachineIdToNodeIdMapper simMachineNodeMapper,
                                         final IMachineInstanceManagerInternal machineMgr,
                                         final MdsIdentityAccessClient identityAccessClient,
                                         final IMetadataCache metadataCache,
                                         final RelevantAppEntitiesFactory relevantAppEntitiesFactory) {
        super(appMgr, appCompMgr, dbMonService, infoPointMgr, maMgr, importExportEntityService, btService, jmxMgr, addMgr,
                policyMgr, eventReactorMgr, em, simMachineNodeMapper, machineMgr, identityAccessClient, metadataCache, java.util.logging.Logger.getLogger(CustomDashboardEntityExporter.class.getName()),
                relevantAppEntitiesFactory);
    }

    /**
     * Builds the whole export template for one dashboard. Simple properties are copied first, then
     * the time range, then associated entities, then widgets. Any ServerException from a helper,
     * such as an unknown widget type, aborts the whole export.
     */
    public CustomDashboardTemplate createNewTemplate(final CustomDashboardEntity customDashboardEntity) throws ServerException {
        CustomDashboardTemplate result = new CustomDashboardTemplate();
        WidgetHelper.copySimpleProperties(result, customDashboardEntity);
        // Times are epoch milliseconds, and zero or a negative value means no fixed start. For
        // example, startTime 0 leaves the start date unset, while 1000 becomes a Date one second
        // after the epoch.
        long startTime = customDashboardEntity.getStartTime();
        if (startTime > 0) {
            Date startDate= new Date(startTime);
            result.setStartDate(startDate);
        }
        // The end time follows the same rule: only a positive value is turned into an end date.
        long endTime = customDashboardEntity.getEndTime();
        if (endTime > 0) {
            Date endDate = new Date(endTime);
            result.setEndDate(endDate);
        }
        handleAssociatedEntities(result, customDashboardEntity);
        handleWidgets(result, customDashboardEntity.getWidgets());
        return result;
    }

    /**
     * Produces one widget template per widget entity, in the collection's iteration order.
     */
    private void handleWidgets(final CustomDashboardTemplate customDashboardTemplate,
                               final Collection<WidgetEntity> widgetEntities) throws ServerException {
        // With no widgets the setter is never called, so the template keeps whatever default its
        // widget list has.
        if (widgetEntities == null || widgetEntities.isEmpty())
            return;

        List<WidgetTemplate> widgetTemplates = new ArrayList<WidgetTemplate>(widgetEntities.size());
        for (WidgetEntity widgetEntity : widgetEntities) {
            // fix-up node references in streaming widgets
            if (widgetEntity instanceof StreamingGraphWidgetEntity) {
                // A failed fix-up is only logged; the original widget is exported instead.
                try {
                    // Reassigning the loop variable makes every later step in this iteration,
                    // including data-series export, use the rewritten copy. If the fix-up throws,
                    // the assignment never happens, so the original entity is exported as is and
                    // the export goes on.
                    widgetEntity = fixupStreamingWidgetEntityIfNecessary((StreamingGraphWidgetEntity) widgetEntity);
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "could not fixup streaming widget, continuing", ex);
                }
            }
            // The type-specific template is created first. Common fields, data series and widget
            // properties are then layered onto it in that order, whatever the widget type.
            WidgetTemplate widgetTemplate = createWidgetTemplate(widgetEntity);
            WidgetHelper.copySimpleProperties(widgetTemplate, widgetEntity);
            // Data series are read from the possibly rewritten entity. For a fixed-up streaming
            // widget they therefore describe the node-scoped absolute metric.
            handleMetricDataSeries(widgetTemplate, widgetEntity.getDataSeries());
            WidgetHelper.handleWidgetProperties(widgetTemplate, widgetEntity.getProperties());
            widgetTemplates.add(widgetTemplate);
        }
        customDashboardTemplate.setWidgetTemplates(widgetTemplates);
    }

    /**
     * Converts a streaming widget whose first data series refers to one specific node through a
     * logical metric into a copy that uses an absolute metric scoped to that node.
     * Any other widget is returned unchanged.
     */
    private StreamingGraphWidgetEntity fixupStreamingWidgetEntityIfNecessary(StreamingGraphWidgetEntity entity)
            throws ServerException {
        if (!entity.getDataSeries().iterator().hasNext()) {
            log.warn("{} No data series found, {} (widget-guid={}) ", LOG_ID000549, RETURNS_WIDGET_WITHOUT_ANY_FIXUP, entity.getGuid());
            return entity;
        }

        // Only the first data series is examined. In the rebuilt widget the data series are
        // replaced by a list holding just the rewritten one.
        final WidgetMetricMatchCriteriaEntity wmmcEntity = entity.getDataSeries().iterator().next();
        final MetricMatchCriteriaEntity mmcEntity = wmmcEntity.getMetricMatchCriteria();
        // Only criteria whose affected-entity part is infrastructure-based can name nodes. A null
        // criteria or any other kind of criteria is left as is, with a warning.
        if (mmcEntity == null || !(mmcEntity.getAffectedEntityMatchCriteria() instanceof InfrastructureAffectedMatchCriteriaEntity)) {
            log.warn("{} Not a valid node, {} (widget-guid={})", LOG_ID000549, RETURNS_WIDGET_WITHOUT_ANY_FIXUP, entity.getGuid());
            return entity;
        }
        InfrastructureAffectedMatchCriteriaEntity ipaemc = (InfrastructureAffectedMatchCriteriaEntity) mmcEntity.getAffectedEntityMatchCriteria();
        AMetricExpression metricExpression = mmcEntity.getMetricExpression();
        // only leaf metric expressions are fixed up
        if (!(metricExpression instanceof LeafMetricExpression)) {
            return entity;
        }
        LeafMetricExpression lme = (LeafMetricExpression) metricExpression;
        AbstractMetricDefinition amd = lme.getMetricDefinition();
        // All of the following are needed to go on: a metric definition exists, it is a logical
        // metric, its metric id is non-zero, and the affected-entity criteria is of the NODES type
        // with node criteria present. orNull() turns an absent type into null, which never equals
        // NODES.
        if (amd == null || amd.getType() != AbstractMetricDefinitionType.LOGICAL_METRIC || amd.getMetricId() == 0
                || ipaemc.getType().orNull() != InfrastructureAffectedEntityMatchCriteriaType.NODES || ipaemc.getNodeMatchCriteria() == null) {
            return entity;
        }
        // only a specific node is fixed up, not a set of nodes
        NodeMatchCriteriaEntity nmc = ipaemc.getNodeMatchCriteria();
        // The constant name SPECIFC is used as it stands. The criteria must select specific nodes
        // and contain at least one of them.
        if (nmc.getType().orNull() != NodeMatchCriteriaType.SPECIFC || nmc.getNodes() == null || !nmc.getNodes().iterator().hasNext()) {
            return entity;
        }

        // When several specific nodes are listed, only the first one becomes the scope.
        ApplicationComponentNodeEntity node = nmc.getNodes().iterator().next();

        // The rewritten definition keeps the metric id and logical name but switches to an
        // absolute scope on the node. For example, logical metric id 42 on node id 7 becomes
        // ABSOLUTE_METRIC_SCOPE with metricId 42 and scope APPLICATION_COMPONENT_NODE 7. Later,
        // createMetricExpressionTemplate uses the kept logical name as the metric path and the
        // node as the scope entity.
        AbstractMetricDefinition newAMD = new AbstractMetricDefinition();
        newAMD.setMetricId(amd.getMetricId());
        newAMD.setType(AbstractMetricDefinitionType.ABSOLUTE_METRIC_SCOPE);
        newAMD.setScope(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, node.getId().longValue()));
        newAMD.setLogicalMetricName(amd.getLogicalMetricName());


        // A new leaf expression is built that carries over display name and function type but
        // points at the rewritten definition.
        LeafMetricExpression newLME = new LeafMetricExpression();
        newLME.setDisplayName(lme.getDisplayName());
        newLME.setFunctionType(lme.getFunctionType());
        newLME.setMetricDefinition(newAMD);

        // The criteria is copied through its DTO into a fresh entity, and only the new entity's
        // expression is replaced. No setter is called on the criteria that was loaded through the
        // EntityManager.
        MetricMatchCriteriaEntity newMMCEntity = new MetricMatchCriteriaEntity();
        MetricMatchCriteria mmc = mmcEntity.toDTO();
        newMMCEntity.fromDTO(mmc, em);
        newMMCEntity.setMetricExpression(newLME, em);

        // The data-series wrapper is copied the same way, so its own settings are kept and only
        // its criteria is swapped for the rewritten one.
        WidgetMetricMatchCriteriaEntity newWidgetMMCEntity = new WidgetMetricMatchCriteriaEntity();
        WidgetMetricMatchCriteriaV2 wmmc = wmmcEntity.toDTO();
        newWidgetMMCEntity.fromDTO(wmmc, em);
        newWidgetMMCEntity.setMetricMatchCriteria(newMMCEntity);

        // The widget is copied through its DTO too, and the copy's data series are then set to a
        // single-element list holding the rewritten series.
        StreamingGraphWidgetEntity result = new StreamingGraphWidgetEntity();
        GraphWidget dto = entity.toDTO();
        result.fromDTO(dto, em);
        result.setDataSeries(Collections.singletonList(newWidgetMMCEntity));
        return result;
    }

    /**
     * Picks a template builder from the entity's runtime type. Streaming graphs are tested before
     * plain graphs, so a streaming widget gets a streaming template even if it would also pass the
     * graph test. Types that get an empty template here are filled later by the common copying in
     * handleWidgets. Any type not listed throws and ends the export.
     */
    private WidgetTemplate createWidgetTemplate(WidgetEntity widgetEntity) throws ServerException {
        if (widgetEntity instanceof EventListWidgetEntity) {
            return createWidgetTemplate((EventListWidgetEntity) widgetEntity);
        } else if (widgetEntity instanceof StreamingGraphWidgetEntity) {
            return createWidgetTemplate((StreamingGraphWidgetEntity) widgetEntity);
        } else if (widgetEntity instanceof GraphWidgetEntity) {
            return createWidgetTemplate((GraphWidgetEntity) widgetEntity);
        } else if (widgetEntity instanceof IFrameWidgetEntity) {
            return new IFrameWidgetTemplate();
        } else if (widgetEntity instanceof ImageWidgetEntity) {
            return new ImageWidgetTemplate();
        } else if (widgetEntity instanceof FlowMapWidgetEntity) {
            return new FlowMapWidgetTemplate();
        } else if (widgetEntity instanceof MetricLabelWidgetEntity) {
            return new MetricLabelWidgetTemplate();
        } else if (widgetEntity instanceof PieWidgetEntity) {
            return new PieWidgetTemplate();
        } else if (widgetEntity instanceof StatusLightWidgetEntity) {
            // Status-light widgets are exported as health-rule status templates.
            return createWidgetTemplate((StatusLightWidgetEntity) widgetEntity);
        } else if (widgetEntity instanceof TextWidgetEntity) {
            return new TextWidgetTemplate();
        } else if (widgetEntity instanceof GaugeWidgetEntity) {
            return new GaugeWidgetTemplate();
        } else if (widgetEntity instanceof LogTailWidgetEntity) {
            return createWidgetTemplate((LogTailWidgetEntity) widgetEntity);
        } else if (widgetEntity instanceof AnalyticsWidgetEntity) {
            return createWidgetTemplate((AnalyticsWidgetEntity) widgetEntity);
        } else if (widgetEntity instanceof HealthListWidgetEntity) {
            return createWidgetTemplate((HealthListWidgetEntity) widgetEntity);
        } else if (widgetEntity instanceof IssueTrackingWidgetEntity) {
            return createWidgetTemplate((IssueTrackingWidgetEntity) widgetEntity);
        } else {
            // The entity's toString goes into the message, so the failing widget can be identified
            // from the exception.
            throw new InternalServerException("Unknown widget type " + widgetEntity);
        }
    }

    /**
     * An event list carries its optional event filter and the search-box flag.
     */
    private EventListWidgetTemplate createWidgetTemplate(EventListWidgetEntity widgetEntity) throws ServerException {
        EventListWidgetTemplate result = new EventListWidgetTemplate();
        handleEventFilter(result, widgetEntity.getEventFilter());
        result.setShowSearchBox(widgetEntity.getShowSearchBox());
        return result;
    }

    /**
     * A streaming graph carries its optional event filter and its static thresholds converted into
     * templates.
     */
    private StreamingGraphWidgetTemplate createWidgetTemplate(StreamingGraphWidgetEntity widgetEntity) throws ServerException {
        StreamingGraphWidgetTemplate result = new StreamingGraphWidgetTemplate();
        handleEventFilter(result, widgetEntity.getEventFilter());
        List<StaticThresholdTemplate> thresholdTemplates = WidgetHelper.handleStaticThresholds(widgetEntity.getStaticThresholds());
        result.setStaticThresholdList(thresholdTemplates);
        return result;
    }

    /**
     * Built the same way as the streaming graph, but into the plain graph template type.
     */
    private GraphWidgetTemplate createWidgetTemplate(GraphWidgetEntity widgetEntity) throws ServerException {
        GraphWidgetTemplate result = new GraphWidgetTemplate();
        handleEventFilter(result, widgetEntity.getEventFilter());
        List<StaticThresholdTemplate> thresholdTemplates = WidgetHelper.handleStaticThresholds(widgetEntity.getStaticThresholds());
        result.setStaticThresholdList(thresholdTemplates);
        return result;
    }

    /**
     * The health rule reference is taken from the live policy when one is present, resolved within
     * that policy's application. Without a live policy, the first missing-entity record is used.
     * With no records either, the reference is set to null.
     */
    private HealthRuleStatusWidgetTemplate createWidgetTemplate(StatusLightWidgetEntity widgetEntity) throws ServerException {
        HealthRuleStatusWidgetTemplate result = new HealthRuleStatusWidgetTemplate();
        PolicyEntity policyEntity = widgetEntity.getPolicy();
        EntityUniqueIdentifierTemplate id;
        if (policyEntity != null) {
            ApplicationEntity app = policyEntity.getApplication();
            id = createEntityUniqueIdentifier(app, EntityType.POLICY, policyEntity);
        } else {
            // policy missing
            if (widgetEntity.getMissingEntities() == null || widgetEntity.getMissingEntities().isEmpty()) {
                id = null;
            } else {
                // Only the first missing-entity record is looked at, so its type is not checked
                // here.
                EntityUniqueIdentifierEntityComponent missingEntity = widgetEntity.getMissingEntities().get(0);
                id = convert(missingEntity);
            }
        }
        result.setHealthRule(id);
        return result;
    }

    /**
     * The node is looked up only for a positive node id. An id of zero or less means the node is
     * gone, and the first missing-entity record is used instead.
     */
    private LogTailWidgetTemplate createWidgetTemplate(LogTailWidgetEntity widgetEntity) throws ServerException {
        LogTailWidgetTemplate result = new LogTailWidgetTemplate();
        EntityUniqueIdentifierTemplate id;
        if (widgetEntity.getNodeId() > 0) {
            // The lookup result is dereferenced right away, so a positive id is expected to match
            // an existing node.
            ApplicationComponentNodeEntity node = this.appCompMgr.getApplicationComponentNodeEntity(widgetEntity.getNodeId(), true, false);
            ApplicationComponentEntity component = node.getComponent();
            // A node with no component has no application to qualify it, so no reference is
            // produced.
            if (component != null) {
                id = createEntityUniqueIdentifier(component.getApplication(), EntityType.APPLICATION_COMPONENT_NODE, node);
            } else {
                id = null;
            }
        } else {
            if (widgetEntity.getMissingEntities() == null || widgetEntity.getMissingEntities().isEmpty()) {
                id = null;
            } else {
                EntityUniqueIdentifierEntityComponent missingEntity = widgetEntity.getMissingEntities().get(0);
                id = convert(missingEntity);
            }
        }
        // When no identifier could be built, the node reference is left unset rather than set to
        // null.
        if (id != null) {
            result.setNodeReference(id);
        }
        return result;
    }

    /**
     * The query list is copied into a new ArrayList, so later changes to the entity's collection
     * do not reach the template.
     */
    private AnalyticsWidgetTemplate createWidgetTemplate(AnalyticsWidgetEntity widgetEntity) {
        AnalyticsWidgetTemplate result = new AnalyticsWidgetTemplate();
        result.setAdqlQueryList(new ArrayList<String>(widgetEntity.getAdqlQueries()));
        return result;
    }

    /**
     * Entity references are filled first, then the application reference, then the display and
     * aggregation settings, which are copied one by one.
     */
    private HealthListWidgetTemplate createWidgetTemplate(HealthListWidgetEntity widgetEntity) throws ServerException {
        HealthListWidgetTemplate result = new HealthListWidgetTemplate();
        handleEntityUniqueIdentifiers(result, widgetEntity);
        // application_reference
        if (widgetEntity.getApplicationId() != 0) {
            EntityUniqueIdentifierTemplate id = createEntityUniqueIdentifier(EntityType.APPLICATION, widgetEntity.getApplicationId());
            result.setApplicationReference(id);
        } else {
            result.setApplicationReference(null);
        }
        result.setEntityType(widgetEntity.getEntityType());
        result.setEntitySelectionType(widgetEntity.getEntitySelectionType());
        result.setIconSize(widgetEntity.getIconSize());
        result.setIconPosition(widgetEntity.getIconPosition());
        result.setShowBarPie(widgetEntity.getShowBarPie());
        result.setShowList(widgetEntity.getShowList());
        result.setShowListHeader(widgetEntity.getShowListHeader());
        result.setShowSearchBox(widgetEntity.getShowSearchBox());
        result.setShowPie(widgetEntity.getShowPie());
        result.setAggregationType(widgetEntity.getAggregationType());
        result.setInnerRadius(widgetEntity.getInnerRadius());
        return result;
    }

    /**
     * Each field list is copied into its own new ArrayList, apart from the entity's collections.
     */
    private IssueTrackingWidgetTemplate createWidgetTemplate(IssueTrackingWidgetEntity widgetEntity) {
        IssueTrackingWidgetTemplate result = new IssueTrackingWidgetTemplate();
        result.setIssueId(widgetEntity.getIssueId());
        result.setFilterId(widgetEntity.getFilterId());
        result.setDetailFieldList(new ArrayList<String>(widgetEntity.getDetailFields()));
        result.setDateFieldList(new ArrayList<String>(widgetEntity.getDateFields()));
        result.setPeopleFieldList(new ArrayList<String>(widgetEntity.getPeopleFields()));
        return result;
    }

    /**
     * Fills a metric criteria template in three parts: the baseline name, the application name
     * with the entity match criteria, and the metric expression. Each part uses the live reference
     * when there is one and falls back to the missing-entity records otherwise. The application is
     * dereferenced without a check, so each criteria reaching here must have one.
     */
    private void handleMetricMatchCriteria(MetricMatchCriteriaTemplate metricMatchCriteriaTemplate,
                                           MetricMatchCriteriaEntity metricMatchCriteriaEntity) throws ServerException {
        WidgetHelper.copySimpleProperties(metricMatchCriteriaTemplate, metricMatchCriteriaEntity);
        ApplicationEntity app = metricMatchCriteriaEntity.getApplication();
        EntityUniqueIdentifierTemplate entityUniqueIdentifierTemplateForBaseline = null;
        // A live baseline id is resolved within the criteria's application. Otherwise the first
        // missing record of type METRIC_BASELINE stands in for it.
        if (metricMatchCriteriaEntity.getBaselineId() != null) {
            entityUniqueIdentifierTemplateForBaseline =
                    createEntityUniqueIdentifier(app, EntityType.METRIC_BASELINE, metricMatchCriteriaEntity.getBaselineId().longValue());
        } else {
            List<EntityUniqueIdentifierEntityComponent> missingEntities = metricMatchCriteriaEntity.getMissingEntities();
            if (missingEntities != null) {
                for (EntityUniqueIdentifierEntityComponent missingEntity : missingEntities) {
                    if (EntityTypeHelper.toEntityTypeEnum(missingEntity.getEntityType()) == EntityType.METRIC_BASELINE) {
                        entityUniqueIdentifierTemplateForBaseline = convert(missingEntity);
                        break;
                    }
                }
            }
        }
        // Only the baseline's name is exported. The rest of its identifier is dropped.
        if (entityUniqueIdentifierTemplateForBaseline != null) {
            metricMatchCriteriaTemplate.setBaselineName(entityUniqueIdentifierTemplateForBaseline.getEntityName());
        }
        metricMatchCriteriaTemplate.setApplicationName(app.getName());
        // Entity match criteria are exported only when present. A null leaves the template field
        // unset.
        APolicyAffectedMatchCriteriaEntity matchCriteriaEntity = metricMatchCriteriaEntity.getAffectedEntityMatchCriteria();
        if (matchCriteriaEntity != null) {
            EntityMatchCriteriaTemplate matchCriteriaTemplate = createMatchCriteriaTemplate(app, matchCriteriaEntity);
            metricMatchCriteriaTemplate.setEntityMatchCriteria(matchCriteriaTemplate);
        }
        AMetricExpression metricExpression = metricMatchCriteriaEntity.getMetricExpression();
        if (metricExpression != null) {
            MetricExpressionTemplate metricExpressionTemplate = createMetricExpressionTemplate(metricMatchCriteriaEntity, metricExpression, app);
            metricMatchCriteriaTemplate.setMetricExpressionTemplate(metricExpressionTemplate);
        } else {
            List<EntityUniqueIdentifierEntityComponent> missingEntities = metricMatchCriteriaEntity.getMissingEntities();
            if (missingEntities != null) {
                EntityUniqueIdentifierEntityComponent missingMetricId = null,
                        missingScopingEntityId = null;
                for (EntityUniqueIdentifierEntityComponent missingEntity : missingEntities) {
                    if (EntityTypeHelper.toEntityTypeEnum(missingEntity.getEntityType()) == EntityType.METRIC) {
                        missingMetricId = missingEntity;
                    } else if (EntityTypeHelper.toEntityTypeEnum(missingEntity.getEntityType()) != EntityType.METRIC_BASELINE) {
                        missingScopingEntityId = missingEntity;
                    }
                }
                if (missingMetricId != null && missingScopingEntityId != null) {
                    AbsoluteMetricExpressionTemplate metricExpressionTemplate = new AbsoluteMetricExpressionTemplate();
                    metricExpressionTemplate.setMetricPath(missingMetricId.getEntityName());
                    metricExpressionTemplate.setScopeEntity(convert(missingScopingEntityId));
                    metricMatchCriteriaTemplate.setMetricExpressionTemplate(metricExpressionTemplate);
                }
            }
        }
    }

    /**
     * Turns a metric expression tree into templates recursively. A boolean node keeps its operator
     * and converts both operands with the same criteria and application. Any expression that is
     * not boolean is cast to a leaf, which yields a literal, logical or absolute template
     * depending on its contents.
     */
    private MetricExpressionTemplate createMetricExpressionTemplate(MetricMatchCriteriaEntity metricMatchCriteriaEntity,
                                                                    AMetricExpression metricExpression,
                                                                    ApplicationEntity app) throws ServerException {
        MetricExpressionTemplate result;
        if (metricExpression instanceof BooleanMetricExpression) {
            BooleanMetricExpression booleanMetricExpression = (BooleanMetricExpression) metricExpression;
            BooleanMetricExpressionTemplate booleanTemplate = new BooleanMetricExpressionTemplate();
            booleanTemplate.setOperator(booleanMetricExpression.getOperator());
            booleanTemplate.setExpression1(createMetricExpressionTemplate(metricMatchCriteriaEntity, booleanMetricExpression.getExpression1(), app));
            booleanTemplate.setExpression2(createMetricExpressionTemplate(metricMatchCriteriaEntity, booleanMetricExpression.getExpression2(), app));
            result = booleanTemplate;
        } else {
            LeafMetricExpression leafMetricExpression = (LeafMetricExpression) metricExpression;
            // A literal leaf exports only its value. Function type and display name are not
            // carried over for literals.
            if (leafMetricExpression.isLiteralValueExpression()) {
                LiteralMetricExpressionTemplate literalTemplate = new LiteralMetricExpressionTemplate();
                literalTemplate.setLiteralValue(leafMetricExpression.getLiteralValue());
                result = literalTemplate;
            } else {
                AbstractMetricDefinition abstractMetricDefinition = leafMetricExpression.getMetricDefinition();
                // The definition type decides the template. A logical metric keeps its relative
                // path, while an absolute metric needs a path and a scope entity. Any other type
                // throws.
                switch (abstractMetricDefinition.getType()) {
                    case LOGICAL_METRIC: {
                        LogicalMetricExpressionTemplate logicalTemplate = new LogicalMetricExpressionTemplate();
                        logicalTemplate.setRelativeMetricPath(abstractMetricDefinition.getLogicalMetricName());
                        logicalTemplate.setFunctionType(leafMetricExpression.getFunctionType());
                        logicalTemplate.setDisplayName(leafMetricExpression.getDisplayName());
                        result = logicalTemplate;
                        break;
                    }
                    case ABSOLUTE_METRIC_SCOPE: {
                        AbsoluteMetricExpressionTemplate absoluteTemplate = new AbsoluteMetricExpressionTemplate();
                        // An absolute metric's path is stored in the logical-name field. When that
                        // field is null, the first missing record of type METRIC supplies the
                        // path, and if there is none the path stays null.
                        String metricPath = abstractMetricDefinition.getLogicalMetricName();
                        if (metricPath == null) {
                            List<EntityUniqueIdentifierEntityComponent> missingEntities = metricMatchCriteriaEntity.getMissingEntities();
                            if (missingEntities != null) {
                                for (EntityUniqueIdentifierEntityComponent missingEntity : missingEntities) {
                                    if (EntityTypeHelper.toEntityTypeEnum(missingEntity.getEntityType()) == EntityType.METRIC) {
                                        metricPath = missingEntity.getEntityName();
                                        break;
                                    }
                                }
                            }
                        }
                        absoluteTemplate.setMetricPath(metricPath);
                        IEntityDefinition scopeDef = abstractMetricDefinition.getScope();
                        EntityUniqueIdentifierTemplate scopeId = null;
                        // A scope that is absent or has entity id 0 counts as deleted. The first
                        // missing record that is neither a metric nor a baseline is then taken as
                        // the scope, and if there is none the scope stays null.
                        if (scopeDef == null || scopeDef.getEntityId() == 0) {
                            List<EntityUniqueIdentifierEntityComponent> missingEntities = metricMatchCriteriaEntity.getMissingEntities();
                            if (missingEntities != null) {
                                for (EntityUniqueIdentifierEntityComponent missingEntity : missingEntities) {
                                    if (EntityTypeHelper.toEntityTypeEnum(missingEntity.getEntityType()) == EntityType.METRIC
                                            || EntityTypeHelper.toEntityTypeEnum(missingEntity.getEntityType()) == EntityType.METRIC_BASELINE) {
                                        // skip
                                    } else {
                                        scopeId = convert(missingEntity);
                                        break;
                                    }
                                }
                            }
                        } else {
                            // A live scope is resolved by its own entity type and id within the
                            // criteria's application.
                            scopeId = createEntityUniqueIdentifier(app, scopeDef.getEntityType(), scopeDef.getEntityId());
                        }
                        absoluteTemplate.setScopeEntity(scopeId);
                        absoluteTemplate.setFunctionType(leafMetricExpression.getFunctionType());
                        absoluteTemplate.setDisplayName(leafMetricExpression.getDisplayName());
                        result = absoluteTemplate;
                        break;
                    }
                    default:
                        throw new InternalServerException("unknown type " + abstractMetricDefinition.getType());
                }
            }
        }
        return result;
    }

    /**
     * Produces one data series template per entry, in iteration order. A null or empty collection
     * leaves the widget's data series unset.
     */
    private void handleMetricDataSeries(WidgetTemplate dest,
                                        Collection<WidgetMetricMatchCriteriaEntity> dataSeries) throws ServerException {
        if (dataSeries == null || dataSeries.isEmpty())
            return;

        List<DataSeriesTemplate> dataSeriesTemplates = new ArrayList<DataSeriesTemplate>(dataSeries.size());
        for (WidgetMetricMatchCriteriaEntity metricMatchCriteriaEntity : dataSeries) {
            DataSeriesTemplate dataSeriesTemplate = new DataSeriesTemplate();
            handleDataSeries(dataSeriesTemplate, metricMatchCriteriaEntity);
            dataSeriesTemplates.add(dataSeriesTemplate);
        }
        dest.setDataSeriesTemplates(dataSeriesTemplates);
    }

    /**
     * Copies the wrapper's own fields, then builds a full metric criteria template from the
     * wrapped criteria. That criteria is passed on without a null check.
     */
    private void handleDataSeries(DataSeriesTemplate dataSeriesTemplate,
                                  WidgetMetricMatchCriteriaEntity widgetMetricMatchCriteriaEntity) throws ServerException {
        WidgetHelper.copySimpleProperties(dataSeriesTemplate, widgetMetricMatchCriteriaEntity);
        MetricMatchCriteriaEntity metricMatchCriteriaEntity = widgetMetricMatchCriteriaEntity.getMetricMatchCriteria();
        MetricMatchCriteriaTemplate metricMatchCriteriaTemplate = new MetricMatchCriteriaTemplate();
        handleMetricMatchCriteria(metricMatchCriteriaTemplate, metricMatchCriteriaEntity);
        dataSeriesTemplate.setMetricMatchCriteriaTemplate(metricMatchCriteriaTemplate);
    }

    /**
     * Live associations are listed first, each resolved from its application, type and id, and the
     * missing-entity records follow. Missing records are read only when at least one live
     * association exists, because the empty check above returns before them.
     */
    private void handleAssociatedEntities(CustomDashboardTemplate customDashboardTemplate,
                                          CustomDashboardEntity customDashboardEntity) throws ServerException {
        Collection<CustomDashboardAssociatedObjectEntity> associatedObjectEntities = customDashboardEntity.getAssociatedObjectEntities();
        if (associatedObjectEntities == null || associatedObjectEntities.isEmpty())
            return;

        List<EntityUniqueIdentifierTemplate> associatedEntities = new ArrayList<EntityUniqueIdentifierTemplate>(associatedObjectEntities.size());
        for (CustomDashboardAssociatedObjectEntity associatedObjectEntity : associatedObjectEntities) {
            ApplicationEntity app = associatedObjectEntity.getApplication();
            EntityType entityType = associatedObjectEntity.getAssociatedEntityType();
            long entityId = associatedObjectEntity.getAssociatedEntityId();
            EntityUniqueIdentifierTemplate id = createEntityUniqueIdentifier(app, entityType, entityId);
            associatedEntities.add(id);
        }
        // Hibernate.initialize forces this collection to load before it is read, so its contents
        // are available when it is iterated below.
        Hibernate.initialize(customDashboardEntity.getMissingAssociatedEntities());
        List<EntityUniqueIdentifierEntityComponent> missingEntities = customDashboardEntity.getMissingAssociatedEntities();
        if (missingEntities != null) {
            for (EntityUniqueIdentifierEntityComponent missingEntity : missingEntities) {
                EntityUniqueIdentifierTemplate missingEntityTemplate = convert(missingEntity);
                associatedEntities.add(missingEntityTemplate);
            }
        }
        customDashboardTemplate.setAssociatedEntityTemplates(associatedEntities);
    }

    /**
     * A null filter exports nothing. Otherwise the filter's application id is resolved first,
     * because the inherited overload needs it to fill the template.
     */
    private void handleEventFilter(WidgetTemplate dest, EventFilterEntity eventFilterEntity) throws ServerException {
        if (eventFilterEntity == null)
            return;

        EventStreamItemFilterTemplate eventFilterTemplate = new EventStreamItemFilterTemplate();
        long appId = resolveEventFilterApplicationId(eventFilterEntity);
        handleEventFilter(eventFilterTemplate, eventFilterEntity, appId);
        // Only streaming graph, event list and graph templates can hold an event filter. For any
        // other destination the built filter template is discarded.
        if (dest instanceof StreamingGraphWidgetTemplate) {
            ((StreamingGraphWidgetTemplate) dest).setEventFilterTemplate(eventFilterTemplate);
        } else if (dest instanceof EventListWidgetTemplate) {
            ((EventListWidgetTemplate) dest).setEventFilterTemplate(eventFilterTemplate);
        } else if (dest instanceof GraphWidgetTemplate) {
            ((GraphWidgetTemplate) dest).setEventFilterTemplate(eventFilterTemplate);
        }
    }

    /**
     * Live entity ids are resolved using the widget's entity type, and missing records are
     * appended after them. A null identifier from either source is skipped. The reference list is
     * always set, and it is empty when both sources yield nothing.
     */
    private void handleEntityUniqueIdentifiers(HealthListWidgetTemplate dest, HealthListWidgetEntity orig) throws ServerException {
        List<EntityUniqueIdentifierTemplate> entityEUIs = new ArrayList<EntityUniqueIdentifierTemplate>();
        if (orig.getEntityIds() != null) {
            for (Long entityId : orig.getEntityIds()) {
                EntityUniqueIdentifierTemplate id = createEntityUniqueIdentifier(orig.getEntityType(), entityId.longValue());
                if (id != null) {
                    entityEUIs.add(id);
                }
            }
        }
        if (orig.getMissingEntities() != null && !orig.getMissingEntities().isEmpty()) {
            for (EntityUniqueIdentifierEntityComponent missingEntity : orig.getMissingEntities()) {
                EntityUniqueIdentifierTemplate id = convert(missingEntity);
                if (id != null) {
                    entityEUIs.add(id);
                }
            }
        }
        dest.setEntityReferences(entityEUIs);
    }
}
