/*
 * Audio operations: playing melodies, speaker and headphone volume in percent, audio mode and
 * enablement, saving and restoring audio state, and beeps. Almost every method reports success as
 * a boolean.
 */
package com.alvozo.jdd.selv5.control;

import com.alvozo.jdd.selv5.data.EAudioMode;

public interface IAudioControl {
  public boolean playSound(SelMelody melody);
  public boolean playSound(String melodyId, boolean repeat);
  public int getVolumeSpeaker();
  public int getVolumeHeadphone();
  public boolean setVolumeSpeaker(int percent);
  public boolean setVolumeHeadphone(int percent);
  public boolean setAudioMode(EAudioMode mode);
  public EAudioMode getAudioMode();
  public boolean isAudioEnabled();
  public boolean enableAudio(boolean on);
  public boolean isSpeakerEnabled();
  public boolean enableSpeaker(boolean on);
  public boolean saveAudioStatus();
  public boolean restoreAudioStatus();
  public boolean beep (int frequency, int length, int pause, int repeats, int volumeSpeaker);

}
