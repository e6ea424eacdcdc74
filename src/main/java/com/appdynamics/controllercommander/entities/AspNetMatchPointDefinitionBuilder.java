/*
 * Reuses the servlet match point builder for the .NET agent by swapping in an ASP.NET match rule
 * and retagging the definition's entry point and agent type.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.asp.ASPDotNetMatchRule;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class AspNetMatchPointDefinitionBuilder extends ServletMatchPointDefinitionBuilder {

    public AspNetMatchPointDefinitionBuilder(String ruleName) throws ServerException {
        super(ruleName);

        // Assigned after super(ruleName) returns, so this rule is the one in place once
        // construction finishes.
        this.rule = new ASPDotNetMatchRule();
        this.definition.setEntryPointTypeString("ASP_DOTNET");
        this.definition.setAgentType(AgentType.DOT_NET_APP_AGENT);
    }
}
