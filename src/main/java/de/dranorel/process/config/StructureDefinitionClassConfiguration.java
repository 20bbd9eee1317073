/*
 * Immutable settings for one generated class and its nested classes.
 */
package de.dranorel.process.config;

import java.net.URI;
import java.util.List;
import java.util.Optional;

import lombok.Builder;
import lombok.Singular;
import lombok.Value;

/**
 * A Java class to generate from a StructureDefinition.
 */
@Value
@Builder(setterPrefix = "with")
public class StructureDefinitionClassConfiguration {
  URI structureDefinition;
  Optional<String> targetNamespace;
  String className;
  StructureClassInstantiation instantiation;
  /**
   * When true, Processor appends "|" and the definition's version to the profile url.
   */
  boolean useVersion;
  @Singular
  List<NestedClassConfiguration> nestedClasses;
}
