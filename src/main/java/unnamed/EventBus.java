package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's event bus. A subscriber is any object whose public one-argument methods are marked
 * {@link Subscribe}; a posted event reaches each such method whose parameter type it is an
 * instance of.
 */
public class EventBus {
    private static final List<Registration> registrations = new CopyOnWriteArrayList<>();

    private static final class Registration {
        final Object subscriber;

        Registration(Object subscriber) {
            this.subscriber = subscriber;
        }
    }

    public static void register(Object subscriber) {
        registrations.add(new Registration(subscriber));
    }

    public static void unregister(Object subscriber) {
        for (Registration registration : registrations) {
            if (registration.subscriber == subscriber) {
                registrations.remove(registration);
            }
        }
    }

    /** Delivers the event to its subscribers now, on this thread. */
    public static void post(Object event) {
        for (Registration registration : registrations) {
            deliver(registration.subscriber, event);
        }
    }

    public static void report(Object event) {
        post(event);
    }

    /** Delivers the event later, from the UI thread. */
    public static void postAsync(final Object event) {
        UiThread.post(new Runnable() {
            @Override
            public void run() {
                post(event);
            }
        });
    }

    private static void deliver(Object subscriber, Object event) {
        List<Method> targets = new ArrayList<>();
        for (Method method : subscriber.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1
                    && method.getParameterTypes()[0].isInstance(event)) {
                targets.add(method);
            }
        }
        for (Method method : targets) {
            try {
                method.setAccessible(true);
                method.invoke(subscriber, event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new IllegalStateException(cause);
            }
        }
    }
}
