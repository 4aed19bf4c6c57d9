/*
 * Declares a package-private class that has no fields or methods.
 */
package com.galvonex.lab.ar.social;

class PlurkEmptyHolder {
}
