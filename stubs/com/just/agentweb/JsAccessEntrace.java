// Replacement for AgentWeb's JsAccessEntrace (library not served): calls into the page's JavaScript.
package com.just.agentweb;

public interface JsAccessEntrace {
    void quickCallJs(String method, String... params);
}
