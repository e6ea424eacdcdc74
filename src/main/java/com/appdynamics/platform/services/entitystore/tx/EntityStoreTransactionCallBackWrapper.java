/*
 * Exposes a wrapped transaction callback whose result type is this wrapper's K.
 */
package com.appdynamics.platform.services.entitystore.tx;

public interface EntityStoreTransactionCallBackWrapper<K> {
    EntityStoreTransactionCallback<K> getEntityStoreTransactionCallback();
}
