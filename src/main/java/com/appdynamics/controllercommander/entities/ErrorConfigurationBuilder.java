/*
 * Assembles an ErrorConfiguration by starting from ErrorConfiguration.getDefaultValue() and
 * writing the two logging switches straight onto that object. Ignored message patterns, ignored
 * logger names, redirect pages, HTTP return-code ranges and custom loggers are kept in lists that
 * build() turns into arrays. Each add call only appends, so the order of calls sets the order of
 * each array. Two static helpers flip the disable flag on named return-code or redirect-page
 * entries of an existing configuration.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.dto.CustomLoggerDefinition;
import com.fenvetra.ee.controller.api.dto.ErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.ErrorRedirectPage;
import com.fenvetra.ee.controller.api.dto.HttpErrorReturnCode;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;

import java.util.ArrayList;
import java.util.List;

public class ErrorConfigurationBuilder {

    /**
     * Collected patterns stay here until build(); if the list is empty, the configuration's
     * existing array is left untouched.
     */
    List<StringMatch> ignoredMessages = new ArrayList<StringMatch>();

    List<String> ignoredLoggers = new ArrayList<String>();

    List<ErrorRedirectPage> errorRedirectPages = new ArrayList<ErrorRedirectPage>();

    List<HttpErrorReturnCode> httpErrorReturnCodes = new ArrayList<HttpErrorReturnCode>();

    List<CustomLoggerDefinition> customLoggerDefinitions = new ArrayList<CustomLoggerDefinition>();

    protected ErrorConfiguration errorConfiguration;

    public ErrorConfigurationBuilder(){

        errorConfiguration = ErrorConfiguration.getDefaultValue();

    }

    public ErrorConfigurationBuilder addIgnoredMessages(StringMatchType matchType, String matchPattern){

        ignoredMessages.add(new StringMatch(matchType, matchPattern));

        return this;
    }

    public ErrorConfigurationBuilder addIgnoredLoggers(String ignoreLoggerName){

       ignoredLoggers.add(ignoreLoggerName);

       return this;
    }

    public ErrorConfigurationBuilder addErrorRedirectPage(String name,
                                                          StringMatchType matchType,
                                                          String matchPattern){


        StringMatch stringMatch = new StringMatch(matchType, matchPattern);

        ErrorRedirectPage errorRedirectPage = new ErrorRedirectPage(name, stringMatch);

        errorRedirectPages.add(errorRedirectPage);

        return this;
    }

    public ErrorConfigurationBuilder addHttpErrorReturnCode(String name,
                                          int lowerBound,
                                          int upperBound){

        HttpErrorReturnCode httpErrorReturnCode = new HttpErrorReturnCode(name, lowerBound, upperBound);
        // Each range added through the builder starts enabled; disableReturnCode can switch it off
        // later by name.
        httpErrorReturnCode.setDisable(false);
        httpErrorReturnCodes.add(httpErrorReturnCode);

        return this;
    }

    public ErrorConfigurationBuilder addCustomLogger(CustomLoggerDefinition customLoggerDefinition){

        customLoggerDefinitions.add(customLoggerDefinition);

        return this;
    }

    public ErrorConfigurationBuilder setDisableLog4jLogging(boolean disableLog4jLogging){

        errorConfiguration.setDisableLog4JLogging(disableLog4jLogging);

        return this;

    }

    /**
     * Despite the logback name, this writes the SLF4J flag of the configuration.
     */
    public ErrorConfigurationBuilder setDisableLogbackLogging(boolean disableLogbackLogging) {
        errorConfiguration.setDisableSLF4JLogging(disableLogbackLogging);

        return this;
    }

    /**
     * Calling build() twice returns the same object and rewrites each non-empty array with
     * everything added so far; for example, two addIgnoredLoggers calls give a two-element array
     * in call order.
     */
    public ErrorConfiguration build(){

        // Guarded so that an empty list does not replace what getDefaultValue() put there with an
        // empty array.
        if(ignoredMessages.size() > 0){
            errorConfiguration.setIgnoreLoggerMsgPatterns(ignoredMessages.toArray(new StringMatch[ignoredMessages.size()]));
        }

        if(ignoredLoggers.size() > 0){
            errorConfiguration.setIgnoreLoggerNames(ignoredLoggers.toArray(new String[ignoredLoggers.size()]));
        }

        if(errorRedirectPages.size() > 0 ){
            errorConfiguration.setErrorRedirectPages(errorRedirectPages.toArray(new ErrorRedirectPage[errorRedirectPages.size()]));
        }

        if(httpErrorReturnCodes.size() > 0){

            errorConfiguration.setHttpErrorReturnCodes(httpErrorReturnCodes.toArray(new HttpErrorReturnCode[httpErrorReturnCodes.size()]));
        }

        if(customLoggerDefinitions.size() > 0){

            errorConfiguration.setCustomerLoggerDefinitions(customLoggerDefinitions.toArray(new CustomLoggerDefinition[customLoggerDefinitions.size()]));
        }

        return errorConfiguration;
    }

    /*
    Methods to enabling and disabling error capture
     */
    public static ErrorConfiguration disableReturnCode(ErrorConfiguration errorConfiguration, String configName, boolean disable) {
        // Every entry whose name equals configName is changed, not just the first, so duplicate
        // names are all toggled; the configuration's array must be non-null and each entry needs a
        // non-null name for the loop and equals call to run.
        boolean found = false;
        HttpErrorReturnCode[] httpErrorReturnCodes = errorConfiguration.getHttpErrorReturnCodes();
        for (HttpErrorReturnCode httpErrorReturnCode: httpErrorReturnCodes){
            if(httpErrorReturnCode.getName().equals(configName)) {
                httpErrorReturnCode.setDisable(disable);
                found = true;
            }
        }

        // The entries are changed in place; the array is set back only when at least one match was
        // found, and the same configuration object is returned either way.
        if(found) {
            errorConfiguration.setHttpErrorReturnCodes(httpErrorReturnCodes);
        }
        return errorConfiguration;
    }

    public static ErrorConfiguration disableRedirectPage(ErrorConfiguration errorConfiguration, String configName, boolean disable) {
        // Uses the same name-matching rule as disableReturnCode, applied to redirect pages.
        boolean found = false;
        ErrorRedirectPage[] errorRedirectPages = errorConfiguration.getErrorRedirectPages();
        for (ErrorRedirectPage errorRedirectPage: errorRedirectPages){
            if(errorRedirectPage.getName().equals(configName)) {
                errorRedirectPage.setDisable(disable);
                found = true;
            }
        }
        if(found) {
            errorConfiguration.setErrorRedirectPages(errorRedirectPages);
        }
        return errorConfiguration;
    }
}
