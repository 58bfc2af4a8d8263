/*
 * Builds a component container: the constructor gathers a component for the event bus, every
 * component from each registrar and the extra ones, orders them with DependencySorter, maps each
 * provided type to a shared lazy provider, and then checks that required dependencies resolve.
 * getProvider looks types up in that map, and zza creates selected components eagerly before
 * calling flushPending on the bus.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import unnamed.ComponentInstantiator;
import unnamed.DependencySorter;
import unnamed.EventBus;
import unnamed.LazyProvider;

public final class zzd implements ComponentContainer {
    private final EventBus c;
    /**
     * All types listed by one component map to the same LazyProvider, so they share one instance.
     */
    private final Map<Class<?>, LazyProvider<?>> b = new HashMap();
    private final List<Component<?>> a;

    public zzd(Executor executor, Iterable<ComponentRegistrar> iterable, Component<?>... additionalComponents) {
        this.c = new EventBus(executor);
        List allComponents = new ArrayList();
        // The bus component comes first, offering EventBus, Subscriber and Publisher as types
        // others can depend on.
        allComponents.add(Component.of(this.c, EventBus.class, Subscriber.class, Publisher.class));
        for (ComponentRegistrar registrar : iterable) {
            allComponents.addAll(registrar.getComponents());
        }
        Collections.addAll(allComponents, additionalComponents);
        this.a = Collections.unmodifiableList(DependencySorter.sort(allComponents));
        for (Component component : this.a) {
            a(component);
        }
        // Must run after every component is mapped, since the check looks up the provider map.
        a();
    }

    public final <T> Provider<T> getProvider(Class<T> cls) {
        // Throws NullPointerException with this message for a null class; an unregistered type
        // yields null.
        Preconditions.checkNotNull(cls, "Null interface requested.");
        return (Provider) this.b.get(cls);
    }

    public final void zza(boolean includeConditional) {
        for (Component component : this.a) {
            // Chooses components whose zze() is true, or whose zzf() is true when
            // includeConditional is set, and creates each through its first listed type.
            if (component.zze() || (component.zzf() && includeConditional)) {
                get((Class) component.zza().iterator().next());
            }
        }
        this.c.flushPending();
    }

    private final <T> void a(Component<T> component) {
        // The instantiator receives this container along with the component.
        LazyProvider lazyProvider = new LazyProvider(component.zzc(), new ComponentInstantiator(component, this));
        for (Class type : component.zza()) {
            // A type already mapped is overwritten, so the later component in sorted order wins.
            this.b.put(type, lazyProvider);
        }
    }

    private final void a() {
        for (Component component : this.a) {
            for (Dependency dependency : component.zzb()) {
                if (dependency.zzb()) {
                    if (!this.b.containsKey(dependency.zza())) {
                        // Stops at the first dependency whose zzb() is true and whose zza() type
                        // has no provider.
                        throw new MissingDependencyException(String.format("Unsatisfied dependency for component %s: %s", new Object[]{component, dependency.zza()}));
                    }
                }
            }
        }
    }

    public final Object get(Class cls) {
        return ComponentContainer$$CC.get(this, cls);
    }
}
