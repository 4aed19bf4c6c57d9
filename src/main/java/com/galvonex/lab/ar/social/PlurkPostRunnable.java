package com.galvonex.lab.ar.social;

class PlurkPostRunnable implements Runnable {

    final PlurkTokenListener owner;

    PlurkPostRunnable(PlurkTokenListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        com.a.a.q.c();
    }

}
