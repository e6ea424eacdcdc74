package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.SequencedLogDataForNode;
import com.fenvetra.ee.controller.api.dto.SequencedMetricDataForNode;
import com.fenvetra.ee.controller.api.dto.SharedEntityState;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transientoperations.TailLogsOnNodeParametersFileNameAndRegex;
import com.fenvetra.ee.controller.api.dto.warroom.WarRoom;
import com.fenvetra.ee.controller.api.dto.warroom.WarRoomNote;
import com.fenvetra.ee.controller.api.dto.warroom.WarRoomTemplate;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

/**
 * Local EJB business interface, so only callers in the same application can use it, never remote
 * clients. Most reads come in two forms. One form runs as the current user. The other, named
 * UsingToken, BySecurityToken or ForAnonymousUser, takes the securityToken from the war room's
 * SharedEntityState. deleteWarRoomSharedEntityState cuts off that token path. The deprecated
 * getWarRoomTemplates returns WarRoom[], while getWarRoomTemplatesForAccount returns
 * WarRoomTemplate[].
 */
@Local
@AS3CodeGen(exclude=true)
public interface IWarRoomManager {

  /**
   * Creates a War Room
   * @param warRoom
   * @return
   * @throws ServerException
   */
  WarRoom createWarRoom(
      WarRoom warRoom)
      throws ServerException;

  /**
   *  Ends the War Room and disconnects everyone that is currently in the War Room
   * @param warRoomId
   * @throws ServerException
   */
  void endWarRoom(String warRoomId) throws ServerException;

  /**
   * Joins the War Room with the given ID. If the current user is not the presenter, then this is taken as a
   * notification that the current user is now an audience member of the War Room. If the current user is the presenter,
   * then this is taken as a notification that the current user is now presenting in the War Room.
   *
   * @param warRoomId
   *
   * @throws ServerException
   */
  void joinWarRoom(
      String warRoomId)
      throws ServerException;

  /**
   * Makes the user with the specified ID the presenter for the given War Room or grants the same user with ID presentUserId permission to make another user the presenter for the given War Room.
   *
   * @param warRoomId
   * @param presentUserId
   *
   * @throws ServerException
   */
  void makePresenter(
      String warRoomId,
      String presentUserId)
      throws ServerException;

  /**
   * Obtains data about the given War Room with ID warRoomId
   *
   * @param warRoomId
   *
   * @return
   *
   * @throws ServerException
   */
  WarRoom getWarRoom(
      String warRoomId)
      throws ServerException;

  /**
   * Starts tailing the specified log file(s) defined in the queries array on the specified node, for the given War Room.
   *
   * @param warRoomId
   * @param nodeId
   * @param queries the log files and patterns to tail
   *
   * @throws ServerException
   */
  void startTailingLogs(
      String warRoomId,
      Long nodeId,
      TailLogsOnNodeParametersFileNameAndRegex[] queries)
      throws ServerException;

  /**
   * Streams the accumulated log data that the given node has for the given War Room.
   *
   * @param warRoomId
   * @param nodeId
   * @param queryIdString
   * @param lastKnownDataSequenceNumber
   *
   * @return
   *
   * @throws ServerException
   */
  SequencedLogDataForNode getLogData(
      String warRoomId,
      Long nodeId,
      String queryIdString,
      Long lastKnownDataSequenceNumber)
      throws ServerException;

  /**
   * Token counterpart of getLogData. It takes the same node, query id and
   * lastKnownDataSequenceNumber, plus securityToken, so a viewer without a session can poll the
   * log stream. The argument order puts securityToken second, after warRoomId. A caller moving
   * between the two forms has to shift every later argument along by one.
   */
  SequencedLogDataForNode getLogDataUsingToken(
      String warRoomId,
      String securityToken,
      Long nodeId,
      String queryIdString,
      Long lastKnownDataSequenceNumber)
      throws ServerException;

  /**
   * Starts streaming the metrics identified by metricIds[] for the node with ID nodeId.
   *
   * @param warRoomId
   * @param nodeId
   * @param metricIds
   *
   * @throws ServerException
   */
  void startStreamingMetrics(
    String warRoomId,
    final Long nodeId,
    final Long[] metricIds)
    throws ServerException;

  /**
   * Obtains metric data being streamed by the specified node with ID nodeId.
   *
   * @param warRoomId
   * @param nodeId
   * @param metricId
   * @param lastKnownMetricSequenceNumber
   *
   * @return
   *
   * @throws ServerException
   */
  SequencedMetricDataForNode getMetricData(
    String warRoomId,
    final Long nodeId,
    final Long metricId,
    final Long lastKnownMetricSequenceNumber)
    throws ServerException;

  /**
   * Token counterpart of getMetricData for viewers who hold only the shared securityToken. The
   * parameters match getMetricData with securityToken inserted after warRoomId. It reads one
   * metricId per call, while startStreamingMetrics takes an array of them.
   */
  SequencedMetricDataForNode getMetricDataUsingToken(
      String warRoomId,
      String securityToken,
      final Long nodeId,
      final Long metricId,
      final Long lastKnownMetricSequenceNumber)
      throws ServerException;

  /**
   * Obtains the WarRooms for the current user under the specified application
   *
   * @param applicationId
   *
   * @return
   *
   * @throws ServerException
   */
  WarRoom [] getWarRoomsForCurrentUser(final long applicationId) throws ServerException;


  /**
   * Get WarRoom templates for the specified applicationId
   * @param applicationId
   * @return
   * @throws ServerException
   */
  @Deprecated
  WarRoom [] getWarRoomTemplates (final long applicationId) throws ServerException;

  /**
   * Adds a Warroom note
   *
   * @param warRoomId war room id
   * @param note the note message
   * @param severity the severity of the message
   * @throws ServerException
   */
  void addWarRoomNote( String warRoomId
                     , String note
                     , NotificationSeverity severity)
    throws ServerException;


  /**
   * Adds a Warroom note from an anonymous user (anonymous viewer to the warroom)
   *
   * @param warRoomId war room id
   * @param note the note message
   * @param userName anonymous user's name
   * @param userWorkEmail the email address of the user
   * @param severity the severity of the message
   * @throws ServerException
   */
  void addWarRoomNoteForAnonymousUser( String warRoomId
                                     , String note
                                     , String userName
                                     , String userWorkEmail
                                     , NotificationSeverity severity)
    throws ServerException;

  /**
   * gets a list of notes from warroom, since timeRange.getFrom has been set (timeRange.end ignored).
   * If you are using a Time-Rolling warroom, this may return too 'old' notes to be considered consistent (the ui should display proper warnings)
   *
   * @param warRoomId  war room id
   * @param timeRange getFrom (-1L for all notes) ( getTo ignored )
   * @return the array of war room notes
   * @throws ServerException
   */
  WarRoomNote[] getWarRoomNotes( String warRoomId,
                                 TimeRangeSpecifier timeRange)
    throws ServerException;

  /**
   * gets a list of notes from warroom, since timeRange.getFrom has been set (timeRange.end ignored).
   * If you are using a Time-Rolling warroom, this may return too 'old' notes to be considered consistent (the ui should display proper warnings)
   *
   * @param warRoomId war room id
   * @param securityToken security token of the user that initiated the request
   * @param timeRange getFrom (-1L for all notes) ( getTo ignored )
   * @return the array of war room notes
   * @throws ServerException
   */
  WarRoomNote[] getWarRoomNotesUsingToken( String warRoomId
                                         , String securityToken
                                         , TimeRangeSpecifier timeRange)
    throws ServerException;

  /**
   * Shares a warroom over http.
   *
   * @param entityId War room id
   * @return created sharing document
   * @throws ServerException
   * */
  SharedEntityState shareWarRoom(final String entityId) throws ServerException;

  /**
   * Updates an existing warroom sharing document
   *
   * @param entityId Warroom GUID
   * @param sharedEntityState The updated stateDocument
   * @return persisted shared state document
   * @throws ServerException
   */

  SharedEntityState updateWarRoomSharedEntityState(final String entityId, final SharedEntityState sharedEntityState) throws ServerException;

  /**
   * Deletes a warroom sharing entry. This effectively, disables access to the warroom via security token.
   *
   * @param entityId The warrrom guid
   * @throws ServerException
   */

  void deleteWarRoomSharedEntityState(final String entityId) throws ServerException;

  /**
   * Retrieves the SharedEntityState object associated with the incoming Warroom's ID.
   *
   * @param entityId The war room GUID
   * @return persisted state document
   * @throws ServerException
   */
  SharedEntityState getWarRoomSharedEntityState(final String entityId) throws ServerException;

  /**
   * Retrieves war room object (with all it's data), using securityToken for authentication/authorization.
   *
   * @param securityToken token to get the warroom properly shared
   * @return
   * @throws ServerException
   */
  WarRoom getWarRoomBySecurityToken(final String securityToken) throws ServerException;

  /**
   * Retrieves warroom object for an anonymous user.
   *
   * @param token secret token that permits anonymous access to the warroom's core data (metrics / logs et. al.)
   * @param anonymousUser name of the anonymous user, who must be a participant of the war room
   * @return
   * @throws ServerException
   */
  WarRoom getWarRoomForAnonymousUser(final String token, final String anonymousUser) throws ServerException;

  /**
   * Welcomes the anonymous user into the war room. After this call they are visible and operational within this war room.
   *
   * @param securityToken
   * @return
   * @throws ServerException
   */
  WarRoom joinWarRoomForAnonymousUser(final String securityToken, final String userName) throws ServerException;

  /**
   * Get a list of war room templates persisted in controller specified by accountId
   *
   * @param accountId
   * @return
   * @throws ServerException
   */
  WarRoomTemplate [] getWarRoomTemplatesForAccount (final long accountId) throws ServerException;

  /**
   * Get all war room templates persisted in controller for the current account
   * @return
   * @throws ServerException
   */
  WarRoomTemplate [] getAllWarRoomTemplatesForCurrentAccount () throws ServerException;

  /**
   * Creates a new persisted war room template from an active and non disabled persisted war room
   *
   * @param warRoomId the id of the war room to base the template off of
   * @param warRoomTemplateName the name to give this war room template (will be used to reference it later)
   * @param warRoomTemplateDescription the description to give this war room template
   * @return the war room template entity
   * @throws ServerException
   */
  WarRoomTemplate createPersistedTemplateFromWarRoom (final String warRoomId,
                                                      final String warRoomTemplateName,
                                                      final String warRoomTemplateDescription) throws ServerException;

  /**
   * Creates a new persisted war room from a persisted war room template
   *
   * @param warRoomTemplateId the id of the war room template
   * @param warRoomName the name to give this war room
   * @param RequestedMinutesForWarRoomRolling the desired minutes for rolling (how far back to see data or if 0 is entered then war room will have unlimited rolling)
   * @return the war room
   * @throws ServerException
   */
  WarRoom createPersistedWarRoomFromTemplate (final long warRoomTemplateId,
                                              final String warRoomName,
                                              final long RequestedMinutesForWarRoomRolling) throws ServerException;

  /**
   * Specifies that the war room template with the given warRoomTemplateId should be permanently deleted from persistence
   * by the Controller
   *
   * @param warRoomTemplateId
   * @throws ServerException
   */
  void deleteWarRoomTemplate (final long warRoomTemplateId) throws ServerException;

  /**
   *  updates the userId references in warrooms that are associated with deleted user
   * @param userName
   * @param userId
   * @param accountId
   */
  void redactDeletedUser(final String userName,final long userId, final long accountId);
}
