package com.appdynamics.ui.controllerWeb.services.common;

import com.appdynamics.ui.api.platform.FileUploadUiService;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Exposes file upload token creation through FileUploadUiService. Token generation is handled
 * entirely by the file manager.
 */
@TSCodeGen(exclude = true)
public class FileUploadUiServiceImpl extends AUiService implements FileUploadUiService {
	/**
	 * Gets a token to identify a file upload.
	 *
	 * @return The generated token
	 * @throws ServerException A backend error occurred
	 */
	@Override
	public String getFileToken() throws ServerException {
		return getUIServiceLocator().getFileManager().getFileUploadToken();
	}
}
