package com.alvozo.jdd.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class represents a MOD$ string defining an areas origin.
 *
 */
public final class ModId {

  /**
   * Example: "$MOD$ 111111 2222 (x.1) Foo.java text" gives date 111111, marker " ", version 2222,
   * build "(x.1)", file Foo.java and comment "text". Group 4 (space or '*') becomes the start of
   * the build info.
   */
  private static final Pattern modIdPattern = Pattern.compile("\\$MOD\\$ (\\d*)(.)(\\d*)( |\\*)");
  private static final Pattern buildPattern = Pattern.compile("\\([a-zA-Z0-9\\.\\-\\+\\_]*\\)");
  private static final Pattern filePattern = Pattern.compile("([a-zA-Z][a-zA-Z0-9\\.\\-\\+\\_\\#]*)( |;|\\r|$)");
  private final String modIdString;
  private final boolean valid;
  private final String dateInfo;
  private final String versionInfo;
  private final String buildInfo;
  private final String filename;
  private final String comment;
  private final boolean released;

  /**
   * Parses a string containing several MOD$ strings.
   *
   * @param s An xml message as String.
   * @return An Array of all mod ids contained in s - may be empty, but not
   * null.
   */
  public static ModId[] parse(final String s) {
    final ArrayList<ModId> ids = new ArrayList<>(5);
    if (s != null && s.length() > 0) {
      int start = 0;
      int end = 0;
      // Each search resumes at end, past the previous entry, so the loop always advances and stops
      // once no further $MOD$ is found.
      while (start >= 0) {
        start = s.indexOf("$MOD$", end);
        if (start >= 0) {
          end = s.indexOf("$MOD$", start + 5);
          if (end < 0) {
            end = s.length();
          }
          // Cut the entry at the first control character or semicolon.
          for (int k = start + 5; k < end; k++) {
            if (s.charAt(k) < 0x20 || s.charAt(k) == ';') {
              end = k;
            }
          }
          ids.add(new ModId(s.substring(start, end)));
        }
      }
    }
    return ids.toArray(new ModId[ids.size()]);
  }

  /**
   * Parses a char array containing several MOD$ strings.
   *
   * @param cbuffer An xml message as char array.
   * @param offset Start position of the area to search in cbuffer.
   * @param lgth Length of the area to search in cbuffer.
   * @return An Array of all mod ids contained in cbuffer - may be empty, but not
   * null.
   */
  public static ModId[] parse(final char[] cbuffer, final int offset, final int lgth) {
    final int limit = offset + lgth;
    final ArrayList<ModId> ids = new ArrayList<>(5);
    for (int start = offset; start < limit; start++) {
      // A $MOD$ needs at least one more char inside the area, so one ending exactly at the limit
      // is ignored. Indices are not checked against cbuffer.length, so an offset + lgth beyond it
      // throws ArrayIndexOutOfBoundsException.
      if (cbuffer[start] == '$' && start + 5 < limit && cbuffer[start + 1] == 'M' &&
          cbuffer[start + 2] == 'O' && cbuffer[start + 3] == 'D' && cbuffer[start + 4] == '$') {
        int end = limit;
        // Cut the entry at the first control character or semicolon.
        for (int k = start + 5; k < end; k++) {
          if (cbuffer[k] < 0x20 || cbuffer[k] == ';') {
            end = k;
          }
        }
        ids.add(new ModId(new String(cbuffer, start, end - start)));
        // Resume at the cut. The loop's increment then skips the terminating character.
        start = end;
      }
    }
    return ids.toArray(new ModId[ids.size()]);
  }

  /**
   * Create a ModId by parsing the given string into date, version, build info,
   * filename and comment.
   *
   * @param modIdString The string containing the special comment.
   */
  public ModId(String modIdString) {
    this.modIdString = modIdString;
    String date = "";
    String version = "";
    String build = "";
    String file = "";
    String cmt = "";
    String releaseMarker = "";
    String trimmed = modIdString.trim();
    Matcher matcher = modIdPattern.matcher(trimmed);
    boolean val = matcher.lookingAt();
    if (val) {
      date = matcher.group(1);
      releaseMarker = matcher.group(2);
      version = matcher.group(3);
      build = matcher.group(4);
      // \d* also matches empty digit runs, so these length checks do the real validation. Parsing
      // goes on even when this fails, so all fields are still filled.
      val = (date.length() == 6 || date.length() == 8) && version.length() == 4;
      String modName = trimmed.substring(matcher.end()).trim();

      matcher = buildPattern.matcher(modName);
      if (matcher.lookingAt()) {
        build = build + matcher.group();
        modName = modName.substring(matcher.end()).trim();
      }
      matcher = filePattern.matcher(modName);
      if (matcher.lookingAt()) {
        file = matcher.group(1);
        cmt = modName.substring(matcher.end());
      } else {
        // Without a filename the entry is invalid, but the fields parsed so far are kept.
        val = false;
      }
    }
    this.valid = val;

    dateInfo = date;
    versionInfo = version;
    buildInfo = build.trim();
    filename = file;
    comment = cmt.trim();
    // Only '*' between date and version marks a file as unreleased. A string that fails the
    // pattern counts as released.
    released = !"*".equals(releaseMarker);
  }

  /**
   * @return the complete String used to parse this object.
   */
  @Override
  public String toString() {
    return modIdString;
  }

  /**
   * @return true iff the string given in the constructor was parsed
   * successfully.
   */
  public boolean isValid() {
    return valid;
  }

  /**
   * @return true iff the file has been released to customers - false if the
   * file is a snapshot or prepared for release
   */
  public boolean isReleased() {
    return released;
  }

  /**
   * @return the date in String form as given in the modIdString.
   */
  public String getDate() {
    return dateInfo;
  }

  /**
   * @return the version in String form as given in the modIdString.
   */
  public String getVersion() {
    return versionInfo;
  }

  /**
   * @return the build info string in String form as given in the modIdString.
   */
  public String getBuildInfo() {
    return buildInfo;
  }

  /**
   * @return the filename in String form as given in the modIdString.
   */
  public String getFilename() {
    return filename;
  }

  /**
   * @return the comment in String form as given in the modIdString.
   */
  public String getComment() {
    return comment;
  }

  @Override
  public int hashCode() {
    // Equality and hash use the raw untrimmed string, so entries that differ only in surrounding
    // spaces are distinct.
    return modIdString.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof ModId) {
      final ModId other = (ModId) obj;
      return modIdString.equals(other.modIdString);
    }
    return false;
  }
}
