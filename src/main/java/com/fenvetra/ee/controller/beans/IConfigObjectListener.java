/*
 * Local EJB callback contract run after a persistent object is created and before objects are
 * deleted.
 */
package com.fenvetra.ee.controller.beans;

import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Set;

import javax.ejb.Local;

@Local
public interface IConfigObjectListener
{
	public void onCreate(APersistentObject createdObject) throws ServerException;
	/**
	 * Receives the type and a set of ids rather than the objects themselves.
	 */
	public void onBeforeDelete(Class<? extends APersistentObject> type, Set<Long> objectIds) throws ServerException;
}
