/*
 * Answers license lease requests by dispatching on what the request carries: agent requests are
 * checked per agent type against cached node or machine metadata through the license manager,
 * while controller and account requests are checked through the shared controller license checker.
 * Every path ends in a LicenseResponse from one of two builders, which log the outcome at debug
 * level. Checker and authorization exceptions become failure responses rather than propagating.
 * The metadata cache supplies the node or machine that the license manager authorizes, so a
 * missing cache entry fails the request before any license check runs.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.dis.metrics.AgentLicenseRequest;
import com.appdynamics.dis.metrics.AgentType;
import com.appdynamics.dis.metrics.LicenseRequest;
import com.appdynamics.dis.metrics.LicenseRequestFailure;
import com.appdynamics.dis.metrics.LicenseResponse;
import com.appdynamics.dis.metrics.metadata.LicenseAdapter;
import com.appdynamics.licensing.LicenseManager;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.SimplifiedAgentType;
import com.fenvetra.ee.controller.api.exceptions.LicenseException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerLicenseChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;

@Singleton
public class LicenseAdapterImpl implements LicenseAdapter {
  private final LicenseManager licenseManager;
  private final IMetadataCache metadataCache;

  private static final Logger logger = LoggerFactory.getLogger(LicenseAdapterImpl.class);

  @Inject
  LicenseAdapterImpl(LicenseManager licenseManager, IMetadataCache metadataCache) {
    this.licenseManager = licenseManager;
    this.metadataCache = metadataCache;
  }

  public Observable<LicenseResponse> acquireLeaseAsync(String backend, LicenseRequest request) {
    // The lease is acquired synchronously on the calling thread while the argument is evaluated,
    // before the Observable exists; subscribers only receive the already computed response.
    return Observable.just(acquireLease(backend, request));
  }

  @Override
  public LicenseResponse acquireLease(String backend, LicenseRequest request) {
    // Agent License request
    if (request.hasAgentLicenseRequest()) {
      AgentLicenseRequest agentLicenseRequest = request.getAgentLicenseRequest();
      return acquireAgentLease(agentLicenseRequest);
    }
    // Controller or Account License Request
    else if (request.hasControllerLicenseRequest() || request.hasAccountLicenseRequest()) {
      return acquireControllerOrAccountLeases(request);
    } else {
      // Reached when the request carries none of the three request kinds; when several are
      // present, an agent request takes precedence because it is tested first.
      return buildFailureResponse(request, "Empty Request");
    }
  }

  private LicenseResponse acquireControllerOrAccountLeases(LicenseRequest request) {
    // Obtained once per call and passed to both checks so they use the same checker instance.
    ControllerLicenseChecker controllerLicenseChecker = ControllerLicenseChecker.getInstance();
    try {
      boolean success = false;
      String failureMessage = "";
      if (request.hasAccountLicenseRequest() && request.hasControllerLicenseRequest()) {
        // With both kinds present, the account check runs only if the controller check passed,
        // because && short-circuits.
        success = isLicenseFileValid(request, controllerLicenseChecker) && isLicenseValidForAccount(request, controllerLicenseChecker);
        failureMessage = "Account or  Controller license check failed ";
      } else if (request.hasAccountLicenseRequest()) {
        success = isLicenseValidForAccount(request, controllerLicenseChecker);
        failureMessage = "Account license check failed ";
      } else if (request.hasControllerLicenseRequest()) {
        success = isLicenseFileValid(request, controllerLicenseChecker);
        failureMessage = "Controller license check failed ";
      }

      if (success) {
        return buildSuccessResponse(request);
      }
      else {
        return buildFailureResponse(request, failureMessage);
      }
    } catch (LicenseException e) {
      return buildFailureResponse(request, e.getMessage());
    }
  }

  private boolean isLicenseValidForAccount(LicenseRequest request, ControllerLicenseChecker controllerLicenseChecker) throws LicenseException {
    int accountId = request.getAccountLicenseRequest().getAccountId().getId();
    return controllerLicenseChecker.checkAccountValidity(accountId);
  }

  private boolean isLicenseFileValid(LicenseRequest request, ControllerLicenseChecker controllerLicenseChecker) throws LicenseException {
    int accountId = request.getControllerLicenseRequest().getAccountId().getId();
    // Counts as valid only when doLicenseValidationCheck returns false; a true result from the
    // checker makes this check fail.
    return !controllerLicenseChecker.doLicenseValidationCheck(accountId);
  }

  private LicenseResponse acquireAgentLease(AgentLicenseRequest request) {

    // Only APP_AGENT requests are checked against a node; every other agent type goes through the
    // machine path.
    if (request.getAgentType() == AgentType.APP_AGENT) {
      return acquireAppAgentLease(request);
    } else {
      return acquireOtherAgentsLease(request);
    }

  }

  private LicenseResponse acquireOtherAgentsLease(AgentLicenseRequest request) {
    int machineId = request.getMachineId();
    MachineInstanceProto.MachineInstance machine = metadataCache.getMachineById(machineId);
    if (machine == null) {
      return buildFailureResponse(request, "Machine not found: " + machineId);
    }

    if (!machine.hasAgent()) {
      return buildFailureResponse(request, "No agent associated with machine: " + machineId);
    }
    // The machine's agent string is mapped by name with Enum.valueOf, which throws
    // IllegalArgumentException for a string with no matching constant; that exception is not
    // caught in this method.
    com.fenvetra.ee.controller.api.constants.AgentType agentType = com.fenvetra.ee.controller.api.constants.AgentType.valueOf(machine.getAgent());
    // Only agents that simplify to MACHINE_AGENT are authorized here; any other type fails with
    // its name in the message.
    if (SimplifiedAgentType.MACHINE_AGENT == SimplifiedAgentType.getSimplifiedAgentType(agentType)) {
      try {
        licenseManager.authorizeSystemAgentAndCheckLicense(request.getAccessKey(), machine);
        return buildSuccessResponse(request);
      } catch (ServerException e) {
        return buildFailureResponse(request, "Agent authorization and license check failed for request: " + request.toString() + " for reason " + e.getMessage());
      }
    } else {
      return buildFailureResponse(request, "Invalid agent type: " + agentType);
    }
  }

  private LicenseResponse acquireAppAgentLease(AgentLicenseRequest request) {
    int nodeId = request.getNodeId();
    NodeProto.Node node = metadataCache.getNodeById(nodeId);
    if (node == null) {
      return buildFailureResponse(request, "Node not found: " + nodeId);
    }

    try {
      licenseManager.authorizeAppAgentAndCheckLicense(request.getAccessKey(), node);
      return buildSuccessResponse(request);
    } catch (ServerException e) {
      return buildFailureResponse(request,
          "Agent authorization and license check failed for request: " + request.toString() + " for reason " + e.getMessage());
    }
  }

  /**
   * Takes Object so both LicenseRequest and AgentLicenseRequest can be logged by their toString.
   */
  private LicenseResponse buildFailureResponse(Object request, String cause) {
    logger.debug("Failure in acquiring license lease for: {}, cause: {}", request, cause);
    LicenseRequestFailure failure = LicenseRequestFailure.newBuilder().setMessage(cause).build();
    return LicenseResponse.newBuilder().setSuccess(false).setFailureMessage(failure).build();
  }

  private LicenseResponse buildSuccessResponse(Object request) {
    logger.debug("Successfully acquired lease for: {}", request);
    return LicenseResponse.newBuilder().setSuccess(true).build();
  }

}
