/*
 * Rewrites an agent ZIP into a temporary archive. Every entry is copied, and only the entries
 * named in FILES_TO_EDIT pass through the inherited line editor. If any of those entries changes,
 * the temporary archive is returned and remembered for cleanup; otherwise it is deleted and the
 * original file is returned. editLine adds one rule to the inherited one: a changed line that
 * starts with '#' has that character replaced by a space.
 */
package com.fenvetra.ee.controller.servlet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;

class DownloadAgentZIPEditor extends ADownloadAgentEditor
{

    private File createdFile;
    /**
     * Compared with the full entry name, so only an entry at exactly this path from the archive
     * root is edited; "x/conf/universalagent.yaml" is copied unchanged.
     */
    private static final String FILES_TO_EDIT[] = {"conf/universalagent.yaml"};
    private static final Set<String> setOfFilesToEdit = new HashSet<>(Arrays.asList(FILES_TO_EDIT));

    DownloadAgentZIPEditor(HttpServletRequest request, Logger logger) {
        super(request, logger);
    }
    
    @Override
    public File editFile(File originalFile) throws IOException {
        File returnFile = originalFile;

        ZipFile inZipFile = new ZipFile(originalFile);
        File tempFile = createTemporaryFileFrom(originalFile);

        FileOutputStream fos = new FileOutputStream(tempFile);
        ZipArchiveOutputStream zos = new ZipArchiveOutputStream(fos);

        Enumeration<? extends ZipArchiveEntry> zipEntryEnums = inZipFile.getEntries();
        boolean fileModified = false;

        // Iterate through the contents of the zip file
        // to look for the files that we want to edit
        while(zipEntryEnums.hasMoreElements()) {
            ZipArchiveEntry nextZipEntry = zipEntryEnums.nextElement();
            // The new entry takes the source entry's name and Unix mode, so file permissions such
            // as execute bits survive; its other fields keep their defaults.
            ZipArchiveEntry outputZipEntry = new ZipArchiveEntry(nextZipEntry.getName());
            outputZipEntry.setUnixMode(nextZipEntry.getUnixMode());
            zos.putArchiveEntry(outputZipEntry);
                
            BufferedInputStream bis = new BufferedInputStream(inZipFile.getInputStream(nextZipEntry));
            // A fresh buffered wrapper is made for each entry and writes into the shared archive
            // stream.
            BufferedOutputStream bos = new BufferedOutputStream(zos);
            if(setOfFilesToEdit.contains(nextZipEntry.getName())) {
                BufferedReader br = new BufferedReader(new InputStreamReader(bis));
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(bos));
                // One changed entry is enough to mark the whole archive as modified.
                if(this.edit(br, bw)) {
                    fileModified = true;
                }
            } else {
                copy(bis, bos);
            }
            bis.close();
            // Ends the current entry before the next putArchiveEntry, as ZipArchiveOutputStream
            // requires.
            zos.closeArchiveEntry();
        }

        // Closing writes the archive's central directory and closes the file stream, so the
        // temporary file is complete before it is returned or deleted.
        zos.close();
        if(fileModified) {
            createdFile = tempFile;
            returnFile = tempFile;
        } else {
            tempFile.delete();
        }
        return returnFile;
    }

    @Override
    public void cleanup() {
        if(createdFile!=null) {
            createdFile.delete();
        }
    }

    @Override
    protected String editLine(String originalLine) {
        String editedLine = super.editLine(originalLine);
        // Only lines the base editor changed are touched. If it returns "#name: v" for some other
        // input, the result is " name: v", which has the same length and indentation column; lines
        // it leaves unchanged keep their '#'.
        if(!editedLine.equals(originalLine) && editedLine.startsWith("#")) {
            editedLine = " "+editedLine.substring(1);
        }
        return editedLine;
    }

    // Copies the whole entry from the BufferedInputStream
    // into the BufferedOutputStream
    private void copy(BufferedInputStream bis, BufferedOutputStream bos) throws IOException {
        // Reads until end of stream: available() may answer 0 before the end (a STORED entry's
        // stream does so from the start).
        byte[] buffer = new byte[8192];
        for(int numRead = bis.read(buffer); numRead >= 0; numRead = bis.read(buffer)) {
            bos.write(buffer, 0, numRead);
        }
        // Pushes the buffered bytes into the archive stream before closeArchiveEntry; without this
        // flush the tail of the entry could end up in the next entry or be lost.
        bos.flush();
    }

}
