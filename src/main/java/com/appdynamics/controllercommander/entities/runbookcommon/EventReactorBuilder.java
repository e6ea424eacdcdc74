/*
 * Builds an EventReactor by chaining setters onto one instance. The constructor sets a timestamped
 * name, turns it on, sets a one-minute duration and sets the IMMEDIATE type. Entity match criteria
 * are built by inherited filter helpers and collected in a list. That list is copied onto the
 * reactor by addEntityFilters or by build. The helpers are passed the application name stored by
 * addApplication, which is null until that method runs.
 */
package com.appdynamics.controllercommander.entities.runbookcommon;

import com.appdynamics.controllercommander.implementation.ApplicationManager;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.BTAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.BackendAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.ErrorsAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.InfoPointAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.InfrastructureAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.NodeMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.ActionExecutionWrapper;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.EventReactorType;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.ApplicationDiagnosticDataMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BackendAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.ErrorsAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfoPointAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.List;

public class EventReactorBuilder extends AAffectedEntityFilter {

    private EventReactor eventReactor = new EventReactor();
    private ApplicationManager applicationManager = new ApplicationManager();
    private long appId;
    /**
     * Set by addApplication and passed to every filter helper below.
     */
    private String appName;
    /**
     * Collects criteria in call order. The field is final, so the list is only added to, never
     * swapped for another.
     */
    private final List<APolicyAffectedEntityMatchCriteria> entityMatchCriteriaList = new ArrayList<>();

    public EventReactorBuilder() {
        eventReactor.setName("SamplePolicy-" + System.currentTimeMillis());
        eventReactor.setEnabled(true);
        eventReactor.setDurationInMins(1);
        eventReactor.setType(EventReactorType.IMMEDIATE);
    }

    /**
     * Resolves the id through the application manager and also keeps the name for later filter
     * calls.
     */
    public EventReactorBuilder addApplication(String applicationName) throws ServerException {
        this.appName = applicationName;
        this.appId = applicationManager.getApplicationId(applicationName);
        eventReactor.setApplicationId(appId);
        return this;
    }

    public EventReactorBuilder addEventStreamItemFilter(EventStreamItemFilter filter) {
        eventReactor.setEventFilter(filter);
        return this;
    }

    public EventReactorBuilder addActionWrappers(List<ActionExecutionWrapper> actionWrappers) {
        // The list is copied into an array at call time, so later changes to the caller's list are
        // not seen. An empty list gives an empty array.
        eventReactor.setActionWrappers(actionWrappers.toArray(new ActionExecutionWrapper[0]));
        return this;
    }

    /**
     *
     * @param type BT match criteria type <br/>
     * @param entityNameList List of Business Transaction Names
     * @param stringMatchType String match type used for the match pattern <br/>
     * @param str Match pattern <br/>
     * @return EventReactorBuilder
     * @throws ServerException
     */
    public EventReactorBuilder addBTsToEntityFilter(BTAffectedEntityMatchCriteriaType type, List<String> entityNameList, StringMatchType stringMatchType, String str) throws ServerException {
        // Each call appends a new criterion built by the inherited filterBTs helper; earlier
        // criteria are never replaced.
        BTAffectedEntityMatchCriteria btCriteria = filterBTs(appName, type, entityNameList, stringMatchType, str);
        entityMatchCriteriaList.add(btCriteria);
        return this;
    }

    /**
     *
     * @param criteriaType Tier/node match criteria type <br/>
     * @param nodeMatchCriteriaType Node match criteria type <br/>
     * @param affectedNameList List of tier or node names <br/>
     * @param stringMatchType String match type used for the match pattern <br/>
     * @param str Match pattern <br/>
     * @return EventReactorBuilder
     * @throws ServerException
     */
    public EventReactorBuilder addTierAndNodeToEntityFilter(InfrastructureAffectedEntityMatchCriteriaType criteriaType, NodeMatchCriteriaType nodeMatchCriteriaType, List<String> affectedNameList, StringMatchType stringMatchType, String str) throws ServerException {
        InfrastructureAffectedEntityMatchCriteria criteria = filterTiersAndNodes(appName, criteriaType, nodeMatchCriteriaType, affectedNameList, stringMatchType, str, null);
        entityMatchCriteriaList.add(criteria);
        return this;
    }

    /**
     * Add Error filter criteria
     * @param criteriaType Error match criteria type <br/>
     * @param entityNameList Error names <br/>
     * @param stringMatchType String match type used for the match pattern <br/>
     * @param str Match pattern <br/>
     * @return EventReactorBuilder
     * @throws ServerException
     */
    public EventReactorBuilder addErrorToEntityFilter(ErrorsAffectedEntityMatchCriteriaType criteriaType, List<String> entityNameList, StringMatchType stringMatchType, String str) throws ServerException {
        ErrorsAffectedEntityMatchCriteria errorCriteria = filterErrors(appName, criteriaType, entityNameList, stringMatchType, str);
        entityMatchCriteriaList.add(errorCriteria);
        return this;
    }

    /**
     * Declared to throw Exception rather than ServerException, as are the backend and
     * diagnostic-data variants below, so callers must handle the broader type.
     */
    public EventReactorBuilder addInfoPointAffectedMatchCriteriaRule(InfoPointAffectedEntityMatchCriteriaType criteriaType, List<String> entityNameList, StringMatchType stringMatchType, String str) throws Exception {
        InfoPointAffectedEntityMatchCriteria infoPointCriteria = filterInfoPoints(appName, criteriaType, entityNameList, stringMatchType, str);
        entityMatchCriteriaList.add(infoPointCriteria);
        return this;
    }

    public EventReactorBuilder addBackendAffectedMatchCriteriaRule(BackendAffectedEntityMatchCriteriaType criteriaType, List<String> entityNameList, StringMatchType stringMatchType, String str) throws Exception {
        BackendAffectedEntityMatchCriteria backendCriteria = filterBackends(appName, criteriaType, entityNameList, stringMatchType, str);
        entityMatchCriteriaList.add(backendCriteria);
        return this;
    }

    /**
     * Also passes the diagnostic data type on to filterADDs, along with the usual name list and
     * match pattern.
     */
    public EventReactorBuilder addADDAffectedMatchCriteriaRule(ApplicationDiagnosticDataMatchCriteriaType criteriaType, List<String> entityNameList, StringMatchType stringMatchType, String str, ApplicationDiagnosticDataType applicationDiagnosticDataType) throws Exception {
        ApplicationDiagnosticDataMatchCriteria addCriteria = filterADDs(appName, criteriaType, entityNameList, stringMatchType, str, applicationDiagnosticDataType);
        entityMatchCriteriaList.add(addCriteria);
        return this;
    }

    public EventReactorBuilder addEntityFilters() {
        // Takes a snapshot of the criteria collected so far. Criteria added afterwards reach the
        // reactor only through another call to this method or to build.
        eventReactor.setEntityFilters(entityMatchCriteriaList.toArray(new APolicyAffectedEntityMatchCriteria[0]));
        return this;
    }


    /**
     * Overrides the one-minute default set in the constructor.
     */
    public EventReactorBuilder addDurationInMins(int durationInMins) {
        eventReactor.setDurationInMins(durationInMins);
        return this;
    }

    /**
     * Replaces the IMMEDIATE default set in the constructor.
     */
    public EventReactorBuilder addType(EventReactorType type) {
        eventReactor.setType(type);
        return this;
    }

    public EventReactorBuilder enablePolicy(boolean isPolicyEnabled) {
        eventReactor.setEnabled(isPolicyEnabled);
        return this;
    }

    public EventReactorBuilder addName(String eventReactorName) {
        eventReactor.setName(eventReactorName);
        return this;
    }

    /**
     * Returns the same instance each time, so setters called after build still change it.
     */
    public EventReactor build() {
        // With no criteria collected, any entity filters already set are left in place. With two
        // collected, a two-element array is written in the order they were added.
        if (entityMatchCriteriaList.size() > 0) {
            eventReactor.setEntityFilters(entityMatchCriteriaList.toArray(new APolicyAffectedEntityMatchCriteria[entityMatchCriteriaList.size()]));
        }

        return eventReactor;
    }
}
