/*
 * Callback that receives a URL string whenever a navigation is reported.
 */
package io.adrop.ads;

public interface UrlLoadListener {
    void onUrl(String url);
}
