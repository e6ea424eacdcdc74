/*
 * Wraps the controller's file service so callers can request an upload token. The file service is
 * taken from the ControllerManager base during construction and the single token request is
 * forwarded to it unchanged.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IFileManager;

/**
 * Class to manage files
 *
 */
public class FileManager extends ControllerManager {
  private final IFileManager fileManager;

  public FileManager() {
    this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
  }

  public FileManager(ControllerClient controllerClient) {
    super(controllerClient);
    // Runs after super(controllerClient), so the inherited getter sees the client passed in.
    fileManager = getIFileManager();
  }
  
  /**
   * Fetches a file upload token
   * @return String The upload token
   * @throws ServerException
   */
  public String getFileUploadToken() throws ServerException {
    return fileManager.getFileUploadToken();
  }
}
