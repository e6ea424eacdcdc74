/*
 * Holds error detection settings: ignore lists for exceptions, logger names and logger messages,
 * HTTP error codes and redirect pages, custom logger definitions, logging framework switches and
 * stack trace limits. A plain constructor leaves the arrays null, the numbers 0 and the flags
 * false. getDefaultValue instead builds an instance through applyDefaults, which fills the limits,
 * turns on two capture flags and gives each array field an empty array. Callers that iterate the
 * arrays should start from getDefaultValue or check for null.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

public class ErrorConfiguration extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private boolean captureLoggerErrorAndFatalMessages;
    private CustomLoggerDefinition[] customerLoggerDefinitions;
    /**
     * The four disable flags are left out of applyDefaults. They are false on a default instance
     * and keep their current values when applyDefaults runs on an existing one.
     */
    private boolean disableDefaultHTTPErrorCode;
    private boolean disableJavaLogging;
    private boolean disableLog4JLogging;
    private boolean disableSLF4JLogging;
    private ErrorRedirectPage[] errorRedirectPages;
    private HttpErrorReturnCode[] httpErrorReturnCodes;
    private StringMatch[] ignoreExceptionMsgPatterns;
    private String[] ignoreExceptions;
    private StringMatch[] ignoreLoggerMsgPatterns;
    private String[] ignoreLoggerNames;
    private boolean markTransactionAsErrorOnErrorMessageLog;
    /**
     * Both limits are 0 after the plain constructor; applyDefaults sets them to 5 and 30.
     */
    private int maxFramesInRootCause;
    private int stackTraceLineLimit;

    /**
     * Visible to subclasses and the package; in this class they are read only by applyDefaults.
     */
    protected static final int DEFAULT_STACK_TRACE_LINE_LIMIT = 30;
    protected static final int DEFAULT_MAX_FRAMES_IN_ROOT_CAUSE = 5;

    /**
     * Error detection with nothing ignored, logger errors captured and the standard limits.
     */
    public static ErrorConfiguration getDefaultValue()
    {
        ErrorConfiguration config = new ErrorConfiguration();
        // Each call builds a new instance, and applyDefaults creates new empty arrays for it, so
        // default configurations never share arrays.
        applyDefaults(config);
        return config;
    }

    /**
     * Overwrites the two limits, the two capture flags and all seven array fields of the given
     * instance, and leaves the four disable flags alone. Being protected and static, it can be
     * applied to a subclass instance. A null config throws NullPointerException at the first
     * setter.
     */
    protected static void applyDefaults(ErrorConfiguration config)
    {
        config.setStackTraceLineLimit(DEFAULT_STACK_TRACE_LINE_LIMIT);
        config.setMaxFramesInRootCause(DEFAULT_MAX_FRAMES_IN_ROOT_CAUSE);
        // Both capture flags start true; they are the only booleans applyDefaults changes.
        config.setCaptureLoggerErrorAndFatalMessages(true);
        config.setMarkTransactionAsErrorOnErrorMessageLog(true);
        // Empty arrays rather than null, so code reading a default instance can loop over each
        // list without a null check.
        config.setIgnoreExceptions(new String[0]);
        config.setIgnoreExceptionMsgPatterns(new StringMatch[0]);
        config.setIgnoreLoggerNames(new String[0]);
        config.setIgnoreLoggerMsgPatterns(new StringMatch[0]);
        config.setHttpErrorReturnCodes(new HttpErrorReturnCode[0]);
        config.setErrorRedirectPages(new ErrorRedirectPage[0]);
        config.setCustomerLoggerDefinitions(new CustomLoggerDefinition[0]);
    }

    public boolean isCaptureLoggerErrorAndFatalMessages()
    {
        return captureLoggerErrorAndFatalMessages;
    }

    public void setCaptureLoggerErrorAndFatalMessages(boolean captureLoggerErrorAndFatalMessages)
    {
        this.captureLoggerErrorAndFatalMessages = captureLoggerErrorAndFatalMessages;
    }

    public CustomLoggerDefinition[] getCustomerLoggerDefinitions()
    {
        return customerLoggerDefinitions;
    }

    /**
     * Like every array setter here, it stores the caller's array itself, so later edits to that
     * array show through this object.
     */
    public void setCustomerLoggerDefinitions(CustomLoggerDefinition[] customerLoggerDefinitions)
    {
        this.customerLoggerDefinitions = customerLoggerDefinitions;
    }

    public boolean isDisableDefaultHTTPErrorCode()
    {
        return disableDefaultHTTPErrorCode;
    }

    public void setDisableDefaultHTTPErrorCode(boolean disableDefaultHTTPErrorCode)
    {
        this.disableDefaultHTTPErrorCode = disableDefaultHTTPErrorCode;
    }

    public boolean isDisableJavaLogging()
    {
        return disableJavaLogging;
    }

    public void setDisableJavaLogging(boolean disableJavaLogging)
    {
        this.disableJavaLogging = disableJavaLogging;
    }

    public boolean isDisableLog4JLogging()
    {
        return disableLog4JLogging;
    }

    public void setDisableLog4JLogging(boolean disableLog4JLogging)
    {
        this.disableLog4JLogging = disableLog4JLogging;
    }

    public boolean isDisableSLF4JLogging()
    {
        return disableSLF4JLogging;
    }

    public void setDisableSLF4JLogging(boolean disableSLF4JLogging)
    {
        this.disableSLF4JLogging = disableSLF4JLogging;
    }

    public ErrorRedirectPage[] getErrorRedirectPages()
    {
        return errorRedirectPages;
    }

    public void setErrorRedirectPages(ErrorRedirectPage[] errorRedirectPages)
    {
        this.errorRedirectPages = errorRedirectPages;
    }

    public HttpErrorReturnCode[] getHttpErrorReturnCodes()
    {
        return httpErrorReturnCodes;
    }

    public void setHttpErrorReturnCodes(HttpErrorReturnCode[] httpErrorReturnCodes)
    {
        this.httpErrorReturnCodes = httpErrorReturnCodes;
    }

    public StringMatch[] getIgnoreExceptionMsgPatterns()
    {
        return ignoreExceptionMsgPatterns;
    }

    public void setIgnoreExceptionMsgPatterns(StringMatch[] ignoreExceptionMsgPatterns)
    {
        this.ignoreExceptionMsgPatterns = ignoreExceptionMsgPatterns;
    }

    public String[] getIgnoreExceptions()
    {
        return ignoreExceptions;
    }

    public void setIgnoreExceptions(String[] ignoreExceptions)
    {
        this.ignoreExceptions = ignoreExceptions;
    }

    public StringMatch[] getIgnoreLoggerMsgPatterns()
    {
        return ignoreLoggerMsgPatterns;
    }

    public void setIgnoreLoggerMsgPatterns(StringMatch[] ignoreLoggerMsgPatterns)
    {
        this.ignoreLoggerMsgPatterns = ignoreLoggerMsgPatterns;
    }

    public String[] getIgnoreLoggerNames()
    {
        return ignoreLoggerNames;
    }

    public void setIgnoreLoggerNames(String[] ignoreLoggerNames)
    {
        this.ignoreLoggerNames = ignoreLoggerNames;
    }

    public boolean isMarkTransactionAsErrorOnErrorMessageLog()
    {
        return markTransactionAsErrorOnErrorMessageLog;
    }

    public void setMarkTransactionAsErrorOnErrorMessageLog(boolean markTransactionAsErrorOnErrorMessageLog)
    {
        this.markTransactionAsErrorOnErrorMessageLog = markTransactionAsErrorOnErrorMessageLog;
    }

    public int getMaxFramesInRootCause()
    {
        return maxFramesInRootCause;
    }

    public void setMaxFramesInRootCause(int maxFramesInRootCause)
    {
        this.maxFramesInRootCause = maxFramesInRootCause;
    }

    public int getStackTraceLineLimit()
    {
        return stackTraceLineLimit;
    }

    /**
     * No range check; a negative or zero limit is stored as given.
     */
    public void setStackTraceLineLimit(int stackTraceLineLimit)
    {
        this.stackTraceLineLimit = stackTraceLineLimit;
    }
}
