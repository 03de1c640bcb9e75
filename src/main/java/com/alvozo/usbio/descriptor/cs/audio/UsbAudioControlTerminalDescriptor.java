package com.alvozo.usbio.descriptor.cs.audio;

import com.alvozo.usbio.descriptor.UsbDescriptor;

/**
 * Describes an audio control terminal descriptor.
 */
public class UsbAudioControlTerminalDescriptor extends UsbAudioControlDescriptor {
	
	/**
	 * Terminal is undefined
	 */
	public static final int TERMINAL_TYPE_UNDEFINED                   = 0x100;
	
	/**
	 * Terminal is streaming (neither microphone nor speaker)
	 */
	public static final int TERMINAL_TYPE_STREAMING                   = 0x101;
	
	/**
	 * Terminal is vendor specific
	 */
	public static final int TERMINAL_TYPE_VENDOR_SPECIFIC             = 0x1FF;
	
	/**
	 * Terminal is input undefined
	 */
	public static final int TERMINAL_TYPE_INPUT_UNDEFINED             = 0x200;
	
	/**
	 * Terminal is microphone
	 */
	public static final int TERMINAL_TYPE_MICROPHONE                  = 0x201;
	
	/**
	 * Terminal is desktop microphone
	 */
	public static final int TERMINAL_TYPE_DESKTOP_MICROPHONE          = 0x202;
	
	/**
	 * Terminal is personal microphone
	 */
	public static final int TERMINAL_TYPE_PERSONAL_MICROPHONE         = 0x203;
	
	/**
	 * Terminal is omni directional microphone
	 */
	public static final int TERMINAL_TYPE_OMNI_DIRECTIONAL_MICROPHONE = 0x204;
	
	/**
	 * Terminal is microphone array
	 */
	public static final int TERMINAL_TYPE_MICROPHONE_ARRAY            = 0x205;
	
	/**
	 * Terminal is processing microphone array
	 */
	public static final int TERMINAL_TYPE_PROCESSING_MICROPHONE_ARRAY = 0x206;
	
	/**
	 * Terminal is output undefined
	 */
	public static final int TERMINAL_TYPE_OUTPUT_UNDEFINED            = 0x300;
	
	/**
	 * Terminal is speaker
	 */
	public static final int TERMINAL_TYPE_SPEAKER                     = 0x301;
	
	/**
	 * Terminal is headphones
	 */
	public static final int TERMINAL_TYPE_HEADPHONES                  = 0x302;
	
	/**
	 * Terminal is head mounted display audio
	 */
	public static final int TERMINAL_TYPE_HEAD_MOUNTED_DISPLAY_AUDIO  = 0x303;
	
	/**
	 * Terminal is desktop speaker
	 */
	public static final int TERMINAL_TYPE_DESKTOP_SPEAKER             = 0x304;
	
	/**
	 * Terminal is room speaker
	 */
	public static final int TERMINAL_TYPE_ROOM_SPEAKER                = 0x305;
	
	/**
	 * Terminal is communication speaker
	 */
	public static final int TERMINAL_TYPE_COMMUNICATION_SPEAKER       = 0x306;
	
	/**
	 * Terminal is low frequency speaker
	 */
	public static final int TERMINAL_TYPE_LOW_FREQUENCY_SPEAKER       = 0x307;
	
	/**
	 * Terminal is bidirectional undefined
	 */
	public static final int TERMINAL_TYPE_BI_DIRECTIONAL_UNDEFINED    = 0x400;
		
	/**
	 * Terminal is handset
	 */
	public static final int TERMINAL_TYPE_HANDSET                     = 0x401;
	
	/**
	 * Terminal is a headset
	 */
	public static final int TERMINAL_TYPE_HEADSET                     = 0x402;
	
	/**
	 * Terminal is a speakerphone without echo reduction
	 */
	public static final int TERMINAL_TYPE_SPEAKERPHONE_NO_ECHO_REDUCTION     = 0x403;
	
	/**
	 * Terminal is a speakerphone with echo suppression
	 */
	public static final int TERMINAL_TYPE_SPEAKERPHONE_ECHO_SUPPRESSING      = 0x404;
	
	/**
	 * Terminal is a speakerphone with echo cancellation
	 */
	public static final int TERMINAL_TYPE_SPEAKERPHONE_ECHO_CANCELING        = 0x405;
	
	/**
	 * Terminal is telephony undefined
	 */
	public static final int TERMINAL_TYPE_TELEPHONY_UNDEFINED         = 0x500;
	
	/**
	 * Terminal is a telephony phone line
	 */
	public static final int TERMINAL_TYPE_PHONE_LINE                  = 0x501;
	
	/**
	 * Terminal is a telephone
	 */
	public static final int TERMINAL_TYPE_TELEPHONE                   = 0x502;
	
	/**
	 * Terminal is a down line phone 
	 */
	public static final int TERMINAL_TYPE_DOWN_LINE_PHONE             = 0x503;
	
	/**
	 * Terminal is external undefined
	 */
	public static final int TERMINAL_TYPE_EXTERNAL_UNDEFINED          = 0x600;

	/**
	 * Terminal is a audio analog connector
	 */
	public static final int TERMINAL_TYPE_ANALOG_CONNECTOR            = 0x601;
	
	/**
	 * Terminal is a digital audio interface
	 */
	public static final int TERMINAL_TYPE_DIGITAL_AUDIO_INTERFACE     = 0x602;
	
	/**
	 * Terminal is a line connector
	 */
	public static final int TERMINAL_TYPE_LINE_CONNECTOR              = 0x603;
	
	/**
	 * Terminal is a legacy audio connector
	 */
	public static final int TERMINAL_TYPE_LEGACY_AUDIO_CONNECTOR      = 0x604;
	
	/**
	 * Terminal is a spdif interface
	 */
	public static final int TERMINAL_TYPE_SPDIF_INTERFACE             = 0x605;
	
	/**
	 * Terminal is a 1394 D/A stream
	 */
	public static final int TERMINAL_TYPE_1394_DA_STREAM              = 0x606;
	
	/**
	 * Terminal is a 1394 DV stream
	 */
	public static final int TERMINAL_TYPE_1394_DV_STREAM_SOUNDTRACK   = 0x607;
	
	
	/**
	 * Terminal is embedded undefined
	 */
	public static final int TERMINAL_TYPE_EMBEDDED_UNDEFINED          = 0x700;
	
	/**
	 * Terminal is a level calibration noise source
	 */
	public static final int TERMINAL_TYPE_LEVEL_CALIBRATION_NOISE_SOURCE = 0x701;
	
	/**
	 * Terminal is equalizer noise
	 */
	public static final int TERMINAL_TYPE_EQUALIZER_NOISE             = 0x702;
	
	/**
	 * Terminal is a cd player audio
	 */
	public static final int TERMINAL_TYPE_CD_PLAYER                   = 0x703;
	
	/**
	 * Terminal is a dat audio
	 */
	public static final int TERMINAL_TYPE_DAT                         = 0x704;
	
	/**
	 * Terminal is a dcc audio
	 */
	public static final int TERMINAL_TYPE_DCC                         = 0x705;
	
	/**
	 * Terminal is a mini disk audio
	 */
	public static final int TERMINAL_TYPE_MINI_DISK		              = 0x706;	
	
	/**
	 * Terminal is a analog tape
	 */
	public static final int TERMINAL_TYPE_ANALOG_TAPE	              = 0x707;	
	
	/**
	 * Terminal is a phonograph audio
	 */
	public static final int TERMINAL_TYPE_PHONOGRAPH      	          = 0x708;	
	
	/**
	 * Terminal is a vcr audio
	 */
	public static final int TERMINAL_TYPE_VCR_AUDIO			          = 0x709;	
	
	/**
	 * Terminal is a video disc audio
	 */
	public static final int TERMINAL_TYPE_VIDEO_DISC_AUDIO            = 0x70A;	
	
	/**
	 * Terminal is a dvd audio
	 */
	public static final int TERMINAL_TYPE_DVD_AUDIO			          = 0x70B;	
	
	/**
	 * Terminal is a tv tuner audio
	 */
	public static final int TERMINAL_TYPE_TV_TUNER_AUDIO              = 0x70C;	
	
	/**
	 * Terminal is a Satallite receiver audio
	 */
	public static final int TERMINAL_TYPE_SATALLITE_RECEIVER_AUDIO   = 0x70D;	
	
	/**
	 * Terminal is a cable tuner audio
	 */
	public static final int TERMINAL_TYPE_CABLE_TUNER_AUDIO           = 0x70E;	
	
	/**
	 * Terminal is a dss audio
	 */
	public static final int TERMINAL_TYPE_DSS_AUDIO				      = 0x70F;	
	
	/**
	 * Terminal is a radio receiver
	 */
	public static final int TERMINAL_TYPE_RADIO_RECEIVER              = 0x710;	
	
	/**
	 * Terminal is a radio transmitter
	 */
	public static final int TERMINAL_TYPE_RADIO_TRANSMITTER           = 0x711;	
	
	/**
	 * Terminal is a multi track recorder
	 */
	public static final int TERMINAL_TYPE_MULTI_TRACK_RECORDER        = 0x712;	
	
	/**
	 * Terminal is a synthesizer
	 */
	public static final int TERMINAL_TYPE_SYNTHESIZER                 = 0x713;	
	

	/**
	 * Creates object from UsbDescriptor
	 * <p>
	 * @param descriptor
	 */
	public UsbAudioControlTerminalDescriptor(UsbDescriptor descriptor) {
		// Layout shared by input and output terminals: terminal ID at offset 3, a two-byte
		// terminal type at offsets 4 and 5, and the associated terminal at offset 6. Subclasses
		// read their own fields from offset 7 on.
		super(descriptor);
	}

	/**
	 * Returns this terminals id
	 * <p>
	 * @return this terminals id
	 */
	public int getTerminalID() {
		// Read from offset 3, the same position as the unit ID in UsbAudioControlUnitDescriptor.
		// As an unsigned byte it ranges from 0 to 255.
		return getUnsignedByte(3);
	}
	
	/**
	 * Returns this terminals type
	 * <p>
	 * @return this terminals type
	 */
	public int getTerminalType() {
		// The high byte of the type selects one of the groups declared above. 0x01 covers
		// undefined, streaming and vendor specific; 0x02 is input, 0x03 output, 0x04
		// bidirectional, 0x05 telephony, 0x06 external and 0x07 embedded. A low byte of 0x00 is
		// the undefined member of each group. Example: 0x0301 is a speaker in the output group,
		// and 0x0603 is a line connector in the external group.
		return getUnsignedShort(4);
	}
	
	/**
	 * Returns a String for this terminals type
	 * <p>
	 * @return a String for this terminals type
	 */
	public String getTerminalTypeString() {
		String result="";
		// Only five of the declared types get their own text. Every other value is reported as
		// "unknown", including the group-undefined codes such as 0x200 and 0x300, while 0x100
		// alone reads "undefined". A type that needs its own name needs its own case here.
		switch (getTerminalType()) {
			case TERMINAL_TYPE_UNDEFINED:
				result = "undefined";
				break;
			case TERMINAL_TYPE_STREAMING:
				result = "streaming";
				break;
			case TERMINAL_TYPE_VENDOR_SPECIFIC:
				result = "Vendor specific";
				break;
			case TERMINAL_TYPE_MICROPHONE:
				result = "Mircophone";
				break;
			case TERMINAL_TYPE_SPEAKER:
				result = "Speaker";
				break;
			default:
				result = "unknown";
		}
		return result;
	}
	
	/**
	 * Returns this terminals associated terminal
	 * <p>
	 * @return this terminals associated terminal
	 */
	public int getAssocTerminal() {
		// Byte 6 holds the ID of the terminal paired with this one. It is read as a plain unsigned
		// byte from 0 to 255, like the terminal ID.
		return getUnsignedByte(6);
	}
	


}
