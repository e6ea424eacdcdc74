/*
 * Stores and serves an account's deployer configurations, turning entities into DTOs or protobuf
 * messages for callers. Most methods take the account id from the current request context. Reading
 * contents, adding, updating and deleting first check EDIT_AGENT_CONFIG_TEMPLATE permission on
 * that account. Adding reads the uploaded files and checks that they parse as XML. It then builds
 * a Deployer.Configuration holding either one .NET agent or one Java agent per file, saves it, and
 * has the environment manager assign it to environments matching its regex. Deleting removes a
 * configuration's environments before the configuration itself.
 */
package com.fenvetra.ee.controller.beans.manage.deployer;

import com.appdynamics.deployer.api.Deployer;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextProvider;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.apm.db.DeployerConfigurationDao;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.DeployerConfiguration;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.WorkflowExecutionException;
import com.fenvetra.ee.controller.api.services.manage.IPermissionsManager;
import com.fenvetra.ee.controller.beans.model.FileManagerBean;
import com.fenvetra.ee.controller.entity.DeployerConfigurationEntity;
import com.fenvetra.ee.util.SafeXmlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;

@Singleton
public class DeployerConfigurationManagerInternalImpl implements DeployerConfigurationManagerInternal {
    private final DeployerConfigurationDao deployerConfigurationDao;
    private final AccountDao accountDao;
    /**
     * Called after a configuration is saved or updated, to assign it to matching environments, and
     * before one is deleted, to remove the environments tied to it.
     */
    private final DeployerEnvironmentManagerInternal deployerEnvironmentManagerInternal;
    /**
     * Supplies the current request's account id; every public method except
     * getConfigurations(long) and handleAccountDelete scopes its work to that account.
     */
    private final RequestContextProvider<RequestContext> contextProvider;
    private final IPermissionsManager permissionsManager;

    @Inject
    public DeployerConfigurationManagerInternalImpl(DeployerConfigurationDao deployerConfigurationDao,
                                                    AccountDao accountDao,
                                                    DeployerEnvironmentManagerInternal deployerEnvironmentManagerInternal,
                                                    IPermissionsManager permissionsManager,
                                                    RequestContextProvider<RequestContext> contextProvider) {
        this.deployerConfigurationDao = deployerConfigurationDao;
        this.accountDao = accountDao;
        this.deployerEnvironmentManagerInternal = deployerEnvironmentManagerInternal;
        this.contextProvider = contextProvider;
        this.permissionsManager = permissionsManager;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public DeployerConfiguration[] getConfigurations(long accountId) throws ServerException {
        List<DeployerConfigurationEntity> configEntities = getConfigurationEntities(accountId);

        // Converts each entity to its DTO in list order; an account with no configurations yields
        // an empty array, not null.
        DeployerConfiguration[] configuration = new DeployerConfiguration[configEntities.size()];
        for (int i = 0; i < configEntities.size(); i++) {
            configuration[i] = configEntities.get(i).toDTO();
        }

        return configuration;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public DeployerConfiguration[] getConfigurations() throws ServerException {
        return getConfigurations(contextProvider.get().getAccountId());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public DeployerConfiguration getConfiguration(long id) throws ServerException {
        Optional<DeployerConfigurationEntity> config = getConfigurationEntityOptional(id, contextProvider.get().getAccountId());
        // Returns null rather than throwing when the lookup by id and current account finds
        // nothing.
        return config.isPresent() ? config.get().toDTO() : null;
    }

    private Optional<DeployerConfigurationEntity> getConfigurationEntityOptional(long id, Long accountId) throws ServerException {
        return deployerConfigurationDao.findByIdAndAccountId(id, accountId);
    }

    private List<DeployerConfigurationEntity> getConfigurationEntities(Long accountId) {
        return deployerConfigurationDao.findByAccountId(accountId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public String[] getConfigurationContents(long id) throws ServerException {
        long accountId = contextProvider.get().getAccountId();
        permissionsManager.checkPermission(
            new EntityDefinition(EntityType.ACCOUNT, accountId),
            PermissionAction.EDIT_AGENT_CONFIG_TEMPLATE,
            true);

        Optional<DeployerConfigurationEntity> configOptional = getConfigurationEntityOptional(id, accountId);
        if (!configOptional.isPresent()) {
            // An unknown id gives an empty array, whereas a stored configuration with no agents
            // falls through to return null.
            return new String[0];
        }

        Deployer.Configuration configuration = configOptional.get().toProtoMessage();

        // Stays null when nothing is stored or the configuration holds neither a .NET agent nor any
        // Java agent.
        String[] contents = null;
        // The .NET agent takes precedence: if it is present, only its config string is returned
        // even if Java agents exist. Otherwise each Java agent contributes its ini string in
        // stored order, e.g. three agents give a three-element array.
        if (configuration != null && configuration.hasDotNetAgent()) {
            contents = new String[1];
            contents[0] = configuration.getDotNetAgent().getConf().getConfig();
        } else if (configuration != null && configuration.getJavaAgentCount() > 0) {
            contents = new String[configuration.getJavaAgentCount()];
            for (int i = 0; i < configuration.getJavaAgentCount(); i++) {
                contents[i] = configuration.getJavaAgentList().get(i).getConf().getIni();
            }
        }

        return contents;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public long addConfigurations(String[] fileTokens, AgentType agentType, String name, String regex) throws ServerException {
        long accountId = contextProvider.get().getAccountId();
        permissionsManager.checkPermission(
            new EntityDefinition(EntityType.ACCOUNT, accountId),
            PermissionAction.EDIT_AGENT_CONFIG_TEMPLATE,
            true);

        // Because && binds tighter than ||, this rejects an empty array for any agent type, and
        // anything but exactly one token for .NET. For example, two tokens pass for a Java agent
        // but fail for .NET.
        if (fileTokens.length != 1 && agentType == AgentType.DOT_NET_APP_AGENT || fileTokens.length < 1) {
            throw new IllegalOperationException("Invalid number of filetokens for given agent type");
        }

        List<String> contents = new ArrayList<String>();
        for (String fileToken : fileTokens) {
            File configFile = FileManagerBean.getFileUploadContents(fileToken);
            try {
                // The text is read before the XML check, so contents holds one string per token in
                // token order, matching the agent entries built below.
                contents.add(FileUtils.readFileToString(configFile));

                //check whether proper xml
                DocumentBuilderFactory factory = SafeXmlUtil.newSafeDocumentBuilderFactory();
                // Parsing only proves the file is well-formed XML. Validation is off and the
                // parsed document is thrown away.
                factory.setValidating(false);
                factory.setNamespaceAware(true);

                DocumentBuilder builder = factory.newDocumentBuilder();
                builder.parse(configFile);

            } catch (Exception ex) {
                // Any read or parse failure aborts the whole add, so nothing is stored unless
                // every file parses.
                throw new WorkflowExecutionException("Adding deployment configuration failed: " + ex.getMessage());
            } finally {
                // The uploaded file is removed whether reading and parsing succeeded or failed.
                configFile.delete();
            }
        }


        // One timestamp is shared by the entity's last-updated time, the configuration message and
        // every agent entry, so they all agree.
        Long timestamp = System.currentTimeMillis();
        DeployerConfigurationEntity deployerConfigEntity = new DeployerConfigurationEntity();
        deployerConfigEntity.setLastUpdatedTime(timestamp);
        deployerConfigEntity.setAccount(accountDao.findById(contextProvider.get().getAccountId()));
        deployerConfigEntity.setName(name);
        deployerConfigEntity.setRegexAssignment(regex);

        Deployer.Configuration.Builder builder = Deployer.Configuration.newBuilder();
        builder = builder.setTimestamp(timestamp);
        // .NET uses only the first content, which the token check guarantees is the only one. Any
        // other agent type gets one Java agent entry per file.
        if (agentType == AgentType.DOT_NET_APP_AGENT) {
            builder = builder.setDotNetAgent(Deployer.DotNetAgent.newBuilder()
                .setConf(Deployer.DotNetAgentConf.newBuilder()
                    .setConfig(contents.get(0)))
                .setTimestamp(timestamp));
        } else {
            for (int i = 0; i < contents.size(); i++) {
                builder = builder.addJavaAgent(Deployer.JavaAgent.newBuilder()
                    .setConf(Deployer.JavaAgentConf.newBuilder()
                        .setIni(contents.get(i)))
                    .setTimestamp(timestamp));
            }
        }

        // The built message is copied into the entity before create, so the persisted entity
        // carries the agent contents; the id returned at the end is read from the entity after
        // create.
        deployerConfigEntity.fromProtoMessage(builder.build());
        deployerConfigurationDao.create(deployerConfigEntity);

        // Matching runs after create, inside the same REQUIRED transaction, so environments are
        // assigned a configuration that is already persisted.
        deployerEnvironmentManagerInternal.assignConfigurationsMatchingRegex(deployerConfigEntity);

        return deployerConfigEntity.getId();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateConfiguration(DeployerConfiguration config) throws ServerException {
        long accountId = contextProvider.get().getAccountId();
        permissionsManager.checkPermission(
            new EntityDefinition(EntityType.ACCOUNT, accountId),
            PermissionAction.EDIT_AGENT_CONFIG_TEMPLATE,
            true);

        Optional<DeployerConfigurationEntity> configOptional = getConfigurationEntityOptional(config.getId(), accountId);
        if (!configOptional.isPresent()) {
            // An id not found for the current account is ignored without error, and nothing is
            // updated.
            return;
        }
        DeployerConfigurationEntity configEntity = configOptional.get();
        // Only id, name and regex are copied from the DTO; the stored agent contents and
        // last-updated time stay as they were.
        configEntity.setId(config.getId());
        configEntity.setName(config.getName());
        configEntity.setRegexAssignment(config.getRegexAssigment());

        Deployer.Configuration.Builder builder = Deployer.Configuration.newBuilder();
        builder.setTimestamp(config.getTimestamp());
        deployerConfigurationDao.update(configEntity);

        // Re-runs regex matching so environments matching the possibly changed regex are assigned
        // this configuration.
        deployerEnvironmentManagerInternal.assignConfigurationsMatchingRegex(configEntity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteDeployerConfiguration(long id) throws ServerException {
        long accountId = contextProvider.get().getAccountId();
        permissionsManager.checkPermission(
            new EntityDefinition(EntityType.ACCOUNT, accountId),
            PermissionAction.EDIT_AGENT_CONFIG_TEMPLATE,
            true);

        Optional<DeployerConfigurationEntity> optional = deployerConfigurationDao.findByIdAndAccountId(id, accountId);
        if (optional.isPresent()) {
            // Environments tied to the configuration are deleted first, so none is left pointing
            // at a configuration that no longer exists.
            deployerEnvironmentManagerInternal.deleteDeployerEnvironmentByConfigurationId(optional.get().getId());
            deployerConfigurationDao.delete(optional.get());
        }
    }

    @Override
    public void handleAccountDelete(long accountId) {
        // Uses the given account id instead of the request context and does no permission check.
        // Each configuration's environments are deleted before the configuration, in the same
        // order as deleteDeployerConfiguration.
        List<DeployerConfigurationEntity> entities = getConfigurationEntities(accountId);
        entities.forEach(entity -> {
            deployerEnvironmentManagerInternal.deleteDeployerEnvironmentByConfigurationId(entity.getId());
            deployerConfigurationDao.delete(entity);
        });
    }
}
