package com.appdynamics.restuiserviceclient.bt;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.restuiserviceclient.components.ApplicationUiServiceClient;
import com.appdynamics.ui.api.apm.bt.BTListViewData;
import com.appdynamics.ui.api.apm.bt.BTSegmentExitStat;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * REST UI service client for business transactions ("bt" service).
 */
public class BusinessTransactionUiServiceClient extends AControllerRestServiceClient {
    private final ApplicationUiServiceClient applicationUiServiceClient;


    public BusinessTransactionUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
        // This client is built from the same ControllerInfo and is used here only to turn
        // application names into IDs.
        applicationUiServiceClient = new ApplicationUiServiceClient(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "bt";
    }

    /**
     * Create a Business Transaction group
     *
     * @param applicationId
     * @param btGroupName
     * @param btGroupMembers
     */
    public void createBusinessTransactionGroup(long applicationId, String btGroupName, long[] btGroupMembers) {
        readPostUrl("createBusinessTransactionGroup?applicationId=" + applicationId + "&groupName=" + encodeQueryValue(btGroupName),
                btGroupMembers, (Object[]) null);
    }

    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Get the BT with the given name.  If there are multiple with the same name
     * in different tiers the first found (by the controller) will be returned.
     *
     * @param applicationName
     * @param btName
     * @return
     */
    public long getBtId(String applicationName, String btName) {
        BusinessTransaction[] bts = getBusinessTransactions(applicationName);
        for (BusinessTransaction bt : bts) {
            // The match is exact and case-sensitive and ignores the tier. The first BT in the
            // controller's order wins, so a same-named BT in another tier is never returned.
            if (bt.getName().equals(btName)) {
                return bt.getId();
            }
        }

        throw new RuntimeException("BT " + btName + " not found");
    }

    /**
     * Get the name of the Business Transaction using the ID
     *
     * @param applicationName
     * @param btId
     * @return
     */
    public String getBtName(String applicationName, long btId) {
        BusinessTransaction[] bts = getBusinessTransactions(applicationName);
        for (BusinessTransaction bt : bts) {
            if (bt.getId() == btId) {
                return bt.getName();
            }
        }

        throw new RuntimeException("BT " + btId + " not found");
    }

    /**
     * Gets BT id for a given tier, application and bt name
     *
     * @param applicationName
     * @param tierName
     * @param btName
     * @return
     */
    public long getBtId(String applicationName, String tierName, String btName) {
        BusinessTransaction[] bts = getBusinessTransactions(applicationName);
        for (BusinessTransaction bt : bts) {
            // Both the name and the tier must match exactly. A BT with a null tier name throws
            // NullPointerException here.
            if (bt.getName().equals(btName) && bt.getApplicationComponentName().equals(tierName)) {
                return bt.getId();
            }
        }

        throw new RuntimeException("BT " + btName + " for tier " + tierName + " not found");
    }

    /**
     * Gets the BTs with the given names in the application
     *
     * @param applicationName
     * @param btNames
     * @return
     */
    public BusinessTransaction[] getBusinessTransactionsByName(String applicationName, String... btNames) {
        BusinessTransaction[] allBts = getBusinessTransactions(applicationName);
        List<BusinessTransaction> btsByName = new ArrayList<BusinessTransaction>();

        for (BusinessTransaction businessTransaction : allBts) {
            for (String btName : btNames) {
                // A BT is added once for every entry in btNames equal to its name. Results follow
                // the controller's order, not the order of btNames.
                if (businessTransaction.getName().equals(btName)) {
                    btsByName.add(businessTransaction);
                }
            }
        }
        return btsByName.toArray(new BusinessTransaction[btsByName.size()]);
    }

    /**
     * Get all the BTs in the application
     *
     * @param applicationName
     * @return
     */
    public BusinessTransaction[] getBusinessTransactions(String applicationName) {
        // Each call first resolves the application name to an ID and then fetches the full BT
        // list. The name and ID lookups above repeat both requests on every call.
        long applicationId = applicationUiServiceClient.getApplicationIdByName(applicationName);

        BusinessTransaction[] bts = (BusinessTransaction[]) readGetUrl("allBusinessTransactions/" + applicationId, (Object[]) new BusinessTransaction[0]);
        // Only a null result is turned into an exception. An empty array is returned as is, and
        // the name lookups that scan it then throw their own "not found" errors.
        if (bts == null) {
            throw new RuntimeException("No BTs found for application " + applicationName);
        }
        return bts;
    }

    /**
     * Get all the excluded BTs in the application
     *
     * @param applicationName
     * @return
     */
    public ABusinessTransactionObject[] getExcludedBusinessTransactions(String applicationName) {
        long applicationId = applicationUiServiceClient.getApplicationIdByName(applicationName);

        ABusinessTransactionObject[] bts = (ABusinessTransactionObject[]) readGetUrl("getExcludedBusinessTransactions/" + applicationId, (Object[]) new BusinessTransaction[0]);
        if (bts == null) {
            throw new RuntimeException("No Excluded BTs found for application " + applicationName);
        }
        return bts;
    }

    public List<String> getBusinessTransactionsThatContains(String applicationName, String subBTName) {
        BusinessTransaction[] bts = getBusinessTransactions(applicationName);
        List<String> foundBts = new ArrayList<String>();
        for (BusinessTransaction bt : bts) {
            // The match is a case-sensitive substring test, so an empty subBTName returns every BT
            // name.
            if (bt.getName().contains(subBTName)) {
                foundBts.add(bt.getName());
            }
        }
        return foundBts;
    }

    /**
     * Delete the specified BTs
     *
     * @param applicationName
     * @param btNames
     */
    public void deleteBusinessTransactions(String applicationName, String... btNames) {
        List<String> bts = new ArrayList<String>();
        for (String bt : btNames) {
            // The BT named _APPDYNAMICS_DEFAULT_TX_ is never sent for deletion. If it was the only
            // name given, or btNames is empty, nothing is left and the method throws below.
            if (!bt.equals("_APPDYNAMICS_DEFAULT_TX_"))
                bts.add(bt);
        }

        if (bts.size() > 0) {
            long[] btIds = getBtIds(applicationName, bts.toArray(new String[bts.size()]));
            readPostUrl("deleteBTs/", btIds, (Object[]) null);
            return;
        }
        throw new RuntimeException("No BTs to delete !!");
    }

    /**
     * Mark Business Transactions As Background
     *
     * @param applicationName applicationName
     * @param background      true or false for background flag
     * @param btNames         business transaction names
     */
    public void markBusinessTransactionsAsBackground(String applicationName, boolean background, String... btNames) {
        // Unlike delete and exclude, this does not filter out the default BT. It throws only when
        // none of the names match.
        long[] btIds = getBtIds(applicationName, btNames);
        readPostUrl("markBusinessTransactionsAsBackground?background=" + background, btIds, (Object[]) null);

    }

    /**
     * Excludes the given BTs
     *
     * @param applicationName
     * @param btNames         business transaction names
     */
    public void excludeBTs(String applicationName, String... btNames) {

        List<String> bts = new ArrayList<String>();
        for (String bt : btNames) {
            // This applies the same filter as deleteBusinessTransactions, so
            // _APPDYNAMICS_DEFAULT_TX_ is never excluded and a call left with no names throws.
            if (!bt.equals("_APPDYNAMICS_DEFAULT_TX_"))
                bts.add(bt);
        }


        if (bts.size() > 0) {
            long[] btIds = getBtIds(applicationName, bts.toArray(new String[bts.size()]));
            readPostUrl("excludeBTs", btIds, (Object[]) null);
            return;
        }
        throw new RuntimeException("No BTs to exclude!!");
    }

    /**
     * Unexcludes the given BTs
     *
     * @param applicationName
     * @param btNames         business transaction names
     */
    public void unexcludeBTs(String applicationName, String... btNames) {
        // IDs are resolved against the excluded list, not getBusinessTransactions, so a name found
        // only among the regular BTs does not match and the lookup throws.
        long[] btIds = getExcludedBtId(applicationName, btNames);
        readPostUrl("unexcludeBTs", btIds, (Object[]) null);
    }

    /**
     * Gets BTListViewData for the given application
     *
     * @param applicationName
     * @param timeRange
     * @return
     */
    public BTListViewData getBTListViewData(String applicationName, String timeRange) {
        long applicationId = applicationUiServiceClient.getApplicationIdByName(applicationName);
        return (BTListViewData) readGetUrl("listViewData/" + applicationId + "?time-range=" + timeRange, (Object) new BTListViewData());
    }

    /**
     * @param componentId     the ID of the component
     * @param timeRange
     * @return List of BTSegmentExitStat objects
     */
    public BTSegmentExitStat[] getBtSegmentExitStats(long componentId, String timeRange) {

        return (BTSegmentExitStat[]) readGetUrl("componentStats?componentId=" + componentId + "&time-range=" + timeRange, (Object[]) new BTSegmentExitStat[0]);

    }


    /**
     * Start diagnostic sessions on all BTs of a given application
     *
     * @param applicationName
     * @param duration
     * @param rate
     */
    public void startDiagnosticSessionOnAllBTs(String applicationName, int duration, int rate) {
        // The diagnostic session is requested for every BT in the application, in the controller's
        // order.
        long[] btIds = getAllBtIds(applicationName);
        readPostUrl("startDiagnosticSession?duration=" + duration + "&rate=" + rate, btIds, (Object[]) null);
    }

    /**
     * Start diagnostic sessions on a given list of BTs for a given application
     *
     * @param applicationName
     * @param duration
     * @param rate
     * @param btNames         business transaction names
     */
    public void startDiagnosticSessionForBTs(String applicationName, int duration, int rate, String... btNames) {
        long[] btIds = getBtIds(applicationName, btNames);
        readPostUrl("startDiagnosticSession?duration=" + duration + "&rate=" + rate, btIds, (Object[]) null);
    }

    private long[] getAllBtIds(String applicaionName) {
        BusinessTransaction[] allBts = getBusinessTransactions(applicaionName);
        List<Long> btIds = new ArrayList<Long>();
        for (BusinessTransaction businessTransaction : allBts) {
            btIds.add(businessTransaction.getId());
        }
        // toPrimitive unboxes the IDs into a long[] in the order the controller listed the BTs.
        return ArrayUtils.toPrimitive(btIds.toArray(new Long[btIds.size()]));
    }

    /**
     * Marks Business Transactions as permanent
     *
     * @param applicationName application name
     * @param btNames         business transaction name array
     * @return the response code, or 0 if there was no response
     */
    public int markAsPermanent(String applicationName, String... btNames) {
        long[] btIds = getBtIds(applicationName, btNames);

        // A non-null response must be an Integer, or the cast throws ClassCastException. A null
        // response is reported as 0.
        Object object = readPostUrl("markAsPermanent", btIds, (Object[]) null);
        int responseCode = 0;
        if (null != object) {
            responseCode = (Integer) object;
        }

        return responseCode;
    }

    /**
     * Gets BT ids of the provided BTs for a given application
     *
     * @param applicationName
     * @param btNames
     * @return
     */
    private long[] getBtIds(String applicationName, String... btNames) {
        // Names that match no BT are skipped, so {"A", "missing"} yields only A's ID. A name
        // shared by BTs in several tiers yields every such ID. Repeated names multiply: {"A", "A"}
        // with one BT named A gives two entries from getBusinessTransactionsByName, each matched
        // twice here, so four IDs.
        BusinessTransaction[] allBts = getBusinessTransactionsByName(applicationName, btNames);
        List<Long> btIds = new ArrayList<Long>();
        for (BusinessTransaction businessTransaction : allBts) {
            for (String btName : btNames) {
                if (businessTransaction.getName().equals(btName)) {
                    btIds.add(businessTransaction.getId());
                }
            }
        }

        if (btIds.size() == 0)
            throw new RuntimeException("Specified BTs not found in application " + applicationName);

        return ArrayUtils.toPrimitive(btIds.toArray(new Long[btIds.size()]));
    }

    /**
     * Gets BT ids of the provided excluded BTs for a given application
     *
     * @param applicationName
     * @param btNames
     * @return
     */
    private long[] getExcludedBtId(String applicationName, String... btNames) {
        ABusinessTransactionObject[] excludedBts = getExcludedBusinessTransactions(applicationName);
        List<Long> btIds = new ArrayList<Long>();
        for (ABusinessTransactionObject businessTransaction : excludedBts) {
            for (String btName : btNames) {
                if (businessTransaction.getName().equals(btName)) {
                    btIds.add(businessTransaction.getId());
                }
            }
        }

        if (btIds.size() == 0)
            throw new RuntimeException("Specified excluded BTs not found in application " + applicationName);

        return ArrayUtils.toPrimitive(btIds.toArray(new Long[btIds.size()]));
    }
}
