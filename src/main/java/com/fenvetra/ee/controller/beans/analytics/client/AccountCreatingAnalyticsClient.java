/*
 * Wraps the event service client inherited from DefaultAnalyticsClient in a JDK dynamic proxy, so
 * that an account missing from the Event Service is created when it is first used. The constructor
 * builds the base client and registers the business transaction and log event type creators on the
 * real client. It then replaces the eventServiceClient field with a proxy backed by
 * ProxyingEventServiceClient. Each proxied call goes to the real client, and on an HTTP 401 with
 * code Auth.Unauthorized the handler loads the account named by the first argument, pushes it to
 * the analytics account manager and repeats the call once.
 */
package com.fenvetra.ee.controller.beans.analytics.client;

import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.shared.rest.client.DefaultAnalyticsClient;
import com.appdynamics.analytics.shared.rest.client.eventservice.EventServiceClient;
import com.appdynamics.analytics.shared.rest.client.eventservice.creator.AnalyticsBizTxnEventTypeCreator;
import com.appdynamics.analytics.shared.rest.client.eventservice.creator.AnalyticsLogTxnEventTypeCreator;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.fenvetra.ee.controller.beans.analytics.account.IAnalyticsAccountManager;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A client for the Event Service that will dynamically create an account in the Event Service if it does not find an account for the global account name.
 */
public class AccountCreatingAnalyticsClient extends DefaultAnalyticsClient
{
    private static final Logger LOGGER = Logger.getLogger(AccountCreatingAnalyticsClient.class.getName());

    /**
     * Looked up by global account name when the Event Service rejects an account.
     */
    IAccountManagerInternal controllerAccountManager;

    /**
     * Receives the looked-up account so that it exists in the Event Service before the retry.
     */
    IAnalyticsAccountManager analyticsAccountManager;

    ProxyingEventServiceClient proxyingEventServiceClient;

    public AccountCreatingAnalyticsClient(IAccountManagerInternal controllerAccountManager,
                                          IAnalyticsAccountManager analyticsAccountManager,
                                          String scheme,
                                          String hostname,
                                          int port,
                                          String proxyHost,
                                          Integer proxyPort,
                                          String proxyUsername,
                                          String proxyPassword,
                                          int socketTimeoutMillis,
                                          int connectionTimeoutMillis) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException
    {
        super(scheme, hostname, port, proxyHost, proxyPort, proxyUsername, proxyPassword, socketTimeoutMillis, connectionTimeoutMillis);
        this.controllerAccountManager = controllerAccountManager;
        this.analyticsAccountManager = analyticsAccountManager;

        // Register the Biz Txn and Log Event Type Creators
        eventServiceClient.registerEventTypeCreator(
                new AnalyticsBizTxnEventTypeCreator(),
                new AnalyticsLogTxnEventTypeCreator()
        );

        // The handler captures the real client before the field is overwritten; swapping these two
        // steps would give the handler the proxy itself, and every call would recurse.
        proxyingEventServiceClient = new ProxyingEventServiceClient(this.eventServiceClient);
        // The proxy implements only the EventServiceClient interface, so the field keeps its
        // declared type but now holds the retrying wrapper, not the concrete client.
        eventServiceClient = (EventServiceClient) Proxy.newProxyInstance(
                getClass().getClassLoader(),
                new Class[]{EventServiceClient.class},
                proxyingEventServiceClient);
    }

    ProxyingEventServiceClient getProxyingEventServiceClient()
    {
        return proxyingEventServiceClient;
    }

    class ProxyingEventServiceClient implements InvocationHandler
    {
        EventServiceClient eventServiceClient;

        public ProxyingEventServiceClient(EventServiceClient eventServiceClient)
        {
            this.eventServiceClient = eventServiceClient;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            Object response;
            try
            {
                // Failures inside the target arrive wrapped in InvocationTargetException;
                // reflection errors such as IllegalAccessException are not caught here.
                response = method.invoke(eventServiceClient, args);
            }
            catch (InvocationTargetException ite)
            {
                if (!(ite.getCause() instanceof RestException))
                {
                    // Rethrowing the cause lets callers see the same exception they would get from
                    // the real client.
                    throw ite.getCause();
                }
                RestException e = (RestException) ite.getCause();
                // Both must match. Status 401 with code Auth.Unauthorized triggers account
                // creation, while a 401 with another code, or a 403, is rethrown unchanged.
                if (401 == e.getStatusCode() && "Auth.Unauthorized".equals(e.getCode()))
                {
                    // A method whose first argument is not a String fails with
                    // IllegalArgumentException and is not retried.
                    if (!(args[0] instanceof String))
                    {
                        throw new IllegalArgumentException("The first arguments to [" + method + "] was not the account name");
                    }
                    String accountName = (String) args[0];
                    try
                    {
                        // Failures in this lookup or in createUpdateAccount are not
                        // InvocationTargetException, so they propagate past the catch below.
                        AccountProto.Account account = controllerAccountManager.getAccountProtoByGlobalAccountNameInternal(accountName);
                        analyticsAccountManager.createUpdateAccount(account);
                        response = method.invoke(eventServiceClient, args);
                    }
                    catch (InvocationTargetException ite2)
                    {
                        // Any target failure on the single retry, even one unrelated to the
                        // account, is logged with its cause and reported as this exception, which
                        // carries only the message.
                        String message = "Could not find account [" + accountName + "] via lookup.";
                        LOGGER.log(Level.SEVERE, message, ite2);
                        throw new IllegalArgumentException(message);
                    }
                }
                else
                {
                    throw ite.getCause();
                }
            }
            return response;
        }
    }
}
