/*
 * Local view that adds ways to write file content by file id: from a File, from one stream, from a
 * batch of streams or from a byte array. It also copies content between two file ids and checks
 * read access.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.services.model.IFileManager;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Map;

import javax.ejb.Local;

@Local
public interface IFileManagerInternal extends IFileManager {
    void uploadFile(long fileId, File file) throws SQLException, IOException;

    void uploadFileUsingStream(long fileId, InputStream inputStream) throws SQLException, IOException;

    /**
     * Each map key is a file id paired with the stream that holds that file's content.
     */
    void uploadFileUsingBatchStream(Map<Long, InputStream> streamsByFileId) throws SQLException, IOException;

    void uploadFileUsingByteArray(long fileId, byte[] bytes) throws SQLException;

	void copyContent(long sourceId, long targetId) throws SQLException;

	/**
	 * Checks that the current user may read the file.
	 */
	void checkFileAccess(long fileId) throws ServerException;
}
