package com.fenvetra.ee.controller.config.xml;
import com.appdynamics.org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.BTAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.BackendAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.customdashboard.ACustomDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardGraphWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardPieWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.IFrameCustomDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.ImageDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.ListQuery;
import com.fenvetra.ee.controller.api.dto.customdashboard.ListWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.LogTailWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.MetricLabelDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.PolicyStatusDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.TextDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.WidgetMetricMatchCriteriaUIState;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.ApplicationDiagnosticDataMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BackendAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.ErrorsAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.JMXAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.OverallAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.NameValueMatchCriteria;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import java.util.LinkedList;

/**
 * The methods shown write custom dashboard widgets to XML through xmlWriter. Entity ids
 * (applications, tiers, backends, business transactions) are written as names, not numeric ids.
 */
public class CustomDashboardReader extends AConfigObjectXMLReader
{
	private final IApplicationManager applicationManager = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationManager.class);
	private final IApplicationComponentManagerInternal appCompManager = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationComponentManagerInternal.class);
	private final DashboardGraphWidgetUIStateReader dashboardGraphWidgetUIStateReader;
	private final DashboardPieWidgetUIStateReader dashboardPieWidgetUIStateReader;
	private final IFrameCustomDashboardWidgetUIStateReader iFrameCustomDashboardWidgetUIStateReader;
	private final ImageDashboardWidgetUIStateReader imageDashboardWidgetUIStateReader;
	private final TextDashboardWidgetUIStateReader textDashboardWidgetUIStateReader;
	private final MetricLabelDashboardWidgetUIStateReader metricLabelDashboardWidgetUIStateReader;
	private final WidgetMetricMatchCriteriaUIStateReader widgetMetricMatchCriteriaUIStateReader;
	private final PolicyStatusDashboardWidgetUIStateReader policyStatusDashboardWidgetUIStateReader;
	private final ListWidgetUIStateReader listWidgetUIStateReader;
	private final LogTailWidgetUIStateReader logTailWidgetUIStateReader;

    /**
     * Holds one widget's UI state, its series data and its position. The ordinal starts at 0 and
     * the series list starts empty, never null, until a setter replaces them.
     */
    class Widget
    {
        ACustomDashboardWidgetUIState widgetUIState;
        LinkedList<WidgetData> widgetDatas;
        int ordinal;

        Widget(ACustomDashboardWidgetUIState widgetUIState)
        {
            this.widgetUIState = widgetUIState;

            this.widgetDatas = new LinkedList<WidgetData>();

            this.ordinal = 0;
        }

        public ACustomDashboardWidgetUIState getWidgetUIState()
        {
            return widgetUIState;
        }

        public void setWidgetUIState(ACustomDashboardWidgetUIState widgetUIState)
        {
            this.widgetUIState = widgetUIState;
        }

        public LinkedList<WidgetData> getWidgetDatas()
        {
            return widgetDatas;
        }

        public void setWidgetDatas(LinkedList<WidgetData> widgetDatas)
        {
            this.widgetDatas = widgetDatas;
        }

        public int getOrdinal()
        {
            return ordinal;
        }

        public void setOrdinal(int ordinal)
        {
            this.ordinal = ordinal;
        }
    }

    private void addWidgetTag(Element parent, Widget widget, String widgetGUID, Boolean exportwidgetGUIDsalso) throws Exception
    {
        Element widgetRootElement = xmlWriter.createElement("widget", parent);
        // The Boolean flag is unboxed here, so callers must pass a non-null value. Without the
        // flag the widget carries no widget-GUID attribute.
        if (exportwidgetGUIDsalso) {
        	widgetRootElement.setAttribute("widget-GUID",widgetGUID);
        }
        // The ordinal is always written. A Widget whose ordinal was never set exports 0, from the
        // constructor.
        widgetRootElement.setAttribute("widget-ordinal", Integer.toString(widget.getOrdinal()));
        Element widgetUIStateRootElement = xmlWriter.createElement("widget-display-properties",widgetRootElement);

        ACustomDashboardWidgetUIState widgetUIState = widget.getWidgetUIState();
        // The instanceof chain takes the first class that matches. If one of these UI state types
        // ever extends another, the subtype has to be tested before its parent, or it will be
        // exported under the parent's widget-type.
        if (widgetUIState instanceof  DashboardGraphWidgetUIState)
        {
            widgetRootElement.setAttribute("widget-type", "graph");
            this.dashboardGraphWidgetUIStateReader.onConfigObjectExport(widgetUIStateRootElement, (DashboardGraphWidgetUIState)widgetUIState);
            // Graph and list widgets can carry a ListQuery. It is nested inside
            // widget-display-properties, and it is omitted when null.
            ListQuery listQuery = ((DashboardGraphWidgetUIState) widgetUIState).getQuery();
            if (listQuery != null)
            {
                addListQueryTag(widgetUIStateRootElement, listQuery);
            }
        }
        else if (widgetUIState instanceof  DashboardPieWidgetUIState)
        {
            widgetRootElement.setAttribute("widget-type", "pie-chart");
            this.dashboardPieWidgetUIStateReader.onConfigObjectExport(widgetUIStateRootElement, (DashboardPieWidgetUIState)widgetUIState);
        }
        else if (widgetUIState instanceof  IFrameCustomDashboardWidgetUIState)
        {
            widgetRootElement.setAttribute("widget-type", "iframe");
            this.iFrameCustomDashboardWidgetUIStateReader.onConfigObjectExport(widgetUIStateRootElement, (IFrameCustomDashboardWidgetUIState)widgetUIState);
        }
        else if (widgetUIState instanceof ImageDashboardWidgetUIState)
        {
            widgetRootElement.setAttribute("widget-type", "image");
            this.imageDashboardWidgetUIStateReader.onConfigObjectExport(widgetUIStateRootElement, (ImageDashboardWidgetUIState)widgetUIState);
        }
        else if (widgetUIState instanceof TextDashboardWidgetUIState)
        {
            widgetRootElement.setAttribute("widget-type", "text-box");
            this.textDashboardWidgetUIStateReader.onConfigObjectExport(widgetUIStateRootElement, (TextDashboardWidgetUIState)widgetUIState);
        }
        else if (widgetUIState instanceof MetricLabelDashboardWidgetUIState)
        {
            widgetRootElement.setAttribute("widget-type", "metric-label");
            this.metricLabelDashboardWidgetUIStateReader.onConfigObjectExport(widgetUIStateRootElement, (MetricLabelDashboardWidgetUIState)widgetUIState);
        }
        else if(widgetUIState instanceof PolicyStatusDashboardWidgetUIState) {
        	widgetRootElement.setAttribute("widget-type", "policy-template");
            this.policyStatusDashboardWidgetUIStateReader.onConfigObjectExport(widgetUIStateRootElement, (PolicyStatusDashboardWidgetUIState)widgetUIState);
        }
        else if (widgetUIState instanceof ListWidgetUIState) {
			widgetRootElement.setAttribute("widget-type", "list-widget");
			this.listWidgetUIStateReader.onConfigObjectExport(widgetUIStateRootElement, (ListWidgetUIState)widgetUIState);
	        ListQuery listQuery = ((ListWidgetUIState) widgetUIState).getQuery();
            
	        if (listQuery != null)
	        {
	            addListQueryTag(widgetUIStateRootElement, listQuery);
	        }
	        
		}
        else if (widgetUIState instanceof LogTailWidgetUIState) {
        	widgetRootElement.setAttribute("widget-type", "log-tail");
        	this.logTailWidgetUIStateReader.onConfigObjectExport(widgetUIStateRootElement, (LogTailWidgetUIState)widgetUIState);
		}
        else
        {
            // An unrecognised UI state class stops the export of this widget with an exception
            // instead of writing a widget without a type.
            throw new Exception("Unsupported widget type while exporting dashboard");
        }

        // No widget-series-list element is written when the series list is null or empty.
        if (widget.getWidgetDatas() != null && !widget.getWidgetDatas().isEmpty())
        {
            Element widgetSeriesListRootElement = xmlWriter.createElement("widget-series-list", widgetRootElement);
            for (WidgetData widgetData : widget.getWidgetDatas())
            {
            	// Each series is exported in its own try block. A series that fails, for example
            	// one whose application id no longer resolves, is logged and skipped, and the
            	// remaining series of the widget are still written.
            	try {
            		Element widgetSeriesRootElement = xmlWriter.createElement("widget-series", widgetSeriesListRootElement);
            		widgetSeriesRootElement.setAttribute("name", widgetData.getWidgetMetricMatchCriteria().getName());
            		widgetSeriesRootElement.setAttribute("version",Integer.toString(widgetData.getWidgetMetricMatchCriteria().getVersion()));
            		Element widgetSeriesDataRootElement = xmlWriter.createElement("widget-series-data", widgetSeriesRootElement);
            		// Application name and version go on widget-series-data as attributes before
            		// its child data elements are added.
            		appendAttributesToWidgetSeriesDataRootElement(widgetSeriesDataRootElement, widgetData.getWidgetMetricMatchCriteria().getMetricMatchCriteria());
            		addWidgetSeriesDataElement(widgetSeriesDataRootElement, widgetData.getWidgetMetricMatchCriteria().getMetricMatchCriteria());
            		WidgetMetricMatchCriteriaUIState seriesUIState = widgetData.getWidgetMetricMatchCriteriaUIState();
            		// Series display properties are optional. The element is written only when a
            		// UI state exists.
            		if(seriesUIState != null) 
            		{
            			Element widgetSeriesUIStateRootElement = xmlWriter.createElement("widget-series-display-properties", widgetSeriesRootElement);
            			this.widgetMetricMatchCriteriaUIStateReader.onConfigObjectExport(widgetSeriesUIStateRootElement, seriesUIState);
            		}
            	}
            	catch(Exception ex) {
            		logger.log("Exception: " + ex.getMessage() + " while exporting widget series deta", ex);
            	}
        	}
        }
    }

    /**
     * Writes the application by its name rather than its numeric id, plus the criteria version. An
     * unknown application id throws. Called from addWidgetTag, where that exception is caught per
     * series, so the series is dropped.
     */
    private void appendAttributesToWidgetSeriesDataRootElement(Element widgetSeriesDataRootElement, MetricMatchCriteria metricMatchCriteria) throws Exception
    {
    	long appId = metricMatchCriteria.getApplicationId();
    	Application app = applicationManager.getApplicationById(appId);
    	
    	if (app == null) {
    		throw new Exception("applicaiton with id: " + appId + " not found.");
    	}
    	
    	widgetSeriesDataRootElement.setAttribute("application-name", app.getName());
    	widgetSeriesDataRootElement.setAttribute("version", Integer.toString(metricMatchCriteria.getVersion()));
    }

    /**
     * The data-match element appears only when affected-entity criteria are set. The metric data
     * filter, expression, roll-up, active-baseline flag and baseline are appended to the same
     * parent in every case, after data-match when it exists.
     */
    private void addWidgetSeriesDataElement(Element parent, MetricMatchCriteria metricMatchCriteria) throws Exception
    {
        APolicyAffectedEntityMatchCriteria policyAffectedEntityMatchCriteria = metricMatchCriteria.getAffectedEntityMatchCriteria();
        if ( policyAffectedEntityMatchCriteria != null)
        {
            Element policyAffectedRootElement = xmlWriter.createElement("data-match",parent);
            policyAffectedRootElement.setAttribute("version", Integer.toString(policyAffectedEntityMatchCriteria.getVersion()));

            if (policyAffectedEntityMatchCriteria instanceof  BTAffectedEntityMatchCriteria)
            {
                policyAffectedRootElement.setAttribute("type", "business-transactions");
                // evaluation-scope is written only for business-transaction and errors criteria.
                // getEvaluationScopeType() must be non-null for those two types.
                policyAffectedRootElement.setAttribute("evaluation-scope", metricMatchCriteria.getEvaluationScopeType().name());
                addBTAffectedEntityMatchCriteriaElement(policyAffectedRootElement, (BTAffectedEntityMatchCriteria)policyAffectedEntityMatchCriteria);
            }
            else if (policyAffectedEntityMatchCriteria instanceof  ErrorsAffectedEntityMatchCriteria)
            {
                policyAffectedRootElement.setAttribute("type", "errors");
                policyAffectedRootElement.setAttribute("evaluation-scope", metricMatchCriteria.getEvaluationScopeType().name());
                addErrorsAffectedEntityMatchCriteriaElement(policyAffectedRootElement, (ErrorsAffectedEntityMatchCriteria)policyAffectedEntityMatchCriteria);
            }
            else if (policyAffectedEntityMatchCriteria instanceof  JMXAffectedEntityMatchCriteria)
            {
                policyAffectedRootElement.setAttribute("type", "jmx");
                addJMXAffectedEntityMatchCriteriaElement(policyAffectedRootElement, (JMXAffectedEntityMatchCriteria)policyAffectedEntityMatchCriteria);
            }
            else if (policyAffectedEntityMatchCriteria instanceof OverallAffectedEntityMatchCriteria)
            {
                policyAffectedRootElement.setAttribute("type", "overall");
                addOverallAffectedEntityMatchCriteria(policyAffectedRootElement, (OverallAffectedEntityMatchCriteria)policyAffectedEntityMatchCriteria);
            }
            else if (policyAffectedEntityMatchCriteria instanceof InfrastructureAffectedEntityMatchCriteria)
            {
                policyAffectedRootElement.setAttribute("type", "infrastructure");
                addInfrastructureAffectedEntityMatchCriteria( policyAffectedRootElement, (InfrastructureAffectedEntityMatchCriteria)policyAffectedEntityMatchCriteria);
            }
            else if (policyAffectedEntityMatchCriteria instanceof BackendAffectedEntityMatchCriteria)
            {
                policyAffectedRootElement.setAttribute("type", "backend");
                addBackendAffectedEntityMatchCriteria(policyAffectedRootElement, (BackendAffectedEntityMatchCriteria)policyAffectedEntityMatchCriteria);
            }
            else if (policyAffectedEntityMatchCriteria instanceof ApplicationDiagnosticDataMatchCriteria)
            {
                policyAffectedRootElement.setAttribute("type", "app-diagnostic-data");
                addApplicationDiagnosticDataMatchCriteria(policyAffectedRootElement, (ApplicationDiagnosticDataMatchCriteria)policyAffectedEntityMatchCriteria);
            }
            else
            {
                // An unknown criteria subclass fails the whole series rather than writing a
                // data-match with no type.
                throw new Exception("Unidentified policy match criteria type: " +
                        policyAffectedEntityMatchCriteria.getClass().getSimpleName());
            }
        }

        addMetricDataFilterTag(parent, metricMatchCriteria.getMetricDataFilter());
        addMetricExpression(parent, metricMatchCriteria.getMetricExpression());
        this.xmlWriter.addTextNode(parent, "roll-up", metricMatchCriteria.isRollupMetricData());
        this.xmlWriter.addTextNode(parent, "use-active-baseline", metricMatchCriteria.isUseActiveBaseline());

        addHardCodedBaseline(parent, metricMatchCriteria.getBaselineId());
    }

    private void addApplicationDiagnosticDataMatchCriteria(Element parent, ApplicationDiagnosticDataMatchCriteria criteria)
    {
        ApplicationDiagnosticDataMatchCriteriaType type = criteria.getMatchCriteriaType();

        this.xmlWriter.addTextNode(parent, "application-diagnostic-criteria-type", type.name());
        // Only the detail that matches the criteria type is written. Any other type records just
        // its name.
        switch(type)
        {
            case NAME_MATCH:
                addStringMatch(parent, criteria.getNameMatchCriteria(), "application-diagnostic-data-name-match");
                break;
            case SPECIFIC_TIERS:
                addApplicationComponentsForCriteria(parent, criteria.getComponentIds());
                break;
            case SPECIFIC_ADDS:
                addErrorIdsForCriteria(parent, criteria.getAddIds());
                break;
            default:
                break;
        }

        // The data types list does not depend on the criteria type. It is omitted when null or
        // empty.
        addStringList(parent, "application-diagnostic-data-types-list", "application-diagnostic-data-type",
                criteria.getApplicationDiagnosticDataTypes());
    }

    private void addBackendAffectedEntityMatchCriteria(Element parent, BackendAffectedEntityMatchCriteria criteria)
    {
        BackendAffectedEntityMatchCriteriaType type = criteria.getType();
        this.xmlWriter.addTextNode(parent, "backend-affected-criteria-type", type.name());

        // NAME_MATCH writes a string match, and SPECIFIC_BACKENDS writes resolved backend names.
        // Other types add nothing here beyond the type name.
        switch(type) {
            case NAME_MATCH:
                addStringMatch(parent, criteria.getNameMatchCriteria(), "backend-name-match");
                break;
            case SPECIFIC_BACKENDS:
                addSpecificBackends(parent, criteria.getBackendIds());
                break;
            default:
                break;
        }

        // Identifying properties, transit exit points and custom backend types are written for
        // every backend criteria type. Each one is skipped when null or empty.
        addNameValueMatchCriteriaList(parent, criteria.getIdentifyingPropertiesMatchCriteria(),
                "identifying-properties-list", "identifying-property");

        addStringList(parent, "transit-exit-points-list", "transit-exit-point",
                criteria.getTransactionExitPointTypes());

        addStringList(parent, "custom-backend-types-list", "custom-backend-type", criteria.getCustomBackendTypes());
    }

    /**
     * A null or empty array writes no list element at all. An absent list tag therefore stands for
     * both cases.
     */
    private void addStringList(Element parent, String listTag, String elementTag, String[] stringList)
    {
        if (stringList == null || stringList.length == 0)
        {
            return;
        }

        Element stringListElement = this.xmlWriter.createElement(listTag, parent);

        for (String data : stringList)
        {
            this.xmlWriter.addTextNode(stringListElement, elementTag, data);
        }
    }

    /**
     * A null or empty array writes no list element. Otherwise each entry becomes one element
     * holding its name and its value match criteria.
     */
    private void addNameValueMatchCriteriaList(Element parent, NameValueMatchCriteria[] nameValueMatchCriterias, String listTag, String individualElementTag)
    {
        if (nameValueMatchCriterias == null || nameValueMatchCriterias.length == 0)
        {
            return;
        }

        Element nameValueMatchCriteriaListRootElement = this.xmlWriter.createElement(listTag, parent);

        // iterate over every name value match criteria and add it's element to it's root element
        for (NameValueMatchCriteria nameValueMatchCriteria : nameValueMatchCriterias)
        {
            Element nameValueMatchCriteriaRootElement = this.xmlWriter.createElement(individualElementTag,
                    nameValueMatchCriteriaListRootElement);

            this.xmlWriter.addTextNode(nameValueMatchCriteriaRootElement, "name", nameValueMatchCriteria.getName());
            addStringMatch(nameValueMatchCriteriaRootElement, nameValueMatchCriteria.getValueMatchCriteria(), "value-match-criteria");
        }
    }

    /**
     * Backend ids are written as display names. An id that resolves to null is skipped without a
     * log entry. Only ServerException is caught and logged per id, so any other exception escapes
     * the loop. If no id resolves, an empty backends-list element is still written.
     */
    private void addSpecificBackends(Element parent, long[] backendIds)
    {
        if (backendIds == null || backendIds.length == 0)
        {
            return;
        }

        Element backendListRootElement = this.xmlWriter.createElement("backends-list", parent);
        for (long backendId : backendIds)
        {
            try
            {
                UnresolvedBackendCallInfo unresolvedBackendCallInfo =
                        appCompManager.getUnresolvedBackendCallInfoById(backendId);
                if (unresolvedBackendCallInfo == null)
                {
                    continue;
                }

                this.xmlWriter.addTextNode(backendListRootElement, "backend", unresolvedBackendCallInfo.getDisplayName());
            }
            catch(ServerException ex)
            {
                this.logger.log("Exception: " + ex.getMessage() + " while getting unresolved backends", ex);
            }
        }
    }

    private void addBTAffectedEntityMatchCriteriaElement(Element parent, BTAffectedEntityMatchCriteria criteria)
    {
        BTAffectedEntityMatchCriteriaType type = criteria.getType();
        this.xmlWriter.addTextNode(parent, "bt-affected-criteria-type", type);

        // BTS_OF_SPFICIC_TIERS writes tier names, SPECIFIC writes business transaction names, and
        // CUSTOM writes the name match. Other types record only the type.
        switch(type)
        {
            case BTS_OF_SPFICIC_TIERS:
                addApplicationComponentsForCriteria(parent, criteria.getComponentIds());
                break;
            case SPECIFIC:
                addBTsForBTAffectedMatchCriteria(parent, criteria.getBusinessTransactionIds());
                break;
            case CUSTOM:
                addStringMatch(parent, criteria.getNameMatch(), "business-transaction-name-match");
                break;
            default:
                break;
        }
    }

    /**
     * Component ids are written as component names. A null lookup is skipped, and any exception is
     * logged and skipped for that id only. The list element is created before the loop, so it can
     * end up empty.
     */
    private void addApplicationComponentsForCriteria(Element parent, long[] componentIds)
    {
        if (componentIds == null || componentIds.length == 0)
        {
            return;
        }

        Element appCompListRootElement = this.xmlWriter.createElement("application-component-list", parent);
        for (long componentId : componentIds)
        {
            try
            {
                ApplicationComponent appComp = this.appCompManager.getApplicationComponentById(componentId);
                if (appComp == null)
                {
                    continue;
                }

                this.xmlWriter.addTextNode(appCompListRootElement, "application-component", appComp.getName());
            }
            catch(Exception ex)
            {
                this.logger.log("Exception: " + ex.getMessage() + " while extracting application components", ex);
            }
        }
    }

    /**
     * Business transaction ids are written as names. Null results and failed lookups are skipped
     * per id, as with components.
     */
    private void addBTsForBTAffectedMatchCriteria(Element parent, long[] busTransactionIds)
    {
        if (busTransactionIds == null || busTransactionIds.length == 0)
        {
            return;
        }

        Element btListRootElement = this.xmlWriter.createElement("business-transaction-list", parent);
        for (long btId : busTransactionIds)
        {
            try
            {
                ABusinessTransactionObject bt = this.btService.getBusinessTransactionObjectNoPermCheck(btId);
                if (bt == null)
                {
                    continue;
                }

                this.xmlWriter.addTextNode(btListRootElement, "business-transaction", bt.getName());
            }
            catch(Exception ex)
            {
                this.logger.log("Exception: " + ex.getMessage() + " while extracting BT object", ex);
            }
        }
    }

}
