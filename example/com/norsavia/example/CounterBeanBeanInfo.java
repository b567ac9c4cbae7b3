/*
 * Editor metadata for CounterBean: a fully transparent square icon, no customizer, no help file
 * and a fixed tooltip.
 */
package com.norsavia.example;

import com.norsavia.design.GAppBeanInfo;
import com.norsavia.design.gui.GAppBeanCustomizer;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * What an editor shows for CounterBean: a blank placeholder icon, no customizer, product 0 (free
 * for every product).
 */
public class CounterBeanBeanInfo implements GAppBeanInfo {
	@Override
	public ImageIcon getIcon(int iconType) {
		// iconType is used as both the width and the height in pixels, so it must be positive,
		// because BufferedImage rejects a zero or negative size. A new ARGB image starts fully
		// transparent.
		return new ImageIcon(new BufferedImage(iconType, iconType, BufferedImage.TYPE_INT_ARGB));
	}

	@Override
	public GAppBeanCustomizer getBeanCustomizer() {
		return null;
	}

	@Override
	public String getBeanTooltip() {
		return "Counts the cycles of its thread";
	}

	@Override
	public String getHelpFile() {
		return null;
	}
}
