/*
 * Caches Basic authentication schemes per target host for Apache HttpClient, in two layers. The
 * outer cache holds a ConcurrentHashMap filled through put. Its get and clear throw, so reads go
 * through proxies created by getThreadSafeProxy. Each proxy keeps its own HashMap. On a miss it
 * checks the shared map, and if a BasicScheme is stored for that host it keeps a fresh BasicScheme
 * of its own. Both layers key hosts through getKey, and removal honours the retain-auth-header
 * flag.
 */
package com.fenvetra.ee.util.httpclient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScheme;
import org.apache.http.client.AuthCache;
import org.apache.http.conn.SchemePortResolver;
import org.apache.http.conn.UnsupportedSchemeException;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.conn.DefaultSchemePortResolver;
import org.apache.http.util.Args;

public class ThreadSafeAuthCache implements AuthCache{
    
    private final Map<HttpHost, AuthScheme> map;
    private final SchemePortResolver schemePortResolver;
    /**
     * When true, remove on this cache and on its proxies leaves entries in place.
     */
    private final boolean isRetainAuthHeaderEnabled;
    
    public ThreadSafeAuthCache() {
        // Passing no resolver falls back to DefaultSchemePortResolver, and removal stays enabled.
        this(null,false);
    }

    public ThreadSafeAuthCache(final SchemePortResolver schemePortResolver, final boolean isRetainAuthHeaderEnabled) {
        super();
        this.map = new ConcurrentHashMap<HttpHost, AuthScheme>();
        this.schemePortResolver = schemePortResolver != null ? schemePortResolver : DefaultSchemePortResolver.INSTANCE;
        this.isRetainAuthHeaderEnabled = isRetainAuthHeaderEnabled;
    }
    
    /**
     * Fills in a missing port so that a host given with and without its default port maps to one
     * key. For example, an https host with port -1 becomes the same host with port 443. A scheme
     * the resolver does not support leaves the host as given.
     */
    private HttpHost getKey(final HttpHost host) {
        if (host.getPort() <= 0) {
            int port;
            try {
                port = schemePortResolver.resolve(host);
            } catch (final UnsupportedSchemeException ignore) {
                return host;
            }
            return new HttpHost(host.getHostName(), port, host.getSchemeName());
        } else {
            return host;
        }
    }
    
    @Override
    public void put(final HttpHost host, final AuthScheme authScheme) {
        // The instanceof test runs first, so a null scheme throws IllegalStateException here
        // before the host is checked.
        if(!(authScheme instanceof BasicScheme)) throw new IllegalStateException("AuthScheme not of type BasicScheme");
        Args.notNull(host, "HTTP host");
        this.map.put(getKey(host), authScheme);
    }
    
    @Override
    public AuthScheme get(final HttpHost host) {
        throw new UnsupportedOperationException("Cannot get credentials from cache, use the proxy ThreadSafeProxyAuthCache");
    }
    
    @Override
    public void remove(final HttpHost host) {
        if(!isRetainAuthHeaderEnabled){
            this.map.remove(getKey(host));
        }
    }
    
    @Override    
    public void clear() {
        throw new UnsupportedOperationException("Cannot clear credentials from cache");
    }
    
    @Override
    public String toString() {
        return this.map.toString();
    }

    public AuthCache getThreadSafeProxy(){
    	return new ThreadSafeProxyAuthCache();
    }
    
    private class ThreadSafeProxyAuthCache implements AuthCache{
    	
    	/**
    	 * Per-proxy entries are kept in a plain HashMap with no locking, so one proxy shared by
    	 * several threads needs outside coordination.
    	 */
    	private final Map<HttpHost, AuthScheme> threadedMap;

    	
    	
    	public ThreadSafeProxyAuthCache() {
			super();
			this.threadedMap = new HashMap<HttpHost, AuthScheme>();
		}



		@Override
        public void put(final HttpHost host, final AuthScheme authScheme) {
            if(!(authScheme instanceof BasicScheme)) throw new IllegalStateException("AuthScheme not of type BasicScheme");
            Args.notNull(host, "HTTP host");
            threadedMap.put(getKey(host), authScheme);
        }
        
        @Override
        public AuthScheme get(final HttpHost host) {
        	final HttpHost resolvedHost = getKey(host);

        	//check for existing in the threadSafe stuff
        	AuthScheme threadLocalAuthScheme = this.threadedMap.get(resolvedHost);
        	if(threadLocalAuthScheme == null){
        		//get from outside and populate
        		final AuthScheme threadUnsafeAuthScheme = ThreadSafeAuthCache.this.map.get(resolvedHost); 
        		
        		// A missing shared entry fails this test, so the method returns null and nothing
        		// is cached locally for that host.
        		if(threadUnsafeAuthScheme instanceof BasicScheme){
        			threadLocalAuthScheme = new BasicScheme();
        			this.threadedMap.put(resolvedHost,new BasicScheme());
        		}
        	}
        	return threadLocalAuthScheme;
        }
        
        @Override
        public void remove(final HttpHost host) {
            // With the flag set, neither map changes. Otherwise the entry leaves this proxy and
            // the shared cache, so other proxies that have not cached it locally stop finding it.
            if(!ThreadSafeAuthCache.this.isRetainAuthHeaderEnabled){
                this.threadedMap.remove(getKey(host));
                ThreadSafeAuthCache.this.remove(host);
            }
        }
        
        @Override    
        public void clear() {
            // Local entries are cleared first, and then the outer clear always throws
            // UnsupportedOperationException.
            this.threadedMap.clear();
            ThreadSafeAuthCache.this.clear();
        }
    	
    }
}
