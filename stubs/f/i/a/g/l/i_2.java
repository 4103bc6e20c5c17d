// Replacement for the obfuscated Glide name f.i.a.g.l.i_2 (com.bumptech.glide.request.target.SimpleTarget).
package f.i.a.g.l;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import f.i.a.g.m.b;

@SuppressWarnings("deprecation")
public abstract class i_2<R> extends SimpleTarget<R> {
    public abstract void onResourceReady(@NonNull R resource, @Nullable b<? super R> transition);

    @Override
    public void onResourceReady(@NonNull R resource, @Nullable Transition<? super R> transition) {
        b<? super R> named = transition == null ? null : b.of(transition);
        onResourceReady(resource, named);
    }
}
