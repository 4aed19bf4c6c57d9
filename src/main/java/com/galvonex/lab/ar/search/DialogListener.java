package com.galvonex.lab.ar.search;

/**
 * The listener interface for receiving dialog events.
 */
public interface DialogListener {

    /**
     * Called when dialog is done.
     * 
     * @return true, if successful
     */
    public boolean onDialogDone();

}
