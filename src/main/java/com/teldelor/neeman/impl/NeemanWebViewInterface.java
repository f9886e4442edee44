/*
 * Bridge object whose annotated methods page JavaScript can call to print, close the top window or
 * share text. Print and close are posted to the fragment's activity UI thread because bridge calls
 * arrive on a background thread; share starts an ACTION_SEND chooser directly.
 */
package com.teldelor.neeman.impl;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import java.util.Objects;

public class NeemanWebViewInterface {

    private NeemanWebFragment fragment;

    public NeemanWebViewInterface(NeemanWebFragment fragment)
    {
        this.fragment = fragment;
    }

    @JavascriptInterface
    public void print(String title, String text)
    {
        // The title and text arguments are not passed on; the fragment prints on its own.
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.print();
            }
        });
    }

    @JavascriptInterface
    public void closeWindow()
    {
        Objects.requireNonNull(fragment.getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.closeTopWindow();
            }
        });
    }

    @JavascriptInterface
    public void share(String body, String subject)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        // The chooser title is "Share " followed by the subject, so a null subject shows as "Share
        // null".
        fragment.startActivity(Intent.createChooser(sendIntent, "Share " + subject));
    }
}
