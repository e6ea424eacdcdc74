package com.appdynamics.ui.controllerWeb.dto.analytics;

/**
 * The Interface DtoMapper.
 *
 *                                       Implementations of this interface are capable of mapping between an objects of a server
 *            DTO and an equivalent UI DTO.
 */
public interface DtoMapper<T,R> {

	/**
	 * Method to convert UI DTO to server DTO object
	 *
	 * @param obj
	 *            the uiDto object to convert
	 * @return the server DTO representation
	 */
	public T uiToServerDto(R obj);

	/**
	 * Method to convert Server DTO to UI DTO object.
	 *
	 * @param obj
	 *            the serverDto object to convert
	 * @return the UI DTO representation
	 */
	public R serverToUiDto(T obj);

}
