// Replacement for LRecyclerView's OnRefreshListener (not served by Maven Central): told when the list is pulled down to refresh.
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {
    void onRefresh();
}
