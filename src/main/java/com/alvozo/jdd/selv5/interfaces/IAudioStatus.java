/*
 * Read-only audio state carried as port status, mirroring IAudio's queries without JddIoException.
 */
package com.alvozo.jdd.selv5.interfaces;

/**
 * Interface to Audio/Beeper peripheral status.
 */

public interface IAudioStatus extends IPortStatus
{
    boolean isHeadphonePlugged();

    boolean isAudioEnabled();

    boolean isSpeakerEnabled();

    boolean isBeeping();

}
