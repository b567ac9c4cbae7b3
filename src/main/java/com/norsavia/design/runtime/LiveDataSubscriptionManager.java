/*
 * Shares one live data connection per application path among many subscribers. subscribe and
 * unsubscribe edit subscriberMap, which maps lower-cased thread names to each subscriber's
 * lower-cased variables, then schedule updateAppConnection three seconds later, so a burst of
 * calls yields one reconnect. updateAppConnection merges all requests per thread and reopens the
 * connection only if they changed. dataUpdated then hands each subscriber only its own variables.
 */
package com.norsavia.design.runtime;

import com.norsavia.design.runtime.data.ILiveData;
import com.norsavia.utils.ScheduledTaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class LiveDataSubscriptionManager implements ILiveDataSubscriber {
    /**
     * Managers are keyed by lower-cased absolute path, so paths that differ only in letter case
     * share one manager.
     */
    private static final ConcurrentHashMap<String, LiveDataSubscriptionManager> managers = new ConcurrentHashMap<>();

    public static LiveDataSubscriptionManager getInstance(File appPath) {
        // The lock makes lookup and insert one atomic step, so concurrent first calls for one path
        // create only one manager.
        synchronized (managers) {
            LiveDataSubscriptionManager retval = managers.get(appPath.getAbsolutePath().toLowerCase());
            if (retval == null) {
                retval = new LiveDataSubscriptionManager(appPath);
                managers.put(appPath.getAbsolutePath().toLowerCase(), retval);
            }
            return retval;
        }
    }

    private final File appPath;
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, ILiveData>> liveDataValues = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, ConcurrentHashMap<ILiveDataSubscriber, String[]>> subscriberMap = new ConcurrentHashMap<>();
    private ScheduledFuture<?> scheduledConnectionUpdate = null;
    private ILiveDataSubscription subscriptionConnection = null;
    private LiveDataSubscriptionInfo[] subscriptions = null;

    private LiveDataSubscriptionManager(File appPath) {
        this.appPath = appPath;
    }

    public synchronized void subscribe(LiveDataSubscriptionInfo[] subInfos, ILiveDataSubscriber subscriber) {
        // cancel(false) drops a reconnect that has not started yet but lets one that is already
        // running finish.
        if (scheduledConnectionUpdate != null && !scheduledConnectionUpdate.isDone()) {
            scheduledConnectionUpdate.cancel(false);
        }

        for (LiveDataSubscriptionInfo info : subInfos) {
            // Thread names match case-insensitively, and a thread seen for the first time gets an
            // empty subscriber map.
            ConcurrentHashMap<ILiveDataSubscriber, String[]> threadSubscribers = subscriberMap.get(info.getUpdateThread().toLowerCase());
            if (threadSubscribers == null) {
                threadSubscribers = new ConcurrentHashMap<>();
                subscriberMap.put(info.getUpdateThread().toLowerCase(), threadSubscribers);
                threadSubscribers = subscriberMap.get(info.getUpdateThread().toLowerCase());
            }
            // Repeated calls add to a subscriber's variables instead of replacing them. For
            // example, an existing [x] plus a new [X, y] stores [x, y].
            HashSet<String> newSubscribedVars = new HashSet<>();
            String[] subscribedVars = threadSubscribers.get(subscriber);
            if (subscribedVars != null) {
                newSubscribedVars.addAll(Arrays.asList(subscribedVars));
            }
            for (String var : info.getVariables()) {
                newSubscribedVars.add(var.toLowerCase());
            }

            threadSubscribers.put(subscriber, newSubscribedVars.toArray(new String[0]));
        }

        // This is scheduled even when subInfos is empty. A call within three seconds of the
        // previous one replaces that call's pending update.
        scheduledConnectionUpdate = ScheduledTaskExecutor.getInstance().schedule(this::updateAppConnection, 3, TimeUnit.SECONDS);
    }

    public synchronized void unsubscribe(ILiveDataSubscriber subsriber) {
        if (scheduledConnectionUpdate != null && !scheduledConnectionUpdate.isDone()) {
            scheduledConnectionUpdate.cancel(false);
        }

        // A thread left with no subscribers is dropped, so it is no longer requested.
        for (ConcurrentHashMap<ILiveDataSubscriber, String[]> threadSub : subscriberMap.values()) {
            threadSub.remove(subsriber);
        }
        subscriberMap.values().removeIf(ConcurrentHashMap::isEmpty);

        scheduledConnectionUpdate = ScheduledTaskExecutor.getInstance().schedule(this::updateAppConnection, 3, TimeUnit.SECONDS);
    }

    /**
     * Runs on the scheduler thread after the delay, not under the manager's lock. Per thread it
     * unions all subscribers' variables: [a, b] and [b, c] on thread main give main: [a, b, c].
     */
    private void updateAppConnection() {
        ArrayList<LiveDataSubscriptionInfo> newSubscriptions = new ArrayList<>();
        for (String threadName : subscriberMap.keySet()) {
            HashSet<String> variables = new HashSet<>();
            for (String[] val : subscriberMap.get(threadName).values()) {
                variables.addAll(Arrays.asList(val));
            }

            newSubscriptions.add(new LiveDataSubscriptionInfo(threadName, variables.toArray(new String[0])));
        }

        LiveDataSubscriptionInfo[] newSubs = newSubscriptions.toArray(new LiveDataSubscriptionInfo[0]);
        // A running connection is kept when isSameSubscription accepts the new request. With no
        // connection open, the request is always applied.
        if (subscriptionConnection != null && isSameSubscription(newSubs)) {
            return;
        }

        subscriptions = newSubs;

        // The old connection is closed before a new one opens. If nothing is left to subscribe,
        // none is opened.
        closeConnection();

        if (subscriptions.length > 0) {
            liveDataValues.clear();
            subscriptionConnection = RuntimeApp.createLiveDataSubscription(appPath, subscriptions, this);
            subscriptionConnection.start();
        }
    }

    private void closeConnection() {
        if (subscriptionConnection != null) {
            // Errors while closing are ignored, so the field is still cleared.
            try {
                subscriptionConnection.close();
            } catch (Exception e1) {
            }

            subscriptionConnection = null;
        }
    }

    @Override
    public void dataUpdated(String threadName, ILiveData[] updates) {
        ConcurrentHashMap<ILiveDataSubscriber, String[]> threadSubscribers = subscriberMap.get(threadName.toLowerCase());
        if (threadSubscribers == null) return;

        // Updates are indexed by lower-cased variable name, and a later duplicate in the batch
        // wins.
        final HashMap<String, ILiveData> mapped = new HashMap<>();
        Arrays.stream(updates).forEach((up) -> {
            mapped.put(up.getVariableName().toLowerCase(), up);
        });

        // Each subscriber gets its matches in the order of its own variables. A batch [A, B] sent
        // to a subscriber of [b, c] delivers [B]; a subscriber with no matches still gets an empty
        // array.
        for (ILiveDataSubscriber subscriber : threadSubscribers.keySet()) {
            final String[] vars = threadSubscribers.get(subscriber);
            ArrayList<ILiveData> subUpdates = new ArrayList<>();
            for (String var : vars) {
                ILiveData varUpdate = mapped.get(var.toLowerCase());
                if (varUpdate != null) {
                    subUpdates.add(varUpdate);
                }
            }
            subscriber.dataUpdated(threadName, subUpdates.toArray(new ILiveData[0]));
        }
    }

    /**
     * Returns true when the thread counts match and every new thread and each of its variables
     * already exist in the current request, compared case-insensitively. So current main: [x, y]
     * against new main: [x] counts as the same.
     */
    private boolean isSameSubscription(LiveDataSubscriptionInfo[] newSubscriptions) {
        boolean same = true;
        if (subscriptions == null || subscriptions.length != newSubscriptions.length) {
            same = false;
        } else {
            final HashMap<String, LiveDataSubscriptionInfo> currentSubs = new HashMap<>();
            Arrays.stream(subscriptions).forEach((s) -> {
                currentSubs.put(s.getUpdateThread().toLowerCase(), s);
            });

            for (LiveDataSubscriptionInfo newSub : newSubscriptions) {
                LiveDataSubscriptionInfo matchingSub = currentSubs.get(newSub.getUpdateThread().toLowerCase());
                if (matchingSub != null) {
                    HashSet<String> currentVars = new HashSet<>();
                    for (String var : matchingSub.getVariables()) {
                        currentVars.add(var.toLowerCase());
                    }
                    for (String var : newSub.getVariables()) {
                        if (!currentVars.contains(var.toLowerCase())) {
                            same = false;
                            break;
                        }
                    }
                } else {
                    same = false;
                }

                if (!same) {
                    break;
                }
            }
        }

        return same;
    }
}
