// Working replacement, written for this project, of the maker's property change helper (their
// library can't be had): the JDK's PropertyChangeSupport.
package com.norsavia.utils;

import java.beans.PropertyChangeSupport;

public class PropertyChangeNotifier extends PropertyChangeSupport {
	private static final long serialVersionUID = 1L;

	public PropertyChangeNotifier(Object source) {
		super(source);
	}
}
