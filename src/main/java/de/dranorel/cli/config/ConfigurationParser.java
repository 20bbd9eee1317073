/*
 * Unmarshals a configuration file into a GeneratorConfiguration with JAXB. A new context and
 * unmarshaller are built on every call, and any JAXBException goes to the caller, which reports it
 * as exit code 1.
 */
package de.dranorel.cli.config;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;

import javax.inject.Named;

import lombok.extern.slf4j.XSlf4j;

/**
 * Standard implementation of {@link IConfigurationParser}.
 */
@XSlf4j
@Named
public class ConfigurationParser implements IConfigurationParser {

  @Override
  public GeneratorConfiguration parseGeneratorConfiguration(File inputFile) throws JAXBException {
    logger.entry(inputFile);

    final JAXBContext context = JAXBContext.newInstance(GeneratorConfiguration.class);
    Unmarshaller unmarshaller = context.createUnmarshaller();

    GeneratorConfiguration result = (GeneratorConfiguration) unmarshaller.unmarshal(inputFile);

    return logger.exit(result);
  }


}
