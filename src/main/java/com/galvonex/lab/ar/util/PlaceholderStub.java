/*
 * Declares an empty package-private class with no members.
 */
package com.galvonex.lab.ar.util;

class PlaceholderStub {}
