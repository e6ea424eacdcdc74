/*
 * Tracks batch imports in two concurrent structures: a per-instance map from a file token to that
 * import's ApplicationProgressDetails, and a static set of application names currently being
 * imported. Callers store, look up (as an Optional) and remove a token's progress, and use the
 * name set to check whether an application is already importing before adding it.
 * removeApplicationFromApplicationImportList links the two by finding the name through the token's
 * progress entry.
 */
package com.fenvetra.ee.controller.beans.batchimport;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.batchimport.ApplicationProgressDetails;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ApplicationBatchImportCache
{
	private final ConcurrentHashMap<String, ApplicationProgressDetails> fileTokenAppImportProgressMap = new ConcurrentHashMap<String, ApplicationProgressDetails>();
	
	/**
	 * Static, so a name added through one cache instance is seen by isApplicationInImportAlready
	 * on every other instance; the set is backed by a ConcurrentHashMap.
	 */
	private static final Set<String> applicationsInImport = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());	
	
	public Optional<ApplicationProgressDetails> getApplicationProgessDetailsForFileToken(String fileToken)
	{
		if(fileTokenAppImportProgressMap.containsKey(fileToken))
		{
			ApplicationProgressDetails progressDetails = fileTokenAppImportProgressMap.get(fileToken);
			return Optional.of(progressDetails);
		}
		return Optional.absent();
	}
	
	/**
	 * @throws IllegalArgumentException if the file token or the progress details are null
	 */
	public void addToFileTokenAppProgressMap(String fileToken, ApplicationProgressDetails applicationProgress) throws IllegalArgumentException
	{
		if(fileToken == null || applicationProgress == null) throw new IllegalArgumentException("ApplicationProgressDetails and FileToken can not be null");
		// A second call with the same token replaces the earlier progress details.
		fileTokenAppImportProgressMap.put(fileToken,applicationProgress);
	}

	public void removeApplicationImportProgressFromCache(String fileToken)
	{
		if(fileToken == null) return;
		fileTokenAppImportProgressMap.remove(fileToken);
	}

	public void removeApplicationFromApplicationImportList(String fileToken)
	{
		// The name is read from the progress map, so call this before
		// removeApplicationImportProgressFromCache drops the token.
		ApplicationProgressDetails applicationProgressDetails = fileTokenAppImportProgressMap.get(fileToken);
		applicationsInImport.remove(applicationProgressDetails.getApplicationName());	
	}
	
	public boolean isApplicationInImportAlready(String applicationName) 
	{
		return applicationsInImport.contains(applicationName);
	}
	
	public void removeAppFromImportList (String applicationName)
	{
		applicationsInImport.remove(applicationName);	
	}
	
	public void addApplicationToAppImportList (String applicationName)
	{
		applicationsInImport.add(applicationName);	
	}
}
