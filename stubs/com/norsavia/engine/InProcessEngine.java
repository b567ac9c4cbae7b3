// Stand-in, written for this project, for the runtime engine's remote interface (the engine is a
// separate program that can't be had): the app runs in this JVM instead. The first request for an
// app file loads its design with Design.loadDesign and starts each of its threads with
// GAppThread.startThread. The remote interface and its live data read the values of that design;
// a live-data subscription sends the subscribed variables to its subscriber after each cycle of
// its thread (names matched ignoring case), and realtime listeners are told that a cycle completed.
package com.norsavia.engine;

import com.norsavia.common.Data;
import com.norsavia.design.Design;
import com.norsavia.design.DesignVariable;
import com.norsavia.design.GAppThread;
import com.norsavia.design.GAppThreadController;
import com.norsavia.design.runtime.AppRuntimeInfo;
import com.norsavia.design.runtime.IAppExecutionPathListener;
import com.norsavia.design.runtime.IAppRealtimeDataListener;
import com.norsavia.design.runtime.IAppRemoteInterface;
import com.norsavia.design.runtime.IAppRemoteInterfaceFactory;
import com.norsavia.design.runtime.ILiveDataSubscriber;
import com.norsavia.design.runtime.ILiveDataSubscription;
import com.norsavia.design.runtime.LiveDataSubscriptionInfo;
import com.norsavia.design.runtime.ThreadExecutionPath;
import com.norsavia.design.runtime.data.IAppLiveData;
import com.norsavia.design.runtime.data.ILiveData;
import com.norsavia.design.utils.MessageToken;
import com.norsavia.design.variables.ResolvedVariable;
import com.norsavia.utils.InvalidArgumentException;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InProcessEngine implements IAppRemoteInterfaceFactory {
	private static final Logger LOG = LogManager.getLogger(InProcessEngine.class);

	private final ConcurrentHashMap<File, App> apps = new ConcurrentHashMap<>();

	@Override
	public IAppRemoteInterface getAppRemoteInterface(File appPath) {
		return app(appPath);
	}

	@Override
	public ILiveDataSubscription createLiveDataSubscription(File appPath, LiveDataSubscriptionInfo[] subscriptions, ILiveDataSubscriber subscriber) {
		return new Subscription(app(appPath), subscriptions, subscriber);
	}

	private App app(File appPath) {
		return apps.computeIfAbsent(appPath.getAbsoluteFile(), App::new);
	}

	/** Sends the subscribed variables of a thread to the subscriber after each of its cycles, from start until close. */
	private static class Subscription implements ILiveDataSubscription {
		final App app;
		final LiveDataSubscriptionInfo[] infos;
		final ILiveDataSubscriber subscriber;

		Subscription(App app, LiveDataSubscriptionInfo[] infos, ILiveDataSubscriber subscriber) {
			this.app = app;
			this.infos = infos;
			this.subscriber = subscriber;
		}

		@Override
		public void start() {
			app.subscriptions.add(this);
		}

		@Override
		public void close() {
			app.subscriptions.remove(this);
		}

		void cycleCompleted(String threadName) {
			for (LiveDataSubscriptionInfo info : infos) {
				if (info.getUpdateThread().equalsIgnoreCase(threadName)) {
					ArrayList<ILiveData> updates = new ArrayList<>();
					for (String var : info.getVariables()) {
						ILiveData data = app.liveData(var);
						if (data != null) {
							updates.add(data);
						}
					}
					subscriber.dataUpdated(threadName, updates.toArray(new ILiveData[0]));
				}
			}
		}
	}

	/** One running app: its design, the controller of its threads, and its listeners. */
	private class App implements IAppRemoteInterface, IAppLiveData, GAppThreadController {
		final File appPath;
		final Design design;
		final Set<String> completedThreads = ConcurrentHashMap.newKeySet();
		final CopyOnWriteArrayList<Subscription> subscriptions = new CopyOnWriteArrayList<>();
		final CopyOnWriteArrayList<IAppRealtimeDataListener> realtimeListeners = new CopyOnWriteArrayList<>();
		final CopyOnWriteArrayList<IAppExecutionPathListener> pathListeners = new CopyOnWriteArrayList<>();
		volatile boolean shutdown = false;

		App(File appPath) {
			this.appPath = appPath;
			try {
				design = Design.loadDesign(appPath);
			} catch (Exception ex) {
				throw new IllegalArgumentException("Cannot load " + appPath, ex);
			}
			design.getGAppThreads().forEach((t) -> t.startThread(design, this, LOG));
		}

		/** The variable's current value (as ResolvedVariable gives it), type and status; null when the design has no such variable. */
		ILiveData liveData(String name) {
			try {
				ResolvedVariable var = new ResolvedVariable(name, design);
				if (!var.isValid()) {
					return null;
				}
				Object value = var.getValue();
				int status = value instanceof Data ? ((Data) value).getStatus() : 0;
				return new ILiveData() {
					public String getVariableName() { return name; }
					public int getVariableType() { return var.getVariableType(); }
					public Object getValue() { return value; }
					public int getStatus() { return status; }
				};
			} catch (Exception ex) {
				return null;
			}
		}

		// IAppRemoteInterface
		@Override
		public void refreshApplication() {
			throw new UnsupportedOperationException("The in-process stand-in does not refresh an app");
		}

		/** Stops the app's threads, tells the listeners the connection closed, and forgets the app. */
		@Override
		public void shutdownApplication() {
			shutdown = true;
			design.getGAppThreads().forEach(GAppThread::interrupt);
			apps.remove(appPath, this);
			realtimeListeners.forEach(IAppRealtimeDataListener::realtimeDataConnectionClosed);
			pathListeners.forEach(IAppExecutionPathListener::appExecPathConnectionClosed);
		}

		@Override
		public void updateApplicationVariables(String[] variables, double[] values) throws Exception {
			for (int i = 0; i < variables.length; i++) {
				design.setNumberVariableValue(variables[i], values[i], 0);
			}
		}

		@Override
		public void updateApplicationStringVariables(String[] variables, String[] values) throws Exception {
			for (int i = 0; i < variables.length; i++) {
				design.setStringVariableValue(variables[i], values[i]);
			}
		}

		/** Types as Design.getVariableDataTypes gives them; only numbers (0) and strings (2) are set. */
		@Override
		public void updateApplicationVariables(String[] variables, byte[] types, Object[] values) throws Exception {
			for (int i = 0; i < variables.length; i++) {
				if (types[i] == 0) {
					design.setNumberVariableValue(variables[i], ((Number) values[i]).doubleValue(), 0);
				} else if (types[i] == 2) {
					design.setStringVariableValue(variables[i], (String) values[i]);
				} else {
					throw new UnsupportedOperationException("The in-process stand-in does not set variables of type " + types[i]);
				}
			}
		}

		@Override
		public Object remoteFunctionCall(String className, String methodName, Object[] arguments) {
			throw new UnsupportedOperationException("The in-process stand-in makes no remote function calls");
		}

		@Override
		public void addAppRealtimeDataListener(IAppRealtimeDataListener listener) {
			realtimeListeners.add(listener);
		}

		@Override
		public void removeAppRealtimeDataListener(IAppRealtimeDataListener listener) {
			realtimeListeners.remove(listener);
		}

		@Override
		public void addAppExecutionPathListener(IAppExecutionPathListener listener) {
			pathListeners.add(listener);
		}

		@Override
		public void removeAppExecutionPathListener(IAppExecutionPathListener listener) {
			pathListeners.remove(listener);
		}

		/** Null: an app in this JVM has no data or log socket. */
		@Override
		public AppRuntimeInfo getApplicationRuntimeInfo() {
			return null;
		}

		@Override
		public IAppLiveData getAppLiveData() {
			return this;
		}

		// IAppLiveData: reads of the running design
		@Override
		public String[] getCompletedThreadNames() {
			return completedThreads.toArray(new String[0]);
		}

		@Override
		public boolean hasDoubleValue(String varName) {
			return design.isValidNumberVariable(varName, false);
		}

		@Override
		public boolean hasDoubleArrayValue(String varName) {
			return design.isValidNumberArrayVariable(varName);
		}

		@Override
		public Double getDoubleValue(String varName) {
			try {
				return design.getNumberVariableValue(varName).getDoubleValue();
			} catch (Exception ex) {
				return null;
			}
		}

		@Override
		public double[] getDoubleArrayValue(String varName) {
			try {
				Data[] data = design.getNumberArrayVariableValue(varName);
				double[] values = new double[data.length];
				for (int i = 0; i < data.length; i++) {
					values[i] = data[i].getDoubleValue();
				}
				return values;
			} catch (Exception ex) {
				return null;
			}
		}

		@Override
		public boolean hasStringArrayValue(String varName) {
			return design.isValidStringArrayVariable(varName);
		}

		@Override
		public String[] getStringArrayValue(String varName) throws Exception {
			return design.getStringArrayVariableValue(varName);
		}

		@Override
		public boolean hasStringValue(String varName) {
			return design.isValidStringVariable(varName);
		}

		@Override
		public String getStringValue(String varName) throws Exception {
			return design.getStringVariableValue(varName);
		}

		/** Read from the running design; the caller's design is not needed in the same JVM. */
		@Override
		public String getStringVariableValue(Design callerDesign, String varName) throws Exception {
			return getStringValue(varName);
		}

		@Override
		public String[] getVariableNames() {
			return design.getAllVariableNames();
		}

		/** The DesignVariable type codes that Design's name lists take: number, string and their arrays. */
		@Override
		public String[] getVariableNames(int variableType) throws InvalidArgumentException {
			switch (variableType) {
				case DesignVariable.NUMBER_TYPE: return design.getNumberVariableNames();
				case DesignVariable.STRING_TYPE: return design.getStringVariableNames();
				case DesignVariable.NUMBER_ARRAY_TYPE: return design.getNumberArrayVariableNames();
				case DesignVariable.STRING_ARRAY_TYPE: return design.getStringArrayVariableNames();
				default: throw new InvalidArgumentException("Unknown variable type " + variableType);
			}
		}

		/** The value as message text shows it, read from the running design; null on failure. */
		@Override
		public String getVariableDisplayValue(Design callerDesign, String variableName) {
			try {
				MessageToken token = new MessageToken(variableName, true);
				token.resolveVariable(design);
				return token.processedString();
			} catch (Exception ex) {
				return null;
			}
		}

		@Override
		public Object getVariableValue(String variableName) {
			ILiveData data = liveData(variableName);
			return data == null ? null : data.getValue();
		}

		// GAppThreadController: called by the design's threads
		@Override
		public void threadCycleStarted(GAppThread thread) {
		}

		@Override
		public boolean shouldThreadExit(GAppThread thread) {
			return shutdown;
		}

		@Override
		public void threadCycleComplete(GAppThread thread) {
			completedThreads.add(thread.getName());
			subscriptions.forEach((s) -> s.cycleCompleted(thread.getName()));
			realtimeListeners.forEach((l) -> l.realtimeDataReceived(appPath, this));
			if (!pathListeners.isEmpty()) {
				ThreadExecutionPath[] paths = {new ThreadExecutionPath(thread.getName(), thread.getLastExecutionPath())};
				pathListeners.forEach((l) -> l.appExecPathReceived(appPath, paths));
			}
		}

		@Override
		public void threadExited(GAppThread thread) {
		}

		@Override
		public boolean isExecutionPathTrackingEnabled() {
			return !pathListeners.isEmpty();
		}
	}
}
