/*
 * Shows a given title in the action bar and a given HTML string in a web view. init must run once
 * title, content and webView are set, and throws if either text is missing.
 */
package no.syrorix.mobillett.activity;

import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class InformationWebViewActivity
    extends AppCompatActivity
{

    protected String title;
    protected String content;

    protected WebView webView;

    protected void init()
    {
        if (title == null) throw new IllegalArgumentException("Required title is missing");
        if (content == null) throw new IllegalArgumentException("Required content is missing");

        getSupportActionBar().setTitle(title);

        // The content is loaded as HTML in utf-8 under a fixed base URL.
        webView.loadDataWithBaseURL("fake://not/needed", content, "text/html", "utf-8", "");
    }
}
