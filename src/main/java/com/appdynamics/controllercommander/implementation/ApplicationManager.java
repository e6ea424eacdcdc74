/*
 * Manages controller applications by name: creating, deleting, importing and exporting them,
 * reading their configuration, and changing EUM, instrumentation, BT lock-down and agent-disable
 * settings. Names become ids through getApplicationByName, which can return null, and
 * getApplicationId, which throws RuntimeException for an unknown name. A static ReentrantLock held
 * during create, delete and the import step means those calls run one at a time across all
 * instances in the JVM. Import uploads the file over HTTP with a token from FileManager and then
 * asks the controller to import that upload. Export downloads the application with the controller
 * user's credentials and writes it to a file.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.constants.InstrumentationLevel;
import com.fenvetra.ee.controller.api.constants.PropertyType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.dto.CallGraphConfiguration;
import com.fenvetra.ee.controller.api.dto.EUMConfiguration;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.Property;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SnapshotCollectionPolicy;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IAgentManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationManager extends ControllerManager {

    /**
     * Used only to record each application deleted by deleteAllApplications.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationManager.class);

    private final IApplicationManager applicationManager;
    private final FileManager fileManager;

    /**
     * Static, so it is one lock for the whole JVM: two instances built on different
     * ControllerClients still wait for each other.
     */
    private final static ReentrantLock applicationCreateDeleteLock = new ReentrantLock();

    public ApplicationManager() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    /**
     * The FileManager shares this client, so upload tokens come from the same controller the
     * import is sent to.
     */
    public ApplicationManager(ControllerClient controllerClient) {
        super(controllerClient);
        this.applicationManager = getAppManager();
        this.fileManager = new FileManager(controllerClient);
    }

    /**
     * The new application's description is set to its name.
     */
    public Application createApplication(String applicationName) throws ServerException {
        Application newApplication = new Application();
        newApplication.setName(applicationName);
        // we should get a name, not sure what description will provide
        newApplication.setDescription(applicationName);
        // Taken before the try so the finally block unlocks only a lock this thread holds; an
        // exception from createApplication still releases it.
        applicationCreateDeleteLock.lock();
        try {
            return applicationManager.createApplication(newApplication);
        } finally {
            applicationCreateDeleteLock.unlock();
        }
    }

    /**
     * Returns false if either the id lookup or the delete raises ServerException. A
     * RuntimeException from getApplicationId for an unknown name is not caught here and reaches
     * the caller, with the lock still released by finally.
     */
    public final boolean deleteApplication(String applicationName) throws ServerException {
        applicationCreateDeleteLock.lock();
        try {
            applicationManager.deleteApplication(getApplicationId(applicationName));
            return true;
        } catch (ServerException e) {
            return false;
        } finally {
            applicationCreateDeleteLock.unlock();
        }
    }

    /**
     * Stops at the first failed delete and returns false; applications deleted before it stay
     * deleted. An empty list returns true. Each delete looks the application up by name again.
     */
    public boolean deleteAllApplications() throws ServerException {
        boolean result;
        Application[] applications = applicationManager.getAllVisibleApplications();

        for (Application application : applications) {
            result = deleteApplication(application.getName());
            if (!result) return result;
            LOGGER.info("Application " + application.getName() + " deleted...");
        }

        return true;
    }

    /**
     * Returns a boxed Long; callers that assign it to long unbox it.
     */
    public Long getApplicationId(String applicationName) throws ServerException {
        Application application = getApplicationByName(applicationName);
        if (application != null)
            return application.getId();
        else
            throw new RuntimeException("Application with name " + applicationName + " not found.");
    }

    /**
     * May return null, which is what getApplicationId checks for.
     */
    public Application getApplicationByName(String applicationName) throws ServerException {
        Application application = applicationManager.getApplicationByName(applicationName);
        return application;
    }

    public Application getApplicationById(Long applicationId) throws ServerException {
        Application application = applicationManager.getApplicationById(applicationId);
        return application;
    }

    /**
     * Gets an upload token, POSTs the file as a single multipart part named "fileName" to the
     * no-session upload URL, and only on HTTP 200 asks the controller to import the upload under
     * applicationName. Any other status returns false with nothing imported. An exception during
     * the import step is rethrown as RuntimeException with the upload URL.
     */
    public boolean importApplication(String applicationName, File importFilePath) throws ServerException, IOException {

        String token = fileManager.getFileUploadToken();

            // post form data to the controller servlet
        String fileUploadUrl = controllerClient.getControllerUrl() + "/fileUploadNoSession?token=" + token;

        // Construct a parts array for the POST request
        FilePart filePart = new FilePart("fileName", importFilePath);
        Part[] parts = {filePart}; // only one part

        // send file
        PostMethod postMethod = new PostMethod(fileUploadUrl);
        postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));
        // A new client with no credentials set; the token in the URL is what ties the upload to
        // the later import call.
        HttpClient httpClient = new HttpClient();
        // Blocks until the response status arrives; an I/O failure propagates as IOException.
        int statusCode = httpClient.executeMethod(postMethod);

        if (statusCode == HttpStatus.SC_OK)
        {
            // The controller-side import runs under the same lock as create and delete.
            applicationCreateDeleteLock.lock();
            try {
                applicationManager.importUploadedApplication(token, applicationName);
            } catch (Exception e) {
                throw new RuntimeException("Upload failed with URL=[" + fileUploadUrl + ']', e);
            } finally {
                applicationCreateDeleteLock.unlock();
            }

            return true;
        }
        else
            return false;
    }

    /**
     * Fetches the application's export from the import/export servlet by id and writes the
     * response body to exportFilePath. It returns true on HTTP 200 and false on any other status
     * without touching the file.
     */
    public boolean exportApplication(String applicationName, File exportFilePath) throws ServerException, IOException {

        String applicationExportUrl = controllerClient.getControllerUrl() + "/ConfigObjectImportExportServlet?applicationId="
                + getApplicationByName(applicationName).getId();


        // The user name is built as user + '@' + account, so user "admin" with account "customer1"
        // logs in as "admin@customer1".
        Credentials credentials = new UsernamePasswordCredentials(controllerClient.getControllerUser() + '@' + controllerClient.getControllerAccount(), controllerClient.getControllerPassword());

        HttpClient httpClient = new HttpClient();
        // The credentials are offered only to the controller's host and port, whatever the realm.
        httpClient.getState().setCredentials(new AuthScope(controllerClient.getControllerHost(),
                Integer.parseInt(controllerClient.getControllerPort())), credentials);

        GetMethod applicationExportMethod = new GetMethod(applicationExportUrl);
        int statusCode = httpClient.executeMethod(applicationExportMethod);

        if (statusCode == HttpStatus.SC_OK)
        {
            InputStream inputStream =new BufferedInputStream(applicationExportMethod.getResponseBodyAsStream());
            FileOutputStream fileOutputStream = new FileOutputStream(exportFilePath);
            int inByte;
            // Copies the body one byte at a time through the buffered input until read returns -1
            // at end of stream.
            while((inByte = inputStream.read()) != -1)
                fileOutputStream.write(inByte);

            inputStream.close();
            fileOutputStream.close();
            return true;
        }
        else
            return false;
    }


    public ApplicationConfiguration getApplicationConfiguration(String applicationName) throws ServerException {
        return applicationManager.getApplicationConfiguration(getApplicationId(applicationName));
    }

    /**
     * Same as the name-based overload but skips the name lookup.
     */
    public ApplicationConfiguration getApplicationConfiguration(long appId) throws ServerException {
        return applicationManager.getApplicationConfiguration(appId);
    }

    /**
     * Resolves the application and reads its whole configuration just to return the default
     * transaction configuration.
     */
    public BusinessTransactionConfiguration getDefaultTransactionConfiguration(String applicationName) throws ServerException {
        return getApplicationConfiguration(applicationName).getDefaultTransactionConfiguration();
    }

    public SnapshotCollectionPolicy getSnapshotCollectionPolicy(String applicationName) throws ServerException {
        return getDefaultTransactionConfiguration(applicationName).getSnapshotCollectionPolicy();
    }

    public CallGraphConfiguration getCallGraphConfiguration(String applicationName) throws ServerException {
        return getApplicationConfiguration(applicationName).getCallGraphConfiguration();
    }

    /**
     * Replaces the application's EUM configuration with conf as given.
     */
    public void setEumConfiguration(String applicationName, EUMConfiguration conf) throws ServerException {
        applicationManager.updateEUMConfiguration(getApplicationId(applicationName), conf);
    }

   //Both javascript and mobile settings
    public boolean toggleEumSettingsForApplication(String applicationName, boolean enableEum) throws ServerException {

        long applicationId = getApplicationId(applicationName);
        ApplicationConfiguration applicationConfiguration = getApplicationConfiguration(applicationName);
        EUMConfiguration eumConfiguration = applicationConfiguration.getEumConfiguration();
        eumConfiguration.setEnabled(enableEum);
        applicationManager.updateEUMConfiguration(applicationId, eumConfiguration);

        return getApplicationConfiguration(applicationName).getEumConfiguration().isEnabled();
    }

    //Mobile settings
    public boolean toggleMobileSettingsForApplication(String applicationName, boolean mobileEum) throws ServerException {

        long applicationId = getApplicationId(applicationName);
        ApplicationConfiguration applicationConfiguration = getApplicationConfiguration(applicationName);
        EUMConfiguration eumConfiguration = applicationConfiguration.getEumConfiguration();
        eumConfiguration.setMobileEnabled(mobileEum);
        applicationManager.updateEUMConfiguration(applicationId, eumConfiguration);

        return getApplicationConfiguration(applicationName).getEumConfiguration().isEnabled();
    }

    /**
     * Returns the header-injection flag as re-read from the controller after the update.
     */
    public boolean toggleBtHeaderInjectionSettingsForApplication(String applicationName, boolean enableBtHeaderInjection)
            throws ServerException {

        long applicationId = getApplicationId(applicationName);
        ApplicationConfiguration applicationConfiguration = getApplicationConfiguration(applicationName);
        EUMConfiguration eumConfiguration = applicationConfiguration.getEumConfiguration();
        eumConfiguration.setBtHeaderInjectionEnabled(enableBtHeaderInjection);
        applicationManager.updateEUMConfiguration(applicationId, eumConfiguration);

        return getApplicationConfiguration(applicationName).getEumConfiguration().isBtHeaderInjectionEnabled();
    }

    /**
     * Reads the configuration once and makes no change.
     */
    public boolean isEUMEnabled(String applicationName) throws ServerException {
        long applicationId = getApplicationId(applicationName);
        ApplicationConfiguration applicationConfiguration = applicationManager.getApplicationConfiguration(applicationId);
        EUMConfiguration eumConfiguration = applicationConfiguration.getEumConfiguration();
        return eumConfiguration.isEnabled();
    }

    /**
     * Gives callers the underlying service for operations this class does not wrap.
     */
    public IApplicationManager getBackingApplicationManager() {
        return applicationManager;
    }

    public void setInstrumentationLevel(String applicationName, InstrumentationLevel instrumentationLevel) throws ServerException {
        long applicationId = getApplicationId(applicationName);
        applicationManager.setApplicationInstrumentationLevel(applicationId, instrumentationLevel);
    }

    public String[] getAllApplicationNames() throws ServerException {
        return applicationManager.getAllApplicationNames();
    }

    public Application[] getAllVisibleApplications() throws ServerException {
        return applicationManager.getAllVisibleApplications();
    }

    public Application[] getAllVisibleApplicationsForAnalyticsConfiguration() throws ServerException {
        return applicationManager.getAllVisibleApplicationsForAnalyticsConfiguration();
    }

    /**
     * Builds a BOOLEAN property named "disable-agent" whose value is the text newValue, such as
     * "true", and applies it to every node of the application. It returns the entity definitions
     * the agent manager reports. The application id is read from a freshly fetched service rather
     * than through getApplicationId.
     */
    public EntityDefinition[] setDisableAgentFlag(String appName, String newValue) throws ServerException {
        IApplicationManager appManager = getAppManager();
        long appId = appManager.getApplicationByName(appName).getId();
        IAgentManager agentManager = getAgentManager();

        // Create the property
        PropertyDefinition definition = new PropertyDefinition();
        definition.setName("disable-agent");
        definition.setDescription("Disable transaction monitoring");
        definition.setType(PropertyType.BOOLEAN);
        Property property = new Property();
        property.setDefinition(definition);
        property.setStringValue(newValue);

        // Set it
        return agentManager.updateAgentPropertyForAllNodes(appId, property);
    }

    /**
     * Turns business-transaction discovery locking on or off for the application, depending on
     * value.
     */
    public void setBTLockDown(String applicationName, boolean value) throws ServerException {
        long applicationId = getApplicationId(applicationName);
        applicationManager.setApplicationBTDiscoveryLocked(applicationId, value);
    }

}
