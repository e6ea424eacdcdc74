/*
 * Caches, per backend type, the list of identifying property names read from the store. The first
 * get loads and groups all rows, and later calls reuse that result. invalidate swaps in a fresh
 * memoizing supplier, so the next get reloads from the store.
 */
package com.appdynamics.platform.services.configuration.impl.business;

import com.appdynamics.platform.services.configuration.impl.persistenceapi.dao.BackendPropertiesDao;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.BackendPropertyRowResult;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@Singleton
public class BackendConfigProperties {
	private final EntityStore entityStore;

	/**
	 * The lambda reads entityStore only when it is first called. Because memoize defers
	 * evaluation, that happens after the constructor has set the field.
	 */
	private Supplier<Map<String, Collection<String>>> supplier = () -> {
		Collection<BackendPropertyRowResult> rowResults = getBackendPropertyRowResults();
		return generateMap(rowResults);
	};

	/**
	 * volatile makes a supplier swapped in by invalidate visible to other threads on their next
	 * get.
	 */
	private volatile Supplier<Map<String, Collection<String>>> memorized =
			Suppliers.memoize(supplier);

	@Inject
	BackendConfigProperties(
			final EntityStore entityStore
	) {
		this.entityStore = entityStore;
	}

	public Map<String, Collection<String>> get() {
		return memorized.get();
	}

	public void invalidate() {
		memorized = Suppliers.memoize(supplier);
	}

	private Collection<BackendPropertyRowResult> getBackendPropertyRowResults() {
		EntityStoreTransactionCallback<Collection<BackendPropertyRowResult>> tx = txContext -> {
			BackendPropertiesDao dao = txContext.getDao(BackendPropertyRowResult.class);
			return dao.getProperties();
		};

		return entityStore.executeTransaction(tx);
	}

	/**
	 * Rows are grouped by backend type in arrival order, keeping duplicates: rows (DB, host) and
	 * (DB, port) give DB → [host, port]. The returned map itself cannot be modified.
	 */
	private Map<String, Collection<String>> generateMap(Collection<BackendPropertyRowResult> rows) {
		Map<String, Collection<String>> map = new HashMap<>();

		for (BackendPropertyRowResult row : rows) {
			Collection<String> properties = map.get(row.getBackendType());
			if (properties == null) {
				map.put(row.getBackendType(), Lists.newArrayList(row.getProperty()));
			} else {
				properties.add(row.getProperty());
			}
		}
		return ImmutableMap.copyOf(map);
	}
}
