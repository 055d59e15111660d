package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

/**
 * A tree over the rows of another table data: each row has a mark, and its parent's mark in the
 * parent-mark column (-1 for none).
 */
public class RecursionTableData implements TableData {
    private final String source;
    private final int markFieldIndex;
    private final int parentMarkFieldIndex;

    public RecursionTableData(String source, int markFieldIndex, int parentMarkFieldIndex) {
        this.source = source;
        this.markFieldIndex = markFieldIndex;
        this.parentMarkFieldIndex = parentMarkFieldIndex;
    }

    public int getMarkFieldIndex() {
        return markFieldIndex;
    }

    public DataModel createDataModelWithTimeout(Calculator calculator, int timeout) throws Exception {
        // The source is looked up by name on every call; an unknown name gives null here, and the
        // call on it throws NullPointerException.
        DataModel model = DatasourceManager.getProviderInstance().getTableData(source).createDataModelWithTimeout(calculator, timeout);
        // An index of -1 means that column was not set in the settings.
        return new RecursionDataModel(model, markFieldIndex, parentMarkFieldIndex);
    }
}
