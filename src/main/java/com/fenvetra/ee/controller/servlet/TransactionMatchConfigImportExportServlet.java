/*
 * Serves export and import of transaction match configuration as XML for one application, driven
 * entirely by the request path. GET and POST both refuse agent users first. They then split and
 * URL-decode the URI with getURISplit, get the Application from it, and pass the path elements
 * from the fifth onward to parseRequestInfo, which yields the config type, entry point type,
 * component or scope name and config name. GET has the translator write that config to a temporary
 * file and streams it back as a download; POST imports one uploaded multipart file inside the
 * container UserTransaction. Once the path has been split, each request reports its duration to
 * telemetry under an API chosen by isEntryPointType.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.trackingservice.api.PublicAPI;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IEntryMatchPointConfigManagerInternal;
import com.fenvetra.ee.controller.config.xml.ConfigXmlTranslator;
import com.fenvetra.ee.controller.config.xml.ConfigXmlTranslator.EntryPointType;
import com.fenvetra.ee.controller.config.xml.ConfigXmlTranslator.RequestInfo;
import com.fenvetra.ee.controller.config.xml.ConfigXmlTranslator.TransactionConfigType;
import com.fenvetra.ee.controller.servlet.exceptions.ServletPermissionException;
import com.fenvetra.ee.util.io.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.interceptor.Interceptors;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.EnumUtils;

@Interceptors(GuiceInterceptor.class)
public class TransactionMatchConfigImportExportServlet extends AConfigImportExportServlet
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(TransactionMatchConfigImportExportServlet.class.getName());
    private static final String FILE_EXTENSION = ".xml";
    @EJB
    private IEntryMatchPointConfigManagerInternal matchConfigManager;
    @EJB
    private IApplicationComponentManagerInternal appComponentManager;
    @EJB
    private IApplicationManagerInternal appManager;

    /**
     * Builds the ConfigXmlTranslator for each request; the public no-arg constructor takes it from
     * the Guice injector, while tests pass one to the package-private constructor.
     */
    private TransactionMatchConfigXmlTranslatorCreator transactionMatchConfigXmlTranslatorCreator;
    /**
     * Container-injected UserTransaction that doPostInternal begins and commits itself around the
     * import, rolling it back on failure.
     */
    @Resource
    private UserTransaction txn;

    public TransactionMatchConfigImportExportServlet(){
        this(GuiceEJBInjectorHolder.getInjector().getInstance(TransactionMatchConfigXmlTranslatorCreator.class));
    }

    @VisibleForTesting
    TransactionMatchConfigImportExportServlet(TransactionMatchConfigXmlTranslatorCreator transactionMatchConfigXmlTranslatorCreator){
        this.transactionMatchConfigXmlTranslatorCreator = transactionMatchConfigXmlTranslatorCreator;
    }

    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Agent users are refused before any parsing, so these requests send no telemetry and
        // reach neither the translator nor the file system.
        if(UserLoginContext.isAgentUser()) {
            throw new ServletPermissionException("The current user is not authorized to perform this action");
        }
        doGetInternal(req, resp);
    }


    protected void doGetInternal(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Taken before any work, so the reported duration covers parsing, export and streaming.
        final long startTime = System.currentTimeMillis();
        // Stays null until the path has been split and checked; the finally block sends telemetry
        // only when it is set.
        PublicAPI api = null;
        File file = null;
        try {
            String[] uriSplit = getURISplit(req.getRequestURI());
            Application application = getApplicationFromURI(uriSplit);
            // Drops the first four split elements: for
            // "/controller/rest/applications/app0/transactionmatchconfig/custom" these are the
            // leading empty string and three segments, leaving "app0", "transactionmatchconfig",
            // "custom".
            String[] newUriSplit = new String[uriSplit.length - 4];
            System.arraycopy(uriSplit, 4, newUriSplit, 0, uriSplit.length - 4);

            // This only selects which telemetry API is recorded; parseRequestInfo does the real
            // parsing.
            boolean isEntryPointType = isEntryPointType(newUriSplit);
            if (isEntryPointType) {
                api = PublicAPI.EXPORT_A_TRANSACTION_DETECTION_RULE_FOR_AN_ENTRY_POINT_TYPE;
            } else {
                api = PublicAPI.EXPORT_TRANSACTION_DETECTION_RULES_FOR_ALL_ENTRY_POINT_TYPES;
            }
            RequestInfo requestInfo = parseRequestInfo(newUriSplit);
            // The false argument is the overwrite flag, which only matters for import.
            ConfigXmlTranslator translator = transactionMatchConfigXmlTranslatorCreator.getTransactionMatchConfigXmlTranslator(getServletContext(), application, false);

            // The name joins the config type name, the current milliseconds and ".xml". As a
            // relative path it is created in the process working directory, and it also becomes
            // the download file name. If the file already exists, the ServletException thrown here
            // is wrapped again by the generic catch.
            file = new File(requestInfo.getConfigType().getName() + System.currentTimeMillis() + FILE_EXTENSION);
            if (!file.createNewFile()) {
                throw new ServletException("Cannot create a temp file on the server.");
            }
            translator.exportTransactionMatchConfig(requestInfo, file);
            // setting the headers which tell the browser to download the file
            resp.setContentType("application/x-download");
            resp.setHeader("Content-Disposition", "attachment; filename=" + file.getName());
            // Reads the exported file into the response stream, so the file must still exist here;
            // the finally block deletes it only afterwards.
            FileUtil.transferContent(resp.getOutputStream(), new FileInputStream(file), 4096);
        } catch (IllegalArgumentException e) {
            logger.log(Level.WARNING, "Could not get the requested config. Bad request", e);
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
            return;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Could not get the requested config", e);
            throw new ServletException(e);
        } finally {
                // Removal is attempted on success and failure alike; the result of delete is not
                // checked.
                if (file != null) {file.delete();
                }
                // Telemetry is sent even when the export failed, with the time elapsed since
                // startTime.
                if (api != null) {
                    TrackingServiceHelper.sendTelemetryEvents(api, System.currentTimeMillis() - startTime);
                }
        }
    }


    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // This is the same agent-user gate as in doGet; it runs before the multipart body is read.
        if(UserLoginContext.isAgentUser()) {
            throw new ServletPermissionException("The current user is not authorized to perform this action");
        }
        doPostInternal(req, resp);

    }

    protected void doPostInternal(HttpServletRequest req, HttpServletResponse resp) throws ServletException {
        long startTime = System.currentTimeMillis();
        PublicAPI api = null;
        try {
            String[] uriSplit = getURISplit(req.getRequestURI());
            String[] newUriSplit = new String[uriSplit.length - 4];
            System.arraycopy(uriSplit, 4, newUriSplit, 0, uriSplit.length - 4);

            boolean isEntryPointType = isEntryPointType(newUriSplit);
            if (isEntryPointType) {
                api = PublicAPI.IMPORT_A_TRANSACTION_DETECTION_RULE_FOR_AN_ENTRY_POINT_TYPE;
            } else {
                api = PublicAPI.IMPORT_TRANSACTION_DETECTION_RULES_FOR_ALL_ENTRY_POINT_TYPES;
            }
            FileItem fileItem = getFileItem(req);
            Application application = getApplicationFromURI(uriSplit);
            // Overwrite is on only for the value "true" in any letter case; an absent parameter or
            // any other value leaves it false.
            String parameter = req.getParameter("overwrite");
            boolean isOverWrite = false;
            if(parameter != null && parameter.equalsIgnoreCase("true")){
                isOverWrite = true;
            }
            RequestInfo requestInfo = parseRequestInfo(newUriSplit);
            ConfigXmlTranslator translator = transactionMatchConfigXmlTranslatorCreator.getTransactionMatchConfigXmlTranslator(getServletContext(), application, isOverWrite);
            // The transaction begins only after all parsing, so failures up to this point leave no
            // transaction and the catch skips the rollback.
            txn.begin();
            StringBuilder sb = new StringBuilder(500);
            // The translator appends its text to sb, which is printed to the response only after
            // the commit succeeds.
            translator.importTransactionConfig(requestInfo, fileItem, sb);
            txn.commit();
            resp.getWriter().print(sb);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Could not import the transaction config.", e);
            try {
                // Rolls back only when a transaction is associated. If the rollback itself fails,
                // that error is thrown in place of the original, which then appears only in the
                // log.
                if (txn.getStatus() != Status.STATUS_NO_TRANSACTION) {
                    txn.rollback();
                }
            } catch (Exception e2) {
                logger.log(Level.WARNING, "Could not rollback the transaction.", e2);
                throw new ServletException(e2);
            }
            throw new ServletException(e);
        }finally{
            // Sends telemetry on success and failure, as in doGetInternal.
            if(api != null) {
                TrackingServiceHelper.sendTelemetryEvents(api, System.currentTimeMillis() - startTime);
            }
        }
    }

    /**
     * Parse the URI split to get the details of the request.
     * @param uriSplit : Request URI split into array using the "/" as the separator. Eg "/controller/rest/applications/app0/transactionmatchconfig/..this.."
     * @return : Request details
     */
    public static RequestInfo parseRequestInfo(String[] uriSplit) {
        TransactionConfigType configType = null;
        // determine the type of config type first. The subsequent path items after this item will determine further details.
        int indexOfType = 0;
        // Finds the first non-empty element that TransactionConfigType.fromName accepts.
        // indexOfType ends at its position, or at the array length when nothing matches.
        for (String type: uriSplit) {
            if (!StringUtils.isEmpty(type)) {
                configType = TransactionConfigType.fromName(type);
                if (configType != null) {
                    break;
                }
            }
            indexOfType ++;
        }
        // If no element names a config type, an IllegalArgumentException is thrown, which
        // doGetInternal answers with 400.
        if (configType == null) {
            throw new IllegalArgumentException("Unsupported URI since it does not contain the transaction config type in it.");
        }
        // Splits the other elements around the type: for [A, T, B, C] with T the type, beforeType
        // is [A] and afterType is [B, C].
        List<String> beforeType = new ArrayList<String>();
        List<String> afterType = new ArrayList<String>();
        for(int i =0;i < indexOfType; i++){
            beforeType.add(uriSplit[i]);
        }
        for(int i =indexOfType+1;i<uriSplit.length;i++){
            afterType.add(uriSplit[i]);
        }
        String componentOrScopeName = null;
        EntryPointType entryPointType = null;
        String configName = null;
        switch (configType) {
            case CUSTOM:
                // For CUSTOM, the first element before the type is the entry point type if
                // fromName accepts it unchanged, with no lowercasing. Otherwise it becomes the
                // component or scope name, and the next element, if any, is tried as the entry
                // point type; that one stays null without error when it does not match.
                if(!beforeType.isEmpty()){
                    String entryPointTypeStr = beforeType.get(0);
                    entryPointType = EntryPointType.fromName(entryPointTypeStr);
                    if (entryPointType == null) { //some other name so its the component/scope name
                        componentOrScopeName = beforeType.remove(0);
                        if(!beforeType.isEmpty()){
                            entryPointType = EntryPointType.fromName(beforeType.remove(0));
                        }
                    } else {
                        beforeType.remove(entryPointTypeStr);
                    }
                }
                // The first element after the type is used only when nothing before the type gave
                // an entry point type. It is lowercased and must match, or the request fails.
                if (!afterType.isEmpty() && entryPointType == null) {
                    String entryPointTypeStr = afterType.get(0);
                    entryPointType = EntryPointType.fromName(entryPointTypeStr.toLowerCase());
                    if (entryPointType == null) {
                        throw new IllegalArgumentException("Unknown transaction entry point type specified: " + entryPointTypeStr);
                    }
                    afterType.remove(entryPointTypeStr);
                }
                break;
            // AUTO and EXCLUDE take the first element before the type as the component or scope
            // name without checking it. The first element after the type, when present, must be a
            // known entry point type.
            case AUTO:
            case EXCLUDE:
                if(!beforeType.isEmpty()){
                    componentOrScopeName = beforeType.remove(0);
                }
                if (!afterType.isEmpty()) {
                    String entryPointTypeStr = afterType.remove(0);
                    entryPointType = EntryPointType.fromName(entryPointTypeStr.toLowerCase());
                    if (entryPointType == null) {
                        throw new IllegalArgumentException("Unknown transaction entry point type specified: " + entryPointTypeStr);
                    }
                }
                break;
            // Any other config type that fromName accepts is rejected here.
            default:
                throw new IllegalArgumentException("URL does not contain a valid config type: (custom/auto/exclude)");
        }
        // reached the end. Now get the config name if it is present.
        if (entryPointType != null && !afterType.isEmpty()) {
            configName = afterType.remove(0);
            while(!afterType.isEmpty()){
                configName = configName + "/" + afterType.remove(0);
            }
        }
        return new RequestInfo(configType, entryPointType, componentOrScopeName, configName);
    }

    private FileItem getFileItem(HttpServletRequest req) throws FileUploadException {
        FileItemFactory factory = new DiskFileItemFactory();
        ServletFileUpload upload = new ServletFileUpload(factory);
        // Caps each uploaded file at 104857600 bytes; a larger file makes parseRequest throw, and
        // doPostInternal wraps that error.
        upload.setFileSizeMax(104857600L);
        // size of file in bytes
        List<FileItem> items = upload.parseRequest(req);

        // First check if we have only one item . It should because we only upload 1 file at a time.
        FileItem fileItem;
        // A single part is taken as the file; with more parts, the one at index 1 is used whatever
        // the other parts hold.
        if(items.size() == 1){
            // get the first item from the list
             fileItem = items.get(0);
        }else{
            // otherwise the file is taken from the second item
            fileItem = items.get(1);

        }
        return fileItem;
    }

    /**
     * Split the URI passed to us by the web server using "/" and URL-decode each part.
     *
     * @param uri
     * @return the decoded URI parts
     * @throws java.io.IOException
     */
    public static String[] getURISplit(String uri) throws IOException {
        // Null or empty input returns an empty array without splitting.
        if(StringUtils.isEmpty(uri)) {
            return new String[0];
        }
        // String.split keeps the leading empty string from a leading "/" and drops trailing empty
        // strings, so "/a/b%20c/" gives "", "a", "b c" after decoding.
        String[] tempArray = uri.split("/");
        List<String> finalArray = new LinkedList<String>();
        for(String tempStr : tempArray) {
            // Each element is decoded after splitting, so an encoded slash (%2F) stays inside one
            // element and adds no split.
            finalArray.add(URLDecoder.decode(tempStr, "UTF-8"));
        }
        return finalArray.toArray(new String[finalArray.size()]);
    }

    /**
     * helper method that checks for use of entrytype in URI.
     * @param candidates URI split into applicationId onwards. eg: "/controller/rest/applications/app0/transactionmatchconfig/reallyCool/custombyrule/webservice/test"
     *                   results in "/reallyCool/custombyrule/webservice/test"
     * @return true if any candidate names an entry point type
     */
    private boolean isEntryPointType(String[] candidates) {
        if (candidates == null || candidates.length == 0) return false;
        for(String candidate : candidates){
            // Compares the uppercased candidate with the EntryPointType constant names through
            // EnumUtils, skipping empty elements; a single match anywhere in the path returns
            // true.
            if (!candidate.isEmpty() && EnumUtils.isValidEnum(EntryPointType.class, candidate.toUpperCase())) {
                return true;
            }
        }
        return false;
    }
}
