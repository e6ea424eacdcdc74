package com.fenvetra.ee.controller.config.xml;

import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.org.w3c.dom.Element;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.BTAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.BackendAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.ErrorsAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.EvaluationScopeType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.dto.MetricDataFilter;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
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
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Reads custom dashboard widget series XML into metric match criteria. Application, tier, business
 * transaction, backend and baseline names are resolved to IDs through the controller services.
 * Most names that cannot be resolved become warnings on the import result rather than failures.
 */
public class CustomDashboardReader extends AConfigObjectXMLReader{

    /**
     * These services are looked up once, when the reader is constructed, so the global context and
     * the injector must be ready by then.
     */
    private final IApplicationManager applicationManager = ContextImpl.
                                         getInstance().getGlobalBeanInstance(IApplicationManager.class);

    private final IApplicationComponentManagerInternal appCompManager = ContextImpl.
                         getInstance().getGlobalBeanInstance(IApplicationComponentManagerInternal.class);

    private final MetricBaselineService metricBaselineService =
                                           GuiceEJBInjectorHolder.getInjector().
                                                       getInstance(MetricBaselineService.class);

    /**
     * Sets the application ID and the criteria version from the series root element. isTemplate
     * decides whether an unknown application name is an error.
     */
    private void extractAttributesFromWidgetSeriesDataRootElement(Element widgetSeriesDataRootElement,
                                         MetricMatchCriteria metricMatchCriteria, boolean isTemplate) throws Exception {

        String appName = widgetSeriesDataRootElement.getAttribute("application-name");
        Application app = applicationManager.getApplicationByName(appName);
        // When no application has this name, a template falls back to application ID 0, while a
        // regular import fails with an exception.
        if(app == null) {
            // templates may refer to applications that do not exist here
            if(!isTemplate) {
                throw new Exception("App with name: " + appName + " not found");
            }
            metricMatchCriteria.setApplicationId(0L);
        } else {
            metricMatchCriteria.setApplicationId(app.getId());
        }

        // The version attribute must be an integer string, or parseInt throws
        // NumberFormatException.
        metricMatchCriteria.setVersion(Integer.parseInt(widgetSeriesDataRootElement.getAttribute("version")));
    }

    private void extractwidgetSeriesDataElement(Element parent,
                                MetricMatchCriteria metricMatchCriteria, long appId,
                                                    CustomDashboardImportExportResult result) throws Exception {

        // Only the first direct child named data-match is used. Without one, the series carries no
        // affected-entity criteria.
        Element policyAffectedRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "data-match");
        if(policyAffectedRootElement!=null) {
            String policyAfftectedType=policyAffectedRootElement.getAttribute("type");
            APolicyAffectedEntityMatchCriteria aPolicyAffectedEntityMatchCriteria = null;
            if(policyAfftectedType.equals("business-transactions")){
                BTAffectedEntityMatchCriteria btAffectedEntityMatchCriteria = new BTAffectedEntityMatchCriteria();
                // Only the business-transaction and errors branches read evaluation-scope. valueOf
                // throws IllegalArgumentException unless the attribute exactly matches an
                // EvaluationScopeType constant name.
                metricMatchCriteria.setEvaluationScopeType(EvaluationScopeType.valueOf(policyAffectedRootElement.getAttribute("evaluation-scope")));
                extractBTAffectedEntityMatchCriteria(policyAffectedRootElement,btAffectedEntityMatchCriteria, appId, result);
                aPolicyAffectedEntityMatchCriteria = btAffectedEntityMatchCriteria;
            }  else if(policyAfftectedType.equals("errors")){
                ErrorsAffectedEntityMatchCriteria errorsAffectedEntityMatchCriteria = new ErrorsAffectedEntityMatchCriteria();
                metricMatchCriteria.setEvaluationScopeType(EvaluationScopeType.valueOf(policyAffectedRootElement.getAttribute("evaluation-scope")));
                extractErrorsAffectedEntityMatchCriteria(policyAffectedRootElement, errorsAffectedEntityMatchCriteria, appId, result);
                aPolicyAffectedEntityMatchCriteria = errorsAffectedEntityMatchCriteria;
            } else if(policyAfftectedType.equals("jmx")){
                JMXAffectedEntityMatchCriteria jmxAffectedEntityMatchCriteria = new JMXAffectedEntityMatchCriteria();
                extractJMXAffectedEntityMatchCriteria(policyAffectedRootElement, jmxAffectedEntityMatchCriteria, appId, result);
                aPolicyAffectedEntityMatchCriteria = jmxAffectedEntityMatchCriteria;
            } else if(policyAfftectedType.equals("overall")){
                OverallAffectedEntityMatchCriteria overallAffectedEntityMatchCriteria = new OverallAffectedEntityMatchCriteria();
                extractOverAllAffectedEntityMatchCriteria(policyAffectedRootElement,  overallAffectedEntityMatchCriteria, appId, result);
                aPolicyAffectedEntityMatchCriteria =  overallAffectedEntityMatchCriteria;
            } else if(policyAfftectedType.equals("infrastructure")){
                InfrastructureAffectedEntityMatchCriteria infrastructureAffectedEntityMatchCriteria = new InfrastructureAffectedEntityMatchCriteria();
                extractInfrastrutureAffectedEntityMatchCriteria(policyAffectedRootElement, infrastructureAffectedEntityMatchCriteria, appId, result);
                aPolicyAffectedEntityMatchCriteria =  infrastructureAffectedEntityMatchCriteria;
            } else if(policyAfftectedType.equals("backend")){
                BackendAffectedEntityMatchCriteria backendAffectedEntityMatchCriteria = new BackendAffectedEntityMatchCriteria();
                extractBackendAffectedEntityMatchCriteria(policyAffectedRootElement, backendAffectedEntityMatchCriteria, appId, result);
                aPolicyAffectedEntityMatchCriteria =  backendAffectedEntityMatchCriteria;
            } else if(policyAfftectedType.equals("app-diagnostic-data")){
                ApplicationDiagnosticDataMatchCriteria applicationDiagnosticDataMatchCriteria = new ApplicationDiagnosticDataMatchCriteria();
                extractApplicationDiagnosticDataEntityMatchCriteria(policyAffectedRootElement, applicationDiagnosticDataMatchCriteria, appId, result);
                aPolicyAffectedEntityMatchCriteria =  applicationDiagnosticDataMatchCriteria;
            }
            metricMatchCriteria.setAffectedEntityMatchCriteria(aPolicyAffectedEntityMatchCriteria);
            // The version attribute is required. A missing or non-numeric value makes parseInt
            // throw NumberFormatException, which aborts the whole series.
            aPolicyAffectedEntityMatchCriteria.setVersion(Integer.parseInt(policyAffectedRootElement.getAttribute("version")));
            }

        // The filter is optional. Without the element, none is set on the criteria.
        Element metricDataFilterRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "metric-data-filter");
        if(metricDataFilterRootElement != null) {
            MetricDataFilter metricDataFilter = new MetricDataFilter();
            extractMetricDataFilter(metricDataFilterRootElement, metricDataFilter);
            metricMatchCriteria.setMetricDataFilter(metricDataFilter);
        }

        // parseBoolean returns true only for "true" in any letter case. Anything else, including
        // null, gives false, so an absent flag reads as off.
        metricMatchCriteria.setRollupMetricData(Boolean.parseBoolean
                                (XMLParseUtility.getTextForTagForElement(parent, "roll-up")));

        boolean useActiveBaseLine = Boolean.parseBoolean
                                    (XMLParseUtility.getTextForTagForElement(parent, "use-active-baseline"));

        metricMatchCriteria.setUseActiveBaseline(useActiveBaseLine);
        // A baseline ID of 0 means no hard-coded baseline: none was named, found or readable.
        metricMatchCriteria.setBaselineId(extractHardCodedBaseline(parent, appId, result));

        metricMatchCriteria.setMetricExpression(extractMetricExpression(parent,appId));

    }

    private void extractApplicationDiagnosticDataEntityMatchCriteria(Element parent, ApplicationDiagnosticDataMatchCriteria applicationDiagnosticDataMatchCriteria, long appId, CustomDashboardImportExportResult result) throws ServerException {
        ApplicationDiagnosticDataMatchCriteriaType type =

                ApplicationDiagnosticDataMatchCriteriaType.valueOf(XMLParseUtility.getTextForTagForElement(parent, "application-diagnostic-criteria-type"));
        applicationDiagnosticDataMatchCriteria.setMatchCriteriaType(type);

        // Types other than these three leave the name match and the ID lists unset. The data-type
        // list below is read for every type.
        switch (type) {
            case NAME_MATCH:
                applicationDiagnosticDataMatchCriteria
                        .setNameMatchCriteria
                                (getStringMatchForTag(parent, "application-diagnostic-data-name-match"));
                break;
            case SPECIFIC_TIERS:
                applicationDiagnosticDataMatchCriteria.
                        setComponentIds(getComponentListForCriteria(parent, appId, result));
                break;
            case SPECIFIC_ADDS:
                applicationDiagnosticDataMatchCriteria.setAddIds(getErrorIdsForCriteria(parent, appId, result));
                break;
        }
        applicationDiagnosticDataMatchCriteria.setApplicationDiagnosticDataTypes
                (extractStringList(parent, "application-diagnostic-data-types-list", "application-diagnostic-data-type"));
    }

    private void extractBackendAffectedEntityMatchCriteria(Element parent, BackendAffectedEntityMatchCriteria backendAffectedEntityMatchCriteria, long appId, CustomDashboardImportExportResult result) {
        BackendAffectedEntityMatchCriteriaType type =
                BackendAffectedEntityMatchCriteriaType.valueOf(XMLParseUtility.getTextForTagForElement(parent, "backend-affected-criteria-type"));
        backendAffectedEntityMatchCriteria.setType(type);

        // Other types leave the name match and backend IDs unset. The three lists below are read
        // for every type, and each is null when its element is absent.
        switch ( type) {
            case NAME_MATCH:
                backendAffectedEntityMatchCriteria.
                        setNameMatchCriteria(getStringMatchForTag(parent, "backend-name-match"));
                break;
            case SPECIFIC_BACKENDS:
                backendAffectedEntityMatchCriteria.setBackendIds(
                                            getSpecificBackends(parent, appId, result));
                break;
        }

        backendAffectedEntityMatchCriteria.setIdentifyingPropertiesMatchCriteria
                                            (extractNameValueMatchCriteriaList(parent,
                                                         "identifying-properties-list",
                                                         "identifying-property"));
        backendAffectedEntityMatchCriteria.setTransactionExitPointTypes
                                           (extractStringList(parent,
                                                                 "transit-exit-points-list",
                                                                    "transit-exit-point"));
        backendAffectedEntityMatchCriteria.setCustomBackendTypes
                                           (extractStringList(parent,
                                                               "custom-backend-types-list",
                                                                 "custom-backend-type"));
    }

    /**
     * Returns null when the list element is absent but an empty array when it is present with no
     * entries, so those two cases stay distinct for the setters that receive them.
     */
    private String[] extractStringList(Element parent, String listTag, String elementTag) {

        Element stringListElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, listTag);
        if(stringListElement == null) {
            return null;
        }

        List<String> retVal = new LinkedList<String>();
        List<Element> stringElementList = XMLParseUtility.getListOfDirectSiblingsUnderWithName(stringListElement, elementTag);
        for(Element stringElement : stringElementList) {
            retVal.add(XMLParseUtility.getElementValue(stringElement));
        }
        return retVal.toArray(new String[retVal.size()]);
    }

    private NameValueMatchCriteria[] extractNameValueMatchCriteriaList(Element parent,
                                                String listTag,
                                                String elementTag) {
        Element nameValueMatchCriteriaListRootElement = XMLParseUtility.getFirstDirectChildUnderWithName
                (parent, listTag);

        if(nameValueMatchCriteriaListRootElement == null) {
            return null;
        }

        List<NameValueMatchCriteria> retVal = new LinkedList<NameValueMatchCriteria>();

        List<Element> nameValueMatchCriteriaRootElementList = XMLParseUtility.
                                   getListOfDirectSiblingsUnderWithName
                                (nameValueMatchCriteriaListRootElement, elementTag);
        // Each entry becomes a name plus a value match, and the value match is null when its
        // element is absent.
        for(Element nameValueMatchCriteriaRootElement: nameValueMatchCriteriaRootElementList) {
            NameValueMatchCriteria nameValueMatchCriteria = new NameValueMatchCriteria();
            nameValueMatchCriteria.setName(XMLParseUtility.getTextForTagForElement(nameValueMatchCriteriaRootElement, "name"));
            nameValueMatchCriteria.setValueMatchCriteria(getStringMatchForTag(nameValueMatchCriteriaRootElement,
                                     "value-match-criteria"));
            retVal.add(nameValueMatchCriteria);
        }
        return retVal.toArray(new NameValueMatchCriteria[retVal.size()]);


    }

    /**
     * Resolves backend names to IDs by comparing them with the display names of the application's
     * unresolved backends. Names go into a set, so a repeated name counts once. A name that
     * matches no backend is dropped without a warning. Several backends sharing one display name
     * all contribute their IDs. Returns null when the list element is absent, or when the lookup
     * throws ServerException, which is also reported as a warning.
     */
    private long[] getSpecificBackends(Element parent, long appId, CustomDashboardImportExportResult result) {
        Element backendListRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "backends-list");
        if(backendListRootElement == null) {
            return null;
        }

        List<Element> backEndElementList = XMLParseUtility.getListOfDirectSiblingsUnderWithName(backendListRootElement, "backend");
        Set<String> backendNames = new HashSet<>();
        for(Element backendElement : backEndElementList) {
            backendNames.add(XMLParseUtility.getElementValue(backendElement));
        }

        // Every ID returned belongs to an unresolved backend of this application.
        try {
            // backends are matched by display name against the application's unresolved backends
            List<Long> backendIds = new LinkedList<>();
            UnresolvedBackendCallInfo[] unresolvedBackendCallInfos =  appCompManager.getAllUnresolvedBackendCallInfos(appId);
            for(UnresolvedBackendCallInfo unresolvedBackendCallInfo : unresolvedBackendCallInfos) {
                if(backendNames.contains(unresolvedBackendCallInfo.getDisplayName())) {
                    backendIds.add(unresolvedBackendCallInfo.getId());
                }
            }
            return getLongArrFRomList(backendIds);
        } catch(ServerException ex) {
            String  errorMessage = "Exception: " + ex.getMessage() + " while obtaining unresolved backends";
            result.appendWarning(errorMessage);
            logger.log(errorMessage, ex);
            return null;
        }
    }

    private void extractMetricDataFilter(Element metricDataFilterRootElement,
                                                 MetricDataFilter metricDataFilter) {
        // max-results must parse as an int, otherwise NumberFormatException propagates.
        // sort-ascending is false unless it reads "true".
        metricDataFilter.setMaxResults(Integer.parseInt(
                           XMLParseUtility.getTextForTagForElement(metricDataFilterRootElement,"max-results")));

        metricDataFilter.setSortResultsAscending(
                Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(metricDataFilterRootElement,
                                                                               "sort-ascending")));

    }

    /**
     * Looks up a baseline by name within the application. Returns 0 when the element is absent,
     * when no baseline has that name, or when anything in the lookup throws. Only the last case
     * adds a warning and a log entry.
     */
    private long extractHardCodedBaseline(Element parent, long appId,
                                                      CustomDashboardImportExportResult result) {
        Element baseLineNameElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "metric-baseline");
        if(baseLineNameElement == null) {
            return 0L;
        }
        // Initialised before the try so the warning can still include it if reading the element
        // value throws.
        String baselineName = "";
        try {
            baselineName = XMLParseUtility.getElementValue(baseLineNameElement);
            MetricBaseline metricBaseline = metricBaselineService.getBaselineByNameAndAppId(appId, baselineName);
            if(metricBaseline == null) {
                return 0L;
            }
            return metricBaseline.getId();
        } catch(Exception ex) {
            String msg = "Exception: " + ex.getMessage() + " while extracting baseine" + baselineName;
            result.appendWarning(msg);
            logger.log(msg, ex);
            return 0L;
        }
    }

    private void extractBTAffectedEntityMatchCriteria(Element parent,
                              BTAffectedEntityMatchCriteria btAffectedEntityMatchCriteria,
                              long appId, CustomDashboardImportExportResult result) {
        BTAffectedEntityMatchCriteriaType type =
           BTAffectedEntityMatchCriteriaType.valueOf(XMLParseUtility.getTextForTagForElement(parent, "bt-affected-criteria-type"));
        btAffectedEntityMatchCriteria.setType(type);

        // Other types set only the type, with no tiers, IDs or name match.
        switch(type) {
            case BTS_OF_SPFICIC_TIERS:
                btAffectedEntityMatchCriteria.setComponentIds(
                        getComponentListForCriteria(parent,appId, result));
                break;
            case SPECIFIC:
                btAffectedEntityMatchCriteria.setBusinessTransactionIds(
                        getBTIdsForCriteria(parent, appId,result));
                break;
            case CUSTOM:
                btAffectedEntityMatchCriteria.setNameMatch(
                        getStringMatchForTag(parent, "business-transaction-name-match"));
                break;
        }
    }

     /**
      * Failures for one name do not stop the rest: an unknown component adds a warning and is
      * skipped, and an exception is logged and reported the same way. IDs keep document order, and
      * repeated names yield repeated IDs. Returns null only when the list element is absent.
      */
     long[] getComponentListForCriteria(Element parent, long appId, CustomDashboardImportExportResult result) {
        Element componenetListRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "application-component-list");
        if(componenetListRootElement == null) {
            return null;
        }

        List<Element> componentElements = XMLParseUtility.
                                      getListOfDirectSiblingsUnderWithName(componenetListRootElement, "application-component");
        List<Long> componentIds = new LinkedList<Long>();
        for(Element componentElement : componentElements) {
            String componentName = XMLParseUtility.getElementValue(componentElement);
            try {
                ApplicationComponent component = appCompManager.getApplicationComponentByName(appId, componentName);
                if(component  != null) {
                    componentIds.add(component.getId());
                } else {
                    result.appendWarning("Component with name: " + componentName + " not found");
                }
            } catch(Exception ex) {
                String msg = "Exception: " + ex.getMessage() + " while extracting component name: " + componentName + "\n";
                result.appendWarning(msg);
                logger.log(msg, ex);
            }
        }
        return getLongArrFRomList(componentIds);
    }

    /**
     * A single name can match several business transactions, and all of their IDs are added. A
     * name with no match, or whose lookup throws, adds a warning and is skipped. Returns null only
     * when the list element is absent.
     */
    long[] getBTIdsForCriteria(Element parent, long appId, CustomDashboardImportExportResult result) {
        Element btListRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "business-transaction-list");
        if(btListRootElement == null) {
            return null;
        }

        List<Element> btElements =
                            XMLParseUtility.getListOfDirectSiblingsUnderWithName(btListRootElement, "business-transaction");
        List<Long> btIds = new LinkedList<Long>();
        for(Element btElement: btElements) {
            try {
                String btName=  XMLParseUtility.getElementValue(btElement);
                ABusinessTransactionObject[] btObjects = btService.
                                                    getBusinessTransactionsByName(appId, btName);
                if(btObjects == null || btObjects.length == 0) {
                    result.appendWarning("No BTs with name" + btName);
                } else {
                    for(ABusinessTransactionObject btObject : btObjects) {
                        btIds.add(btObject.getId());
                    }
                }
            } catch(Exception ex) {
                String msg = "Exception: " + ex.getMessage() + " while importing BT objects";
                result.appendWarning(msg);
                logger.log(msg, ex);
            }
        }
        return getLongArrFRomList(btIds);
    }

    /**
     * Unboxes each value in list order into a primitive array of the same length. An empty list
     * gives an empty array, not null.
     */
    private long[] getLongArrFRomList(List<Long> values) {
        long[] retVal = new long[values.size()];
        int i=0;
        for(Long val : values) {
            retVal[i] = val;
            i++;
        }
        return retVal;
    }

    /**
     * Returns null when the tag is absent, which leaves the caller's match criteria unset.
     */
    private StringMatch getStringMatchForTag(Element parent, String tag) {
        Element stringMathcRootELement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, tag);
        if(stringMathcRootELement == null) {
            return null;
        }
        return getStringMatch(stringMathcRootELement);
    }

    private void extractErrorsAffectedEntityMatchCriteria(Element parent,
                               ErrorsAffectedEntityMatchCriteria errorsAffectedEntityMatchCriteria,
                                long appId,CustomDashboardImportExportResult  result) throws ServerException {
        ErrorsAffectedEntityMatchCriteriaType type = ErrorsAffectedEntityMatchCriteriaType.
                                    valueOf(XMLParseUtility.getTextForTagForElement(parent, "errors-affected-entity-type"));
        errorsAffectedEntityMatchCriteria.setType(type);

        // Other types set only the type, with no name match, tiers or error IDs.
        switch(type) {
            case CUSTOM:
                errorsAffectedEntityMatchCriteria.setNameMatchCriteria(
                   getStringMatchForTag(parent, "errors-name-match"));
                break;
            case ERRORS_OF_SPECIFIC_TIERS:
                errorsAffectedEntityMatchCriteria.setComponentIds(
                        getComponentListForCriteria(parent, appId, result));
                break;
            case SPECIFIC:
                errorsAffectedEntityMatchCriteria.setErrorIds(this.getErrorIdsForCriteria(parent, appId, result));
                break;
        }
    }

}
