package com.alvozo.jdd.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * Instances of the class represent a device property that is defined to be stored at a specific position of the teamcenter configuration.
 * 
 *
 */
public class GenericDeviceDataElement implements Serializable {
	private static final long serialVersionUID = 8860892370377665524L;

	/**
	 * All four fields are transient and written by hand in writeObject, so default serialization
	 * carries none of them.
	 */
	private transient int pos;
	private transient String key;
	private transient List<String> values;
	private transient int nrBits;

	/**
	 * Constructor
	 * 
	 * @param pos
	 *            bit position of the value in the bit string
	 * @param nrBits
	 *            number of bits of the value in the bitstring
	 * @param key
	 *            the key identifying the corresponding property
	 * @param values
	 *            possible values of property in a list (order relevant)
	 */
	public GenericDeviceDataElement(int pos, int nrBits, String key, List<String> values) {
		// The values list is kept by reference and getValues returns that same list; the order of
		// its entries matters.
		this.pos = pos;
		this.nrBits = nrBits;
		this.key = key;
		this.values = values;
	}

	public int getPos() {
		return pos;
	}

	public String getKey() {
		return key;
	}

	public List<String> getValues() {
		return values;
	}

	public int getNrBits() {
		return nrBits;
	}
	
    @SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream oin) throws IOException, ClassNotFoundException {
    	// all fields are transient and read programmatically
    	oin.defaultReadObject();

    	// Reads must follow the exact order writeObject used: pos, key, values, nrBits. Changing
    	// one side alone breaks every stream written before.
    	pos = oin.readInt();
    	key = (String) oin.readObject();
    	values = (List<String>) oin.readObject();
    	nrBits = oin.readInt();
    }

    private void writeObject(ObjectOutputStream oout) throws IOException {
    	oout.defaultWriteObject();
    	
    	oout.writeInt(pos); 
    	oout.writeObject(key); 
    	oout.writeObject(values); 
    	oout.writeInt(nrBits); 
    }

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("GenericDeviceDataElement [pos=");
		builder.append(pos);
		builder.append(", key=");
		builder.append(key);
		builder.append(", values=");
		builder.append(values);
		builder.append(", nrBits=");
		builder.append(nrBits);
		builder.append("]");
		return builder.toString();
	}
    	
}
