/*
 * Wraps calls to intercepted methods so that each one runs inside an MDS login with suitable
 * privileges. These methods must carry MdsRequestContext. invoke hands off to run, which first has
 * evaluateInvocation decide from the request origin and the controller request context whether the
 * call runs as system or as root. When no MDS session exists yet, evaluateInvocation logs in,
 * either as system or as a principal resolved through a Guava cache. runInternal then proceeds
 * directly, as root when the session is system, or under a root principal impersonating the
 * account named by the first argument. Failures mark a thread-local flag, and any login made here
 * is logged out afterwards.
 */
package com.appdynamics.platform.mds;

import com.appdynamics.controller.mds.auth.ApiClientResourcePassThrough;
import com.appdynamics.controller.mds.auth.ApiKeyResourcePassThrough;
import com.appdynamics.controller.mds.rbac.MdsRBACAdminServiceInternal;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextProvider;
import com.appdynamics.platform.RequestOrigin;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.ApiClientPrincipal;
import com.appdynamics.platform.services.common.ApiKeyPrincipal;
import com.appdynamics.platform.services.common.Principal;
import com.appdynamics.platform.services.common.PrincipalFactory;
import com.appdynamics.platform.services.common.PrincipalType;
import com.appdynamics.platform.services.common.RequestContextLoginService;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.UserPrincipal;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.IdentityType;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.entity.AccountEntity;

import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.validation.constraints.NotNull;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class MdsRequestContextInterceptor implements MethodInterceptor {
  /**
   * Set to true on the current thread whenever an intercepted call fails; nothing here resets it,
   * so it stays set until clearExceptionInThread removes it.
   */
  private static final ThreadLocal<Boolean> exceptionsInThread = new ThreadLocal<>();

  /**
   * Returns false when the flag was never set or was removed, since a missing ThreadLocal value
   * reads as null.
   */
  public static boolean isExceptionInThread() {
    Boolean val = exceptionsInThread.get();
    return Boolean.TRUE.equals(val);
  }

  public static void clearExceptionInThread() {
    exceptionsInThread.remove();
  }

  /**
   * Carries any Throwable from the target method, including non-Exception errors, through the
   * session service's run helpers so run can unwrap and rethrow the original.
   */
  private static class ErrorException extends Exception {
    ErrorException(Throwable source) {
      super(source);
    }
  }

  /**
   * Decision made by evaluateInvocation; loggedInMds tells run whether this call made the login
   * and so must log out.
   */
  private static class InvocationEvaluationResult {
    boolean shouldRunAsSystem;
    boolean shouldRunAsRoot;
    boolean loggedInMds;
  }

  private static final Logger logger = Logger.getLogger(MdsRequestContextInterceptor.class.getName());

  // Caches MDS principals resolved from controller identities.
  private LoadingCache<PrincipalCacheKey, Principal> cachedPrincipalReference =
      CacheBuilder.newBuilder().maximumSize(100_000L).expireAfterWrite(60, TimeUnit.MINUTES).build(
          new CacheLoader<PrincipalCacheKey, Principal>() {
            // Resolves key.id with the lookup that matches key.type: USER ids are parsed as a long
            // legacy id, API_KEY ids as a UUID, and API_CLIENT ids are passed as they are. A
            // malformed id fails the parse, and a lookup that returns null ends in
            // ObjectNotFoundException; Guava stores no entry for a failed load, so the next
            // request tries again.
            @Override
            @ParametersAreNonnullByDefault
            public Principal load(PrincipalCacheKey key) throws Exception {
              Principal principal = null;
              if (key.type == PrincipalType.USER) {
                Model.User user = rbacAdminService.getByLegacyIdAsRoot(Long.parseLong(key.id));
                if (user != null) {
                  // The account name comes from the key, not from the record that was looked up.
                  principal = new UserPrincipal(user.getObjectReference().getId(),
                                                user.getObjectReference().getAccountId(),
                                                user.getName(), key.accountName);
                }
              } else if (key.type == PrincipalType.API_KEY) {
                Model.ApiKey apiKey = apiKeyAdminService.getById(UUID.fromString(key.id));
                if (apiKey != null) {
                  principal = new ApiKeyPrincipal(apiKey.getObjectReference().getId(),
                                                  apiKey.getObjectReference().getAccountId(),
                                                  apiKey.getName(), key.accountName);
                }
              } else if (key.type == PrincipalType.API_CLIENT) {
                Model.ApiClient apiClient = apiClientAdminService.getById(key.id);
                if (apiClient != null) {
                  principal = new ApiClientPrincipal(apiClient.getObjectReference().getId(),
                                                     apiClient.getObjectReference().getAccountId(),
                                                     apiClient.getName(), key.accountName);
                }
              }
              if (principal == null) {
                throw new ObjectNotFoundException(
                    "Failed to find corresponding principal in MDS. Principal key is: " + key);
              }

              return principal;
            }
          });

  /**
   * Field injection fills these when the injector builds the interceptor; the test constructor
   * assigns them directly instead.
   */
  @Inject
  private MdsRBACAdminServiceInternal rbacAdminService;
  @Inject
  private ApiKeyResourcePassThrough apiKeyAdminService;
  @Inject
  private ApiClientResourcePassThrough apiClientAdminService;
  @Inject
  private RequestContextProvider<RequestContext> contextProvider;
  @Inject
  private RequestContextSessionService mdsRequestContextSessionService;
  @Inject
  private RequestContextLoginService mdsRequestContextLoginService;


  /**
   * Cache key built from a controller request context. Equality and hash use only type and id, so
   * two contexts that differ only in account name map to one entry and share whichever principal
   * was loaded first.
   */
  private static class PrincipalCacheKey {
    private final String id;
    private final PrincipalType type;
    private final String accountName;

    private PrincipalCacheKey(RequestContext requestContext) {
      this.id = requestContext.getIdentityMappedEntityId();
      this.accountName = requestContext.getAccountName();

      // Only the three identity types that have an MDS lookup are accepted; any other type throws
      // here, before the cache is consulted.
      switch (requestContext.getIdentityType()) {
        case USER:
          type = PrincipalType.USER;
          break;
        case API_KEY:
          type = PrincipalType.API_KEY;
          break;
        case API_CLIENT:
          type = PrincipalType.API_CLIENT;
          break;
        default:
          throw new IllegalStateException(
              "Principal type not supported: " + requestContext.getIdentityType());
      }
    }

    @Override
    public String toString() {
      // Used in the not-found message from the loader; the account name is not included.
      return "[type: " + type + ", id: " + id + "]";
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }

      // Comparing classes rather than using instanceof means an object of any other class,
      // subclass included, never equals this key.
      if (obj == null || obj.getClass() != this.getClass()) {
        return false;
      }

      PrincipalCacheKey other = (PrincipalCacheKey) obj;
      return this.type == other.type && Objects.equals(this.id, other.id);
    }

    @Override
    public int hashCode() {
      return Objects.hash(id, type);
    }
  }

  @VisibleForTesting
  public MdsRequestContextInterceptor(MdsRBACAdminServiceInternal rbacAdminService,
                                      ApiKeyResourcePassThrough apiKeyAdminService,
                                      ApiClientResourcePassThrough apiClientAdminService,
                                      RequestContextProvider<RequestContext> contextProvider,
                                      RequestContextSessionService mdsRequestContextSessionService,
                                      RequestContextLoginService mdsRequestContextLoginService) {
    this();
    // The cache loader reads these service fields when it loads, not when the cache is built, so
    // the services assigned here are the ones it uses.
    this.rbacAdminService = rbacAdminService;
    this.apiKeyAdminService = apiKeyAdminService;
    this.apiClientAdminService = apiClientAdminService;
    this.contextProvider = contextProvider;
    this.mdsRequestContextSessionService = mdsRequestContextSessionService;
    this.mdsRequestContextLoginService = mdsRequestContextLoginService;
  }

  public MdsRequestContextInterceptor() {
  }

  /**
   * Evaluation and any MDS login happen before the try, so a failure there neither sets the thread
   * flag nor triggers the logout.
   */
  private Object run(MethodInvocation invocation) throws Throwable {
    InvocationEvaluationResult evaluationResult = evaluateInvocation(invocation);

    try {
      return runInternal(invocation, evaluationResult.shouldRunAsRoot,
                         evaluationResult.shouldRunAsSystem);
    } catch (ErrorException e) {
      // Errors from the target method arrive wrapped; the flag is set and the unwrapped cause is
      // rethrown so callers see the method's own exception.
      exceptionsInThread.set(true);
      // Propagate the cause.
      throw e.getCause();
    } catch (Exception thr) {
      // Catches exceptions raised by runInternal itself or by the session service, which reach
      // here unwrapped.
      exceptionsInThread.set(true);
      throw thr;
    } finally {
      // Only a login made by this call is undone; a session that existed beforehand is left in
      // place.
      if (evaluationResult.loggedInMds) {
        mdsRequestContextLoginService.logout();
      }
    }
  }

  /**
   * Timer-originated calls always get the system flag and, if no session exists, a system login.
   * Otherwise, when no MDS session exists, the controller context decides. A root user runs as
   * root, and a system-account caller runs as system. The login then uses either the system
   * identity or that caller's own principal. When a session already exists and the call is not
   * from a timer, both flags stay false.
   */
  private InvocationEvaluationResult evaluateInvocation(MethodInvocation invocation)
      throws UnauthorizedAccessException, ExecutionException {
    boolean originatedFromTimer = RequestOrigin.isTimer();
    boolean shouldRunAsRoot = false;
    boolean shouldRunAsSystem = false;

    if (originatedFromTimer) {
      shouldRunAsSystem = true;
    }

    boolean isAlreadyLoggedIn = mdsRequestContextSessionService.isLoggedIn();
    boolean loggedInMds = false;

    // If already logged in, we don't need to re-login.
    if (!isAlreadyLoggedIn) {
      boolean shouldLoginAsControllerRequestContext = true;
      RequestContext controllerRequestContext = null;

      if (originatedFromTimer) {
        shouldLoginAsControllerRequestContext = false;
      } else {
        controllerRequestContext = contextProvider.get();
        // Root takes precedence; the system check only runs when root does not apply.
        shouldRunAsRoot = shouldRunAsRoot(invocation, controllerRequestContext);

        if (!shouldRunAsRoot) {
          shouldRunAsSystem = shouldRunAsSystem(controllerRequestContext);
        }

        IdentityType identityType = controllerRequestContext.getIdentityType();
        String accountName = controllerRequestContext.getAccountName();
        // System or root requests log in as system, unless they come from a system account API key.
        if ((shouldRunAsSystem || shouldRunAsRoot) && (!"system".equals(accountName)
            || IdentityType.API_KEY != identityType)) {
          // Example: a root user in the system account has root set, account "system" and identity
          // USER, so the right-hand test is true and the login is as system. A system-account API
          // key has system set, but both right-hand terms are false, so it logs in with its own
          // principal.
          shouldLoginAsControllerRequestContext = false;
        }
      }
      if (shouldLoginAsControllerRequestContext) {
        // controllerRequestContext is non-null here because this branch is reached only outside
        // the timer path; getMdsRequestContext would refuse a null.
        mdsRequestContextLoginService.login(getMdsRequestContext(controllerRequestContext));
      } else {
        mdsRequestContextLoginService.loginAsSystem();
      }
      loggedInMds = true;
    }

    InvocationEvaluationResult evaluationResult = new InvocationEvaluationResult();
    evaluationResult.shouldRunAsRoot = shouldRunAsRoot;
    evaluationResult.shouldRunAsSystem = shouldRunAsSystem;
    evaluationResult.loggedInMds = loggedInMds;

    return evaluationResult;
  }

  private Object proceed(MethodInvocation invocation) throws ErrorException {
    try {
      return invocation.proceed();
    } catch (Throwable thr) {
      // Wrap any throwable so that run() can rethrow the original cause.
      throw new ErrorException(thr);
    }
  }

  /**
   * Override applies only when the annotation sets autoImpersonate and the first argument is a
   * String, AccountEntity or Account; the override principal is root impersonating that account.
   * An existing root session proceeds directly, and a root call or an elevate-to-root system
   * session goes through the root-if-system helpers. A system call changes context only when an
   * override is needed, and anything else proceeds unchanged.
   */
  private Object runInternal(MethodInvocation invocation, boolean shouldRunAsRoot,
                             boolean shouldRunAsSystem) throws Exception {
    final boolean shouldRunAsRootIfLoggedInAsSystem =
        shouldRunAsRootIfLoggedInAsSystem(invocation);
    final boolean shouldRunWithOverride = shouldRunWithOverride(invocation);
    Principal overridePrincipal = null;

    if (shouldRunWithOverride) {
      String accountId = getAccountIdFromMethodInvocation(invocation);
      overridePrincipal = getOverridePrincipal(accountId);
    }

    Object result;
    // Checks the live session, which evaluateInvocation may have just created.
    if (mdsRequestContextSessionService.isRootUserContext()) {
      if (shouldRunWithOverride) {
        result = mdsRequestContextSessionService
            .runWithOverride(() -> proceed(invocation), overridePrincipal);
      } else {
        result = proceed(invocation);
      }
    } else if (shouldRunAsRootIfLoggedInAsSystem || shouldRunAsRoot) {
      if (shouldRunWithOverride) {
        result = mdsRequestContextSessionService
            .runAsRootContextWithOverrideIfSystem(() -> proceed(invocation), overridePrincipal);
      } else {
        result =
            mdsRequestContextSessionService.runAsRootContextIfSystem(() -> proceed(invocation));
      }
    } else {
      if (shouldRunAsSystem) {
        if (shouldRunWithOverride) {
          result = mdsRequestContextSessionService
              .runAsRootContextWithOverrideIfSystem(() -> proceed(invocation), overridePrincipal);
        } else {
          result = proceed(invocation);
        }
      } else {
        result = proceed(invocation);
      }
    }

    return result;
  }

  /**
   * Entry point from the AOP Alliance interceptor chain; it logs the target method at FINE and
   * leaves all other work to run.
   */
  @Override
  public Object invoke(MethodInvocation invocation) throws Throwable {
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("Mds interceptor: declaring class: " +
                      invocation.getMethod().getDeclaringClass().getName() + " method: " +
                      invocation.getMethod().getName());
    }
    return run(invocation);
  }

  /**
   * True only in the system account, and then only for an API key or for an identity named
   * "system". For example, a USER named "ops" in that account gives false.
   */
  private boolean shouldRunAsSystem(@NotNull RequestContext requestContext) {
    return "system".equals(requestContext.getAccountName())
        && (IdentityType.API_KEY == requestContext.getIdentityType() || "system"
        .equals(requestContext.getIdentityName()));
  }

  /**
   * Only USER identities named "root" qualify, and only in the system account or when the call
   * would run with an override.
   */
  private boolean shouldRunAsRoot(MethodInvocation invocation,
                                  @NotNull RequestContext requestContext) {
    if (requestContext.getIdentityType() != IdentityType.USER) {
      if (logger.isLoggable(Level.FINE)) {
        logger.fine("Only a \"User\" can run as root");
      }
      return false;
    }

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(String.format("MDS service called by Identity %s with account %s",
                                requestContext.getIdentityName(), requestContext.getAccountId()));
    }

    return "root".equals(requestContext.getIdentityName()) && (
        "system".equals(requestContext.getAccountName())
            || shouldRunWithOverride(invocation));
  }

  /**
   * getAnnotation returns null when the invoked method lacks MdsRequestContext, and the call then
   * fails with a NullPointerException. Elevation applies only when the annotation asks for it and
   * the current MDS session is both the system account and the system user.
   */
  private boolean shouldRunAsRootIfLoggedInAsSystem(MethodInvocation invocation) {
    final boolean elevateToRootIfSystem =
        invocation.getMethod().getAnnotation(MdsRequestContext.class).elevateToRootIfSystem();
    final boolean isSystemAccountContext = mdsRequestContextSessionService.isSystemAccountContext();
    final boolean isSystemUserContext = mdsRequestContextSessionService.isSystemUserContext();

    if (logger.isLoggable(Level.FINE)) {
      logger.fine("Invoking method: " + invocation.getMethod());
      logger.fine("currentAccountId: " + mdsRequestContextSessionService.getCurrentAccountId());
      logger.fine("elevateToRootIfSystem: " + elevateToRootIfSystem);
      logger.fine("isSystemAccountContext: " + isSystemAccountContext);
      logger.fine("isSystemUserContext: " + isSystemUserContext);
    }
    return elevateToRootIfSystem && isSystemAccountContext && isSystemUserContext;
  }

  /**
   * Reads only the first argument. A String is taken as the account id itself, account objects go
   * through getMdsAccountId, and an EntityReference yields its account id. Any other type, a null
   * first argument or no arguments at all give null.
   */
  private String getAccountIdFromMethodInvocation(MethodInvocation invocation) {
    String accountId = null;

    Object[] arguments = invocation.getArguments();
    int argLengh = arguments == null ? 0 : arguments.length;

    if (argLengh > 0) {
      Object firstParam = arguments[0];
      if (firstParam != null) {
        if (firstParam instanceof String) {
          accountId = (String) firstParam;
        } else if (firstParam instanceof AccountEntity) {
          AccountEntity accountEntity = (AccountEntity) firstParam;
          accountId = getMdsAccountId(accountEntity.getKey(), accountEntity.getName());
        } else if (firstParam instanceof Account) {
          Account account = (Account) firstParam;
          accountId = getMdsAccountId(account.getKey(), account.getName());
        } else if (firstParam instanceof EntityReference) {
          accountId = ((EntityReference) firstParam).getAccountId().getIdString();
        }
      }
    }
    return accountId;
  }

  /**
   * When the account name is "system", the key is replaced with a fixed MDS id; every other
   * account keeps its own key.
   */
  private String getMdsAccountId(String accountId, String accountName) {
    if ("system".equals(accountName)) {
      accountId = "00000000-0000-0000-0000-000000000001";
    }

    return accountId;
  }

  /**
   * This check also needs the annotation to be present. Only String, AccountEntity and Account
   * count as first arguments; null, missing or other arguments leave the result false.
   */
  private boolean shouldRunWithOverride(MethodInvocation invocation) {
    boolean result = false;
    final boolean autoImpersonate =
        invocation.getMethod().getAnnotation(MdsRequestContext.class).autoImpersonate();

    if (autoImpersonate) {
      Object[] arguments = invocation.getArguments();
      int argLengh = arguments == null ? 0 : arguments.length;

      if (argLengh > 0) {
        Object firstParam = arguments[0];
        if (firstParam != null) {
          if (firstParam instanceof String || firstParam instanceof AccountEntity
              || firstParam instanceof Account) {
            result = true;
          }
        }
      }
    }
    return result;
  }

  private Principal getOverridePrincipal(String accountId) {
    return PrincipalFactory.createRootAndImpersonate(accountId);
  }

  /**
   * Builds an MDS request context around the cached principal for the controller identity; a null
   * context means no controller login and is refused. A cache miss runs the loader, and checked
   * loader failures surface from get as ExecutionException. Unsupported identity types throw
   * IllegalStateException from the key constructor.
   */
  private com.appdynamics.platform.services.common.RequestContext getMdsRequestContext(
      RequestContext controllerRequestContext) throws UnauthorizedAccessException, ExecutionException {
    if (controllerRequestContext != null) {
      PrincipalCacheKey principalCacheKey = new PrincipalCacheKey(controllerRequestContext);
      return new com.appdynamics.platform.services.common.RequestContext(
          cachedPrincipalReference.get(principalCacheKey));
    } else {
      throw new UnauthorizedAccessException("Not logged in from controller side.");
    }
  }
}
