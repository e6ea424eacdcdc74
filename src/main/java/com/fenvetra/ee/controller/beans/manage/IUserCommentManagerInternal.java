package com.fenvetra.ee.controller.beans.manage;

import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UserComment;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Set;

import javax.ejb.Local;

/**
 * Manipulates objects used for annotating entities with user comments. 
 * Users may annotate  - 
 * <ol>
 * 	<li>Events, event snapshots, individual requests in BT request snapshots, process snapshots</li> 
 * </ol>
 * 
 **/
@Local
public interface IUserCommentManagerInternal
{

	/**
	 * Create a new user comment.
	 * @throws ServerException
	 */
	UserComment createUserComment(UserComment userComment)
	throws ServerException;
	

	/** Gets a comment by its unique ID */
	UserComment getUserCommentById(long userCommentId)
	throws ServerException;


	/**
	 * This deletes by id alone, with no account or time range, unlike the TRS variants.
	 */
	void deleteUserComment(long userCommentId)
	throws ServerException;


	 

	// =============================================
	// Event Comments
	// =============================================
	
	/**
	 * Create a user comment for an event.
	 */
	public UserComment createEventUserComment(long eventId, UserComment userComment) 
	throws ServerException;
	
	
	/**
	 * By its name, this skips the event existence check that createEventUserComment has. Callers
	 * must make sure eventId is valid.
	 */
	public UserComment createEventUserCommentNoExistenceCheck(long eventId, UserComment userComment) 
	throws ServerException;
	
	
	public UserComment createEventUserCommentInternal(long eventId, UserComment userComment) 
	throws ServerException;
	
	

	/**
	 * Get the list of comments made for an event.
	 */
	UserComment[] getEventUserComments(long eventId)
	throws ServerException;


	/**
	 * This method is used from Event View Engine. We need to construct hierarchy section id so it cant be exposed via getting normal entity.
	 * @param eventId
	 * @throws ServerException
	 */
	UserComment[] getEventUserCommentsInternal(long eventId)
	throws ServerException;


	/**
	 * Given a list of event IDs, filters the ones that have been annotated by the user.
	 */
	Set<Long> findEventIdsReadByUser(Set<Long> eventIds, Long userId);


	/**
	 * Delete all comments for events.
	 */
	int deleteEventUserComments(Set<Long> eventIds)
	throws ServerException;


	/**
	 * Purge comments for events older than the beforeTimestamp
	 */
	int deleteEventUserCommentsOlderThan(long beforeTimestamp)
	throws ServerException;
	

	// =============================================
	// Individual Request Comments
	// =============================================
	
	/**
	 * Create a user comment for an individual request in a request snapshot.
	 */
	@Deprecated
	UserComment createRequestUserComment(long requestId, UserComment userComment) 
	throws ServerException;


	/**
	 * This TRS form is not deprecated, unlike createRequestUserComment. The extra time range
	 * bounds where the request is looked up.
	 */
	UserComment createRequestUserCommentTRS(long requestId, UserComment userComment, TimeRangeSpecifier timeRange) throws ServerException;


	/**
	 * Create a user comment for a process snapshot.
	 */
	UserComment createProcSnapUserCommentTRS(long snapshotId,
			UserComment userComment, TimeRangeSpecifier timeRange) throws ServerException;


	/** 
	 * Find all request comments for the given request. Some requests can have 
	 * multiple annotations.
	 */
	@Deprecated
	UserComment[] getRequestUserComments(long requestSnapshotId)
	throws ServerException;
	

	/** 
	 * Find all request comments for the given request. Some requests can have 
	 * multiple annotations.
	 */
	UserComment[] getRequestUserCommentsTRS(long requestSnapshotId, TimeRangeSpecifier timeRange)
	throws ServerException;


	/**
	 * Delete all comments for entities.
	 */
	int deleteRequestUserComments(long[] requestIds)
	throws ServerException;

	
	/**
	 * Delete all comments for entities.
	 */
	int deleteRequestUserCommentsTRS(long[] requestIds, TimeRangeSpecifier timeRange)
	throws ServerException;


	/**
	 * Delete all comments for entities.
	 */
	int deleteProcSnapUserCommentsTRS(long[] snapshotIds, TimeRangeSpecifier timeRange)
	throws ServerException;


}
