// Stand-in for the tool library's KVPair: a name and a value.
package com.mob.tools.network;

public class KVPair {
	public final String name;
	public final String value;

	public KVPair(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
