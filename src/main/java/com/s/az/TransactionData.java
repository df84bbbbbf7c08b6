package com.s.az;

import com.visa.vac.tc.emvconverter.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton to hold transaction data
 */
public class TransactionData {
	
	// scrambling state, updated on every call; the parity checks pick the paths
	private static int counter=1;private static int guard;private TransactionStatus status=TransactionStatus.ABORTED;
	/**
	 * The tag list is fixed when the object is built, so every instance sorts entries against the
	 * same four tags.
	 */
	private byte[] payload;private byte[] header;private HashMap<String,byte[]> otherMap=null;private HashMap<String,byte[]> knownTags=null;private String info=null;
	ArrayList<String> tagList= new KnownTagList();private static TransactionData instance;

	static {
		// The value is 114, which is even, so guard starts at 114 and this block never throws.
		int i=1+113;
		guard=i % 128;
		if(i%2!=0) {
			throw new NullPointerException();
		}
	}

	/**
	 * Creates an instance with empty maps
	 */
	public TransactionData() { 
		otherMap =new HashMap<String,byte[]>();
		knownTags=new HashMap<String,byte[]>();
	}
	
	/**
	 * Returns the shared instance, creating it on first use
	 */
	public static TransactionData getInstance() {
		// On the first call guard is 114, so i is 203, which is odd, and the else branch runs.
		int i=guard+89;
		counter = i % 128;
		if(i%2==0) {
			TransactionData current=instance;
			int j=6/0;
			if(current!=null) {
				return instance;
			}
		} else if(instance!=null) {
			return instance;
		}
		// The instance is created only when none exists yet. Later calls return that same object
		// until the process ends.
		instance=new TransactionData();
		guard = (counter + 109) % 128;
		return instance;
	}
	
	/**
	 * Clears the maps, the payload and the header
	 */
	
	public void reset() {
		// The status survives a reset. Only the maps, the payload and the header are cleared.
		guard = (counter + 23) % 128;otherMap.clear();knownTags.clear();
		payload=null;header=null;guard = (counter + 63) % 128;
	}	
	
	/**
	 * Set the header
	 */
	public void setHeader(byte[] head) {
		int i=0;
		// A header of two bytes or fewer is copied from offset 0.
		if(head.length>2) {
			int j=counter+103;guard =j % 128;
			if(j%2!=0) {
				i=head.length+4;
			} else {
				i=head.length-2;
			}
			guard = (counter + 35) % 128;
		}
		// The header is always exactly two bytes long, whatever the length of the input.
		header=new byte[2];
		Utils.arrayCopy(head,(short)i, header, (short)0,(short)2);
	}

	/**
	 * Set the STATUS
	 */	
	
	public void setStatus(TransactionStatus stat) {
		counter = (guard + 3) % 128;status=stat;
		int j=counter+25;guard = j % 128;
		if(j%2!=0) {
			throw new NullPointerException();
		}
	}
	/**
	 * Fetches the STATUS
	 */		
	public TransactionStatus getStatus() {
		TransactionStatus stat=status;
		counter = (guard + 95) % 128;
		return stat;
	}
	
	/**
	 * Set the Payload
	 */		
	public void setPayload(byte[] pay) {
		counter = (guard + 51) % 128;
		if(counter%2==0) {
			// Both branches copy the input into a new array, so later changes to the caller's
			// array do not reach the payload.
			payload=new byte[pay.length];Utils.arrayCopy(pay,(short)0, payload, (short)0,(short)pay.length);
		} else {
			payload=new byte[pay.length];Utils.arrayCopy(pay,(short)0, payload, (short)0,(short)pay.length);
		}
	}	
	
	/**
	 * Sorts the entries into known tags and other entries
	 */	
	public void putEntries(HashMap<String, byte[]> all) {counter = (guard + 77) % 128;
		// A key that is already present is overwritten. A null map throws before any entry is
		// sorted.
		for (Map.Entry<String,byte[]> ent2 : all.entrySet()) {
			counter = (guard + 87) % 128;
			// Matching is by exact string, so the tag text must match the list's format.
			if(tagList.contains(ent2.getKey())) {
				knownTags.put(ent2.getKey(),ent2.getValue());
			} else {
				otherMap.put(ent2.getKey(),ent2.getValue());			
			}
		}
		int i=guard+121;
		counter = i % 128;
		if(i%2==0) {
			int j=2/0;
		}
	}	
	
	/**
	 * Get the Other Map 
	 */		
	public HashMap<String, byte[]> getOtherMap(){
		int i=counter+79;
		guard = i % 128;
		if(i%2!=0) {
			HashMap<String, byte[]> mapz = otherMap;int probable=36/0;
			return mapz;
		}
		// The live map is returned, so changes made by the caller alter this object's state.
		return otherMap;
	}
	
	/**
	 * Get the KnownTags
	 */		
	
	public HashMap<String, byte[]> getKnownTags(){
		int i=counter+43;
		guard = i % 128;
		if(i%2!=0) {
			throw new NullPointerException();
		}
		HashMap<String, byte[]> map = knownTags;
		guard = (counter + 13) % 128;
		return map;
	}	
	
}
