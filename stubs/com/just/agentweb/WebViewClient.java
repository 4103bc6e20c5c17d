// Replacement for AgentWeb's WebViewClient (library not served): the page client that AgentWeb sets on its WebView.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
