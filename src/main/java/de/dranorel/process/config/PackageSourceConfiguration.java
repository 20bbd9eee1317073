package de.dranorel.process.config;

import java.io.File;
import java.util.Optional;

import lombok.Builder;
import lombok.Value;

/**
 * A FHIR package to load resources from.
 */
@Value
@Builder(setterPrefix = "with")
public class PackageSourceConfiguration {
  /**
   * When empty, the processor skips this source and loads nothing.
   */
  Optional<File> sourceFile;
}
