/*
 * An empty abstract base type with no members or behavior of its own.
 */
package com.galvonex.lab.ar.search;

public abstract class SearchBase {
}
