package com.appdynamics.controllercommander.entities;

import com.appdynamics.controllercommander.implementation.ApplicationManager;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ejb.EJBMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ejb.EJBType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Builds an EJB service endpoint definition for one application. The match rule is filled in by
 * the with* methods and is attached to the definition only in build().
 */
public class EjbServiceEndPointDefinitionBuilder {

    private ServiceEndpointDefinition definition = new ServiceEndpointDefinition();
    private EJBMatchRule rule = new EJBMatchRule();

    /**
     * The application id is looked up through ApplicationManager here, so a ServerException from
     * that lookup is thrown by the constructor rather than by build().
     */
    public EjbServiceEndPointDefinitionBuilder(String applicationName, String ruleName) throws ServerException {

        ApplicationManager app = new ApplicationManager();

        //A Type represents if it is a app agent or machine agent
        definition.setAgentType(AgentType.APP_AGENT);

        //An entity definition is an application or a tier depending on which the app wants to define EjbServiceEndPointDefinition(SEP)
        EntityDefinition entityDefinition = new EntityDefinition();
        //since we want entity type to be Application for which SEP is created entity type should be Application
        entityDefinition.setEntityType(EntityType.APPLICATION);
        //Has ID of application for which sep is to be created
        entityDefinition.setEntityId(app.getApplicationId(applicationName));

        //setting the inner entity in outer sep entity with the id and type taken above
        definition.setAttachedEntity(entityDefinition);
        definition.setEntryPointTypeString("EJB");
        definition.setName(ruleName);
        // The rule name serves as both the display name and the definition name.
        definition.setDefinitionName(ruleName);

    }

    public EjbServiceEndPointDefinitionBuilder withEjbName(StringMatchType matchType, String matchPattern) {

        rule.setEjbName(new StringMatch(matchType, matchPattern));

        return this;
    }

    public EjbServiceEndPointDefinitionBuilder withMethodName(StringMatchType matchType, String matchPattern) {

        // Each call passes a fresh one-element array, so the rule carries a single method pattern
        // per call.
        rule.setMethodMatchData(new StringMatch[]{new StringMatch(matchType, matchPattern)});

        return this;
    }

    public EjbServiceEndPointDefinitionBuilder withEjbType(EJBType ejbType) {
        rule.setEjbType(ejbType);

        return this;
    }

    public EjbServiceEndPointDefinitionBuilder withClassName(StringMatchType matchType, String matchPattern) {

        rule.setClassName(new StringMatch(matchType, matchPattern));

        return this;
    }

    public EjbServiceEndPointDefinitionBuilder withExtendedBaseClass(StringMatchType matchType, String matchPattern) {

        rule.setExtendsFromClass(new StringMatch(matchType, matchPattern));

        return this;
    }

    public EjbServiceEndPointDefinitionBuilder withImplementedInterface(StringMatchType matchType, String matchPattern) {
        rule.setBusinessIntf(new StringMatch(matchType, matchPattern));

        return this;
    }

    public EjbServiceEndPointDefinitionBuilder withPriority(int priority) {

        rule.setPriority(priority);

        return this;
    }

    public EjbServiceEndPointDefinitionBuilder withExclude(boolean exclude) {

        rule.setExcluded(exclude);

        return this;
    }

    public ServiceEndpointDefinition build(){
        // The rule is always enabled here, and no with* method can change that. Repeated calls
        // return the same definition and rule objects, so with* calls made after a build also
        // change what was already returned.
        rule.setEnabled(true);

        definition.setMatchPointRule(rule);

        return definition;
    }


}
