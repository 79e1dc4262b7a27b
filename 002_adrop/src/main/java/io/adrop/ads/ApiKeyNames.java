package io.adrop.ads;

import org.jetbrains.annotations.NotNull;

/**
 * Parameter key names used by the HTTP API.
 */
public abstract class ApiKeyNames {

    /**
     * Assigned in a static block, so callers never inline it.
     */
    @NotNull
    public static final String appKeyParam;

    static {
        String baseUrl = ApiEndpoints.apiUrl;
        appKeyParam = "app_key";
    }

}
