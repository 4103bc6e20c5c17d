// Replacement for AgentWeb's WebLifeCycle (library not served): the WebView follows its activity's lifecycle.
package com.just.agentweb;

public interface WebLifeCycle {
    void onResume();

    void onPause();

    void onDestroy();
}
