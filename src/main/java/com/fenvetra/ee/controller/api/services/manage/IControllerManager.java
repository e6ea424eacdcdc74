package com.fenvetra.ee.controller.api.services.manage;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

/**
 * EJB interface for managing the status of the Controller.
 */
@Local
@AS3CodeGen(exclude = true)
public interface IControllerManager extends IControllerStatus {

    /**
     * Sets the Controller's status to be Active, if its peer(s) in the cluster
     * are not. If its peer(s) in the cluster are Active, then this method will
     * effectively do nothing. A force argument == true, overrides this
     * restriction and sets this Controller to be Active.
     *
     * @param force if true, this Controller will be Active, regardless of the
     * the status its peer(s) in the cluster.
     * @return <code>SUCCESS</code> if successful, <code>NOT_IN_CLUSTER</code>
     * if the controller has not been admitted to a cluster yet or
     * <code>OTHER_CONTROLLERS_ACTIVE</code> if another controller in the
     * cluster is active. This status can be overridden using the force
     * argument.
     */
    AppServerChangeModeStatus activate(boolean force);

    /**
     * Sets the Controller's status to be Passive, regardless of its peers peer
     * in the cluster.
     *
     * @return <code>SUCCESS</code> if successful or
     * <code>NOT_IN_CLUSTER</code> if the controller has not been admitted to a
     * cluster yet.
     */
    AppServerChangeModeStatus deactivate();

    /**
     * Returns <code>true</code> if the Controller's status is Active or Active in
     * maintenance mode or false if it's Standby or Standby Maintenance. This
     * method does not attempt to acquire the global controller lock and thus
     * may return stale data but it blocks on the database operation. 
     *
     * @return  <code>true</code> if the Controller's status is Active or false
     * if it's Standby.
     */
    boolean isActiveNonBlocking() throws ServerException;
    
    /**
	 * 
	 * @return the time period after initialization took place for the controller to startup
	 */
	int getStartupTimeInSeconds();
	
	/**
	 * Declared without a throws clause, unlike isActiveNonBlocking, so any failure while building
	 * the startup info can only surface as an unchecked exception.
	 */
	String getStartupInfo();
}
