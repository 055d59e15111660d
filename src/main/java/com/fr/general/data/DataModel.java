/*
 * Read-only view of tabular values, addressed by row and column index.
 */
package com.fr.general.data;

public interface DataModel {

    int getRowCount();

    Object getValueAt(int row, int column);
}
