/*
 * Sends events through one shared message bus, counting nested publish calls so that disposable
 * events collected along the way are disposed together after the outermost call returns, for
 * example when a subscriber publishes from inside its own handler.
 */
package com.opera.mini.android.events;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.List;

import unnamed.MessageBus;
import unnamed.ThreadPolicy;

public class EventDispatcher {

    private final MessageBus bus;
    private final List pendingEvents;
    /**
     * Number of publish calls currently in progress; a nested publish raises it to 2.
     */
    private int depth;

    private static final EventDispatcher instance = new EventDispatcher();
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private EventDispatcher() {
        this.pendingEvents = new LinkedList();
        this.bus = new MessageBus(ThreadPolicy.MAIN, "main-bus");
    }

    public static void publish(Object evt) {
        instance.depth++;
        if (evt instanceof EventDispatcher$DisposableEvent) {
            instance.pendingEvents.add((EventDispatcher$DisposableEvent) evt);
        }
        instance.bus.post(evt);
        instance.depth--;
        // Disposable events are released only once the outermost publish call has finished.
        if (instance.depth == 0) {
            for (EventDispatcher$DisposableEvent disposableEvent : (List<EventDispatcher$DisposableEvent>) instance.pendingEvents) {
                disposableEvent.dispose();
            }
            // Emptying the list stops a later outermost publish from disposing these events again.
            instance.pendingEvents.clear();
        }
    }

    public static void postOnMainThread(Object evt) {
        // Handler.post queues the runnable on the main looper, so this returns at once.
        mainHandler.post(new EventDispatcher$1(evt));
    }

    public static void register(Object subscriber) {
        instance.bus.register(subscriber);
    }
}
