// Working replacement, written for this project, of the maker's Swing helpers (their library
// can't be had).
package com.norsavia.utils.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

public final class GuiUtilities {
	private GuiUtilities() {
	}

	public static void placeItAtTheCenterOfTheScreen(Window window) {
		window.setLocationRelativeTo(null);
	}

	/** Enables or disables the component and everything inside it. */
	public static void setChildrenEnabled(Component component, boolean enabled) {
		component.setEnabled(enabled);
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				setChildrenEnabled(child, enabled);
			}
		}
	}
}
