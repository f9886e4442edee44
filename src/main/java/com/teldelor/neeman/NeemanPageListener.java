/*
 * Callbacks for when a page starts or finishes loading, or reports an error.
 */
package com.teldelor.neeman;

public interface NeemanPageListener {
    void onPageStarted(String url);

    void onPageFinished();

    void onReceivedError(String description, int errorCode, String failingUrl);

}
