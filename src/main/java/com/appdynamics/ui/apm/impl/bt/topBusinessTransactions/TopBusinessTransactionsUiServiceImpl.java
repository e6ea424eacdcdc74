/*
 * Asks the business transaction UI service for the calls and average response time of every
 * business transaction of one application in the range. Each entry then becomes a contribution
 * whose percentage is its weight over the summed weight of all entries. A private helper computes
 * each weight, and the list is sorted before it is returned.
 */
package com.appdynamics.ui.apm.impl.bt.topBusinessTransactions;

import com.appdynamics.ui.api.apm.bt.BTListEntry;
import com.appdynamics.ui.api.apm.bt.topBusinessTransactions.BusinessTransactionApplicationArtContribution;
import com.appdynamics.ui.api.apm.bt.topBusinessTransactions.TopBusinessTransactionsUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.pages.bts.AllBusinessTransactionsFields;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * How much each business transaction of an application adds to the application's average
 * response time over a time range.
 */
public class TopBusinessTransactionsUiServiceImpl extends AUiService implements TopBusinessTransactionsUiService {

    /**
     * A transaction's share is its calls times its average response time, as a percentage of that
     * product summed over all transactions; the largest share comes first.
     */
    @Override
    public List<BusinessTransactionApplicationArtContribution> getApplicationArtContributionForBusinessTransactions(
            long applicationId, long startTime, long endTime) throws ServerException {
        PaginatedRequest<List<Long>, AllBusinessTransactionsFields> request =
                new PaginatedRequest<List<Long>, AllBusinessTransactionsFields>();
        request.requestFilter = Collections.singletonList(applicationId);
        request.resultColumns = Arrays.asList(AllBusinessTransactionsFields.CALLS, AllBusinessTransactionsFields.AVERAGE_RESPONSE_TIME);
        request.timeRangeStart = startTime;
        request.timeRangeEnd = endTime;
        // Only the two columns the weight needs are requested, filtered to the single application
        // id.
        BTListEntry[] entries = getUIServiceLocator().getBusinessTransactionUiServiceImpl().getBTListDataByColumns(request);

        // Example: A with 10 calls at 200 ms weighs 2000 and B with 30 calls at 100 ms weighs
        // 3000; the total of 5000 gives A 40 percent and B 60 percent, and B is listed first.
        double totalTime = 0;
        for (BTListEntry entry : entries) {
            totalTime += getTotalTime(entry);
        }
        List<BusinessTransactionApplicationArtContribution> contributions =
                new ArrayList<BusinessTransactionApplicationArtContribution>();
        for (BTListEntry entry : entries) {
            BusinessTransactionApplicationArtContribution contribution = new BusinessTransactionApplicationArtContribution();
            contribution.setBusinessTransactionId(entry.getId());
            contribution.setBusinessTransactionName(entry.getName());
            contribution.setBtListEntry(entry);
            contribution.setPercentageContributionToApplicationArt(
                    totalTime > 0 ? (float) (100 * getTotalTime(entry) / totalTime) : 0);
            contributions.add(contribution);
        }
        // Comparing b to a sorts in descending order of percentage.
        contributions.sort((a, b) -> Float.compare(b.getPercentageContributionToApplicationArt(),
                a.getPercentageContributionToApplicationArt()));
        return contributions;
    }

    /**
     * An entry with no calls or a non-positive average weighs 0, so such values never lower the
     * total; the multiplication is done in double.
     */
    private static double getTotalTime(BTListEntry entry) {
        if (entry.getNumberOfCalls() <= 0 || entry.getAverageResponseTime() <= 0) {
            return 0;
        }
        return (double) entry.getNumberOfCalls() * entry.getAverageResponseTime();
    }
}
