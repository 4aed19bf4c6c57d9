/*
 * Empty abstract base class with no members, which SearchResult extends.
 */
package com.galvonex.lab.ar.data;

public abstract class ResultBase {
}
