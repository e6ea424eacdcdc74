package com.appdynamics.platform.rest.client;

import com.appdynamics.platform.rest.client.exception.RestClientException;

import io.reactivex.Single;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * A prepared REST call. Each execution sends the request again.
 */
public class Call<T> {

    private final Callable<Response<T>> request;
    private final ExecutorService executor;

    public Call(Callable<Response<T>> request, ExecutorService executor) {
        this.request = request;
        this.executor = executor;
    }

    /**
     * Sends the request on the I/O threads of the client and waits for the response.
     */
    public Response<T> execute() throws InterruptedException, ExecutionException, IOException, RestClientException {
        Future<Response<T>> future = executor.submit(request);
        try {
            return future.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            if (cause instanceof RestClientException) {
                throw (RestClientException) cause;
            }
            throw e;
        }
    }

    /**
     * Sends the request when the returned single is subscribed to.
     */
    public Single<Response<T>> toSingle() {
        return Single.fromCallable(request);
    }
}
