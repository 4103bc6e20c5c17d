// Replacement for AgentWeb (library not served): a WebView put into a parent view, with its clients, extra headers, JS calls and objects, back key and lifecycle.
package com.just.agentweb;

import android.app.Activity;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Offers only a few of the library's builder steps and accessors; AgentWeb itself also has others,
 * such as closeIndicator on the indicator step and getUrlLoader on the agent.
 */
public class AgentWeb {
    private final WebView webView;
    private final Map<String, Map<String, String>> headers;
    private final JsAccessEntrace jsAccess = new JsAccess();
    private final JsInterfaceHolder jsInterfaces = new JsInterfaces();
    private final WebLifeCycle lifeCycle = new LifeCycle();

    private AgentWeb(WebView webView, Map<String, Map<String, String>> headers) {
        this.webView = webView;
        this.headers = headers;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return jsAccess;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return jsInterfaces;
    }

    /** Goes back in the page history; false when there is none. */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public WebLifeCycle getWebLifeCycle() {
        return lifeCycle;
    }

    /** The back key goes back in the page history. */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && back();
    }

    private static String origin(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    public static class AgentBuilder {
        private final Activity activity;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            return new IndicatorBuilder(activity, parent, layoutParams);
        }
    }

    public static class IndicatorBuilder {
        private final CommonBuilder builder;

        IndicatorBuilder(Activity activity, ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            builder = new CommonBuilder(activity, parent, layoutParams);
        }

        /** A thin progress bar over the top of the page. */
        public CommonBuilder useDefaultIndicator() {
            builder.indicator = true;
            return builder;
        }
    }

    public static class CommonBuilder {
        private final Activity activity;
        private final ViewGroup parent;
        private final ViewGroup.LayoutParams layoutParams;
        private final Map<String, Map<String, String>> headers = new HashMap<>();
        private boolean indicator;
        private WebChromeClient chromeClient = new WebChromeClient();
        private WebViewClient webClient = new WebViewClient();

        CommonBuilder(Activity activity, ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.activity = activity;
            this.parent = parent;
            this.layoutParams = layoutParams;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient client) {
            chromeClient = client;
            return this;
        }

        public CommonBuilder setWebViewClient(WebViewClient client) {
            webClient = client;
            return this;
        }

        /** Sent with every page of that url's origin that go() loads. */
        public CommonBuilder additionalHttpHeader(String url, String name, String value) {
            Map<String, String> forOrigin = headers.get(origin(url));
            if (forOrigin == null) {
                forOrigin = new LinkedHashMap<>();
                headers.put(origin(url), forOrigin);
            }
            forOrigin.put(name, value);
            return this;
        }

        /** Makes the WebView and puts it into the parent. */
        public PreAgentWeb createAgentWeb() {
            FrameLayout frame = new FrameLayout(activity);
            WebView webView = new WebView(activity);
            frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
            if (indicator) {
                ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                bar.setMax(100);
                int height = Math.round(3 * activity.getResources().getDisplayMetrics().density);
                frame.addView(bar, new FrameLayout.LayoutParams(-1, height));
                chromeClient.indicator = bar;
            }
            webView.setWebChromeClient(chromeClient);
            webView.setWebViewClient(webClient);
            parent.addView(frame, layoutParams);
            return new PreAgentWeb(new AgentWeb(webView, headers));
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb agent;

        PreAgentWeb(AgentWeb agent) {
            this.agent = agent;
        }

        /** Turns on JavaScript and DOM storage. */
        public PreAgentWeb ready() {
            WebSettings settings = agent.webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            return this;
        }

        public AgentWeb go(String url) {
            Map<String, String> extra = agent.headers.get(origin(url));
            if (extra == null) {
                agent.webView.loadUrl(url);
            } else {
                agent.webView.loadUrl(url, extra);
            }
            return agent;
        }
    }

    /**
     * The library also has a quickCallJs overload that takes a ValueCallback for the page's
     * answer; this stub has none, and its calls pass no callback, so the result is dropped.
     */
    private class JsAccess implements JsAccessEntrace {
        /** Calls the page's function with the params as strings. */
        @Override
        public void quickCallJs(String method, String... params) {
            StringBuilder js = new StringBuilder("javascript:").append(method).append('(');
            for (int i = 0; i < params.length; i++) {
                if (i > 0) {
                    js.append(',');
                }
                js.append('\'').append(params[i].replace("\\", "\\\\").replace("'", "\\'")).append('\'');
            }
            js.append(')');
            webView.evaluateJavascript(js.toString(), null);
        }
    }

    private class JsInterfaces implements JsInterfaceHolder {
        /** The object's @JavascriptInterface methods become window.name. */
        @Override
        public JsInterfaceHolder addJavaObject(String name, Object object) {
            webView.addJavascriptInterface(object, name);
            return this;
        }
    }

    private class LifeCycle implements WebLifeCycle {
        @Override
        public void onResume() {
            webView.onResume();
            webView.resumeTimers();
        }

        @Override
        public void onPause() {
            webView.onPause();
            webView.pauseTimers();
        }

        @Override
        public void onDestroy() {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    }
}
