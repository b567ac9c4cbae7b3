package com.norsavia.design;

import com.norsavia.design.gui.GAppBeanCustomizer;

import javax.swing.ImageIcon;

/**
 * Design-time description of a GApp bean: its icon, customizer, tooltip and help location.
 */
public interface GAppBeanInfo {
	
	/**
	 * Pass one of these sizes to getIcon; the icon returned should have the size requested.
	 */
	public static final int ICON_SIZE_16 = 16;

	public static final int ICON_SIZE_24 = 24;

	public static final int ICON_SIZE_32 = 32;

	/**
	 * Returns the icon to display in the design associated with this GAppBean.
	 * @param iconType Icon type as specified in GApp Bean such as GAppBeanInfo.ICON_SIZE_32
	 * @return The Icon to be displayed in the design. The returned icon type should match the type requested.
	 */
	public ImageIcon getIcon(int iconType);
		
	/**
	 * Return a Customizer used to customize the design and runtime characteristics of the GAppBean.
	 * 
	 * NULL is ok - means use the default customizer (i.e. Design: edit via properties only, Live/Config view: edit by context menu)
	 * Module GAppBeans that do not have a customizer should return NULL.
	 * @return GAppBeanCustomizer that will be used in place of the default customizer for the bean.
	 */
	public GAppBeanCustomizer getBeanCustomizer();
	
	/**
	 * Returns a String containing the text that should be displayed as the tool tip for the bean. This will be displayed as the header information within the mouse over tool tip.
	 * @return Bean tool tip message.
	 */
	public String getBeanTooltip();

	/**
	 * Returns the URL as a string specifying where additional bean information can be retrieved.
	 * @return
	 */
	public String getHelpFile();
	
	/**
	 * Beans that do not override this all report 0.
	 */
	public default int getSupportedProduct() {
		return 0;
	}
	
}
