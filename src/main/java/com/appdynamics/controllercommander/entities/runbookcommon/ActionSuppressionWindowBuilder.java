package com.appdynamics.controllercommander.entities.runbookcommon;

import com.appdynamics.controllercommander.implementation.ApplicationManager;
import com.appdynamics.controllercommander.implementation.MachineInstanceManager;
import com.fenvetra.ee.controller.api.constants.BTAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.InfrastructureAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.NodeMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.ActionSuppressionWindow;
import com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.OverallAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

/**
 *  Builder for creating Action Suppression Window to be deployed in the Runbook
 */
public class ActionSuppressionWindowBuilder extends AAffectedEntityFilter {

    /**
     * build() returns this same instance, so add calls made after build() still change the
     * returned window.
     */
    private ActionSuppressionWindow actionSuppressionWindow = new ActionSuppressionWindow();
    private ApplicationManager applicationManager = new ApplicationManager();
    private MachineInstanceManager machineInstanceManager = new MachineInstanceManager();
    private long appId;
    /**
     * appName is set only by addApplication, and addBTCriteria, addTierAndNodeCriteria and
     * addMachines pass it to their lookups, so call addApplication before them.
     */
    private String appName;

    public ActionSuppressionWindowBuilder() {
        // The timestamp suffix keeps default names distinct for builders created in different
        // milliseconds; addName replaces it.
        actionSuppressionWindow.setName("SampleSnooze-" + System.currentTimeMillis());
        actionSuppressionWindow.setStopAgentFromReporting(false);
    }

    public ActionSuppressionWindowBuilder addName(String name) {
        actionSuppressionWindow.setName(name);
        return this;
    }

    /**
     * Add AffectedEntityMatchCriteria with InfrastructureAffectedEntityMatchCriteriaType set to APPLICATION, i.e,
     * if you do not need snooze to be done for specific set of Tiers/Nodes/BT/Errors
     *
     * @return ActionSuppressionWindowBuilder
     * @throws ServerException
     */
    public ActionSuppressionWindowBuilder addApplicationCriteria() throws ServerException {
        // Every criteria method calls setMatchCriteria, so only the last of
        // addApplicationCriteria, addBTCriteria and addTierAndNodeCriteria takes effect.
        OverallAffectedEntityMatchCriteria appCriteria = new OverallAffectedEntityMatchCriteria();
        appCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.APPLICATION);
        actionSuppressionWindow.setMatchCriteria(appCriteria);
        return this;
    }

    /**
     * Add AffectedEntityMatchCriteria with BTAffectedEntityMatchCriteria.
     *
     * @param type             BT match criteria type
     * @param entityNameList   List of Business Transaction Names
     * @param stringMatchType  String match type used for the match pattern
     * @param stringMatchValue Match pattern
     * @return ActionSuppressionWindowBuilder
     * @throws ServerException
     */
    public ActionSuppressionWindowBuilder addBTCriteria(BTAffectedEntityMatchCriteriaType type, List<String> entityNameList, StringMatchType stringMatchType, String stringMatchValue) throws ServerException {
        // The BT names are resolved within appName, so it needs addApplication to have run first.
        BTAffectedEntityMatchCriteria btCriteria = filterBTs(appName, type, entityNameList, stringMatchType, stringMatchValue);
        actionSuppressionWindow.setMatchCriteria(btCriteria);
        return this;
    }

    /**
     * Add AffectedEntityMatchCriteria with InfrastructureAffectedEntityMatchCriteria
     *
     * @param criteriaType       Tier/node match criteria type
     * @param nodeCriteriaType   Node match criteria type
     * @param affectedNameList   List of Tier or Node Names
     * @param stringUseMatchType String match type used for the match pattern
     * @param stringMatchValue   Match pattern
     * @return ActionSuppressionWindowBuilder
     * @throws ServerException
     */
    public ActionSuppressionWindowBuilder addTierAndNodeCriteria(InfrastructureAffectedEntityMatchCriteriaType criteriaType, NodeMatchCriteriaType nodeCriteriaType, List<String> affectedNameList, StringMatchType stringUseMatchType, String stringMatchValue) throws ServerException {
        InfrastructureAffectedEntityMatchCriteria criteria = filterTiersAndNodes(appName, criteriaType, nodeCriteriaType, affectedNameList, stringUseMatchType, stringMatchValue, null);
        actionSuppressionWindow.setMatchCriteria(criteria);
        return this;
    }

    /**
     * Configure the machines to be snoozed, looked up by name within the application.
     *
     * @param machineInstanceNamesList names of the machine agents
     * @return ActionSuppressionWindowBuilder
     * @throws ServerException
     */
    public ActionSuppressionWindowBuilder addMachines(List<String> machineInstanceNamesList) throws ServerException {
        // Ids keep the list order, one server lookup per name, so duplicate names give duplicate
        // ids and an empty list sets an empty array. A failing lookup throws before setMachineIds,
        // leaving earlier machine ids unchanged.
        int count = 0;
        long[] machineIds = new long[machineInstanceNamesList.size()];
        for (String machineAgentName : machineInstanceNamesList) {
            machineIds[count] = machineInstanceManager.getMachineAgentForApplication(appName, machineAgentName).getId();
            count++;
        }
        actionSuppressionWindow.setMachineIds(machineIds);
        return this;
    }

    /**
     * Configure Health Rules which are to be snoozed
     *
     * @param healthRuleList health rules to snooze
     * @return ActionSuppressionWindowBuilder
     */
    public ActionSuppressionWindowBuilder addHealthRules(List<PolicyTemplate> healthRuleList) {
        // Ids are copied in list order, and an empty list sets an empty array.
        long[] healthRuleIds = new long[healthRuleList.size()];
        int count = 0;
        for (PolicyTemplate template : healthRuleList) {
            healthRuleIds[count] = template.getId();
            count++;
        }

        actionSuppressionWindow.setHealthRuleIds(healthRuleIds);
        return this;
    }

    /**
     * Start and end are stored as given, with no check that start precedes end.
     */
    public ActionSuppressionWindowBuilder addStartTime(long startTime) {
        actionSuppressionWindow.setStartTime(startTime);
        return this;
    }

    public ActionSuppressionWindowBuilder addEndTime(long endTime) {
        actionSuppressionWindow.setEndTime(endTime);
        return this;
    }

    public ActionSuppressionWindowBuilder addApplication(String applicationName) throws ServerException {
        this.appName = applicationName;
        // The id comes from a server lookup; on ServerException appName has already changed but
        // appId and the window's application id have not.
        this.appId = applicationManager.getApplicationId(applicationName);
        actionSuppressionWindow.setApplicationId(appId);
        return this;
    }

    public ActionSuppressionWindowBuilder addStopAgentFromReporting(boolean stopAgentFromReporting) {
        actionSuppressionWindow.setStopAgentFromReporting(stopAgentFromReporting);
        return this;
    }

    public ActionSuppressionWindowBuilder addCurrentlyActive(boolean isCurrentlyActive) {
        actionSuppressionWindow.setCurrentlyActive(isCurrentlyActive);
        return this;
    }

    public ActionSuppressionWindow build() {
        return actionSuppressionWindow;
    }

}
