package com.norsavia.design;

import com.norsavia.common.Data;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * NumberArrayVariable contains an array of double values which can be double primitives or defined as an array of
 * INumberVariable proxies.
 */
public class NumberArrayVariable extends DesignVariable implements INumberArrayVariable, Serializable, Cloneable {
	/**
	 * Works in one of two modes. If proxyVariables is non-null, every read and write goes to the
	 * proxies. Otherwise value holds a double[] and status holds a parallel int[] of the same
	 * length.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Contains array of NumberVariables 
	 */
	@Deprecated  // Use proxyVariables instead for runtime
	private NumberVariable[] arrayElements = null;
	
	/**
	 * Contains array of NumberVariables as instantiated at runtime
	 */
	private INumberVariable[] proxyVariables = null;
	
	/**
	 * Contains array of Statuses of DesignVariables
	 */
	protected int[] status;

	/**
	 * Used for deserialization when variables are restored from persistent storage.
	 */
	public NumberArrayVariable() {
		/* empty constructor for auto instantiation */
	}
	
	/**
	 * Constructs a NumberArrayVariable with the specified owner, name, description, and double values
	 * @param owner GAppBean object that owns this variable
	 * @param name  
	 * @param description
	 * @param value initial double values
	 */
	public NumberArrayVariable(GAppBean owner, String name, String description, double[] value) {
		super(owner, name, description); 
		if(value != null) {
			// With a null argument, value and status both stay null and getArraySize returns 0.
			this.value = new double[value.length];
			status = new int[value.length];
			for(int i=0; i<value.length; i++) {
				((double[])this.value)[i] = value[i];
				status[i] = 0;
			}
		}
		type = NUMBER_ARRAY_TYPE;
	}
		
	/**
	 * Constructs a NumberArrayVariable with the specified owner, name, description, and array of NumberVariable values
	 * @param owner
	 * @param name
	 * @param description
	 * @param vars INumberVariable[] values from Variables contained in parent GAppBean
	 */
	public NumberArrayVariable(GAppBean owner, String name, String description, INumberVariable[] vars) {
		super(owner, name, description); 
		type = NUMBER_ARRAY_TYPE;
		proxyVariables = vars;
	}

	/**
	 * Constructs a NumberArrayVariable as a clone from another
	 * @param source NumberArrayVariable that is to be copied into this variable 
	 */
	public NumberArrayVariable(NumberArrayVariable source) {
		super(source.ownerBean, source.name, source.description); 
		type = NUMBER_ARRAY_TYPE;
		// The proxy array is shared with the source, not copied, while values and statuses are
		// copied element by element.
		proxyVariables = source.proxyVariables;
		if(source.value != null) {
			double[] sourceValues = (double[])source.value;
			double[] val = new double[sourceValues.length];
			status = new int[val.length];
			for(int i=0; i<sourceValues.length; i++) {
				val[i] = sourceValues[i];
				// Assumes source.status is at least as long as source.value.
				status[i] = source.status[i];
			}
			value = val;
		}
	}
	
	/**
	 * Sets the owner bean reference on this variable and on any proxy variables
	 * that are design variables.
	 */
	@Override
    void restoreOwnerBean(GAppBean owner) {
		super.restoreOwnerBean(owner);
		
		if( proxyVariables == null )
		   return;
		
		for(INumberVariable proxy : proxyVariables) {
			if(proxy instanceof DesignVariable) {
				((DesignVariable)proxy).restoreOwnerBean(owner);
			}
		}
	}
	
	/**
	 * Converts the deprecated arrayElements form into proxyVariables after deserialization.
	 */
	private Object readResolve() {
		// Converts only when no proxies exist yet, so an object that already has proxyVariables
		// keeps them.
		if(arrayElements != null && proxyVariables == null) {
			proxyVariables = new INumberVariable[arrayElements.length];
			// The copy into INumberVariable[] works because NumberVariable implements
			// INumberVariable.
			System.arraycopy(arrayElements, 0, proxyVariables, 0, proxyVariables.length);
			arrayElements = null;
		}
		
		return this;
	}

	public Data[] getData() throws Exception{
		Data[] retval = new Data[getArraySize()];
		// One timestamp is shared by every element of the returned array.
		long time = System.currentTimeMillis();
		for(int i=0; i<retval.length; i++) {
			retval[i] = new Data(time, getDoubleValue(i), getStatus(i));
		}
		return retval;
	}

	public void setData(Data[] newValue) throws Exception{
		// Proxy-backed arrays, and value arrays of matching length, are written element by element
		// through the setters. No value array, or any other length, replaces both arrays with new
		// ones sized to newValue.
		if(proxyVariables != null || value != null && ((double[])value).length == newValue.length) {
			for(int i=0; i<newValue.length; i++) {
				// For proxies, entries past the proxy count make validateIndex throw after the
				// earlier elements are already written.
				setDoubleValue(newValue[i].getDoubleValue(), i);
				setStatus(newValue[i].getStatus(), i);
			}
		} else {
			value = new double[newValue.length];
	        status = new int[newValue.length];    
	        for(int i=0; i<newValue.length; i++) {
	            ((double[])value)[i] = newValue[i].getDoubleValue();
	            status[i] = newValue[i].getStatus();
	        }
		}
		lastModified = System.currentTimeMillis();
	}

	public Data getData(int index) throws Exception{
		return new Data(System.currentTimeMillis(), getDoubleValue(index), getStatus(index));
	}

	public int getIntValue(int index) throws Exception{
		// The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
		return (int)getDoubleValue(index);
	}

	public void setIntValue(int val, int index) throws Exception{
		setDoubleValue(val, index);
	}

	/**
	 * Only the upper bound is checked here. A negative index reaches the array access, which
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private void validateIndex(int index) throws Exception {
		if(proxyVariables != null) {
			if(index >= proxyVariables.length) {
				throw new Exception("Array index " + index + " for " + getName() + " is greater than " + (proxyVariables.length-1));
			}
		} else {
			double[] arr = (double[])value;
			if(index >= arr.length) {
				throw new Exception("Array index " + index + " for " + getName() + " is greater than " + (arr.length-1));
			}
		}
	}
	
	public double getDoubleValue(int index) throws Exception{
		validateIndex(index);
		if(proxyVariables != null) {
			return proxyVariables[index].getDoubleValue();
		} else {
			double[] arr = (double[])value;
			return arr[index];
		}
	}

	public void setDoubleValue(double val, int index) throws Exception{
		validateIndex(index);
		if(proxyVariables != null) {
			proxyVariables[index].setDoubleValue(val);
		} else {
			double[] arr = (double[])value;
			// NaN never equals itself, so a NaN value is always rewritten.
			if(arr[index] != val)
				((double[])value)[index] = val;
		}
		// lastModified is refreshed even when the stored value did not change.
		lastModified = System.currentTimeMillis();
	}
	
	public void setDoubleValue(double[] values) throws Exception {
		// Entries beyond the array size throw at the first extra index, and the earlier entries
		// stay written.
		for(int i=0; i<values.length; i++) {
			setDoubleValue(values[i], i);
		}
	}
	
	public void setDoubleValue(double[] values, int[] statuses) throws Exception {
		// Values are written before statuses, and each step refreshes lastModified.
		setDoubleValue(values);
		setStatus(statuses);
	}

	public int getArraySize(){
		if(proxyVariables != null) {
			return proxyVariables.length;
		} else if(value != null) {
			return ((double[])value).length;
		}
		
		return 0;
	}

	@Override
	public void setArraySize(int newSize) {
	   if(proxyVariables != null) {
	      // Resizing is not supported for proxy-backed arrays
	      return;
	   }
	   // A null value or status array is treated as empty.
	   double[] oldArr = value == null ? new double[0] : (double[])value;
	   int[] oldStatus = status == null ? new int[0] : status;
	   // Returns early only when both arrays already have the requested length, so a value array
	   // and status array of different lengths get resized together.
	   if(newSize == oldArr.length && newSize == oldStatus.length) {
	      return;
	   }
	   
	   double[] newArr = new double[newSize];
	   int[] newStatus = new int[newSize];
	   // Example: growing from 2 to 4 keeps slots 0 and 1 and adds slots 2 and 3 holding 0.0 with
	   // status 2. Shrinking to 1 keeps only slot 0.
	   int kept = Math.min(newSize, oldArr.length);
	   System.arraycopy(oldArr, 0, newArr, 0, kept);
	   System.arraycopy(oldStatus, 0, newStatus, 0, Math.min(kept, oldStatus.length));
	   for(int i=kept; i<newSize; i++) {
	      // New slots hold no real value, so they are marked with status 2.
	      newStatus[i] = 2;
	   }
	   value = newArr;
	   status = newStatus;
	   lastModified = System.currentTimeMillis();
	}
	
	public int[] getStatus() throws Exception {
		if(proxyVariables != null) {
			int[] retval = new int[proxyVariables.length];
			for(int i=0; i<proxyVariables.length; i++) {
				retval[i] = proxyVariables[i].getStatus();
			}
			return retval;
		} else {
			// Returns the internal array itself, so a caller that changes it changes this
			// variable's statuses.
			return status;
		}
	}

	public void setStatus(int[] status) throws Exception {
		// In proxy mode the argument needs at least one entry per proxy, and extra entries are
		// ignored. In value mode it is copied from index 0 and must not be longer than the current
		// status array. A null argument changes nothing but still refreshes lastModified.
		if(proxyVariables != null && status != null) {
			for(int i=0; i<proxyVariables.length; i++) {
				proxyVariables[i].setStatus(status[i]);
			}
		} else if(status != null){
			System.arraycopy(status, 0, this.status, 0, status.length);
		}
		lastModified = System.currentTimeMillis();
	}

	public int getStatus(int index) throws Exception {
		validateIndex(index);
		if(proxyVariables != null) {
			return proxyVariables[index].getStatus();
		} else {
			return status[index];
		}
	}

	public void setStatus(int status, int index) throws Exception {
		validateIndex(index);
		if(proxyVariables != null) {
			proxyVariables[index].setStatus(status);
		} else {
			this.status[index] = status;
		}
		lastModified = System.currentTimeMillis();
	}
	
	public static NumberArrayVariable getNumberArrayVariable(DesignVariable oldVar) {
		// oldVar's value must be a double[] or the cast throws ClassCastException. A null value
		// gives a variable with no arrays.
		return new NumberArrayVariable(
				oldVar.getOwnerBean(),
				oldVar.getName(),
				oldVar.getDescription(),
				(double[])oldVar.getValue());
	}
	
	/**
	 * Regression test for setArraySize.  Exit code 0 means all tests passed.
	 */
	public static void main(String[] args) throws Exception {
	   int failures = 0;
	   
	   // Proxy-backed array: status array must stay null
	   StubBean bean = new StubBean();
	   bean.setName("Owner");
	   NumberVariable first = new NumberVariable(bean, "A", "first", 1.0);
	   NumberVariable second = new NumberVariable(bean, "B", "second", 2.0);
	   NumberArrayVariable proxied =
	         new NumberArrayVariable(bean, "Proxied", "proxy backed", new INumberVariable[]{first, second});
	   Field statusField = NumberArrayVariable.class.getDeclaredField("status");
	   statusField.setAccessible(true);
	   failures += check("proxy array has no status array", statusField.get(proxied) == null);
	   // Resizing a proxy-backed array is ignored; statuses are still read from the proxies
	   boolean threw = false;
	   try {
	      proxied.setArraySize(5);
	   } catch(Exception ex) {
	      threw = true;
	   }
	   failures += check("resizing a proxy array does not throw", threw == false);
	   failures += check("proxy array keeps its proxied size", proxied.getArraySize() == 2);
	   failures += check("proxy statuses still readable", proxied.getStatus(0) == 0);
	   
	   // Value-backed array grows and shrinks
	   NumberArrayVariable valued =
	         new NumberArrayVariable(bean, "Valued", "value backed", new double[]{1.0, 2.0});
	   valued.setArraySize(4);
	   failures += check("grown array size", valued.getArraySize() == 4);
	   failures += check("grown array keeps values", valued.getDoubleValue(1) == 2.0);
	   failures += check("grown array marks new slots bad", valued.getStatus(3) == 2);
	   failures += check("grown array keeps old status", valued.getStatus(0) == 0);
	   valued.setArraySize(1);
	   failures += check("shrunk array size", valued.getArraySize() == 1);
	   failures += check("shrunk array keeps values", valued.getDoubleValue(0) == 1.0);
	   
	   if(failures == 0) {
	      System.out.println("ALL TESTS PASSED");
	   } else {
	      System.out.println(failures + " TEST(S) FAILED");
	   }
	   // Exits with 1 when any check fails, so a calling script can detect failure from the exit
	   // code.
	   System.exit(failures == 0 ? 0 : 1);
	}
	
	private static int check(String label, boolean condition) {
	   System.out.println((condition ? "  PASS  " : "  FAIL  ") + label);
	   return condition ? 0 : 1;
	}
	
	/**
	 * Minimal GAppBean used only by the regression test main.
	 */
	private static final class StubBean extends AbstractGAppBean {
	   private static final long serialVersionUID = 1L;
	}
}
