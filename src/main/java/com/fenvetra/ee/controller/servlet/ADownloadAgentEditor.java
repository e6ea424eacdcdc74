package com.fenvetra.ee.controller.servlet;

import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Base for editors that copy an agent file line by line. Placeholder tokens are replaced with the
 * host and port of the request URL, the account name and global account name of the remote user,
 * and, on request, the account access key.
 */
abstract  class ADownloadAgentEditor implements com.fenvetra.ee.controller.servlet.AFileDownloadServlet.IFileEditor {
    /**
     * Name of HttpServletRequest attribute indicating that an access key is requested
     * for account specifications.
     */
    private static final String REQ_ACCESS_KEY_ATTR_NAME = "reqAccessKey";

    /**
     * Name of HttpServletRequest attribute indicating the current Context object
     */
    private static final String CONTEXT_ATTR_NAME = "Context";

    /** Our logger */
    protected final Logger logger;

    /** Request whose information is being used for editing */
    private final HttpServletRequest request;

    /** The host name for the controller host/port */
    private String hostName;

    /** The port number for the controller host/port */
    private int port;

    /** The name of the account that requested the download */
    private String accountName;

    /** The access key of the account that requested the download */
    private String accountAccessKey;

    /** The global account name of the account that requested the download */
    private String globalAccountName;

    /**
     * Predefined strings which we search for and replace with appropriate values
     */
    private enum EditSubstitution
    {
        /**
         * Substitutions run in declaration order over the same line. A value inserted by an
         * earlier constant is therefore scanned again by the later ones.
         */
        HOST_NAME("-(controller-host)"),
        PORT_NUMBER ("-(controller-port)"),
        ACCOUNT_NAME ("-(account-name)"),
        ACCOUNT_ACCESS_KEY ("-(account-access-key)"),
        GLOBAL_ACCOUNT_NAME ("-(global-account-name)");

        private final String stringToSearchFor;

        private EditSubstitution(String stringToSearchFor)
        {
            this.stringToSearchFor = stringToSearchFor;
        }

        /**
         * Replaces every occurrence of the token and returns true if at least one was replaced.
         * When the value is null the line is left untouched, so the token stays in place.
         */
        boolean substituteInto(StringBuilder original, ADownloadAgentEditor agentEditor)
        {
            boolean substitutionMade = false;
            String substituteResultString = this.getSubstitutionString(agentEditor);
            if (substituteResultString != null)
            {
                int index = 0;
                while ((index = original.indexOf(stringToSearchFor, index)) >= 0)
                {
                    original.replace(index, index + stringToSearchFor.length(), substituteResultString);
                    substitutionMade = true;
                    // Scanning resumes after the inserted text. Without this, a value that itself
                    // contains the token would be matched again and the loop would never end.
                    index += substituteResultString.length();
                }
            }
            return substitutionMade;
        }
        String getSubstitutionString(ADownloadAgentEditor agentEditor)
        {
            String returnString = null;
            switch (this)
            {
                case HOST_NAME:
                {
                    returnString = agentEditor.hostName;
                    break;
                }
                case PORT_NUMBER:
                {
                    // URL.getPort returns -1 when the URL has no explicit port. In that case the
                    // port token is left in place instead of becoming "-1".
                    if (agentEditor.port > 0)
                    {
                        returnString = Integer.toString(agentEditor.port);
                    }
                    break;
                }
                case ACCOUNT_NAME:
                {
                    returnString = agentEditor.accountName;
                    break;
                }
                case ACCOUNT_ACCESS_KEY:
                {
                    if (agentEditor.accountAccessKey != null)
                    {
                        returnString = agentEditor.accountAccessKey;
                    }
                    break;
                }
                case GLOBAL_ACCOUNT_NAME:
                {
                    returnString = agentEditor.globalAccountName;
                    break;
                }
            }
            return returnString;
        }
    }

    /**
     * Kept in a field because values() returns a new array on every call, and this array is walked
     * for every line.
     */
    private static EditSubstitution[] ALL_SUBSTITUTIONS = EditSubstitution.values();

    /**
     * Initialize this {@link ADownloadAgentEditor} for a given {@link HttpServletRequest}
     * and logger.
     */
    protected ADownloadAgentEditor(HttpServletRequest request, Logger logger)
    {
        this.request = request;
        this.logger = logger;

        // Obtain host and port from URL
        try
        {
            // Host and port come from the URL the request arrived on. If that URL is malformed,
            // hostName stays null and port stays 0.
            URL url = new URL(request.getRequestURL().toString());
            this.hostName = url.getHost();
            this.port = url.getPort();

        }
        catch (MalformedURLException e)
        {
            logger.log(Level.WARNING,
                       String.format("%s caught attempting to obtain URL from ServletRequest",
                                     e));
        }

        // Obtain account name and possibly account access key from the remote user
        final String remoteUser = request.getRemoteUser();
        if (remoteUser != null)
        {
            // The remote user is read as "user@account", with the account taken after the first
            // '@'. For example, "admin@acme" gives "acme". When there is no '@', or '@' is the
            // last character (as in "admin@"), no account values are set.
            final int indexOfAt = remoteUser.indexOf('@');
            if ((indexOfAt >= 0) && (indexOfAt < remoteUser.length() - 1))
            {
                accountName = remoteUser.substring(indexOfAt + 1);
                if (accountName != null)
                {
                    // Only the exact String "TRUE" in this attribute enables the access key
                    // lookup. "true" or a Boolean does not.
                    final boolean getAccessKey = "TRUE".equals(request.getAttribute (REQ_ACCESS_KEY_ATTR_NAME));
                    try
                    {
                        // A Context placed on the request takes precedence. The shared instance is
                        // the fallback.
                        Context context = (Context)request.getAttribute(CONTEXT_ATTR_NAME);
                        if (context == null)
                        {
                            context = ContextImpl.getInstance();
                        }
                        IAccountManagerInternal accountMgr = context.getGlobalBeanInstance(IAccountManagerInternal.class);
                        if (accountMgr != null)
                        {
                            Account account = accountMgr.getAccountByNameInternal(accountName);
                            if (account != null)
                            {
                                if (getAccessKey)
                                {
                                    accountAccessKey = account.getAccessKey();
                                }
                                globalAccountName = account.getGlobalAccountName();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Any failure during the account lookup is logged and swallowed. The
                        // editor stays usable with whatever values were gathered before the
                        // failure.
                        logger.log(Level.WARNING,
                                   String.format("%s caught attempting to locate account %s",
                                                 e,
                                                 accountName));
                    }
                }
            }
        }
    }

    /**
     * Perform common per-line edit and return the edited line
     *
     * @param originalLine the current line being edited
     * @return Whatever should be stored in that line (might be unchanged)
     */
    protected String editLine (String originalLine)
    {
        // return the unaltered string if there's nothing to do
        String returnLine = originalLine;

        // None of the interesting attributes are set
        if ((hostName == null) && (port == 0) && (accountName == null) && (accountAccessKey == null))
        {
            // globalAccountName is not tested here because it is only ever set after accountName.
            return returnLine;
        }

        // There possibly is something to do; modify StringBuilder
        StringBuilder sb = new StringBuilder(originalLine);

        // do each support substitution
        boolean substitutionMade = false;

        for (EditSubstitution nextEditSubstitution: ADownloadAgentEditor.ALL_SUBSTITUTIONS)
        {
            if (nextEditSubstitution.substituteInto(sb, this))
            {
                substitutionMade = true;
            }
        }

        // When nothing was replaced, the original String instance is returned.
        if (substitutionMade)
        {
            returnLine = sb.toString();
        }

        return returnLine;
    }

    /**
     * Perform common edit.
     *
     * @param reader Read the contents of the original file from the BufferedReader
     * @param writer Write the contents of the edited file to the BufferedWriter
     * @return true if the edited result is different than the original, false if identical
     * @throws IOException if an error occurs reading from the BufferedReader or writing to the BufferedWriter
     */
    protected boolean edit(BufferedReader reader, BufferedWriter writer)
            throws IOException
    {
        String nextLine;
        boolean edited = false;
        // readLine strips line terminators and newLine writes the platform separator. The output
        // therefore always uses that separator and ends with one, while edited reflects only
        // changes in line content.
        while((nextLine = reader.readLine()) != null)
        {
            String editedLine = editLine (nextLine);
            writer.write(editedLine);
            writer.newLine();
            if (!(nextLine.equals (editedLine)))
            {
                edited = true;
            }
        }
        // The writer is flushed but not closed; closing stays with the caller.
        writer.flush();
        return edited;
    }

    /**
     * Create an empty temporary file, named after the original file, that is deleted on exit.
     *
     * @param originalFile The original agent download file
     * @return A temporary file for editing
     * @throws IOException on any other creation error
     */
    static File createTemporaryFileFrom(File originalFile)
            throws IOException
    {
        // The split happens at the last period so the suffix keeps its dot. For example,
        // "agent.tar.gz" gives prefix "agent.tar" and suffix ".gz". With no period the suffix is
        // null, and createTempFile then uses ".tmp". A prefix shorter than three characters, as
        // from "a.zip", makes createTempFile throw IllegalArgumentException.
        String originalFileSimpleName = originalFile.getName();
        int indexOfPeriod = originalFileSimpleName.lastIndexOf('.');
        String prefix;
        String suffix;
        if (indexOfPeriod >= 0)
        {
            prefix = originalFileSimpleName.substring(0, indexOfPeriod);
            suffix = originalFileSimpleName.substring(indexOfPeriod);
        }
        else
        {
            prefix = originalFileSimpleName;
            suffix = null;
        }
        File returnFile = File.createTempFile (prefix, suffix);
        // deleteOnExit only acts when the JVM exits. Removing each copy after its download is left
        // to cleanup.
        returnFile.deleteOnExit();
        return returnFile;
    }
}
