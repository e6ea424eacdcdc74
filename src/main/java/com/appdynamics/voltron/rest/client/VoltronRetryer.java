package com.appdynamics.voltron.rest.client;

import com.appdynamics.voltron.rest.utils.RestException;

import feign.RetryableException;
import feign.Retryer;

/**
 * Feign's built-in <pre>Retryer</pre> will always instantiate a new <pre>RetryableException</pre>
 * when the retry count or period is exceeded. Since our framework already wraps a 503 status
 * exception, we unwrap it so the caller can handle it appropriately
 */
public class VoltronRetryer implements Retryer {

    private final Retryer innerRetryer;


    public static VoltronRetryer createWithDefaultRetryer(long period, long maxPeriod, int maxAttempts) {
        return new VoltronRetryer(
            new Default(period, maxPeriod, maxAttempts));
    }


    public static VoltronRetryer createWithRetryer(Retryer innerRetryer) {
        return new VoltronRetryer(innerRetryer);
    }


    private VoltronRetryer(Retryer retryer) {
        this.innerRetryer = retryer;
    }


    @Override
    public void continueOrPropagate(RetryableException e) {
        try {
            // Returns normally to allow another attempt, and throws once the attempts or period
            // are used up.
            innerRetryer.continueOrPropagate(e);
        } catch (RetryableException ex) {
            // On exhaustion, the decoded RestException or NonRestException is rethrown so callers
            // see it and not the retry wrapper. Both are RuntimeExceptions, as VoltronErrorDecoder
            // assigns them to one. Any other cause rethrows the original exception.
            if (ex.getCause() instanceof RestException || ex.getCause() instanceof NonRestException) {
                throw (RuntimeException) ex.getCause();
            } else {
                throw e;
            }
        }
    }


    @Override
    public Retryer clone() {
        // The inner retryer is cloned too, so each request starts with a fresh attempt count
        // instead of sharing one.
        return new VoltronRetryer(innerRetryer.clone());
    }
}
