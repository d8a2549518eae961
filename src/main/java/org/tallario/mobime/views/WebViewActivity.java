package org.tallario.mobime.views;

import android.os.Bundle;
import android.webkit.WebView;

import org.tallario.mobime.R;

/**
 * Shows the web address passed in the intent extras under TAG.
 */
public class WebViewActivity extends AppBarActivity {

    public static final String TAG = WebViewActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToggleDrawerState();

        mInflater.inflate(R.layout.activity_web_view, mContentContainer);
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.loadUrl(getIntent().getStringExtra(TAG));
    }

    // Opened from a service, so the drawer is locked closed.
    protected void setToggleDrawerState() {
        toggleDrawerState(false);
    }
}
