package de.dranorel.process.config;

import java.net.URI;
import java.util.Optional;

import lombok.Builder;
import lombok.Value;

/**
 * A Java enum to generate from a ValueSet.
 */
@Value
@Builder(setterPrefix = "with")
public class ValueSetEnumConfiguration {
  /**
   * Looked up by its string form among the loaded canonical urls.
   */
  URI valueSet;
  Optional<String> targetNamespace;
  String enumName;
}
