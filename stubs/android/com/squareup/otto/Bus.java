// Stand-in for Square's Otto event bus: a working replacement of register, unregister and post.
package com.squareup.otto;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers each posted event synchronously, on the posting thread, to every public method annotated
 * with {@link Subscribe} (declared or inherited) of every registered object whose single parameter
 * type accepts the event. There is no thread enforcement. Registering an object twice or
 * unregistering an unknown object does nothing. An object unregistered while an event is being
 * delivered gets no further deliveries of it.
 */
public class Bus {
    private final List<Object> subscribers = new ArrayList<>();

    public Bus() {
    }

    public void register(Object object) {
        if (object == null) throw new NullPointerException("Object to register must not be null.");
        synchronized (subscribers) {
            if (indexOf(object) < 0) subscribers.add(object);
        }
    }

    public void unregister(Object object) {
        if (object == null) throw new NullPointerException("Object to unregister must not be null.");
        synchronized (subscribers) {
            int index = indexOf(object);
            if (index >= 0) subscribers.remove(index);
        }
    }

    public void post(Object event) {
        if (event == null) throw new NullPointerException("Event to post must not be null.");
        List<Object> snapshot;
        synchronized (subscribers) {
            snapshot = new ArrayList<>(subscribers);
        }
        for (Object subscriber : snapshot) {
            for (Method method : subscriber.getClass().getMethods()) {
                if (!method.isAnnotationPresent(Subscribe.class)) continue;
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !params[0].isAssignableFrom(event.getClass())) continue;
                if (!isRegistered(subscriber)) break;
                invoke(subscriber, method, event);
            }
        }
    }

    private boolean isRegistered(Object object) {
        synchronized (subscribers) {
            return indexOf(object) >= 0;
        }
    }

    /** Identity, not equals: two equal objects are two subscribers. */
    private int indexOf(Object object) {
        for (int i = 0; i < subscribers.size(); i++) {
            if (subscribers.get(i) == object) return i;
        }
        return -1;
    }

    private static void invoke(Object subscriber, Method method, Object event) {
        try {
            // A public method of a non-public class is not callable without this.
            method.setAccessible(true);
            method.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot call " + method, e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException("Could not dispatch event " + event.getClass() + " to " + method, cause);
        }
    }
}
