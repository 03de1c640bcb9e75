package com.alvozo.jdd.eeprom;

import com.alvozo.jdd.exceptions.JddIoException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
 * This class contains device specific properties that need to be configurable
 * via team center.
 * Information is stored in the individual data section of the electronics eeprom 
 * (characterized by the identifier which has always the value 0x02).
 * 
 *
 */
public class GenericDeviceSpecificProperties extends ADeviceSpecificData {
	private static final long serialVersionUID = -5513959666960521791L;
	
	/**
	 * internal representation of the properties
	 */
	private transient Hashtable<String, String> properties = new Hashtable<String, String>();
		
	
	/**
	 * Constructor to instantiate the GenericDeviceSpecificProperties entity
	 * 
	 * @param props
	 *          a key map describing the device specific properties.
	 */
	public GenericDeviceSpecificProperties(Hashtable<String, String> props) {
		
		// Content starts empty here; only updateRawData fills it, so getRawBytes before that
		// returns just the header with length 0.
		super(ADeviceSpecificData.IDENTIFIER_GENERIC_DEVICE_PROPERTIES);
		
		// The table is copied, so later changes to props do not reach this object; a null props
		// throws NullPointerException.
		properties.putAll(props);
	}
	
	/**
	 * Constructor to instantiate the GenericDeviceSpecificProperties entity
	 * from individual data section
	 * 
	 * @param content
	 *          the content of the individual data section
	 * @param eepromAccess        
	 *          a valid implementation to get a valid teamcenter configuration
	 */
	public GenericDeviceSpecificProperties(byte[] content, IEepromAccess eepromAccess) {
		
		// The content is kept as raw content, so that rewriting the area keeps it.
		super(ADeviceSpecificData.IDENTIFIER_GENERIC_DEVICE_PROPERTIES, content);

		// decode the properties if the access implementation supports it
		if(eepromAccess instanceof IEepromAccessV2) {
			// Without an IEepromAccessV2 the properties stay empty.
			properties.putAll(((IEepromAccessV2)eepromAccess).getDeviceSpecificGenericProperties(content));
		}
	}

	void updateRawData(IEepromAccessV2 eepromAccess) throws JddIoException {
		// Raw content is produced by the access implementation from the properties; call this
		// before getRawBytes.
		super.content = eepromAccess.getDeviceSpecificGenericPropertyData(properties);
	}
	
	/**
	 * a map with the properties
	 * 
	 * @return a copy of the properties
	 */
	public Hashtable<String, String> getProperties() {
		Hashtable<String, String> result = new Hashtable<String, String>();
		result.putAll(properties);
		return result;
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream oin) throws IOException, ClassNotFoundException {
    	oin.defaultReadObject();    	
    	// Field initializers do not run on deserialization, so properties must be assigned here;
    	// content comes back through the superclass readObject.
    	properties = (Hashtable<String, String>) oin.readObject();
    }

    private void writeObject(ObjectOutputStream oout) throws IOException {
    	oout.defaultWriteObject();    	
    	oout.writeObject(properties);     	
    }

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("GenericDeviceSpecificProperties [");
		builder.append("properties=");
		builder.append(properties);
		builder.append("]");
		return builder.toString();
	}
		
}
