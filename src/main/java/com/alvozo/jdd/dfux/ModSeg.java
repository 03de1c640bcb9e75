package com.alvozo.jdd.dfux;

import com.alvozo.jdd.util.ModId;

/**
 * A firmware module as named by its $MOD$ string, compared with another module to decide a
 * download.
 */
public class ModSeg {

	private final ModId modId;

	public ModSeg(String modSeg) {
		this.modId = new ModId(modSeg == null ? "" : modSeg);
	}

	/**
	 * @return the 4-digit version of the module, or 0 when the string holds none
	 */
	public int getVersion() {
		return toNumber(modId.getVersion());
	}

	/**
	 * Compares this module (the file) with another one (the hardware).
	 * 
	 * @return 0 same module and version, 1 this one is newer, 2 this one is older, 3 a different
	 *         or unreadable module
	 */
	int compTo(ModSeg other) {
		if (!modId.isValid() || !other.modId.isValid() || !modId.getFilename().equalsIgnoreCase(other.modId.getFilename())) {
			return 3;
		}
		int cmp = Integer.compare(getVersion(), other.getVersion());
		if (cmp == 0) {
			cmp = Long.compare(toNumber(modId.getDate()), toNumber(other.modId.getDate()));
		}
		return (cmp == 0) ? 0 : (cmp > 0 ? 1 : 2);
	}

	private static int toNumber(String digits) {
		try {
			return Integer.parseInt(digits);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	@Override
	public String toString() {
		return modId.toString();
	}
}
