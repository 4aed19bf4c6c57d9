/*
 * Receives the file path once a captured picture has been processed.
 */
package com.galvonex.lab.augmentedreality;

public interface SavedPathCallback {
  public void onPathSaved(String path);
}
