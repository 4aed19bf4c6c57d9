package com.galvonex.lab.ar.search;

/**
 * A parameter to append to the request. These parameters will append to URL
 * query of the request.
 */
class Param {

    public String key;

    public String value;

    /**
     * Sequence id of the entry before this one when it was set, or -1 for the first entry.
     */
    public int previous;

    /**
     * Id taken from QueryParams.sequence. It changes only when the entry is counted.
     */
    public int sequence;

    /**
     * Instantiates a new parameter with specified previous, sequence id, key and
     * its value.
     * 
     * @param previous The previous sequence id.
     * @param sequence The current sequence id.
     * @param key The key of the parameter.
     * @param value The value of specified parameter.
     */
    public Param(int previous, int sequence, String key, String value) {
        this.previous = previous;
        this.sequence = sequence;
        this.key = key;
        this.value = value;
    }

}
