/*
 * Wraps a GAppBean instance as a placeable design node. It creates the bean by class name, checks
 * the product license against the matching BeanInfo class, and tracks the bean's icon, sheet and
 * screen position. Its bounds grow with the number of trigger ports, and each move recomputes
 * where every input and output port sits on the left and right edges. Configuration checks run on
 * a background executor and report through setErrors, which schedules a GUI refresh on the Swing
 * event thread.
 */
package com.norsavia.design;

import com.norsavia.design.gui.DesignComponentGUI;
import com.norsavia.design.gui.DesignElementGUI;
import com.norsavia.memdb.client.LicenseInfo;
import com.norsavia.utils.BackgroundTaskExecutor;
import com.norsavia.utils.GriffinLogger;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class DesignComponent extends DesignElement implements java.io.Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    
    private GAppBean gAppBean = null;
    private static final int ICON_SIZE = 24;
    private DesignSheet sheet = null;
    public transient ImageIcon icon;
    private transient DesignComponentGUI guiElement = null;
    
    /**
     * Needs both the bean class and a class of the same name with a BeanInfo suffix. A supported
     * product of zero passes for any license; any other value must equal the current product id,
     * or construction fails. Trigger starters also receive the default thread name.
     */
    public DesignComponent(String beanClassName, String name, String defaultThreadName) throws Exception {
        GAppBean bean;
        GAppBeanInfo beanInfo;
        bean = (GAppBean)Class.forName(beanClassName).newInstance();
        beanInfo = (GAppBeanInfo)Class.forName(beanClassName + "BeanInfo").newInstance();
        // 0 means the component is available for every product
        if (beanInfo.getSupportedProduct() != 0 && beanInfo.getSupportedProduct() != LicenseInfo.getLicenseInfo().getProductId()){
            throw new Exception("License doesn't allow using " + beanClassName + " component.");
        }
        bean.setName(name);
        this.setGAppBean(bean);
        if (bean instanceof TriggerStarter ts){
            ts.setThreadName(defaultThreadName);
        }        
    }
    /**
     * Skips the license check and icon loading; getIcon loads the icon later on demand.
     */
    DesignComponent(GAppBean bean){
        gAppBean = bean;
    }


    private Object readResolve(){
        if (guiLocation.x < 0) guiLocation.x =0;
        if (guiLocation.y < 0) guiLocation.y =0;
        return this;
    }
    
    public DesignElementGUI getGUI(){
        if (guiElement == null){
            guiElement = new DesignComponentGUI(this, getGuiBounds());
        }
        return guiElement;
    }

    public void updateGUI(){
        if (guiElement != null){
            guiElement.setBounds(getGuiBounds());
            guiElement.notifyGUIUpdate();
        }
    }
    
    public DesignSheet getSheet() {
        return sheet;
    }

    public void setSheet(DesignSheet sheet) {
        this.sheet = sheet;
    }

    
 

    
    public GAppBean getGAppBean() {
        return gAppBean;
    }

    public void setGAppBean(GAppBean bean) throws Exception {
        gAppBean = bean;
        loadIcon();
    }

    public String getName(){
        return gAppBean.getName();
    }

    public int getIconSize() {
        return ICON_SIZE;
    }



    public ImageIcon getIcon() throws Exception{
        if (icon == null)
            loadIcon();
        return icon;
    }

    private void loadIcon() throws Exception{
        // Instantiates the bean's BeanInfo class by naming convention on every call and takes an
        // icon of ICON_SIZE from it.
        GAppBeanInfo beanInfo = (GAppBeanInfo)Class.forName(gAppBean.getClass().getName() + "BeanInfo").newInstance();
        icon = beanInfo.getIcon(ICON_SIZE);
       
    }
    
    public String getSummary(){
        return gAppBean.getSummary();
    }


    
    public int getSupportedProduct() throws Exception{
        GAppBeanInfo beanInfo = (GAppBeanInfo)Class.forName(gAppBean.getClass().getName() + "BeanInfo").newInstance();
        return  beanInfo.getSupportedProduct() ;
    }

    
    
    /**
     * These are transient, so a deserialized component starts unchecked. They are volatile because
     * the background check writes them and the Swing thread reads them.
     */
    private transient volatile boolean hasErrors = false;
    private transient volatile boolean hasWarnings = false;
    private transient volatile boolean configurationChecked = false;


    public boolean hasErrors(){
        return hasErrors;
    }
    
    
    public boolean isConfigurationChecked() {
        return configurationChecked;
    }

    public boolean hasWarnings() {
        return hasWarnings;
    }

    public void setWarnings(boolean val) {
        boolean oldVal = this.hasWarnings;
        this.hasWarnings = val;
        if (oldVal != hasWarnings)
            SwingUtilities.invokeLater(this::updateGUI);
    }

    /**
     * Marks the component as checked and repaints when the error state flips or on the first
     * check, so the first result is shown even when it reports no error.
     */
    public void setErrors(boolean val) {
        boolean oldVal = this.hasErrors;
        boolean wasChecked = this.configurationChecked;
        this.hasErrors = val;
        this.configurationChecked = true;

        if ((oldVal != hasErrors) || !wasChecked)
            SwingUtilities.invokeLater(this::updateGUI);
    }
    
    public void checkConfiguration(){
        BackgroundTaskExecutor.getInstance().execute(this::checkConfigurationNow);
    }
    
    /**
     * Called by checkConfiguration on the executor thread. The error flag is the inverse of the
     * bean's isConfigured result.
     */
    void checkConfigurationNow(){
        try {
            setErrors(!gAppBean.isConfigured()); 
        } catch (Exception ex) {
            GriffinLogger.error("Error in validating component " + getName(), ex);
            // A check that fails counts as an error.
            setErrors(true);
        } 
    }
    
    public void designChanged(DesignChangeEvent evt){
       gAppBean.designChanged(evt);
    }
    

    
    
    /**
     * With ICON_SIZE 24 this yields 28. A size of 16 would give 20, and any other size gives 36.
     */
    public int getIconWidth(){
        switch(ICON_SIZE){
            case 16:return 20 ;
            case 24:return 28 ;
        }        
        return 36;
    }
    
    public int getIconHeight(){
        switch(ICON_SIZE){
            case 16:return 20 ;
            case 24:return 28 ;
        }        
        return 36;
    }
    

    
    /**
     * Get Gui Depiction bounds.
     */
    public Rectangle getGuiBounds(){
        // The base box is the icon size plus 12 each way, so 40 by 40 for a 28 icon. Each port
        // beyond two on the busier side adds 14 to the height, so 4 inputs and 1 output give 40 by
        // 68.
        Rectangle bounds =  new Rectangle(guiLocation, new Dimension(getIconWidth() + 12, getIconHeight() + 12));
        int maxPorts = Math.max(getGAppBean().getTriggerInputs().length, getGAppBean().getTriggerOutputs().length);
        if (maxPorts > 2){
            bounds.height += (maxPorts - 2) * 14;
        }
        return bounds;
    }

    @Override
    public void setGuiLocation(Point location) {
        super.setGuiLocation(location);
        updatePortPositions();
        if (null != guiElement) guiElement.setLocation(location);
    }

    /**
     * Divides the height minus 14 evenly among the ports on each side and centres each port in its
     * slot, offset by 7. For height 40 and two inputs the step is 13, so the ports sit 13 and 26
     * below the top. Inputs go on the left edge and outputs on the right edge.
     */
    void updatePortPositions(){
        TriggerInput[] inPorts = getGAppBean().getTriggerInputs();
        TriggerOutput[] outPorts = getGAppBean().getTriggerOutputs();

        Rectangle bounds = getGuiBounds();

        int compoHeight = bounds.height;

        if (inPorts != null && inPorts.length > 0){
            int yinc = (compoHeight - 14) / inPorts.length;
            for (int i = 0; i < inPorts.length; i++) {
                int ypos = (yinc * i) + yinc/2 + 7;
                inPorts[i].setPortLocation(new Point(bounds.x , bounds.y + ypos));
            }
        }

        if (outPorts != null && outPorts.length > 0){
            int yinc = (compoHeight - 14) / outPorts.length;
            for (int i = 0; i < outPorts.length; i++) {
                int ypos = (yinc * i) + yinc/2 + 7 ;
                outPorts[i].setPortLocation(new Point(bounds.x + bounds.width , bounds.y +  ypos));
            }
        }
        
    }
    @Override
    public String[] getSearchKeywords() {
        return gAppBean.getSearchKeywords();
    }
    
}
