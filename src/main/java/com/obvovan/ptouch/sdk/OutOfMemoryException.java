package com.obvovan.ptouch.sdk;

/**
 * The exception class for when new memory areas cannot be allocated.
 *
 */
public class OutOfMemoryException extends Exception {

	/** Unique serial ID */
	private static final long serialVersionUID = -6517805820984731940L;

}
