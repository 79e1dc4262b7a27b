package io.adrop.ads;

import org.jetbrains.annotations.NotNull;

/**
 * Base URLs of the HTTP API and the quest service.
 */
public abstract class ApiEndpoints {

    /**
     * The system property "adrop.apiUrl", when set, points the SDK at another server (the tests'
     * stand-in); otherwise the service's own address.
     */
    @NotNull
    public static final String apiUrl = System.getProperty("adrop.apiUrl", "https://api-v2.adplatform.example");
    /**
     * Assigned in the static block, so it is not a compile-time constant and is read at runtime.
     */
    @NotNull
    public static final String questUrl;

    static {
        questUrl = "https://" + "" + "quest.adplatform.example";
    }

}
