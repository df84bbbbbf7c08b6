/*
 * Holds the fixed tag strings that TransactionData checks keys against when sorting entries.
 */
package com.s.az;

import com.visa.vac.tc.emvconverter.Utils;

import java.util.ArrayList;

/**
 * Keeps a list of well known tags 
 */
@SuppressWarnings("serial")
final class KnownTagList extends ArrayList<String>{
	
	public KnownTagList(){
		// Only this entry goes through trimLeadingZero.
		add(Utils.trimLeadingZero(Utils.shortToString((short)0xAA)));
		add(Utils.shortToString((short)0xDF01));
		add(Utils.shortToString((short)0xDF02));
		add(Utils.shortToString((short)0xDF03));	
	}
}
