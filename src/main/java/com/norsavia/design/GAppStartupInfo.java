/*
 * Holds serializable startup settings: a startup mode, which defaults to starting with no delay, a
 * delay value, and a tag group and tag name, each set and read through plain accessors that store
 * values without checking them.
 */
package com.norsavia.design;

import java.io.Serializable;

/**
 * Defines how and when the application should start
 *
 */
public class GAppStartupInfo implements Serializable{
	private static final long serialVersionUID = 1L;

	public enum StartupType {
		NO_DELAY, TIME_DELAY, WAIT_FOR_TAG_GOOD_VALUE
	}
	
	protected StartupType startupType = StartupType.NO_DELAY;
	
	public StartupType getStartupType() {
		return startupType;
	}

	public void setStartupType(StartupType startupType) {
		this.startupType = startupType;
	}
	
	/**
	 * Stored as given with no range check, so zero (the default) or a negative value passes
	 * through unchanged.
	 */
	protected float timeDelaySeconds = 0;
	
	public float getTimeDelaySeconds() {
		return timeDelaySeconds;
	}

	public void setTimeDelaySeconds(float timeDelay) {
		this.timeDelaySeconds = timeDelay;
	}
		
	protected String tagHost = "localhost";
	
	protected String tagGroup = "";

	public String getTagGroup() {
		return tagGroup;
	}

	public void setTagGroup(String tagGroup) {
		this.tagGroup = tagGroup;
	}
	
  /**
   * Empty by default, like tagGroup, and the setter stores null as readily as any name.
   */
  protected String tagName = "";
  
  public String getTagName() {
	return tagName;
  }

  public void setTagName(String tagName) {
	this.tagName = tagName;
  }

   
}
