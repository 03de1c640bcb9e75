package com.alvozo.jdd.selv5;

import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.AudioStatus;
import com.alvozo.jdd.selv5.data.EAudioMode;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.PortStatus;
import com.alvozo.jdd.selv5.interfaces.IAudio;
import com.alvozo.jdd.selv5.interfaces.IPortChangedListener;
import com.alvozo.jdd.selv5.transport.EventMessage;
import com.alvozo.jdd.selv5.transport.InterSelComThread;
import com.alvozo.jdd.selv5.transport.Request;
import com.alvozo.jdd.selv5.transport.ResponseMessage;
import com.alvozo.jdd.selv5.transport.SelPort;
import com.alvozo.jdd.selv5.transport.SubSel;

import java.util.logging.Level;

/**
 * Audio port of SelV5 device.
 * 
 */
public class Audio extends SelPort implements IAudio {

	// boolean status values for audio port
	private boolean audioEnabled = false;
	private boolean speakerEnabled = false;
	private boolean headPhonePlugged = false;
	private boolean beeping = false;

	private int volumeSpeaker = 70;
	private int volumeHeadphone = 70;

	/**
	 * Constructs the Audio port.
	 * 
	 * @param selHw
	 *            The Hardware object
	 * @param objectId
	 *            The object Id
	 */
	public Audio(SubSel selHw, int objectId) {
		super(selHw, 1, objectId, ESelPortClass.AUDIO);
		// Only object 1 gets this logical name. Other object ids keep the name the base class set.
		if (objectId == 1)
			logicalPortName = "STANDARD_AUDIO_INTERFACE";
	}

	/**
	 * Gathers static port attributes and initializes the status of the port.
	 * 
	 * @exception JddIoException
	 *                On SEL communication failure
	 */
	@Override
	protected void initializeStatus() throws JddIoException {
		// Each query stores its answer in the matching cached field, so these calls fill the
		// status even though their return values are dropped.
		isAudioEnabled();
		isHeadphonePlugged();
		isSpeakerEnabled();
		isBeeping();
		// The two volume fields are the base values that increaseVolumeHeadphone and
		// increaseVolumeSpeaker add to.
		volumeHeadphone = getVolumeHeadphone();
		volumeSpeaker = getVolumeSpeaker();

		// The port counts as configured only if a SPEAKER value exists and is not "NO" in any
		// letter case. A null config or a missing key leaves it false.
		isConfigured = false;
		if (selConfig != null) {
			String speakerType = selConfig.getValue("SPEAKER");
			if (speakerType != null)
				if (0 != speakerType.compareToIgnoreCase("NO"))
					isConfigured = true;
		}

	}

	/**
	 * This overridden version of the <code>addEventListener</code> method
	 * supports registering additional status change listeners for the port.
	 * <p>
	 * As soon as this method is called the current port status is passed to
	 * the given listener, unless the listener is the SEL worker thread.
	 * 
	 * @param listener
	 *            The event listener to be added
	 */
	@Override
	public void addEventListener(IPortChangedListener listener) {
		// Adding a listener that is already registered does nothing. It gets no second
		// registration and no second status push.
		if (!statusChangedListener.contains(listener)) {
			statusChangedListener.add(listener);

			// if the listener is not the Sel Worker thread, feed it with the
			// current status.
			if (!(listener instanceof InterSelComThread)) {
				try {
					// The snapshot is built from the cached fields, not from a new device query.
					// It reflects the last initialize, refresh, query or event.
					PortStatus event = new AudioStatus(getSelType(),
							getDeviceNumber(), getPortClass(), getPortType(),
							getLogicalPortName(), getPhysicalPortName(),
							getSubSelName(), headPhonePlugged, audioEnabled,
							speakerEnabled, beeping);
					listener.portStatusChanged(event);
				} catch (Exception ex) {
					logger.log(Level.WARNING,
							toString()
									+ ": error in addEventListener for audio port! ",
							ex);
				}
			}
		}
	}

	/**
	 * Interprets the actual status change event and notifies the dispatcher
	 * thread.
	 * 
	 * @exception JddIoException
	 *                On SEL communication failure
	 */
	@Override
	protected void processEventMessage(EventMessage event)
			throws JddIoException {
		// Event method ids match the request ids of the query methods: 0x08 audio enabled, 0x09
		// speaker, 0x0A headphone, 0x11 beeping.
		switch (event.getMethodId()) {
		case (byte) 0x08:
			// AUDIO_ENABLED_EVENT
			audioEnabled = event.readBoolean();
			break;
		case (byte) 0x09:
			// SPEAKER_ENABLED_EVENT
			speakerEnabled = event.readBoolean();
			break;
		case (byte) 0x0A:
			// HEADPHONE_PLUGGED_EVENT
			headPhonePlugged = event.readBoolean();
			break;
		case (byte) 0x11:
			// BEEPING_EVENT
			beeping = event.readBoolean();
			break;
		default:
			logger.warning("Audio: ignoring unknown Audio event. id = "
					+ event.getMethodId());
			// An unknown id returns before queuing, so listeners never see a status event for it.
			return;
		} // end switch command

		// send a corresponding event
		queuePortStatusEvent(new AudioStatus(getSelType(), getDeviceNumber(),
				getPortClass(), getPortType(), getLogicalPortName(),
				getPhysicalPortName(), getSubSelName(), headPhonePlugged,
				audioEnabled, speakerEnabled, beeping));
	}

	/**
	 * Requests the current status of the port. For the Audio port this consists
	 * of the values:
	 * <ul>
	 * <li>headPhonePlugged</li>
	 * <li>audioEnabled</li>
	 * <li>speakerEnabled</li>
	 * <li>beeping</li>
	 * </ul>
	 * 
	 * @exception JddIoException
	 *                On SEL communication failure
	 */
	@Override
	public void refreshStatus() throws JddIoException {
		// Four separate device round trips. If one throws JddIoException, the fields already read
		// stay updated and no status event is queued.
		headPhonePlugged = isHeadphonePlugged();
		audioEnabled = isAudioEnabled();
		speakerEnabled = isSpeakerEnabled();
		beeping = isBeeping();

		// send status to the dispatcher thread
		queuePortStatusEvent(new AudioStatus(getSelType(), getDeviceNumber(),
				getPortClass(), getPortType(), getLogicalPortName(),
				getPhysicalPortName(), getSubSelName(), headPhonePlugged,
				audioEnabled, speakerEnabled, beeping));
	}

	/**
	 * Indicates whether a headphone is plugged in.
	 * 
	 * @return true if headphone is plugged in false if not
	 * @exception JddIoException
	 *                On SEL communication failure
	 */
	public boolean isHeadphonePlugged() throws JddIoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": isHeadphonePlugged() entry.");
		}
		ResponseMessage resp = subSel
				.invoke(createRequest((byte) 0x0A));
		headPhonePlugged = resp.readBoolean();
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": isHeadphonePlugged() exit: "
					+ headPhonePlugged + ".");
		}
		return headPhonePlugged;
	}

	/**
	 * Sets the speaker's volume.
	 * 
	 * @param volume
	 *            The desired volume from 0 to 100 (percent)
	 * @exception JddIoException
	 *                On SEL communication failure
	 */
	public void setVolumeSpeaker(int volume) throws JddIoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": setVolumeSpeaker(" + volume
					+ ") entry.");
		}
		// The range is checked before anything is sent. Any value in 0..100 fits the unsigned
		// byte, e.g. 100 is sent as 0x64.
		if (volume < 0 || volume > 100) {
			throw new IllegalArgumentException("inv volume");
		}
		Request req = createRequest((byte) 0x0E);
		req.writeUChar((byte) volume);
		subSel.invoke(req);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": setVolumeSpeaker() exit.");
		}
	}

	/**
	 * Sets the headphone volume.
	 * 
	 * @param volume
	 *            The desired volume from 0 to 100 (percent)
	 * @exception JddIoException
	 *                On SEL communication failure
	 */
	public void setVolumeHeadphone(int volume) throws JddIoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": setVolumeHeadphone(" + volume
					+ ") entry.");
		}
		if (volume < 0 || volume > 100) {
			throw new IllegalArgumentException("inv volume");
		}
		Request req = createRequest((byte) 0x0D);
		req.writeUChar((byte) volume);
		subSel.invoke(req);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": setVolumeHeadphone() exit.");
		}
	}

	/**
	 * Enables the audio and triggers AUDIO_ENABLED_EVENTs.
	 * 
	 * @exception JddIoException
	 *                On SEL communication failure
	 */
	public void enableAudio() throws JddIoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": enableAudio() entry.");
		}
		subSel.invoke(createRequest((byte) 0x0F));
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": enableAudio() exit.");
		}
	}

	/**
	 * Disables the audio and triggers AUDIO_ENABLED_EVENTs.
	 * 
	 * @exception JddIoException
	 *                On SEL communication failure
	 */
	public void disableAudio() throws JddIoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": disableAudio() entry.");
		}
		subSel.invoke(createRequest((byte) 0x10));
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": disableAudio() exit.");
		}
	}

	/**
	 * Indicates whether the audio is en- or disabled.
	 * 
	 * @return true if audio is enabled false if not
	 * @exception JddIoException
	 *                On SEL communication failure
	 */
	public boolean isAudioEnabled() throws JddIoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": isAudioEnabled() entry.");
		}
		ResponseMessage resp = subSel
				.invoke(createRequest((byte) 0x08));
		audioEnabled = resp.readBoolean();
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": isAudioEnabled() exit: " + audioEnabled
					+ ".");
		}
		return audioEnabled;
	}

	/**
	 * Enables the integrated speaker.
	 * 
	 * @exception JddIoException
	 *                On SEL communication failure
	 */
	public void enableSpeaker() throws JddIoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": enableSpeaker() entry.");
		}
		subSel.invoke(createRequest((byte) 0x05));
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": enableSpeaker() exit.");
		}
	}

	/**
	 * Disables the integrated speaker.
	 * 
	 * @exception JddIoException
	 *                On SEL communication failure
	 */
	public void disableSpeaker() throws JddIoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": disableSpeaker() entry.");
		}
		subSel.invoke(createRequest((byte) 0x04));
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": disableSpeaker() exit.");
		}
	}

	/**
	 * Indicates whether the speaker is en- or disabled.
	 * 
	 * @return true if speaker is enabled false if not
	 * @exception JddIoException
	 *                On SEL communication failure
	 */
	public boolean isSpeakerEnabled() throws JddIoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": isSpeakerEnabled() entry.");
		}
		ResponseMessage resp = subSel
				.invoke(createRequest((byte) 0x09));
		speakerEnabled = resp.readBoolean();
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": isSpeakerEnabled() exit: "
					+ speakerEnabled + ".");
		}
		return speakerEnabled;
	}

	/**
	 * Sets the speaker's behavior.
	 * 
	 * @param mode
	 *            Used mode
	 * @exception JddIoException
	 *                On SEL communication failure
	 */
	public void setAudioMode(EAudioMode mode) throws JddIoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": setAudioMode(" + mode + ") entry.");
		}
		byte fwMode;
		// The firmware codes are AUTOMATIC 0, SEMI_AUTOMATIC 1 and MANUAL 2. They must stay in
		// step with the decoding in getAudioMode. Other enum values such as NOT_AVAILABLE are
		// rejected, and a null mode throws NullPointerException at the switch.
		switch (mode) {
		case MANUAL_MODE:
			fwMode = 2;
			break;
		case AUTOMATIC_MODE:
			fwMode = 0;
			break;
		case SEMI_AUTOMATIC_MODE:
			fwMode = 1;
			break;
		default:
			throw new IllegalArgumentException("inv audio mode");
		}
		Request req = createRequest((byte) 0x0C);
		req.writeUChar(fwMode);
		subSel.invoke(req);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": setAudioMode() exit.");
		}
	}

	/**
	 * Gets the speaker's behavior.
	 * 
	 * @return current audiomode
	 * @exception JddIoException
	 *                On SEL communication failure
	 */
	public EAudioMode getAudioMode() throws JddIoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": getAudioMode() entry.");
		}
		ResponseMessage resp = subSel
				.invoke(createRequest((byte) 0x07));
		int value = resp.readUChar();
		EAudioMode mode;
		switch (value) {
		case 0:
			mode = EAudioMode.AUTOMATIC_MODE;
			break;
		case 1:
			mode = EAudioMode.SEMI_AUTOMATIC_MODE;
			break;
		case 2:
			mode = EAudioMode.MANUAL_MODE;
			break;
		// An unrecognised firmware code is logged and reported as NOT_AVAILABLE rather than
		// thrown.
		default:
			logger.warning(toString() + ": unknown firmware AUDIO_MODE value: "
					+ value);
			mode = EAudioMode.NOT_AVAILABLE;
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": getAudioMode() exit: " + mode + ".");
		}
		return mode;
	}

	/**
	 * Causes the speaker to beep a specific number of times.
	 * 
	 * @param frequency
	 *            The frequency of the beep in Hertz
	 * @param duration
	 *            The length of each beep in 1/100 s
	 * @param pause
	 *            The length of the pause between two successive beeps in 1/100
	 *            seconds
	 * @param repetitions
	 *            The number of beeps. Range 0 to 255
	 * @exception JddIoException
	 *                On SEL communication failure
	 */
	@SuppressWarnings("boxing")
	public void beep(int frequency, int duration, int pause, int repetitions)
			throws JddIoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": beep(" + frequency + "," + duration
					+ "," + pause + "," + repetitions + ") entry.");
		}

		// Each 16-bit field must lie in 0..65535. The (short) cast keeps the low 16 bits, so 40000
		// becomes the short -25536 with the same bit pattern.
		if (frequency < 0 || frequency > 65535) {
			throw new IllegalArgumentException("inv frequency");
		}

		if (duration < 0 || duration > 65535) {
			throw new IllegalArgumentException("inv duration");
		}

		if (pause < 0 || pause > 65535) {
			throw new IllegalArgumentException("inv pause");
		}

		if (repetitions < 0 || repetitions > 255) {
			throw new IllegalArgumentException("inv repetitions");
		}

		// The write order below is the request layout: frequency, duration, pause, then a one-byte
		// count. Duration and pause are in 1/100 s, so 50 means half a second.
		Request req = createRequest((byte) 0x01);
		req.writeUShort((short) frequency);
		req.writeUShort((short) duration);
		req.writeUShort((short) pause);
		req.writeUChar((byte) (repetitions & 0xFF));
		subSel.invoke(req);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": beep() exit.");
		}
	}

	/**
	 * Causes the speaker to beep twice alternating for a specific number of
	 * times.
	 * 
	 * @param frequency1
	 *            The first frequency of the double beep in Hertz
	 * @param frequency2
	 *            The second frequency of the double beep in Hertz
	 * @param duration
	 *            The length of each beep in 1/100 s
	 * @param pause
	 *            The length of the pause between two successive beeps in 1/100
	 *            seconds
	 * @param repetitions
	 *            The number of double beeps. Range 0 to 255
	 * @exception JddIoException
	 *                On SEL communication failure
	 */
	@SuppressWarnings("boxing")
	public void doubleBeep(int frequency1, int frequency2, int duration,
			int pause, int repetitions) throws JddIoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": doubleBeep(" + frequency1 + ","
					+ frequency2 + "," + duration + "," + pause + ","
					+ repetitions + ") entry.");
		}

		if (frequency1 < 0 || frequency1 > 65535) {
			throw new IllegalArgumentException("inv frequency1");
		}

		if (frequency2 < 0 || frequency2 > 65535) {
			throw new IllegalArgumentException("inv frequency2");
		}

		if (duration < 0 || duration > 65535) {
			throw new IllegalArgumentException("inv duration");
		}

		if (pause < 0 || pause > 65535) {
			throw new IllegalArgumentException("inv pause");
		}

		if (repetitions < 0 || repetitions > 255) {
			throw new IllegalArgumentException("inv repetitions");
		}

		// Same layout as beep with the second frequency inserted after the first.
		Request req = createRequest((byte) 0x02);
		req.writeUShort((short) frequency1);
		req.writeUShort((short) frequency2);
		req.writeUShort((short) duration);
		req.writeUShort((short) pause);
		req.writeUChar((byte) (repetitions & 0xFF));
		subSel.invoke(req);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": doubleBeep() exit.");
		}
	}

	/**
	 * Turns off a beep which has been initiated with the beep() method being
	 * called with multiple repetitions.
	 * 
	 * @exception JddIoException
	 *                On SEL communication failure
	 */
	public void beeperOff() throws JddIoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": beeperOff() entry.");
		}
		subSel.invoke(createRequest((byte) 0x03));
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": beeperOff() exit.");
		}
	}

	/**
	 * Retrieves the current state of the beeper.
	 * 
	 * @return true if the 'Beeper' is on false if the beep statement (such as a
	 *         finished beep or single shot beep) has ended
	 * @exception JddIoException
	 *                On SEL communication failure
	 */
	@Deprecated
	public boolean isBeeping() throws JddIoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": isBeeping() entry.");
		}
		ResponseMessage resp = subSel
				.invoke(createRequest((byte) 0x11));
		beeping = resp.readBoolean();
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": isBeeping() exit: " + beeping + ".");
		}
		return beeping;
	}

	public void increaseVolumeHeadphone(int diff) throws JddIoException {
		int volume = volumeHeadphone + diff;
		// A sum above 100 wraps to 0, e.g. 95 + 10 gives 0, not 100.
		volume = volume > 100 ? 0 : volume;
		setVolumeHeadphone(volume);
		// saveVolumeHeadphone applies the volume itself as well before sending its save request.
		saveVolumeHeadphone(volume);
		volumeHeadphone = volume;
	}

	public void increaseVolumeSpeaker(int diff) throws JddIoException {
		int volume = volumeSpeaker + diff;
		volume = volume > 100 ? 0 : volume;
		// saveVolumeSpeaker sets the live volume first, so this single call both applies and saves
		// it.
		saveVolumeSpeaker(volume);
		volumeSpeaker = volume;
	}

	/**
	 * Gets the headphone's volume.
	 * 
	 * @return actual headphone volume in % (0-100)
	 * @exception JddIoException
	 *                On SEL communication failure
	 */
	public int getVolumeHeadphone() throws JddIoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": getVulumeSpeaker() entry.");
		}
		ResponseMessage resp = subSel
				.invoke(createRequest((byte) 18));
		// The unsigned byte read here becomes the cached base for increaseVolumeHeadphone.
		volumeHeadphone = resp.readUChar();
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": saveVolumeHeadphone() exit.");
		}
		return volumeHeadphone;
	}

	/**
	 * Gets the speaker's volume.
	 * 
	 * @return actual speaker volume in % (0 to 100)
	 * @exception JddIoException
	 *                On SEL communication failure
	 */
	public int getVolumeSpeaker() throws JddIoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": getVulumeSpeaker() entry.");
		}
		ResponseMessage resp = subSel
				.invoke(createRequest((byte) 19));
		// The unsigned byte read here becomes the cached base for increaseVolumeSpeaker.
		volumeSpeaker = resp.readUChar();
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": saveVolumeHeadphone() exit.");
		}
		return volumeSpeaker;
	}

	/**
	 * Saves the headphone's volume.
	 * 
	 * @param volume
	 *            Actual volume in % (0 to 100)
	 * @exception JddIoException
	 *                On SEL communication failure
	 */
	public void saveVolumeHeadphone(int volume) throws JddIoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": saveVolumeHeadphone(" + volume
					+ ") entry.");
		}
		// Validation comes first, so an out-of-range value sends neither the set request nor the
		// save request.
		if (volume < 0 || volume > 100) {
			throw new IllegalArgumentException("inv volume");
		}
		// The volume is applied first. If this throws, request 20 is never sent.
		setVolumeHeadphone(volume);
		Request req = createRequest((byte) 20);
		req.writeUChar((byte) volume);
		subSel.invoke(req);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": saveVolumeHeadphone() exit.");
		}
	}

	/**
	 * Saves the speaker's volume.
	 * 
	 * @param volume
	 *            Actual volume in % (0 to 100)
	 * @exception JddIoException
	 *                On SEL communication failure
	 */
	public void saveVolumeSpeaker(int volume) throws JddIoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": saveVolumeSpeaker(" + volume
					+ ") entry.");
		}

		if (volume < 0 || volume > 100) {
			throw new IllegalArgumentException("invalid volume");
		}

		// The volume is applied first. If this throws, request 21 is never sent.
		setVolumeSpeaker(volume);
		Request req = createRequest((byte) 21);
		req.writeUChar((byte) volume);
		subSel.invoke(req);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": saveVolumeSpeaker() exit.");
		}
	}
}
