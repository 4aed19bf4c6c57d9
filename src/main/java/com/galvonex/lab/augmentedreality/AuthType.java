/*
 * Authentication level AppUtils.init records, depending on which XOR seed matched.
 */
package com.galvonex.lab.augmentedreality;

public enum AuthType {
	BASIC_TYPE, ADVANCED_TYPE
}
