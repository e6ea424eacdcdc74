/*
 * Pool contract: hands out objects wrapped in Optional and takes them back one at a time or as a
 * list.
 */
package com.fenvetra.ee.controller.beans.batchimport;

import com.google.common.base.Optional;

import java.util.List;

public interface IObjectPool<T>
{
	Optional<T> getPooledObject(); 
	
	void releasePooledObject(Optional<T> buffer);
	
	void releasePooledObjects(Optional<List<T>> buffers);
	
}
