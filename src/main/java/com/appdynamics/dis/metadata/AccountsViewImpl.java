/*
 * Read-only account view that looks accounts up in IMetadataCache by name or by id and converts
 * each hit into an Account. A null from the cache becomes Optional.absent, and backendId is
 * ignored.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.dis.Account;
import com.appdynamics.dis.metrics.metadata.AccountsView;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
class AccountsViewImpl implements AccountsView {
	private final IMetadataCache cache;
	
	@Inject
	AccountsViewImpl(final IMetadataCache cache) {
		this.cache = cache;
	}

	@Override
	public Optional<Account> findByName(String backendId, String name) {
		final AccountProto.Account cachedAccount = cache.getAccountByName(name);
		if (cachedAccount == null) {
			return Optional.absent();
		}
		return Optional.of(convertAccount(cachedAccount));
	}

	@Override
	public Optional<Account> findById(String backendId, int id) {
		final AccountProto.Account cachedAccount = cache.getAccountById(id);
		if (cachedAccount == null) {
			return Optional.absent();
		}
		return Optional.of(convertAccount(cachedAccount));
	}
	
	private Account convertAccount(final AccountProto.Account account) {
		// The cached id is narrowed to int, so an id above Integer.MAX_VALUE wraps, for example
		// 2147483648 becomes -2147483648.
		return Account.newBuilder()
				.setId((int) account.getId())
				.setName(account.getName())
				.setAccountKey(account.getKey())
				.setDisplayName(account.getDisplayName())
				.setExpirationDate(account.getExpirationDate())
				.build();
	}
}
