package com.syletia.vimoutil.observe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

/**
 * Named notifications grouped by a context (a string or any object, matched with equals).
 * postNotification calls every observer of (context, name) at once on the caller's thread, as
 * observer.update(null, arg).
 */
public class ObservingService {
    private static final Map<Object, Map<String, List<Observer>>> gObservers = new HashMap<>();

    public static synchronized void addObserver(Object context, String name, Observer observer) {
        Map<String, List<Observer>> byName = gObservers.get(context);
        if (byName == null) {
            byName = new HashMap<>();
            gObservers.put(context, byName);
        }
        List<Observer> list = byName.get(name);
        if (list == null) {
            list = new ArrayList<>();
            byName.put(name, list);
        }
        list.add(observer);
    }

    public static synchronized void removeObserver(Object context, String name) {
        Map<String, List<Observer>> byName = gObservers.get(context);
        if (byName != null) {
            byName.remove(name);
            if (byName.isEmpty())
                gObservers.remove(context);
        }
    }

    public static synchronized void removeObserversInContext(Object context) {
        gObservers.remove(context);
    }

    public static void postNotification(Object context, String name, Object arg) {
        List<Observer> observers;
        synchronized (ObservingService.class) {
            Map<String, List<Observer>> byName = gObservers.get(context);
            List<Observer> list = byName != null ? byName.get(name) : null;
            if (list == null)
                return;
            // A copy, so observers may add or remove observers while being called.
            observers = new ArrayList<>(list);
        }
        for (Observer observer : observers)
            observer.update(null, arg);
    }
}
