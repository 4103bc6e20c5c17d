// Replacement for the obfuscated utilcode name f.h.a.c.c0 (ThreadUtils); hands on to com.blankj.utilcode.util.ThreadUtils.
package f.h.a.c;

import com.blankj.utilcode.util.ThreadUtils;

public final class c0 {
    private c0() {
    }

    /** ThreadUtils.executeByIo(task). */
    public static <T> void f(e_2<T> task) {
        ThreadUtils.executeByIo(task);
    }

    /** ThreadUtils.SimpleTask: d() runs in the background, i(result) on the main thread. */
    public abstract static class e_2<T> extends ThreadUtils.SimpleTask<T> {
        public abstract T d() throws Throwable;

        public abstract void i(T result);

        @Override
        public T doInBackground() throws Throwable {
            return d();
        }

        @Override
        public void onSuccess(T result) {
            i(result);
        }
    }
}
