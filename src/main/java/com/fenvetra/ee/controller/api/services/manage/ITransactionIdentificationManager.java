package com.fenvetra.ee.controller.api.services.manage;

import com.fenvetra.ee.controller.api.dto.SimpleTransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;

import javax.ejb.Local;

/**
 * API for getting the transaction identification configuration on a business
 * application and modifying configuration. If configuration changes are made
 * through the methods in this class, the name of the configuration must not be
 * modified.
 */
@Local
public interface ITransactionIdentificationManager {

    /**
     * Returns a {@link SimpleTransactionMatchPointConfig} for the given name on
     * the Business Application with id <code>applicationId</code>.
     *
     * @param applicationId
     *            Application from which to fetch the {@link SimpleTransactionMatchPointConfig}.
     * @param name
     *            Name of {@link SimpleTransactionMatchPointConfig}
     * @return {@link SimpleTransactionMatchPointConfig} with the given name on the
     *         Business Application with id <code>applicationId</code>. Returns null
     *         if no matching configuration exists.
     */
    public SimpleTransactionMatchPointConfig getTransactionConfig(long applicationId, String name);

    /**
     * Returns all {@link SimpleTransactionMatchPointConfig} belonging to the Business
     * Application with id <code>applicationId</code>.
     *
     * @param applicationId
     *            Application id
     * @return The {@link SimpleTransactionMatchPointConfig} belonging to the Business
     *         Application with id <code>applicationId</code>
     */
    public SimpleTransactionMatchPointConfig[] getAllTransactionConfigs(long applicationId);

    /**
     * Modifies the {@link SimpleTransactionMatchPointConfig} in
     * <code>transactionConfig</code>. The {@link SimpleTransactionMatchPointConfig}
     * must already exist.
     *
     * @param applicationId Business application id
     * @param transactionConfig
     *            The modified transaction configuration. Must contain previously
     *            obtained {@link SimpleTransactionMatchPointConfig} id and
     *            {@link SimpleTransactionMatchPointConfig} name.
     */
    public void updateTransactionConfig(long applicationId, SimpleTransactionMatchPointConfig transactionConfig);

    /**
     * Adds a new CustomMatchPointDefinition to the Business Application with
     * id <code>applicationId</code>.
     *
     * @param applicationId
     *            Application id
     * @param dto
     *            Definition of the CustomMatchPoint to create.
     * @throws IllegalOperationException
     *             If a CustomMatchPointDefinition with the same name as
     *             dto.getFriendlyName() already exists for this Business Application
     */
    public void addCustomMatchPoint(long applicationId, CustomMatchPointDefinition dto) throws IllegalOperationException;

    /**
     * Removes the custom match point definition with id
     * <code>dto.getDefinitionId()</code> from the Business Application with
     * id <code>applicationId</code>. If any {@link TransactionMatchPointConfig}S use this
     * custom match point, they are updated to not use the custom match point. If
     * no CustomMatchPointDefinition with id
     * <code>dto.getDefinitionId()</code> exists within the Business Application,
     * this call does nothing.
     */
    public void removeCustomMatchPoint(long applicationId, CustomMatchPointDefinition dto);

    /**
     * Returns an array containing all CustomMatchPointDefinitions associated with
     * the Business Application with id <code>applicationId</code>.
     *
     * @param applicationId
     *            Application id
     * @return An array containing all CustomMatchPointDefinitions associated with
     *         the Business Application with id <code>applicationId</code>.
     */
    public CustomMatchPointDefinition[] getAllCustomMatchPointDefinitions(long applicationId);

    /**
     * Replaces the {@link CustomMatchPoint} defined by <code>oldDto</code> with
     * <code>newDto</code> in the Business Application with id
     * <code>applicationId</code>.
     *
     * @param applicationId
     *            Application id
     * @param oldDto
     *            Definition of the old {@link CustomMatchPoint} to replace.
     * @param newDto
     *            Definition of the new {@link CustomMatchPoint} to use.
     * @throws IllegalOperationException
     *             If <code>oldDto</code> is not used in the Business Application,
     *             or newDto is invalid.
     */
    public void replaceCustomMatchPoint(long applicationId, CustomMatchPointDefinition oldDto,
            CustomMatchPointDefinition newDto) throws IllegalOperationException;

    /**
     * Unlike every other method in this interface, this takes no application id, so a caller
     * cannot narrow the export to one business application. It returns the configuration as a
     * single String rather than as the DTO types the rest of the interface uses. Callers that need
     * typed objects should use the getAll... methods instead.
     */
    public String exportConfiguration();

    /**
     * Gets an array of all {@link TransactionMatchPointConfig} for the Business
     * Application with Id <code>applicationId</code>.
     *
     * @param applicationId id of business application to get the
     *        {@link TransactionMatchPointConfig}s from.
     * @return an array of all {@link TransactionMatchPointConfig} for the
     *         Business Application with Id <code>applicationId</code>
     */
    public TransactionMatchPointConfig[] getAllTransactionMatchPointConfigs(long applicationId);

    /**
     * Modifies the {@link TransactionMatchPointConfig dto}. The {@link TransactionMatchPointConfig dto}
     * must already exist.
     *
     * @param applicationId Business application id
     * @param dto
     */
    public void updateTransactionMatchPointConfig(long applicationId, TransactionMatchPointConfig dto);

}
