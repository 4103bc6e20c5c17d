// Replacement for AgentWeb under its obfuscated names (library not served): a WebView put into a parent view, with its clients, extra headers, JS calls and objects, back key and lifecycle.
package f.v.a;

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

public class c {
    private final WebView webView;
    private final Map<String, Map<String, String>> headers;
    private final JsAccessEntrace jsAccess = new JsAccessEntrace();
    private final JsInterfaceHolder jsInterfaces = new JsInterfaceHolder();
    private final WebLifeCycle lifeCycle = new WebLifeCycle();

    private c(WebView webView, Map<String, Map<String, String>> headers) {
        this.webView = webView;
        this.headers = headers;
    }

    /** with(activity) */
    public static AgentBuilder v(Activity activity) {
        return new AgentBuilder(activity);
    }

    /** getJsAccessEntrace() */
    public JsAccessEntrace k() {
        return jsAccess;
    }

    /** getJsInterfaceHolder() */
    public JsInterfaceHolder l() {
        return jsInterfaces;
    }

    /** back(): goes back in the page history; false when there is none. */
    public boolean c() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** getWebLifeCycle() */
    public WebLifeCycle p() {
        return lifeCycle;
    }

    /** handleKeyEvent(keyCode, event): the back key goes back in the page history. */
    public boolean s(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && c();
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

        /** setAgentWebParent(parent, layoutParams) */
        public IndicatorBuilder L(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            return new IndicatorBuilder(activity, parent, layoutParams);
        }
    }

    public static class IndicatorBuilder {
        private final c_2 builder;

        IndicatorBuilder(Activity activity, ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            builder = new c_2(activity, parent, layoutParams);
        }

        /** useDefaultIndicator(): a thin progress bar over the top of the page. */
        public c_2 a() {
            builder.indicator = true;
            return builder;
        }
    }

    /** CommonBuilder */
    public static class c_2 {
        private final Activity activity;
        private final ViewGroup parent;
        private final ViewGroup.LayoutParams layoutParams;
        private final Map<String, Map<String, String>> headers = new HashMap<>();
        private boolean indicator;
        private y0 chromeClient = new y0();
        private h1 webClient = new h1();

        c_2(Activity activity, ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.activity = activity;
            this.parent = parent;
            this.layoutParams = layoutParams;
        }

        /** setWebChromeClient */
        public c_2 c(y0 client) {
            chromeClient = client;
            return this;
        }

        /** setWebViewClient */
        public c_2 d(h1 client) {
            webClient = client;
            return this;
        }

        /** additionalHttpHeader(url, name, value): sent with every page of that url's origin that go() loads. */
        public c_2 a(String url, String name, String value) {
            Map<String, String> forOrigin = headers.get(origin(url));
            if (forOrigin == null) {
                forOrigin = new LinkedHashMap<>();
                headers.put(origin(url), forOrigin);
            }
            forOrigin.put(name, value);
            return this;
        }

        /** createAgentWeb(): makes the WebView and puts it into the parent. */
        public f_2 b() {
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
            return new f_2(new c(webView, headers));
        }
    }

    /** PreAgentWeb */
    public static class f_2 {
        private final c agent;

        f_2(c agent) {
            this.agent = agent;
        }

        /** ready(): turns on JavaScript and DOM storage. */
        public f_2 b() {
            WebSettings settings = agent.webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            return this;
        }

        /** go(url) */
        public c a(String url) {
            Map<String, String> extra = agent.headers.get(origin(url));
            if (extra == null) {
                agent.webView.loadUrl(url);
            } else {
                agent.webView.loadUrl(url, extra);
            }
            return agent;
        }
    }

    public class JsAccessEntrace {
        /** quickCallJs(method, params): calls the page's function with the params as strings. */
        public void a(String method, String... params) {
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

    public class JsInterfaceHolder {
        /** addJavaObject(name, object): the object's @JavascriptInterface methods become window.name. */
        public JsInterfaceHolder a(String name, Object object) {
            webView.addJavascriptInterface(object, name);
            return this;
        }
    }

    public class WebLifeCycle {
        public void onResume() {
            webView.onResume();
            webView.resumeTimers();
        }

        public void onPause() {
            webView.onPause();
            webView.pauseTimers();
        }

        public void onDestroy() {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    }
}
