// Glide's SimpleTarget under its obfuscated name: hands on to com.bumptech.glide.request.target.SimpleTarget.
package f.i.a.g.l;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import f.i.a.g.m.b;

public abstract class i_2<Z> extends SimpleTarget<Z> {

    public abstract void onResourceReady(@NonNull Z resource, @Nullable b<? super Z> transition);

    @Override
    public void onResourceReady(@NonNull Z resource, @Nullable Transition<? super Z> transition) {
        b<Z> wrapped = transition == null ? null : transition::transition;
        onResourceReady(resource, wrapped);
    }
}
