/*
 * Resolves the account that owns an account, machine instance or application. It asks the injected
 * metadata cache first. Only when that yields nothing does it read entities through the caller's
 * EntityManager, with the current SecurityContext swapped for a system user context built once per
 * instance. The EventOwner overload turns a null result into ObjectNotFoundException, while the
 * EntityType overload returns null.
 */
package com.fenvetra.ee.controller.beans.agent.event;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;
import com.sun.enterprise.security.SecurityContext;

import javax.persistence.EntityManager;
import javax.security.auth.login.LoginException;

@Singleton
public class EventOwnerEntityUtils {
	@Inject
	private IMetadataCache entityCache;

	@Inject
	private EventOwnerEntityUtils() {
	}

	/**
	 * Runs from the SYSTEM_USER field initializer while the instance is constructed; a
	 * LoginException is rethrown as RuntimeException, so construction fails.
	 */
	private SecurityContext createSystemUser() {
		try {
			return new SecurityContext(new UserLoginContext().login(false));
		} catch (LoginException e) {
			throw new RuntimeException(e);
		}

	}

	// system security context used for entity lookups on a cache miss
	private final SecurityContext SYSTEM_USER = createSystemUser();

	public AccountProto.Account getAccount(EntityManager entityManager, final EventOwner eventOwner)
			throws ServerException {
		AccountProto.Account account = getAccount(entityManager, eventOwner.getEntityType(), eventOwner.getEntityId());
		if (account == null) {
			// The message joins type name and id, as in "APPLICATION id = 12".
			throw new ObjectNotFoundException(eventOwner.getEntityType().name() + " id = " + eventOwner.getEntityId());
		}
		return account;
	}

	public AccountProto.Account getAccount(EntityManager entityManager, EntityType entityType, long entityId) {

		AccountProto.Account account = null;

		// try the metadata cache before switching the SecurityContext
		switch (entityType) {
		case ACCOUNT:
			account = entityCache.getAccountById(entityId);
			break;
		case MACHINE_INSTANCE:
			MachineInstanceProto.MachineInstance mi = entityCache.getMachineById(entityId);
			if (null != mi) {
				account = entityCache.getAccountById(mi.getAccount());
			}
			break;
		case APPLICATION:
			account = entityCache.getAccountForApplication(entityId);
			break;
		}

		if (account == null) {
			SecurityContext origSC = SecurityContext.getCurrent();
			AccountEntity ae = null;
			try {
				// The finally block restores the caller's context even when a find throws, so the
				// system identity does not stay on this thread.
				SecurityContext.setCurrent(SYSTEM_USER);

				switch (entityType) {
				case ACCOUNT:
					ae = entityManager.find(AccountEntity.class, entityId);
					break;
				case MACHINE_INSTANCE:
					MachineInstanceEntity mie = entityManager.find(MachineInstanceEntity.class, entityId);
					if (null != mie) {
						long accountId = mie.getAccountId();
						ae = entityManager.find(AccountEntity.class, accountId);
					}
					break;
				case APPLICATION:
					ApplicationEntity applicationEntity = entityManager.find(ApplicationEntity.class, entityId);
					if (null != applicationEntity) {
						ae = applicationEntity.getAccount();
					}
					break;
				}

				if (ae != null) {
					account = ae.toProto();
				}

			} finally {
				SecurityContext.setCurrent(origSC);
			}
		}
		return account;
	}
}
