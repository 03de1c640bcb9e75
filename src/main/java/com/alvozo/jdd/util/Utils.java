package com.alvozo.jdd.util;

import java.io.ObjectInputStream;

/**
 * Provides utility methods for Serialization.
 *
 */
public final class Utils {

  /**
   * Reads a single <T> object from the designated {@link ObjectInputStream}. If the
   * Object is null, or there is an exception in the stream,
   * the given default is returned.
   *
   * @param <T> The type expected from the ObjectInputStream.
   * @param defaultValue the default value, never <code>null</code>.
   * @param oin the object input.
   * @return the read value.
   */
  public static <T> T readFromSerializationWithDefault(final T defaultValue, final ObjectInputStream oin) {
    try {
      // The cast is unchecked and erased, so a wrong stored type is not caught here and fails
      // later where the caller uses the result.
      T result = (T) oin.readObject();
      return result == null ? defaultValue : result;
    } catch (Exception e) {
      return defaultValue;
    }
  }

  /**
   * Reads a single <T> object from the designated {@link ObjectInputStream}
   * by interpreting the String name from the input as the corresponding T in the
   * class, which uses it by one of the static valueOf methods.
   *
   * If the Object is null, or there is an exception in the stream,
   * the given default is returned. If the name is unknown in the given
   * enumeration, an {@link IllegalArgumentException} will be created and the given
   * default is returned.
   *
   * @param <T> The type expected from the ObjectInputStream.
   * @param defaultValue the default value, never <code>null</code>.
   * @param oin the object input.
   * @return the read value.
   */
  public static <T extends Enum<T>> T readFromSerializationWithDefaultByString(final T defaultValue, final ObjectInputStream oin) {
    try {
      // A null name, a non-String object, an unknown constant or a null defaultValue all end in
      // the catch and return defaultValue.
      return (T) Enum.valueOf(defaultValue.getDeclaringClass(), (String) oin.readObject());
    } catch (Exception e) {
      return defaultValue;
    }
  }
}
