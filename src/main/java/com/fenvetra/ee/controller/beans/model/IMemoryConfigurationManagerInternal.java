/*
 * Declares, without implementing, a contract for memory and cache configuration. It covers
 * per-node lookups that take two long arguments, in both "latest" and "cached latest" forms, plus
 * forced fetches and timestamp queries keyed by one long. It also covers cache refresh calls,
 * access to two concurrent maps, and create, read, update and delete operations on memory, cache,
 * custom cache and instance tracker configurations. Implementers must also satisfy the three
 * extended interfaces.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.manage.IApplicationCacheRefresher;
import com.fenvetra.ee.controller.api.services.model.IMemoryConfigurationManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;
import com.fenvetra.ee.rest.controller.request.CacheConfigurationInfo;
import com.fenvetra.ee.rest.controller.request.MemoryConfigurationInfo;
import com.fenvetra.ee.controller.api.dto.memory.CacheConfiguration;
import com.fenvetra.ee.controller.api.dto.memory.CustomCacheConfiguration;
import com.fenvetra.ee.controller.api.dto.memory.InstanceTrackerConfiguration;
import com.fenvetra.ee.controller.api.dto.memory.MemoryConfiguration;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Combines the memory configuration manager with cache refresh and config-change listening, so an
 * implementation must provide all three contracts.
 */
public abstract interface IMemoryConfigurationManagerInternal
  extends IMemoryConfigurationManager, IApplicationCacheRefresher, IConfigObjectListener
{
  /**
   * No checked exception is declared, so a missing entry can only show through the returned
   * reference or an unchecked exception.
   */
  public abstract MemoryConfigurationInfo getLatestMemoryConfigurationInfoForNode(long paramLong1, long paramLong2);
  
  public abstract CacheConfigurationInfo getLatestCacheConfigurationInfoForNode(long paramLong1, long paramLong2);
  
  public abstract CacheConfigurationInfo getCachedLatestCacheConfigForNode(long paramLong1, long paramLong2);
  
  /**
   * Wraps the result with a timestamp and takes a single long, unlike the two-argument per-node
   * lookups.
   */
  public abstract TimestampedObject<CacheConfigurationInfo> forceGetCacheConfig(long paramLong);
  
  /**
   * The boxed Long return type admits null, so check it before unboxing.
   */
  public abstract Long getLatestCacheConfigTimestamp(long paramLong);
  
  public abstract MemoryConfigurationInfo getCachedLatestMemoryConfigForNode(long paramLong1, long paramLong2);
  
  public abstract TimestampedObject forceGetMemoryConfigurations(long paramLong);
  
  /**
   * Like the cache timestamp getter, this returns a boxed Long, so a null result is allowed by the
   * type.
   */
  public abstract Long getLatestMemoryConfigTimestamp(long paramLong);
  
  public abstract void refreshCaches();
  
  public abstract void refreshCache(long paramLong);
  
  /**
   * Both maps are keyed by a Long id; as ConcurrentHashMap they can be iterated while other
   * threads write, without ConcurrentModificationException.
   */
  public abstract ConcurrentHashMap<Long, TimestampedObject<MemoryConfigurationInfo>> getMemoryConfigurationCacheMap();
  
  public abstract ConcurrentHashMap<Long, TimestampedObject<CacheConfigurationInfo>> getCacheConfigurationInfoMap();

  public abstract MemoryConfiguration getMemoryConfiguration(long applicationComponentId) throws ServerException;

  /**
   * Returns a MemoryConfiguration rather than void, so callers can use the object the
   * implementation hands back instead of assuming the argument was stored unchanged.
   */
  public abstract MemoryConfiguration updateMemoryConfiguration(MemoryConfiguration config) throws ServerException;

  public abstract CacheConfiguration getCacheConfiguration(long applicationComponentId) throws ServerException;

  public abstract CacheConfiguration updateCacheConfiguration(CacheConfiguration config) throws ServerException;

  /**
   * Create declares IllegalObjectStateException, while update and delete declare
   * IllegalOperationException, so one catch type will not cover all three.
   */
  public abstract CustomCacheConfiguration createCustomCacheConfiguration(CustomCacheConfiguration config)
      throws ObjectNotFoundException, IllegalObjectStateException, ServerException;

  /**
   * The declared ObjectNotFoundException lets an implementation reject an unknown component id
   * instead of returning an empty array.
   */
  public abstract CustomCacheConfiguration[] getAllCustomCacheConfigurations(long applicationComponentId)
      throws ObjectNotFoundException, ServerException;

  public abstract InstanceTrackerConfiguration[] getAllInstanceTrackerConfigurations(long applicationComponentId)
      throws ObjectNotFoundException, ServerException;

  public abstract InstanceTrackerConfiguration getInstanceTrackerConfigurationById(long configId)
      throws ObjectNotFoundException, ServerException;

  public abstract CustomCacheConfiguration getCustomCacheConfigurationById(long id)
      throws ObjectNotFoundException, ServerException;

  public abstract CustomCacheConfiguration updateCustomCacheConfiguration(CustomCacheConfiguration config)
      throws ObjectNotFoundException, IllegalOperationException, ServerException;

  /**
   * Returns nothing, so success is known only when none of the three declared exceptions is
   * thrown.
   */
  public abstract void deleteCustomCacheConfiguration(long id)
      throws ObjectNotFoundException, IllegalOperationException, ServerException;
}
