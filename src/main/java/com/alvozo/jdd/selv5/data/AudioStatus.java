/*
 * Snapshot of an audio port's four flags (headphone plugged, audio enabled, speaker enabled,
 * beeping), stored after the shared port description is handed to PortStatus. Values are fixed at
 * construction and exposed only through getters.
 */
package com.alvozo.jdd.selv5.data;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.selv5.interfaces.IAudioStatus;

/**
 * Class AudioStatus contains status information about an audio device.
 */
public class AudioStatus extends PortStatus implements IAudioStatus {

	private final boolean headPhoneStatus;
	private final boolean audioEnabled;
	private final boolean speakerEnabled;
	private final boolean beeping;

	// CHECKSTYLE:OFF Checkstyle: Can't fix

	public AudioStatus(ESelType selType, //

			int deviceNumber, //

			ESelPortClass portClass, //

			ESelPortType portType, //

			String logicalPortName, //

			String physicalPortName, //

			String subSelName, //

			boolean newHeadPhoneStatus, //

			boolean newAudioEnabled, //

			boolean newSpeakerEnabled, //

			boolean newBeeperStatus) {

		// CHECKSTYLE:ON

		super(selType, deviceNumber, portClass, portType, logicalPortName, physicalPortName, subSelName);

		// The constructor's newBeeperStatus lands in beeping and newHeadPhoneStatus in
		// headPhoneStatus, which isBeeping and isHeadphonePlugged return.
		headPhoneStatus = newHeadPhoneStatus;
		audioEnabled = newAudioEnabled;
		speakerEnabled = newSpeakerEnabled;
		beeping = newBeeperStatus;

	}

	public boolean isAudioEnabled() {
		return audioEnabled;
	}

	public boolean isSpeakerEnabled() {
		return speakerEnabled;
	}

	public boolean isHeadphonePlugged() {
		return headPhoneStatus;
	}

	public boolean isBeeping() {
		return beeping;
	}

	@Override
	public String toString() {
		// Trace text carries only the audio-enabled and headphone flags, e.g.
		// AudioStatus[audioEnabled=true,headphone=false].
		return "AudioStatus[audioEnabled=" + this.audioEnabled + ",headphone=" + this.headPhoneStatus + "]";
	}
}
