/*
 * Produces the rows of a table data as a data model, given a calculator and a timeout.
 */
package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

public interface TableData {

    DataModel createDataModelWithTimeout(Calculator calculator, int timeout) throws Exception;
}
