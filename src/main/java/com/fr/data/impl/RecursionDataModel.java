/*
 * Wraps another data model and passes row counts and values straight through. It adds the indexes
 * of the mark and parent-mark columns. It also finds a row's parent by prefix matching on marks,
 * for tables whose rows carry no parent mark.
 */
package com.fr.data.impl;

import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;

public class RecursionDataModel implements DataModel {
    private final DataModel model;
    private final int markField;
    private final int parentMarkField;

    public RecursionDataModel(DataModel model, int markField, int parentMarkField) {
        this.model = model;
        this.markField = markField;
        this.parentMarkField = parentMarkField;
    }

    public int getRowCount() {
        return model.getRowCount();
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(row, column);
    }

    public int getMarkField() {
        return markField;
    }

    public int getParentMarkField() {
        return parentMarkField;
    }

    /**
     * Without a parent-mark column: the mark of the row whose mark is the longest proper prefix of
     * this row's mark, or null for a root.
     */
    public String getParentValue(int row) {
        String mark = GeneralUtils.objectToString(getValueAt(row, markField));
        String parent = null;
        // Each call scans every row, so finding the parent of all n rows costs about n squared
        // value reads.
        for (int i = 0; i < getRowCount(); i++) {
            String other = GeneralUtils.objectToString(getValueAt(i, markField));
            // Empty marks are skipped, and so is the row's own mark, because it has the same
            // length. For mark "0102", rows "0" and "01" both match, and "01" wins as the longer
            // one.
            if (other.length() > 0 && other.length() < mark.length() && mark.startsWith(other)
                    && (parent == null || other.length() > parent.length())) {
                parent = other;
            }
        }
        return parent;
    }
}
