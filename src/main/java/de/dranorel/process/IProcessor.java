package de.dranorel.process;

import de.dranorel.process.config.ProcessConfiguration;

/**
 * Services for generating the Java sources described by a {@link ProcessConfiguration}.
 */
public interface IProcessor {

  /**
   * Generate the Java sources.
   *
   * @param configuration The process configuration.
   * @throws ProcessException Any error while generating.
   */
  public void execute(ProcessConfiguration configuration) throws ProcessException;
}
