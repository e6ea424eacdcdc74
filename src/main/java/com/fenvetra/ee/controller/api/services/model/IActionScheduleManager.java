package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.ActionSchedule;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

/**
 * Interface for interacting with ActionSchedule objects.
 */
@Local
public interface IActionScheduleManager {

	/**
	 * Creates a new ActionSchedule given an ActionSchedule POJO, adds it to the
	 * cached schedules list and returns the newly created ActionSchedule.
	 * 
	 * @param actionSchedule
	 *            The ActionSchedule to create
	 * 
	 * @return The newly created object with id non-zero.
	 */
	public ActionSchedule createSchedule(ActionSchedule actionSchedule) throws ObjectAlreadyExistsException, ServerException;

	/**
	 * Initializes the manager and reads the cache from persistence.
	 */
	public void init() throws ServerException;

	/**
	 * Deletes the ActionSchedule corresponding to the given scheduleId from the
	 * application
	 * 
	 * @param scheduleId
	 *            The database identifier of the scheduleId to delete
	 */
	public void deleteSchedule(long scheduleId) throws ObjectNotFoundException, ServerException;

	/**
	 * @param applicationId
	 *            the business application for which the schedules are requested
	 * @return and ActionSchedule[] instance that corresponds to all of the
	 *         schedules in the business application. If none are found then an
	 *         array of size 0 is returned.
	 */
	public ActionSchedule[] getAllSchedulesForApplication(long applicationId)
	  throws ServerException;

	/**
	 * @param applicationId
	 *            the business application for which the names are requested.
	 * @return a String[] instance that corresponds to the all of the schedule
	 *         names in the business application. If none are found then an array
	 *         of size 0 is returned.
	 */
	public String[] getAllScheduleNamesForApplication(long applicationId)
	  throws ServerException;

	/**
	 * @param scheduleId
	 *            the ActionSchedule schedule id
	 * @return A new Java object represented by value pointing corresponding to
	 *         the data persisted for the schedule id.
	 */
	public ActionSchedule getScheduleById(long scheduleId) throws ServerException;

	/**
	 * @param applicationId
	 *            the application id of the {@link BusinessApplication}
	 * @param name
	 *            the name of the {@link ActionSchedule}
	 * @return An {@link ActionSchedule}
	 */
	public ActionSchedule getScheduleByNameForApplication(long applicationId, String name) throws ServerException;

	/**
	 * Updates the given schedule.
	 * 
	 * @param schedule
	 *            <em>uuid</em> is a required field in the passed object.
	 * @throws ObjectNotFoundException
	 */
	public ActionSchedule updateSchedule(ActionSchedule schedule)
	 throws ObjectNotFoundException, ServerException;

}
