// Replacement for AgentWeb's WebViewClient under its obfuscated name (library not served): the page client that f.v.a.c sets on its WebView.
package f.v.a;

public class h1 extends android.webkit.WebViewClient {
}
