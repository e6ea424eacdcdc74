package com.appdynamics.controller.api.sim.simapp;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;

import java.util.List;
import java.util.Set;

/**
 * SIM data collection methodically transport metrics through the standard APM flow. This means we simply send the
 * machine metrics (without any fancy url transformation) to well-known application names. By doing this the agents will
 * have to do less because the will be able to pass their collected metrics to the backend immediately. The backend
 * transport remapping and targeting will ensure that these are shown properly in the SWATM hierarchy. The additional
 * benefit is that we gain an automatically rollup up system of vending these metrics. Other features like the metric
 * browser, metric debugger, alerting, health rules, etc will all just work without doing anything.&nbsp;<br>
 * 
 * <p>
 * The reason we have this manager is simply as a central location to access and manage SIM application information.
 * Creating a new application will create new agents and collectors and storage for this data independently for each
 * user. When we want a single application name to map to it will end up creating data for each account. It will also
 * discover the same thing multiple times.
 * 
 */
@AS3CodeGen(exclude = true)
public interface ISimApplicationManager {

    /**
     * Returns all of the sim nodes that have been registered to the controller. The ordering of this list is not
     * guaranteed. Return just an empty list if there aren't any.
     * 
     * @return All of the registered sim nodes.
     */
    @VisibleForTesting
    List<ApplicationComponentNode> getSimNodes() throws UnauthorizedAccessException, ServerException;

    /**
     * Returns all of the sim tiers that have been registered to the controller that are associated with the SIM
     * application for this particular account. The ordering of this list is not guaranteed. Return just an empty list
     * if there aren't any.
     * 
     * @return All of the registered sim tiers.
     */
    public List<ApplicationComponent> getSimTiers() throws UnauthorizedAccessException, ServerException;

    /**
     * Creates the application in the controller if it doesn't already exist. There is a backend lock that ensures only
     * one will get created. If the application already exists then the application will be returned.
     */
    Application getOrCreateSimApplication() throws UnauthorizedAccessException, ServerException;

    /**
     * <pre>
     * Returns <code>true</code> iff the provided application id denotes a Sim application:
     *  - The app is a known sim app
     */
    boolean isSimApplication(long applicationId);

    /**
     * Returns the APM Application specifically created to provide a container for the SIM transactions for
     * the given accountId, walking from the branch account to the specific account if needed.
     * 
     * @param accountId ID of the specific account to find the sim application for.
     * 
     * @return The sim application of the given account, if there is one.
     */
    Optional<Application> getSimApplicationForAccount(long accountId) throws ServerException;

    /**
     * From the provided set of application ids, this method will return all applications that are server inventory
     * applications.
     * 
     * @return The set of provided application ids that are sim applications.
     */
    Set<Long> extractSimApplicationIds(Set<Long> applicationIds);

}
