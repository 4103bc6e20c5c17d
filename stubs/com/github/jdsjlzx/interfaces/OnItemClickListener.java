// Replacement for LRecyclerView's OnItemClickListener (not served by Maven Central): told of a click on an item of the inner adapter.
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
