/*
 * Cache key for a node, made of its application id and its name, with names compared without
 * regard to case. fromNode builds a key from a node entity by walking node to tier to application,
 * giving null when that chain is broken. equals and the stored hash both fold case, and the nested
 * Factory interns the name in place and writes "app:name" in UTF-8.
 */
package com.appdynamics.metadata.cache.entitycache;

import com.appdynamics.platform.services.cache.StructuredKeyFactory;
import com.appdynamics.platform.services.common.interning.InternedObjectsStore;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;

import lombok.NonNull;

public class AppIdNodeNameKey {
  private final long appId;
  private String name;
  /**
   * 0 means not worked out yet; volatile so a value stored by one thread is seen by others.
   */
  @VisibleForTesting
  private volatile int hash = 0;

  public AppIdNodeNameKey(long appId, @NonNull String name) {
    this.appId = appId;
    this.name = name;
  }

  /**
   * Returns null when the node has no tier or the tier has no application; a null node name is
   * rejected by Lombok's null check in the constructor with a NullPointerException.
   */
  public static AppIdNodeNameKey fromNode(ApplicationComponentNodeEntity nodeEntity) {
    ApplicationComponentEntity tier = nodeEntity.getComponent();
    if (tier == null) {
      return null;
    }

    ApplicationEntity application = tier.getApplication();
    if (application == null) {
      return null;
    }

    return new AppIdNodeNameKey(application.getId(), nodeEntity.getName());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AppIdNodeNameKey)) {
      return false;
    }

    AppIdNodeNameKey that = (AppIdNodeNameKey) o;

    // Reads the other key's fields directly, as access within the class allows.
    return (appId == that.appId && name.equalsIgnoreCase(that.name));
  }

  @Override
  public String toString() {
    return new StringBuilder().append("[ANN appId : ").append(appId)
        .append(", name : ").append(name).append("]").toString();
  }

  @Override
  public int hashCode() {
    int result = hash;

    // Application 0 or an empty name always hashes to 0 and is not stored. Example: application 2,
    // name "N1" gives 31*2 + "n1".hashCode() 3459 = 3521.
    if (result == 0 && (appId != 0 && !name.isEmpty())) {
      result = (int) (appId ^ (appId >>> 32));
      result = (31 * result) + name.toLowerCase().hashCode();
      hash = result;
    }

    return result;
  }

  public long getAppId() {
    return appId;
  }

  public String getName() {
    return name;
  }

  int getHash() {
    return hash;
  }

  public static class Factory implements StructuredKeyFactory<AppIdNodeNameKey> {
    @Override
    public AppIdNodeNameKey intern(AppIdNodeNameKey key) {
      // Overwrites the name with the interned copy, so the field is not final; the same key comes
      // back.
      key.name = InternedObjectsStore.intern(key.name);

      return key;
    }

    @Override
    public byte[] serialize(AppIdNodeNameKey key) {
      // Application 2 with name "N1" becomes the bytes of "2:N1", keeping the name's case.
      return ("" + key.appId + ':' + key.name).getBytes(Charsets.UTF_8);
    }
  }
}
