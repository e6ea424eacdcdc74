/*
 * Measures account CRUD timing on top of the inherited integration test setup, so every parent
 * test also runs in this class. Class setup fetches AccountResource from the injector and insists
 * that AccountEntity has an id cache; each test method runs as root and ends in the system
 * context. One test starts NUM_OF_THREADS workers that each repeat the inherited testCrud
 * NUM_OF_ITERATIONS times, then checks their recorded failures. The other creates SCALE_TEST_LIMIT
 * accounts, reads each by name repeatedly, and logs the elapsed times.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.services.auth.AccountResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity;
import com.appdynamics.platform.services.cache.StoreBackedCache;
import com.appdynamics.platform.services.common.RequestContextLoginService;
import com.appdynamics.platform.services.entitystore.impl.entitylifecycle.cache.CacheRepository;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.google.common.base.Optional;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.testng.Assert;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class AccountPerfTest extends AccountResourceImplIntegrationTest
{

    private static final Logger log = LoggerFactory.getLogger(AccountPerfTest.class);

    private AccountResource service;

    private static final int READ_LATENCY_THRESHOLD = 2; // in ms

    private static final int WRITE_LATENCY_THRESHOLD = 10; // In ms

    @BeforeClass
    @Override
    protected void setupClass()
    {
        super.setupClass();
        service = injector.getInstance(AccountResource.class);

        // verify that the cache is configured for account entity
        Optional<? extends StoreBackedCache<EntityReference<?>, ? extends Entity<?, ?>>>
                idCache = injector.getInstance(CacheRepository.class).getIdCache(AccountEntity.class);

        // Failing here fails the class setup, so TestNG skips every test in the class when no id
        // cache is registered for AccountEntity.
        if (!idCache.isPresent())
            Assert.fail("Cache is not configured for AccountEntity");
    }


    /**
     * Overrides the parent's login; TestNG calls this version instead, so each test starts logged
     * in as root through RequestContextLoginService.
     */
    @BeforeMethod
    @Override
    public void setupMethod()
    {
        RequestContextLoginService requestContextService = injector.getInstance(RequestContextLoginService.class);
        requestContextService.loginAsRoot();
    }

    /**
     * Ends each test in the system context instead of logging out as the parent does.
     */
    @AfterMethod
    @Override
    public void teardownMethod()
    {
        RequestContextLoginService requestContextService = injector.getInstance(RequestContextLoginService.class);
        requestContextService.loginAsSystem();
    }

    @Test
    public void testAccountCrudPerf() throws InterruptedException
    {
        // Elapsed time includes creating and starting the threads as well as the CRUD work, since
        // begin is taken before the first start.
        long begin = System.currentTimeMillis();

        CrudWorkerThread[] threads = new CrudWorkerThread[NUM_OF_THREADS];

        for( int i = 0; i < NUM_OF_THREADS; i ++ )
        {
            threads[i] = new CrudWorkerThread();
            threads[i].start();
        }

        // join waits for every worker and also guarantees that the main thread sees each worker's
        // failure field as the worker wrote it.
        for( CrudWorkerThread thread : threads )
            thread.join();

        long end = System.currentTimeMillis();

        // An exception that ends a worker thread never reaches this test method, so the recorded
        // failure field is the only way a worker error fails the test.
        for( CrudWorkerThread thread : threads )
            Assert.assertNull(thread.failure);

        log.info("ID000141 Time taken for accountCrud :" + (end - begin) + " msec");

    }

    @Test
    public void testAccountScale()
    {
        long begin = System.currentTimeMillis();

        Set<String> accountNames = new HashSet<>();
        for( int i=0; i < SCALE_TEST_LIMIT; i++ )
        {
            Model.Account account = service.createAccount(createRandomAccount());
            accountNames.add(account.getName());
        }

        long endWriting = System.currentTimeMillis();

        for( int i=0; i < NUM_OF_ITERATIONS; i++ )
        {
            for( String accountName : accountNames )
            {
                // read the account
                service.getAccountByName(accountName);

            }
        }
        // Must be non-zero, or the latency division below throws ArithmeticException; with 10
        // iterations over 100 distinct names this is 1000 reads.
        int totalRead = NUM_OF_ITERATIONS * accountNames.size();

        long endReading = System.currentTimeMillis();

        long writeTimeTaken = endWriting - begin;
        long readTimeTaken = endReading - endWriting;

        log.info("ID000141 created {} accounts in {} msec", accountNames.size(), writeTimeTaken);
        log.info("ID000141 read {} accounts in {} msec", totalRead, readTimeTaken);

        // Integer division truncates: 999 ms over 500 reads gives 1 ms, not 1.998.
        long readLatency = readTimeTaken / totalRead;
        long writeLatency = writeTimeTaken / SCALE_TEST_LIMIT;

        log.info("writeLatency: {}", writeLatency);
    }

    /**
     * Inner rather than static, so run can call the enclosing instance's testCrud, which uses that
     * single instance's account resource and login service across all workers.
     */
    private class CrudWorkerThread extends Thread
    {
        private Exception failure;

        @Override
        public void run()
        {
            try
            {
                for( int i=0; i < NUM_OF_ITERATIONS; i ++ )
                {
                    testCrud();
                }
            }
            catch( Exception e )
            {
                failure = e;
                // Assert.fail throws an AssertionError from inside this catch; the sibling catch
                // below does not see it, so it ends the thread with failure already set.
                Assert.fail(e.getMessage());
            }
            catch( AssertionError e )
            {
                // Assertion failures from testCrud are wrapped so the Exception-typed failure
                // field can hold them before the error is rethrown.
                failure = new Exception(e);
                throw e;
            }
        }


    }
}
