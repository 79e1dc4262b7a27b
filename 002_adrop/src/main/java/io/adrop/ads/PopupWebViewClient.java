/*
 * Adds nothing to UrlInterceptingWebViewClient; all of its behaviour is inherited unchanged.
 */
package io.adrop.ads;

public final class PopupWebViewClient extends UrlInterceptingWebViewClient {}
