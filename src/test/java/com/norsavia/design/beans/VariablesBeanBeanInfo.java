/*
 * Gives every test bean the same bean info: a blank icon, no customizer, a fixed tooltip and no
 * help file.
 */
package com.norsavia.design.beans;

import com.norsavia.design.GAppBeanInfo;
import com.norsavia.design.gui.GAppBeanCustomizer;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * BeanInfo of the test beans: a blank icon, no customizer, product 0.
 */
public class VariablesBeanBeanInfo implements GAppBeanInfo {
    @Override
    public ImageIcon getIcon(int iconType) {
        // iconType is used as both width and height in pixels, so it must be positive or
        // BufferedImage throws.
        return new ImageIcon(new BufferedImage(iconType, iconType, BufferedImage.TYPE_INT_ARGB));
    }

    @Override
    public GAppBeanCustomizer getBeanCustomizer() {
        return null;
    }

    @Override
    public String getBeanTooltip() {
        return "test bean";
    }

    @Override
    public String getHelpFile() {
        return null;
    }
}
