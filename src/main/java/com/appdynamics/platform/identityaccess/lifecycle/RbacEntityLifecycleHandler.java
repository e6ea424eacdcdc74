package com.appdynamics.platform.identityaccess.lifecycle;

import com.appdynamics.platform.services.pubsub.Topic;

/**
 * Handler that the topic subscriber hand off the new RBAC data.
 */
public interface RbacEntityLifecycleHandler {

  /**
   * Callback to handle User related topic event.
   *
   * @param topic      topic
   * @param entityId   entity Id
   * @param dataBlobId the blob which contains the action payload
   */
  void handleUserTopic(Topic topic, String entityId, String dataBlobId);


  /**
   * Callback to handle UserGroup related topic event.
   *
   * @param topic      topic
   * @param entityId   entity Id
   * @param dataBlobId the blob which contains the action payload
   */
  void handleUserGroupTopic(Topic topic, String entityId, String dataBlobId);


  /**
   * Callback to handle Role related topic event.
   *
   * @param topic      topic
   * @param entityId   entity Id
   * @param dataBlobId the blob which contains the action payload
   */
  void handleRoleTopic(Topic topic, String entityId, String dataBlobId);

  /**
   * Callback to handle ApiKey related topic event.
   *
   * @param topic      topic
   * @param entityId   entity Id
   * @param dataBlobId the blob which contains the action payload
   */
  void handleApiKeyTopic(Topic topic, String entityId, String dataBlobId);

    /**
     * Callback to handle ApiClient related topic event.
     *
     * @param topic      topic
     * @param entityId   entity Id
     * @param dataBlobId the blob which contains the action payload
     */
    void handleApiClientTopic(Topic topic, String entityId, String dataBlobId);

}
