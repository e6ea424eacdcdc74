/*
 * Calls the "transientEvent" controller service to open a session for a node, start a database
 * monitoring operation, fetch its result and close the session. getDataWhenAvailable polls getData
 * every two seconds until a reply carries a payload, and throws once FETCH_DATA_TRIES_COUNT tries
 * run out. All requests go through the inherited readGetUrl and readPostUrl helpers, with paths
 * relative to the service URL.
 */
package com.appdynamics.restuiserviceclient.common.events;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.common.api.events.TransientEventStartOperationData;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientData;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransientEventManagerUiServiceClient extends AControllerRestServiceClient {

  private static final Logger LOGGER = LoggerFactory.getLogger(TransientEventManagerUiServiceClient.class.getSimpleName());

  /**
   * The wait is 120 tries times the 2-second sleep, which is 240 seconds plus the time each
   * request takes.
   */
  private static final int FETCH_DATA_TRIES_COUNT = 120; // 4 minutes

  public TransientEventManagerUiServiceClient(ControllerInfo controllerInfo) {
    super(controllerInfo);
  }

  @Override
  public String getServiceUrl() {
    return "transientEvent";
  }

  public TransientSession getSession(long nodeId, String sessionType) {
    // %d writes nodeId in decimal, e.g. node 7 and type "X" give
    // "getSession?nodeId=7&sessionType=X".
    String url = String.format("getSession?nodeId=%d&sessionType=%s", nodeId, sessionType);
    return readGetUrl(url, new TransientSession());
  }

  public String startDBMonOperation(TransientEventStartOperationData startOpData) {
    return readPostUrl("startDBMonOperation", startOpData, new String());
  }

  /**
   * A single request; a reply whose inner data is still null is treated by getDataWhenAvailable as
   * not ready yet.
   */
  public TransientData getData(TransientSession session, String operation, String opId) {
    String url = String.format("getData?operation=%s&opId=%s", operation, opId);
    return readPostUrl(url, session, new TransientData());
  }

  public TransientData getDataWhenAvailable(TransientSession session, String operation,
                                      String opId) {
    LOGGER.info("getDataWhenAvailable started ");
    LOGGER.info("sessionId = " + session.getSessionId());
    LOGGER.info("sessionType = " + session.getSessionType());
    LOGGER.info("opId = " + opId);
    LOGGER.info("operation = " +operation);

    final int tries = FETCH_DATA_TRIES_COUNT;
    int i = 0;
    // Each pass uses up one try, whether getData returned no payload or threw.
    for (/*do nothing*/; i < tries; i++) {
      try {
        TransientData data = getData(session, operation, opId);
        LOGGER.info("data = " + data);
        // Ready only when both the reply and its inner payload are non-null.
        if (null != data && null != data.getData()) {
          LOGGER.info("data.getData() = " + data.getData());
          LOGGER.info("TransientEventManagerUiServiceClient: getDataWhenAvailable: received data in tries: " + (i+1));
          return data;
        }
      } catch (Exception ex){
        LOGGER.info("Exception occured while fetching data " +ex.getMessage());
      }

      // The sleep also runs after the last failed try, just before the exception below.
      sleep(2L * 1000L);
    }
    LOGGER.info("index = "+ i);
    // Reached with i equal to FETCH_DATA_TRIES_COUNT; the message spells out 120, so it has to be
    // changed together with the constant.
    throw new RuntimeException("TransientEventManagerUiServiceClient: getDataWhenAvailable: Data not received in 120 tries.");
  }

  /**
   * Any exception from Thread.sleep, including interruption, is ignored, so a wait can end early
   * and polling simply goes on.
   */
  private void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (Exception e) {
      /*swallowed*/
    }
  }

  public void closeSession(String sessionId, long nodeId) {
    String url = String.format("closeSession?nodeId=%d&sessionId=%s", nodeId, sessionId);
    // The POST has no body, and the reply is read into a plain Object and not used.
    readPostUrl(url, null, new Object());
  }
}
