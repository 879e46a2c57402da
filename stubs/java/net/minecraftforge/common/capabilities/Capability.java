// Stand-in for Forge 47 (not the real Forge): a capability, known by the name of its type.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.LazyOptional;

public final class Capability<T> {
    /** The instance when the asked-for capability is this one, else empty. */
    public <R> LazyOptional<R> orEmpty(Capability<R> asked, LazyOptional<T> instance) {
        return this == asked ? instance.cast() : LazyOptional.empty();
    }
}
