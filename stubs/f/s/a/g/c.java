// Replacement for the obfuscated LRecyclerView name f.s.a.g.c (com.github.jdsjlzx.interfaces.OnItemClickListener).
package f.s.a.g;

import com.github.jdsjlzx.interfaces.OnItemClickListener;

public interface c extends OnItemClickListener {
}
