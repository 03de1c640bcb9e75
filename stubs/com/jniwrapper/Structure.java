/*
 * Stand-in for JNIWrapper (see Parameter): a C struct of the members given to init, each at the
 * next offset that its alignment allows, the whole padded to the largest member alignment.
 */
package com.jniwrapper;

public class Structure extends Parameter {

	private Parameter[] members = new Parameter[0];

	public Structure() {
	}

	protected void init(Parameter[] members) {
		this.members = members.clone();
	}

	private static long align(long offset, int alignment) {
		return (offset + alignment - 1) / alignment * alignment;
	}

	@Override
	int getAlignment() {
		int a = 1;
		for (Parameter p : members) {
			a = Math.max(a, p.getAlignment());
		}
		return a;
	}

	/** @return the offset of each member, and the padded size as the last element */
	private long[] layout() {
		long[] offsets = new long[members.length + 1];
		long pos = 0;
		for (int i = 0; i < members.length; i++) {
			offsets[i] = align(pos, members[i].getAlignment());
			pos = offsets[i] + members[i].getLength();
		}
		offsets[members.length] = align(pos, getAlignment());
		return offsets;
	}

	@Override
	public int getLength() {
		return (int) layout()[members.length];
	}

	@Override
	void write(com.sun.jna.Pointer memory, long offset) {
		long[] offsets = layout();
		for (int i = 0; i < members.length; i++) {
			members[i].write(memory, offset + offsets[i]);
		}
	}

	@Override
	void read(com.sun.jna.Pointer memory, long offset) {
		long[] offsets = layout();
		for (int i = 0; i < members.length; i++) {
			members[i].read(memory, offset + offsets[i]);
		}
	}
}
