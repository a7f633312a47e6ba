/*
 * Static forwarding methods: each passes its arguments unchanged to the same-named static method
 * of i and returns that result, adding no checks of its own.
 */
package kotlinx.coroutines;

import org.jetbrains.annotations.NotNull;

/**
 * Delegates to {@link i}.
 */
public final class h {

    @NotNull
    public static final g1 a(@NotNull h0 receiver, @NotNull d.x.g context, @NotNull i0 option, @NotNull d.a0.b.p<? super h0, ? super d.x.d_2<? super d.t>, ? extends Object> block) {
        return i.a(receiver, context, option, block);
    }

    /**
     * Unlike a, this takes raw types plus mask and marker arguments, all handed to i.b as given.
     */
    public static g1 b(h0 receiver, d.x.g context, i0 option, d.a0.b.p block, int mask, Object marker) {
        return i.b(receiver, context, option, block, mask, marker);
    }
}
