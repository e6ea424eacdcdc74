/*
 * Local interface for batch-importing an uploaded application file, with progress queried by file
 * token.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

@Local
public interface IApplicationBatchImportManager
{

    /**
     * @desc Returns the progress details of deployment
     */
    public Object getApplicationProgressDetails(String fileToken);

    public void batchImportUploadedApplication(String application, String fileName, boolean overwrite, String[] list, Long applicationTemplateId)
	    throws ServerException;

    /**
     * Declares plain Exception, so callers must handle any checked exception.
     */
    public String[] getApplicationConfigElements(String fileName) throws Exception;
}
