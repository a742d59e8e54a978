/*
 * Builds WxSslClient objects from a PaySetting's cert and password and reuses them through a Guava
 * cache keyed by app id and merchant id. The cache holds at most 500 entries and drops any left
 * unused for five minutes.
 */
package com.talvofen.lib.org;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class PayWxClientFactory {
    private static PayWxClientFactory instance = new PayWxClientFactory();
    private Cache<String, WxSslClient> cache;

    public static PayWxClientFactory getInstance() {
        return instance;
    }
    
	private static ConcurrentHashMap<String, WxSslClient> wxClients = new ConcurrentHashMap<String, WxSslClient>();

    public PayWxClientFactory() {
        Cache<String,WxSslClient> cacheManager =  CacheBuilder.newBuilder()
        .maximumSize(500).expireAfterAccess(5, TimeUnit.MINUTES).build();
        this.cache = cacheManager;
    }

    public WxSslClient defaultWxSslClient() {
        return with(PaySetting.defaultSetting());
    }

    public WxSslClient with(final PaySetting paySetting) {
        try {
    		// The loader runs only on a cache miss, and Guava lets one thread load a key while
    		// others asking for the same key wait.
    		return cache.get(key(paySetting), new Callable<WxSslClient>() {
                @Override
                public WxSslClient call() throws Exception {
                    return new WxSslClient(paySetting.getCert(), paySetting.getCertPassword());
                }
            });
        }
        catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    /**
     * Cert and password are not part of the key, so two settings with the same ids share the first
     * client built.
     */
    private String key(PaySetting paySetting) {
        return paySetting.getAppId() + ":" + paySetting.getMchId();
    }
}
