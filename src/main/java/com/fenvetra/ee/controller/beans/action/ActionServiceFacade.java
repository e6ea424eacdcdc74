/*
 * Runs custom, notification, HTTP and custom-email actions through either a remote action service
 * or the injected local ActionManager. Each execute method first asks getManager for a manager.
 * When remote execution is enabled and the account name is non-empty, getManager discovers a
 * service URI, builds a remote manager and marks the shared context remote with a fresh request
 * ID. If a remote call fails with anything other than a ServerException carrying HTTP 500, the
 * method clears the remote flag and runs the action again with the local manager. Custom actions
 * also zip their execution directory into the context bytes before the remote call. Their local
 * run is refused on a multi-tenant controller unless the configuration allows it.
 */
package com.fenvetra.ee.controller.beans.action;

import com.appdynamics.actionaas.api.ActionManagerFactory;
import com.appdynamics.actionaas.api.v1.ActionManager;
import com.appdynamics.actionaas.discovery.IServiceDiscovery;
import com.appdynamics.actionaas.exceptions.ServerException;
import com.appdynamics.actionaas.model.ActionContext;
import com.appdynamics.actionaas.model.ActionEnum;
import com.appdynamics.actionaas.model.CustomActionExecutionContext;
import com.appdynamics.actionaas.model.CustomEmailActionExecutionContext;
import com.appdynamics.actionaas.model.HttpActionExecutionContext;
import com.appdynamics.actionaas.model.HttpActionHeader;
import com.appdynamics.actionaas.model.HttpActionResponse;
import com.appdynamics.actionaas.model.NotificationActionExecutionContext;
import com.appdynamics.alerting.logging.EntityContextLoggerFactory;
import com.appdynamics.alerting.logging.EntityContextMarker;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

public class ActionServiceFacade {
    private final Logger logger = EntityContextLoggerFactory.getLogger(ActionServiceFacade.class);
    @Inject
    private IConfigurationManagerInternal configurationMgr;
    @Inject
    private IServiceDiscovery serviceDiscovery;

    /**
     * The default manager whenever the remote path is not taken, and the fallback after a remote
     * failure.
     */
    @Inject
    private ActionManager localService;

    @Inject
    public ActionServiceFacade() {
    }

    /**
     * On the remote path, the execution directory is packed into a temporary zip and its bytes are
     * stored on the context. The zip is then deleted and the remote manager is called, and a
     * success returns at once. The local path is reached directly or after a fallback, and it must
     * pass the multi-tenant gate below.
     */
    public void executeCustomAction(final String accountName, final CustomActionExecutionContext context, final EntityContextMarker marker) throws IOException, ServerException, IllegalAccessException {
        logger.trace("ID000377 ActionServiceFacade.executeCustomAction, accountName: " + accountName);
        ActionManager service = getManager(accountName, ActionEnum.CUSTOM, context, marker);
        if (context.isRemote()) {
            // The archive name starts with the UUID request ID that getManager set, which meets
            // createTempFile's minimum prefix length of three characters.
            File zipFile = File.createTempFile(context.getRequestID(), ".zip");
            // The stream is opened before zipFolder fills the file, but nothing is read until
            // zipping has finished.
            try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(zipFile))) {
                zipFolder(context.getExecDir(), zipFile);
                context.getCommandList();
                // The buffer is sized from the finished archive, so the archive must fit in an
                // int-sized byte array.
                byte[] content = new byte[(int) zipFile.length()];
                inputStream.read(content);
                context.setBytes(content);
                zipFile.delete();
                service.execute(context);
                logger.debug("ID000377 Successfully executed Custom Action remotely for requestID [" + context.getRequestID() + "], accountName: [" + accountName + "]");
                return;
            } catch (Exception e) {
                logger.error("ID000377 Remote execution of Custom Action Failed for requestID [" + context.getRequestID() + "], accountName: [" + accountName + "]", e);
                // Only a ServerException with status 500 stops the fallback. Other statuses and
                // any other exception, including IO errors while zipping, lead to local execution.
                if (e instanceof ServerException) {
                    int status = ((ServerException) e).getStatus();
                    // if service failure, don't execute locally
                    if (Response.Status.INTERNAL_SERVER_ERROR.getStatusCode() == status) {
                        throw e;
                    }
                }
                logger.debug("ID000377 Trying to execute Custom Action for requestID [" + context.getRequestID() + "], accountName: [" + accountName + "] locally");
                // getManager set this flag to true, so it is reset before the context is handed to
                // the local manager.
                context.setRemote(false);
                service = localService;
            }
        }
        // Checked on every local run, whether getManager chose localService or a remote attempt
        // fell back. On a multi-tenant controller this throws IllegalAccessException unless local
        // execution is enabled.
        Boolean isLocalExecutionAllowed = configurationMgr.isAasMultitenantCustomActionLocalExecutionEnabled();
        if (configurationMgr.isControllerMultiTenant() && !isLocalExecutionAllowed) {
            logger.warn("ID000377 Local execution of Custom Action" + context.getExecName() + "not allowed on MultiTenant Controller, accountName: [" + accountName + "]");
            throw new IllegalAccessException("ID000377 Local execution of Custom Action" + context.getExecName() + "not allowed on MultiTenant Controller, accountName: [" + accountName + "]");
        }
        service.execute(context);
    }


    /**
     * Follows the same remote-then-local pattern as executeCustomAction, but with no archive step
     * and no multi-tenant gate.
     */
    public void executeNotificationAction(final String accountName, final NotificationActionExecutionContext context, final EntityContextMarker marker) throws ServerException {
        logger.trace("ID000377 ActionServiceFacade.executeNotificationAction, accountName: " + accountName);
        ActionManager service = getManager(accountName, ActionEnum.NOTIFICATION, context, marker);
        if (context.isRemote()) {
            try {
                service.execute(context);
                logger.debug("ID000377 Successfully executed Notification Action remotely for requestID [" + context.getRequestID() + "], accountName: [" + accountName + "]");
                return;
            } catch (Exception e) {
                logger.error("ID000377 Execution of Notification Action Failed for requestID [" + context.getRequestID() + "], accountName: [" + accountName + "]", e);
                if (e instanceof ServerException) {
                    int status = ((ServerException) e).getStatus();
                    // if service failure, don't execute locally
                    if (Response.Status.INTERNAL_SERVER_ERROR.getStatusCode() == status) {
                        throw e;
                    }
                }
                logger.debug("ID000377 Trying to execute Notification Action for requestID [" + context.getRequestID() + "], accountName: [" + accountName + "] locally");
                context.setRemote(false);
                service = localService;
            }
        }
        service.execute(context);
    }

    /**
     * Returns the remote response when the remote call succeeds; otherwise it returns the result
     * of running the action again locally.
     */
    public HttpActionResponse executeHttpAction(final String accountName, final HttpActionExecutionContext context, final EntityContextMarker marker) throws ServerException {
        logger.trace("ID000377 ActionServiceFacade.executeHttpAction, accountName: " + accountName);
        ActionManager service = getManager(accountName, ActionEnum.HTTP, context, marker);
        if (context.isRemote()) {
            try {
                HttpActionResponse httpActionResponse = service.execute(context);
                logger.debug("ID000377 Successfully executed Http Action remotely for requestID [" + context.getRequestID() + "], accountName: [" + accountName + "]");
                return httpActionResponse;
            } catch (Exception e) {
                logger.error("ID000377 Execution of Http Action Failed for requestID [" + context.getRequestID() + "], accountName: [" + accountName + "]", e);
                if (e instanceof ServerException) {
                    int status = ((ServerException) e).getStatus();
                    // if service failure, don't execute locally
                    if (Response.Status.INTERNAL_SERVER_ERROR.getStatusCode() == status) {
                        throw e;
                    }
                }
                logger.debug("ID000377 Trying to execute Http Action for requestID [" + context.getRequestID() + "], accountName: [" + accountName + "] locally");
                context.setRemote(false);
                service = localService;
            }
        }
        return service.execute(context);
    }

    /**
     * Returns the header list from the remote manager, or from the local manager after a fallback.
     */
    public List<HttpActionHeader> executeCustomEmailAction(final String accountName, final CustomEmailActionExecutionContext context, final EntityContextMarker marker) throws ServerException {
        logger.trace("ID000377 ActionServiceFacade.executeCustomEmailAction, accountName: " + accountName);
        ActionManager service = getManager(accountName, ActionEnum.CUSTOMEMAIL, context, marker);
        if (context.isRemote()) {
            try {
                List<HttpActionHeader> httpActionHeaders = service.execute(context);
                logger.debug("ID000377 Successfully executed Custom Email Action remotely for requestID [" + context.getRequestID() + "], accountName: [" + accountName + "]");
                return httpActionHeaders;
            } catch (Exception e) {
                logger.error("ID000377 Execution of Custom Email Action Failed for requestID [" + context.getRequestID() + "], accountName: [" + accountName + "]", e);
                if (e instanceof ServerException) {
                    int status = ((ServerException) e).getStatus();
                    // if service failure, don't execute locally
                    if (Response.Status.INTERNAL_SERVER_ERROR.getStatusCode() == status) {
                        throw e;
                    }
                }
                logger.debug("ID000377 Trying to execute Custom Email Action for requestID [" + context.getRequestID() + "], accountName: [" + accountName + "] locally");
                context.setRemote(false);
                service = localService;
            }
        }
        return service.execute(context);
    }

    /**
     * Needs both the global remote-execution setting and a non-empty account name, so a null or
     * empty name always selects the local manager.
     */
    private boolean isRemote(final String accountName) {
        return configurationMgr.isAasRemoteExecutionEnabled() && !StringUtils.isEmpty(accountName);
    }

    /**
     * Only the remote branch changes the context: it sets a new random request ID, the account and
     * the remote flag, which the execute methods then read. A call with remote execution off or
     * with no discovered URI returns localService and leaves the context as it was.
     */
    private ActionManager getManager(final String accountName, final ActionEnum action, final ActionContext context, final EntityContextMarker marker) {
        if (isRemote(accountName)) {
            String uri = serviceDiscovery.discover(accountName, action, configurationMgr.getAasServiceDiscoveryHostName(),
                    configurationMgr.getAasServiceExecutionHostName(), configurationMgr.getAasDiscoveryAclToken());
            // A null or empty URI from discovery means remote execution is disabled for this
            // account and action, so the local manager is used.
            if (StringUtils.isEmpty(uri)) {
                logger.info("ID000377 Remote Action service execution is disabled for account [" + accountName + "], action [" + action + "]");
                return localService;
            }
            ActionManager remoteService = ActionManagerFactory.newActionManager(uri, configurationMgr.getAasReadTimeoutMillis(),
                    configurationMgr.getAasMaxServiceRetry(), configurationMgr.getAasServiceAclToken());
            context.setRequestID(UUID.randomUUID().toString());
            context.setAccount(accountName);
            context.setRemote(true);
            logger.debug("ID000377 Trying to execute Remote Action [" + action + "] for account [ " + accountName + "], requestID [" + context.getRequestID() + "] on " + uri);
            return remoteService;
        } else {
            return localService;
        }
    }

    /**
     * Entry names are relative to scriptfolder. For example, run.sh becomes "run.sh" and lib/a.jar
     * becomes "lib/a.jar".
     */
    private void zipFolder(String scriptfolder, File zipFile) throws IOException {
        // A FileNotFoundException is logged and not rethrown, which can leave an incomplete
        // archive behind. Other IOExceptions propagate to executeCustomAction.
        ZipOutputStream zipOut = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(zipFile);
            zipOut = new ZipOutputStream(fos);
            // An empty starting path makes the direct children of scriptfolder top-level entries.
            addFolderToZip("", scriptfolder, zipOut);
            zipOut.flush();
        } catch (FileNotFoundException e) {
          logger.error("ID000377 Trying to compress invalid file [" + scriptfolder + "]", e);
        }
        finally {
            // Closing the ZipOutputStream writes the zip's central directory and also closes fos,
            // so the second close has no further effect.
            try {
                if (zipOut != null) {
                    zipOut.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                logger.error("ID000377 Error in closing File Stream", e);
            }
        }
    }

    /**
     * Returns without adding anything for a folder named logs, at any depth, including the root
     * itself. An empty folder becomes one directory entry. Otherwise each child goes to
     * addFileToZip, which calls back here for subfolders with the longer path.
     */
    private void addFolderToZip(String path, String srcFolder, ZipOutputStream zip) throws IOException {
        File folder = new File(srcFolder);
        if (folder.getName().equals("logs")) {
            return;
        }
        // check for empty folder
        if (folder.list().length == 0) {
            addFileToZip(path, srcFolder, zip, true);
        } else {
            for (String fileName : folder.list()) {
                addFileToZip(path, srcFolder + "/" + fileName, zip, false);
            }
        }
    }

    /**
     * The flag is true only when srcFile is an empty folder; false means a child that still has to
     * be checked for being a directory or a file.
     */
    private void addFileToZip(String path, String srcFile, ZipOutputStream zip, boolean flag) throws IOException {
        File folder = new File(srcFile);
        // Prefix is empty for top-level files, otherwise the parent path plus "/", e.g.
        // "lib" gives "lib/".
        String s = StringUtils.isEmpty(path) ? "" : path + "/";
        String inputName = s + folder.getName();
        if (flag) {
            // An empty subfolder lib is reached with path "lib" and becomes entry "lib/". An empty
            // root folder named scripts is reached with an empty path, so inputName gives
            // "scripts/".
            zip.putNextEntry(new ZipEntry((StringUtils.isEmpty(path) ? inputName : path) + "/"));
        } else if (folder.isDirectory()) {
            // The child's prefixed name becomes the path for its own children, so a.jar inside lib
            // ends up as "lib/a.jar".
            addFolderToZip(inputName, srcFile, zip);
        } else {
            // Copies in 1024-byte chunks until read returns -1, so a zero-byte file still gets an
            // entry with no data.
            byte[] buf = new byte[1024];
            int len;
            try (FileInputStream in = new FileInputStream(srcFile)) {
                zip.putNextEntry(new ZipEntry(inputName));
                while ((len = in.read(buf)) > 0) {
                    zip.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Sets only configurationMgr and localService and leaves serviceDiscovery unset, unlike the
     * injected constructor, where all three fields are injected.
     */
    public ActionServiceFacade(IConfigurationManagerInternal configurationMgr, ActionManager localService) {
        this.configurationMgr = configurationMgr;
        this.localService = localService;
    }
}
