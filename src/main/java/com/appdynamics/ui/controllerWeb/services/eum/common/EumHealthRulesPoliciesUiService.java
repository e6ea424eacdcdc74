/*
 * Serves JAX-RS endpoints that list health-rule violations for an application's web or mobile EUM
 * data, and that create an email alert policy for mobile performance. The violation lookup loads
 * the application's incidents for a time range and resolves each incident's health rule through
 * the policy manager. It keeps incidents whose rule covers one of the wanted diagnostic data types
 * and counts them by incident name. Alert creation collects the ids of mobile-related health rules
 * and builds an event filter over them. It then creates an email action first and an event reactor
 * after it, because the reactor refers to the action by its id.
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

@Path("eumHealthRulesPoliciesUiService")
@WebService
@UiCodeGen
public class EumHealthRulesPoliciesUiService extends AUiService
{

    private static final String MOBILE_PERFORMANCE_ALERT_POLICY_NAME = "Mobile Performance Alert Policy";

    /**
     * Holds an escaped pipe, the form a regular expression needs to match a literal "|".
     */
    private static final String TIME_RANGE_DELIMITER="\\|";
    /**
     * Filled once in the static block. Holds the toString() form of each web type, so it can be
     * compared with the strings stored in health-rule criteria.
     */
    private static Set<String> EUM_WEB_ADD_TYPES = new HashSet<String>();
    static
    {
        EUM_WEB_ADD_TYPES.add(ApplicationDiagnosticDataType.AJAX_REQUEST.toString());
        EUM_WEB_ADD_TYPES.add(ApplicationDiagnosticDataType.BASE_PAGE.toString());
        EUM_WEB_ADD_TYPES.add(ApplicationDiagnosticDataType.IFRAME.toString());
    }


    /**
     * The mobile set holds a single type, MOBILE_REQUEST.
     */
    private static Set<String> EUM_MOBILE_ADD_TYPES = new HashSet<String>();
 
    static
    {
        EUM_MOBILE_ADD_TYPES.add(ApplicationDiagnosticDataType.MOBILE_REQUEST.toString());
    }

    private static Logger logger = Logger.getLogger(EumHealthRulesPoliciesUiService.class.getName());

    /*
        Counts the application's incidents, grouped by name, whose health rule covers one of the desired data types
     */
    private HealthRuleViolation[] getViolations(long applicationId, String timeRangeId, Set<String> desiredADDs)
            throws ServerException {
        EntityDefinition applicationEntityDefinition = new EntityDefinition(EntityType.APPLICATION, applicationId);
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRangeId,TIME_RANGE_DELIMITER);
        IncidentFilter incidentFilter = new IncidentFilter();
        incidentFilter.setEntityType(EntityType.APPLICATION);
        incidentFilter.setAffectedEntityIds(new Long[]{applicationId});
        incidentFilter.setRangeSpecifier(timeRangeSpecifier);
        Incident[] allIncidents = null;
        allIncidents = getUIServiceLocator().getIncidentQueryService().getIncidents(applicationId,incidentFilter);

        // Null and empty incident lists both give an empty array, never null.
        if(allIncidents == null || allIncidents.length == 0) {
            HealthRuleViolation[] emptyResult = new HealthRuleViolation[0];
            return emptyResult;
        }
        else {
            // A TreeMap keyed by incident name merges incidents that share a name and keeps the
            // result in ascending name order.
            Map<String,HealthRuleViolation> eumViolations = new TreeMap<String, HealthRuleViolation>();
            IPolicyManager policyManager = getUIServiceLocator().getPolicyManager();

            for ( Incident incident : allIncidents )
            {
                // Incidents whose health rule does not carry ApplicationDiagnosticDataMatchCriteria
                // are skipped.
                PolicyTemplate policy = policyManager.getPolicyById(incident.getHealthRuleId());
                // Incidents are resolved one at a time, so each incident costs one getPolicyById
                // call.
                if (!(policy.getAffectedEntityDefinitionRule() instanceof ApplicationDiagnosticDataMatchCriteria)) {
                    continue;
                }
                ApplicationDiagnosticDataMatchCriteria criteria = (ApplicationDiagnosticDataMatchCriteria) policy.getAffectedEntityDefinitionRule();
                String[] types = criteria.getApplicationDiagnosticDataTypes();
                for ( String type : types )
                {
                    if(desiredADDs.contains(type)) {
                        // Severity comes from the first incident seen with a given name; later
                        // ones only raise the count. For example, three incidents named "Slow
                        // AJAX" give one entry with count 3 and the first one's severity.
                        HealthRuleViolation healthRuleViolation = eumViolations.get(incident.getName());
                        if(healthRuleViolation == null) {
                            healthRuleViolation = new HealthRuleViolation();
                            healthRuleViolation.setName(incident.getName());
                            healthRuleViolation.setSeverity(incident.getSeverity());
                            healthRuleViolation.setCount(1);
                        }
                        else {
                            healthRuleViolation.setCount(healthRuleViolation.getCount()+1);
                        }
                        eumViolations.put(healthRuleViolation.getName(),healthRuleViolation);
                        // The break counts an incident once even when its rule lists several
                        // wanted types, such as both AJAX_REQUEST and BASE_PAGE.
                        break;

                    }
                }
            }

            // Values are copied in the TreeMap's iteration order, so the array is sorted by name.
            // hyaCounter is the next free slot and ends equal to the map size.
            HealthRuleViolation[] healthRuleViolations = new HealthRuleViolation[eumViolations.size()];
            Iterator<Map.Entry<String, HealthRuleViolation>> entryIterator = eumViolations.entrySet().iterator();
            int hyaCounter = 0;
            while(entryIterator.hasNext())
            {
                Map.Entry<String, HealthRuleViolation> entry = entryIterator.next();
                healthRuleViolations[hyaCounter++] = entry.getValue();
            }

            return healthRuleViolations;
        }

    }


    @GET
    @Path("getEUMWebViolations")
    @Produces("application/json")
    public HealthRuleViolation[] getEUMWebViolations(@QueryParam("applicationId") long applicationId, @QueryParam("timeRangeSpecifier") String encodedTimeRangeSpecifier)
        throws ServerException {
        // The encoded time range is passed on undecoded; getViolations parses it with the pipe
        // delimiter.
        return getViolations(applicationId,encodedTimeRangeSpecifier,EUM_WEB_ADD_TYPES);
    }

    @GET
    @Path("getEUMMobileViolations")
    @Produces("application/json")
    public HealthRuleViolation[] getEUMMobileViolations(@QueryParam("applicationId") long applicationId, @QueryParam("timeRangeSpecifier") String encodedTimeRangeSpecifier)
            throws ServerException {
        return getViolations(applicationId,encodedTimeRangeSpecifier,EUM_MOBILE_ADD_TYPES);
    }

    @POST
    @Path("createOOTBPolicyForMobilePerformanceAlert")
    @Produces("application/json")
    public EventReactor createOOTBPolicyForMobilePerformanceAlert(@QueryParam("applicationId") Long applicationId, @QueryParam("emails") String emails) throws ServerException {
         // Rejects a null application id and null or empty emails before anything is created. The
         // emails string is stored unchanged as the action's recipient.
         if(applicationId == null || emails == null || emails.length() <=0) {
             throw new IllegalArgumentException("Invalid parameters provided for creating OOTB policy for new crash alerts");
         }

         // May be empty when the application has no mobile rules. The filter still fires on new
         // mobile crashes.
         long[] policyIds = getMobileApplicationHealthRules(applicationId);
         EventStreamItemFilter eventStreamItemFilter = new EventStreamItemFilter();
         eventStreamItemFilter.setPolicyIds(policyIds);
         // Enables both the "started" and "continues" events at both critical and warning severity
         // for the chosen rules.
         eventStreamItemFilter.setPolicyViolationStartedCritical(true);
         eventStreamItemFilter.setPolicyViolationStartedWarning(true);
         eventStreamItemFilter.setPolicyViolationContinuesCritical(true);
         eventStreamItemFilter.setPolicyViolationContinuesWarning(true);
         eventStreamItemFilter.setMobileNewCrash(true);
         EventReactor emailActionEventReactor = getEmailAlertEventReactor(applicationId,emails,eventStreamItemFilter,MOBILE_PERFORMANCE_ALERT_POLICY_NAME);
         return emailActionEventReactor;
    }

    private long[] getMobileApplicationHealthRules(Long applicationId) throws ServerException {
        IPolicyManager policyManager = getUIServiceLocator().getPolicyManager();
        PolicyTemplate[] allPolicies = policyManager.getAllPoliciesForApplication(applicationId);
        List<Long> mobilePolicies = new ArrayList<Long>();
        for(PolicyTemplate policyTemplate: allPolicies) {
            // MOBILE_APPLICATION rules are always included. APPLICATION_DIAGNOSTIC_DATA rules are
            // included only when their data types contain the MOBILE_REQUEST name, and the break
            // adds each such id only once.
            if(policyTemplate.getType() == PolicyTemplateType.MOBILE_APPLICATION) {
                mobilePolicies.add(policyTemplate.getId());
            }
            else if(policyTemplate.getType() == PolicyTemplateType.APPLICATION_DIAGNOSTIC_DATA) {
                ApplicationDiagnosticDataMatchCriteria applicationDiagnosticDataMatchCriteria = (ApplicationDiagnosticDataMatchCriteria)policyTemplate.getAffectedEntityDefinitionRule();
                for(String dataType:applicationDiagnosticDataMatchCriteria.getApplicationDiagnosticDataTypes()) {
                    if(dataType.equals(ApplicationDiagnosticDataType.MOBILE_REQUEST.name())) {
                        mobilePolicies.add(policyTemplate.getId());
                        break;
                    }
                }
            }
        }

        // Unboxes the collected Long ids into the long[] that setPolicyIds takes.
        return ArrayUtils.toPrimitive(mobilePolicies.toArray(new Long[mobilePolicies.size()]));
    }

    private EventReactor getEmailAlertEventReactor(Long applicationId, String emails, EventStreamItemFilter eventStreamItemFilter,String policyName) throws ServerException {
        // The email action is created before the reactor because the wrappers carry only the new
        // action's id.
        ActionExecutionWrapper[] emailActions = getEmailActionExecutionWrappers(emails,applicationId);
        EventReactor eventReactor = new EventReactor();
        eventReactor.setEventFilter(eventStreamItemFilter);
        eventReactor.setActionWrappers(emailActions);
        eventReactor.setApplicationId(applicationId);
        eventReactor.setEnabled(true);
        eventReactor.setBatchActionsPerMinute(true);
        // An IMMEDIATE reactor with per-minute batching and a one-minute duration.
        eventReactor.setType(EventReactorType.IMMEDIATE);
        eventReactor.setDurationInMins(1);
        eventReactor.setName(policyName);
        eventReactor.setNameUnique(false);
        return getUIServiceLocator().getEventReactorManager().createEventReactor(eventReactor);


    }


    private ActionExecutionWrapper[] getEmailActionExecutionWrappers(String emails, Long applicationId) throws ServerException {
        Action emailAlertAction = getEmailAlertAction(emails, applicationId);
        ActionExecutionWrapper actionExecutionWrapper = new ActionExecutionWrapper();
        actionExecutionWrapper.setActionId(emailAlertAction.getId());
        // Always exactly one wrapper, pointing at the single email action.
        ActionExecutionWrapper[] actionWrappers = new ActionExecutionWrapper[1];
        actionWrappers[0] = actionExecutionWrapper;
        return actionWrappers;
    }

    private Action getEmailAlertAction(String emails, Long applicationId) throws ServerException {
        EmailAction emailAction = new EmailAction();
        emailAction.setPriority(1);
        emailAction.setApplicationId(applicationId);
        emailAction.setToAddress(emails);
        emailAction.setSubject("");
        // A random UUID gives each created action a distinct name, even across repeated calls for
        // the same application.
        emailAction.setName(UUID.randomUUID().toString());
        return getUIServiceLocator().getActionService().createAction(emailAction);
    }

}
