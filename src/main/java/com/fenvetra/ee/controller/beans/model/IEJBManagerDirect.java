/*
 * Plain interface, without @Local, giving direct access to the current account, the data source,
 * and a way to register a Runnable listener for successful transactions.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.AccountEntity;

import javax.sql.DataSource;

public interface IEJBManagerDirect {

    AccountEntity getCurrentAccountDirect() throws ServerException;

    DataSource getDatasourceDirect();

    void registerSuccessfulTransactionListenerDirect(Runnable listener);
}
