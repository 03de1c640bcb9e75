/*
 * Builds and hands out an ordered queue of tone entries for a sound player. Every constructor
 * empties the list. All but the no-argument one then fill it: with one tone, with one
 * two-frequency tone that has repetitions, or with a predefined sound chosen by one of the integer
 * constants and built from the fixed frequency tables. addTone appends more entries, and
 * getNextTone removes them front first until it returns null. Each entry is a TonePara holding two
 * frequencies, a duration, a pause and a repetition count.
 */
package com.alvozo.jdd.selv5.control;

import java.util.ArrayList;

public class SelMelody {
	
	/**
	 * Sound codes for the int constructor. Any other value falls to the default case and yields a
	 * single one-unit tone.
	 */
	public static final int ERROR = 1;
	public static final int WARNING = 2;
	public static final int CONNECT = 3;
	public static final int DISCONNECT = 4;
	public static final int RING = 5;
	public static final int TONLEITER = 6;
	public static final int TRARA = 7;
	public static final int TUETTEUE = 8;
	public static final int HUIHUI = 9;
	public static final int COVER_OPENED = 10;
	public static final int COVER_CLOSED = 11;

	/**
	 * The largest predefined sound, HUIHUI with 189 entries, stays under this initial capacity of
	 * 250.
	 */
	private final ArrayList<TonePara> _melody = new ArrayList<TonePara>(250);
	/**
	 * Only the predefined sounds read these tables, picking frequencies by index or looping over a
	 * whole array. Reordering or resizing an array changes every sound that uses it, and c3 has
	 * one entry fewer than c2 and c4.
	 */
	private final int[] c1 =  {261,293,329,349,392,440,493,552};
	private final int[] c1s = {277,311,369,415,466};
	private final int[] c2 =  {523,587,659,698,783,880,987,1105};
	private final int[] c3 =  {1046,1174,1318,1396,1567,1760,1972};
	private final int[] c4 =  {2093,2349,2637,2793,3129,3504,3925,4396};
	private final int[] c4s = {2217,2489};

	public SelMelody() {
		_melody.clear();
	}
	
	public SelMelody(final int frequency, final int duration, final int pause) {
		_melody.clear();
		addTone(frequency, 0, duration, pause, 1);
	}
	
	public SelMelody(final int frequency, final int frequency2, final int duration, final int pause, final int repetitions) {
		_melody.clear();
		addTone(frequency, frequency2, duration, pause, repetitions);
	}
	
	public SelMelody(final int predefinedSound) {
		_melody.clear(); 
		
		switch (predefinedSound) {
		case ERROR:
			addTone(c2[1], 500, 100);	// D error	
			addTone(c2[1], 500, 100);	// D error
			addTone(c2[1], 500, 100);	// D error
			break;
		case WARNING:
			// C6-Hz und E6-Hz fuer 20ms, danach je 50ms
			addTone(c3[0], c3[2], 20, 0, 1);
			// After the opening two-frequency tone, four single tones rise from c2[3] to c2[6]
			// with no pause.
			addTone(c2[3], 50, 0);
			addTone(c2[4], 50, 0);
			addTone(c2[5], 50, 0);
			addTone(c2[6], 50, 0);
			break;
		case CONNECT:
			// c2 und c3 aufwaerts, je 40ms
			for (int frequ:c2) {
				// The second frequency is always 100 above the first, e.g. 523 pairs with 623,
				// giving 8 + 7 = 15 entries.
				addTone(frequ, frequ + 100, 40, 0, 1);
			}
			for (int frequ:c3) {
				addTone(frequ, frequ + 100, 40, 0, 1);
			}
			break;
		case DISCONNECT:
			// c3 und c2 abwaerts, je 40ms
			for (int i = c3.length - 1; i >= 0; i--) {
				addTone(c3[i], c3[i] + 100, 40, 0, 1);
			}
			for (int i = c2.length - 1; i >= 0; i--) {
					addTone(c2[i], c2[i] + 100, 40, 0, 1);
			}
			// A final tone of twice the length on c2[0] ends the descent, for 16 entries in all.
			addTone(c2[0], c2[0] + 100, 80, 0, 1);
			break;
		case RING:
			// C6-Hz und E6-Hz fuer 30ms, nach je 30 Toenen 1800ms Pause
			for (int i = 0; i <= 93; i++) {
				addTone(c3[0], c3[2], 30, 0, 1);
				// For i = 30, 60 and 90, an extra entry with an 1800 pause follows that pass's
				// tone. This places the long gap after entries 32, 64 and 96 and gives 94 + 3 = 97
				// entries.
				if (i > 0 && i % 30 == 0) {
					addTone(c3[0], c3[2], 30, 1800, 1);
				}
			}
			break;
		case TONLEITER:
			// c1 aufwaerts, je 350ms mit 50ms Pause
			for (int frequ:c1) {
				addTone(frequ, 350, 50);
			}
			break;
		case TRARA:
			addTone(c1[1], c1s[1], 260,0 , 1);
			addTone(c1[5], c1s[4], 560, 200, 1);
			addTone(c1[1], c1s[1], 260,0 , 1);
			addTone(c1[5], c1s[4], 560, 200, 1);
			addTone(c1[1], c1s[1], 260,0 , 1);
			addTone(c1[5], c1s[4], 550, 200, 1);
			break;
		case TUETTEUE:
			addTone(c2[0], 500, 0);
			addTone(c2[3], 500, 0);
			addTone(c2[0], 550, 0);
			addTone(c2[3], 500, 0);
			addTone(c2[0], 500, 0);
			addTone(c2[3], 500, 0);
			break;
		case HUIHUI:
			// Each round climbs c1 to c4 (31 entries), descends c4 to c1 (31 entries), then adds
			// one separator entry. Three rounds therefore give 3 × 63 = 189 entries.
			for (int j = 0; j < 3; j++) {
				for (int frequ : c1)
					addTone(frequ, 6, 0);
				for (int frequ : c2)
					addTone(frequ, 7, 0);
				for (int frequ : c3)
					addTone(frequ, 8, 0);
				for (int frequ : c4)
					addTone(frequ, 9, 0);
				for (int i = c4.length - 1; i >= 0; i--) {
					addTone(c4[i], 6, 0);
				}
				for (int i = c3.length - 1; i >= 0; i--) {
					addTone(c3[i], 7, 0);
				}
				for (int i = c2.length - 1; i >= 0; i--) {
					addTone(c2[i], 8, 0);
				}
				for (int i = c1.length - 1; i >= 0; i--) {
					addTone(c1[i], 9, 0);
				}
				// Zero frequency and zero duration, so this entry only contributes the 200 pause
				// between rounds.
				addTone(0, 0, 200);
			}
			break;
		case COVER_OPENED:
			// COVER_OPENED plays c2[4], c2[2], c1[5] with growing durations. COVER_CLOSED uses the
			// same three frequencies in reverse order.
			addTone(c2[4], 0, 50, 0, 1);
			addTone(c2[2], 0, 100, 1, 1);
			addTone(c1[5], 0, 200, 10, 1);
			break;
		case COVER_CLOSED:
			addTone(c1[5], 0, 50, 0, 1);
			addTone(c2[2], 0, 100, 1, 1);
			addTone(c2[4], 0, 250, 10, 1);
			break;
		default:
			// Unknown codes give one entry pairing 2489 with 311 for a duration of 1.
			addTone(c4s[1], c1s[1], 1, 0, 1);
			break;
		}
		
	}
	
	/**
	 * Shortcut form that stores frequency2 as 0 and one repetition.
	 */
	public void addTone(final int frequency, final int duration, final int pause) {
		_melody.add(new TonePara(frequency, 0, duration, pause, 1));
	}
	
	public void addTone(final int frequency, final int frequency2, final int duration, final int pause, final int repetitions) {
		_melody.add(new TonePara(frequency, frequency2, duration, pause, repetitions));
	}
	
	/**
	 * liefert den Ton der gespielt werden soll.
	 * Wenn dieser gespielt wurde ist er aus der Liste entfernt und der naechste wird zurueck geliefert
	 * @return null wenn kein Ton mehr gespielt werden soll.
	 * Ansonsten das naechste Element aus der Liste
	 */
	public TonePara getNextTone() {
		// remove(0) shifts the remaining entries, so reading drains the queue. The same melody
		// cannot be played again unless it is rebuilt.
		if (_melody.size() > 0) {
			return _melody.remove(0);
		}
		return null;
	}
	
	/**
	 * Non-static inner class, so each instance belongs to a SelMelody. No setters exist, so values
	 * stay as the constructor set them.
	 */
	public class TonePara {
		private int frequency1 = 0;
		private int frequency2 = 0;
		private int duration;
		private int pause;
		private int repetitions = 1;
		
		
		
		public TonePara(int frequency, int duration, int pause) {
			this.frequency1 = frequency;
			this.frequency2 = 0;
			this.duration = duration;
			this.pause = pause;
			this.repetitions = 1;
		}
		
		public TonePara(int frequency1, int frequency2, int duration, int pause, int nrOfRepetitions) {
			this.frequency1 = frequency1;
			this.frequency2 = frequency2;
			this.duration = duration;
			this.pause = pause;
			this.repetitions = nrOfRepetitions;
		}
		
		public TonePara(int frequency1, int frequency2, int duration, int pause) {
			this.frequency1 = frequency1;
			this.frequency2 = frequency2;
			this.duration = duration;
			this.pause = pause;
			this.repetitions = 1;
		}

		public int getDuration() {
			return duration;
		}
		public int getPause() {
			return pause;
		}

		public int getRepetitions() {
			return repetitions;
		}

		/**
		 * 2 selects frequency2. Any other number, including 1 or 0, returns frequency1.
		 */
		public int getFrequency(int freqNumber) {
			switch (freqNumber) {
			case 2:
				return frequency2;
			default:
				return frequency1;
			}				
		}
		
	}

	

	/**
	 * Returns the internal list itself, so changes a caller makes to it change what getNextTone
	 * will hand out.
	 */
	public ArrayList<TonePara> getMelody() {
		return _melody;
	}
	
	
	/**
	 * Counts only entries not yet taken, so the value drops by one with each non-null getNextTone
	 * call.
	 */
	public int getNumberOfTones() {
		return _melody.size();
	}
	
}
