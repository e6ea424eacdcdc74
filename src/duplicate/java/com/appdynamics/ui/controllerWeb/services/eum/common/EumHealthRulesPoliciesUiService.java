/*
 * Serves REST endpoints that summarize an application's health rule violations for EUM web or
 * mobile, and one that sets up email alerting for the application's mobile health rules. Both
 * violation endpoints go through getViolations. It queries the application's incidents for a time
 * range, looks up each incident's policy, and keeps only policies whose diagnostic data types
 * include one of the requested types. The kept incidents are grouped by name with a count. The
 * alert endpoint collects mobile policy ids into an event filter and creates an email action. It
 * then creates an event reactor that points at that action by id, so the action must exist first.
 */
package com.appdynamics.ui.controllerWeb.services.eum.common;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.common.HealthRuleViolation;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PolicyTemplateType;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.ActionExecutionWrapper;
import com.fenvetra.ee.controller.api.dto.EmailAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.EventReactorType;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.dto.Incident;
import com.fenvetra.ee.controller.api.dto.IncidentFilter;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.policies.ApplicationDiagnosticDataMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IPolicyManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Logger;

import javax.jws.WebService;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.apache.commons.lang3.ArrayUtils;

@Path(value="eumHealthRulesPoliciesUiService")
@WebService
@UiCodeGen
public class EumHealthRulesPoliciesUiService extends AUiService {

    private static final String MOBILE_PERFORMANCE_ALERT_POLICY_NAME = "Mobile Performance Alert Policy";
    /**
     * Written in regular-expression form so that it matches a literal pipe character; it is handed
     * to getTimeRangeFromUrlParam along with the raw time range parameter.
     */
    private static final String TIME_RANGE_DELIMITER = "\\|";
    /**
     * Filled once in the static block and only read afterwards; entries are the toString() values
     * of the enum constants, compared in getViolations against the type strings stored in a
     * policy's match criteria.
     */
    private static Set<String> EUM_WEB_ADD_TYPES;
    private static Set<String> EUM_MOBILE_ADD_TYPES;
    static {
        EUM_WEB_ADD_TYPES = new HashSet<String>();
        EUM_WEB_ADD_TYPES.add(ApplicationDiagnosticDataType.AJAX_REQUEST.toString());
        EUM_WEB_ADD_TYPES.add(ApplicationDiagnosticDataType.BASE_PAGE.toString());
        EUM_WEB_ADD_TYPES.add(ApplicationDiagnosticDataType.IFRAME.toString());

        EUM_MOBILE_ADD_TYPES = new HashSet<String>();
        EUM_MOBILE_ADD_TYPES.add(ApplicationDiagnosticDataType.MOBILE_REQUEST.toString());
    }
 
    private static Logger logger = Logger.getLogger(EumHealthRulesPoliciesUiService.class.getName());

    /**
     * Returns the health rule violations of the application whose policies are based on one of the
     * EUM web application diagnostic data types: AJAX_REQUEST, BASE_PAGE or IFRAME.
     *
     * @param applicationId
     * @param timeRangeSpecifier
     * @return Health Rule violations associated with EUM "web" policies.
     * @throws ServerException
     */
    @GET
    @Path(value="getEUMWebViolations")
    @Produces({"application/json"})
    public HealthRuleViolation[] getEUMWebViolations(@QueryParam("applicationId") long applicationId, @QueryParam("timeRangeSpecifier") String timeRangeSpecifier) throws ServerException {
        return getViolations(applicationId, timeRangeSpecifier, EUM_WEB_ADD_TYPES);
    }

    /**
     * Returns the health rule violations of the application whose policies are based on the
     * "MOBILE_REQUEST" application diagnostic data type.
     *
     * @param applicationId
     * @param timeRangeSpecifier
     * @return Mobile specific health rule violations for EUM Mobile.
     * @throws ServerException
     */
    @GET
    @Path(value="getEUMMobileViolations")
    @Produces({"application/json"})
    public HealthRuleViolation[] getEUMMobileViolations(@QueryParam("applicationId") long applicationId, @QueryParam("timeRangeSpecifier") String timeRangeSpecifier) throws ServerException {
        return getViolations(applicationId, timeRangeSpecifier, EUM_MOBILE_ADD_TYPES);
    }

    /**
     * This method creates an OOTB policy for mobile performance alerting. A policy is created with the given emails
     * associated with the policy. The policy gets associated with the given application.
     * EventStreamItemFilter.policyIds is set with all the mobile health rules.
     *
     * @param applicationId
     * @param emails
     * @throws ServerException
     */
    @POST
    @Path(value="createOOTBPolicyForMobilePerformanceAlert")
    @Produces({"application/json"})
    public EventReactor createOOTBPolicyForMobilePerformanceAlert(@QueryParam("applicationId") Long applicationId, @QueryParam("emails") String emails) throws  ServerException{
        // A null application id, or null or empty emails, is rejected with
        // IllegalArgumentException rather than ServerException; the emails string is otherwise
        // passed through unchanged as the action's to-address.
        if(applicationId != null && emails != null && emails.length() > 0) {
            // If the application has no mobile rules this is an empty array, and the reactor is
            // still created with it.
            long[] policyIds = getMobileApplicationHealthRules(applicationId);
            EventStreamItemFilter eventStreamItemFilter = new EventStreamItemFilter();
            eventStreamItemFilter.setPolicyIds(policyIds);
            // Critical and warning violations that start or continue, plus new mobile crash
            // events, are all switched on in the filter.
            eventStreamItemFilter.setPolicyViolationStartedCritical(true);
            eventStreamItemFilter.setPolicyViolationStartedWarning(true);
            eventStreamItemFilter.setPolicyViolationContinuesCritical(true);
            eventStreamItemFilter.setPolicyViolationContinuesWarning(true);
            eventStreamItemFilter.setMobileNewCrash(true);
            return getEmailAlertEventReactor(applicationId, emails, eventStreamItemFilter, MOBILE_PERFORMANCE_ALERT_POLICY_NAME);
        } else {
            throw new IllegalArgumentException("Invalid parameters provided for creating OOTB policy for new crash alerts");
        }
    }

    /**
     * Collects ids of MOBILE_APPLICATION policies and of APPLICATION_DIAGNOSTIC_DATA policies
     * whose types include MOBILE_REQUEST, in the order the policy manager returns them; for
     * example templates MOBILE_APPLICATION id 5, diagnostic data [BASE_PAGE, MOBILE_REQUEST] id 7
     * and diagnostic data [AJAX_REQUEST] id 9 give [5, 7].
     */
    private long[] getMobileApplicationHealthRules(Long applicationId) throws ServerException {
        IPolicyManager policyManager = getUIServiceLocator().getPolicyManager();
        PolicyTemplate[] policyTemplates = policyManager.getAllPoliciesForApplication(applicationId);
        List<Long> mobilePolicies = new ArrayList<Long>();
        for (PolicyTemplate policyTemplate : policyTemplates) {
            if(policyTemplate.getType() == PolicyTemplateType.MOBILE_APPLICATION){
                mobilePolicies.add(policyTemplate.getId());
            } else if(policyTemplate.getType() == PolicyTemplateType.APPLICATION_DIAGNOSTIC_DATA){
                ApplicationDiagnosticDataMatchCriteria applicationDiagnosticDataMatchCriteria = (ApplicationDiagnosticDataMatchCriteria) policyTemplate.getAffectedEntityDefinitionRule();
                String[] applicationDiagnosticDataTypes = applicationDiagnosticDataMatchCriteria.getApplicationDiagnosticDataTypes();
                for (String dataType : applicationDiagnosticDataTypes) {
                    if(dataType.equals(ApplicationDiagnosticDataType.MOBILE_REQUEST.name())) {
                        mobilePolicies.add(policyTemplate.getId());
                        // Stops scanning this policy's types so a policy is added at most once.
                        break;
                    }
                }
            }
        }
        // Unboxes the collected ids into a primitive long array; an empty list yields an empty
        // array.
        return ArrayUtils.toPrimitive(mobilePolicies.toArray(new Long[mobilePolicies.size()]));
    }

    /**
     * Builds an enabled IMMEDIATE reactor with batching per minute and a one-minute duration,
     * attaches the filter and the single email action wrapper, and persists it through the event
     * reactor manager, returning what that manager returns.
     */
    private EventReactor getEmailAlertEventReactor(Long applicationId, String emails, EventStreamItemFilter eventStreamItemFilter, String policyName) throws ServerException {
        // The email action is created and persisted first, because the wrapper refers to it only
        // by the id assigned on creation.
        ActionExecutionWrapper[] actionWrappers = getEmailActionExecutionWrappers(emails, applicationId);
        EventReactor eventReactor = new EventReactor();
        eventReactor.setEventFilter(eventStreamItemFilter);
        eventReactor.setActionWrappers(actionWrappers);
        eventReactor.setApplicationId(applicationId);
        eventReactor.setEnabled(true);
        eventReactor.setBatchActionsPerMinute(true);
        eventReactor.setType(EventReactorType.IMMEDIATE);
        eventReactor.setDurationInMins(1);
        eventReactor.setName(policyName);
        eventReactor.setNameUnique(false);
        return getUIServiceLocator().getEventReactorManager().createEventReactor(eventReactor);
    }

    private ActionExecutionWrapper[] getEmailActionExecutionWrappers(String emails, Long applicationId) throws ServerException {
        Action actionDTO = getEmailAlertAction(emails, applicationId);
        ActionExecutionWrapper actionExecutionWrapper = new ActionExecutionWrapper();
        actionExecutionWrapper.setActionId(actionDTO.getId());
        // The reactor gets exactly one action wrapper.
        ActionExecutionWrapper[] actionWrappers = new ActionExecutionWrapper[1];
        actionWrappers[0] = actionExecutionWrapper;
        return actionWrappers;
    }

    /**
     * Persists a new email action with priority 1 and an empty subject for the given recipients,
     * and returns the created action whose id the wrapper uses.
     */
    private Action getEmailAlertAction(String emails, Long applicationId) throws ServerException {
        EmailAction action = new EmailAction();
        action.setPriority(1);
        action.setApplicationId(applicationId);
        action.setToAddress(emails);
        action.setSubject("");
        // A random UUID name gives each call a distinct action name, so repeated calls create
        // separate actions.
        action.setName(UUID.randomUUID().toString());
        return getUIServiceLocator().getActionService().createAction(action);
    }

    /**
     * Returns one entry per distinct incident name among the matching incidents, sorted by name;
     * for example, with the web types, two incidents named "Slow Ajax" on an AJAX_REQUEST policy
     * and one on a MOBILE_REQUEST policy give a single entry "Slow Ajax" with count 2.
     */
    private HealthRuleViolation[] getViolations(long applicationId, String timeRangeSpecifier, Set<String> desiredADDs) throws ServerException{

        EntityDefinition applicationEntityDefinition = new EntityDefinition(EntityType.APPLICATION, applicationId);

        // Converts the pipe-separated URL parameter into the range used to filter incidents.
        final TimeRangeSpecifier timeRangeSpecifierObj = getTimeRangeFromUrlParam(timeRangeSpecifier, TIME_RANGE_DELIMITER);

        IncidentFilter incidentFilter = new IncidentFilter();
        incidentFilter.setEntityType(EntityType.APPLICATION);
        incidentFilter.setAffectedEntityIds(new Long[]{applicationId});
        incidentFilter.setRangeSpecifier(timeRangeSpecifierObj);

        Incident[] allIncidents = null;
        allIncidents = getUIServiceLocator().getIncidentQueryService().getIncidents(applicationId, incidentFilter);
        // With no incidents there is nothing to look up, so an empty array is returned instead of
        // null.
        if (allIncidents == null || allIncidents.length == 0)
         {
            return new HealthRuleViolation[0];
        }
        // Keyed by incident name so incidents sharing a name merge into one entry, and a TreeMap
        // so the output comes out in name order; severity is taken from the first incident seen
        // with that name.
        Map<String, HealthRuleViolation> eumViolations = new TreeMap<String, HealthRuleViolation>();
        IPolicyManager policyManager = getUIServiceLocator().getPolicyManager();
        for (Incident incident : allIncidents) {
            // One policy lookup per incident, using the incident's health rule id.
            PolicyTemplate policyById = policyManager.getPolicyById(incident.getHealthRuleId());
            // Only policies based on application diagnostic data can match the desired types
            if (!(policyById.getAffectedEntityDefinitionRule() instanceof ApplicationDiagnosticDataMatchCriteria)) {
                continue;
            }
            ApplicationDiagnosticDataMatchCriteria affectedEntityDefinitionRule = (ApplicationDiagnosticDataMatchCriteria)policyById.getAffectedEntityDefinitionRule();
            String[] applicationDiagnosticDataTypes = affectedEntityDefinitionRule.getApplicationDiagnosticDataTypes();
            for (String dataType : applicationDiagnosticDataTypes) {
                // Non-matching types are skipped; the first matching type counts the incident
                // once, and the break below stops a policy listing several desired types from
                // counting it again.
                if(!desiredADDs.contains(dataType)) continue;
                HealthRuleViolation violation = eumViolations.get(incident.getName());
                if( violation == null ) {
                    violation = new HealthRuleViolation();
                    violation.setName(incident.getName());
                    violation.setSeverity(incident.getSeverity());
                    violation.setCount(1);
                } else{
                    violation.setCount(violation.getCount() + 1);
                }
                // Needed to store a newly created entry; for an existing one it re-stores the same
                // object.
                eumViolations.put( violation.getName(), violation );
                break;
            }
        }
        // Copies the map values into an array in ascending name order.
        HealthRuleViolation[] _violations = new HealthRuleViolation[eumViolations.size()];
        Iterator<Map.Entry<String, HealthRuleViolation>> iterator = eumViolations.entrySet().iterator();
        int counter = 0;
        while(iterator.hasNext()){
            final Map.Entry<String, HealthRuleViolation> entry = iterator.next();
            _violations[counter++] = entry.getValue();
        }
        return _violations;
    }
}
