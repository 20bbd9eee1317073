package de.dranorel.process;

/**
 * Error while generating the Java sources.
 */
public class ProcessException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Create new instance.
   *
   * @param message The message naming what failed.
   * @param cause The cause, may be null.
   */
  public ProcessException(String message, Throwable cause) {
    // Failures found by a lookup or a check, with nothing thrown, pass null as cause.
    super(message, cause);
  }
}
