package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.EAudioMode;

/**
 * Interface to Audio/Beeper peripheral.
 */

public interface IAudio extends ISelPort
{
   /**
    *Check if headphone is plugged
    * @throws JddIoException
    * @return true if plugged
    */
   boolean isHeadphonePlugged() throws JddIoException;

   /**
    *Set volume of speaker
    * @param nVolume - new volume
    * @throws JddIoException
    */
   void setVolumeSpeaker(int nVolume) throws JddIoException;

   /**
    *Just store volume of speaker, use it after next device open or reset.
    * @param nVolume new volume
    * @throws JddIoException
    */
   void saveVolumeSpeaker(int nVolume) throws JddIoException;

   /**
    *Increase speaker volume
    * @param nByValue increment
    * @throws JddIoException
    */
   void increaseVolumeSpeaker(int nByValue) throws JddIoException;

   /**
    *Set volume of headphone
    * @param nVolume new volume
    * @throws JddIoException
    */
   void setVolumeHeadphone(int nVolume) throws JddIoException;

   /**
    *Just store volume of headphone, use it after next open/reset
    * @param nVolume new volume
    * @throws JddIoException
    */
   void saveVolumeHeadphone(int nVolume) throws JddIoException;

   /**
    *Increase headphone volume
    * @param nByValue increment
    * @throws JddIoException
    */
   void increaseVolumeHeadphone(int nByValue) throws JddIoException;

   /**
    *Get speaker volume
    * @throws JddIoException
    * @return volume
    */
   int getVolumeSpeaker() throws JddIoException;

   /**
    *Get headphone volume
    * @throws JddIoException
    * @return volume
    */
   int getVolumeHeadphone() throws JddIoException;

   /**
    *Enable audio
    * @throws JddIoException
    */
   void enableAudio() throws JddIoException;

   /**
    *Disable audio
    * @throws JddIoException
    */
   void disableAudio() throws JddIoException;

   /**
    *Get audio enabled state
    * @throws JddIoException
    * @return true if enabled
    */
   boolean isAudioEnabled() throws JddIoException;

   /**
    *Enable speaker
    * @throws JddIoException
    */
   void enableSpeaker() throws JddIoException;

   /**
    *Disable speaker
    * @throws JddIoException
    */
   void disableSpeaker() throws JddIoException;

   /**
    *Get speaker enabled state
    * @throws JddIoException
    * @return true if enabled
    */
   boolean isSpeakerEnabled() throws JddIoException;

   /**
    *Set audio mode
    * @param eNewAudioMode - new mode
    * @throws JddIoException
    */
   void setAudioMode(EAudioMode eNewAudioMode) throws JddIoException;

   /**
    *Get audio mode
    * @throws JddIoException
    * @return mode
    */
   EAudioMode getAudioMode() throws JddIoException;

   /**
    *Make a single beep
    * @param nFrequency in Hz
    * @param nLength in miliseconds
    * @param nVolume volume
    * @param nRepeatSequence
    * @throws JddIoException
    */
   void beep(int nFrequency, int nLength, int nVolume, int nRepeatSequence) throws JddIoException;

   /**
    *Alternate between two frequencies. 
    * @param nFrequencyA primary frequency
    * @param nFrequencyB secondary frequency
    * @param nFrequencyChangeCount - number of frequency changes
    * @param nFrequencyChangeTime - time of each frequency
    * @param nVolume volume
    * @throws JddIoException
    */
   void doubleBeep(int nFrequencyA, int nFrequencyB, int nFrequencyChangeCount, int nFrequencyChangeTime, int nVolume) throws JddIoException;

   /**
    *Cancel all beeping sequences immediately.
    * @throws JddIoException
    */
   void beeperOff() throws JddIoException;

   /**
    *Get beeper state
    * @throws JddIoException
    * @return true if stil beeping
    */
   boolean isBeeping() throws JddIoException;
};
