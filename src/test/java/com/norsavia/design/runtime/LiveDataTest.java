/*
 * Runs saved designs in an InProcessEngine and checks the live data path.
 * LiveDataSubscriptionManager serves all the subscribers of one app through a single merged engine
 * subscription. It replaces that subscription when the set of subscribers grows, closes it when
 * the last one leaves, and builds a new one after a refused connection. AppRealtimeData reads
 * values only while a listener is registered, and AppRuntimeInfo keeps its ports through its byte
 * form. The remote-interface factory is static state, so each test installs its own before
 * creating a manager or reader and shuts the app down in finally.
 */
package com.norsavia.design.runtime;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.common.Data;
import com.norsavia.design.Design;
import com.norsavia.design.DesignComponent;
import com.norsavia.design.GAppThread;
import com.norsavia.design.beans.LiveDataAliasBean;
import com.norsavia.design.beans.StarterBean;
import com.norsavia.design.runtime.data.AppRealtimeData;
import com.norsavia.design.runtime.data.ILiveData;
import com.norsavia.engine.InProcessEngine;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LiveDataTest {

    /** Saves a design whose threads Main and Second cycle every 50 ms: starter S on Main, T on Second, variables V on Main. */
    private static File app(Path dir) throws Exception {
        Design design = new Design();
        // The first thread is the one the components below name Main; both threads repeat every 50
        // ms, so values change soon after start.
        design.getGAppThreads().get(0).setRepeatInterval(50);
        design.addGAppThread(new GAppThread("Second", 50));
        design.addComponent(new DesignComponent(StarterBean.class.getName(), "S", "Main"));
        design.addComponent(new DesignComponent(StarterBean.class.getName(), "T", "Second"));
        design.addComponent(new DesignComponent(LiveDataAliasBean.class.getName(), "V", "Main"));
        File app = new File(dir.toFile(), "App.gapp");
        // The null and false arguments are passed as they stand.
        design.saveDesignFiles(app, null, false);
        return app;
    }

    /** Records "thread:variable" of each update and the last value. */
    static class Recorder implements ILiveDataSubscriber {
        final Set<String> names = ConcurrentHashMap.newKeySet();
        final CountDownLatch got = new CountDownLatch(1);
        volatile Object value;

        @Override
        public void dataUpdated(String threadName, ILiveData[] updates) {
            for (ILiveData d : updates) {
                names.add(threadName + ":" + d.getVariableName());
                value = d.getValue();
            }
            // An empty update is recorded as nothing and does not open the latch.
            if (updates.length > 0) got.countDown();
        }
    }

    @Test
    void subscribersShareOneMergedConnectionThatClosesWhenTheLastLeaves(@TempDir Path dir) throws Exception {
        File app = app(dir);
        InProcessEngine engine = new InProcessEngine();
        List<LiveDataSubscriptionInfo[]> requests = new CopyOnWriteArrayList<>();
        CountDownLatch closed = new CountDownLatch(2);
        // The factory wraps the engine to log each subscription request and count closes. The
        // count starts at 2 because the test expects two connections: the first is replaced when c
        // joins, and the second ends after the last unsubscribe.
        RuntimeApp.setAppRemoteInterfaceFactory(new IAppRemoteInterfaceFactory() {
            public IAppRemoteInterface getAppRemoteInterface(File f) {
                return engine.getAppRemoteInterface(f);
            }

            public ILiveDataSubscription createLiveDataSubscription(File f, LiveDataSubscriptionInfo[] s, ILiveDataSubscriber sub) {
                requests.add(s);
                ILiveDataSubscription c = engine.createLiveDataSubscription(f, s, sub);
                return new ILiveDataSubscription() {
                    public void start() {
                        c.start();
                    }

                    public void close() throws IOException {
                        c.close();
                        closed.countDown();
                    }
                };
            }
        });
        LiveDataSubscriptionManager manager = LiveDataSubscriptionManager.getInstance(app);
        Recorder a = new Recorder(), b = new Recorder(), c = new Recorder();
        try {
            manager.subscribe(new LiveDataSubscriptionInfo[] {new LiveDataSubscriptionInfo("main", new String[] {"S.Count"})}, a);
            // "MAIN" and "main" name the same thread, and b is expected to be served without a
            // second request.
            manager.subscribe(new LiveDataSubscriptionInfo[] {new LiveDataSubscriptionInfo("MAIN", new String[] {"V.Str"})}, b);
            assertTrue(a.got.await(8, SECONDS) && b.got.await(2, SECONDS));
            assertEquals(1, requests.size());
            assertTrue(((Data) a.value).getDoubleValue() >= 1);
            assertEquals("hello", b.value);

            manager.subscribe(new LiveDataSubscriptionInfo[] {new LiveDataSubscriptionInfo("Second", new String[] {"T.Count"})}, c);
            assertTrue(c.got.await(8, SECONDS));
            assertEquals(2, requests.size());
            // requests.get(1) is the connection made when c joined; it merges all three
            // subscribers, with thread and variable names in lower case.
            Map<String, Set<String>> merged = new TreeMap<>();
            for (LiveDataSubscriptionInfo info : requests.get(1)) {
                merged.put(info.getUpdateThread(), Set.of(info.getVariables()));
            }
            assertEquals(Map.of("main", Set.of("s.count", "v.str"), "second", Set.of("t.count")), merged);
            // One close has been counted: the first connection closed when the second replaced it.
            assertEquals(1, closed.getCount());
            // Each subscriber sees only its own variables, tagged with the running thread's name
            // and the variable name in lower case.
            assertEquals(Set.of("Main:s.count"), a.names);
            assertEquals(Set.of("Main:v.str"), b.names);
            assertEquals(Set.of("Second:t.count"), c.names);

            manager.unsubscribe(a);
            manager.unsubscribe(b);
            manager.unsubscribe(c);
            // The latch reaches zero only when the second connection closes, and leaving makes no
            // new request.
            assertTrue(closed.await(8, SECONDS));
            assertEquals(2, requests.size());
            // An empty update that arrives after everyone has left must be accepted without error.
            manager.dataUpdated("Second", new ILiveData[0]);
        } finally {
            engine.getAppRemoteInterface(app).shutdownApplication();
        }
    }

    @Test
    void aRefusedConnectionIsMadeAgainForTheNextSubscriber(@TempDir Path dir) throws Exception {
        InProcessEngine engine = new InProcessEngine();
        CountDownLatch refused = new CountDownLatch(1);
        RuntimeApp.setAppRemoteInterfaceFactory(new IAppRemoteInterfaceFactory() {
            public IAppRemoteInterface getAppRemoteInterface(File f) {
                return engine.getAppRemoteInterface(f);
            }

            public ILiveDataSubscription createLiveDataSubscription(File f, LiveDataSubscriptionInfo[] s, ILiveDataSubscriber sub) {
                try {
                    // No design is saved yet, so the engine refuses; the failure is counted and
                    // rethrown to the manager.
                    return engine.createLiveDataSubscription(f, s, sub);
                } catch (RuntimeException ex) {
                    refused.countDown();
                    throw ex;
                }
            }
        });
        File app = new File(dir.toFile(), "App.gapp");
        LiveDataSubscriptionManager manager = LiveDataSubscriptionManager.getInstance(app);
        LiveDataSubscriptionInfo[] count = {new LiveDataSubscriptionInfo("Main", new String[] {"S.Count"})};
        manager.subscribe(count, new Recorder());
        assertTrue(refused.await(8, SECONDS));
        // Only now is the design saved at the path the manager was created with.
        app(dir);
        Recorder late = new Recorder();
        // The next subscriber must cause a new connection, and that connection must deliver
        // updates.
        manager.subscribe(count, late);
        try {
            assertTrue(late.got.await(8, SECONDS));
        } finally {
            engine.getAppRemoteInterface(app).shutdownApplication();
        }
    }

    @Test
    void realtimeDataReadsTheRunningAppWhileAListenerIsRegistered(@TempDir Path dir) throws Exception {
        File app = app(dir);
        InProcessEngine engine = new InProcessEngine();
        // The engine itself serves as the factory here.
        RuntimeApp.setAppRemoteInterfaceFactory(engine);
        AppRealtimeData data = new AppRealtimeData(app);
        CountDownLatch notified = new CountDownLatch(1);
        PropertyChangeListener listener = (e) -> notified.countDown();
        data.addPropertyChangeListener(listener);
        try {
            // The first property change shows that values have been read from the running app.
            assertTrue(notified.await(5, SECONDS));
            assertTrue(data.getDoubleValue("S.Count") >= 1);
            assertEquals("hello", data.getStringValue("V.Str"));
            assertEquals(20.0, data.getDoubleValue("V.NArr[V.Idx]"));
            assertEquals("c", data.getStringValue("V.SArr[2]"));
            // Entries can be named by text in the brackets; an unknown name gives null rather than
            // an exception.
            assertEquals(30.0, data.getDoubleValue("V.Named[NArr][Third]"));
            assertNull(data.getDoubleValue("V.Named[NArr][Fourth]"));
            data.removePropertyChangeListener(listener);
            // Once the listener is removed, reads give null.
            assertNull(data.getDoubleValue("V.Num"));
        } finally {
            engine.getAppRemoteInterface(app).shutdownApplication();
        }
    }

    @Test
    void runtimeInfoSurvivesItsByteForm() {
        // The info is rebuilt from its own bytes, and both socket numbers must survive the round
        // trip.
        AppRuntimeInfo info = new AppRuntimeInfo(new AppRuntimeInfo(5001, 5002).toBytes());
        assertEquals(5001, info.getDataSocket());
        assertEquals(5002, info.getLogSocket());
    }
}
