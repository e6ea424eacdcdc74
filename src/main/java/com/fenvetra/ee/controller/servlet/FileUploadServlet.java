/*
 * Serves file downloads and uploads for the controller, choosing a handler from the "action"
 * request parameter. GET sends a zip of controller logs, a stored zip for an app agent operation,
 * a stored crash log file, or, with no action, the content of a database FileEntity found by
 * fileId. POST stores an uploaded operation zip under its operation id, saves crash log files into
 * a per-crash directory and replies with XML links to them, or writes a multipart upload into a
 * FileEntity, optionally updating a task definition from it. Database writes run inside the
 * injected UserTransaction. Crash downloads read back the file_N keys that the crash upload puts
 * into the properties it hands to the event file manager.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.apm.agentoperation.AgentOperationService;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.IdentityType;
import com.fenvetra.ee.controller.api.dto.AppAgentOperation;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.Identity;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.api.dto.TaskDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.api.services.model.IUserManager;
import com.fenvetra.ee.controller.beans.ControllerManagerBean;
import com.fenvetra.ee.controller.beans.agent.event.EventFileManager;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IFileManagerInternal;
import com.fenvetra.ee.controller.beans.model.ITaskDefinitionManagerInternal;
import com.fenvetra.ee.controller.config.xml.ILoggerWrapper;
import com.fenvetra.ee.controller.config.xml.TaskDefinitionMetaData;
import com.fenvetra.ee.controller.config.xml.TaskDefinitionReader;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.FileEntity;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.compress.ACompressedFile;
import com.fenvetra.ee.util.io.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceUnit;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.UserTransaction;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.CompareToBuilder;

public class FileUploadServlet extends HttpServlet implements Servlet
{
    /**
     * POST action value that sends a multipart upload to updateTaskDefinition instead of plain
     * file storage.
     */
    public static final String UPDATE_TASK_ACTION = "updateTask";
    /**
     * GET action value for the controller log archive; the comparison in doGet ignores case.
     */
    public static final String CONTROLLER_LOGS = "controller_logs";
    /**
     * Request parameter holding the numeric operation id; getSummaryAppAgentOperation reads it for
     * both the GET and the POST operation handlers.
     */
    public static final String OPERATION_ID = "operation-id";

	static final long serialVersionUID = 1L;

    /**
     * @see #sendControllerLogs(HttpServletRequest, HttpServletResponse)
     */
    private static final long SERVER_LOGS_DOWNLOAD_LIMIT_BYTES = 100 * 1024 * 1024;

    /**
     * Checks access for each fileId before a download or upload, and streams uploaded content into
     * the stored file.
     */
    @EJB
    private IFileManagerInternal fileManagerInternal;
    
    /**
     * Used only by sendFile to open a short-lived EntityManager for one read, which is closed in
     * that method's innermost finally block.
     */
    @PersistenceUnit(unitName = "controller_pu")
    private EntityManagerFactory entityManagerFactory;

    @EJB
    private ITaskDefinitionManagerInternal taskDefinitionMgr;

    @EJB
    private IApplicationDiagnosticDataManagerInternal addMgr;

    @EJB
    private IApplicationComponentManagerInternal acMgr;

    @EJB
    private IConfigurationManager configMgr;

    @EJB
    private IUserManager userMgr;

    @EJB
    private IAccountManager accountMgr;

    @EJB
    private IEventManagerInternal eventMgr;

    /**
     * Filled lazily by getAgentOperationService and stays null until the first operation lookup.
     */
    private AgentOperationService agentOperationService;

    private final Logger logger = Logger.getLogger(FileUploadServlet.class.getName());
    
    // the annotation takes care of initializing
    @Resource
    private UserTransaction txn;

    /**
     * Passes TaskDefinitionReader messages to the servlet logger: plain messages at INFO, messages
     * with an exception at WARNING.
     */
    private final ILoggerWrapper iLogger = new ILoggerWrapper()
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public void log(String message)
        {
            logger.info(message);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void log(String message, Exception e)
        {
            logger.log(Level.WARNING, message, e);
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(ServletConfig arg0) throws ServletException
    {
        // Must run first, because GenericServlet keeps the config that getServletContext later
        // returns to updateTaskDefinition.
        super.init(arg0);
        
        File appAgentOperationLogsDir = KAppServerConstants.getAppAgentOperationLogsDir();
        // Creates the operation log directory at startup so operation uploads have a place to
        // write; mkdir creates only the last path element.
        if (!appAgentOperationLogsDir.exists())
        {
            appAgentOperationLogsDir.mkdir();
        }
    }

    /**
     * {@inheritDoc}
     */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
	    // A null action means a FileEntity download. A non-null action that matches none of the
	    // three values writes nothing, leaving an empty response with the default status.
	    String action = request.getParameter("action");
	    if (action != null)
	    {
	        if (action.equalsIgnoreCase(CONTROLLER_LOGS))
	        {
	            sendControllerLogs(request, response);
	        }
            else if (action.equalsIgnoreCase("app_agent_operation"))
	        {
	            try
                {
                    // ServerException from the operation lookup is wrapped so doGet only throws
                    // servlet and I/O exceptions.
                    sendAppAgentLogs(request, response);
                } catch (ServerException e)
                {
                    throw new ServletException("Unable to get the operation", e);
                }
	        }
	        else if (action.equalsIgnoreCase("jcdl"))
	        {
	            sendAgentCrashLog(request, response);
	        }
	    }
	    else
	    {
    	    // With no action, the request is treated as a download of a stored FileEntity
    	    // identified by the fileId parameter.
    	    sendFile(request, response);
	    }
	}

    /**
     * Resolves the operation, builds a download name and streams the stored zip named by operation
     * id. A failed lookup answers 500 with a message instead of throwing, while a missing zip file
     * becomes a ServletException.
     */
    private void sendAppAgentLogs(HttpServletRequest request, HttpServletResponse response) throws ServletException, ServerException, IOException
    {
        AppAgentOperation summaryOp;
        try
        {
            summaryOp = getSummaryAppAgentOperation(request);
        }
        catch (ServletException e)
        {
            logger.log(Level.WARNING, "Unable to fetch app agent thread dump with id " + request.getParameter(OPERATION_ID));
            response.setStatus(500);
            response.getWriter().print("Could not retrieve agent log. It may have been deleted.");
            return;
        }
        String nodeName = acMgr.getApplicationComponentNodeNameById(summaryOp.getApplicationComponentNodeId());
        String fileName;
        // Thread dumps are named from the node and the operation start time. Other operations use
        // an optional description prefix, the node name and the current time. Spaces become
        // underscores, e.g. description "Heap Dump", node "node 1", time 12345 give
        // "Heap_Dump_node_1_12345.zip".
        if (summaryOp.getOperationName().equals("OPERATION_THREAD_DUMP"))
        {
            fileName = ("AppDynamics_ThreadDump_Of_Node_" + nodeName+ "_" + summaryOp.getStartTime() + ".zip").replaceAll(" ", "_");
        }
        else
        {
            fileName = ((StringUtils.isEmpty(summaryOp.getDescription())? "" : (summaryOp.getDescription() +"_")) + nodeName+ "_" + ClockUtils.getCurrentTime() + ".zip").replaceAll(" ", "_");
        }
        try
        {
            File appAgentOperationLogsDir = KAppServerConstants.getAppAgentOperationLogsDir();
            // The stored name depends only on the id, matching what uploadAppAgentOperationFile
            // writes; id 42 maps to 42.zip.
            File logFile = new File(appAgentOperationLogsDir, summaryOp.getId()+ ".zip");
            if (!logFile.exists()) 
            {
                throw new ServletException("No file corresponding to the operation with id " + summaryOp.getId());
            }
            sendZipFile(response, logFile, fileName);
        }
        catch (Exception e)
        {
            // Also catches the ServletException thrown above for a missing file, so that one
            // reaches the caller wrapped a second time.
            throw new ServletException("Failed to send the specified Agent log files", e);
        }
    }

    private AppAgentOperation getSummaryAppAgentOperation(
            HttpServletRequest request) throws ServletException
    {
        String operationIdStr = request.getParameter(OPERATION_ID);
        if(StringUtils.isEmpty(operationIdStr))
        {
            throw new ServletException("operation-id is not specified");
        }
        // A non-numeric id makes new Long throw NumberFormatException, not ServletException, so it
        // passes the ServletException catch in sendAppAgentLogs.
        long operationId = new Long(operationIdStr);
        AppAgentOperation summaryOp;
        try
        {
            summaryOp = getAgentOperationService().getAppAgentOperationSummaryById(operationId);
        } catch (ServerException e)
        {
            throw new ServletException("Error in retrieving operation ", e); 
        }
        // A null summary becomes a ServletException, so callers can rely on a non-null result.
        if(summaryOp == null)
        {
            throw new ServletException("No operation corresponding to the id: "+ operationId); 
        }
        return summaryOp;
    }

	private void sendFile(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
        // getFileId turns a missing or non-numeric parameter into a ServletException before any
        // access check or transaction.
        long fileId = getFileId(request.getParameter("fileId"));
        try
        {
            // Access is checked before the transaction opens; any failure becomes a
            // ServletException and nothing is sent.
            fileManagerInternal.checkFileAccess(fileId);
        }
        catch (Exception e)
        {
            throw new ServletException(e);
        }
	    
        try
        {
            // The transaction only brackets the read, and the finally block below ends it with
            // rollback, not commit, on every path.
            txn.begin();
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "", e);
            throw new ServletException("Failed to load the file id : "  + fileId , e);
        }
        
        // Opened after the transaction begins and closed in the innermost finally, so it is closed
        // even when the rollback throws.
        EntityManager entityManager = entityManagerFactory.createEntityManager();
        
        try
        {
        FileEntity file = entityManager.find(FileEntity.class, fileId);
        // Headers are set before any content is copied, because they must go out ahead of the body
        // bytes.
        response.setContentType("application/x-download");
        response.setHeader("Content-Disposition", "attachment; filename=" + file.getName());
            try
            {
                // Copying the content can throw SQLException, which is wrapped with the file id
                // for the caller.
                file.copyContentToStream(response.getOutputStream());
            }
            catch (SQLException e)
            {
                throw new ServletException("Problem downloading file of id:"+ fileId, e);
            }
        }
        finally
        {
            try
            {
                // If rollback throws, its ServletException replaces any exception already leaving
                // the try block, as Java finally semantics dictate.
                txn.rollback();
            }
            catch (Exception e)
            {
                logger.log(Level.WARNING, "", e);
                throw new ServletException("Failed to load the file id : "  + fileId , e);
            }
            finally
            {
                entityManager.close();
            }
        }
	}

    /**
     * Adds controller and server log files to a zip archive which is then sent in the response.
     *
     * @param request the request with 'action' = 'controller_logs'
     * @param response the response
     * @throws ServletException if unable to stream the controller logs to zip file
     * @see #createLogsArchive(File, File)
     */
    private void sendControllerLogs(HttpServletRequest request, HttpServletResponse response) throws ServletException
    {
        // allow only system tenant and users
        if (configMgr.isControllerMultiTenant())
        {
            // In multi-tenant mode only USER identities whose current user is built-in get
            // through. In single-tenant mode this method makes no identity check.
            try
            {
                Identity identity = userMgr.getCurrentIdentity();
                if (!IdentityType.USER.equals(identity.getType()))
                {
                    throw new ServletException("Non USER identities are not allowed to view the controller logs");
                }
                if (!userMgr.getCurrentUser().isBuiltIn())
                {
                    throw new ServletException("Not allowed to view the controller logs");
                }
            }
            catch (ServerException e)
            {
                throw new ServletException(e);
            }
        }

        try
        {
            File controllerHomeDir = KAppServerConstants.getControllerHomeDir();
            // The temporary zip is created in the controller home directory and deleted after
            // sendZipFile returns.
            File logFile = File.createTempFile("controller-logs", ".zip", controllerHomeDir);

            File srcDir = ControllerManagerBean.getControllerLogsDir();
            // IllegalStateException is unchecked and not an IOException, so it passes the catch
            // below unwrapped.
            if (!srcDir.isDirectory())
            {
                throw new IllegalStateException("Unable to find logs directory");
            }

            createLogsArchive(logFile, srcDir);
            sendZipFile(response, logFile, "controller-logs.zip");
            logFile.delete();
        }
        catch (IOException e)
        {
            throw new ServletException("Failed to zip the controller logs", e);
        }
    }

    /**
     * Creates an archive for the JVM/Controller logs.  Includes JVM logs, database logs, and the
     * Server logs (up to a limit of {@link #SERVER_LOGS_DOWNLOAD_LIMIT_BYTES}).
     *
     * @param logFile the destination archive
     * @param srcDir the directory with JVM/Controller logs
     * @throws FileNotFoundException if unable to create the archive
     * @throws IOException if unable to create the archive
     */
    private static void createLogsArchive(File logFile, File srcDir) throws FileNotFoundException, IOException
    {
        // Copy jvm and database logs
        List<File> contents = new ArrayList<File>();
        // Keeps only regular files whose whole lower-cased name is jvm.log or database.log;
        // matches needs a full match, so "jvm.log.1" is left out.
        Collections.addAll(contents, srcDir.listFiles(new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return !new File(dir, name).isDirectory() && name.toLowerCase().matches("jvm\\.log|database\\.log");
            }
        }));

        // Copy server logs (limited as provided by the SERVER_LOGS_DOWNLOAD_LIMIT_BYTES)
        List<File> serverLogs = new ArrayList<File>();
        // Keeps regular files whose names start with server.log and do not end in lck, e.g.
        // "server.log_2" is kept and "server.log.lck" is dropped.
        Collections.addAll(serverLogs, srcDir.listFiles(new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return !new File(dir, name).isDirectory() &&
                        // starting with server.log
                        name.toLowerCase().matches("server\\.log.*") &&
                        // exclude active logs that are locked
                        !name.toLowerCase().matches("server\\.log.*lck");
            }
        }));

        // sort server logs: active logs first, then rolled over logs, newest first within each group
        Collections.sort(serverLogs, new Comparator<File>()
        {
            @Override
            public int compare(File o1, File o2)
            {
                // Sorts first by priority (0 before 1), then by lastModified with the arguments
                // swapped, so newer files come first. Example: server.log, server.log_1 modified
                // at 200 and server.log_2 at 100 sort in that order.
                return new CompareToBuilder()
                        .append(getPriorityValue(o1), getPriorityValue(o2))
                        .append(getLastModified(o2), getLastModified(o1))
                        .toComparison();
            }

            private long getLastModified(File o)
            {
                return o.lastModified();
            }

            private int getPriorityValue(File o)
            {
                // rolled over server logs come after the others (0<1)
                return o.getName().toLowerCase().startsWith("server.log_")? 1 : 0;
            }
        });

        // only include server logs up to some limit, starting with the most important ones
        int limitIndex = 0;
        // Adds sizes in sorted order and stops at the first file that would bring the total to or
        // past the limit; smaller files after it are not tried. Example with 100 MB: 60 MB, then
        // 90 MB, then 110 MB stops, so limitIndex is 2.
        long limitBytes = 0;
        while (limitIndex < serverLogs.size())
        {
            long currentBytes = serverLogs.get(limitIndex).length();
            if (limitBytes + currentBytes >= SERVER_LOGS_DOWNLOAD_LIMIT_BYTES)
            {
                break;
            }
            limitIndex++;
            limitBytes += currentBytes;
        }
        // The jvm and database logs in contents are always included and do not count toward the
        // byte limit.
        contents.addAll(serverLogs.subList(0, limitIndex));

        // The archive gets the jvm and database logs first, then the selected server logs in
        // sorted order.
        ACompressedFile.createArchive(logFile, srcDir, contents.toArray(new File[limitIndex]));
    }

    /**
     * Transfers the file content as part of the response as a ZIP file.
     *
     * @param response the response
     * @param file the zip file
     * @param fileName the name to attach to the file in the response
     * @throws IOException if unable to transfer the file
     * @throws FileNotFoundException if unable to transfer the file
     */
    private void sendZipFile(HttpServletResponse response, File file, String fileName)
            throws IOException, FileNotFoundException
    {
        // The caller's fileName goes into Content-Disposition as given, and 8 * 1024 = 8192 is
        // passed as the transfer's size argument.
        response.setContentType("application/zip");
        response.setHeader("Content-Disposition", "attachment; filename=" + fileName);
        FileUtil.transferContent(response.getOutputStream(), new FileInputStream(file), 8 * 1024);
    }

    /**
     * In multipart uploads the form field name carries the file id, e.g. field name "57" gives id
     * 57.
     */
    private long getFileId(FileItem fileItem) throws ServletException
    {
        String fieldName = fileItem.getFieldName();
        
        return getFileId(fieldName);
    }

    private long getFileId(String fileId)
            throws ServletException
    {
        try
        {
            // Any parse failure, including a null parameter, becomes a ServletException naming the
            // bad value, e.g. "Invalid file id: abc is specified"; the cause is not attached.
            return Long.parseLong(fileId);
        }
        catch (Exception e)
        {
            throw new ServletException("Invalid file id: " + fileId + " is specified");
        }
    }


    /**
     * {@inheritDoc}
     */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
	    String action = request.getParameter("action");
	    // Both special actions are matched ignoring case; every other request, with or without an
	    // action, takes the multipart path below.
	    if(action!=null && action.equalsIgnoreCase("app_agent_operation"))
	    {
            uploadAppAgentOperationFile(request, response);
	    }
        else if(action!=null && action.equalsIgnoreCase("jvmcrashupload"))
        {
            uploadAgentCrashLogFiles(request, response);
        }
	    else
	    {
        // Default path: parse the multipart request with a per-file limit of 200 * 1024 * 1024 =
        // 209715200 bytes.
        FileItemFactory factory = new DiskFileItemFactory();
        ServletFileUpload upload = new ServletFileUpload(factory);
        upload.setFileSizeMax(200 * 1024 * 1024);// 200 MB 
        try
        {
            FileItem fileItem;
            List<FileItem> items = upload.parseRequest(request);
            // One item is used directly; otherwise item 1 is taken. An empty list makes get(1)
            // throw, and the outer catch wraps that as a ServletException.
            if(items.size() == 1)
            {
                // use the only item in the list
                fileItem = items.get(0);
            }
            else
            {
                // when the request contains both form elements and values the first element in the list is for one of the form elements
                // and the second element is for the file item
                fileItem = items.get(1);
            }
            long fileId = getFileId(fileItem);
            // Access is checked against the id taken from the field name before anything is
            // written.
            fileManagerInternal.checkFileAccess(fileId);
            // A non-null action other than UPDATE_TASK_ACTION runs neither branch, and the success
            // message below is still written.
            if(action!=null)
            {
                if(action.equalsIgnoreCase(UPDATE_TASK_ACTION))
                {
                    updateTaskDefinition(fileId, fileItem);
                }
            }
            else
            {
                // A plain upload runs in its own transaction; any failure rolls back and is
                // rethrown to the outer catch, which logs and wraps it.
                txn.begin();
                try
                {
                    uploadFile(fileId, fileItem);
                    txn.commit();
                }
                catch (Exception e)
                {
                    txn.rollback();
                    throw e;
                }
            }
            // If all goes well, send something to the client
    		response.getWriter().println("File " + fileId + " was uploaded successfully");
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "", e);
            throw new ServletException(e);
        }
	    }
	}

    /**
     * Stores an uploaded zip for an existing operation, then may raise a runbook close event. The
     * operation lookup runs outside the try, so its ServletException reaches the caller as is;
     * later failures are logged and replaced by a generic ServletException.
     */
    private void uploadAppAgentOperationFile(HttpServletRequest request, HttpServletResponse response)
            throws ServletException 
    {
        AppAgentOperation summaryAppAgentOperation = getSummaryAppAgentOperation(request);
        long operationId = summaryAppAgentOperation.getId();
        File appAgentOperationLogsDir = KAppServerConstants.getAppAgentOperationLogsDir();


        try
        {
            
            if (!appAgentOperationLogsDir.exists())
            {
                appAgentOperationLogsDir.mkdir();
            }
            
            // Named by operation id, the same name sendAppAgentLogs reads; FileOutputStream below
            // truncates any earlier content of this file.
            File logFile = new File(appAgentOperationLogsDir, operationId + ".zip");
            if(!logFile.exists()) 
            {
                logFile.createNewFile();
            }
            
            FileItem fileItem;
            FileItemFactory factory = new DiskFileItemFactory();
            ServletFileUpload upload = new ServletFileUpload(factory);
            upload.setFileSizeMax(200 * 1024 * 1024);// 200 MB 
            List<FileItem> items = upload.parseRequest(request);
            if(items.size() == 1)
            {
                // use the only item in the list
                fileItem = items.get(0);
            }
            else
            {
                // when the request contains both form elements and values the first element in the list is for one of the form elements
                // and the second element is for the file item
                fileItem = items.get(1);
            }
            // The file is fully written before the event is created, so an event failure still
            // leaves the uploaded zip on disk.
            FileUtil.transferContent(new FileOutputStream(logFile), fileItem.getInputStream(), 8 * 1024);
            createRunBookEventIfNecessary(request, summaryAppAgentOperation);
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "", e);
            throw new ServletException("Failed to download the agent log");
        }
    }

    private void createRunBookEventIfNecessary(HttpServletRequest request,
            AppAgentOperation summaryAppAgentOperation) throws NumberFormatException, ServerException
    {
        // An event is considered only when action-guid is present together with event-guid or
        // rsd-guid. policy-id is then required, and a bad value throws NumberFormatException to
        // the caller.
        String actionGUID = request.getParameter("action-guid");
        String eventId = request.getParameter("event-guid");
        String rsdId = request.getParameter("rsd-guid");
        
        if ((!StringUtils.isEmpty(actionGUID) && !StringUtils.isEmpty(eventId)) || (!StringUtils.isEmpty(actionGUID) && !StringUtils.isEmpty(rsdId)))
        {
            long policyId = Long.parseLong(request.getParameter("policy-id"));
            long event = 0;
            long rsd = 0;
            
            // The literal text "null" counts as absent and leaves the id at 0, e.g. event-guid
            // "null" with rsd-guid "15" gives event 0 and rsd 15.
            if(!StringUtils.isEmpty(eventId) && !eventId.equals("null"))
            {
                event = Long.valueOf(eventId);
            }
            
            if(!StringUtils.isEmpty(rsdId) && !rsdId.equals("null"))
            {
                rsd = Long.valueOf(rsdId);
            }
            
            // Only thread dump operations produce a close event; any other operation name adds
            // nothing here.
            if(summaryAppAgentOperation.getOperationName().equals("OPERATION_THREAD_DUMP"))
            {
                ApplicationComponentNodeEntity applicationComponentNodeEntity = acMgr.getApplicationComponentNodeEntity(summaryAppAgentOperation.getApplicationComponentNodeId(), true, true);
                // The event owner is the application of the node's component, and the same
                // application id is also passed as the last argument.
                long appId = applicationComponentNodeEntity.getComponent().getApplication().getId();
                eventMgr.createRunBookCloseEvent(new EventOwner(EntityType.APPLICATION, appId), actionGUID, 
                                                summaryAppAgentOperation.getApplicationComponentNodeId(), summaryAppAgentOperation.getOperationName(), 
                                       event, EventType.THREAD_DUMP_ACTION_END, summaryAppAgentOperation.getId(), rsd, policyId, appId);
            }
            
        }
    }

	private void uploadFile(long fileId, FileItem fileItem) 
        throws SQLException, IOException
    {
	    // The upload is streamed from the item into the stored file for fileId; callers provide
	    // the surrounding transaction.
	    fileManagerInternal.uploadFileUsingStream(fileId, fileItem.getInputStream());
	}

	private void updateTaskDefinition(long fileId, FileItem fileItem)
	    throws Exception
	{
	    // The task definition is found by the uploaded file's id; none found raises
	    // IllegalOperationException before any parsing.
	    TaskDefinition taskDef = taskDefinitionMgr.getTaskDefinitionByFileId(fileId);
	    if(taskDef == null)
	    {
	        throw new IllegalOperationException("No task definition is present for file if : " + fileId);
	    }
	    // The reader needs the servlet context, so this only works after init has run.
	    TaskDefinitionReader reader = new TaskDefinitionReader(getServletContext(), iLogger);
	    TaskDefinitionMetaData definitions = null;
	    // The stream is closed in finally even when parsing fails; uploadFile later opens the item
	    // again through getInputStream.
	    InputStream inputStream = fileItem.getInputStream();
	    try 
	    {
	        definitions = reader.readTaskDefinitionMetaData(inputStream);
	    }
	    finally 
	    {
	        inputStream.close();
	    }
	    // Copies id and version from old properties to new ones with the same name, so matching
	    // properties keep their stored id and version; new names keep their own values.
	    setStateOnNewDefinitionsSameAsOldDefinitions(definitions.getInputPropertyDefinitions(), taskDef.getInputPropertyDefinitions());
	    setStateOnNewDefinitionsSameAsOldDefinitions(definitions.getOutputPropertyDefinitions(), taskDef.getOutputPropertyDefinitions());
	    taskDef.setInputPropertyDefinitions(definitions.getInputPropertyDefinitions());
	    taskDef.setOutputPropertyDefinitions(definitions.getOutputPropertyDefinitions());
	    taskDef.setCustomTaskHandler(definitions.getMetaData().getCustomTaskHandler());
        // The task definition update and the file content write share one transaction, so both
        // commit or both roll back.
        txn.begin();
        try
        {       
        	taskDefinitionMgr.updateTaskDefinition(taskDef);
            uploadFile(fileId, fileItem);
            txn.commit();
        }
        catch (Exception e)
        {
            txn.rollback();
            throw e;
        }
	    
	}
	
	private void setStateOnNewDefinitionsSameAsOldDefinitions(PropertyDefinition[] newDefintions, PropertyDefinition[] oldDefintions)
	{
	    // A null new array means there is nothing to match, so the old definitions are left
	    // untouched.
	    if(newDefintions == null)
	    {
	        return;
	    }
	    for (PropertyDefinition newDefinition : newDefintions)
        {
            PropertyDefinition oldDefintion = PropertyDefinition.getDefinition(oldDefintions, newDefinition.getName());
            if(oldDefintion != null)
            {
                newDefinition.setId(oldDefintion.getId());
                newDefinition.setVersion(oldDefintion.getVersion());
            }
        }
	}

    /**
     * Runs createLogsArchive from the command line against fixed local paths, without the servlet
     * container.
     */
    public static void main(String[] args) throws Exception
    {
        createLogsArchive(new File("/dev/workspace-appdynamics/controller-tmp/logs.zip"),
                new File("/dev/workspace-appdynamics/controller-tmp/logs"));
    }

    /**
     * Saves each uploaded file into a fresh crash directory, records names and node details as
     * properties, and replies with XML listing a download URL per file. Any failure is logged and
     * replaced by a generic ServletException.
     */
    private void uploadAgentCrashLogFiles(HttpServletRequest request, HttpServletResponse response)
		throws ServletException
    {
    	String appName = request.getParameter("jvmcrashappname");
        String tierName = request.getParameter("jvmcrashtiername");
        String nodeName = request.getParameter("jvmcrashnodename");
        String pid = request.getParameter("jvmcrashpid");
        String accountKey = request.getParameter("accountkey");        

        try
        {
			// The crash directory's name serves as the guid in the XML reply and as the first part
			// of each download's f value.
			EventFileManager eventFileManager = GuiceEJBInjectorHolder.getInjector().getInstance(EventFileManager.class);
			File crashSpecificDirectory = eventFileManager.getDirectoryForCrash();
			String subDirectoryName = crashSpecificDirectory.getName();
			
	        FileItemFactory factory = new DiskFileItemFactory();
	        ServletFileUpload upload = new ServletFileUpload(factory);
	        upload.setFileSizeMax(200 * 1024 * 1024);// 200 MB
	        
			List<FileItem> items = upload.parseRequest(request);
			int fileIdx = 0;
			Map<String, String> filesTransferred = new HashMap<String, String>(items.size());
			for (FileItem fileItem : items)
			{
				String sourceFileName = fileItem.getName();
				if (sourceFileName != null)
				{
					// Drops any client path up to the last separator of the server's platform,
					// e.g. "logs/crash.txt" on a server using '/' gives "crash.txt".
					int indexOfLastQual = sourceFileName.lastIndexOf(File.separatorChar);
					String fileName = (indexOfLastQual >= 0) ? sourceFileName.substring(indexOfLastQual+1) : sourceFileName;
					File targetFile = new File(crashSpecificDirectory, fileName);
					FileUtil.transferContent(new FileOutputStream(targetFile), fileItem.getInputStream(), 8 * 1024);
					// Keyed by the original name, so two items with the same source name leave one
					// entry; HashMap iteration order is unspecified.
					filesTransferred.put(sourceFileName, fileName);
				}
			}
			// Properties.setProperty rejects null values, so a missing app, tier, node or pid
			// parameter fails the request; accountKey is optional and guarded.
			Properties props = new Properties();
			props.setProperty("appName", appName);
			props.setProperty("tierName", tierName);
			props.setProperty("nodeName", nodeName);
			props.setProperty("PID", pid);
			if (accountKey != null)
			{
			    props.setProperty("accountKey", accountKey);
			}
			// file_N indices follow map iteration order. The map is unchanged between the two
			// loops, so index N in each XML url matches property file_N.
			fileIdx = 0;
			for (Map.Entry<String, String> nextMapEntry : filesTransferred.entrySet())
			{
				props.setProperty("file_" + Integer.toString(fileIdx++), nextMapEntry.getValue());
			}
			eventFileManager.createErrorLogPropertiesFile(crashSpecificDirectory, props);
			eventFileManager.deleteDirectoriesIfCapacityExceeded();
			StringBuilder xml = new StringBuilder();
			// Example reply line: source and target attributes escaped for XML, and url
			// "FileUploadServlet?action=jcdl&f=<guid><separator><index>"; the guid itself is not
			// escaped.
			xml.append("<").append("crashFileTransfers").append(" ").append("guid").append("=\"").append(subDirectoryName).append("\">\n");
			fileIdx = 0;
			for (Map.Entry<String, String> nextMapEntry : filesTransferred.entrySet())
			{
				xml.append("    <").append("crashFile").append(" ").append("source").append("=\"").append(StringEscapeUtils.escapeXml(nextMapEntry.getKey())).append("\" ").
					append("target").append("=\"").append(StringEscapeUtils.escapeXml(nextMapEntry.getValue())).append("\" ").
					append("url").append("=\"").append("FileUploadServlet").append("?").append("action").append("=").append("jcdl").append("&").append("f").append("=").
						append(subDirectoryName).append(File.separator).append(Integer.toString(fileIdx++)).append("\" ");
				xml.append("/>\n");
			}
			xml.append("</crashFileTransfers>\n");
			response.getWriter().print(xml.toString());
			logger.info("Crash dump file upload to controller complete.  Response:\n" + xml.toString());
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "", e);
            throw new ServletException("Failed to download the agent crash log");
        }
    	
    }
    
    /**
     * Reverses the XML url: splits f at its last separator into a directory under the crash logs
     * directory and a file index, then looks up file_<index> in errorLog.properties. For example,
     * "abc/1" reads key file_1 in crashLogsDir/abc. Returns null when the path leaves a directory
     * or when any step throws.
     */
    private File locateCrashLogFile(String downloadPropFileValue)
    {
    	// Log file locations are stored like so: <GUID dir>/<File index>.
    	// File index is meaningless outside of this context, so must retrieve the original log file name from the log properties file named 'errorLog.properties' within the containing GUID directory.
    	File foundFile = null;
    	try
    	{
        	// With no separator, lastIndexOf gives -1, the index parses from the whole value, and
        	// substring(0, -1) throws; the catch below then leaves null.
        	int indexOfLastSlash = downloadPropFileValue.lastIndexOf(File.separatorChar);
        	int fileIndex = Integer.parseInt(downloadPropFileValue.substring(indexOfLastSlash+1));
        	File crashLogsDir = KAppServerConstants.getAppAgentCrashLogsDir();
        	File directory = new File(crashLogsDir, downloadPropFileValue.substring(0, indexOfLastSlash));
        	// Canonical-path check: a directory part with ".." segments that resolves outside the
        	// crash logs directory yields null.
        	if (!isInsideDirectory(crashLogsDir, directory))
        	{
        		return null;
        	}
        	File propsFile = new File(directory, "errorLog.properties");
        	Properties crashProps = new Properties();
        	InputStream propsInputStream = new FileInputStream(propsFile);
        	crashProps.load(propsInputStream);
        	propsInputStream.close();
        	String fileName = crashProps.getProperty("file_" + Integer.toString(fileIndex));
        	if (fileName != null)
        	{
        		File candidate = new File(directory, fileName);
        		// The same check is applied to the stored file name, so only files inside the
        		// crash directory are returned.
        		if (isInsideDirectory(directory, candidate))
        		{
        			foundFile = candidate;
        		}
        	}
    	}
    	catch (Exception e)
    	{
    		// Logger.throwing records the exception at FINER level, so with default logging these
    		// failures are not shown.
    		logger.throwing(this.getClass().getName(), "locateCrashLogFile", e);
    	}
    	return foundFile;
    }

    /**
     * Canonical paths resolve "." and ".." and symbolic links. The trailing separator stops a
     * sibling such as "/logs2" from counting as inside "/logs".
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException
    {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }
    
    /**
     * Never throws: exceptions are logged at FINER and the client gets whatever was already
     * written. Plain-text messages are sent with the default status.
     */
    private void sendAgentCrashLog(HttpServletRequest request, HttpServletResponse response)
    {
    	try
    	{
	    	String downloadFileProp = request.getParameter("f");
	    	if (downloadFileProp == null)
	    	{
	    		response.getWriter().print(String.format("%s action does not define %s parameter", "jcdl", "f"));
	    	}
	    	else
	    	{
	    		File crashLogFile = locateCrashLogFile(downloadFileProp);
	    		if (crashLogFile == null)
	    		{
	    			response.getWriter().print(String.format("Cannot locate crash log file specified by %s", downloadFileProp));
	    		}
	    		else if (!crashLogFile.exists())
	    		{
	    			response.getWriter().print(String.format("Crash log file %s does not exist", crashLogFile.getName()));
	    		}
	    		else
	    		{
	                // Sent as a text/plain attachment under the stored file name, with 8192 passed
	                // as the transfer's size argument.
	                response.setContentType("text/plain");
	                response.setHeader("Content-Disposition", "attachment; filename=" + crashLogFile.getName());
	                FileUtil.transferContent(response.getOutputStream(), new FileInputStream(crashLogFile), 8 * 1024);
	                logger.info(String.format("Crash dump file %s download complete.", crashLogFile.getAbsolutePath()));
	    		}
	    	}
    	}
    	catch (Exception e)
    	{
    		logger.throwing(this.getClass().getName(), "sendAgentCrashLog", e);
    	}    		
    }

    /**
     * Fetched from the Guice injector on first use and then reused from the field by this servlet
     * instance.
     */
    private AgentOperationService getAgentOperationService()
    {
        if(agentOperationService == null)
        {
			agentOperationService =  GuiceEJBInjectorHolder.getInjector().getInstance(AgentOperationService.class);
        }
        return agentOperationService;
    }
}
