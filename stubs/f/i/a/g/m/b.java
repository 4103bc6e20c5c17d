// Replacement for the obfuscated Glide name f.i.a.g.m.b (com.bumptech.glide.request.transition.Transition).
package f.i.a.g.m;

import com.bumptech.glide.request.transition.Transition;

public interface b<R> extends Transition<R> {
    /** The Transition Glide hands over, under this name. */
    static <R> b<R> of(Transition<R> transition) {
        return transition::transition;
    }
}
