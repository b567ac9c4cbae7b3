// Working replacement, written for this project, of the maker's external-call library (it can't
// be had): the value types of call parameters and results.
package com.norsavia.extcall;

public enum ExtValueType {
	BOOLEAN,
	DOUBLE,
	LONG,
	STRING,
	BOOLEAN_ARRAY,
	DOUBLE_ARRAY,
	LONG_ARRAY,
	STRING_ARRAY,
	DOUBLE_MATRIX,
	LIST_OF_DOUBLE,
	LIST_OF_DOUBLE_ARRAY,
	LIST_OF_STRING,
	OPEN_FILE_PATH,
	SAVE_FILE_PATH,
	OPEN_FOLDER_PATH,
	SAVE_FOLDER_PATH,
	MULTI_DIMENSIONAL_DATA
}
