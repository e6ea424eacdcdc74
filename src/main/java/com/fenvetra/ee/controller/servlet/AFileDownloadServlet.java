package com.fenvetra.ee.controller.servlet;

import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.util.javaspecific.collections.ADConcurrentHashMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Hex;

/**
 * Base servlet for downloading agent files from the Controller.
 *
 */
abstract class AFileDownloadServlet extends HttpServlet implements Servlet
{
    /** The logger */
    private static final Logger logger = Logger.getLogger(AFileDownloadServlet.class.getName());

    /**
     * The download agent binary request where it is encoded in the URI.  The filename for the
     * download is computed from other parameters in the request.
     */
    public static final String DOWNLOAD_AGENT_BINARY = "downloadAgent";

    /**
     * The download Windows MSI install requests, where the file name for the
     * download is part of the URI.
     */
    public static final String DOWNLOAD_WIN_INSTALL  = "downloadWinInstall";

    /** The action for the checksum for the agent to be downloaded and to be checked against the file that is downloaded **/
    public static final String GET_AGENT_BINARY_CHECKSUM = "getCheckSum";

    /** The name of the version argument */
    public static final String VERSION_ARGUMENT = "agentVersion";

    /** The name of the agent name argument */
    public static final String AGENT_NAME_ARGUMENT = "agentName";

    /** The name of the classifier argument */
    public static final String CLASSIFIER_ARGUMENT = "classifier";

    /** The name of the file suffix argument */
    public static final String FILE_SUFFIX_ARGUMENT = "suffix";

    /** Useful to have the same chunk size for writing as for reading */
    private static int CHUNK_SIZE = 4096;

    /** Directory where agent files reside.  */
    protected File agentBinariesDir;

    /** Map of the checkSums for the files that have been requested **/
    private Map<String, byte[]> mapOfDownloadFileToChecksum = new ADConcurrentHashMap<String, byte[]>();

    /** Maximum concurrent agent binary transfers that we will support. **/
    private static final int MAX_CONCURRENT_REQUESTS = 10;

    /**
     * Counts transfers running through the three-argument downloadAgentFile, which never lets the
     * count exceed MAX_CONCURRENT_REQUESTS.
     */
    private final AtomicInteger concurrentRequests = new AtomicInteger();

    protected AFileDownloadServlet ()
    {
        super ();
    }

    /* (non-Javadoc)
     * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
     */
    @Override
    public void init(ServletConfig arg0) throws ServletException
    {
        super.init(arg0);
        // The directory is resolved once, at init, and reused for every request.
        agentBinariesDir = KAppServerConstants.getAgentBinariesDir ();
    }

    /**
     * Handle GET requests; only the getCheckSum action is supported.
     *
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {

        // Any failure, including an action other than getCheckSum, is logged and rethrown wrapped
        // in a ServletException.
        final String action = request.getParameter("action");
        try
        {
            /** Currently, only support the getCheckSum request from the GET URLs **/
            if(!GET_AGENT_BINARY_CHECKSUM.equals(action))
            {
                throw new ServletException("get request not supported");
            }
            getCheckSum(request, response);
        }
        catch (Exception e)
        {
            logger.severe(String.format("Exception caught in AFileDownloadServlet: %s",
                                        e.toString()));
            logger.throwing(getClass().getName(), "doGet", e);
            throw new ServletException(e);
        }
    }

    /**
     * Download the agent file for the given fileType
     *
     * @param request The HttpServletRequest containing information about the desired agent
     * @param response The HttpServletResponse for returning the agent
     * @param fileType file type to be downloaded i.e deb, rpm, msi, pkg
     * @throws ServletException
     * @throws IOException
     */
    protected void downloadAgentFile(HttpServletRequest request, HttpServletResponse response, String fileType)
            throws ServletException, IOException
    {
        // Check with CAS before downloading
        int numConcurrentRequests;
        // Reads the count, rejects the request at the cap, and otherwise increments only if no
        // other thread changed the count in between, retrying on contention. A rejected request
        // gets 409 and never incremented, so it must not reach the decrement below.
        do
        {
            numConcurrentRequests = concurrentRequests.get();
            if (numConcurrentRequests >= MAX_CONCURRENT_REQUESTS)
            {
                response.sendError(HttpServletResponse.SC_CONFLICT,
                                   "Unable to download agent - maximum concurrent transfers reached");
                return;
            }
        }
        while (!concurrentRequests.compareAndSet(numConcurrentRequests, numConcurrentRequests + 1));

        try
        {
            // No editing
            downloadAgentFile(request, response, fileType, null);
        }
        finally
        {
            // Decrementing in finally frees the slot even when the transfer throws.
            do
            {
                numConcurrentRequests = concurrentRequests.get();
            }
            while (!concurrentRequests.compareAndSet(numConcurrentRequests, numConcurrentRequests - 1));
        }
    }

    /**
     * Download the agent file for the given fileType
     *
     * @param request The HttpServletRequest containing information about the desired agent
     * @param response The HttpServletResponse for returning the agent
     * @param fileType file type to be downloaded i.e. msi, pkg, ...
     * @param fileEditor an optional IFileEditor instance that can be used to edit the downloaded file.  If a non-null
     *                   IFileEditor is provided, then it's editFile and cleanup methods will be called as described
     *                   for each on the IFileEditor interface definition.
     * @throws ServletException
     * @throws IOException
     */
    protected void downloadAgentFile(HttpServletRequest request, HttpServletResponse response, String fileType,
                                     IFileEditor fileEditor)
            throws ServletException, IOException
    {
        // Calls that reach this overload directly, such as those passing an editor, are not
        // counted against the transfer limit.
        if (agentBinariesDir.isDirectory ())
        {
            final String version = request.getParameter(VERSION_ARGUMENT);
            final String agentName = request.getParameter(AGENT_NAME_ARGUMENT);
            final String classifier = request.getParameter(CLASSIFIER_ARGUMENT);

            if (version != null)
            {
                // The name is built from request parameters. For example, agentName "agent",
                // version "1.2", no classifier and type "zip" give "agent-1.2.zip"; classifier
                // "x64" gives "agent-1.2-x64.zip". A missing agentName is formatted as "null".
                String fileName = createFileName(fileType, version, agentName, classifier);

                File agentFile = new File(agentBinariesDir, fileName);
                // Because the name comes from request parameters it can contain separators or
                // "..". Any name whose canonical path lies outside agentBinariesDir is answered
                // with 410, the same as a missing file.
                if (!isInAgentBinariesDir(agentFile) ||
                    !agentFile.exists() ||
                    agentFile.isDirectory ())
                {
                    final String errorMessage = String.format("Invalid or missing agent binary file %s", agentFile);
                    response.sendError (HttpServletResponse.SC_GONE,
                                        errorMessage);
                    response.setStatus(HttpServletResponse.SC_GONE);
                    return;
                }
                // From here on the editor's copy, not the original, is what gets sent. cleanup
                // runs in the finally below, so the copy is released even when the transfer fails.
                if (fileEditor != null)
                {
                    // edit downloaded file if appropriate
                    agentFile = fileEditor.editFile(agentFile);

                }
                try
                {
                    downloadFile(agentFile, response);
                    logger.info (String.format ("Agent file %s has been downloaded to %s",
                                                agentFile,
                                                request.getRequestURL()));
                }
                finally
                {
                    if (fileEditor != null)
                    {
                        fileEditor.cleanup();
                    }
                }
            }
            else
            {
                // agentName and classifier may be absent, but version is required.
                final String errorMessage = String.format("Missing argument: \"%s\"", VERSION_ARGUMENT);
                response.sendError(HttpServletResponse.SC_BAD_REQUEST,
                                   errorMessage);
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            }
        }
        else
        {
            final String errorMessage = String.format("Missing directory: \"%s\"", agentBinariesDir);
            response.sendError(HttpServletResponse.SC_GONE,
                               errorMessage);
            response.setStatus(HttpServletResponse.SC_GONE);
        }
    }

    /**
     * Create a download filename for the given fileType, version, agent name, and classifier
     *
     * @param fileSuffix suffix for the file
     * @param version for the agent file
     * @param agentName for the agent file
     * @param classifier for the agent file, null if no classifier is used
     * @return the name, exclusive of path, by which to identify the agent
     */
    protected String createFileName(String fileSuffix, String version, String agentName, String classifier)
    {
        final String fileName;
        if (classifier == null)
        {
            fileName = String.format("%s-%s.%s", agentName, version, fileSuffix);
        }
        else
        {
            fileName = String.format("%s-%s-%s.%s", agentName, version, classifier, fileSuffix);
        }
        return fileName;
    }

    /**
     * Whether the given file resolves to a location inside the agent binaries directory.
     */
    private boolean isInAgentBinariesDir(File file) throws IOException
    {
        // The trailing separator is added so that a sibling directory sharing the prefix, such as
        // "/opt/agents2" against "/opt/agents", is not accepted. Canonical paths resolve ".." and
        // symbolic links before the comparison.
        String basePath = agentBinariesDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator))
        {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Download file as a byte stream.
     */
    private void downloadFile(File agentFile, HttpServletResponse response) throws IOException
    {
        ServletContext ctx = getServletContext();

        //  get Content-type of the file
        String mimeType = ctx.getMimeType(agentFile.getAbsolutePath());
        if (mimeType == null)
        {
            mimeType = "application/octet-stream";
        }
        response.setContentType(mimeType);
        response.setContentLength((int) agentFile.length());

        // header to force download
        String contentDisposition = String.format("attachment; filename=\"%s\"",
                                                  agentFile.getName());
        response.setHeader("Content-Disposition",
                           contentDisposition);

        // get the contents of the file and write to the output
        OutputStream os = response.getOutputStream();
        // Both streams are closed by copyIsToOs, including the response output stream.
        FileInputStream is = new FileInputStream(agentFile);
        copyIsToOs(is, os);
    }

    /**
     * Common method to transfer file from InputStream to the OutputStream
     */
    private static void copyIsToOs(InputStream is, OutputStream os) throws IOException
    {
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        try
        {
            bos = new BufferedOutputStream(os);
            bis = new BufferedInputStream(is);

            int numRemaining;
            // The loop continues only while available() reports bytes. Each pass allocates a
            // buffer of exactly that size.
            while ((numRemaining = bis.available()) > 0)
            {
                byte[] buffer = new byte[numRemaining];
                int numRead = bis.read(buffer);

                if (numRead < 0)
                {
                    break;
                }
                else if (numRead > 0)
                {
                    bos.write(buffer, 0, numRead);
                }
            }
        }
        finally
        {
            // Closing the buffered output stream flushes its remaining bytes before the underlying
            // stream is closed.
            if (bos != null)
            {
                bos.close();
            }
            if (bis != null)
            {
                bis.close();
            }

        }
    }

    /**
     * Write the SHA-256 checksum of the requested agent file to the response, computing and caching it
     * on the first request for that file.
     */
    private void getCheckSum(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        if (agentBinariesDir.isDirectory ())
        {
            final String version = request.getParameter(VERSION_ARGUMENT);
            final String agentName = request.getParameter(AGENT_NAME_ARGUMENT);
            final String classifier = request.getParameter(CLASSIFIER_ARGUMENT);
            String suffix = request.getParameter (FILE_SUFFIX_ARGUMENT);
            if (suffix == null)
            {
                // The checksum request defaults to "zip", whereas a download takes its file type
                // from the calling subclass.
                suffix = "zip";
            }
            // Without a version, and likewise without the directory, nothing is written and the
            // response is left empty.
            if (version != null)
            {
                String fileName = createFileName (suffix, version, agentName, classifier);
                File agentFile = new File(agentBinariesDir, fileName);
                if (!isInAgentBinariesDir(agentFile) ||
                    !agentFile.exists() ||
                    agentFile.isDirectory ())
                {
                    final String errorMessage = String.format("Invalid or missing agent binary file %s", agentFile);
                    response.sendError (HttpServletResponse.SC_GONE,
                                        errorMessage);
                    response.setStatus(HttpServletResponse.SC_GONE);
                    return;
                }

                // The cache is keyed by file name only. A file replaced on disk under the same
                // name keeps its first checksum for the life of this servlet instance.
                byte[] checkSumBytes = mapOfDownloadFileToChecksum.get(fileName);
                if(checkSumBytes == null)
                {
                    // calculate and store the checksum
                    checkSumBytes = calculateCheckSumFor(agentFile);
                    // Two concurrent first requests may both compute the checksum. putIfAbsent
                    // keeps the first stored value and does not overwrite it.
                    mapOfDownloadFileToChecksum.putIfAbsent(fileName, checkSumBytes);
                }
                // The body is "Checksum for <name> is <hex>", where the hex is the 32-byte SHA-256
                // digest as 64 lowercase characters.
                response.getOutputStream().println(String.format("Checksum for %s is %s",fileName, Hex.encodeHexString(checkSumBytes)));
                response.getOutputStream().close();
            }
        }
    }

    /**
     * Calculate the checksum for the given file using the SHA-256 algorithm.
     */
    private byte[] calculateCheckSumFor(File agentFile) throws Exception
    {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(agentFile));
        try
        {
            int available;

            while ((available = bis.available()) > 0)
            {
                // Reads at most CHUNK_SIZE (4096) bytes per pass, so the buffer stays bounded
                // regardless of file size.
                if (available > CHUNK_SIZE)
                {
                    available = CHUNK_SIZE;
                }
                byte[] buffer = new byte[available];
                int numRead = bis.read(buffer);

                if (numRead < 0)
                {
                    break;
                }
                else if (numRead > 0)
                {
                    digest.update(buffer, 0, numRead);
                }
            }
        }
        finally
        {
            bis.close();
        }

        return digest.digest();
    }

    /**
     * Interface for editing a downloaded file
     */
    interface IFileEditor
    {
        /**
         * Method for editing the input file.  All implementers of this method must guarantee that when the
         * file being edited has been finished with, the cleanup method will be called to remove any edited file.
         *
         * @param agentFile the agent file to be edited
         * @return an edited file
         * @throws IOException if an error is encountered while reading from the agentFile of writing to the temporary file
         */
        File editFile (File agentFile) throws IOException;

        /**
         * Called once the download attempt has finished, successfully or not, to remove whatever
         * editFile created.
         */
        void cleanup();
    }
}
