/*
 * Declares a local EJB contract, marked AS3CodeGen exclude, to deploy and undeploy an application
 * and add or remove a number of machines for it.
 */
package com.fenvetra.ee.controller.api.services.manage;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

@Local
@AS3CodeGen(exclude = true)
public interface IApplicationDeploymentManager {
    Application deployApplication(Application application) throws ServerException;

    void undeployApplication(long applicationId) throws ServerException;

    void addMachines(long applicationId, long agentTypeDefinitionId, int numMachines) throws ServerException;

    /**
     * Unlike addMachines, this takes an account id rather than an agent type definition id.
     */
    void removeMachines(long applicationId, long accountId, int numMachines) throws ServerException;
}
