/*
 * Plain holder pairing an int key with an int order.
 */
package com.valtanor.dataprovider;

class SortEntry {
	public int key;
	public int order;	
}
