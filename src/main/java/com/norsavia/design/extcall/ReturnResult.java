/*
 * Holds one named return value of an external call as a design variable. The constructor copies
 * name, type and description from the ReturnParamInfo and builds an empty variable whose class is
 * chosen by the ExtValueType. Later, updateResultValue(ReturnParameterValues) reads the value
 * stored under this name with the getter that matches the type. It passes the value to a typed
 * overload, which writes it into the variable. Each overload casts the variable, so an overload
 * works only for the types that map to its variable class.
 */
package com.norsavia.design.extcall;

import com.norsavia.common.Data;
import com.norsavia.design.DesignVariable;
import com.norsavia.design.GAppBean;
import com.norsavia.design.IMultiDimensionalDataVariable;
import com.norsavia.design.INumberMatrixVariable;
import com.norsavia.design.MultiDimensionalDataVariable;
import com.norsavia.design.NumberArrayVariable;
import com.norsavia.design.NumberMatrixVariable;
import com.norsavia.design.NumberVariable;
import com.norsavia.design.StringArrayVariable;
import com.norsavia.design.StringVariable;
import com.norsavia.extcall.ExtValueType;
import com.norsavia.extcall.ReturnParamInfo;
import com.norsavia.extcall.ReturnParameterValues;
import com.norsavia.utils.DoubleMath;

import java.io.Serializable;

import org.json.JSONArray;

public class ReturnResult implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * The fields are assigned before createResultVariable runs because it reads bean, name,
	 * valueType and description; a value type with no case makes construction throw
	 * UnsupportedOperationException.
	 */
	public ReturnResult(GAppBean call, ReturnParamInfo param)
	{
		this.bean = call;
		this.name = param.getName();
		this.valueType = param.getValueType();
		this.description = param.getDescription();
		createResultVariable();
	}
	
	GAppBean bean;
	/**
	 * Each call replaces resultVariable with a new, empty variable, dropping any value stored
	 * before. BOOLEAN, DOUBLE and LONG share one NumberVariable class, so booleans end up as
	 * numbers.
	 */
	public void createResultVariable()
	{
		switch (this.valueType)
		{
			case BOOLEAN:
			case DOUBLE:
			case LONG:
			{
				resultVariable = new NumberVariable(bean, name, description, -99999.0); //TODO: set this value depending on the type
				break;
			}
			case BOOLEAN_ARRAY:
			case DOUBLE_ARRAY:
			case LONG_ARRAY:
			case LIST_OF_DOUBLE:
			{
				resultVariable = new NumberArrayVariable(bean, name, description, new double[0]);
				break;
			}
			case OPEN_FILE_PATH:
			case SAVE_FILE_PATH:
			case SAVE_FOLDER_PATH:
			case OPEN_FOLDER_PATH:
			case STRING:
			{
				resultVariable = new StringVariable(bean, name, description, "");
				break;
			}
			case STRING_ARRAY:
			case LIST_OF_STRING:
			{
				resultVariable = new StringArrayVariable(bean, name, description, new String[0] );
				break;
			}
			case DOUBLE_MATRIX:
			case LIST_OF_DOUBLE_ARRAY:
			{
				resultVariable = new NumberMatrixVariable(bean, name, description, new Double[0][0]);
				break;
			}
			case MULTI_DIMENSIONAL_DATA:
			{
				resultVariable = new MultiDimensionalDataVariable(bean, name, description);
				break;
			}
			default:
			{
				throw new UnsupportedOperationException("Return value type is not supported");
			}
		}
	}
	
	/**
	 * Only the field changes; the existing resultVariable keeps the bean it was built with until
	 * createResultVariable runs again.
	 */
	public void setBean(GAppBean bean)
	{
		this.bean = bean;
	}

	private String name = "";
	private String description = "";
	private ExtValueType valueType;
	private DesignVariable resultVariable;
	
	public String getName()
	{
		return name;
	}
	
	public ExtValueType getValueType()
	{
		return valueType;
	}
	
	public DesignVariable getResultVariable()
	{
		return resultVariable;
	}
	
	/**
	 * True is stored as 1.0 and false as 0.0; a null Boolean throws NullPointerException on
	 * unboxing, as does a null array in the array overloads below.
	 */
	public void updateResultValue(Boolean newVal) throws Exception
	{
		((NumberVariable) resultVariable).setDoubleValue(newVal ? 1.0 : 0.0, 0); 
	}
	
	public void updateResultValue(Double newVal) throws Exception
	{
		((NumberVariable) resultVariable).setDoubleValue(newVal.doubleValue(), 0); 
	}
	
	/**
	 * The long is widened to double, so magnitudes above 2^53 can lose their lowest digits.
	 */
	public void updateResultValue(Long newVal) throws Exception
	{
		((NumberVariable) resultVariable).setDoubleValue(newVal.longValue(), 0); 
	}
	
	public void updateResultValue(Boolean[] boolArr) throws Exception
	{	
		Data[] arrayData = new Data[boolArr.length];
		for ( int i = 0; i < boolArr.length; i++ )
		{
			arrayData[i] = new Data( boolArr[i] ? 1.0 : 0.0 );
		}
		((NumberArrayVariable) resultVariable).setData(arrayData);
	}
	
	public void updateResultValue(Double[] dblArr) throws Exception
	{	
		Data[] arrayData = new Data[dblArr.length];
		for ( int i = 0; i < dblArr.length; i++ )
		{
			arrayData[i] = new Data( dblArr[i].doubleValue() );
		}
		((NumberArrayVariable) resultVariable).setData(arrayData);
	}

	public void updateResultValue(Long[] lngArr) throws Exception
	{	
		Data[] arrayData = new Data[lngArr.length];
		for ( int i = 0; i < lngArr.length; i++ )
		{
			arrayData[i] = new Data( lngArr[i].longValue() );
		}
		((NumberArrayVariable) resultVariable).setData(arrayData);
	}
	
	/**
	 * A null string is stored as an empty string with second argument 2, instead of the 0 used for
	 * a present value.
	 */
	public void updateResultValue(String str) throws Exception
	{
		if (str != null)
		{
			((StringVariable) resultVariable).setStringValue(str, 0);
		}
		else
		{
			((StringVariable) resultVariable).setStringValue("", 2);
		}
	}
	
	/**
	 * Null is stored as an empty array with second argument 2; a present array goes through the
	 * one-argument setter.
	 */
	public void updateResultValue(String[] strArr) throws Exception
	{
		if (strArr != null)
		{
		((StringArrayVariable) resultVariable).setStringValue(strArr);
		}
		else
		{
			((StringArrayVariable) resultVariable).setStringValue(new String[0], 2);
		}
	}
	
	/**
	 * All cells share one timestamp taken before the loop, and each row is sized from its own
	 * source row, so ragged input stays ragged; a null matrix becomes an empty one.
	 */
	public void updateResultValue(Double[][] dblMat) throws Exception
	{
		if (dblMat != null)
		{
			Data[][] matData = new Data[dblMat.length][];
			
			long timestamp = System.currentTimeMillis();
			
			for (int i = 0; i < matData.length; i++)
			{	
				matData[i] = new Data[dblMat[i].length];
				for (int j = 0; j < dblMat[i].length; j++)
				{
					// Example: the row {1.5, NaN} gives Data(timestamp, 1.5, 0) and then an empty
					// Data(); cells that DoubleMath.IsBad flags are also left empty.
					if (!Double.isNaN(dblMat[i][j].doubleValue()) && !DoubleMath.IsBad(dblMat[i][j]))
					{
						matData[i][j] = new Data(timestamp, dblMat[i][j].doubleValue(), 0);
					}
					else
					{
						matData[i][j] = new Data();
					}
				}
			}
			((INumberMatrixVariable) resultVariable).setData(matData);
		}
		else
		{
			((INumberMatrixVariable) resultVariable).setData(new Data[0][0]);
		}
	}
	
	public void updateResultValue(JSONArray mdData) throws Exception
	{
		((IMultiDimensionalDataVariable) resultVariable).setMultiDimensionalJsonData(mdData);
	}
	
	/**
	 * This switch covers the same types as createResultVariable, so every constructed instance
	 * reaches a case. DOUBLE_ARRAY and LIST_OF_DOUBLE share the double-array getter, and path
	 * types are read as plain strings.
	 */
	public void updateResultValue(ReturnParameterValues retVals) throws Exception
	{
		switch (this.valueType)
		{
			case BOOLEAN:
			{
				updateResultValue(retVals.getBooleanValue(name));
				break;
			}
			case DOUBLE:
			{
				updateResultValue(retVals.getDoubleValue(name));
				break;
			}
			case LONG:
			{
				updateResultValue(retVals.getLongValue(name));
				break;
			}
			case BOOLEAN_ARRAY:
			{
				updateResultValue(retVals.getBooleanArrayValue(name));
				break;
			}
			case DOUBLE_ARRAY:
			case LIST_OF_DOUBLE:
			{
				updateResultValue(retVals.getDoubleArrayValue(name));
				break;
			}
			case LONG_ARRAY:
			{
				updateResultValue(retVals.getLongArrayValue(name));
				break;
			}
			case OPEN_FILE_PATH:
			case SAVE_FILE_PATH:
			case SAVE_FOLDER_PATH:
			case OPEN_FOLDER_PATH:
			case STRING:
			{
				updateResultValue(retVals.getStringValue(name));
				break;
			}
			case STRING_ARRAY:
			case LIST_OF_STRING:
			{
				updateResultValue(retVals.getStringArrayValue(name));
				break;
			}
			case DOUBLE_MATRIX:
			case LIST_OF_DOUBLE_ARRAY:
			{
				updateResultValue(retVals.getDoubleMatrixValue(name));
				break;
			}
			case MULTI_DIMENSIONAL_DATA:
			{
				updateResultValue(retVals.getJSONAray(name));
				break;
			}
		}
	}

}
