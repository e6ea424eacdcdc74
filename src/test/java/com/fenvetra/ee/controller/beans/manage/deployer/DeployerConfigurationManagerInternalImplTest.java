/*
 * Adds a deployer configuration from an uploaded file and checks that the protobuf message built
 * from the stored entity carries the entity's last-updated time unchanged. The time must appear
 * both at the top level and on the message's first Java agent entry. The upload is written through
 * FileManagerBean under a temporary controller home that is set once for the class. The DAO is a
 * mock whose create assigns id 7 and captures the entity, and the account id 2 comes from a mocked
 * request context.
 */
package com.fenvetra.ee.controller.beans.manage.deployer;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.appdynamics.deployer.api.Deployer;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextProvider;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.apm.db.DeployerConfigurationDao;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.services.manage.IPermissionsManager;
import com.fenvetra.ee.controller.beans.model.FileManagerBean;
import com.fenvetra.ee.controller.entity.DeployerConfigurationEntity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.testng.Assert;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * Adding a deployer configuration stores its upload as the configuration message.
 */
public class DeployerConfigurationManagerInternalImplTest {

    /**
     * Runs before any FileManagerBean in this class is created, so the bean resolves its upload
     * folder under the temporary home.
     */
    @BeforeClass
    public void controllerHome() throws Exception {
        // the upload folder (tmp) lives in the controller home; the file manager clears it when loaded
        System.setProperty("appdynamics.controller.home", Files.createTempDirectory("controller-home").toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void addedConfigurationMessageKeepsTheMillisecondTimestamp() throws Exception {
        // The token is the only link between the file written next and the addConfigurations call,
        // which resolves the upload through it.
        String token = new FileManagerBean().getFileUploadToken();
        // The static getFileUploadContents maps the token to a file, which gets a minimal XML
        // document as its contents.
        Files.write(FileManagerBean.getFileUploadContents(token).toPath(),
                "<controller-info/>".getBytes(StandardCharsets.UTF_8));
        DeployerConfigurationDao dao = mock(DeployerConfigurationDao.class);
        AtomicReference<DeployerConfigurationEntity> created = new AtomicReference<>();
        // The answer plays the database's part: it gives the entity id 7 and keeps it for the
        // checks below.
        doAnswer(invocation -> {
            DeployerConfigurationEntity entity = invocation.getArgument(0);
            entity.setId(7L);
            created.set(entity);
            return null;
        }).when(dao).create(any(DeployerConfigurationEntity.class));
        RequestContext context = mock(RequestContext.class);
        when(context.getAccountId()).thenReturn(2L);
        RequestContextProvider<RequestContext> contextProvider = mock(RequestContextProvider.class);
        when(contextProvider.get()).thenReturn(context);
        DeployerConfigurationManagerInternalImpl manager = new DeployerConfigurationManagerInternalImpl(dao,
                mock(AccountDao.class), mock(DeployerEnvironmentManagerInternal.class), mock(IPermissionsManager.class),
                contextProvider);

        // One upload token, agent type APP_AGENT and "java"; the returned 7 is the id assigned in
        // the create answer.
        Assert.assertEquals(manager.addConfigurations(new String[] {token}, AgentType.APP_AGENT, "java", null), 7L);

        long lastUpdated = created.get().getLastUpdatedTime();
        Deployer.Configuration message = created.get().toProtoMessage();
        // Equality fails for any loss of precision. For example, 5,123 ms stored as 5 seconds
        // would not match.
        Assert.assertEquals(message.getTimestamp(), lastUpdated);
        // Index 0 needs the message to hold at least one Java agent entry; otherwise the protobuf
        // getter throws IndexOutOfBoundsException.
        Assert.assertEquals(message.getJavaAgent(0).getTimestamp(), lastUpdated);
    }
}
