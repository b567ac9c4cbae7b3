/*
 * A StarterBean whose trigger first records its name and then changes the trigger context as its
 * action string says, before counting and firing Out through StarterBean.
 */
package com.norsavia.design.beans;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.norsavia.design.TriggerContext;

/**
 * Thread test starter: records its name in CALLS, then acts on the context as its action says
 * ("stop", "exit", "throw", "jump:N", or "" for nothing) and, unless it threw, fires "Out".
 */
public class ThreadTestStarter extends StarterBean {
    private static final long serialVersionUID = 1L;

    /**
     * Static and synchronized, so one list gathers calls from every instance and every thread.
     */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    private String action = "";

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public void trigger(TriggerContext triggerContext) throws Throwable {
        // Recorded before the action, so a starter that throws still appears in CALLS.
        CALLS.add(getName());
        if (action.equals("stop")) triggerContext.setStopCurrentCycle(true);
        if (action.equals("exit")) triggerContext.setExitThread(true);
        if (action.equals("throw")) throw new IllegalStateException(getName());
        // "jump:3" gives 3; text after "jump:" that is not a whole number throws
        // NumberFormatException.
        if (action.startsWith("jump:")) triggerContext.setJumpTo(Integer.parseInt(action.substring(5)));
        super.trigger(triggerContext);
    }
}
