/*
 * Abstract base that adds abstract close, store, restore, clear-and-delete, column,
 * row-index-array, data-file-list and block-cleanup operations to ITabularData; it holds no state
 * and implements nothing itself.
 */
package lib.turbok.data;

import lib.turbok.common.ITabularData;

public abstract class FileUsingStore implements ITabularData {

  //******************************************************************************
  // Public methods
  //******************************************************************************
  abstract public void close ();

  abstract public boolean isPossibleToClose ();

  abstract public void clearAndDelete (boolean deleteRelatedFiles);

  abstract public void store (String filePath, boolean closeAfterStore) throws Exception;

  abstract public void restore (String fileName) throws Exception;

  abstract public Columns getColumns ();

  abstract public void setNaturalBornIndex (int[] mapIndex);

  abstract public int[] getNatualBornIndex ();

  abstract public String[] getDataFileList ();

  abstract public void cleanUpUnusedBlock ();
}
