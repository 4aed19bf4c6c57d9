/*
 * Wraps DialogHelper.handleResult in a Runnable; the helper keeps one instance as resultRunnable.
 */
package com.galvonex.lab.ar.search;

class ResultRunnable implements Runnable {
    final DialogHelper helper;

    ResultRunnable(DialogHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.handleResult();
    }
}
