/*
 * Binds a named trigger input port on a component to the method that runs when a trigger arrives.
 * A connected TriggerOutput calls processTrigger, which resolves a method handle once and then
 * invokes it on the component with the shared TriggerContext. Each call is wrapped in the
 * context's bean call stack, so execution-path and timing data include the component. The method
 * name is kept as a string so it can be persisted, while the handle is transient and is rebuilt on
 * first use.
 */
package com.norsavia.design;

import java.awt.Point;
import java.io.Serializable;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;

public class TriggerInput implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	
	String name;
	
	GAppBean bean;
	
	// Serialization of method is not supported, hence for persistence it is serialized as name
	transient Method triggerMethod;
	
	// triggerIn(TriggerContext) is the default when unset
	String triggerMethodName;
	
	TriggerOutput connectedTo = null;
	
	Point portLocation;
	
	private transient MethodHandle processMethod;
	
	public TriggerInput() {
		super();
	}

	public TriggerInput(String name, GAppBean triggerReceiver, String methodName) {
		super();
		this.name = name;
		this.bean = triggerReceiver;
		this.triggerMethodName = methodName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public GAppBean getBean() {
		return bean;
	}

	public void setBean(GAppBean receiver) {
		this.bean = receiver;
	}

	public Method getTriggerMethod() {
		return triggerMethod;
	}

	public void setTriggerMethod(Method triggerMethod) {
		this.triggerMethod = triggerMethod;
	}

	public String getTriggerMethodName() {
		return triggerMethodName;
	}

	public void setTriggerMethodName(String triggerMethodName) {
		this.triggerMethodName = triggerMethodName;
	}
	
	public void setPortLocation(Point portLocation) {
		this.portLocation = portLocation;
	}

	public Point getPortLocation() {
		return portLocation;
	}
	
	public TriggerOutput getConnectedTo() {
		return connectedTo;
	}

	public void setConnectedTo(TriggerOutput connectedTo) {
		this.connectedTo = connectedTo;
	}

	/**
	 * The target must be a void method taking one TriggerContext, looked up on the component's
	 * runtime class; an unset or empty method name falls back to triggerIn.
	 */
	public void processTrigger(TriggerContext triggerContext) throws Exception {
		
		if (processMethod == null) {
    		MethodHandles.Lookup lookup = MethodHandles.lookup();
    		MethodType methodType = MethodType.methodType(void.class, TriggerContext.class);
    		
    		String methodName;
    		if (triggerMethodName != null && !triggerMethodName.isEmpty()) {
    			methodName = triggerMethodName;
    		} else {
    			methodName = "triggerIn";
    		}
    		
    		processMethod = lookup.findVirtual(bean.getClass(), methodName, methodType);
    		
			processMethod.bindTo(bean);
		}
		
		// Pushing before the call and popping in finally keeps the context's call stack balanced
		// even when the trigger method throws; any Throwable is rethrown as an Exception naming
		// the component.
		triggerContext.pushCallBean(bean.getName());
		try {
			processMethod.invoke(bean, triggerContext);
		} catch (Throwable e) {
			throw new Exception("Error invoking trigger method on component " + bean.getName(), e);
		} finally {
			triggerContext.popCallBean();
		}
	}		
}
