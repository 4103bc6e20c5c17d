// Replacement for the obfuscated LRecyclerView name f.s.a.g.e_2 (com.github.jdsjlzx.interfaces.OnLoadMoreListener, a() = onLoadMore()).
package f.s.a.g;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;

public interface e_2 extends OnLoadMoreListener {
    void a();

    @Override
    default void onLoadMore() {
        a();
    }
}
