/*
 * Returns a fixed two-byte array, updating a static guard from counter.
 */
package com.s.az;

public class StaticData {
	private static int counter=0;
	private static int guard=9%128;
	static private final byte[] DATA={(byte)0x02,(byte)0x20};
	
	/**
	 * Returns fixed data 
	 */
	public static byte[] getData() {
		byte[] data=DATA;
		// Counter stays 0, so i is 93, which is odd.
		int i=counter+93;
		guard = i % 128;
		if(i%2==0) {
			throw new NullPointerException();
		}
		return data;
	}
}
