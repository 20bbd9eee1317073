/*
 * Runs the generate-code subcommand: it parses the single configuration file argument into a
 * GeneratorConfiguration, converts it to a process configuration and hands that to the injected
 * processor. The returned Integer becomes the exit status that picocli passes back to main, where
 * 0 means success, 1 means the file could not be parsed and 2 means the processor failed.
 */
package de.dranorel.cli;

import de.dranorel.cli.config.GeneratorConfiguration;
import de.dranorel.cli.config.IConfigurationParser;
import de.dranorel.process.IProcessor;
import de.dranorel.process.ProcessException;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Named;

import lombok.extern.slf4j.XSlf4j;

import picocli.CommandLine;

/**
 * Code generator command.
 */
@XSlf4j
@Named
@CommandLine.Command(name = "generate-code", //
    description
        = "Generates the Java implementation as specified by the configuration file")
public class GenerateCodeCommand implements Callable<Integer> {
  private final IConfigurationParser configurationParser;
  private final IProcessor processor;
  /**
   * picocli fills this field from the one required positional argument before call() runs, so
   * configFile is set whenever call() is reached.
   */
  @CommandLine.Parameters(index = "0", arity = "1",
      description = "the generator configuration file to use") private File configFile;

  /**
   * Create new instance.
   *
   * @param configurationParser The configuration parser to use.
   * @param processor The processing component to use.
   */
  @SuppressWarnings("java:S1144")
  @Inject
  public GenerateCodeCommand(IConfigurationParser configurationParser, IProcessor processor) {
    this.configurationParser = configurationParser;
    this.processor = processor;
  }

  @Override
  public Integer call() {
    // rc starts at 0 and is set to 1 only by a parse failure or to 2 only by a processing failure.
    Integer rc = 0;
    logger.entry();

    logger.info("Loading configuration from file {}", configFile.getName());
    GeneratorConfiguration configuration = null;
    try {
      configuration = configurationParser.parseGeneratorConfiguration(configFile);
    } catch (JAXBException e) {
      logger.error("Unable to parse configuration file", e);
      rc = 1;
    }

    // configuration is null here only if parsing threw, so the processor is skipped and rc stays
    // 1.
    if (configuration != null) {
      try {
        logger.info("Starting generator...");
        processor.execute(configuration.toProcessorConfiguration());
        logger.info("Done.");
      } catch (ProcessException e) {
        logger.error(e.getMessage(), e);
        rc = 2;
      }
    }

    // logger.exit logs the exit code and returns it unchanged.
    return logger.exit(rc);
  }


}
