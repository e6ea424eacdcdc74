/*
 * Wraps the controller's admin service for account, configuration and license tasks, and turns
 * null or empty replies into RuntimeExceptions instead of returning them. Name-based calls resolve
 * the account first: getAccountId and checkIfAccountExists scan the list from getAccounts, and
 * getAccount, deleteAccount and the license methods build on getAccountId.
 * setLicenseUnitsForAccount reads an account, changes one license field chosen by module type,
 * posts the whole account back and checks the reply with the same getLicenseUnits mapping that
 * reads use.
 */
package com.appdynamics.restuiserviceclient.admin;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.common.api.account.AccountListEntry;
import com.appdynamics.ui.common.api.account.AccountUI;
import com.appdynamics.ui.common.api.account.LicenseInfoUI;
import com.fenvetra.ee.controller.api.constants.LicenseModuleType;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.ConfigurationItem;

public class AdminUiServiceClient extends AControllerRestServiceClient {

    public AdminUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "admin";
    }

    // Method to get all accounts
    public AccountListEntry[] getAccounts() {
        AccountListEntry[] accountListEntries = readGetUrl("accounts", new AccountListEntry[0]);
        // A null reply and an empty list both throw, so callers never receive an empty array. As a
        // result, getAccountId and checkIfAccountExists throw, rather than report absence, when
        // the controller lists no accounts.
        if(accountListEntries == null || accountListEntries.length == 0) {
            throw new RuntimeException("Account List Entries null or empty for current controller.");
        }
        return accountListEntries;
    }

    // Method to get account id by account name
    public long getAccountId(String accountName) {
        AccountListEntry[] accountListEntries = getAccounts();
        // Linear scan with exact, case-sensitive matching. The first entry with the name wins, so
        // when names are duplicated the id of the earliest entry is returned. An entry whose name
        // is null throws NullPointerException here.
        for(AccountListEntry accountListEntry: accountListEntries) {
            if (accountListEntry.getName().equals(accountName)) {
                return accountListEntry.getId();
            }
        }
        throw new RuntimeException("Account with name "+accountName+" not found on the controller.");
    }

    // Method to check if account exists
    public boolean checkIfAccountExists(String accountName) {
        AccountListEntry[] accountListEntries = getAccounts();
        for(AccountListEntry accountListEntry: accountListEntries) {
            if (accountListEntry.getName().equals(accountName)) {
                return true;
            }
        }
        // Returns false only when accounts exist but none has this name, because an empty list
        // already threw in getAccounts.
        return false;
    }

    // Method to fetch account by name
    public AccountUI getAccount(String accountName) {
        // Makes two requests: one lists the accounts to find the id, and one fetches the account
        // itself. An unknown name throws before the second request is made.
        long accountId = getAccountId(accountName);
        AccountUI accountUI =  readGetUrl("account/" + accountId, new AccountUI());
        if(accountUI == null) {
            throw new RuntimeException("Account not able to fetch for current controller.");
        }
        return accountUI;
    }

    // Method to create account
    public AccountUI createAccount(AccountUI accountUI) {
        AccountUI result = readPostUrl("account/create", accountUI, new AccountUI());
        if(result == null) {
            throw new RuntimeException("Create operation was not successful. Please check if Account exist");
        }
        return result;
    }

    // Method to update account
    public AccountUI updateAccount(AccountUI accountUI) {
        AccountUI result = readPostUrl("account/update", accountUI, new AccountUI());
        if (result == null) {
            throw new RuntimeException("Update operation was not successful. Please check if Account exist");
        }
        return result;
    }

    // Method to delete account
    public void deleteAccount(String accountName) {
        long accountId = getAccountId(accountName);
        // The account is addressed by id in the path and no body is sent. Because the name is
        // resolved first, an unknown name throws instead of posting.
        readPostUrl("account/delete/" + accountId, null, null);
    }

    // Method to set configuration item
    public void setConfigurationItem(ConfigurationItem configurationItem) {
        readPostUrl("configuration/set", configurationItem, null);
    }

    // Method to get license related information
    public LicenseInfoUI getLicenseFileInfo() {
        LicenseInfoUI licenseInfo = readGetUrl("licenseInfo", new LicenseInfoUI());
        if(licenseInfo == null) {
            throw new RuntimeException("licenseInfo not able to fetch for current controller.");
        }
        return licenseInfo;
    }

    // Method to reset account access key
    public Account resetAccountAccessKey(long accountId) {
        // The id travels in the path with no body, and a null reply throws.
        Account account = readPostUrl("resetAccountAccessKey/" + accountId, null, new Account());
        if (account == null) {
            throw new RuntimeException("reset account key call failed.");
        }
        return account;
    }

    // Method to set the license units of the given module type for an account
    public void setLicenseUnitsForAccount(String accountName, LicenseModuleType moduleType, int units) {
        // Read-modify-write: the full account is fetched, one field of its license info is
        // changed, and the whole account is posted to account/update, so every other field goes
        // back as it was read.
        AccountUI accountUI = getAccount(accountName);
        LicenseInfoUI licenseInfoUI = accountUI.getLicenseInfo();
        // Each listed module type maps to one setter. For example, PHP with 5 sets only the PHP
        // agent maximum to 5. A type that is not listed, including null, changes nothing, and the
        // update is still posted.
        if(moduleType == LicenseModuleType.JAVA) {
            licenseInfoUI.setMaxNoOfAppAgentLUs(units);
        } else if(moduleType == LicenseModuleType.DOT_NET) {
            licenseInfoUI.setMaxNoOfDotNETLUs(units);
        } else if(moduleType == LicenseModuleType.MACHINE_AGENT) {
            licenseInfoUI.setMaxNoOfMachineAgents(units);
        } else if(moduleType == LicenseModuleType.DATABASE) {
            licenseInfoUI.setMaxNoOfDBAgentsLicensed(units);
        } else if(moduleType == LicenseModuleType.BROWSER_RUM) {
            licenseInfoUI.setMaxNoOfEUMAgentsLicensed(units);
        } else if (moduleType == LicenseModuleType.MOBILE_RUM) {
            licenseInfoUI.setMaxNoOfEUMMobileAgentsLicensed(units);
        } else if (moduleType == LicenseModuleType.LOG_ANALYTICS) {
            licenseInfoUI.setMaxNoOfLogAnalyticsLicensed(units);
        } else if (moduleType == LicenseModuleType.NODEJS) {
            licenseInfoUI.setMaxNoOfNodeJSAgents(units);
        } else if (moduleType == LicenseModuleType.PHP) {
            licenseInfoUI.setMaxNoOfPHPAgents(units);
        } else if (moduleType == LicenseModuleType.PYTHON) {
            licenseInfoUI.setMaxNoOfPythonAgents(units);
        } else if (moduleType == LicenseModuleType.RUBY) {
            licenseInfoUI.setMaxNoOfRubyAgents(units);
        }
        accountUI.setLicenseInfo(licenseInfoUI);
        AccountUI resultAccountUI = readPostUrl("account/update", accountUI, new AccountUI());
        if (resultAccountUI == null) {
            throw new RuntimeException("Account not able to update for current controller.");
        }
        // Confirms the change by reading the same field back from the reply through
        // getLicenseUnits. For a type with no mapping that read gives 0, so any requested units
        // other than 0 throw.
        if(getLicenseUnits(resultAccountUI, moduleType) != units) {
            throw new RuntimeException("License Units not ble to set for the account.");
        }
    }

    // Method to get license units.
    public int getLicenseUnitsForAccount(String accountName, LicenseModuleType moduleType) {
        AccountUI accountUI = getAccount(accountName);
        return getLicenseUnits(accountUI, moduleType);
    }

    /**
     * Mirrors the setter chain in setLicenseUnitsForAccount: the same module types map to the
     * matching getters, and any other type, including null, yields 0. Keeping the two chains in
     * step is what makes the post-update check in setLicenseUnitsForAccount meaningful.
     */
    private int getLicenseUnits(AccountUI accountUI, LicenseModuleType moduleType) {
        LicenseInfoUI licenseInfoUI = accountUI.getLicenseInfo();
        int units = 0;
        if(moduleType == LicenseModuleType.JAVA) {
            units = licenseInfoUI.getMaxNoOfAppAgentLUs();
        } else if(moduleType == LicenseModuleType.DOT_NET) {
            units = licenseInfoUI.getMaxNoOfDotNETLUs();
        } else if(moduleType == LicenseModuleType.MACHINE_AGENT) {
            units = licenseInfoUI.getMaxNoOfMachineAgents();
        } else if(moduleType == LicenseModuleType.DATABASE) {
            units = licenseInfoUI.getMaxNoOfDBAgentsLicensed();
        } else if(moduleType == LicenseModuleType.BROWSER_RUM) {
            units = licenseInfoUI.getMaxNoOfEUMAgentsLicensed();
        } else if (moduleType == LicenseModuleType.MOBILE_RUM) {
            units = licenseInfoUI.getMaxNoOfEUMMobileAgentsLicensed();
        } else if (moduleType == LicenseModuleType.LOG_ANALYTICS) {
            units = licenseInfoUI.getMaxNoOfLogAnalyticsLicensed();
        } else if (moduleType == LicenseModuleType.NODEJS) {
            units = licenseInfoUI.getMaxNoOfNodeJSAgents();
        } else if (moduleType == LicenseModuleType.PHP) {
            units = licenseInfoUI.getMaxNoOfPHPAgents();
        } else if (moduleType == LicenseModuleType.PYTHON) {
            units = licenseInfoUI.getMaxNoOfPythonAgents();
        } else if (moduleType == LicenseModuleType.RUBY) {
            units = licenseInfoUI.getMaxNoOfRubyAgents();
        }
        return units;
    }

    // Method to get all configuration items
    public ConfigurationItem[] getConfigurationItems() {
        ConfigurationItem[] configurationItems = readGetUrl("configuration", new ConfigurationItem[0]);
        // As with accounts, a null or empty reply throws rather than being returned.
        if(configurationItems == null || configurationItems.length == 0) {
            throw new RuntimeException("Configuration Items null or empty for current controller.");
        }
        return configurationItems;
    }

    // Method to set configuration item by name
    public void setConfigurationItem(String name, String value) {
        // Fetches every item, sets the value on the first item whose name matches exactly, and
        // posts only that item. If no name matches, nothing is posted and the method returns
        // without error.
        ConfigurationItem[] items = getConfigurationItems();
        for(ConfigurationItem item: items) {
            if(item.getName().equals(name)) {
                item.setValue(value);
                readPostUrl("configuration/set", item, null);
                // Stops after the first match, so at most one item is posted per call.
                break;
            }
        }
    }

}
