/*
 * Decides whether database monitoring runs as a remote service and keeps the principal of a
 * dedicated internal user used to call it. The constructor finds or creates that user while
 * running as system. A failure there is logged and leaves the principal null. isRemote re-reads
 * the configured URL on every call and records the result. It logs each flip and, on a flip,
 * retries the principal lookup if the principal is still null, while getDedicatedPrincipal returns
 * whatever is currently cached.
 */
package com.fenvetra.ee.controller.beans.dbmon;

import com.appdynamics.auth.SecurityContextHelper;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.rbac.MdsRBACAdminService;
import com.appdynamics.platform.services.common.Principal;
import com.appdynamics.platform.services.common.UserPrincipal;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.IUserManager;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class DBMonServiceLocator {

  private static final Logger log = LoggerFactory.getLogger(DBMonServiceLocator.class);

  public static final String DEDICATED_USERNAME = "dbmonservice";
  private static final String DEDICATED_USER_DISPLAY_NAME = "dbmon service dedicated user";

  private final IConfigurationManager configMgr;

  private final IUserManager userMgr;

  private final MdsMappingRowManager mdsMappingRowManager;

  private final MdsRBACAdminService mdsRBACAdminService;

  /**
   * Starts false, so a first isRemote call with a blank URL logs nothing, while one with a URL set
   * counts as a change.
   */
  private final AtomicBoolean isServiceRemotelyLocated;

  /**
   * Volatile because isRemote may replace it on one thread while service beans read it through
   * getDedicatedPrincipal on others.
   */
  private volatile Principal dedicatedPrincipal;

  @Inject
  public DBMonServiceLocator(IConfigurationManager configMgr,
                             IUserManager userMgr,
      MdsMappingRowManager mdsMappingRowManager,
      MdsRBACAdminService mdsRBACAdminService) {

    isServiceRemotelyLocated = new AtomicBoolean(false);
    this.configMgr = configMgr;
    this.userMgr = userMgr;
    this.mdsMappingRowManager = mdsMappingRowManager;
    this.mdsRBACAdminService = mdsRBACAdminService;
    dedicatedPrincipal = getDedicatedPrincipalOrNull();
  }

  /**
   * Any exception from the lookup, creation or MDS steps is logged and turned into null, so
   * building the locator does not fail on it.
   */
  private Principal getDedicatedPrincipalOrNull() {
    try {
      return new SecurityContextHelper()
          .runAsSystem(this::getDedicatedPrincipalOrException);
    } catch (Exception ex) {
      log.error("Could neither retrieve nor create dbmonservice dedicated user", ex);
      return null;
    }
  }

  /**
   * Looks the user up first and creates it only if absent, with a random password. When creation
   * reports the user already exists, it reads it again instead, and only the call that created the
   * user registers it in MDS.
   */
  private Principal getDedicatedPrincipalOrException() throws ServerException {
    User user = userMgr.getUserByName(DEDICATED_USERNAME, SecurityProviderType.INTERNAL);

    if (user == null) {
      user = new User();
      user.setName(DEDICATED_USERNAME);
      user.setDisplayName(DEDICATED_USER_DISPLAY_NAME);
      user.setPassword(UUID.randomUUID().toString());
      user.setSecurityProviderType(SecurityProviderType.INTERNAL);
      boolean created = false;
      try {
        user = userMgr.createUser(user);
        created = true;
      } catch (ObjectAlreadyExistsException oae) {
        // the user was created concurrently, so look it up again
        user = userMgr.getUserByName(DEDICATED_USERNAME, SecurityProviderType.INTERNAL);
        if (user == null) {
          throw new IllegalStateException(
              "Could not find dbmonservice dedicated user even though it was detected", oae);
        }
      }
      if (created) {
        mdsRBACAdminService.createOrUpdateMdsUser(user);
      }
    }

    long userId = user.getId();

    String mdsUserId = mdsMappingRowManager.getMdsGuidForEntity(EntityType.USER, userId);

    // The principal carries the user's MDS GUID and the account name system, the pair
    // DBMonServiceBean checks to recognise calls made as this user.
    return new UserPrincipal(
        mdsUserId,
        "00000000-0000-0000-0000-000000000001", // system account mds id
        DEDICATED_USERNAME,
        "system"
    );
  }

  /**
   * Blank means null, empty or whitespace only. Example: the URL going from empty to a set value
   * makes remote true, and getAndSet returns the old false. The change is therefore logged, and a
   * null principal is retried.
   */
  public boolean isRemote() {
    String serviceUrl = getDBMonServiceURL();
    final boolean remote = !StringUtils.isBlank(serviceUrl);
    if (isServiceRemotelyLocated.getAndSet(remote) != remote) {
      log.info("DBMonService location changed. [ serviceUrl = " + serviceUrl
              +", isRemote = " + remote +" ]");
      if (dedicatedPrincipal == null) {
        // lazily repopulate the dedicated principal when the service location changes
        final Principal principal = getDedicatedPrincipalOrNull();
        dedicatedPrincipal = principal;
        log.info("Repopulated dedicated principal after change of DBMonService location: " + principal);
      }
    }
    return remote;
  }

  /**
   * Read from configuration on each call without caching, which is what lets isRemote notice
   * changes.
   */
  public String getDBMonServiceURL() {
    return configMgr.getDBMonServiceURL();
  }

  public Principal getDedicatedPrincipal() {
    return dedicatedPrincipal;
  }

}
