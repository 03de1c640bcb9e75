package com.alvozo.jdd.selv5.control;

import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.SelWrapper;
import com.alvozo.jdd.selv5.cscw.AsyncOpenThread;
import com.alvozo.jdd.selv5.cscw.CscW32Handler;
import com.alvozo.jdd.selv5.data.DbgOut;
import com.alvozo.jdd.selv5.data.EAudioMode;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.interfaces.IAudio;
import com.alvozo.jdd.selv5.interfaces.IPortChangedListener;
import com.alvozo.jdd.selv5.interfaces.IPortStatus;
import com.alvozo.jdd.selv5.interfaces.ISel;
import com.alvozo.jdd.selv5.interfaces.ISelPort;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the CscW32Handler (cPort) when it could be obtained; otherwise every call is sent to each
 * SEL audio port in audioPorts.
 */
public class AudioControl extends ASelControl implements IAudioControl
{
	public static final int AUDIO_MODE_AUTO = 0;
	public static final int AUDIO_MODE_SEMIAUTO = 1;
	public static final int AUDIO_MODE_MANUAL = 2;
	
	private ArrayList<IAudio> audioPorts = new ArrayList<IAudio>();
	
	private EAudioMode lastAudioMode = null;
	private int lastVolumeSpeaker = -1;
	private int lastVolumeHeadphone = -1;
	private boolean lastSpeakerEnabled = true;
	private boolean lastAudioEnabled = true;

	public AudioControl(final ISel selWrapper, final String logOrigin)
	{
		super((SelWrapper) selWrapper, logOrigin, "AudioControl", null);
		
		// Without a base device the handler is not tried at all and the SEL port path is used.
		if (device != null)
			{
			try {
				// A failed native load surfaces as an Error (ExceptionInInitializerError,
				// NoClassDefFoundError), which catch Exception would not catch, so these are
				// caught explicitly. Every failure falls back to cPort = null and the SEL port
				// path.
				cPort = CscW32Handler.getInstance();
				if(cPort != null) {
					// open CSCW32 in own thread
					new AsyncOpenThread().execute();
				}							
			}
			catch (final ExceptionInInitializerError initEx) {
				cPort = null;
				logger.fine("Can not initialize jniwrap.dll!");
			}
	        catch (final NoClassDefFoundError noClass) {
	        	cPort = null;
	            logger.fine("Can not initialize jniwrap.dll!");
	        }
	        catch (final Exception ioEx) {
	        	cPort = null;
	        }
		}

		logger.finer("AudioControl is using " + ((cPort == null) ? "SEV5-JDD" : "CSCWSEL.Dll"));
	}

	// ---------------------------------------------------------------------
	// private helper classes
	// ---------------------------------------------------------------------
	/**
	 * This class listens to all audio port events
	 */
	private class AudioListener implements IPortChangedListener
	{
		/**
		 * c'tor without parameters
		 */
		public AudioListener()
		{
		}

		/**
		 * @param status
		 */
		public void portStatusChanged(final IPortStatus status)
		{
			if(DbgOut.dbgFlag == true) {
				System.out.println(status.getLogicalPortName() + "=" + status.toString());
			}
		}
	}

	// ---------------------------------------------------------------------
	// public methods
	// ---------------------------------------------------------------------

	@Override
	protected boolean setDeviceReady() {
		logger.finer("setDeviceReady() entry");

		//
		// get all audio ports from base device
		//
		final List<ISelPort> portList = device.getPorts(ESelPortClass.AUDIO);
		for (final ISelPort port : portList) {
			// A port already known from an earlier RUNNING is not added again.
			if (!audioPorts.contains(port)) {
				audioPorts.add((IAudio)port);
				port.addEventListener(new AudioListener());
			}
		}

		// Ready even when no audio port exists. The SEL path then loops over nothing, and setters
		// return true.
		ready = true;
		logger.finer("setDeviceReady() exit, result=" + ready);
		return ready;
	}

	protected void setDeviceFailure() {
		logger.finer("setDeviceFailure() entry");
		ready = false;
		logger.finer("setDeviceFailure() exit");
	}	

	/**
	 * Adjust volume level of speaker play facility
	 *
	 * @param volume
	 * @return OK or not
	 */
	public boolean setVolumeSpeaker(final int volume) {
		// Starts as ready, so a not-ready device returns false without touching hardware. When
		// cPort is set the SEL ports are not used.
		boolean fRet = ready;
		if(isDeviceReady() == true) {
			try {
				if(cPort != null) {
					cPort.setVolumeSpeaker(volume);
				}
				else {
					// A JddIoException on one port skips the remaining ports and returns false.
					for(int j = 0; j < audioPorts.size(); j++) {
						audioPorts.get(j).setVolumeSpeaker(volume);
					}
				}
			}
			catch (final JddIoException ioEx) {
				fRet = false;
			}
		}
		return fRet;
	}

	/**
	 * Adjust volume level of headphone play facility
	 *
	 * @param volume
	 * @return OK or not
	 */
	public boolean setVolumeHeadphone(final int volume) {
		boolean fRet = ready;
		if(isDeviceReady() == true) {
			try {
				if(cPort != null) {
					cPort.setVolumeHeadphone(volume);
				}
				else {
					for(int j = 0; j < audioPorts.size(); j++) {
						audioPorts.get(j).setVolumeHeadphone(volume);
					}
				}
			}
			catch (final JddIoException ioEx) {
				fRet = false;
			}
		}
		return fRet;
	}

	/**
	 * Beep on device speaker play facility with given tone, duration & repetitions
	 *
	 * @param frequency1: Hz
	 * @param frequency2: 2nd frequency 0=none (then single beep)
	 * @param duration: ms
	 * @param pause: ms
	 * @param repetitions
	 * @return OK or not
	 */
	public boolean beep(final int frequency1, final int frequency2, final int duration, final int pause, final int repetitions) {
		boolean fRet = ready;
		if(isDeviceReady() == true) {
			try {
				if(cPort != null) {
					// On the native path the beep is turned into a SelMelody tone list and played
					// as a melody.
					final SelMelody sound = new SelMelody(frequency1, frequency2, duration, pause, repetitions);
					final SelMelody.TonePara[] paraList = new SelMelody.TonePara[sound.getNumberOfTones()];
					final List<SelMelody.TonePara> toneList = sound.getMelody();
					for(int i = 0; i < toneList.size(); i++) {
						paraList[i] = toneList.get(i);
					}
					cPort.playSound(paraList);
				}
				else {
					// A second frequency of 0 or below selects a single beep.
					if(frequency2 <= 0) {
						for(int j = 0; j < audioPorts.size(); j++) {
							audioPorts.get(j).beep(frequency1, duration, pause, repetitions);
						}
					}
					else {
						for(int j = 0; j < audioPorts.size(); j++) {
							audioPorts.get(j).doubleBeep(frequency1, frequency2, duration, pause, repetitions);
						}
					}
				}
			}
			catch (final JddIoException ioEx) {
				fRet = false;
			}
		}
		return fRet;
	}

	/**
	 * Play sound melody on device speaker play facility
	 * Synchronous till all tones/sounds are played
	 *
	 * @param sound: Melody with freq/duration/repetitions-parameter
	 * @return OK or not
	 */
	public boolean playSound(final SelMelody sound) {
		boolean fRet = ready;
		if(isDeviceReady() == true) {
			try {
				if(cPort != null) {
					final SelMelody.TonePara[] paraList = new SelMelody.TonePara[sound.getNumberOfTones()];
					final List<SelMelody.TonePara> toneList = sound.getMelody();
					for(int i = 0; i < toneList.size(); i++) {
						paraList[i] = toneList.get(i);
					}
					cPort.playSound(paraList);
				}
				else {
					final int nr_notes = sound.getNumberOfTones();

					for(int j = 0; j < audioPorts.size(); j++) {
						audioPorts.get(j).getVolumeSpeaker();
					}
					// Tones are sent one at a time with repetitions 1, and the thread sleeps
					// duration + pause after each. For example, 200 ms + 50 ms gives 250 ms per
					// tone, so the call blocks for the whole melody.
					for(int ii = 0; ii < nr_notes; ii++) {
						final SelMelody.TonePara tone = sound.getNextTone();
						if(tone.getFrequency(2) <= 0) {
							for(int j = 0; j < audioPorts.size(); j++) {
								audioPorts.get(j).beep(tone.getFrequency(1), tone.getDuration(), tone.getPause(), 1);
							}
						}
						else {
							for(int j = 0; j < audioPorts.size(); j++) {
								audioPorts.get(j).doubleBeep(tone.getFrequency(1), tone.getFrequency(2), tone.getDuration(), tone.getPause(), 1);
							}
						}
						// An interrupt restores the interrupt flag, stops playback and reports failure.
						try {
							// wait until the tone has been played
							Thread.sleep(tone.getDuration() + tone.getPause());
						}
						catch (final InterruptedException intEx) {
							Thread.currentThread().interrupt();
							fRet = false;
							break;
						}
						catch (final Exception ex) {
						}
					}
				}
			}
			catch (final JddIoException ioEx) {
				fRet = false;
			}
		}
		return fRet;
	}

	/**
	 * Play own wave file
	 *
	 * @param nameOfWaveFile: name of the wave file
	 * @param fSynchron: wait till wave end=true, or play wave and return immediatley=false
	 * @return OK or not
	 */
	public boolean playSound(final String nameOfWaveFile, final boolean fSynchron )	{
		boolean fRet = ready;
		if(isDeviceReady() == true) {
			try {
				// Without cPort no wave file is played and the result is false.
				if(cPort != null) {
					cPort.playSound(nameOfWaveFile, fSynchron);
				}
				else {
					fRet = false;
				}
			}
			catch (final JddIoException ioEx) {
				fRet = false;
			}
		}
		return fRet;
	}

	/**
	 * Enable or disable Audio device (Play facility)
	 *
	 * @param fEnable: enable=true disable=false
	 * @return OK or not
	 */
	public boolean enableAudio(final boolean fEnable) {
		boolean fRet = ready;
		if(isDeviceReady() == true) {
			try {
				if(cPort != null) {
					cPort.enableAudio(fEnable);
				}
				else {
					for(int j = 0; j < audioPorts.size(); j++) {
						if(fEnable == true) {
							audioPorts.get(j).enableAudio();
						}
						else {
							audioPorts.get(j).disableAudio();
						}
					}
				}
			}
			catch (final JddIoException ioEx) {
				fRet = false;
			}
		}
		return fRet;
	}

	/**
	 * Enable or disable local speaker play facility
	 *
	 * @param fEnable: enable=true disable=false
	 * @return OK or not
	 */
	public boolean enableSpeaker(final boolean fEnable) {
		boolean fRet = ready;
		if(isDeviceReady() == true) {
			try {
				if(cPort != null) {
					cPort.enableSpeaker(fEnable);
				}
				else {
					for(int j = 0; j < audioPorts.size(); j++) {
						if(fEnable == true) {
							audioPorts.get(j).enableSpeaker();
						}
						else {
							audioPorts.get(j).disableSpeaker();
						}
					}
				}
			}
			catch (final JddIoException ioEx) {
				fRet = false;
			}
		}
		return fRet;
	}
	
	/**
	 * Returns volume level of headphone play facility
	 *
	 * @return: volume, -1 if not available
	 */
	public int getVolumeHeadphone() {
		// The first port not answering -1 wins. The result is also -1 when not ready or on an I/O
		// error.
		int vol = -1;
		if(isDeviceReady() == true) {
			try {
				if(cPort == null) {
					for(int j = 0; j < audioPorts.size(); j++) {
						vol = audioPorts.get(j).getVolumeHeadphone();
						if(vol != -1) break;
					}
				}
				else {
					vol = cPort.getVolumeHeadphone();
				}
			}
			catch (final JddIoException ioEx) {
				vol = -1;
			}
		}
		return vol;
	}

	/**
	 * Returns Volume level of speaker play facility
	 *
	 * @return: volume, -1 if not available
	 */
	public int getVolumeSpeaker() {
		int vol = -1;
		if(isDeviceReady() == true) {
			try {
				if(cPort == null) {
					for(int j = 0; j < audioPorts.size(); j++) {
						vol = audioPorts.get(j).getVolumeSpeaker();
						if(vol != -1) break;
					}
				}
				else {
					vol = cPort.getVolumeSpeaker();
				}
			}
			catch (final JddIoException ioEx) {
				vol = -1;
			}
		}
		return vol;
	}
	
	/**
	 * Returns the information if Audio device (play facility) is enabled
	 *
	 * @return: enabled or not
	 */
	public boolean isAudioEnabled() {
		boolean fRet = false;
		if(isDeviceReady() == true) {
			try {
				if(cPort == null) {
					for(int j = 0; j < audioPorts.size(); j++) {
						// True as soon as any port reports enabled.
						fRet = audioPorts.get(j).isAudioEnabled();
						if(fRet == true) break;
					}
				}
				else {
					fRet = cPort.isAudioEnabled();
				}
			}
			catch (final JddIoException ioEx) {
				fRet = false;
			}
		}
		return fRet;
	}

	/**
	 * Returns the information if Speaker play facility is enabled
	 *
	 * @return: enabled or not
	 */
	public boolean isSpeakerEnabled() {
		boolean fRet = false;
		if(isDeviceReady() == true) {
			try {
				if(cPort == null) {
					for(int j = 0; j < audioPorts.size(); j++) {
						fRet = audioPorts.get(j).isSpeakerEnabled();
						if(fRet == true) break;
					}
				}
				else {
					fRet = cPort.isSpeakerEnabled();
				}
			}
			catch (final JddIoException ioEx) {
				fRet = false;
			}
		}
		return fRet;
	}
	
	
	/**
	 * Order: mode first, then volumes, then the enable flags. Before any saveAudioStatus the
	 * stored values are null, -1 and true. Failures of the individual setters are reported only
	 * through their ignored return values, so the result reflects readiness and runtime
	 * exceptions.
	 */
	public boolean restoreAudioStatus() {
		boolean fRet = ready;
		if(isDeviceReady() == true) {
			try {
				setAudioMode(lastAudioMode);			
				setVolumeSpeaker(lastVolumeSpeaker);
				setVolumeHeadphone(lastVolumeHeadphone);
				enableSpeaker(lastSpeakerEnabled);
				enableAudio(lastAudioEnabled);					
			}
			catch (final Exception ioEx) {
				fRet = false;
			}
		}
		return fRet;
	}

	/**
	 * The getters return -1, false or null instead of throwing, so those fallback values can be
	 * saved and later restored.
	 */
	public boolean saveAudioStatus() 
	{
		boolean fRet = ready;
		if(isDeviceReady() == true) {
			try {
				lastVolumeSpeaker = getVolumeSpeaker();
				lastVolumeHeadphone = getVolumeHeadphone();
				lastSpeakerEnabled = isSpeakerEnabled();
				lastAudioEnabled = isAudioEnabled();
				lastAudioMode = getAudioMode();					
			}
			catch (final Exception ioEx) {
				fRet = false;
			}
		}
		return fRet;
	}
	

	/**
	 * With several ports, the last port's mode is returned. The result is null when not ready or
	 * on an I/O error.
	 */
	public EAudioMode getAudioMode() {
		EAudioMode mode = null;
		if (isDeviceReady()) {
			try {
				if(cPort != null) {
					mode = cPort.getAudioMode();
				} else {
					for(int j = 0; j < audioPorts.size(); j++) {
						mode = audioPorts.get(j).getAudioMode();
					}
				}
			}
			catch (final JddIoException ioEx) {
			}
		}
		return mode;
	}

	public boolean setAudioMode(final EAudioMode mode) {
		if (isDeviceReady()) {
			try {
				if(cPort != null) {
					cPort.setAudioMode(mode);
				} else {
					for(int j = 0; j < audioPorts.size(); j++) {
						audioPorts.get(j).setAudioMode(mode);
					}
				}
			}
			catch (final JddIoException ioEx) {
				return false;
			}
		}
		// Returns true only when ready and no I/O error occurred; a not-ready device returns
		// false.
		return ready;
	}
}
