/*
 * Holds a repeating schedule and turns it into a readable description or the next firing Date. The
 * schedule is a period type plus second, minute, hour, weekday, day-of-month and month fields.
 * getNextTimeToExecute starts from the current time in the default time zone and overwrites the
 * fields that the type uses. If the result is already earlier than now, it adds one unit of the
 * period. Fields the type does not use are ignored. A main method runs self-checks and exits with
 * 0 when they all pass and 1 otherwise.
 */
package com.norsavia.design;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * represents a trigger that will fire on a specified time
 * 
 *
 */
public class TimeBasedTrigger implements Serializable, Cloneable {
	
	private static final long serialVersionUID = -2373843817335642280L;

	/**
	 * The constant sets which fields are read. MINUTE reads only the second and HOUR adds the
	 * minute. DAY adds the hour. DAY_OF_WEEK adds the weekday to DAY's fields, MONTH adds the day
	 * of month instead, and YEAR adds the month to MONTH's fields.
	 */
	public static enum TimeTriggerType{MINUTE, HOUR, DAY, DAY_OF_WEEK, MONTH, YEAR};
	
	public TimeBasedTrigger(){
	}
	
	/**
	 * Each argument goes to the field of the same meaning, which main checks by passing the values
	 * 1 to 6.
	 */
	public TimeBasedTrigger(TimeTriggerType type, int second, int minute, int hour, int dayOfWeek, int dayOfMonth, int monthOfYear){
		this.timeTriggerType = type;
		this.triggerAtSecond = second;
		this.triggerAtMinute = minute;
        this.triggerAtHour = hour;
        this.triggerAtDayOfWeek = dayOfWeek;
        this.triggerAtDayOfMonth = dayOfMonth;
        this.triggerAtMonthOfYear = monthOfYear;
	}

	//Loaded triggers without a type default to MINUTE.
	private Object readResolve() {
		// Runs during deserialization. A stored null type would otherwise make the switch
		// statements below throw NullPointerException.
		if(timeTriggerType==null)
			timeTriggerType = TimeTriggerType.MINUTE;
		return this;
	}
	
	//type of firing for this trigger
	protected TimeTriggerType timeTriggerType = TimeTriggerType.MINUTE;
	
	public TimeTriggerType getTimeTriggerType() {
		return timeTriggerType;
	}
	public void setTimeTriggerType(TimeTriggerType timeTriggerType) {
		this.timeTriggerType = timeTriggerType;
	}

	//time details
    protected int triggerAtSecond = 0;
    public int getTriggerAtSecond() {
		return triggerAtSecond;
	}
	public void setTriggerAtSecond(int triggerAtSecond) {
		this.triggerAtSecond = triggerAtSecond;
	}

	protected int triggerAtMinute = 0;
    public int getTriggerAtMinute() {
		return triggerAtMinute;
	}
	public void setTriggerAtMinute(int triggerAtMinute) {
		this.triggerAtMinute = triggerAtMinute;
	}

	protected int triggerAtHour = 0;
    public int getTriggerAtHour() {
		return triggerAtHour;
	}
	public void setTriggerAtHour(int triggerAtHour) {
		this.triggerAtHour = triggerAtHour;
	}

	/**
	 * Zero-based weekday with 0 for Sunday, matching weekDayNames. A value outside 0 to 6 makes
	 * infoString throw ArrayIndexOutOfBoundsException.
	 */
	protected int triggerAtDayOfWeek = 0;
    public int getTriggerAtDayOfWeek() {
		return triggerAtDayOfWeek;
	}
	public void setTriggerAtDayOfWeek(int triggerAtDayOfWeek) {
		this.triggerAtDayOfWeek = triggerAtDayOfWeek;
	}

	/**
	 * Defaults to the first of the month and is read by MONTH and YEAR triggers.
	 */
	protected int triggerAtDayOfMonth = 1;
    public int getTriggerAtDayOfMonth() {
		return triggerAtDayOfMonth;
	}
	public void setTriggerAtDayOfMonth(int triggerAtDayOfMonth) {
		this.triggerAtDayOfMonth = triggerAtDayOfMonth;
	}

	/**
	 * Read only by YEAR triggers, and getNextTimeToExecute passes it unchanged to
	 * GregorianCalendar.MONTH.
	 */
	protected int triggerAtMonthOfYear = 1;
    public int getTriggerAtMonthOfYear() {
		return triggerAtMonthOfYear;
	}
	public void setTriggerAtMonthOfYear(int triggerAtMonthOfYear) {
		this.triggerAtMonthOfYear = triggerAtMonthOfYear;
	}
	
	private static final String[] weekDayNames =  new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",  "Friday", "Saturday"};
	/**
	 * Info string to explain the trigger behavior
	 * @return
	 */
	public String infoString() {
		
		// Reads the same fields as getNextTimeToExecute. For example, a DAY trigger at 6, 30 and
		// 15 gives "Run every day @ 6hr : 30 min : 15 sec".
		switch(getTimeTriggerType()) {
		case MINUTE: return "Run every minute @ " + getTriggerAtSecond() + " sec";
		case HOUR:   return "Run every hour @ " + getTriggerAtMinute()+" min : " + getTriggerAtSecond() + " sec";
		case DAY:    return "Run every day @ " + getTriggerAtHour() + "hr : "+ getTriggerAtMinute()+" min : "+getTriggerAtSecond()+" sec";
		case DAY_OF_WEEK: return "Run every " + weekDayNames[getTriggerAtDayOfWeek()] + " @ " + getTriggerAtHour()+" hr : " + getTriggerAtMinute()+" min : "+getTriggerAtSecond()+" sec";
		case MONTH:
			return "Run every month @ " + getTriggerAtDayOfMonth() + " day " + getTriggerAtHour()+" hr : " + getTriggerAtMinute()+" min : "+getTriggerAtSecond()+" sec";
		default: // YEAR
			return "Run every year @ " + getTriggerAtMonthOfYear() + " month " +  getTriggerAtDayOfMonth() + " day " + getTriggerAtHour()+" hr : " + getTriggerAtMinute()+" min : "+getTriggerAtSecond()+" sec";
		}
	}
	
	/**Returns the next time to execute for this trigger type
	 * 
	 * @return
	 */
	public Date getNextTimeToExecute() {
		// now is read first and nextExecTime is built right after it, so both start at almost the
		// same instant. Clearing the milliseconds then puts firing times on whole seconds.
		GregorianCalendar now  = new GregorianCalendar();
		GregorianCalendar nextExecTime = new GregorianCalendar();
		
		nextExecTime.set(GregorianCalendar.MILLISECOND, 0);
		//first set up the timing fields
		switch(timeTriggerType) {
		case MINUTE:
			// Example: second 15 at 10:20:40 gives 10:20:15, which is earlier than now, so one
			// minute is added to make 10:21:15. At 10:20:05 the result stays 10:20:15.
			nextExecTime.set(GregorianCalendar.SECOND, getTriggerAtSecond());
			if(nextExecTime.getTimeInMillis()<now.getTimeInMillis()) {
				//already passed for this year/month/day/hour/minute 
				nextExecTime.add(GregorianCalendar.MINUTE, 1); //try again next minute
			}
			return nextExecTime.getTime();

		case HOUR:   
			nextExecTime.set(GregorianCalendar.MINUTE, getTriggerAtMinute());
			nextExecTime.set(GregorianCalendar.SECOND, getTriggerAtSecond());
			if(nextExecTime.getTimeInMillis()<now.getTimeInMillis()) {
				//already passed for this year/month/day/hour 
				nextExecTime.add(GregorianCalendar.HOUR_OF_DAY, 1); //try again next hour
			}
			return nextExecTime.getTime();

		case DAY:
			nextExecTime.set(GregorianCalendar.HOUR_OF_DAY, getTriggerAtHour());
			nextExecTime.set(GregorianCalendar.MINUTE, getTriggerAtMinute());
			nextExecTime.set(GregorianCalendar.SECOND, getTriggerAtSecond());
			// GregorianCalendar is lenient by default, so out-of-range values roll over rather
			// than throw; hour 24, for instance, lands at midnight of the next day.
			if(nextExecTime.getTimeInMillis()<now.getTimeInMillis()) {
				//already passed for this year/month/day 
				nextExecTime.add(GregorianCalendar.DAY_OF_MONTH, 1); //try again next day
			}
			return nextExecTime.getTime();

		case DAY_OF_WEEK: 			
			nextExecTime.set(GregorianCalendar.HOUR_OF_DAY, getTriggerAtHour());
			nextExecTime.set(GregorianCalendar.MINUTE, getTriggerAtMinute());
			nextExecTime.set(GregorianCalendar.SECOND, getTriggerAtSecond());
			// Adding 1 turns the Sunday-based index 0 to 6 into Calendar's SUNDAY=1 to SATURDAY=7,
			// so 4 becomes 5, THURSDAY. Setting DAY_OF_WEEK stays inside the current week, whose
			// first day depends on the default locale, so the date can fall before today.
			nextExecTime.set(GregorianCalendar.DAY_OF_WEEK, getTriggerAtDayOfWeek()+1);
			if(nextExecTime.getTimeInMillis()<now.getTimeInMillis()) {
				// Adding one WEEK_OF_MONTH moves the date forward seven days and keeps the weekday
				// and time.
				nextExecTime.add(GregorianCalendar.WEEK_OF_MONTH, 1); 
			}
			return nextExecTime.getTime();
		case MONTH: 
			nextExecTime.set(GregorianCalendar.HOUR_OF_DAY, getTriggerAtHour());
			nextExecTime.set(GregorianCalendar.MINUTE, getTriggerAtMinute());
			nextExecTime.set(GregorianCalendar.SECOND, getTriggerAtSecond());
			// The lenient calendar spills a day past the month's end into the next month, so day
			// 31 in a 30-day month gives the 1st of the following month.
			nextExecTime.set(GregorianCalendar.DAY_OF_MONTH, getTriggerAtDayOfMonth());
			if(nextExecTime.getTimeInMillis()<now.getTimeInMillis()) {
				//already passed for this month 
				nextExecTime.add(GregorianCalendar.MONTH, 1); 
			}
			return nextExecTime.getTime();
			//YEAR:
		default: 
			nextExecTime.set(GregorianCalendar.HOUR_OF_DAY, getTriggerAtHour());
			nextExecTime.set(GregorianCalendar.MINUTE, getTriggerAtMinute());
			nextExecTime.set(GregorianCalendar.SECOND, getTriggerAtSecond());
			nextExecTime.set(GregorianCalendar.DAY_OF_MONTH, getTriggerAtDayOfMonth());
			nextExecTime.set(GregorianCalendar.MONTH, getTriggerAtMonthOfYear());
			// A date already past this year moves forward one year and keeps its month, day and
			// time.
			if(nextExecTime.getTimeInMillis()<now.getTimeInMillis()) {
				nextExecTime.add(GregorianCalendar.YEAR, 1); 
			}
			return nextExecTime.getTime();
		}
	}

	/**
	 * Each check prints PASS or FAIL with its label and adds 1 to failures when it fails. Results
	 * depend on the local clock and the default time zone.
	 */
	public static void main(String[] args) throws Exception 
	{
		int failures = 0;

		// constructor arguments map to their named setters
		TimeBasedTrigger t = new TimeBasedTrigger(TimeTriggerType.YEAR, 1, 2, 3, 4, 5, 6);
		failures += check("triggerAtSecond", t.getTriggerAtSecond() == 1);
		failures += check("triggerAtMinute", t.getTriggerAtMinute() == 2);
		failures += check("triggerAtHour", t.getTriggerAtHour() == 3);
		failures += check("triggerAtDayOfWeek", t.getTriggerAtDayOfWeek() == 4);
		failures += check("triggerAtDayOfMonth", t.getTriggerAtDayOfMonth() == 5);
		failures += check("triggerAtMonthOfYear no longer copies dayOfMonth", t.getTriggerAtMonthOfYear() == 6);
		failures += check("new trigger defaults to MINUTE", new TimeBasedTrigger().getTimeTriggerType() == TimeTriggerType.MINUTE);

		// a trigger missing its type survives serialization with a working value,
		// and can immediately be scheduled
		TimeBasedTrigger stored = new TimeBasedTrigger();
		// The type is cleared before writing so that the stream stores null, and reading it back
		// runs readResolve.
		stored.setTimeTriggerType(null);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(stored);
		oos.close();
		TimeBasedTrigger back = (TimeBasedTrigger)new ObjectInputStream(
				new ByteArrayInputStream(bos.toByteArray())).readObject();
		failures += check("loaded null type is repaired", back.getTimeTriggerType() == TimeTriggerType.MINUTE);
		boolean threw = false;
		try { back.getNextTimeToExecute(); back.infoString(); }
		catch(Exception ex) { threw = true; }
		failures += check("repaired trigger can schedule", !threw);

		// a DAY trigger keeps its time of day across recomputation
		TimeBasedTrigger daily = new TimeBasedTrigger();
		daily.setTimeTriggerType(TimeTriggerType.DAY);
		daily.setTriggerAtHour(6);
		daily.setTriggerAtMinute(30);
		daily.setTriggerAtSecond(15);
		long before = System.currentTimeMillis();
		Date next = daily.getNextTimeToExecute();
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(next);
		failures += check("daily trigger keeps its hour", cal.get(java.util.Calendar.HOUR_OF_DAY) == 6);
		failures += check("daily trigger keeps its minute", cal.get(java.util.Calendar.MINUTE) == 30);
		failures += check("daily trigger keeps its second", cal.get(java.util.Calendar.SECOND) == 15);
		long delta = next.getTime() - before;
		// Allows one second of slack below the start time. The upper bound is one day plus that
		// same second.
		failures += check("daily trigger is in the future", delta > -1000);
		failures += check("daily trigger fires within a day", delta <= 24L * 60 * 60 * 1000 + 1000);

		// a MONTH trigger whose slot has passed keeps its day of month and
		// advances a month instead of drifting to a trigger time of "today"
		GregorianCalendar yesterday = new GregorianCalendar();
		yesterday.add(java.util.Calendar.DAY_OF_MONTH, -1);
		TimeBasedTrigger monthly = new TimeBasedTrigger();
		monthly.setTimeTriggerType(TimeTriggerType.MONTH);
		// Uses yesterday's day of month and clock time. When yesterday falls in the current month,
		// that slot has already passed, so the step that adds a month runs.
		monthly.setTriggerAtDayOfMonth(yesterday.get(java.util.Calendar.DAY_OF_MONTH));
		monthly.setTriggerAtHour(yesterday.get(java.util.Calendar.HOUR_OF_DAY));
		monthly.setTriggerAtMinute(yesterday.get(java.util.Calendar.MINUTE));
		monthly.setTriggerAtSecond(yesterday.get(java.util.Calendar.SECOND));
		GregorianCalendar monthNext = new GregorianCalendar();
		monthNext.setTime(monthly.getNextTimeToExecute());
		failures += check("passed monthly slot keeps its day of month",
				monthNext.get(java.util.Calendar.DAY_OF_MONTH) == yesterday.get(java.util.Calendar.DAY_OF_MONTH));
		failures += check("passed monthly slot advances a month, not a day",
				monthNext.get(java.util.Calendar.MONTH) != yesterday.get(java.util.Calendar.MONTH));

		if(failures == 0)
			System.out.println("ALL TESTS PASSED");
		else
			System.out.println(failures + " TEST(S) FAILED");
		System.exit(failures == 0 ? 0 : 1);
	}

	/**
	 * Returns 1 for a failed condition so the caller can add up the results into a failure count.
	 */
	private static int check(String label, boolean condition)
	{
		System.out.println((condition ? "  PASS  " : "  FAIL  ") + label);
		return condition ? 0 : 1;
	}
}
