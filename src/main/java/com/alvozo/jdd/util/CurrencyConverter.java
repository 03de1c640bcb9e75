/*
 * Maps between three-letter currency codes, numeric codes and a one-byte internal index by
 * scanning a fixed table in order. Each public lookup first checks a small cache of entries that
 * earlier calls resolved: one slot, then a growing array. Only on a miss does it scan the table,
 * and then it records the result through a synchronized method. Input that matches no entry
 * resolves to a placeholder entry with an empty code, numeric 0 and index 189, and that
 * placeholder is cached like any other result.
 */
package com.alvozo.jdd.util;

/**
 * This class is used to convert alphanumeric ISO codes into the corresponding
 * numeric ISO codes.
 *
 */
public final class CurrencyConverter {

  /**
   * The private constructor keeps the class from being instantiated, so all access goes through
   * the static methods.
   */
  private CurrencyConverter() {
  }

  /**
   * One immutable table row that ties an alphabetic code to its numeric code and its internal
   * index; the cache and the lookups compare rows by reference.
   */
  private static class ISOCurrency {
    private final String alphaCode;
    private final short shortCode;
    private final byte internalIndex;

    public String getAlphaCode() {
      return alphaCode;
    }

    public short getShortCode() {
      return shortCode;
    }

    public byte getInternalIndexAsByte() {
      return internalIndex;
    }

    /**
     * Both numbers are taken as int and narrowed, so table literals can be written without casts.
     * An index above 127 becomes negative as a byte; for example, 195 is stored as -61 and 189 as
     * -67.
     */
    public ISOCurrency(String alphaCode, final int shortCode, final int internalIndex) {
      this.alphaCode = alphaCode;
      this.shortCode = (short) shortCode;
      this.internalIndex = (byte) internalIndex;
    }
  }

  /**
   * Lookups return the first matching row, so order matters where values repeat. "USS" appears
   * with 998 and again with 1001, and 736 appears for both SDD and SDP; a table scan gives 998 for
   * "USS" and "SDD" for 736.
   */
  private static final ISOCurrency[] ISO_CURRENCY_CODES = {
      new ISOCurrency("ADP", 20, 195),
      new ISOCurrency("AED", 784, 01),
      new ISOCurrency("AFN", 971, 02),
      new ISOCurrency("AFA", 4, 196),
      new ISOCurrency("ALL", 8, 03),
      new ISOCurrency("AMD", 51, 04),
      new ISOCurrency("ANG", 532, 05),
      new ISOCurrency("AOA", 973, 06),
      new ISOCurrency("AON", 24, 197),
      new ISOCurrency("AOR", 982, 198),
      new ISOCurrency("ARS", 32, 07),
      new ISOCurrency("AUD", 36, 8),
      new ISOCurrency("AWG", 533, 9),
      new ISOCurrency("AZM", 31, 199),
      new ISOCurrency("AZN", 944, 10),
      new ISOCurrency("BAM", 977, 11),
      new ISOCurrency("BBD", 52, 12),
      new ISOCurrency("BDT", 50, 13),
      new ISOCurrency("BGN", 975, 14),
      new ISOCurrency("BHD", 48, 15),
      new ISOCurrency("BIF", 108, 16),
      new ISOCurrency("BMD", 60, 17),
      new ISOCurrency("BND", 96, 18),
      new ISOCurrency("BOB", 68, 19),
      new ISOCurrency("BOV", 984, 20),
      new ISOCurrency("BRL", 986, 21),
      new ISOCurrency("BSD", 44, 22),
      new ISOCurrency("BTN", 64, 23),
      new ISOCurrency("BWP", 72, 24),
      new ISOCurrency("BYR", 974, 25),
      new ISOCurrency("BZD", 84, 26),
      new ISOCurrency("CAD", 124, 27),
      new ISOCurrency("CDF", 976, 28),
      new ISOCurrency("CHF", 756, 29),
      new ISOCurrency("CHW", 948, 30),
      new ISOCurrency("CHE", 947, 31),
      new ISOCurrency("CLF", 990, 32),
      new ISOCurrency("CLP", 152, 33),
      new ISOCurrency("CNY", 156, 34),
      new ISOCurrency("COP", 170, 35),
      new ISOCurrency("COU", 970, 36),
      new ISOCurrency("CRC", 188, 37),
      new ISOCurrency("CSD", 891, 200),
      new ISOCurrency("CUP", 192, 38),
      new ISOCurrency("CVE", 132, 39),
      new ISOCurrency("CYP", 196, 40),
      new ISOCurrency("CZK", 203, 41),
      new ISOCurrency("DJF", 262, 42),
      new ISOCurrency("DKK", 208, 43),
      new ISOCurrency("DOP", 214, 44),
      new ISOCurrency("DZD", 12, 45),
      new ISOCurrency("ECS", 218, 201),
      new ISOCurrency("ECV", 983, 202),
      new ISOCurrency("EEK", 233, 46),
      new ISOCurrency("EGP", 818, 47),
      new ISOCurrency("ERN", 232, 48),
      new ISOCurrency("ETB", 230, 49),
      new ISOCurrency("EUR", 978, 50),
      new ISOCurrency("FIM", 246, 203),
      new ISOCurrency("FJD", 242, 51),
      new ISOCurrency("FKP", 238, 52),
      new ISOCurrency("GBP", 826, 53),
      new ISOCurrency("GEL", 981, 54),
      new ISOCurrency("GHC", 288, 55),
      new ISOCurrency("GHS", 936, 204),
      new ISOCurrency("GIP", 292, 56),
      new ISOCurrency("GMD", 270, 57),
      new ISOCurrency("GNF", 324, 58),
      new ISOCurrency("GTQ", 320, 59),
      new ISOCurrency("GWP", 624, 60),
      new ISOCurrency("GYD", 328, 61),
      new ISOCurrency("HKD", 344, 62),
      new ISOCurrency("HNL", 340, 63),
      new ISOCurrency("HRK", 191, 64),
      new ISOCurrency("HTG", 332, 65),
      new ISOCurrency("HUF", 348, 66),
      new ISOCurrency("IDR", 360, 67),
      new ISOCurrency("ILS", 376, 68),
      new ISOCurrency("INR", 356, 69),
      new ISOCurrency("IQD", 368, 70),
      new ISOCurrency("IRR", 364, 71),
      new ISOCurrency("ISK", 352, 72),
      new ISOCurrency("JMD", 388, 73),
      new ISOCurrency("JOD", 400, 74),
      new ISOCurrency("JPY", 392, 75),
      new ISOCurrency("KES", 404, 76),
      new ISOCurrency("KGS", 417, 77),
      new ISOCurrency("KHR", 116, 78),
      new ISOCurrency("KMF", 174, 79),
      new ISOCurrency("KPW", 408, 80),
      new ISOCurrency("KRW", 410, 81),
      new ISOCurrency("KWD", 414, 82),
      new ISOCurrency("KYD", 136, 83),
      new ISOCurrency("KZT", 398, 84),
      new ISOCurrency("LAK", 418, 85),
      new ISOCurrency("LBP", 422, 86),
      new ISOCurrency("LKR", 144, 87),
      new ISOCurrency("LRD", 430, 88),
      new ISOCurrency("LSL", 426, 89),
      new ISOCurrency("LTL", 440, 90),
      new ISOCurrency("LVL", 428, 91),
      new ISOCurrency("LYD", 434, 92),
      new ISOCurrency("MAD", 504, 93),
      new ISOCurrency("MDL", 498, 94),
      new ISOCurrency("MGA", 969, 95),
      new ISOCurrency("MGF", 450, 192),
      new ISOCurrency("MKD", 807, 96),
      new ISOCurrency("MMK", 104, 97),
      new ISOCurrency("MNT", 496, 98),
      new ISOCurrency("MOP", 446, 99),
      new ISOCurrency("MRO", 478, 100),
      new ISOCurrency("MTL", 470, 101),
      new ISOCurrency("MUR", 480, 102),
      new ISOCurrency("MVR", 462, 103),
      new ISOCurrency("MWK", 454, 104),
      new ISOCurrency("MXN", 484, 105),
      new ISOCurrency("MXV", 979, 106),
      new ISOCurrency("MYR", 458, 107),
      new ISOCurrency("MZM", 508, 205),
      new ISOCurrency("MZN", 943, 108),
      new ISOCurrency("NAD", 516, 109),
      new ISOCurrency("NGN", 566, 110),
      new ISOCurrency("NIO", 558, 111),
      new ISOCurrency("NOK", 578, 112),
      new ISOCurrency("NPR", 524, 113),
      new ISOCurrency("NZD", 554, 114),
      new ISOCurrency("OMR", 512, 115),
      new ISOCurrency("PAB", 590, 116),
      new ISOCurrency("PEN", 604, 117),
      new ISOCurrency("PGK", 598, 118),
      new ISOCurrency("PHP", 608, 119),
      new ISOCurrency("PKR", 586, 120),
      new ISOCurrency("PLN", 985, 121),
      new ISOCurrency("PYG", 600, 122),
      new ISOCurrency("QAR", 634, 123),
      new ISOCurrency("ROL", 642, 124),
      new ISOCurrency("RON", 946, 125),
      new ISOCurrency("RSD", 941, 126),
      new ISOCurrency("RUB", 643, 127),
      new ISOCurrency("RUR", 810, 206),
      new ISOCurrency("RWF", 646, 128),
      new ISOCurrency("SAR", 682, 129),
      new ISOCurrency("SBD", 90, 130),
      new ISOCurrency("SCR", 690, 131),
      new ISOCurrency("SDD", 736, 132),
      new ISOCurrency("SDG", 938, 193),
      new ISOCurrency("SDP", 736, 207),
      new ISOCurrency("SEK", 752, 133),
      new ISOCurrency("SGD", 702, 134),
      new ISOCurrency("SHP", 654, 135),
      new ISOCurrency("SIT", 705, 136),
      new ISOCurrency("SKK", 703, 137),
      new ISOCurrency("SLL", 694, 138),
      new ISOCurrency("SOS", 706, 139),
      new ISOCurrency("SRD", 968, 140),
      new ISOCurrency("SSP", 728, 194),
      new ISOCurrency("STD", 678, 141),
      new ISOCurrency("SVC", 222, 142),
      new ISOCurrency("SYP", 760, 143),
      new ISOCurrency("SZL", 748, 144),
      new ISOCurrency("THB", 764, 145),
      new ISOCurrency("TJR", 762, 208),
      new ISOCurrency("TJS", 972, 146),
      new ISOCurrency("TMM", 795, 147),
      new ISOCurrency("TND", 788, 148),
      new ISOCurrency("TOP", 776, 149),
      new ISOCurrency("TRL", 792, 209),
      new ISOCurrency("TRY", 949, 150),
      new ISOCurrency("TTD", 780, 151),
      new ISOCurrency("TWD", 901, 152),
      new ISOCurrency("TZS", 834, 153),
      new ISOCurrency("UAH", 980, 154),
      new ISOCurrency("UAK", 804, 210),
      new ISOCurrency("UGX", 800, 155),
      new ISOCurrency("USD", 840, 156),
      new ISOCurrency("USN", 997, 157),
      new ISOCurrency("USS", 998, 158),
      new ISOCurrency("UYU", 858, 159),
      new ISOCurrency("UYI", 940, 160),
      new ISOCurrency("UZS", 860, 161),
      new ISOCurrency("VEB", 862, 162),
      new ISOCurrency("VEF", 937, 191),
      new ISOCurrency("VND", 704, 163),
      new ISOCurrency("VUV", 548, 164),
      new ISOCurrency("WST", 882, 165),
      new ISOCurrency("XAF", 950, 166),
      new ISOCurrency("XCD", 951, 167),
      new ISOCurrency("XDR", 960, 168),
      new ISOCurrency("XOF", 952, 169),
      new ISOCurrency("XPF", 953, 170),
      new ISOCurrency("YER", 886, 171),
      new ISOCurrency("ZAL", 991, 211),
      new ISOCurrency("ZAR", 710, 172),
      new ISOCurrency("ZMK", 894, 173),
      new ISOCurrency("ZRN", 180, 212),
      new ISOCurrency("ZWD", 716, 174),

      // the following codes are named according to ISO 4217 SWIFT codes,
      // but not ISO 4217 currency codes

      new ISOCurrency("XBA", 955, 175), // European Monetary Unit (E.M.U.-6)
      new ISOCurrency("XBB", 956, 176), // European Unit of Account 9 (E.U.A.-9)
      new ISOCurrency("XBC", 957, 177), // European Unit of Account 17 (E.U.A.-17)
      new ISOCurrency("XBD", 958, 178), // European Unit of Account 8 (E.U.A.-8)
      new ISOCurrency("XAU", 959, 179), // Gold, one troy ounce
      new ISOCurrency("XPD", 964, 180), // Palladium, one troy ounce
      new ISOCurrency("XPT", 962, 181), // Platinum, one troy ounce
      new ISOCurrency("XAG", 961, 182), // Silver, one troy ounce
      new ISOCurrency("XFU", 0, 183), // French UIC-Franc (special settlement currency)
      new ISOCurrency("XFO", 0, 184), // French Gold Franc (special settlement currency)

      new ISOCurrency("XTS", 963, 185), // Reserved for testing purposes
      new ISOCurrency("XXX", 999, 186),
        // The codes assigned for transactions where no currency is involved
      new ISOCurrency("BEE", 996, 187), // BackendEnvironmentTestCurrencyEuro
      new ISOCurrency("XXS", 1000, 188), // BackendEnvironmentTestCurrencyBritishPound
      new ISOCurrency("USS", 1001, 190) // BackendEnvironmentTestCurrencyDollar
  };

  /**
   * This holds the first entry ever resolved, so a caller that keeps asking for one currency is
   * answered by a single comparison. It is written only inside the synchronized cacheCurrencyCode.
   */
  private static ISOCurrency firstUsedCode = null;
  /**
   * This holds the entries resolved after the first, in the order they were first seen. The array
   * is never changed in place; each addition publishes a new, longer copy through this volatile
   * field, so a reader that holds the old array keeps a complete one.
   */
  private static volatile ISOCurrency[] additionalCodes = null;
  /**
   * The result for any code the table lacks. Its empty alphabetic code and numeric 0 match the
   * early returns for empty and zero input.
   */
  private static ISOCurrency dummyCode = new ISOCurrency("", 0, 189);

  /**
   * Does a linear scan with exact, case-sensitive equality, so "usd" falls through to the
   * placeholder. A null code never equals a table entry and also yields the placeholder.
   */
  private static ISOCurrency findCurrencyCode(String code) {
    for (ISOCurrency aCurrency : ISO_CURRENCY_CODES) {
      if (aCurrency.getAlphaCode().equals(code)) {
        return aCurrency;
      }
    }

    // not found
    return dummyCode;
  }

  /**
   * Zero is excluded before the scan because XFU and XFO carry numeric code 0; without this check,
   * 0 would resolve to XFU instead of the placeholder.
   */
  private static ISOCurrency findCurrencyCode(short code) {
    if (code != 0) {
      for (ISOCurrency aCurrency : ISO_CURRENCY_CODES) {
        if (aCurrency.getShortCode() == code) {
          return aCurrency;
        }
      }
    }

    // not found
    return dummyCode;
  }

  /**
   * Adds an entry to the cache at most once. Identity checks against the slot and the array keep
   * duplicates out, and synchronization keeps two threads from adding the same entry or losing
   * each other's appends.
   */
  private static synchronized void cacheCurrencyCode(ISOCurrency code) {
    if (firstUsedCode == code) {
      return;
    }

    if (additionalCodes != null) {
      for (ISOCurrency aCurrency : additionalCodes) {
        if (aCurrency == code) {
          return;
        }
      }
    }

    // The first entry ever cached fills the single slot, and the array stays null until a second,
    // distinct entry arrives.
    if (null == firstUsedCode) {
      firstUsedCode = code;
      return;
    }

    // Creates the array with exactly one element, so the array never holds empty slots.
    if (null == additionalCodes) {
      additionalCodes = new ISOCurrency[] { code };
      return;
    }

    // Copy-on-write append: for example, an array of 2 entries is copied into a new array of 3,
    // the new entry goes at index 2, and only then is the field replaced.
    ISOCurrency[] cache = new ISOCurrency[additionalCodes.length + 1];
    System.arraycopy(additionalCodes, 0, cache, 0, additionalCodes.length);
    cache[additionalCodes.length] = code;
    additionalCodes = cache;
  }

  /**
   * Converts alphanumeric ISO codes into the corresponding numeric ISO code.
   *
   * @param currency the alphanumeric ISO code.
   * @return the corresponding numeric ISO code.
   */
  public static short currencyToIsoCode(String currency) {
    // Empty input returns 0 without touching the cache or the table. A null argument throws
    // NullPointerException here, because length() is called on it.
    if (currency.length() == 0) {
      return (short) 0;
    }

    // Checks the single slot before the array because it is the cheapest hit. The array is read
    // through the volatile field on each call.
    if (null != firstUsedCode && firstUsedCode.getAlphaCode().equals(currency)) {
      return firstUsedCode.getShortCode();
    }

    // Scans the cached entries in insertion order; the cache holds only entries that earlier calls
    // already resolved.
    if (null != additionalCodes) {
      for (ISOCurrency aCurrency : additionalCodes) {
        if (aCurrency.getAlphaCode().equals(currency)) {
          return aCurrency.getShortCode();
        }
      }
    }

    // On a cache miss, resolves through the table. An unknown code gives the placeholder, and the
    // result is 0.
    ISOCurrency cur = findCurrencyCode(currency);

    // Caches even the placeholder, so later calls can find it by reference without scanning the
    // table again.
    cacheCurrencyCode(cur);

    return cur.getShortCode();
  }

  /**
   * Converts an alphanumeric ISO code into a byte identifying the
   * corresponding index in internal arrays.
   *
   * @param currency the alphanumeric ISO code.
   * @return A byte value as a internal array index to quickly convert ISO
   * currency names into an index representing this currency. Can be used
   * to index internal ISO currency arrays.
   */
  public static byte getInternalIndexByteForCurrency(String currency) {
    // Unlike currencyToIsoCode, this has no empty-string shortcut. Empty or unknown input resolves
    // to the placeholder, whose index 189 comes back as -67.
    if (null != firstUsedCode && firstUsedCode.getAlphaCode().equals(currency)) {
      return firstUsedCode.getInternalIndexAsByte();
    }

    if (null != additionalCodes) {
      for (ISOCurrency aCurrency : additionalCodes) {
        if (aCurrency.getAlphaCode().equals(currency)) {
          return aCurrency.getInternalIndexAsByte();
        }
      }
    }

    // Uses the same table scan and caching path as the numeric conversion, so an entry cached by
    // either method serves both.
    ISOCurrency cur = findCurrencyCode(currency);

    cacheCurrencyCode(cur);

    return cur.getInternalIndexAsByte();
  }

  /**
   * Converts numeric ISO codes into corresponding Alphanumeric ISO codes.
   *
   * @param code the numeric ISO code.
   * @return the corresponding Alphanumeric ISO code.
   */
  public static String isoCodeToCurrency(short code) {
    // Zero returns the empty string directly, which mirrors the empty-string case of
    // currencyToIsoCode and keeps 0 from matching XFU or XFO in the cache.
    if (code == 0) {
      return "";
    }

    // Compares numeric codes as shorts. Values above 999 in the table, such as 1000 and 1001,
    // still fit the short range.
    if (null != firstUsedCode && firstUsedCode.getShortCode() == code) {
      return firstUsedCode.getAlphaCode();
    }

    if (null != additionalCodes) {
      for (ISOCurrency aCurrency : additionalCodes) {
        if (aCurrency.getShortCode() == code) {
          return aCurrency.getAlphaCode();
        }
      }
    }

    // An unmatched nonzero code gives the placeholder, so the caller receives an empty string
    // rather than null.
    ISOCurrency cur = findCurrencyCode(code);

    cacheCurrencyCode(cur);

    return cur.getAlphaCode();
  }

    /**
   * Determines whether the indicated currency code is a test currency code.
   *
   * @param currency A String specifying the alphamum currency code.
   * @return True iff the associated test currency code, i.e. XTS, XXX or BEE is
   * indicated.
   */
  public static boolean isTestmoney(String currency) {
    // Compares by exact string equality against exactly three codes, so other table entries, such
    // as XXS, return false. A null argument throws NullPointerException.
    return currency.equals("XTS") || currency.equals("XXX") || currency.equals("BEE");
  }
}
