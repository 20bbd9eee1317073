package de.dranorel.process.config;

import lombok.Builder;
import lombok.Value;

/**
 * A nested Java class to generate for an element of a StructureDefinition.
 */
@Value
@Builder(setterPrefix = "with")
public class NestedClassConfiguration {
  /**
   * Matched exactly against slice ids such as "Patient.extension:pet".
   */
  String elementId;
  String className;
  String superClass;
  StructureClassInstantiation instantiation;
}
