// Replacement for AgentWeb's JsInterfaceHolder (library not served): Java objects the page's JavaScript can call.
package com.just.agentweb;

public interface JsInterfaceHolder {
    JsInterfaceHolder addJavaObject(String name, Object object);
}
