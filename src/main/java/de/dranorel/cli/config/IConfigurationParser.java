package de.dranorel.cli.config;

import jakarta.xml.bind.JAXBException;

import java.io.File;

/**
 * Services for parsing generator configuration.
 */
public interface IConfigurationParser {

  /**
   * Parse the generator configuration.
   *
   * @param inputFile The configuration file.
   * @return The parsed generator configuration.
   */
  public GeneratorConfiguration parseGeneratorConfiguration(File inputFile) throws JAXBException;
}
