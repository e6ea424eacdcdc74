/*
 * Keeps a shared, lock-guarded list of TransactionMatchPointConfig entries and the custom match
 * point definitions each entry owns. Methods that change the list or its entries take the write
 * lock, and those that only read take the read lock, so a reader never sees a change half done.
 * Custom definitions reach a config by matching its entry point type string, or by scanning every
 * config for an id. Each lock is released in a finally block, so early returns inside the loops
 * still unlock.
 */
package com.fenvetra.ee.controller.beans.agent.event;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTDiscoveryConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * will hold all the configured BT Discovery runs
 */
public class TransientBTDiscoveryConfigHolder {
	/**
	 * Every method reaches this list only while holding readLock or writeLock.
	 */
	private List<TransactionMatchPointConfig> configList = new ArrayList<TransactionMatchPointConfig>();
	private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
	private ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
	private ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();

	public void addTransactionMatchPointConfig(TransactionMatchPointConfig config) {
		try {
			writeLock.lock();
			configList.add(config);
		} finally {
			writeLock.unlock();
		}
	}

	public TransactionMatchPointConfig[] getTransactionMatchPointConfigs() {
		try {
			readLock.lock();
			// References are copied into a new array under the read lock, so callers can iterate
			// it after the lock is released without seeing later adds. The config objects
			// themselves are still shared.
			return configList.toArray(new TransactionMatchPointConfig[configList.size()]);
		} finally {
			readLock.unlock();
		}

	}

	public void setConfigList(List<TransactionMatchPointConfig> newList) {
		try {
			writeLock.lock();
			// Swaps the reference under the write lock. From then on the holder works on the
			// caller's list object itself.
			configList = newList;
		} finally {
			writeLock.unlock();
		}
	}

	public void updateTransactionMatchPointConfig(TransactionMatchPointConfig update) {
		try {
			writeLock.lock();
			for (int i = 0; i < configList.size(); i++) {
				// Every entry with a matching id is overwritten in place, field by field. The loop
				// does not stop at the first hit, and nothing is added when no id matches.
				if (configList.get(i).getId() == update.getId()) {
					TransactionMatchPointConfig existing = configList.get(i);
					existing.setAgentType(update.getAgentType());
					existing.setDiscoveryConfig(update.getDiscoveryConfig());
					existing.setName(update.getName());
					existing.setAttachedEntity(update.getAttachedEntity());
					existing.setEntryPointTypeString(update.getEntryPointTypeString());
					existing.setEnabled(update.isEnabled());
				}
			}
		} finally {
			writeLock.unlock();
		}

	}

	public TransientBTDiscoveryConfig toDTO() {
		try {
			readLock.lock();
			TransientBTDiscoveryConfig result = new TransientBTDiscoveryConfig();
			TransactionMatchPointConfig[] configurations = new TransactionMatchPointConfig[configList.size()];
			for (int i = 0; i < configList.size(); i++) {
				// Each entry is converted through its own toDTO, so the result holds converted
				// objects rather than the held ones.
				configurations[i] = configList.get(i).toDTO();
			}
			result.setConfigurations(configurations);
			return result;
		} finally {
			readLock.unlock();
		}


	}

	public void addCustomMatchPointDefinition(CustomMatchPointDefinition customMPD) {
		try {
			writeLock.lock();

			for (int i = 0; i < configList.size(); i++) {
				TransactionMatchPointConfig config = configList.get(i);
				// Only the first config whose entry point type string equals the definition's
				// receives it, and the return ends the scan. If none match, nothing is added.
				if (config.getEntryPointTypeString().equals(customMPD.getEntryPointTypeString())) {
					config.addCustomMatchPointDefinition(customMPD);
					return;
				}

			}

		} finally {
			writeLock.unlock();
		}
	}

	public void updateCustomMatchPointDefinition(CustomMatchPointDefinition customMPD) {
		try {
			writeLock.lock();

			for (int i = 0; i < configList.size(); i++) {
				TransactionMatchPointConfig config = configList.get(i);
				// Same first-match routing as the add above, so an update for an unmatched entry
				// point type is dropped.
				if (config.getEntryPointTypeString().equals(customMPD.getEntryPointTypeString())) {
					config.updateCustomMatchPointDefinition(customMPD);
					return;
				}

			}

		} finally {
			writeLock.unlock();
		}
	}

	public void deleteCustomMatchPointDefinitions(long[] ids) {
		try {
			writeLock.lock();

			// Unlike the single-id delete below, the id array is passed to every config.
			for (int i = 0; i < configList.size(); i++) {
				TransactionMatchPointConfig config = configList.get(i);
				config.deleteCustomMatchPointDefinitions(ids);

			}

		} finally {
			writeLock.unlock();
		}

	}

	public boolean deleteCustomMatchPointDefinition(long id) {
		try {
			writeLock.lock();

			for (int i = 0; i < configList.size(); i++) {
				TransactionMatchPointConfig config = configList.get(i);
				// Stops at the first config that reports a deletion. False means no config held
				// that id.
				if (config.deleteCustomMatchPointDefinitions(id)) {
					return true;
				}
			}
			return false;

		} finally {
			writeLock.unlock();
		}
	}

	public CustomMatchPointDefinition getCustomMatchPointDefinition(long id) {
		try {
			readLock.lock();

			for (int i = 0; i < configList.size(); i++) {
				TransactionMatchPointConfig config = configList.get(i);
				// The first non-null hit wins, and null is returned when no config holds the id.
				CustomMatchPointDefinition def = config.getCustomMatchPointDefinitions(id);
				if (null != def) {
					return def;
				}

			}
			return null;
		} finally {
			readLock.unlock();
		}

	}

	public List<CustomMatchPointDefinition> getCustomMatchPointDefinitions() {
		try {
			readLock.lock();
			List<CustomMatchPointDefinition> result = new ArrayList<CustomMatchPointDefinition>();
			for (int i = 0; i < configList.size(); i++) {
				TransactionMatchPointConfig config = configList.get(i);
				// Definitions are gathered in list order into a new list built on each call.
				result.addAll(config.getCustomMatchPointDefinitionsAsArrayList());
			}
			return result;
		} finally {
			readLock.unlock();
		}
	}
}
