/*
 * Edits a plain-text agent script by passing it through the inherited edit routine into a
 * temporary copy, and returns that copy only when something changed. An unchanged copy is deleted
 * at once and the original file is returned. The editor remembers the copy it returned so that
 * cleanup can delete it once the caller is finished with it.
 */
package com.fenvetra.ee.controller.servlet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

class DownloadAgentScriptEditor extends ADownloadAgentEditor
{
    /**
     * Set only when an edited copy is returned, and deleted by cleanup; it stays null when the
     * original file was returned.
     */
    private File createdFile;

    DownloadAgentScriptEditor(HttpServletRequest request, Logger logger) {
        super(request, logger);
    }
    
    @Override
    public File editFile(File originalFile) throws IOException {
        File returnFile = originalFile;

        File outputFile = createTemporaryFileFrom(originalFile);
        BufferedReader br = new BufferedReader(new FileReader(originalFile));
        BufferedWriter bw = new BufferedWriter(new FileWriter(outputFile));

        boolean edited = this.edit(br, bw);

        // Closing the writer flushes its buffer, so the copy is complete before it is returned or
        // deleted.
        br.close();
        bw.close();
        if(edited) {
            createdFile = outputFile;
            returnFile = outputFile;
        } else {
            outputFile.delete();
        }

        return returnFile;
    }

    @Override
    public void cleanup() {
        if(createdFile!=null) {
            createdFile.delete();
        }
    }
    
}
