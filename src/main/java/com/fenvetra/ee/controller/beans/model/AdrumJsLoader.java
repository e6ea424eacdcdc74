/*
 * Loads the adrum JS template text from a fixed file once and keeps it in memory for later calls.
 * Until a read succeeds, each call checks the file again and returns an empty string if it is
 * missing, not a regular file, unreadable or fails to read. Each kind of problem is logged as a
 * warning only the first time it occurs for this instance.
 */
package com.fenvetra.ee.controller.beans.model;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 * Caches the adrum JS on the controller and loads it using a File
 */
public class AdrumJsLoader {

    private static final Logger logger = Logger.getLogger(AdrumJsLoader.class.getName());

    private final File adrumTemplateFile;
    /**
     * Stays null until the first successful read. After that the file is never read again, even if
     * it changes.
     */
    private volatile String injectedJSTemplateCached = null;
    private volatile boolean loggedFileDoesNotExist = false;
    private volatile boolean loggedFileIsNotAFile = false;
    private volatile boolean loggedFileIsNotReadable = false;
    private volatile boolean loggedFileReadError = false;

    public AdrumJsLoader(File adrumTemplateFile) {
        this.adrumTemplateFile = adrumTemplateFile;
    }

    public String getAdrumJS() {
        if (injectedJSTemplateCached != null) {
            return injectedJSTemplateCached;
        }

        // The checks short-circuit, so only the first failing check runs and logs. For example, a
        // missing file also fails isFile, but only the "did not find" warning is written.
        if (fileDoesNotExist() || fileIsNotAFile() || fileIsNotReadable()) {
            return "";
        }

        try {
            // Two threads that both see a null cache can each read the file. The volatile field
            // then holds whichever text was written last.
            injectedJSTemplateCached = FileUtils.readFileToString(adrumTemplateFile);
            logger.log(Level.INFO, "Loaded jsagent file from " + getFilePath());
            return injectedJSTemplateCached;
        } catch (IOException ioex) {
            errorReadingFile(ioex);
            // The cache stays null, so the next call tries the read again.
            return "";
        }
    }

    boolean fileDoesNotExist() {
        final boolean fileNotExist = !adrumTemplateFile.exists();
        if (fileNotExist && !loggedFileDoesNotExist) {
            logger.log(Level.WARNING, "Did not find jsagent file " + getFilePath());
            loggedFileDoesNotExist = true;
        }
        return fileNotExist;
    }

    boolean fileIsNotAFile() {
        final boolean fileNotAFile = !adrumTemplateFile.isFile();
        if (fileNotAFile && !loggedFileIsNotAFile) {
            logger.log(Level.WARNING, getFilePath() + " is not a file");
            loggedFileIsNotAFile = true;
        }
        return fileNotAFile;
    }

    boolean fileIsNotReadable() {
        final boolean fileNotReadable = !adrumTemplateFile.canRead();
        if (fileNotReadable && !loggedFileIsNotReadable) {
            logger.log(Level.WARNING, "jsagent file [" + getFilePath() + "] exists but is not readable");
            loggedFileIsNotReadable = true;
        }
        return fileNotReadable;
    }

    void errorReadingFile(Exception ex) {
        if (!loggedFileReadError) {
            logger.log(Level.WARNING, "Failed to read adrum-template.js from " + getFilePath(), ex);
            loggedFileReadError = true;
        }
    }

    /**
     * Prefers the canonical path and keeps the absolute path if resolving it throws.
     */
    String getFilePath() {
        String path = adrumTemplateFile.getAbsolutePath();
        try {
            path = adrumTemplateFile.getCanonicalPath();
        } catch (IOException e) {
            // ignore
        }
        return path;
    }
}
