/*
 * Extends ILicenseManager with license operations for agents. These cover verifying an account
 * access key, authorizing system-agent registration for a set of host ids, checking licenses when
 * app or system agents register, and releasing a number of licenses held by an agent. Most methods
 * declare LicenseException for licensing failures and ServerException for server errors.
 */
package com.appdynamics.licensing;

import com.appdynamics.controller.api.licensing.ILicenseManager;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.exceptions.LicenseException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Set;

public interface LicenseManager extends ILicenseManager {

    /**
     * Takes both the account proto and the numeric account id along with the agent's id and type;
     * failure is reported only through the declared exceptions.
     */
    void verifyAccountAccessKey(AccountProto.Account account, String accessKey, AgentType agentType, long accountId, long agentId)
            throws LicenseException, ServerException;

    /**
     * Takes candidate host ids and a host prefix and returns a set of strings.
     */
    Set<String> authorizeSystemAgentRegistration(String accountAccessKey, AgentType agentType, Set<String> hostIds, String hostPrefix)
            throws LicenseException, ServerException;

    void systemAgentRegistrationLicenseCheck(long accountId, String accountAccessKey, AgentType agentType, long machineId)
            throws LicenseException, ServerException;

    /**
     * Declares only ServerException, unlike the system-agent counterpart below, which also
     * declares LicenseException.
     */
    void authorizeAppAgentAndCheckLicense(String accountAccessKey, NodeProto.Node node) throws ServerException;

    void authorizeSystemAgentAndCheckLicense(String accountAccessKey, MachineInstanceProto.MachineInstance machineInstance)
            throws LicenseException, ServerException;

    /**
     * nbOfLicenses is the number of licenses to release for the agent identified by type and id.
     */
    void releaseLicense(long accountId, String accessKey, AgentType agentType, long agentId, long nbOfLicenses) throws ServerException;
}
