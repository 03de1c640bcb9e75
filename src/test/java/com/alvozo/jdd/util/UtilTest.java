/*
 * Tests three helpers: IniData parsing into a map of sections to option maps and its three refusal
 * exceptions, ModId parsing together with VersionHelper's registry of firmware ids per device
 * name, and CurrencyConverter's mapping between letter codes and ISO 4217 numbers. Only SEL_CTM_0
 * is expected among VersionHelper's device names.
 */
package com.alvozo.jdd.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alvozo.jdd.util.inifile.IniData;
import com.alvozo.jdd.util.inifile.InvalidIniSyntaxException;
import com.alvozo.jdd.util.inifile.RedefinedIniOptionException;
import com.alvozo.jdd.util.inifile.RedefinedIniSectionException;

class UtilTest {

	@Test
	void iniDataReadsSectionsAndOptionsAndRefusesRedefinitions() throws Exception {
		// The ';' comment line and the blank line give no entries, the spaces around '=' in
		// "PROD_ID = 4532" are dropped, and "PORT(2)" stays a key as written.
		HashMap<String, HashMap<String, String>> sections = IniData.newInstance()
				.parse(new StringReader("; comment\n[CTM]\nPROD_ID = 4532\nPORT(2)=YES\n\n[PS]\nPROD_ID=4530\n"));
		assertEquals(Map.of("PROD_ID", "4532", "PORT(2)", "YES"), sections.get("CTM"));
		assertEquals("4530", sections.get("PS").get("PROD_ID"));
		// The three inputs repeat an option in one section, repeat a section, and leave a section
		// bracket unclosed.
		assertThrows(RedefinedIniOptionException.class,
				() -> IniData.newInstance().parse(new StringReader("[A]\nX=1\nX=2\n")));
		assertThrows(RedefinedIniSectionException.class,
				() -> IniData.newInstance().parse(new StringReader("[A]\n[A]\n")));
		assertThrows(InvalidIniSyntaxException.class,
				() -> IniData.newInstance().parse(new StringReader("[A\n")));
	}

	@Test
	void modIdsAreParsedAndRegisteredAsDeviceVersions() {
		// In this string the version is the field after the six-digit number, and the filename is
		// taken past the "(b.1)" token.
		ModId id = new ModId("$MOD$ 200101 1050 (b.1) sel_ctm.frm firmware");
		assertTrue(id.isValid());
		assertEquals("1050", id.getVersion());
		assertEquals("sel_ctm.frm", id.getFilename());
		assertFalse(new ModId("$MOD$ 2001 1050 x").isValid());

		// One string holding two $MOD$ entries gives two ModIds in order, so index 1 is b.frm.
		VersionHelper.registerDeviceFirmwareVersion("SEL_CTM_0", "$MOD$ 200101 1050 a.frm $MOD$ 200202 0002 b.frm");
		ModId[] versions = VersionHelper.getDeviceVersionInfo("SEL_CTM_0");
		assertEquals(2, versions.length);
		assertEquals("b.frm", versions[1].getFilename());
		assertArrayEquals(new String[] { "SEL_CTM_0" }, VersionHelper.getDeviceNames());
		// An unknown device name gives an empty array, not null.
		assertEquals(0, VersionHelper.getDeviceVersionInfo("unknown").length);
	}

	@Test
	void currenciesConvertBetweenAlphaAndIsoCodes() {
		// 978 and 840 are the ISO 4217 numbers of EUR and USD; an empty code maps to 0.
		assertEquals(978, CurrencyConverter.currencyToIsoCode("EUR"));
		assertEquals("USD", CurrencyConverter.isoCodeToCurrency((short) 840));
		assertEquals(50, CurrencyConverter.getInternalIndexByteForCurrency("EUR"));
		assertEquals(0, CurrencyConverter.currencyToIsoCode(""));
		// XTS is the ISO 4217 code for testing.
		assertTrue(CurrencyConverter.isTestmoney("XTS"));
		assertFalse(CurrencyConverter.isTestmoney("EUR"));
	}
}
