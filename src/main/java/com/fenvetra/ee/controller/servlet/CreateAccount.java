/*
 * Handles system-role HTTP requests that create, update, re-enable, list and delete or purge
 * accounts, create users inside an account, and answer a ping. doPost forwards to doGet, which
 * checks the caller's role and then calls doGetInternal. doGetInternal requires the controller to
 * be active, sends "auto=true" requests to createAccount, and routes every other request by its
 * "action" parameter through the Action enum, turning checked exceptions into HTTP error codes.
 * Create and update share updateAccountFromRequest for edition, dates and EUM fields, and share
 * initializeLicenses to write license modules. Apart from the injected managers, the servlet keeps
 * no state between requests.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.controller.mds.license.LicenseModuleHelper;
import com.appdynamics.licensing.constants.LiteConstants;
import com.appdynamics.licensing.file.LicenseUtils;
import com.appdynamics.licensing.file.ParsingUtils;
import com.appdynamics.licensing.model.AccountLicenseModuleBuilder;
import com.appdynamics.licensing.model.LicenseModules;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.LicenseModel;
import com.appdynamics.platform.services.license.dto.LicenseModuleType;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnknownOperationException;
import com.fenvetra.ee.controller.api.services.manage.IControllerManager;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.eumcloud.IEUMCloudManagerInternal;
import com.fenvetra.ee.controller.beans.model.EnumDeleteAccountReturnStatus;
import com.fenvetra.ee.controller.beans.model.IUserManagerInternal;
import com.fenvetra.ee.controller.servlet.exceptions.ServletPermissionException;
import com.fenvetra.ee.controller.servlet.rest.common.ARESTServlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.ejb.EJB;
import javax.ejb.EJBException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;

/**
 * Mostly used to create new accounts
 */
public class CreateAccount extends HttpServlet {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(CreateAccount.class.getName());

    /**
     * Request parameter names read by the handlers below; clients must send exactly these strings.
     */
    private static final String ACCOUNT_ACCESS_KEY = "accountAccessKey";
    private static final String DISPLAY_NAME = "displayName";
    private static final String ACCOUNT_NAME_PROP = "name";
    private static final String PURGE = "purge";
    /**
     * In delete-account requests, account-id and name are mutually exclusive; getAccountId rejects
     * a request that has both or neither.
     */
    private static final String ACCOUNT_ID = "account-id";
    private static final String RE_PASSWORD_PARAM = "rePassword";
    private static final String PASSWORD_PARAM = "password";
    private static final String USER_DISPLAY_NAME_PARAM = "user_displayName";
    private static final String USER_NAME_PARAM = "user_name";
    private static final String ACCOUNT_EXPIRATION_DATE_PARAM = "accountExpirationDate";
    private static final String START_DATE_OF_TRIAL_PARAM = "start-date-of-trial";
    private static final String END_DATE_OF_TRIAL_PARAM = "end-date-of-trial";
    /**
     * When this parses to true in a delete-account request, the purge status is reported and
     * nothing is deleted.
     */
    private static final String DELETE_STATUS = "status";
    /**
     * Request attribute that getAccountId uses to pass its error text to deleteAccount within the
     * same request, since getAccountId can only return an id.
     */
    private static final String PURGE_RESPONSE_ATTR = "purgeResponseText";
    /**
     * Sentinel meaning no usable id. An account-id parameter that parses to -1 is
     * indistinguishable from it and also produces the help page.
     */
    private static final long INVALID_ACCOUNT_ID = -1L;
    /**
     * Message logged with every exception that doGetInternal maps to an HTTP status.
     */
    private static final String LOG_ID = "ID000524";
    /**
     * These deprecated unit-count parameters are still read by initializeLicenses, and all but the
     * .NET one still appear as inputs in the HTML form.
     */
    @Deprecated
    private static final String NUMBER_OF_MACHINE_AGENTS_PARAM = "numberOfMachineAgents";
    @Deprecated
    private static final String NUMBER_OF_DOT_NET_LICENSE_UNITS_PARAM = "numberOfDotNETLicenseUnits";
    @Deprecated
    private static final String NUMBER_OF_APP_AGENT_LICENSE_UNITS_PARAM = "numberOfAppAgentLicenseUnits";
    @Deprecated
    private static final String NUMBER_OF_PHP_APP_AGENT_LICENSE_UNITS_PARAM = "numberOfPHPAppAgentLicenseUnits";
    @Deprecated
    private static final String NUMBER_OF_NODEJS_APP_AGENT_LICENSE_UNITS_PARAM = "numberOfNodeJSAppAgentLicenseUnits";
    /**
     * License modules are written only when this parameter parses to true; any other value or its
     * absence skips all license work.
     */
    private static final String INITIALIZE_LICENSES_PARAM = "initializeLicenses";
    /**
     * With the value "true" (any case), this selects account creation before the action parameter
     * is even read.
     */
    private static final String AUTO_PARAM = "auto";
    /**
     * Matched case-insensitively, so "never" also selects the fixed expiration constant used for
     * accounts that do not expire.
     */
    private static final String NO_EXPIRATION_DATE = "NEVER";

    /**
     * Optional user fields; when security_provider_name is absent, getUserDTO uses the INTERNAL
     * provider.
     */
    private static final String PROVIDER_UNIQUE_NAME = "provider_unique_name";
    private static final String SECURITY_PROVIDER_TYPE = "security_provider_name";
    /**
     * The EUM account name and license key must be sent together; the event service key is
     * optional and is only applied alongside them.
     */
    private static final String EUM_ACCOUNT_NAME = "eumAccountName";
    private static final String EUM_LICENSE_KEY = "eumLicenseKey";
    private static final String EUM_EVENT_SERVICE_KEY = "eumEventServiceKey";
    /**
     * Parsed by getAccountEdition with AccountEdition.valueOf, so the value must match a constant
     * name exactly, including case.
     */
    private static final String ACCOUNT_EDITION = "edition";
    private static final String EMAIL_PARAM = "email";
    /**
     * Recorded as the account's original contact data, and only when an account is created.
     */
    private static final String FIRST_NAME = "first-name";
    private static final String LAST_NAME = "last-name";
    private static final String COMPANY_NAME = "company-name";

    /**
     * Container-injected managers. accountMgnr does all account persistence, userMgr creates
     * users, eumMgr is used only to look up an EUM event service key, and controllerManager is
     * used only for the active-mode check.
     */
    @EJB
    private IAccountManager accountMgnr;

    @EJB
    private IUserManagerInternal userMgr;

    @EJB
    private IEUMCloudManagerInternal eumMgr;

    @EJB
    private IControllerManager controllerManager;

    /**
     * Represents the set of supported actions that require parameterized URLs.
     */
    private enum Action {
        /**
         * The lookup runs after doGetInternal lowercases the request value, so each action name
         * here must be all lower case for it to match.
         */
        CREATE_USER("create-user"),
        LIST_ACCOUNTS("list-accounts"),
        UPDATE_ACCOUNT("update-account"),
        DELETE_ACCOUNT("delete-account"),
        REENABLE_ACCOUNT("reenable-account"),
        PING_CREATE_ACCOUNT("ping")
        ;

        /**
         * Filled once by the static block below and only read afterwards.
         */
        private static Map<String, Action> actionNameToActionMap = new ConcurrentHashMap<String,Action>();
        private final String name;

        static {
            // Enum constants are built before a static block runs, so values() returns every
            // action here.
            for (Action action : Action.values()) {
                actionNameToActionMap.put(action.getName(), action);
            }
        }

        private Action(String action) {
            this.name = action;
        }

        /**
         * Throws instead of returning null, so the switch in doGetInternal never receives null,
         * and an unknown name becomes a 400 response through the UnknownOperationException catch.
         */
        public static Action fromName(String name) throws UnknownOperationException {
            Action action = actionNameToActionMap.get(name);
            if (action == null) {
                throw new UnknownOperationException("Unknown action: " + name + " in createAccount URL.");
            }
            return action;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Dispatches a request without the system-role check in doGet; that is the reason it is
     * separate and visible for tests. Exceptions that the catch clauses do not list propagate to
     * the container instead of becoming a status code. These include the IllegalStateException for
     * inactive mode, the RuntimeException wrapper, and an IllegalArgumentException from
     * updateAccountFromRequest.
     */
    @VisibleForTesting
    protected void doGetInternal(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Must run before any getParameter call, because the servlet API ignores the encoding once
        // parameters have been parsed.
        request.setCharacterEncoding("UTF-8");
        try {
            if (!controllerManager.isActive()) {
                throw new IllegalStateException("Server is not in active mode.");
            }
        } catch (com.fenvetra.ee.controller.api.exceptions.ServerException e) {
            throw new RuntimeException("Server error", e);
        }
        try {
            // auto is a special operation that creates a user/account pair without parameterized URLs.
            String autoParam = request.getParameter(AUTO_PARAM);
            // The auto flag wins over any action parameter. For example,
            // "?auto=true&action=list-accounts" creates an account.
            if ("true".equalsIgnoreCase(autoParam)) {
                // throws on any problems
                createAccount(request, response);
                return;
            }
            String actionStr = request.getParameter("action");
            // A missing or whitespace-only action shows the HTML form instead of an error.
            if (StringUtils.isBlank(actionStr)) {
                displayAccountCreationInformation(response);
                return;
            }
            // Lowercasing makes the action case-insensitive; for example "PING" resolves to
            // PING_CREATE_ACCOUNT.
            Action action = Action.fromName(actionStr.toLowerCase());

            switch (action) {
                case PING_CREATE_ACCOUNT:
                    sendPingResponse(response);
                    break;
                case CREATE_USER:
                    createUserOfAccount(request, response);
                    break;
                case LIST_ACCOUNTS:
                    listAccounts(response);
                    break;
                case DELETE_ACCOUNT:
                    deleteAccount(request, response);
                    break;
                case UPDATE_ACCOUNT:
                    // The update and re-enable actions write no response body, so a success is an
                    // empty 200 response.
                    updateAccount(request);
                    break;
                case REENABLE_ACCOUNT:
                    reenableAccount(request);
                    break;
                // Reached only by an Action constant that has no case above; fromName has already
                // rejected unknown names.
                default:
                    String err = "Unknown action: " + ESAPI.encoder().encodeForHTML(actionStr) + " specified in the createAccount URL.";
                    logger.log(Level.SEVERE, err);
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, err);
                    break;
            }

        } catch (IllegalObjectStateException | IllegalOperationException | UnknownOperationException e) {
            logger.log(Level.SEVERE, LOG_ID, e);
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
        } catch (ObjectNotFoundException e) {
            logger.log(Level.SEVERE, LOG_ID, e);
            response.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
        } catch (PermissionException e) {
            logger.log(Level.SEVERE, LOG_ID, e);
            response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
        } catch (ServerException | IOException | EJBException e) {
            logger.log(Level.SEVERE, LOG_ID, e);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * Every entry point passes this check, because doPost delegates here; callers without the
     * system role get a ServletPermissionException before any parameter is read.
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        if (!UserLoginContext.isSystemRole()) {
            throw new ServletPermissionException("The current user is not authorized to perform this action");
        }
        doGetInternal(request, response);
    }

    /**
     * Passes the name parameter straight to the account manager, which does any lookup and
     * validation.
     */
    private void reenableAccount(HttpServletRequest request) throws ServerException {
        accountMgnr.reenableAccount(request.getParameter(ACCOUNT_NAME_PROP));
    }

    /**
     * Order matters. Request fields are copied onto the loaded account, the account is persisted,
     * and only then are licenses written, using its id and the expiration date just set. Update is
     * not partial: an omitted edition resets to ENTERPRISE, and an omitted expiration resets to
     * the never-expires constant.
     */
    private void updateAccount(HttpServletRequest request) throws ServerException {
        String accountName = request.getParameter(ACCOUNT_NAME_PROP);
        Account account = accountMgnr.getAccountByName(accountName);
        if (account == null) {
            throw new IllegalObjectStateException("Invalid account name ["+accountName+"] is specified");
        }
        updateAccountFromRequest(request, account);
        accountMgnr.updateAccount(account);
        initializeLicenses(request, account);
    }

    /**
     * Shared by create and update. It sets the edition (ENTERPRISE when none is sent), sets trial
     * dates only when sent, always sets an expiration date, and applies EUM fields under an
     * all-or-none rule for the account name and license key.
     */
    private void updateAccountFromRequest(HttpServletRequest request, Account account) throws ServerException {
        AccountEdition edition = getAccountEdition(request);
        if (edition == null) {
            // default to enterprise edition
            edition = AccountEdition.ENTERPRISE;
        }
        account.setEdition(edition);

        // When absent, the trial dates keep their previous values, unlike the edition and the
        // expiration date.
        if (ARESTServlet.isSetParameterNullable(request, START_DATE_OF_TRIAL_PARAM)) {
            account.setStartDateOfTrial(ARESTServlet.parse(Date.class,
                ARESTServlet.getParameterNullable(request, START_DATE_OF_TRIAL_PARAM)));
        }
        if (ARESTServlet.isSetParameterNullable(request, END_DATE_OF_TRIAL_PARAM)) {
            account.setEndDateOfTrial(ARESTServlet.parse(Date.class,
                ARESTServlet.getParameterNullable(request, END_DATE_OF_TRIAL_PARAM)));
        }
        // Traces: "NEVER" or "never" gives the constant date. An explicit date string gives that
        // date. A value that parse returns null for falls back to the constant, and an absent
        // parameter also gives the constant. The expiration is therefore never null afterwards,
        // which setLicensingProperties relies on when it reads getTime().
        if (ARESTServlet.isSetParameterNullable(request, ACCOUNT_EXPIRATION_DATE_PARAM)) {
            String expirationDate = ARESTServlet.getParameterNullable(request, ACCOUNT_EXPIRATION_DATE_PARAM);
            if (NO_EXPIRATION_DATE.equalsIgnoreCase(expirationDate)) {
                account.setExpirationDate(new Date(2145916800000L));
            } else {
                Date expiration = ARESTServlet.parse(Date.class, expirationDate);
                expiration = expiration == null ? new Date(2145916800000L) : expiration;
                account.setExpirationDate(expiration);
            }
        } else {
            // Not setting the expirationDate is equivalent to NEVER expiring value
            account.setExpirationDate(new Date(2145916800000L));
        }

        // Only the first two flags decide the EUM branch. For example, a request with only
        // eumEventServiceKey matches neither allTrue nor anyTrue, so the key is silently ignored
        // and the account's EUM fields are unchanged.
        boolean hasEumAccountName = ARESTServlet.isSetParameterNullable(request, EUM_ACCOUNT_NAME);
        boolean hasEumLicenseKey = ARESTServlet.isSetParameterNullable(request, EUM_LICENSE_KEY);
        boolean hasEumEventServiceKey = ARESTServlet.isSetParameterNullable(request, EUM_EVENT_SERVICE_KEY);

        boolean[] hasEumFields = { hasEumAccountName, hasEumLicenseKey };
        if (allTrue(hasEumFields)) {
            // These are the ones necessary to activate the EUM server.
            account.setEumAccountName(ARESTServlet.getParameterNullable(request, EUM_ACCOUNT_NAME));
            account.setEumCloudLicenseKey(ARESTServlet.getParameterNullable(request, EUM_LICENSE_KEY));

            if (hasEumEventServiceKey) {
                account.setEumEventServiceKey(ARESTServlet.getParameterNullable(request, EUM_EVENT_SERVICE_KEY));
            } else {
                String eumEventServiceKey = null;
                try {
                    // The lookup runs only when both values are non-empty; otherwise the event
                    // service key is set to null.
                    if (!account.getEumAccountName().isEmpty() && !account.getEumCloudLicenseKey().isEmpty()) {
                        eumEventServiceKey = eumMgr.getEUMEventServiceKey(account.getEumAccountName(), account.getEumCloudLicenseKey());
                    }
                } catch (Exception e) {
                    // Any lookup failure is logged and swallowed, and the license key becomes the
                    // event service key, so account creation continues.
                    logger.log(Level.SEVERE,
                        "Failed to get event service key of EUM account: " + account.getEumAccountName(), e);
                    // Fallback is to mirror the license key.
                    // This may not always be the case, and so this value may need to be updated manually.
                    eumEventServiceKey = account.getEumCloudLicenseKey();
                }

                account.setEumEventServiceKey(eumEventServiceKey);
            }
        } else if (anyTrue(hasEumFields)) {
            // Thrown when exactly one of the EUM name and license key is sent. doGetInternal does
            // not catch IllegalArgumentException, so this reaches the container rather than
            // becoming a 400.
            throw new IllegalArgumentException("Some EUM parameters set, but not all");
        }
    }

    /**
     * Returns true for an empty array; the loop exits at the first false.
     */
    private boolean allTrue(boolean[] bools) {
        for (boolean bool : bools) {
            if (!bool) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false for an empty array; the loop exits at the first true.
     */
    private boolean anyTrue(boolean[] bools) {
        for (boolean bool : bools) {
            if (bool) {
                return true;
            }
        }
        return false;
    }

    /**
     * There are three outcomes. With status=true the purge status is shown as an HTML table.
     * Otherwise the account is deleted, and also purged when purge=true. If no id can be resolved,
     * the stored error plus the usage table is shown. Each outcome is written as HTML with status
     * 200, including the errors.
     */
    private void deleteAccount(HttpServletRequest request, HttpServletResponse response) throws ServerException, IOException {
        long accountId = getAccountId(request);
        String purgeResponseText;
        if (accountId != INVALID_ACCOUNT_ID) {
            // getBooleanParam already returns false when the parameter is absent, so the presence
            // test only short-circuits that lookup.
            if (isParamPresent(request, DELETE_STATUS) && getBooleanParam(request, DELETE_STATUS)) {
                // return purge status
                purgeResponseText = accountMgnr.getPurgeStatus(accountId).toHtmlTableString();
            } else {
                purgeResponseText = deleteAccountInternal(accountId, getBooleanParam(request, PURGE)).toString();
            }
        } else {
            // set the help text
            purgeResponseText = StringUtils.defaultString((String) request.getAttribute(PURGE_RESPONSE_ATTR))
                + "</br>" + getDeleteAccountUsageString();
        }
        // sending html as response
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.println("<html>");
        out.println("<head>");
        out.println("<title>Account Delete Response</title>");
        out.println("</head>");
        out.println("<body>");
        out.println(purgeResponseText);
        out.println("</body>");
        out.println("</html>");
        out.close();
    }

    /**
     * Resolves exactly one of name or account-id to an id. A name is tried against live accounts
     * first, then against deleted ones. Example: name=customer15 with no live account and two
     * deleted accounts of that name stores an error listing both names and returns the sentinel. A
     * single deleted match returns its id, which lets a deleted account be purged by name.
     */
    private long getAccountId(HttpServletRequest request) throws ServerException {
        //return account with given name
        boolean accountIdPresent = isParamPresent(request, ACCOUNT_ID);
        boolean accountNamePresent = isParamPresent(request, ACCOUNT_NAME_PROP);
        if ((!accountIdPresent && !accountNamePresent) || (accountIdPresent && accountNamePresent)) {
            request.setAttribute(PURGE_RESPONSE_ATTR, "ERROR: Provide one of the 2 parameters in request params: 1. name 2. account-id\n");
            return INVALID_ACCOUNT_ID;
        }
        if (accountNamePresent) {
            String accountName = request.getParameter(ACCOUNT_NAME_PROP);
            //now get the account info using above name
            Account account = accountMgnr.getAccountByName(accountName);
            if (account == null) {
                //also check for deleted accounts with the same names
                Account[] deletedAccounts = accountMgnr.getDeletedAccountsMatchingName(accountName);
                if (deletedAccounts.length == 0) {
                    // The name is HTML-encoded because this text is later printed inside the HTML
                    // response body.
                    request.setAttribute(PURGE_RESPONSE_ATTR, "ERROR: Account [" + ESAPI.encoder().encodeForHTML(accountName) + "] doesn't exist.");
                    return INVALID_ACCOUNT_ID;
                } else if (deletedAccounts.length > 1) {
                    //display multiple deleted accounts with the same name
                    request.setAttribute(PURGE_RESPONSE_ATTR, "ERROR: Multiple deleted accounts with provided name present. Use one of the account id along with account-id param : " +
                        Arrays.asList(deletedAccounts).stream().map(a -> ESAPI.encoder().encodeForHTML(a.getName())).collect(Collectors.joining(", \n")));
                    return INVALID_ACCOUNT_ID;
                } else {
                    return deletedAccounts[0].getId();
                }
            } else {
                return account.getId();
            }
        } else {
            // account-id param is specified
            return ARESTServlet.parse(Long.class, ARESTServlet.getParameter(request, ACCOUNT_ID));
        }
    }

    /**
     * Static help page that deleteAccount appends after the stored error text. It shows example
     * requests for purge status, purge and mark-for-deletion, both by name and by account-id.
     */
    private String getDeleteAccountUsageString() {
        //html table show usage of delete account actions
        return
            "<p><strong>&nbsp;ERROR: Incorrect usage of Account Delete API. Pls look at Examples below</strong></p>\n" +
            "<table style=\"height: 134px; width: 831px;\">\n" +
            "<tbody>\n" +
            "<tr>\n" +
            "<td style=\"width: 308px;\">&nbsp;Usage</td>\n" +
            "<td style=\"width: 511px;\">Example GET REQUEST</td>\n" +
            "</tr>\n" +
            "<tr>\n" +
            "<td style=\"width: 308px;\">Get account purge status by account-id</td>\n" +
            "<td style=\"width: 511px;\">http://&lt;host&gt;:&lt;port&gt;/controller/createAccount?action=delete-account&amp;account-id=12&amp;status=true</td>\n" +
            "</tr>\n" +
            "<tr>\n" +
            "<td style=\"width: 308px;\">Get account purge status by account name</td>\n" +
            "<td style=\"width: 511px;\">http://&lt;host&gt;:&lt;port&gt;/controller/createAccount?action=delete-account&amp;name=customer15&amp;status=true</td>\n" +
            "</tr>\n" +
            "<tr>\n" +
            "<td style=\"width: 308px;\">Purge Account using account name</td>\n" +
            "<td style=\"width: 511px;\">http://&lt;host&gt;:&lt;port&gt;/controller/createAccount?action=delete-account&amp;name=customer15&amp;purge=true</td>\n" +
            "</tr>\n" +
            "<tr>\n" +
            "<td style=\"width: 308px;\">Purge Account using account-id</td>\n" +
            "<td style=\"width: 511px;\">&nbsp;http://&lt;host&gt;:&lt;port&gt;/controller/createAccount?action=delete-account&amp;account-id=12&amp;purge=true</td>\n" +
            "</tr>\n" +
            "<tr>\n" +
            "<td style=\"width: 308px;\">Mark account for deletion</td>\n" +
            "<td style=\"width: 511px;\">http://&lt;host&gt;:&lt;port&gt;/controller/createAccount?action=delete-account&amp;name=customer15</td>\n" +
            "</tr>\n" +
            "</tbody>\n" +
            "</table>\n" +
            "<p><strong>&nbsp;</strong></p>";
    }

    /**
     * Without purge, the account manager's deleteAccount is called; with purge,
     * deleteAndPurgeAccount is called. The returned status enum is printed through toString by
     * deleteAccount.
     */
    @VisibleForTesting
    EnumDeleteAccountReturnStatus deleteAccountInternal(long accountId, boolean purgeAccount) throws ServerException {
        if (!purgeAccount) {
            return accountMgnr.deleteAccount(accountId);
        }
        return accountMgnr.deleteAndPurgeAccount(accountId);
    }

    /**
     * Absent parameters count as false; present ones go through ARESTServlet.parse, so the parse
     * rules decide how strings such as "yes" are treated.
     */
    private boolean getBooleanParam(HttpServletRequest request, String paramName) throws ServerException {
        if (isParamPresent(request, paramName)) {
            return ARESTServlet.parse(Boolean.class, ARESTServlet.getParameter(request, paramName));
        }
        //false is the default value for booleans parameters
        return false;
    }

    /**
     * Uses the non-nullable isSetParameter, whereas the create, update and license paths use
     * isSetParameterNullable.
     */
    private boolean isParamPresent(HttpServletRequest request, String paramName) throws ServerException {
        return ARESTServlet.isSetParameter(request, paramName);
    }

    /**
     * Plain text without a content type; it lets callers check that the servlet is reachable
     * without touching any account.
     */
    private void sendPingResponse(HttpServletResponse response) throws IOException {
        PrintWriter out = response.getWriter();
        out.println("PING SUCCEEDED");
        out.close();
    }

    /**
     * Writes one block per account. The name and display name are HTML-encoded, while the id,
     * access key and date are printed as they are; a null expiration date shows "N/A".
     */
    private void listAccounts(HttpServletResponse response)  throws IOException, ServerException{
        Account[] allAccounts = accountMgnr.getAllAccounts();
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.println("<html>");
        out.println("<head>");
        out.println("<title>Accounts</title>");
        out.println("</head>");
        out.println("<body>");
        for (Account account : allAccounts) {
            out.println("<br>");
            out.println("<br>Id: " + account.getId());
            out.println("<br>Name: " + ESAPI.encoder().encodeForHTML(account.getName()));
            out.println("<br>Display Name : " + ESAPI.encoder().encodeForHTML(account.getDisplayName()));
            out.println("<br>Access key : " + account.getAccessKey());
            Date expirationDate = account.getExpirationDate();
            out.println("<br>Expiration Date : " + ((expirationDate == null)?"N/A":expirationDate));
        }
        out.println("</body>");
        out.println("</html>");
        out.close();
    }

    /**
     * Builds three forms that post back to this servlet, where doPost routes them through doGet.
     * The first form creates or updates an account with its owner. The second deletes an account
     * by name, and the third lists accounts. The input names are the same strings the handlers
     * read, so renaming a constant changes the form too.
     */
    private void displayAccountCreationInformation(HttpServletResponse response) throws IOException {
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        try {
            out.println("<html>");
            out.println("<head>");
            out.println("<title>Account Creation</title>");
            out.println("<style>table { border: 1px solid; padding: 6pt; margin: 6pt; }</style>");
            out.println("</head>");
            out.println("<body>");

            // Form for creating or updating an account together with its owner user.
            out.println("<form method='post'><table>");
            String[] basicFields = {"name", "displayName", "accountAccessKey",
                "accountExpirationDate",
                USER_NAME_PARAM, USER_DISPLAY_NAME_PARAM, EMAIL_PARAM,
                NUMBER_OF_APP_AGENT_LICENSE_UNITS_PARAM,
                NUMBER_OF_PHP_APP_AGENT_LICENSE_UNITS_PARAM,
                NUMBER_OF_NODEJS_APP_AGENT_LICENSE_UNITS_PARAM,
                NUMBER_OF_MACHINE_AGENTS_PARAM,
                EUM_ACCOUNT_NAME, EUM_LICENSE_KEY, EUM_EVENT_SERVICE_KEY,
            };
            for(String s : basicFields) {
            out.println(htmlTextInput(s));
            }

            String[] commonPasswordFields = {PASSWORD_PARAM, RE_PASSWORD_PARAM};
            for (String field : commonPasswordFields) {
                out.println(htmlPassword(field));
            }
            // This button has no name, so it sends no action parameter. Its onclick sets the form
            // target to "?auto=true", which sends the post down the createAccount branch.
            out.println(String.format("\t<tr><td colspan='2'><input type='submit' value='create' onclick='this.form.action=\"?%s=true\"'/></td></tr>",
                AUTO_PARAM));

            // The named submit button sends action=update-account with the same field values as
            // the create button.
            out.println(htmlSubmit(Action.UPDATE_ACCOUNT.getName()));

            out.println("</table></form>");

            out.println("<form method='post'><table>");
            out.println(htmlTextInput(ACCOUNT_NAME_PROP));
            out.println(htmlSubmit(Action.DELETE_ACCOUNT.getName()));
            out.println("</table></form>");

            out.println("<form method='post'><table>");
            out.println(htmlSubmit(Action.LIST_ACCOUNTS.getName()));
            out.println("</table></form>");
            out.println("</form>");

            out.println("</body>");
            out.println("</html>");
        } finally {
            out.close();
        }
    }

    /**
     * The field string serves as both the visible label and the input name; each caller passes one
     * of the constants above.
     */
    private String htmlTextInput(String field) {
        return String.format("\t<tr><td>%s</td><td><input type='text' name='%s'/></td></tr>", field, field);
    }

    private String htmlPassword(String field) {
        return String.format("\t<tr><td>%s</td><td><input type='password' name='%s'/></td></tr>", field, field);
    }

    private String htmlSubmit(String action) {
        return String.format("\t<tr><td colspan='2'><input type='submit' name='action' value='%s'/></td></tr>", action);
    }

    /**
     * Every exception, including a password mismatch from getUserDTO, is caught here and written
     * as a failure line. Errors therefore return 200 with a message rather than the status codes
     * mapped in doGetInternal. If getUserDTO throws, accountName is still null when the message is
     * built.
     */
    private void createUserOfAccount(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        String accountName = null;
        try {
            out.println("<html>");
            out.println("<head>");
            out.println("<title>User Creation Of Account</title>");
            out.println("</head>");
            out.println("<body>");
            // get the values from request
            User user = getUserDTO(request);
            // Reads "account-name", not the "name" parameter that the account actions use.
            accountName = StringUtils.trimToNull(request.getParameter("account-name"));
            // now call user mgr with account Name and user
            User createdUser = userMgr.createUserOfAccount(user, accountName);
            out.println("Successfully created the user; user id: " + createdUser.getId() + " of account " +
                    ESAPI.encoder().encodeForHTML(accountName));
        } catch (Exception e) {
            String msg = "Failure in creating user of account " + ESAPI.encoder().encodeForHTML(accountName);
            out.println(msg);
            logger.log(Level.SEVERE, msg, e);
        } finally {
            out.println("</body>");
            out.println("</html>");
            out.close();
        }
    }

    /**
     * Builds a user from the request. Name, display name and email are trimmed to null. The
     * provider defaults to INTERNAL when no provider type is sent, and
     * SecurityProviderType.valueOf throws on an unknown name.
     */
    private User getUserDTO(HttpServletRequest request) throws ServerException {
        User user = new User();
        user.setName(StringUtils.trimToNull(request.getParameter(USER_NAME_PARAM)));
        user.setDisplayName(StringUtils.trimToNull(request.getParameter(USER_DISPLAY_NAME_PARAM)));
        user.setEmail(StringUtils.trimToNull(request.getParameter(EMAIL_PARAM)));

        //if one of rePassword and password is null or empty, then the other should be also.
        if (((StringUtils.isEmpty(request.getParameter(RE_PASSWORD_PARAM))) && (StringUtils.isNotEmpty(request.getParameter(PASSWORD_PARAM)))) || ((StringUtils.isNotEmpty(request.getParameter(RE_PASSWORD_PARAM))) && (StringUtils.isEmpty(request.getParameter(PASSWORD_PARAM))))){
            throw new IllegalObjectStateException("Passwords do not match.");
        }

        // Compares the raw, untrimmed values, so " a" and "a" are rejected as a mismatch. Two
        // absent fields pass both checks and leave the password null.
        if ((request.getParameter(RE_PASSWORD_PARAM)!= null && request.getParameter(PASSWORD_PARAM) != null) && (!(request.getParameter(RE_PASSWORD_PARAM).equals(request.getParameter(PASSWORD_PARAM)) ))){
            throw new IllegalObjectStateException("Passwords do not match.");
        }

        // The password is stored trimmed even though it was compared untrimmed. A whitespace-only
        // password becomes null, which createAccount replaces with a random one.
        user.setPassword(StringUtils.trimToNull(request.getParameter(PASSWORD_PARAM)));
        if (request.getParameter(SECURITY_PROVIDER_TYPE) == null) {
            //if no type is sent, then it was an internal provider.
            user.setSecurityProviderType(SecurityProviderType.INTERNAL);
        }
        else {
        user.setSecurityProviderType(SecurityProviderType.valueOf(request.getParameter(SECURITY_PROVIDER_TYPE)));
        }
        user.setProviderUniqueName(request.getParameter(PROVIDER_UNIQUE_NAME));
        return user;
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     *
     * @param request  servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException      if an I/O error occurs
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // POST goes through doGet, so form submissions get the same role check and dispatch as
        // GET.
        doGet(request, response);
    }

    /**
     * The order of steps matters. Fields are copied, the account and its owner are created
     * together, a reset email is sent when the password was generated, and licenses and MDS
     * settings are applied using the id of the returned account. Any exception stops the remaining
     * steps, and doGetInternal maps it to a status.
     */
    private void createAccount(HttpServletRequest request, HttpServletResponse response) throws IOException, ServerException {
        Account account = new Account();

        // Whitespace-only values become null here.
        account.setName(StringUtils.trimToNull(request.getParameter(ACCOUNT_NAME_PROP)));
        account.setDisplayName(StringUtils.trimToNull(request.getParameter(DISPLAY_NAME)));
        account.setAccessKey(StringUtils.trimToNull(request.getParameter(ACCOUNT_ACCESS_KEY)));

        // Original values, representing what was used at account creation time
        if (ARESTServlet.isSetParameterNullable(request, EMAIL_PARAM)) {
            account.setOriginalEmail(ARESTServlet.getParameterNullable(request, EMAIL_PARAM));
        }
        if (ARESTServlet.isSetParameterNullable(request, FIRST_NAME)) {
            account.setOriginalFirstName(ARESTServlet.getParameterNullable(request, FIRST_NAME));
        }
        if (ARESTServlet.isSetParameterNullable(request, LAST_NAME)) {
            account.setOriginalLastName(ARESTServlet.getParameterNullable(request, LAST_NAME));
        }
        if (ARESTServlet.isSetParameterNullable(request, COMPANY_NAME)) {
            account.setOriginalCompanyName(ARESTServlet.getParameterNullable(request, COMPANY_NAME));
        }

        updateAccountFromRequest(request, account);
        User user = getUserDTO(request);
        boolean sendEmailForPwdReset = false;
        // With no password supplied, a random UUID makes the user creatable, and the flag arranges
        // a reset email so the owner can choose a real password.
        if (user.getPassword() == null || user.getPassword().isEmpty()) {
            user.setPassword(UUID.randomUUID().toString());
            sendEmailForPwdReset = true;
        }
        // The returned account replaces the local one because later steps need the id that was
        // assigned when it was persisted.
        account = accountMgnr.createAccount(account, user);
        if (sendEmailForPwdReset) {
            //as the user is already created, the secret will be sent for setting the password.
            accountMgnr.sendPasswordResetEmailToAccountOwner(user, account);
        }
        initializeLicenses(request, account);
        // Both settings are applied only on creation, with the new account's id; update-account
        // does not call them.
        accountMgnr.enableMdsTransactionConfigForNewApps(account.getId());
        accountMgnr.disableMdsBackendConfigForNewApps(account.getId());
        // sending html as response
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.println("<html>");
        out.println("<head>");
        out.println("<title>Account Creation</title>");
        out.println("</head>");
        out.println("<body>");
        out.println("Successfully created the account : " + account.getId());
        out.println("</body>");
        out.println("</html>");
        out.close();
    }

    /**
     * Does nothing unless initializeLicenses parses to true. Every unit count starts at the value
     * that createLicenseProperties(0) assigns and is then overwritten by each parameter sent. The
     * deprecated named parameters are applied first and the per-type property names second, so for
     * the same agent type the later entry wins. Example: numberOfAppAgentLicenseUnits=5 sets
     * APP_AGENT to 5, while types with no parameter keep the starting value.
     */
    private void initializeLicenses(HttpServletRequest request, Account account) throws ServerException {
        boolean initializeLicenses = false;
        if (ARESTServlet.isSetParameterNullable(request, INITIALIZE_LICENSES_PARAM)) {
            initializeLicenses = ARESTServlet.parse(Boolean.class,
                                                    ARESTServlet.getParameterNullable(request, INITIALIZE_LICENSES_PARAM));
        }

        if (!initializeLicenses) {
            return;
        }

        // Start every license type at zero units.
        Map<AgentType, Integer> licenseProperties = LicenseUtils.createLicenseProperties(0);

        if (ARESTServlet.isSetParameterNullable(request, NUMBER_OF_APP_AGENT_LICENSE_UNITS_PARAM)) {
            licenseProperties.put(AgentType.APP_AGENT, ARESTServlet.parse(Integer.class,
                ARESTServlet.getParameterNullable(request, NUMBER_OF_APP_AGENT_LICENSE_UNITS_PARAM)));
        }
        if (ARESTServlet.isSetParameterNullable(request, NUMBER_OF_MACHINE_AGENTS_PARAM)) {
            licenseProperties.put(AgentType.MACHINE_AGENT, ARESTServlet.parse(Integer.class,
                ARESTServlet.getParameterNullable(request, NUMBER_OF_MACHINE_AGENTS_PARAM)));
        }
        if (ARESTServlet.isSetParameterNullable(request, NUMBER_OF_DOT_NET_LICENSE_UNITS_PARAM)) {
            licenseProperties.put(AgentType.DOT_NET_APP_AGENT, ARESTServlet.parse(Integer.class,
                ARESTServlet.getParameterNullable(request, NUMBER_OF_DOT_NET_LICENSE_UNITS_PARAM)));
        }
        if (ARESTServlet.isSetParameterNullable(request, NUMBER_OF_PHP_APP_AGENT_LICENSE_UNITS_PARAM)) {
            licenseProperties.put(AgentType.PHP_APP_AGENT, ARESTServlet.parse(Integer.class,
                ARESTServlet.getParameterNullable(request, NUMBER_OF_PHP_APP_AGENT_LICENSE_UNITS_PARAM)));
        }
        if (ARESTServlet.isSetParameterNullable(request, NUMBER_OF_NODEJS_APP_AGENT_LICENSE_UNITS_PARAM)) {
            licenseProperties.put(AgentType.NODEJS_APP_AGENT, ARESTServlet.parse(Integer.class,
                ARESTServlet.getParameterNullable(request, NUMBER_OF_NODEJS_APP_AGENT_LICENSE_UNITS_PARAM)));
        }

        /* Dynamic handling for every other type of license. */
        for (AgentType agentType : AgentType.AGENT_TYPES_FOR_LICENSING) {
            // ParsingUtils supplies the request parameter name for each licensable agent type, so
            // new types need no code here.
            String propertyName = ParsingUtils.getLicensePropertyName(agentType);
            if (ARESTServlet.isSetParameterNullable(request, propertyName)) {
                licenseProperties.put(agentType, ARESTServlet.parse(Integer.class,
                    ARESTServlet.getParameterNullable(request, propertyName)));
            }
        }
        setLicensePropertiesForAccount(account, licenseProperties);
    }

    /**
     * Lite-edition limits are applied first, replacing the request values, and then one license
     * module is written for each listed module type. Each module reads its unit count from its
     * matching agent type in the map.
     */
    private void setLicensePropertiesForAccount(Account account, Map<AgentType, Integer> licenseProperties) {
        // for lite edition, check the license units
        checkAndSetLiteLicenseUnits(account, licenseProperties);
        //now license them
        setLicensingProperties(account, LicenseModuleType.APM, licenseProperties.get(AgentType.APM_APP_AGENT));
        //agent type app-agent is for java app agents
        setLicensingProperties(account, LicenseModuleType.JAVA, licenseProperties.get(AgentType.APP_AGENT));
        // The module type and agent type names differ for several pairs, such as DATABASE with
        // DB_COLLECTOR, so each pairing must be kept explicit.
        setLicensingProperties(account, LicenseModuleType.DATABASE, licenseProperties.get(AgentType.DB_COLLECTOR));
        setLicensingProperties(account, LicenseModuleType.DOT_NET, licenseProperties.get(AgentType.DOT_NET_APP_AGENT));
        setLicensingProperties(
                account, LicenseModuleType.MACHINE_AGENT, licenseProperties.get(AgentType.MACHINE_AGENT));
        setLicensingProperties(account, LicenseModuleType.NATIVE_SDK, licenseProperties.get(AgentType.NATIVE_SDK));
        setLicensingProperties(
                account, LicenseModuleType.NATIVE_WEB_SERVER, licenseProperties.get(AgentType.NATIVE_WEB_SERVER));
        setLicensingProperties(account, LicenseModuleType.GOLANG_SDK, licenseProperties.get(AgentType.GOLANG_SDK));
        setLicensingProperties(account, LicenseModuleType.WMB_AGENT, licenseProperties.get(AgentType.WMB_AGENT));
        setLicensingProperties(account, LicenseModuleType.NODEJS, licenseProperties.get(AgentType.NODEJS_APP_AGENT));
        setLicensingProperties(account, LicenseModuleType.PHP, licenseProperties.get(AgentType.PHP_APP_AGENT));
        setLicensingProperties(account, LicenseModuleType.PYTHON, licenseProperties.get(AgentType.PYTHON_APP_AGENT));
        setLicensingProperties(
                account, LicenseModuleType.SIM_MACHINE_AGENT, licenseProperties.get(AgentType.SIM_MACHINE_AGENT));
        setLicensingProperties(
                account, LicenseModuleType.SERVICE_AVAIL_MON, licenseProperties.get(AgentType.SERVICE_AVAIL_MACHINE_AGENT));
        setLicensingProperties(account, LicenseModuleType.NETVIZ, licenseProperties.get(AgentType.NETVIZ_AGENT));
    }

    /**
     * Applies only to LITE accounts. Each agent type in AGENT_TYPES_FOR_LICENSING is overwritten
     * with the lite limit for its module type, discarding any counts from the request.
     */
    private void checkAndSetLiteLicenseUnits(Account account, Map<AgentType, Integer> licenseProperties) {
        if (account.getEdition() != AccountEdition.LITE) {
            return;
        }

        for (AgentType agentType : AgentType.AGENT_TYPES_FOR_LICENSING) {
            // The fully qualified name is needed because a different LicenseModuleType class is
            // already imported for the modules written below.
            com.fenvetra.ee.controller.api.constants.LicenseModuleType licenseModuleType = com.fenvetra.ee.controller.api.constants.LicenseModuleType.fromAgentType(agentType);
            int liteLicenseLimit = LiteConstants.getLicenseUnitsForLite(licenseModuleType.name());
            licenseProperties.put(agentType, liteLicenseLimit);
        }
    }

    /**
     * Negative counts skip the module entirely, while zero still writes a module with zero units.
     * Both the maximum and the current count are set to the same number; for example, 5 gives a
     * FIXED module with a maximum of 5 and a count of 5. The expiry comes from the expiration
     * date, which updateAccountFromRequest has always set by this point.
     */
    private void setLicensingProperties(Account account,
                                        LicenseModuleType licenseModuleType, int numberOfLicenseUnits) {
        if (numberOfLicenseUnits >= 0) {
            AccountEdition edition = (account.getEdition() == null) ? AccountEdition.ENTERPRISE : account.getEdition();
            AccountLicenseModule licenseModule = new AccountLicenseModuleBuilder().
                    type(licenseModuleType.name()).
                    licensingModel(LicenseModel.FIXED).
                    maxNumberOfLicenses(numberOfLicenseUnits).
                    numberOfLicenses(numberOfLicenseUnits).
                    expiryDate(account.getExpirationDate().getTime()).
                    edition(LicenseModuleHelper.toLicenseModuleEdition(edition)).
                    create();
            try {
                // LicenseModules is looked up from the Guice injector on each call rather than
                // injected as an EJB. A ServerException from the write is logged at info level and
                // swallowed, so the remaining module types are still written.
                LicenseModules licenseModules = GuiceEJBInjectorHolder.getInjector().getInstance(LicenseModules.class);
                licenseModules.createOrUpdate(account.getId(), licenseModule);
            } catch (com.fenvetra.ee.controller.api.exceptions.ServerException e) {
                logger.info(account.getName()+ " "+licenseModuleType.getName() + " " + numberOfLicenseUnits + "could not set");
            }
        }
    }

    /**
     * Returns null for an empty or missing edition, and updateAccountFromRequest then defaults to
     * ENTERPRISE. Example: "lite" fails valueOf because of case, which raises
     * IllegalObjectStateException and becomes a 400 in doGetInternal.
     */
    private AccountEdition getAccountEdition(HttpServletRequest request) throws ServerException {
        String edition = request.getParameter(ACCOUNT_EDITION);
        if (StringUtils.isEmpty(edition)) {
            return null;
        }
        try {
            return AccountEdition.valueOf(edition);
        } catch (Exception e) {
            throw new IllegalObjectStateException("Invalid edition "+edition+" is specified");
        }
    }

}
