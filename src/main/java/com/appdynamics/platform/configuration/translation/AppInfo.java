/*
 * Gathers the tier IDs of one application in an account, then splits them into tiers that use the
 * application's configuration and tiers that override it.
 */
package com.appdynamics.platform.configuration.translation;

import java.util.HashSet;
import java.util.Set;

class AppInfo {
	private Long accountId;
	private String appName;
	private Set<Long> tierIdsUsingAppConfig = new HashSet<>();
	private Set<Long> tierIdsOverridingConfig = new HashSet<>();

	public AppInfo(Long accountId, String appName) {
		this.accountId = accountId;
		this.appName = appName;
	}

	public Long getAccountId() {
		return this.accountId;
	}

	public String getAppName() {
		return this.appName;
	}

	public void addTierOnApp(Long tierId) {
		this.tierIdsUsingAppConfig.add(tierId);
	}

	/**
	 * Call after all tiers are added: with tiers {1, 2, 3} and overriding IDs {2, 9}, using
	 * becomes {1, 3} and overriding becomes {2}.
	 */
	public void separateTierIdsOverridingConfig(Set<Long> allTierIdsOverridingConfig) {
		for (Long tierId : this.tierIdsUsingAppConfig) {
			if (allTierIdsOverridingConfig.contains(tierId)) {
				this.tierIdsOverridingConfig.add(tierId);
			}
		}

		this.tierIdsUsingAppConfig.removeAll(this.tierIdsOverridingConfig);
	}

	/**
	 * Returns the live mutable set, so changes made by callers alter this object's state.
	 */
	public Set<Long> getTierIdsUsingAppConfig() {
		return this.tierIdsUsingAppConfig;
	}

	public Set<Long> getTierIdsOverridingConfig() {
		return this.tierIdsOverridingConfig;
	}
}
