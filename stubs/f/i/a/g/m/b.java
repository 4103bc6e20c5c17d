// Glide's Transition under its obfuscated name: hands on to com.bumptech.glide.request.transition.Transition.
package f.i.a.g.m;

import com.bumptech.glide.request.transition.Transition;

public interface b<R> extends Transition<R> {
}
