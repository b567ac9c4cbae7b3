package com.norsavia.design;

import com.norsavia.common.PlatformSettings;
import com.norsavia.utils.GriffinLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Internal bean that "publishes" application level global variables into the design variable scope.
 * Built-in application properties are stored as DesignVariables in this GApp bean and the robust existing infrastructure for working
 * with numeric and string design variables will be able to be leveraged for defining global values.
 * 
 * Reserved design variables -:
 *   Application:Name  Current name of .gapp file/application
 *   Application:ToolkitVersion
 *   Application:GriffinHome
 *   
 * These are stored as StringVariables; periodic thread cycle times are stored as NumberVariables.
 */
public class GlobalVariablesBean extends AbstractGAppBean {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Uniquely named beans - this guy stays consistent no matter what application or layer it's loaded into.
	 * In the short run, it's used to support variable scoping within different parts/functional areas in the offline dialog.
	 */
	static final public String COMPONENT_NAME = "_Application";
		
	/**
	 * Construct a new GlobalVariablesBean and auto-set the design to the input design
	 * @param design
	 */
	public GlobalVariablesBean(Design design) {
		// The design is set before updateDesignVariables runs, because the variables are built
		// from it.
		this.name =	COMPONENT_NAME;
		this.setDesign(design);
		updateDesignVariables();
	}

	@Override
	public void updateDesignVariables() {
		try {
			ArrayList<DesignVariable> vars = new ArrayList<>();
			
			//Get the name of the application by extracting the application name from the full path
			String appName = "";
			Design d = getDesign();
			if(d != null) {
				File f = d.getSaveFile();
				if(f != null) {
					// appName stays empty when there is no design or the design has no save file.
					appName = PlatformSettings.GetApplicationNameFromFile(f);
				}
			}			
			
			vars.add(new StringVariable(this, "Name", "Application name", appName));
			vars.add(new StringVariable(this, "ToolkitVersion", "Griffin AI Toolkit version", "2.11.10"));
			vars.add(new StringVariable(this, "GriffinHome", "Griffin installation home directory", PlatformSettings.GetHomeDirectory().getAbsolutePath()));

			// Expose each periodic thread's cycle time as a runtime variable
			// under the "Thread.<threadName>.CycleTimeMs" name space so them
			// can be read/set/configured the same way like any other number
			// variable in the Griffin designer.
			//
			// A thread name is sanitized: any char that is not a letter, digit,
			// or '_' is replaced with '_' (e.g. "Pump A" --> "Pump_A").
			// Variable names already added are collected so that threads whose
			// sanitized names collide only produce the first variable.
			if (d != null) {
				Set<String> threadNames = new HashSet<>();
				for (GAppThread thread : d.getGAppThreads()) {
					if (thread == null) {
						continue;
					}
					// Only periodic threads are included; repeatInterval sets the cycle period
					// only for PERIODIC_CYCLE.
					if (thread.getExecutionType() != GAppThread.ThreadExecutionType.PERIODIC_CYCLE) {
						continue;
					}
					String threadName = thread.getName();
					// A null name becomes "", giving the variable name "Thread..CycleTimeMs".
					if (threadName == null) {
						threadName = "";
					}
					String variableName = "Thread." + sanitizeThreadName(threadName) + ".CycleTimeMs";
					// "Pump A" and "Pump-A" both map to Thread.Pump_A.CycleTimeMs, so only the
					// first thread listed gets a variable.
					if (!threadNames.add(variableName)) {
						continue;
					}
					vars.add(new NumberVariable(
							this,
							variableName,
							"Cycle time of thread " + threadName + " in milliseconds",
							thread.getRepeatInterval()));
				}
			}
			
			// Replaces the whole variable set at once.
			this.setDesignVariables(vars.toArray(new DesignVariable[ vars.size( ) ] ) );
		} catch (Exception ex) {			
			GriffinLogger.error( "Error building the Application global variables.", ex );
		}
	}

	/**
	 * Convert an arbitrary thread name into an identifier-safe token: any
	 * character that is not a letter, digit, or '_' is replaced with '_'.
	 */
	private static String sanitizeThreadName(String name) {
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// isLetterOrDigit accepts Unicode letters, so a name such as "Pompe é" keeps the é and
			// becomes "Pompe_é".
			if (Character.isLetterOrDigit(c) || c == '_') {
				sb.append(c);
			} else {
				sb.append('_');
			}
		}
		return sb.toString();
	}
}
