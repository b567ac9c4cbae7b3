/*
 * Base for named, typed application variables owned by a GAppBean, each holding a value and the
 * time it was last set. Type codes map to display names through the string constants, and
 * toDesignVariableType turns a name back into a code. Deserialization resets the timestamp and
 * fills in defaults, and restoreOwnerBean lets a loader reattach the owner when none was stored.
 */
package com.norsavia.design;

/**
 * This is base class for all Application Variables
 */
public abstract class DesignVariable implements java.io.Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public static final int ANY_TYPE =0; 
    public static final int NUMBER_TYPE =1; 
    public static final int STRING_TYPE =2; 
    public static final int NUMBER_ARRAY_TYPE =3; 
    public static final int STRING_ARRAY_TYPE =4; 
    public static final int NUMBER_MATRIX_TYPE =5; 
    public static final int STRING_MATRIX_TYPE =6; 
    public static final int MULTI_DIMENSIONAL_DATA_TYPE =7; 

    public static final String NUMBER_TYPE_STR ="Number"; 
    public static final String STRING_TYPE_STR ="String"; 
    public static final String NUMBER_ARRAY_TYPE_STR ="Number Array"; 
    public static final String STRING_ARRAY_TYPE_STR ="String Array"; 
    public static final String NUMBER_MATRIX_TYPE_STR ="Number Matrix"; 
    public static final String STRING_MATRIX_TYPE_STR ="String Matrix"; 
    public static final String MULTI_DIMENSIONAL_DATA_TYPE_STR ="String Matrix"; 


    /**
     * Indexed by the type codes 0 to 6.
     */
    public static final String[] TYPE_NAMES = new String[]{"", 
           NUMBER_TYPE_STR,
           STRING_TYPE_STR,
           NUMBER_ARRAY_TYPE_STR,
           STRING_ARRAY_TYPE_STR,
           NUMBER_MATRIX_TYPE_STR,
           STRING_MATRIX_TYPE_STR};

    
    protected String name;
    protected int type;
    protected String description;
    protected GAppBean ownerBean;
    protected Object value;
    protected transient long lastModified;

    /**
     * Only this constructor stamps the creation time; the named constructor leaves lastModified at
     * zero.
     */
    public DesignVariable(){
        lastModified = System.currentTimeMillis();
    }

    /**
     * Trims the name, so the name must be non-null.
     */
    public DesignVariable(GAppBean owner, String name, String description){
        ownerBean = owner;
        this.name = name.trim();
        this.description = description;
    }
    
    /**
     * Sets lastModified to zero, trims the stored name, and gives a Number variable with no value
     * the value 0.0.
     */
    private Object readResolve(){
        this.lastModified = 0;
        this.name = this.name.trim();
        if (value == null  && type == NUMBER_TYPE)
            value = 0.0;
        return this;
    }

     public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    protected void setType(int type) {
        this.type = type;
    }

    public GAppBean getOwnerBean() {
        return ownerBean;
    }

    public void setOwnerBean(GAppBean bean) {
        ownerBean = bean;
    }

    /**
     * Fills in the owner only when none is set, so this method never replaces an existing owner.
     */
    void restoreOwnerBean(GAppBean owner){
        if (this.ownerBean == null)
            this.ownerBean = owner;
    }
    
    /**
     * Builds the owner name, a dot, then the variable name, such as Timer1.count. An owner must be
     * set.
     */
    public String getUniqueName(){
        return ownerBean.getName() + "." + getName();
    }
    
    public void setDescription(String desc){
        this.description = desc;
    }
    public String getDescription(){
        return description;
    }

    /**
     * Each assignment stamps the current time, which lastModified() reports.
     */
    protected void setValue(Object value){
        this.value = value;
        this.lastModified = System.currentTimeMillis();
    }
    
    public Object getValue(){
        return value;
    }
    
    /**
     * The suffix marks dimensions: a variable named data of NUMBER_MATRIX_TYPE prints as data[][].
     */
    @Override
    public String toString() {
        // ANY_TYPE has no bracket suffix and prints as the bare name.
        switch (type) {
            case NUMBER_TYPE:
            case STRING_TYPE:
                return name;
            case NUMBER_ARRAY_TYPE:
            case STRING_ARRAY_TYPE:
                return name + "[]";
            case NUMBER_MATRIX_TYPE:
            case STRING_MATRIX_TYPE:
                return name + "[][]";
            case MULTI_DIMENSIONAL_DATA_TYPE:
                return name + "[]...[]";
            default:
                return name;
        }
    }
    
    public long lastModified(){
        return this.lastModified;
    }
    
    /**
     * Matches exact display names only. A null name throws, because a switch on a String
     * dereferences it.
     */
    public static int toDesignVariableType(String typeName) {
        
        return switch (typeName) {
            case NUMBER_TYPE_STR ->
                NUMBER_TYPE;
            case STRING_TYPE_STR ->
                STRING_TYPE;
            case NUMBER_ARRAY_TYPE_STR ->
                NUMBER_ARRAY_TYPE;
            case STRING_ARRAY_TYPE_STR ->
                STRING_ARRAY_TYPE;
            case NUMBER_MATRIX_TYPE_STR ->
                NUMBER_MATRIX_TYPE;
            case STRING_MATRIX_TYPE_STR ->
                STRING_MATRIX_TYPE;
            // Unknown names fall through to ANY_TYPE.
            default ->
                ANY_TYPE;
        };
    }
    
    
    
    
}
