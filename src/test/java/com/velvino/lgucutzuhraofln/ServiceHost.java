package com.velvino.lgucutzuhraofln;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the system's part for the services under test: each service that the code starts is
 * created once and handed its start intents, and the main looper runs, until a condition holds.
 * It also records every local broadcast with the given actions.
 */
final class ServiceHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    final List<Intent> broadcasts = new ArrayList<Intent>();
    private final List<Intent> bindIntents = new ArrayList<Intent>();
    private int startId;
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    ServiceHost(String... actions) {
        IntentFilter filter = new IntentFilter();
        // A filter without this category would not match broadcasts that carry it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
    }

    /** Destroys the services and stops recording, so that nothing is left for the next test. */
    void close() {
        for (ServiceController<? extends Service> controller : running.values()) {
            controller.destroy();
        }
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
    }

    @SuppressWarnings("unchecked")
    <T extends Service> ServiceController<T> controller(Class<T> type) {
        // Entries are keyed by class name, so each type has one instance, created on first use and
        // reused for every start.
        ServiceController<T> controller = (ServiceController<T>) running.get(type.getName());
        if (controller == null) {
            controller = Robolectric.buildService(type).create();
            running.put(type.getName(), controller);
        }
        return controller;
    }

    <T extends Service> T service(Class<T> type) {
        return controller(type).get();
    }

    /** Lets the code bind type: a bind gets the binder of its one running instance. */
    <T extends Service> T allowBinding(Class<T> type) {
        T service = service(type);
        bindIntents.add(new Intent(app, type));
        // The binder comes from the same instance that starts go to, so bound and started callers
        // share state.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                service.onBind(new Intent(app, type)));
        return service;
    }

    /** Starts a fresh instance of type in place of the running one, as after a restart. */
    <T extends Service> T restart(Class<T> type) {
        // The entry is removed first so that service() builds and creates a new instance instead
        // of returning the old one.
        ServiceController<? extends Service> old = running.remove(type.getName());
        if (old != null) {
            old.destroy();
        }
        return service(type);
    }

    void start(Intent intent) {
        try {
            // The intent must name a component whose class loads and is a Service. A missing class
            // fails the test with an AssertionError.
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Each start gets the next start id, counting from 1 and never reused while this host
            // lives. Flags are always 0.
            controller(type).withIntent(intent).startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs started services and the main looper until condition holds; false after ten seconds. */
    boolean await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // A service may start others from onStartCommand, so this drains the queue again on
            // every pass. Intents already bound through allowBinding are skipped rather than
            // started.
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (!isBindRequest(next)) {
                    start(next);
                }
            }
            // The looper runs after the starts so that work they posted is done before the
            // condition is checked.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The pause lets work on other threads go on between passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /** The host records a bind as a start too. */
    private boolean isBindRequest(Intent intent) {
        for (Intent bind : bindIntents) {
            if (bind.filterEquals(intent)) {
                return true;
            }
        }
        return false;
    }

    boolean awaitBroadcast(final String action) {
        return await(() -> received(action) != null);
    }

    Intent received(String action) {
        for (Intent intent : broadcasts) {
            // The earliest matching broadcast wins, because the list keeps arrival order.
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
