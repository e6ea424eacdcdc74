/*
 * Builds a new custom dashboard entity from an imported dashboard template, for the current
 * account, under a name supplied by the dashboard service. Associated-entity references and widget
 * templates are resolved against existing applications, tiers, nodes, health rules, baselines and
 * metrics. Each widget template class has its own conversion step, and data series go through
 * metric match criteria and recursive metric expression conversion. References that cannot be
 * resolved, or that are not looked up because resolveReferences is false, are kept on the entities
 * as missing-entity components and reported as warnings on the shared importResult. Over-long
 * widget titles, over-long data series names and unresolvable metrics drop only the affected
 * widget or series, while any thrown exception fails the whole import in createNewEntity.
 */
package com.appdynamics.platform.dashboard;

import com.appdynamics.alerting.actions.api.ActionService;
import com.appdynamics.alerting.entitystash.RelevantAppEntitiesFactory;
import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.controller.mds.rbac.MdsIdentityAccessClient;
import com.appdynamics.controller.sim.internal.ISimMachineIdToNodeIdMapper;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metric.query.EntityResultSet;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricQueryEntityDefinition;
import com.appdynamics.metric.query.MetricQueryEntityDefinitionUtils;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.appdynamics.platform.dashboard.entity.AnalyticsWidgetEntity;
import com.appdynamics.platform.dashboard.entity.CustomDashboardAssociatedObjectEntity;
import com.appdynamics.platform.dashboard.entity.CustomDashboardConverter;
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
import com.google.common.collect.ImmutableSet;
import com.fenvetra.ee.controller.api.constants.AbstractMetricDefinitionType;
import com.fenvetra.ee.controller.api.constants.AggregationType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.customdashboard.TextAlign;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.WidgetType;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.AbstractMetricDefinition;
import com.fenvetra.ee.controller.api.dto.policies.BooleanMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IJMXEntityManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IEventReactorManagerInternal;
import com.fenvetra.ee.controller.beans.model.IInfoPointGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IMobileApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.controller.config.xml.CustomDashboardImportExportResult;
import com.fenvetra.ee.controller.config.xml.ILoggerWrapper;
import com.fenvetra.ee.controller.entity.APolicyAffectedMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.EntityUniqueIdentifierEntityComponent;
import com.fenvetra.ee.controller.entity.StaticThresholdComponent;
import com.fenvetra.ee.controller.importexport.ImportExportEntityService;
import com.fenvetra.ee.controller.importexport.model.shared.EntityUniqueIdentifierTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.EventAndEntityFilterImporter;
import com.fenvetra.ee.controller.importexport.model.shared.filters.entity.EntityMatchCriteriaTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.filters.event.EventStreamItemFilterTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.filters.metric.AbsoluteMetricExpressionTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.filters.metric.BooleanMetricExpressionTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.filters.metric.LiteralMetricExpressionTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.filters.metric.LogicalMetricExpressionTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.filters.metric.MetricExpressionTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.filters.metric.MetricMatchCriteriaTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.persistence.EntityManager;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Fields and helpers used but not declared here come from the superclass: resolveReferences,
 * logger, importResult, em, appMgr, appCompMgr, policyMgr, and lookups such as getAppForName,
 * getApplicationName, loadObjectsForUniqueIdentifiers, loadObjectById,
 * convertEntityUniqueIdentifier, handleEventFilter and handleEntityMatchCriteria. This class adds
 * the five services below, which the superclass constructor does not receive.
 */
public class CustomDashboardTemplateImporter extends EventAndEntityFilterImporter {

	/**
	 * Used only to obtain the stored dashboard name from the template name.
	 */
	private CustomDashboardServiceInternal dashboardMgr;

	/**
	 * Supplies the account that owns the new dashboard.
	 */
	private IAccountManagerInternal accountMgr;
	
	/**
	 * First source of metric definitions when an absolute metric path is resolved.
	 */
	private MetricBrowserService metricBrowserInternal;

	/**
	 * Fallback metric definition lookup, scoped to the resolved entity, used when the metric
	 * browser finds nothing for a path.
	 */
	private IMetricQueryManagerInternal metricQueryMgr;
	
	/**
	 * Resolves a data series baseline by its name within an application.
	 */
	private MetricBaselineService metricBaselineService;
	
	/**
	 * When resolveReferences is false, no lookup of health rules, nodes, baselines, scope entities
	 * or associated entities is made, so each such reference is recorded as missing. Application
	 * lookups made through getAppForName still run.
	 */
	public CustomDashboardTemplateImporter(boolean resolveReferences, boolean templateDashboard,
			EntityType templateDashType, 
			CustomDashboardServiceInternal dashboardMgr,
			IApplicationManagerInternal appMgr,
			IApplicationComponentManagerInternal appCompMgr, IDBMonService dbMonService,
			IInfoPointGathererConfigManagerInternal infoPointMgr, IMobileApplicationManagerInternal maMgr,
			ImportExportEntityService importExportEntityService, IJMXEntityManagerInternal jmxMgr, IApplicationDiagnosticDataManagerInternal addMgr,
			IAccountManagerInternal accountMgr, IPolicyManagerInternal policyMgr, IEventReactorManagerInternal eventReactorMgr,
			MetricBrowserService metricBrowserInternal, IMetricQueryManagerInternal metricQueryMgr,
			EntityManager em, ILoggerWrapper logger, CustomDashboardImportExportResult importResult, 
			ISimMachineIdToNodeIdMapper simMachineNodeMapper, IMachineInstanceManagerInternal machineMgr,
			MdsIdentityAccessClient identityAccessClient, IMetadataCache metadataCache,
			RelevantAppEntitiesFactory relevantAppEntitiesFactory,
			ActionService actionService,
			BackendService backendService,
			MetricBaselineService metricBaselineService) {
		// Most collaborators, including the logger and importResult used for warnings, belong to
		// the superclass; only the five services stored below are kept by this class.
		super(resolveReferences, templateDashboard, templateDashType, appMgr, appCompMgr, dbMonService, infoPointMgr, maMgr,
				importExportEntityService, jmxMgr,
				addMgr, policyMgr, eventReactorMgr, em, logger, importResult, simMachineNodeMapper, machineMgr,
				identityAccessClient, metadataCache, relevantAppEntitiesFactory, actionService, backendService);

		this.dashboardMgr = dashboardMgr;
		this.accountMgr = accountMgr;
		this.metricBrowserInternal = metricBrowserInternal;
		this.metricQueryMgr = metricQueryMgr;
		this.metricBaselineService = metricBaselineService;
	}

	/**
	 * Entry point of the importer. The steps run in a fixed order: simple properties, account,
	 * unique name, associated entities, widgets, then time range. Any exception, including a
	 * ServerException thrown by a helper, is logged with its root-cause message, marks
	 * importResult as failed and is rethrown wrapped in a DashboardImportException. importResult
	 * is marked successful only after every step has finished.
	 */
	public CustomDashboardEntity createNewEntity(CustomDashboardTemplate importedTemplate) throws ServerException {
		CustomDashboardEntity result = new CustomDashboardEntity();
		try {
			// Runs first, so the explicit name and time setters below take precedence over
			// anything this copy sets for the same fields.
			WidgetHelper.copySimpleProperties(result, importedTemplate);
			
			AccountEntity currentAccount = accountMgr.getCurrentAccountEntity();
			result.setAccount(currentAccount);

			// The stored name comes from the dashboard service's unique-name lookup, not directly
			// from the template.
			String name = dashboardMgr.getUniqueDashboardName(importedTemplate.getName());
			result.setName(name);

			// Uses the template entity type on the result, which is why it runs after the
			// simple-property copy above.
			handleAssociatedEntities(result, importedTemplate);
			
			handleWidgets(result, importedTemplate);
			
			// A value of -1 for minutes before the anchor time is carried over as -1 for both
			// start and end time. Otherwise each bound is taken from its date in epoch
			// milliseconds, so a template with only a start date gets only a start time.
			if (importedTemplate.getMinutesBeforeAnchorTime() == -1) {
				result.setStartTime(-1l);
				result.setEndTime(-1l);
			} else {
				if (importedTemplate.getStartDate() != null) {
					result.setStartTime(importedTemplate.getStartDate().getTime());
				}
				if (importedTemplate.getEndDate() != null) {
					result.setEndTime(importedTemplate.getEndDate().getTime());
				}
			}
			// Reached only if no step threw, so a partly built dashboard is never reported as a
			// success.
			importResult.setSuccess(true);
			return result;
		} catch (Exception ex) {
			// The root-cause message is logged rather than that of the outer wrapper, which shows
			// the underlying reason when exceptions are nested.
			logger.log(ExceptionUtils.getRootCauseMessage(ex), ex);
			importResult.setSuccess(false);
			throw new DashboardImportException(ex);
		}
	}

	/**
	 * Groups the references by resolved application name and then by entity type, so each group is
	 * loaded with a single loadObjectsForUniqueIdentifiers call. For example, references A/x and
	 * A/y of one type and B/z of another give two applications: A with one list of two entries and
	 * B with one list of one entry. Nothing is set on the dashboard when the template has no
	 * references.
	 */
	private void handleAssociatedEntities(CustomDashboardEntity result, CustomDashboardTemplate importedTemplate)
			throws ServerException {
		List<EntityUniqueIdentifierTemplate> sharedEntities = importedTemplate.getAssociatedEntityTemplates();
		if (sharedEntities != null && !sharedEntities.isEmpty()) {
			// Starts as a copy of every reference. Entries are removed below as they are resolved,
			// and whatever remains is stored as missing. A reference whose application cannot be
			// found, or any reference when resolveReferences is false, always stays in this list.
			List<EntityUniqueIdentifierTemplate> missingSharedEntities = new ArrayList<>(sharedEntities);

			// group by application name and entity type
			Map<String, Map<EntityType, List<EntityUniqueIdentifierTemplate>>> idsByAppNameAndType = new HashMap<>();
			for (EntityUniqueIdentifierTemplate sharedEntityTemplate : sharedEntities) {
				// Normalised through the inherited getApplicationName, so the grouping key matches
				// the name later passed to getAppForName.
				String applicationName = getApplicationName(sharedEntityTemplate.getApplicationName());
				EntityType entityType = sharedEntityTemplate.getEntityType();
				// Enforced only when Java assertions are enabled. Without them, a reference of
				// another type is grouped and resolved like any other.
				assert result.getTemplateEntityType() == entityType;
				Map<EntityType, List<EntityUniqueIdentifierTemplate>> mapForAppName = idsByAppNameAndType
						.computeIfAbsent(applicationName, k -> new HashMap<>());
				List<EntityUniqueIdentifierTemplate> identifiers = mapForAppName.computeIfAbsent(entityType,
						k -> new LinkedList<>());
				identifiers.add(sharedEntityTemplate);
			}

			// Sized for the case where every reference resolves, which is the most entries this
			// list can receive.
			List<CustomDashboardAssociatedObjectEntity> associatedObjectEntities = new ArrayList<>(
					sharedEntities.size());
			for (Map.Entry<String, Map<EntityType, List<EntityUniqueIdentifierTemplate>>> outerEntry : idsByAppNameAndType.entrySet()) {
				// If the application is not found, no reference in this group is resolved, so all
				// of them stay in the missing list.
				ApplicationEntity app = getAppForName(outerEntry.getKey());
				if (app != null) {
					Map<EntityType, List<EntityUniqueIdentifierTemplate>> appEntityNamesByType = outerEntry.getValue();
					for (Map.Entry<EntityType, List<EntityUniqueIdentifierTemplate>> innerEntry : appEntityNamesByType.entrySet()) {
						EntityType entityType = innerEntry.getKey();
						List<EntityUniqueIdentifierTemplate> identifiers = innerEntry.getValue();
						if (this.resolveReferences) {
							// The returned map is keyed by the same template instances passed in,
							// so each reference is found again by direct lookup below.
							Map<EntityUniqueIdentifierTemplate, ?> objectsById = loadObjectsForUniqueIdentifiers(app,
									entityType, identifiers);
							for (EntityUniqueIdentifierTemplate name : identifiers) {
								Object objectWithId = objectsById.get(name);
								if (objectWithId != null) {
									// List.remove drops one equal entry for each resolved
									// reference, so a reference listed twice is cleared by both of
									// its iterations.
									missingSharedEntities.remove(name);
									CustomDashboardAssociatedObjectEntity associatedObjectEntity = new CustomDashboardAssociatedObjectEntity();
									associatedObjectEntity.setApplication(app);
									associatedObjectEntity.setDashboard(result);
									associatedObjectEntity.setName(name.getEntityName());
									associatedObjectEntity.setAssociatedEntityType(entityType);
									// The loaded object may be a persistent entity or a database
									// monitoring DTO, and this shared helper extracts the numeric
									// id from either.
									associatedObjectEntity.setAssociatedEntityId(
											EventAndEntityFilterImporter.getIdFromEntityOrDBMonDTO(objectWithId));
									associatedObjectEntities.add(associatedObjectEntity);
								}
							}
						}
					}
				}
			}
			// Whatever was not resolved is stored as missing, so an unresolved reference is kept
			// on the dashboard rather than discarded.
			List<EntityUniqueIdentifierEntityComponent> remainingMissingEntities = convertEntityUniqueIdentifiers(
					missingSharedEntities);
			result.setMissingAssociatedEntities(remainingMissingEntities);
			result.setAssociatedObjectEntities(associatedObjectEntities);
		}
	}

	/**
	 * Converts widgets in template order and keeps only those that handleWidget does not drop. The
	 * widget list is replaced only when the template has at least one widget.
	 */
	private void handleWidgets(CustomDashboardEntity result, CustomDashboardTemplate importedTemplate)
			throws ServerException {
		List<WidgetTemplate> importedWidgets = importedTemplate.getWidgetTemplates();
		if (null != importedWidgets && !importedWidgets.isEmpty()) {
			List<WidgetEntity> widgets = new ArrayList<>();
			for (WidgetTemplate widgetTemplate : importedWidgets) {
				WidgetEntity entity = handleWidget(result, widgetTemplate);
				if (entity != null) {
					// Sets the back-reference from each kept widget to its owning dashboard.
					entity.setDashboard(result);
					widgets.add(entity);
				}
			}
			result.setWidgets(widgets);
		}
	}

	/**
	 * Chooses a converter and a WidgetType from the template's runtime class, then applies the
	 * shared steps: defaults, simple-property copy, a fresh GUID, data series, the properties map
	 * and the title-length check. Returns null when the widget is dropped. Health rule status
	 * templates and health list templates both produce HEALTH_LIST widgets.
	 */
	private WidgetEntity handleWidget(CustomDashboardEntity resultingDashboard, WidgetTemplate importedWidget)
			throws ServerException {
		WidgetEntity result;
		WidgetType widgetType;
		// The first instanceof match wins, so a template class that is a subtype of another class
		// in this chain must be tested before it.
		if (importedWidget instanceof EventListWidgetTemplate) {
			widgetType = WidgetType.LIST;
			result = handleEventListWidget((EventListWidgetTemplate) importedWidget);
		} else if (importedWidget instanceof StreamingGraphWidgetTemplate) {
			widgetType = WidgetType.STREAMING_GRAPH;
			result = handleStreamingGraphWidget((StreamingGraphWidgetTemplate) importedWidget);
		} else if (importedWidget instanceof GraphWidgetTemplate) {
			widgetType = WidgetType.TIMESERIES_GRAPH;
			result = handleGraphWidget((GraphWidgetTemplate) importedWidget);
		} else if (importedWidget instanceof HealthRuleStatusWidgetTemplate) {
			widgetType = WidgetType.HEALTH_LIST;
			result = handleHealthRuleStatusWidget((HealthRuleStatusWidgetTemplate) importedWidget);
		} else if (importedWidget instanceof IFrameWidgetTemplate) {
			// IFrame, image, flow map and pie widgets need no type-specific setup, so they rely on
			// the shared steps that follow the dispatch.
			result = new IFrameWidgetEntity();
			widgetType = WidgetType.IFRAME;
		} else if (importedWidget instanceof ImageWidgetTemplate) {
			result = new ImageWidgetEntity();
			widgetType = WidgetType.IMAGE;
		} else if (importedWidget instanceof FlowMapWidgetTemplate) {
			result = new FlowMapWidgetEntity();
			widgetType = WidgetType.FLOWMAP;
		} else if (importedWidget instanceof MetricLabelWidgetTemplate) {
			widgetType = WidgetType.METRIC_LABEL;
			result = handleMetricLabelWidget((MetricLabelWidgetTemplate) importedWidget);
		} else if (importedWidget instanceof PieWidgetTemplate) {
			result = new PieWidgetEntity();
			widgetType = WidgetType.PIE;
		} else if (importedWidget instanceof TextWidgetTemplate) {
			widgetType = WidgetType.LABEL;
			result = handleTextWidget((TextWidgetTemplate) importedWidget);
		} else if (importedWidget instanceof GaugeWidgetTemplate) {
			widgetType = WidgetType.GAUGE;
			result = handleGaugeWidget((GaugeWidgetTemplate) importedWidget);
		} else if (importedWidget instanceof LogTailWidgetTemplate) {
			widgetType = WidgetType.LOG_TAIL;
			result = handleLogWidget((LogTailWidgetTemplate) importedWidget);
		} else if (importedWidget instanceof AnalyticsWidgetTemplate) {
			widgetType = WidgetType.ANALYTICS;
			result = handleAnalyticsWidget((AnalyticsWidgetTemplate) importedWidget);
		} else if (importedWidget instanceof HealthListWidgetTemplate) {
			result = handleHealthListWidget((HealthListWidgetTemplate) importedWidget);
			widgetType = WidgetType.HEALTH_LIST;
		} else if (importedWidget instanceof IssueTrackingWidgetTemplate){
			result = handleIssueTrackingWidget((IssueTrackingWidgetTemplate) importedWidget);
			widgetType = WidgetType.ISSUE_TRACKING;
		} else {
			// An unknown template class aborts the whole import, because createNewEntity turns any
			// exception into a failed result.
			throw new UnsupportedOperationException("Unknown widget type: " + importedWidget);
		}
		result.setType(widgetType);
		
		// initialize widget settings to defaults in case they are missing
		if (importedWidget.getFormatNumber() == null) {
			// The defaults are written into the template, not the entity, so they reach the entity
			// only through the copySimpleProperties call below. Missing values therefore become
			// true, 2 decimals and true.
			importedWidget.setFormatNumber(true);
		}
		if (importedWidget.getNumDecimals() == null) {
			importedWidget.setNumDecimals(2);
		}
		if (importedWidget.getRemoveZeros() == null) {
			importedWidget.setRemoveZeros(true);
		}
		
		// Runs after the type-specific handler, so template values are copied onto an entity that
		// already has its type and per-type defaults.
		WidgetHelper.copySimpleProperties(result, importedWidget);
		// A new random GUID is generated on every import, so importing the same template twice
		// yields widgets with different GUIDs.
		result.setGuid(UUID.randomUUID().toString());
		List<DataSeriesTemplate> dataSeriesTemplates = importedWidget.getDataSeriesTemplates();
		if (null != dataSeriesTemplates && !dataSeriesTemplates.isEmpty()) {
			List<WidgetMetricMatchCriteriaEntity> dataSeriesEntities = new ArrayList<>(dataSeriesTemplates.size());
			for (DataSeriesTemplate dataSeriesTemplate : dataSeriesTemplates) {
				// The application is checked here first, so a series whose application is missing
				// is dropped with a warning. Without this check, handleMetricMatchCriteria would
				// throw and fail the whole import.
				String applicationName = getApplicationName(
						dataSeriesTemplate.getMetricMatchCriteriaTemplate().getApplicationName());
				ApplicationEntity app = getAppForName(applicationName);
				if (app != null) {
					WidgetMetricMatchCriteriaEntity dataSeriesEntity = handleDataSeries(dataSeriesTemplate);
					// Null means handleDataSeries dropped the series, for example because of an
					// unresolved metric or a name that is too long; it has already logged and
					// warned.
					if (dataSeriesEntity != null) {
						dataSeriesEntities.add(dataSeriesEntity);
						dataSeriesEntity.setWidget(result);
						dataSeriesEntity.setDashboard(resultingDashboard);
					}
				} else {
					String msg = "Could not resolve application '" + applicationName + "' referred in data series '"
							+ dataSeriesTemplate.getName() + "'. This data series will be dropped";
					logger.log(msg);
					importResult.appendWarning(msg);
				}
			}
			// Set even when every series was dropped, in which case the widget gets an empty list.
			result.setDataSeries(dataSeriesEntities);
		}
		Map<String, String> propertyMap = importedWidget.getPropertiesMap();
		if (null != propertyMap && !propertyMap.isEmpty()) {
			// The entity's own properties map is cleared and refilled in place, so the template's
			// map fully replaces any earlier entries.
			Map<String, String> widgetProperties = result.getProperties();
			widgetProperties.clear();
			widgetProperties.putAll(propertyMap);
		}
		String title = result.getTitle();
		// Limit of 100 characters: a 100-character title is kept and a 101-character title drops
		// the widget. The check runs last, so all conversion work, including data series
		// resolution and its warnings, has already happened for a dropped widget.
		if (title != null && title.length() > 100) {
			String msg = "Cannot import widget with title " + title + ", title is longer than "
					+ 100 + " chars. Widget will be dropped.";
			logger.log(msg);
			importResult.appendWarning(msg);
			return null;
		} else {
			return result;
		}
	}
	
	/**
	 * Copies the issue and filter ids and puts each of the three field lists into a new ArrayList,
	 * so the entity does not share those list objects with the template.
	 */
	private WidgetEntity handleIssueTrackingWidget(IssueTrackingWidgetTemplate issueTrackingTemplate) {
		IssueTrackingWidgetEntity issueTrackingEntity = new IssueTrackingWidgetEntity();
		issueTrackingEntity.setIssueId(issueTrackingTemplate.getIssueId());
		issueTrackingEntity.setFilterId(issueTrackingTemplate.getFilterId());
		issueTrackingEntity.setDetailFields(new ArrayList<>(issueTrackingTemplate.getDetailFieldList()));
		issueTrackingEntity.setDateFields(new ArrayList<>(issueTrackingTemplate.getDateFieldList()));
		issueTrackingEntity.setPeopleFields(new ArrayList<>(issueTrackingTemplate.getPeopleFieldList()));
		return issueTrackingEntity;
	}
	/**
	 * Resolves the listed entities to ids and the optional application reference to an application
	 * id. Each reference that is not resolved is both warned about and stored as a missing entity.
	 * The show-pie and aggregation defaults (false and RATIO) are written onto the template and
	 * then copied explicitly with the other settings. The entity-id list is initialised empty
	 * first, so a widget with no references still gets a list.
	 */
	private WidgetEntity handleHealthListWidget(HealthListWidgetTemplate healthListWidgetTemplate) throws ServerException {
		HealthListWidgetEntity healthListWidgetEntity = new HealthListWidgetEntity();
		List<EntityUniqueIdentifierTemplate> entityIdentifiers = healthListWidgetTemplate.getEntityReferences();
		EntityType entityType = healthListWidgetTemplate.getEntityType();
		List<EntityUniqueIdentifierEntityComponent> missingEntities = new ArrayList<>();
		// Starts with every reference; resolved ones are removed, so when resolveReferences is
		// false every reference ends up reported as missing.
		List<EntityUniqueIdentifierTemplate> missingReferences = new ArrayList<>(entityIdentifiers);
		
		healthListWidgetEntity.setEntityIds(new ArrayList<>());
		
		if (!entityIdentifiers.isEmpty()) {
			List<Long> entityIds = new ArrayList<>(entityIdentifiers.size());
			// The application name is taken from the first reference only, so every reference in
			// the list is looked up in that one application.
			String applicationName = getApplicationName(entityIdentifiers.get(0).getApplicationName());
			if (resolveReferences) {
				Map<EntityUniqueIdentifierTemplate, ?> objectsByIdentifier;
				// Application-type references are loaded as applications themselves; every other
				// type is loaded within the named application.
				if (entityType == EntityType.APPLICATION) {
					objectsByIdentifier = loadApplicationEntitiesForUniqueIdentifiers(entityIdentifiers);
				} else {
					ApplicationEntity application = getAppForName(applicationName);
					objectsByIdentifier = loadObjectsForUniqueIdentifiers(application, entityType, entityIdentifiers);
				}
				for (EntityUniqueIdentifierTemplate entityIdentifier : entityIdentifiers) {
					Object objectWithId = objectsByIdentifier.get(entityIdentifier);
					if (objectWithId != null) {
						entityIds.add(EventAndEntityFilterImporter.getIdFromEntityOrDBMonDTO(objectWithId));
						missingReferences.remove(entityIdentifier);
					}
				}
			}
			for (EntityUniqueIdentifierTemplate missingReference : missingReferences) {
				// The message names the application of the first reference, as used for the
				// lookup, not each reference's own application.
				String msg = "Missing entity " + missingReference.getEntityName() + " in application " + applicationName;
				logger.log(msg);
				importResult.appendWarning(msg);
				EntityUniqueIdentifierEntityComponent missingEntity = convertEntityUniqueIdentifier(missingReference);
				missingEntities.add(missingEntity);
			}
			healthListWidgetEntity.setEntityIds(entityIds);
		}
		if (healthListWidgetTemplate.getApplicationReference() != null) {
			String applicationName = healthListWidgetTemplate.getApplicationReference().getApplicationName();
			// Looked up directly by name through the application manager, without the
			// getApplicationName normalisation used for the entity references.
			ApplicationEntity applicationEntity = appMgr.getApplicationEntityByName(applicationName);
			if (applicationEntity != null) {
				healthListWidgetEntity.setApplicationId(applicationEntity.getId());
			} else {
				// 0 is the application id both when the referenced application is not found and
				// when there is no application reference. Only the not-found case adds a missing
				// entity.
				healthListWidgetEntity.setApplicationId(0L);
				EntityUniqueIdentifierEntityComponent missingApplication = convertEntityUniqueIdentifier(healthListWidgetTemplate.getApplicationReference());
				missingEntities.add(missingApplication);
			}
		} else {
			healthListWidgetEntity.setApplicationId(0L);
		}
		if (healthListWidgetTemplate.getShowPie() == null) {
			healthListWidgetTemplate.setShowPie(false);
		}
		if (healthListWidgetTemplate.getAggregationType() == null) {
			healthListWidgetTemplate.setAggregationType(AggregationType.RATIO);
		}
		healthListWidgetEntity.setEntityType(entityType);
		healthListWidgetEntity.setEntitySelectionType(healthListWidgetTemplate.getEntitySelectionType());
		healthListWidgetEntity.setMissingEntities(missingEntities);
		healthListWidgetEntity.setIconSize(healthListWidgetTemplate.getIconSize());
		healthListWidgetEntity.setIconPosition(healthListWidgetTemplate.getIconPosition());
		healthListWidgetEntity.setShowBarPie(healthListWidgetTemplate.getShowBarPie());
		healthListWidgetEntity.setShowList(healthListWidgetTemplate.getShowList());
		healthListWidgetEntity.setShowListHeader(healthListWidgetTemplate.getShowListHeader());
		healthListWidgetEntity.setShowSearchBox(healthListWidgetTemplate.getShowSearchBox());
		healthListWidgetEntity.setShowPie(healthListWidgetTemplate.getShowPie());
		healthListWidgetEntity.setInnerRadius(healthListWidgetTemplate.getInnerRadius());
		healthListWidgetEntity.setAggregationType(healthListWidgetTemplate.getAggregationType());
		return healthListWidgetEntity;
	}

	private WidgetEntity handleAnalyticsWidget(AnalyticsWidgetTemplate analyticsWidgetTemplate) {
		AnalyticsWidgetEntity analyticsWidgetEntity = new AnalyticsWidgetEntity();
		analyticsWidgetEntity.setAdqlQueries(analyticsWidgetTemplate.getAdqlQueryList());
		return analyticsWidgetEntity;
	}

	/**
	 * The node reference holds the application name, the tier name as its scoping entity and the
	 * node name. The missing-entity component is built up front but attached only when no node is
	 * found, including when resolveReferences is false.
	 */
	private WidgetEntity handleLogWidget(LogTailWidgetTemplate logTailWidgetTemplate) throws ServerException {
		LogTailWidgetEntity logTailWidgetEntity = new LogTailWidgetEntity();
		EntityUniqueIdentifierTemplate nodeReference = logTailWidgetTemplate.getNodeReference();
		String applicationName = getApplicationName(nodeReference.getApplicationName());
		String componentName = nodeReference.getScopingEntityName();
		String nodeName = nodeReference.getEntityName();
		EntityUniqueIdentifierEntityComponent missingEntity = convertEntityUniqueIdentifier(nodeReference);
		boolean found = false;
		if (resolveReferences) {
			ApplicationEntity app = getAppForName(applicationName);
			if (app != null) {
				List<ApplicationComponentNodeEntity> nodes = appCompMgr.getApplicationComponentNodesByComponentName(app.getId(),
						componentName, Collections.singletonList(nodeName));
				if (nodes != null && !nodes.isEmpty()) {
					// use the first node matching the name in the given tier
					ApplicationComponentNodeEntity node = nodes.get(0);
					logTailWidgetEntity.setNodeId(node.getId());
					found = true;
				}
			}
		}
		if (!found) {
			String msg = "Could not resolve node " + nodeName + " in tier " + componentName + " in app " + applicationName;
			logger.log(msg);
			importResult.appendWarning(msg);
			// The widget is still returned without a node id, so the dashboard keeps it and
			// records the unresolved node.
			logTailWidgetEntity.setMissingEntities(Collections.singletonList(missingEntity));
		}
		return logTailWidgetEntity;
	}

	/**
	 * Sets the default only when the template has no value; otherwise nothing is set here and the
	 * entity relies on the later simple-property copy in handleWidget.
	 */
	private WidgetEntity handleGaugeWidget(GaugeWidgetTemplate gaugeWidgetTemplate) {
		GaugeWidgetEntity gaugeWidgetEntity = new GaugeWidgetEntity();
		if (gaugeWidgetTemplate.getInvertColors() == null) {
			gaugeWidgetEntity.setInvertColors(false);
		}
		return gaugeWidgetEntity;
	}

	/**
	 * Defaults for a missing alignment and margin are left alignment and a margin of 0. Values
	 * present in the template are not set here.
	 */
	private WidgetEntity handleTextWidget(TextWidgetTemplate textWidgetTemplate) {
		TextWidgetEntity textWidgetEntity = new TextWidgetEntity();
		if (textWidgetTemplate.getTextAlign() == null) {
			textWidgetEntity.setTextAlign(TextAlign.LEFT);
		}
		if (textWidgetTemplate.getMargin() == null) {
			textWidgetEntity.setMargin(0);
		}
		return textWidgetEntity;
	}

	/**
	 * Metric labels default to right alignment, a margin of 15 and a visible label, unlike text
	 * widgets, which default to left alignment and a margin of 0.
	 */
	private WidgetEntity handleMetricLabelWidget(MetricLabelWidgetTemplate metricLabelWidgetTemplate) {
		MetricLabelWidgetEntity metricLabelWidgetEntity = new MetricLabelWidgetEntity();
		if (metricLabelWidgetTemplate.getTextAlign() == null) {
			metricLabelWidgetEntity.setTextAlign(TextAlign.RIGHT);
		}
		if (metricLabelWidgetTemplate.getMargin() == null) {
			metricLabelWidgetEntity.setMargin(15);
		}
		if (metricLabelWidgetTemplate.getShowLabel() == null) {
			metricLabelWidgetEntity.setShowLabel(true);
		}
		return metricLabelWidgetEntity;
	}

	/**
	 * Starts from the health list entity that the converter provides for status lights and fills
	 * it with the single named health rule. The application id is taken from the found rule, and
	 * the entity ids become a list with that rule's id. If the rule is not found, or lookups are
	 * off, the list stays empty and the rule is recorded as missing. Without a health rule
	 * reference, the converter's entity is returned unchanged.
	 */
	private WidgetEntity handleHealthRuleStatusWidget(HealthRuleStatusWidgetTemplate statusLightTemplate) throws ServerException {
		HealthListWidgetEntity healthListWidgetEntity = CustomDashboardConverter.getHealthListEntityForStatusLight();
		EntityUniqueIdentifierTemplate healthRuleIdentifier = statusLightTemplate.getHealthRule();
		if (healthRuleIdentifier != null) {
			String applicationName = getApplicationName(healthRuleIdentifier.getApplicationName());
			String healthRuleName = healthRuleIdentifier.getEntityName();
			List<Long> entityIdList = new ArrayList<>();
			boolean found = false;
			if (resolveReferences) {
				ApplicationEntity app = getAppForName(applicationName);
				if (app != null) {
					Long appId = app.getId();
					// The health rule is searched by name only within the resolved application.
					Optional<PolicyTemplate> healthRule = policyMgr.getHealthRuleByName(appId, healthRuleName);
					if (healthRule.isPresent()) {
						found = true;
						healthListWidgetEntity.setApplicationId(healthRule.get().getApplicationId());
						entityIdList.add(Long.valueOf(healthRule.get().getId()));
					}
				}
			}
			if (!found) {
				String msg = String.format("Missing health rule %s in application %s", healthRuleName, applicationName);
				logger.log(msg);
				importResult.appendWarning(msg);
				EntityUniqueIdentifierEntityComponent missingHealthRule  = convertEntityUniqueIdentifier(healthRuleIdentifier);
				healthListWidgetEntity.setMissingEntities(Collections.singletonList(missingHealthRule));
			}
			// Set whether or not the rule was found, so an unresolved rule leaves an empty id
			// list.
			healthListWidgetEntity.setEntityIds(entityIdList);
		}

		return healthListWidgetEntity;
	}

	/**
	 * Converts the optional event filter through the inherited handleEventFilter and copies each
	 * static threshold. showAllTooltips defaults to false only when the template has no value.
	 */
	private WidgetEntity handleGraphWidget(GraphWidgetTemplate graphWidgetTemplate) throws ServerException {
		GraphWidgetEntity graphWidgetEntity = new GraphWidgetEntity();
		EventStreamItemFilterTemplate eventFilterTemplate = graphWidgetTemplate.getEventFilterTemplate();
		if (eventFilterTemplate != null) {
			EventFilterEntity eventFilterEntity = handleEventFilter(eventFilterTemplate);
			graphWidgetEntity.setEventFilter(eventFilterEntity);
		}
		List<StaticThresholdComponent> thresholdComponents = new ArrayList<>();
		handleStaticThresholds(thresholdComponents, graphWidgetTemplate.getStaticThresholdList());
		graphWidgetEntity.setStaticThresholds(thresholdComponents);
		if(graphWidgetTemplate.getShowAllTooltips() == null)
		{
			graphWidgetEntity.setShowAllTooltips(false);
		}
		return graphWidgetEntity;
	}

	/**
	 * Same steps as handleGraphWidget, producing a streaming graph entity.
	 */
	private WidgetEntity handleStreamingGraphWidget(StreamingGraphWidgetTemplate graphWidgetTemplate) throws ServerException {
		StreamingGraphWidgetEntity graphWidgetEntity = new StreamingGraphWidgetEntity();
		EventStreamItemFilterTemplate eventFilterTemplate = graphWidgetTemplate.getEventFilterTemplate();
		if (eventFilterTemplate != null) {
			EventFilterEntity eventFilterEntity = handleEventFilter(eventFilterTemplate);
			graphWidgetEntity.setEventFilter(eventFilterEntity);
		}
		List<StaticThresholdComponent> thresholdComponents = new ArrayList<>();
		handleStaticThresholds(thresholdComponents, graphWidgetTemplate.getStaticThresholdList());
		graphWidgetEntity.setStaticThresholds(thresholdComponents);
		if(graphWidgetTemplate.getShowAllTooltips() == null)
		{
			graphWidgetEntity.setShowAllTooltips(false);
		}
		return graphWidgetEntity;
	}

	/**
	 * Converts the optional event filter; showSearchBox defaults to false only when the template
	 * leaves it unset.
	 */
	private WidgetEntity handleEventListWidget(EventListWidgetTemplate eventListWidgetTemplate) throws ServerException {
		EventListWidgetEntity eventListWidgetEntity = new EventListWidgetEntity();
		EventStreamItemFilterTemplate eventFilterTemplate = eventListWidgetTemplate.getEventFilterTemplate();
		if (eventFilterTemplate != null) {
			EventFilterEntity eventFilterEntity = handleEventFilter(eventFilterTemplate);
			eventListWidgetEntity.setEventFilter(eventFilterEntity);
		}
		if (eventListWidgetTemplate.getShowSearchBox() == null) {
			eventListWidgetEntity.setShowSearchBox(false);
		}
		return eventListWidgetEntity;
	}

	/**
	 * Returns null, which drops the series in handleWidget, when the metric match criteria cannot
	 * be resolved or when the copied name is longer than NAME_LENGTH. A name of exactly
	 * NAME_LENGTH characters is kept.
	 */
	private WidgetMetricMatchCriteriaEntity handleDataSeries(DataSeriesTemplate dataSeriesTemplate) throws ServerException {
		WidgetMetricMatchCriteriaEntity dataSeriesEntity = null;
		MetricMatchCriteriaTemplate matchCriteriaTemplate = dataSeriesTemplate.getMetricMatchCriteriaTemplate();
		if (matchCriteriaTemplate != null) {
			MetricMatchCriteriaEntity metricMatchCriteriaEntity = handleMetricMatchCriteria(matchCriteriaTemplate);
			// A null here means the metric expression or entity match criteria could not be
			// resolved, and a warning has already been recorded.
			if (metricMatchCriteriaEntity == null) {
				return null;
			}
			dataSeriesEntity = new WidgetMetricMatchCriteriaEntity();
			dataSeriesEntity.setMetricMatchCriteria(metricMatchCriteriaEntity);
		}
		// Copies name and other simple fields after the criteria are attached, so the length check
		// below sees the copied name.
		WidgetHelper.copySimpleProperties(dataSeriesEntity, dataSeriesTemplate);
		String name = null == dataSeriesEntity ? null : dataSeriesEntity.getName();
		if (name != null && name.length() > WidgetMetricMatchCriteriaEntity.NAME_LENGTH) {
			String msg = "Cannot import data series with name " + name + ", name is longer than "
					+ WidgetMetricMatchCriteriaEntity.NAME_LENGTH + " chars. Data series will be dropped.";
			logger.log(msg);
			importResult.appendWarning(msg);
			return null;
		}
		return dataSeriesEntity;
	}

	/**
	 * Creates the missing-entity list on first use. Baselines, scope entities and metrics found
	 * missing while converting one criteria all accumulate on the same list.
	 */
	private void appendMissingEntityToMetricMatchCriteriaEntity(MetricMatchCriteriaEntity metricMatchCriteriaEntity,
			EntityUniqueIdentifierEntityComponent missingEntity) {
		List<EntityUniqueIdentifierEntityComponent> missingEntities = metricMatchCriteriaEntity.getMissingEntities();
		if (missingEntities == null) {
			missingEntities = new LinkedList<>();
			metricMatchCriteriaEntity.setMissingEntities(missingEntities);
		}
		missingEntities.add(missingEntity);
	}

	/**
	 * Requires the application to resolve, otherwise it throws. A null metric expression drops the
	 * series. A missing baseline only adds a warning and a missing entity. With an entity match
	 * criteria the expression must be logical, and without one it must be absolute. For example, a
	 * relative-path expression with no entity match criteria throws here. These
	 * InternalServerExceptions are not caught in this class, so they fail the whole import, while
	 * a failure to resolve the entity match criteria drops only this series.
	 */
	private MetricMatchCriteriaEntity handleMetricMatchCriteria(MetricMatchCriteriaTemplate metricMatchCriteriaTemplate)
			throws ServerException {
		MetricMatchCriteriaEntity metricMatchCriteriaEntity = new MetricMatchCriteriaEntity();
		WidgetHelper.copySimpleProperties(metricMatchCriteriaEntity, metricMatchCriteriaTemplate);
		String applicationName = getApplicationName(metricMatchCriteriaTemplate.getApplicationName());
		ApplicationEntity app = getAppForName(applicationName);
		if (app != null) {
			metricMatchCriteriaEntity.setApplication(app);
			MetricExpressionTemplate meTemplate = metricMatchCriteriaTemplate.getMetricExpressionTemplate();
			if (meTemplate != null) {
				// Missing entities found during conversion are appended to this criteria entity,
				// so it is passed in alongside the application.
				AMetricExpression metricExpression = handleMetricExpression(metricMatchCriteriaEntity, app,meTemplate);
				if (metricExpression == null) {
					logger.log("Couldn't resolve metric expression, dropping data series");
					return null;
				}
				// The entity manager is passed along with the expression.
				metricMatchCriteriaEntity.setMetricExpression(metricExpression, em);
			}

			String baselineName = metricMatchCriteriaTemplate.getBaselineName();
			if (baselineName != null) {
				boolean found = false;
				// With resolveReferences false the baseline is never looked up and is always
				// recorded as missing.
				if (resolveReferences ) {
					MetricBaseline baseline = metricBaselineService.getBaselineByNameAndAppId(app.getId(), baselineName);
					if (baseline != null) {
						metricMatchCriteriaEntity.setBaselineId(baseline.getId());
						found = true;
					}
				}
				if (!found) {
					String msg = "could not load baseline " + baselineName + " in application " + applicationName;
					// The code prefix appears only in the log line; the warning added to the
					// import result carries the bare message.
					logger.log("ID000239: " +msg);
					importResult.appendWarning(msg);
					EntityUniqueIdentifierEntityComponent missingBaseline = new EntityUniqueIdentifierEntityComponent();
					missingBaseline.setApplicationId(app.getId());
					missingBaseline.setEntityType(EntityType.METRIC_BASELINE);
					missingBaseline.setEntityName(baselineName);
					appendMissingEntityToMetricMatchCriteriaEntity(metricMatchCriteriaEntity, missingBaseline);
				}
			}

			EntityMatchCriteriaTemplate entityMatchCriteriaTemplate = metricMatchCriteriaTemplate
					.getEntityMatchCriteria();
			if (entityMatchCriteriaTemplate != null) {
				if (meTemplate == null
						|| !MetricMatchCriteriaEntity.validateMetricExprMetricDefinitionType(
								AbstractMetricDefinitionType.LOGICAL_METRIC,
								metricMatchCriteriaEntity.getMetricExpression())) {
					// Thrown outside the try below, so a mismatched expression type fails the
					// entire import instead of dropping the series.
					throw new InternalServerException(
							"When specifying an entity match criteria, only logical metric expressions may be specified.");
				}
				// Only InternalServerException from resolving the criteria is caught, and it drops
				// this series with a warning; other exceptions propagate.
				try {
					APolicyAffectedMatchCriteriaEntity matchCriteriaEntity = handleEntityMatchCriteria(app,
							entityMatchCriteriaTemplate);
					metricMatchCriteriaEntity.setAffectedEntityMatchCriteria(matchCriteriaEntity);
				} catch (InternalServerException e) {
					String message = "Could not resolve entity match criteria: " + e.getMessage()
							+ ". Data series will be dropped.";
					logger.log("ID000239: " +message);
					importResult.appendWarning(message);
					return null;
				}
			} else {
				// A null expression also fails this check, so criteria without an entity match
				// criteria must have an absolute expression.
				if (meTemplate == null
						|| !MetricMatchCriteriaEntity.validateMetricExprMetricDefinitionType(
								AbstractMetricDefinitionType.ABSOLUTE_METRIC_SCOPE,
								metricMatchCriteriaEntity.getMetricExpression())) {
					throw new InternalServerException(
							"When not specifying an entity match criteria, only absolute metric expressions may be specified.");
				}
			}
			return metricMatchCriteriaEntity;
		}
		throw new InternalServerException("Could not import dashboard, application missing for metric match criteria "
				+ applicationName);
	}

	/**
	 * Dispatches recursively on the expression template class. A boolean expression converts both
	 * operands before checking either, so missing entities from both sides are recorded. If either
	 * operand is null the whole boolean becomes null, so one unresolved metric in (a AND b) drops
	 * the series. Literals become leaf expressions holding the literal value, and any other class
	 * throws.
	 */
	private AMetricExpression handleMetricExpression(MetricMatchCriteriaEntity metricMatchCriteriaEntity,
			ApplicationEntity app, MetricExpressionTemplate metricExpressionTemplate)
			throws ServerException {
		AMetricExpression result;
		if (metricExpressionTemplate instanceof BooleanMetricExpressionTemplate) {
			BooleanMetricExpression expression = new BooleanMetricExpression();
			BooleanMetricExpressionTemplate booleanTemplate = (BooleanMetricExpressionTemplate) metricExpressionTemplate;
			expression.setOperator(booleanTemplate.getOperator());
			expression.setExpression1(handleMetricExpression(metricMatchCriteriaEntity, app, booleanTemplate.getExpression1()));
			expression.setExpression2(handleMetricExpression(metricMatchCriteriaEntity, app, booleanTemplate.getExpression2()));
			if (expression.getExpression1() == null || expression.getExpression2() == null) {
				result = null;
			} else {
				result = expression;
			}
		} else if (metricExpressionTemplate instanceof LogicalMetricExpressionTemplate) {
			result = handleMetricExpression((LogicalMetricExpressionTemplate) metricExpressionTemplate);
		} else if (metricExpressionTemplate instanceof AbsoluteMetricExpressionTemplate) {
			result = handleMetricExpression(metricMatchCriteriaEntity, app, (AbsoluteMetricExpressionTemplate) metricExpressionTemplate);
		} else if (metricExpressionTemplate instanceof LiteralMetricExpressionTemplate) {
			result = new LeafMetricExpression(((LiteralMetricExpressionTemplate) metricExpressionTemplate).getLiteralValue());
		} else {
			throw new UnsupportedOperationException("unexpected type " + metricExpressionTemplate);
		}
		return result;
	}

	/**
	 * Rewrites the scope identifier to the resolved application. This changes the template object,
	 * and for application-typed entity or scoping names substitutes the application name. The
	 * scope entity is then loaded. If it is not found, the leaf is still returned with scope id 0
	 * and the entity is recorded as missing, so the series is kept. If it is found, the metric
	 * path must match exactly one definition. No match returns null and records a missing metric,
	 * and more than one throws.
	 */
	private AMetricExpression handleMetricExpression(MetricMatchCriteriaEntity metricMatchCriteriaEntity, 
			ApplicationEntity app, AbsoluteMetricExpressionTemplate metricExpressionTemplate) 
					throws ServerException {
		EntityUniqueIdentifierTemplate id = metricExpressionTemplate.getScopeEntity();
		// Overrides whatever application name the template carried, so the lookup below uses the
		// resolved application.
		id.setApplicationName(app.getName());
		if (EntityType.APPLICATION == id.getEntityType()) {
			id.setEntityName(app.getName());
		}
		if (EntityType.APPLICATION == id.getScopingEntityType()) {
			id.setScopingEntityName(app.getName());
		}

		LeafMetricExpression result = new LeafMetricExpression();
		String metricPath = metricExpressionTemplate.getMetricPath();
		result.setDisplayName(metricExpressionTemplate.getDisplayName());
		result.setFunctionType(metricExpressionTemplate.getFunctionType());
		AbstractMetricDefinition abstractMetricDefinition = new AbstractMetricDefinition();
		abstractMetricDefinition.setLogicalMetricName(metricPath);
		abstractMetricDefinition.setType(AbstractMetricDefinitionType.ABSOLUTE_METRIC_SCOPE);
		// The scope id starts as 0 and is replaced only once the scope entity is resolved below.
		abstractMetricDefinition.setScope(new EntityDefinition(id.getEntityType(), 0l));
		result.setMetricDefinition(abstractMetricDefinition);
		
		Object objectWithId = null;
		if (resolveReferences ) {
			objectWithId = loadObjectById(app, id);
		}
		if (objectWithId == null) {
			String msg = "missing entity of type " + id.getEntityType() + " named " + id.getEntityName();
			logger.log(msg);
			importResult.appendWarning(msg);
			appendMissingEntityToMetricMatchCriteriaEntity(metricMatchCriteriaEntity, convertEntityUniqueIdentifier(id));
		} else {
			long scopeEntityId = EventAndEntityFilterImporter.getIdFromEntityOrDBMonDTO(objectWithId);
			EntityDefinition scopeEntity = new EntityDefinition(id.getEntityType(), scopeEntityId);
			abstractMetricDefinition.setScope(scopeEntity);
			// The metric browser is asked for definitions of the full path first. Only if it
			// returns none is the metric query manager asked, restricted to the single resolved
			// scope entity.
			Map<MetricDefinition, List<String>> map = metricBrowserInternal.getMetricDefinitionsOfPath(app.getId(), metricPath, null);
			if (map.isEmpty()) {
				Set<MetricQueryEntityDefinition> entitySet = ImmutableSet
						.of(MetricQueryEntityDefinitionUtils.toMetricQueryEntityDefinition(scopeEntity));
				EntityResultSet entityResultSet = new EntityResultSet(entitySet);
				map = metricQueryMgr.loadMetricDefinitions(app.getId(), null, entityResultSet, metricPath);
			}
			if (map.isEmpty()) {
				String msg = "missing metric with path " + metricPath + ", nullifying metric expression";
				logger.log(msg);
				importResult.appendWarning(msg);
				EntityUniqueIdentifierEntityComponent missingMetric = new EntityUniqueIdentifierEntityComponent();
				missingMetric.setApplicationId(app.getId());
				missingMetric.setEntityType(EntityType.METRIC);
				missingMetric.setEntityName(metricPath);
				appendMissingEntityToMetricMatchCriteriaEntity(metricMatchCriteriaEntity, missingMetric);
				result = null;
			} else if (map.size() != 1) {
				// An absolute path must identify one metric, so ambiguity is treated as an error
				// that aborts the import.
				throw new InternalServerException("expected to find only one metric for absolute path " + metricPath);
			} else {
				MetricDefinition def = map.keySet().iterator().next();
				// With exactly one definition, its metric id is stored on the metric definition of
				// the leaf expression.
				abstractMetricDefinition.setMetricId(def.getMetricId());
			}
		}
		return result;
	}

	/**
	 * Logical expressions keep only the relative metric path, display name and function type, with
	 * no lookup, so this overload never returns null or records missing entities.
	 */
	private AMetricExpression handleMetricExpression(LogicalMetricExpressionTemplate metricExpressionTemplate) {
		String metricPath = metricExpressionTemplate.getRelativeMetricPath();
		LeafMetricExpression result = new LeafMetricExpression();
		AbstractMetricDefinition abstractMetricDefinition = new AbstractMetricDefinition();
		abstractMetricDefinition.setType(AbstractMetricDefinitionType.LOGICAL_METRIC);
		abstractMetricDefinition.setLogicalMetricName(metricPath);
		result.setDisplayName(metricExpressionTemplate.getDisplayName());
		result.setMetricDefinition(abstractMetricDefinition);
		result.setFunctionType(metricExpressionTemplate.getFunctionType());
		return result;
	}

	/**
	 * Copies each threshold template into a new component appended to the caller's list. A null
	 * template list leaves that list empty.
	 */
	private void handleStaticThresholds(List<StaticThresholdComponent> thresholdComponents,
			List<StaticThresholdTemplate> thresholdTemplates) throws ServerException {
		if (thresholdTemplates != null) {
			for (StaticThresholdTemplate thresholdTemplate : thresholdTemplates) {
				StaticThresholdComponent thresholdComponent = new StaticThresholdComponent();
				WidgetHelper.copySimpleProperties(thresholdComponent, thresholdTemplate);
				thresholdComponents.add(thresholdComponent);
			}
		}
	}
}
