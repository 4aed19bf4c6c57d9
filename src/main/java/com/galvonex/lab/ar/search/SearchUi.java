package com.galvonex.lab.ar.search;

/**
 * The interface Search UI.
 */
public interface SearchUi {

}
