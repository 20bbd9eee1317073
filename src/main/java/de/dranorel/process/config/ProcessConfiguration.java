/*
 * Immutable settings for one generator run, built through with-prefixed builder methods, which
 * Processor reads in full.
 */
package de.dranorel.process.config;

import ca.uhn.fhir.context.FhirVersionEnum;

import java.util.List;
import java.util.Optional;

import lombok.Builder;
import lombok.Value;

/**
 * The configuration of one generator run.
 */
@Value
@Builder(setterPrefix = "with")
public class ProcessConfiguration {
  FhirVersionEnum fhirVersion;
  String outputPath;
  /**
   * Used for any enum or class whose target namespace is empty; when this is empty too, the
   * default package is used.
   */
  Optional<String> defaultNamespace;
  List<PackageSourceConfiguration> packageSources;
  List<ValueSetEnumConfiguration> valueSetEnums;
  List<StructureDefinitionClassConfiguration> structureDefinitionClasses;
}
