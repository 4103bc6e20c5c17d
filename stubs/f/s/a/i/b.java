// Replacement for the obfuscated LRecyclerView name f.s.a.i.b (com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter).
package f.s.a.i;

import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

public class b extends LRecyclerViewAdapter {
    @SuppressWarnings("rawtypes")
    public b(RecyclerView.Adapter innerAdapter) {
        super(innerAdapter);
    }
}
