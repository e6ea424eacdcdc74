package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

/**
 * Most operations here come in pairs. The plain form takes no account id. The ForAccount form
 * takes the account id explicitly. Keep both forms of a pair in step when changing one.
 */
@Local
public interface IAccountConfigurationManager {

	NameValuePair[] getConfigurationProperties() throws ServerException;

	/**
	 * Returns only the value string, whereas getConfigurationPropertyForAccount returns the whole
	 * NameValuePair.
	 */
	String getPropertyValue(String name) throws ServerException;

	NameValuePair[] getConfigurationPropertiesForAccount(long accountId) throws ServerException;

	NameValuePair getConfigurationPropertyForAccount(long accountId, String name) throws ServerException;

	void addConfigurationProperty(NameValuePair nvPair) throws ServerException;

	void addConfigurationPropertyForAccount(long accountId, NameValuePair nvPair) throws ServerException;

	/**
	 * Returns an array, so callers should use the returned pairs rather than the ones they passed
	 * in.
	 */
	NameValuePair[] createConfigurationProperties(NameValuePair[] properties) throws ServerException;

	NameValuePair[] createConfigurationPropertiesForAccount(long accountId, NameValuePair[] properties) throws ServerException;

	/**
	 * Properties are removed by name alone, so the caller does not need the current values.
	 */
	void removeConfigurationProperties(String[] propertyNames) throws ServerException;

	void removeConfigurationPropertiesForAccount(long accountId, String[] propertyNames) throws ServerException;

	/**
	 * Returns the updated pair. Callers should keep the returned object rather than the argument.
	 */
	NameValuePair updateConfigurationProperty(NameValuePair property) throws ServerException;

	NameValuePair updateConfigurationPropertyForAccount(long accountId, NameValuePair property) throws ServerException;

	/**
	 * Get whether flow map across application is enabled for the current account
	 */
	boolean isCrossAppResolutionEnabledForCurrentAccount() throws ServerException;

	/**
	 * Sets whether flow map across application is enabled for the current account.
	 *
	 * @param cappEnabled - true if cross application flow map is to be enabled
	 */
	void setCrossAppResolutionEnabledForCurrentAccount(boolean cappEnabled) throws ServerException;

	/**
	 * Gets the duration threshold in milliseconds when a flow map will not be generated if the query takes too long.
	 * When the query inside the flow map generator will take too long then null response is sent.
	 * The param has dynamic property setting, that is can be configured ad hoc depending on the account and is only
	 * evaluated at runtime, not cached at initialization phase.
	 *
	 * @param accountId
	 * @return long and duration in milliseconds
	 */
	long getApplicationFlowMapLoadTimeThresholdForAccount(long accountId) throws ServerException;

	/**
	 * Sets the retention period for nodes in days. Can be set on a system and account level.
	 *
	 * @param accountId - the account id
	 * @param isSystem - true if this is to be set as system wide
	 * @param retentionPeriod - number of days in which the sweeper job should initiate deletion of the nodes selected for deletion
	 */
	void setNodeRetentionPeriodForAccount(long accountId, boolean isSystem, int retentionPeriod) throws ServerException;

	/**
	 * Gets the retention period for nodes.
	 *
	 * @param accountId - the account id
	 * @param isSystem - true in system wide
	 * @return - number of days in which the sweeper job will initiate deletion of the nodes selected for deletion
	 */
	int getNodeRetentionPeriodForAccount(long accountId, boolean isSystem) throws ServerException;

	/**
	 * Sets deletion limit for nodes. Can be set on a system and account level. The sweeper job may manage not to
	 * select all eligible nodes in a single run for deletion.
	 *
	 * @param accountId - the account id
	 * @param isSystem - true in system wide
	 * @param deletionLimit - number limit which the sweeper job will use to select and initiate deletion of nodes
	 */
	void setNodeDeletionLimitForAccount(long accountId, boolean isSystem, int deletionLimit) throws ServerException;

	/**
	 * Gets how many nodes for retention may be selected for deletion in a single run of the sweeper job.
	 *
	 * @param accountId - the account id
	 * @param isSystem - true if it is used system wide
	 * @return - the number limit used to initiate the deletion of nodes
	 */
	int getNodeDeletionLimitForAccount(long accountId, boolean isSystem) throws ServerException;
}
