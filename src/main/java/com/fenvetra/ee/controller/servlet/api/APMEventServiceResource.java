/*
 * Exposes admin REST endpoints under /admin/apm-eventservice that report and toggle each account's
 * read and write enablement in the APM event service. Every public endpoint first applies an
 * access gate, then delegates to a public *Internal method. That method returns 409 Conflict while
 * the configuration manager's global control flag is off, and rejects a negative account id with
 * 400. Enabling registers the account's event types with the EventService singleton before turning
 * the flag on, while disabling only turns it off. Each successful update then posts one
 * APMEventEnablementUpdateEvent to the configuration loader's event bus, and status reports split
 * active accounts into registered and not registered.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.eventsvc.APMEventEnablementUpdateEvent;
import com.appdynamics.eventsvc.APMEventsConfigurationLoader;
import com.appdynamics.eventsvc.EventService;
import com.appdynamics.eventsvc.shared.EventServiceException;
import com.appdynamics.metadata.protobuf.generated.AccountProto.Account;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("/admin/apm-eventservice")
public class APMEventServiceResource extends Resource {

    /**
     * Body of every 409 response; each *Internal method returns it before any lookup or update
     * when the global control flag is off.
     */
    private static final String GLOBAL_FLAG_FALSE_ERROR_MESSAGE = "APM Event is NOT enabled. " +
            "To enable set 'apm.eventservice.global.control.flag' to 'true'";

    /**
     * Returned with 400 when a per-account id is negative, which includes the -1 default the
     * endpoints declare for id.
     */
    private static final String ID_MISSING_MESSAGE = "An id for an account was not given";

    /**
     * Opens the registered section of the all-accounts report and also prefixes the single-account
     * report for a registered account.
     */
    private static final String REGISTERED_ACCOUNTS_STATUS_HEADER =
            "Accounts registered with APM Event Service:";

    /**
     * Opens the first section of the all-accounts report, which lists accounts the event service
     * does not know.
     */
    private static final String NOT_REGISTERED_ACCOUNTS_STATUS_HEADER =
            "Accounts NOT registered with APM Event Service:";

    /**
     * Prefix of the 406 body; the caught exception's message is appended directly after it.
     */
    private static final String UPDATE_WRITE_FLAG_FAILED = "Update write flag failed. ";

    private static final String UPDATE_READ_FLAG_FAILED = "Update read flag failed. ";

    /**
     * No-argument constructor for container instantiation; it leaves the inherited
     * permissionsManager field untouched.
     */
    public APMEventServiceResource() {

    }

    /**
     * Lets tests supply the permissionsManager field inherited from Resource.
     */
    @VisibleForTesting
    public APMEventServiceResource(IPermissionsManagerInternal permissionsManager) {
        this.permissionsManager = permissionsManager;
    }

    @GET
    @Path("status-reports")
    public Response getStatus(@Context IAccountManagerInternal accountManager,
                               @Context IConfigurationManager configurationManager) throws Exception {

        // The all-accounts report passes only the inherited system-user check, unlike the
        // per-account endpoints, which also admit account users.
        checkPermissionForSystemUser();
        return getStatusInternal(accountManager, configurationManager);
    }

    /**
     * Performs no access check of its own, so callers must gate it first; returns 409 while the
     * global flag is off, otherwise 200 with the plain-text report.
     */
    public Response getStatusInternal(IAccountManagerInternal accountManager,
                                       IConfigurationManager configurationManager) throws Exception {
        if (!configurationManager.getApmEventServiceGlobalControlEventsFlag()) {
            return Response.status(Response.Status.CONFLICT).entity(GLOBAL_FLAG_FALSE_ERROR_MESSAGE).build();
        }
        String response = getStatusForAllAccounts(accountManager);
        return Response.ok(response).build();
    }

    @GET
    @Path("status-reports/{id}")
    public Response getStatus(@DefaultValue("-1") @PathParam("id") long id,
                                  @Context IAccountManagerInternal accountManager,
                                  @Context IConfigurationManager configurationManager) throws Exception {
        // Non-system callers pass only if they hold VIEW on ACCOUNT and the id is their own
        // current account; e.g. a viewer of account 5 asking for id 7 gets 403. System-role
        // callers skip both checks.
        if (!UserLoginContext.isSystemRole() && (!checkPermission(
                new EntityDefinition(EntityType.ACCOUNT),
                PermissionAction.VIEW, false) || accountManager.getCurrentAccountSummary().getId() != id)) {
            throw new WebApplicationException(Response.Status.FORBIDDEN);
        }
        return getStatusInternal(id, accountManager, configurationManager);
    }

    /**
     * The global flag is checked before the id, so with the flag off even id -1 yields 409 rather
     * than 400. Exceptions from the account lookup propagate from here; for an expired account
     * that is a BadRequestException, which JAX-RS answers with 400.
     */
    public Response getStatusInternal(long id,
                                       IAccountManagerInternal accountManager,
                                       IConfigurationManager configurationManager) throws Exception {

        if (!configurationManager.getApmEventServiceGlobalControlEventsFlag()) {
            return Response.status(Response.Status.CONFLICT).entity(GLOBAL_FLAG_FALSE_ERROR_MESSAGE).build();
        } else if (id < 0) {
            return Response.status(Response.Status.BAD_REQUEST).entity(ID_MISSING_MESSAGE).build();
        }
        String response = getStatusForSingleAccount(accountManager, id);
        return Response.ok(response).build();
    }

    @PUT
    @Path("accounts/write-flags")
    public Response updateWriteFlagForAllAccounts(@DefaultValue("false") @QueryParam("value") boolean flag,
                                                  @Context IAccountManagerInternal accountManager,
                                                  @Context IConfigurationManager configurationManager) {
        // Only system users may toggle writing for all accounts at once.
        checkPermissionForSystemUser();
        return updateWriteFlagForAllAccountsInternal(flag, accountManager, configurationManager);
    }

    /**
     * Applies the write flag to every active account in turn. If one account fails part-way, the
     * accounts already processed keep their new flag, no update event is posted, and the caller
     * gets 406 with the failure message.
     */
    public Response updateWriteFlagForAllAccountsInternal(boolean flag,
                                                           IAccountManagerInternal accountManager,
                                                           IConfigurationManager configurationManager) {
        if(!configurationManager.getApmEventServiceGlobalControlEventsFlag()) {
            return Response.status(Response.Status.CONFLICT).entity(GLOBAL_FLAG_FALSE_ERROR_MESSAGE).build();
        }

        try {
            Collection<Account> accounts = getAllActiveAccounts(accountManager);

            // Enabling calls registerAccountToAPMEvent before enableWrite for each account;
            // disabling never registers or unregisters anything.
            if(flag) {
                for (Account account : accounts) {
                    registerAccountToAPMEvent(account);
                    EventService.getInstance().getEventServiceAccountManager().enableWrite(account.getGlobalAccountName());
                }
            } else {
                for (Account account : accounts) {
                    EventService.getInstance().getEventServiceAccountManager().disableWrite(account.getGlobalAccountName());
                }
            }

            // Posted once after the whole loop, not per account, and only when no exception was
            // thrown.
            APMEventsConfigurationLoader.getInstance().getEventBus().post(new APMEventEnablementUpdateEvent());
            return Response.ok().build();

        } catch (Exception e) {

            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append(UPDATE_WRITE_FLAG_FAILED).append(e.getMessage());
            return Response.status(Response.Status.NOT_ACCEPTABLE).entity(errorMessage.toString()).build();
        }
    }

    @PUT
    @Path("accounts/{id}/write-flags")
    public Response updateWriteFlagForSingleAccount(@DefaultValue("-1") @PathParam("id") long id,
                                                    @DefaultValue("false") @QueryParam("value") boolean flag,
                                                    @Context IAccountManagerInternal accountManager,
                                                    @Context IConfigurationManager configurationManager) throws Exception {
        // Same gate as the per-account status report but requiring EDIT on ACCOUNT, so a
        // non-system user may change only their own current account.
        if (!UserLoginContext.isSystemRole() && (!checkPermission(
                new EntityDefinition(EntityType.ACCOUNT),
                PermissionAction.EDIT, false) || accountManager.getCurrentAccountSummary().getId() != id)) {
            throw new WebApplicationException(Response.Status.FORBIDDEN);
        }
        return updateWriteFlagForSingleAccountInternal(id, flag, accountManager, configurationManager);
    }

    /**
     * Unlike the per-account status path, an expired account here is caught along with every other
     * failure and reported as 406, not 400.
     */
    public Response updateWriteFlagForSingleAccountInternal(long id,
                                          boolean flag,
                                          IAccountManagerInternal accountManager,
                                          IConfigurationManager configurationManager) {
        if(!configurationManager.getApmEventServiceGlobalControlEventsFlag()) {
            return Response.status(Response.Status.CONFLICT).entity(GLOBAL_FLAG_FALSE_ERROR_MESSAGE).build();
        } else if(id < 0) {
            return Response.status(Response.Status.BAD_REQUEST).entity(ID_MISSING_MESSAGE).build();
        }

        try {
            Account account = getActiveAccountById(accountManager, id);
            if(flag) {
                registerAccountToAPMEvent(account);
                EventService.getInstance().getEventServiceAccountManager().enableWrite(account.getGlobalAccountName());
            } else {
                EventService.getInstance().getEventServiceAccountManager().disableWrite(account.getGlobalAccountName());
            }
            // One update event per successful toggle, posted only after the event service call
            // returned without throwing.
            APMEventsConfigurationLoader.getInstance().getEventBus().post(new APMEventEnablementUpdateEvent());
            return Response.ok().build();

        } catch (Exception e) {

            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append(UPDATE_WRITE_FLAG_FAILED).append(e.getMessage());
            return Response.status(Response.Status.NOT_ACCEPTABLE).entity(errorMessage.toString()).build();
        }
    }

    /**
     * The value query parameter declares no default; when it is absent the primitive binds to
     * false, so the call disables reading for all accounts.
     */
    @PUT
    @Path("accounts/read-flags")
    public Response updateReadFlagForAllAccounts(@QueryParam("value") boolean flag,
                                                 @Context IAccountManagerInternal accountManager,
                                                 @Context IConfigurationManager configurationManager) {
        checkPermissionForSystemUser();
        return updateReadFlagForAllAccountsInternal(flag, accountManager, configurationManager);
    }

    /**
     * Mirrors the write-flag version using enableRead and disableRead and the read-flag error
     * prefix; a failure part-way leaves earlier accounts changed and posts no event.
     */
    public Response updateReadFlagForAllAccountsInternal(boolean flag,
                                                          IAccountManagerInternal accountManager,
                                                          IConfigurationManager configurationManager) {

        if (!configurationManager.getApmEventServiceGlobalControlEventsFlag()) {
            return Response.status(Response.Status.CONFLICT).entity(GLOBAL_FLAG_FALSE_ERROR_MESSAGE).build();
        }

        try {
            Collection<Account> accounts = getAllActiveAccounts(accountManager);

            if(flag) {
                for (Account account : accounts) {
                    registerAccountToAPMEvent(account);
                    EventService.getInstance().getEventServiceAccountManager().enableRead(account.getGlobalAccountName());
                }
            } else {
                for (Account account : accounts) {
                    EventService.getInstance().getEventServiceAccountManager().disableRead(account.getGlobalAccountName());
                }
            }

            APMEventsConfigurationLoader.getInstance().getEventBus().post(new APMEventEnablementUpdateEvent());
            return Response.ok().build();

        } catch (Exception e) {

            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append(UPDATE_READ_FLAG_FAILED).append(e.getMessage());
            return Response.status(Response.Status.NOT_ACCEPTABLE).entity(errorMessage.toString()).build();
        }
    }

    @PUT
    @Path("accounts/{id}/read-flags")
    public Response updateReadFlag(@DefaultValue("-1") @PathParam("id") long id,
                                   @QueryParam("value") boolean flag,
                                   @Context IAccountManagerInternal accountManager,
                                   @Context IConfigurationManager configurationManager) throws Exception {
        // Same EDIT-on-ACCOUNT gate as the per-account write toggle; system-role callers bypass it
        // entirely.
        if (!UserLoginContext.isSystemRole() && (!checkPermission(
                new EntityDefinition(EntityType.ACCOUNT),
                PermissionAction.EDIT, false) || accountManager.getCurrentAccountSummary().getId() != id)) {
            throw new WebApplicationException(Response.Status.FORBIDDEN);
        }
        return updateReadFlagInternal(id, flag, accountManager, configurationManager);
    }

    /**
     * Order is flag check, id check, active-account lookup, then the toggle and a single event
     * post; any exception after the id check becomes a 406 response.
     */
    public Response updateReadFlagInternal(long id,
                                          boolean flag,
                                          IAccountManagerInternal accountManager,
                                          IConfigurationManager configurationManager) {

        if(!configurationManager.getApmEventServiceGlobalControlEventsFlag()) {
            return Response.status(Response.Status.CONFLICT).entity(GLOBAL_FLAG_FALSE_ERROR_MESSAGE).build();
        } else if(id < 0) {
            return Response.status(Response.Status.BAD_REQUEST).entity(ID_MISSING_MESSAGE).build();
        }

        try {
            Account account = getActiveAccountById(accountManager, id);

            if(flag) {
                registerAccountToAPMEvent(account);
                EventService.getInstance().getEventServiceAccountManager().enableRead(account.getGlobalAccountName());
            } else {
                EventService.getInstance().getEventServiceAccountManager().disableRead(account.getGlobalAccountName());
            }
            APMEventsConfigurationLoader.getInstance().getEventBus().post(new APMEventEnablementUpdateEvent());
            return Response.ok().build();

        } catch (Exception e) {

            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append(UPDATE_READ_FLAG_FAILED).append(e.getMessage());
            return Response.status(Response.Status.NOT_ACCEPTABLE).entity(errorMessage.toString()).build();
        }
    }

    /**
     * Rejects the account with BadRequestException when its expiration time, read by Date as epoch
     * milliseconds, is before now; an account expiring at exactly the current millisecond still
     * passes because before is strict.
     */
    private Account getActiveAccountById(IAccountManagerInternal accountManager, long id) throws ServerException {
        Account account = accountManager.getAccountProtoByIdInternal(id);
        if(new Date(account.getExpirationDate()).before(new Date())) {
            throw new BadRequestException("Account with id ," + id + ", is expired.");
        }
        return account;
    }

    /**
     * Uses the account manager's own notion of active accounts; no expiration check is applied
     * here, unlike getActiveAccountById.
     */
    private Collection<Account> getAllActiveAccounts(IAccountManagerInternal accountManager) throws ServerException {
        Collection<Account> accounts = accountManager.getAllActiveAccounts();
        return accounts;
    }

    /**
     * Keys accounts by global account name, then drops every name the event service reports as
     * registered; registered names with no matching account are ignored. E.g. accounts A, B, C
     * with registered {B, X} leave A and C, in HashMap order. Two accounts sharing a name collapse
     * to the last one seen.
     */
    private List<Account> getAllAccountsNotRegisteredWithAPMEventService(Set<Account> allAccounts) {
        HashMap<String, Account> accountMap = new HashMap<>();
        for (Account account : allAccounts) {
            accountMap.put(account.getGlobalAccountName(), account);
        }

        Set<String> registeredAccounts = EventService.getInstance().getEventServiceAccountManager().getAllRegisteredAccounts();
        // Removal is skipped when there are no accounts, since nothing could be removed.
        if (accountMap.size() > 0) {
            for (String registeredAccount : registeredAccounts) {
                accountMap.remove(registeredAccount);
            }
        }

        List<Account> accounts = new ArrayList<>();
        accounts.addAll(accountMap.values());
        return accounts;
    }

    /**
     * Starts from all active accounts and removes each unregistered one, so whatever remains in
     * allAccounts gets a registered line with its enablement summary.
     */
    private String getStatusForAllAccounts(IAccountManagerInternal accountManager) throws ServerException {
        Set<Account> allAccounts = new HashSet<>();
        allAccounts.addAll(getAllActiveAccounts(accountManager));
        List<String> accountsNotRegistered = new ArrayList<>();
        for( Account account : getAllAccountsNotRegisteredWithAPMEventService(allAccounts)) {
            accountsNotRegistered.add(account.getGlobalAccountName());
            allAccounts.remove(account);
        }

        // Joins names with a comma and newline; e.g. A and C become A, then C on the next line.
        // With no unregistered accounts the section stays empty and only blank lines separate the
        // headers.
        String accountsNotRegisteredString = "";
        if (accountsNotRegistered.size() > 0) {
            for (String account : accountsNotRegistered) {
                accountsNotRegisteredString += account + ",\n";
            }
            // strip the trailing ",\n" separator
            accountsNotRegisteredString = accountsNotRegisteredString.substring(0, accountsNotRegisteredString.length() - 2);
        }

        StringBuilder accountsRegisteredStatus = new StringBuilder();
        // One line per remaining account, formatted as the global name, a space, then the event
        // service's enablement summary.
        for (Account account : allAccounts) {
            String globalAccountName = account.getGlobalAccountName();
            String accountData = EventService.getInstance().getEventServiceAccountManager().getEnablementSummary(globalAccountName);
            accountsRegisteredStatus.append(globalAccountName).append(" ").append(accountData).append("\n");
        }

        // Layout is the not-registered header, the joined names, a blank line, the registered
        // header, then the registered lines.
        StringBuilder status = new StringBuilder();
        status.append(NOT_REGISTERED_ACCOUNTS_STATUS_HEADER).append("\n").
                append(accountsNotRegisteredString)
                .append("\n").append("\n").append(REGISTERED_ACCOUNTS_STATUS_HEADER)
                .append("\n").append(accountsRegisteredStatus.toString());

        return status.toString();
    }

    private String getStatusForSingleAccount(IAccountManagerInternal accountManager,
                                                   long accountId) throws Exception {

        // Expired accounts throw here before the registration check, so they never reach either
        // response text.
        Account account = getActiveAccountById(accountManager, accountId);
        String globalAccountName = account.getGlobalAccountName();
        // Only registered accounts get an enablement summary; others receive a one-line notice
        // naming the account.
        if (EventService.getInstance().getEventServiceAccountManager().isAccountRegistered(globalAccountName)) {
            String status = EventService.getInstance().getEventServiceAccountManager().getEnablementSummary(globalAccountName);
            return REGISTERED_ACCOUNTS_STATUS_HEADER + "\n" + globalAccountName + " " + status;
        }

        return "Account [" + globalAccountName + "] is NOT registered with APM Event Service.";
    }

    /**
     * Registers event types under the account's global name and access key; an
     * EventServiceException propagates to the caller, whose catch turns it into 406.
     */
    private void registerAccountToAPMEvent(Account account) throws EventServiceException {
        EventService.getInstance().registerEventTypes(
                account.getGlobalAccountName(),
                account.getAccessKey());
    }
}
