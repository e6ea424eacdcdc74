/*
 * Loads full rulebook protos for a batch of (account, rulebook id) keys, doing one lookup per key.
 * load walks the keys and calls getUaRulebookFromDB for each one. That method reads the book in
 * its own persistence block and converts it through UaRulebookEntityAndProtoFactory. A key whose
 * book is not found maps to null.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.entitycache.AccountIdAndUaRulebookIdKey;
import com.appdynamics.metadata.cache.entitycache.UaRulebookEntityAndProtoFactory;
import com.appdynamics.metadata.protobuf.generated.UaRulebookProto;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.appdynamics.ua.controller.db.books.IUaBookDao;
import com.appdynamics.ua.controller.db.books.UaBookEntity;
import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttributeType;

public class UaRulebookValueLoader implements ValueLoader<AccountIdAndUaRulebookIdKey, UaRulebookProto.UaRulebook> {

    final private IUaBookDao dao;
    final protected IPersistenceManager persistenceManager;

    public UaRulebookValueLoader(final IUaBookDao dao, final IPersistenceManager pm) {
        this.dao = dao;
        persistenceManager = pm;
    }

    @Override
    public Map<AccountIdAndUaRulebookIdKey, UaRulebookProto.UaRulebook> load(Set<AccountIdAndUaRulebookIdKey> keys) {
        // Presized to the key count, since exactly one entry is put per key.
        final Map<AccountIdAndUaRulebookIdKey, UaRulebookProto.UaRulebook> ret =
                new HashMap<AccountIdAndUaRulebookIdKey, UaRulebookProto.UaRulebook>(keys.size());
        for (AccountIdAndUaRulebookIdKey key : keys) {
            // Each key costs a separate DB round trip and a separate persistence block, unlike the
            // batched loaders.
            ret.put(key, getUaRulebookFromDB(key));
        }
        return ret;
    }

    private UaRulebookProto.UaRulebook getUaRulebookFromDB(final AccountIdAndUaRulebookIdKey accountIdAndUaRulebookIdKey) {
        final IPersistenceCallable<UaRulebookProto.UaRulebook, RuntimeException> callable =
                new IPersistenceCallable<UaRulebookProto.UaRulebook, RuntimeException>() {
                    @Override
                    public UaRulebookProto.UaRulebook call() throws RuntimeException {
                        // This is a Guava Optional; absent means there is no book with this id in
                        // this account.
                        Optional<UaBookEntity> uaBookEntityOptional = dao.findByAccountIdAndId(accountIdAndUaRulebookIdKey.getAccountId(), accountIdAndUaRulebookIdKey.getUaRulebookId());
                        if (!uaBookEntityOptional.isPresent()) {
                            // Null, not an empty proto, marks a missing book in the result map.
                            return null;
                        }

                        return UaRulebookEntityAndProtoFactory.toProto(uaBookEntityOptional.get());
                    }
                };
        // SUPPORTS joins a transaction if the caller has one, and otherwise runs without starting
        // a new one.
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.SUPPORTS, callable);
    }
}
