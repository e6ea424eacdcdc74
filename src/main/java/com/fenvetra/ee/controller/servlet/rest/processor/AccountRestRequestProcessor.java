/*
 * Translates between REST-facing authentication settings and the SAML configuration held by the
 * account and SAML managers. It works either for the controller as a whole, when the account name
 * is null, or for one named account. Reads return the security provider type and, only when that
 * type is SAML, the SAML settings with default role ids turned into role names. Writes copy the
 * request's fields onto the stored config or a new one, map role names back to ids, then call
 * create or update. The methods are static and keep no state, and the caller passes in every
 * manager.
 */
package com.fenvetra.ee.controller.servlet.rest.processor;

import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.dto.SAMLAuthenticationConfig;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountRoleManagerInternal;
import com.fenvetra.ee.controller.beans.model.ISAMLManagerInternal;
import com.fenvetra.ee.controller.servlet.rest.common.AuthenticationConfigRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.SAMLAuthenticationConfigCustomRESTObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class AccountRestRequestProcessor
{

    /**
     * A null name uses the controller-wide provider type and role list, while a named account uses
     * its own provider type and only its roles. For any non-SAML provider the SAML part of the
     * result stays null.
     */
    public static AuthenticationConfigRESTObject getAuthenticationConfig(IAccountManagerInternal accountManager, IAccountRoleManagerInternal accRoleMgr, ISAMLManagerInternal samlManager, String accountName) throws ServerException
    {

        SAMLAuthenticationConfigCustomRESTObject samlAuthConfigCustomRESTObject = null;
        SAMLAuthenticationConfig samlAuthenticationConfig = null;
        List<String> accRoleNames = null;

        SecurityProviderType securityProviderType;
        if (accountName == null)
        {
            securityProviderType = accountManager.getSecurityProviderType();
            if (securityProviderType == SecurityProviderType.SAML)
            {
                samlAuthenticationConfig = samlManager.getSAMLAuthenticationConfig();
                accRoleNames = convertAccountRoleIdsToNames(samlAuthenticationConfig.getDefaultAccountRoleIds(), accRoleMgr.getAllAccountRoles());
            }
        }
        else
        {
            securityProviderType = accountManager.getSecurityProviderForAccount(accountName);

            if (securityProviderType == SecurityProviderType.SAML)
            {
                samlAuthenticationConfig = samlManager.getSAMLAuthenticationConfig(accountName);
                Account acc = accountManager.getAccountByNameInternal(accountName);
                // The account is fetched only for its id, so that role names are resolved against
                // that account's roles.
                accRoleNames = convertAccountRoleIdsToNames(samlAuthenticationConfig.getDefaultAccountRoleIds(), accRoleMgr.getAllAccountRolesInternal(acc.getId()));
            }
        }

        // This is non-null only on the SAML branches above, so other providers get a response
        // holding just the provider type.
        if (samlAuthenticationConfig != null)
        {
            samlAuthConfigCustomRESTObject = new SAMLAuthenticationConfigCustomRESTObject(samlAuthenticationConfig, accRoleNames);
        }

        return new AuthenticationConfigRESTObject(securityProviderType, samlAuthConfigCustomRESTObject);
    }

    /**
     * A malformed URL, for example one with no protocol, is wrapped as InternalServerException so
     * callers only deal with ServerException. Storing the URL is left to the manager's retrying
     * update.
     */
    public static Account updateControllerURL(IAccountManagerInternal accMgr, String accountName, String controllerURL) throws ServerException
    {
        // Only checks that the URL is well-formed
        try
        {
            new URL(controllerURL);
        }
        catch (MalformedURLException ex)
        {
            throw new InternalServerException(ex.getMessage(), ex);
        }

        return accMgr.updateControllerURLWithRetry(accountName, controllerURL);
    }

    public static void createOrUpdateSAMLAuthenticationConfig(IAccountManagerInternal accMgr, IAccountRoleManagerInternal accRoleMgr, ISAMLManagerInternal samlManager, String accountName, SAMLAuthenticationConfigCustomRESTObject samlAuthConfigRESTObject) throws ServerException
    {

        SAMLAuthenticationConfig samlAuthConfig = getSamlAuthenticationConfig(samlManager, accountName);

        boolean isNew = false;
        // A stored config whose login URL is empty counts as not yet created. A fresh object is
        // built and the create path is taken instead of the update path.
        if (samlAuthConfig == null || StringUtils.isEmpty(samlAuthConfig.getSamlLoginUrl()))
        {
            isNew = true;
            samlAuthConfig = new SAMLAuthenticationConfig();
        }

        // Each of these fields is overwritten from the request whether the config is new or
        // stored.
        samlAuthConfig.setEnabled(samlAuthConfigRESTObject.isEnabled());
        samlAuthConfig.setSamlLoginUrl(samlAuthConfigRESTObject.getSamlLoginUrl());
        samlAuthConfig.setSamlLogoutUrl(samlAuthConfigRESTObject.getSamlLogoutUrl());
        samlAuthConfig.setIdpCertificate(samlAuthConfigRESTObject.getIdpCertificate());
        samlAuthConfig.setSamlEncryptionCertificate(samlAuthConfigRESTObject.getSamlEncryptionCertificate());
        samlAuthConfig.setSamlEncryptionKey(samlAuthConfigRESTObject.getSamlEncryptionKey());

        List<Long> accountRoleIds;
        if (accountName == null)
        {
            accountRoleIds = convertAccountRoleNamesToIds(samlAuthConfigRESTObject.getDefaultAccountRoleNames(), accRoleMgr.getAllAccountRoles());
        }
        else
        {
            Account acc = accMgr.getAccountByNameInternal(accountName);
            accountRoleIds = convertAccountRoleNamesToIds(samlAuthConfigRESTObject.getDefaultAccountRoleNames(), accRoleMgr.getAllAccountRoles(acc.getId()));
        }
        // Names with no matching role are dropped without error. For example, names [admin, x]
        // with one role "admin" of id 3 give [3], which is unboxed to a long array.
        samlAuthConfig.setDefaultAccountRoleIds(ArrayUtils.toPrimitive(accountRoleIds.toArray(new Long[accountRoleIds.size()])));

        if (isNew)
        {
            createSamlAuthenticationConfig(samlManager, accountName, samlAuthConfig);
        }
        else
        {
            updateSamlAuthenticationConfig(samlManager, accountName, samlAuthConfig);
        }
    }

    /**
     * Output order follows accountRoles, not the id array. Ids with no matching role are ignored.
     * For example, ids {7,2} with roles (2,a), (5,b), (7,c) give [a, c].
     */
    private static List<String> convertAccountRoleIdsToNames(long accountRoleIds[], AccountRole accountRoles[])
    {
        List<String> accountRoleNames = new ArrayList<String>();
        // binarySearch needs a sorted array. The sort works in place, so it reorders the array the
        // caller passed in.
        Arrays.sort(accountRoleIds);
        for (AccountRole accRole : accountRoles)
        {
            if (Arrays.binarySearch(accountRoleIds, accRole.getId()) >= 0)
            {
                accountRoleNames.add(accRole.getName());
            }
        }

        return accountRoleNames;
    }

    /**
     * The null account name selects the controller-wide config, and any other name selects that
     * account's config.
     */
    private static SAMLAuthenticationConfig getSamlAuthenticationConfig(ISAMLManagerInternal samlManager, String accountName) throws ServerException
    {
        if (accountName == null)
        {
            return samlManager.getSAMLAuthenticationConfig();
        }
        else
        {
            return samlManager.getSAMLAuthenticationConfig(accountName);
        }
    }

    /**
     * It dispatches on the account name in the same way as the lookup above, so create targets the
     * same scope that was read.
     */
    private static SAMLAuthenticationConfig createSamlAuthenticationConfig(ISAMLManagerInternal samlManager, String accountName, SAMLAuthenticationConfig samlAuthenticationConfig) throws ServerException
    {
        if (accountName == null)
        {
            return samlManager.createSAMLAuthenticationConfig(samlAuthenticationConfig);
        }
        else
        {
            return samlManager.createSAMLAuthenticationConfig(accountName, samlAuthenticationConfig);
        }
    }

    /**
     * It uses the same dispatch as create, targeting the same scope that was read.
     */
    private static SAMLAuthenticationConfig updateSamlAuthenticationConfig(ISAMLManagerInternal samlManager, String accountName, SAMLAuthenticationConfig samlAuthenticationConfig) throws ServerException
    {
        if (accountName == null)
        {
            return samlManager.updateSAMLAuthenticationConfig(samlAuthenticationConfig);
        }
        else
        {
            return samlManager.updateSAMLAuthenticationConfig(accountName, samlAuthenticationConfig);
        }
    }

    /**
     * It does one linear contains per role. Duplicate request names add nothing extra, but several
     * roles sharing one name each contribute their id.
     */
    private static List<Long> convertAccountRoleNamesToIds(List<String> accountRoleNames, AccountRole accountRoles[])
    {
        List<Long> accountRoleIds = new ArrayList<Long>();
        for (AccountRole accRole : accountRoles)
        {
            if (accountRoleNames.contains(accRole.getName()))
            {
                accountRoleIds.add(accRole.getId());
            }
        }

        return accountRoleIds;
    }
}
