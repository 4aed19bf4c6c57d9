package com.galvonex.lab.ar.util;

/**
 * Interface to be used on objects that want to receive both GPS and network location updates
 */
public interface DualLocationCallback extends LocationCallback, NetworkLocationCallback {

}
