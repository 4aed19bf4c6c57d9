package com.galvonex.lab.augmentedreality;

/**
 * Method-free type that ServiceConfig implements and then registers with AppUtils through
 * setListener.
 */
public interface ConfigListener {

}
