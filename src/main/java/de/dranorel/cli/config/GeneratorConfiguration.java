/*
 * Holds the generator settings as JAXB reads them from XML through direct field access, with
 * Lombok generating the accessors. toProcessorConfiguration maps each package source, value set
 * enum and structure definition class entry, including its nested classes, onto the matching
 * builder-made process configuration object. Nullable strings are wrapped in Optional along the
 * way.
 */
package de.dranorel.cli.config;

import ca.uhn.fhir.context.FhirVersionEnum;

import de.dranorel.process.config.NestedClassConfiguration;
import de.dranorel.process.config.PackageSourceConfiguration;
import de.dranorel.process.config.ProcessConfiguration;
import de.dranorel.process.config.StructureDefinitionClassConfiguration;
import de.dranorel.process.config.ValueSetEnumConfiguration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Data;
import lombok.extern.slf4j.XSlf4j;

/**
 * The generation configuration bean.<br>
 * Will be converted to {@link ProcessConfiguration}.
 */
@Data
@XSlf4j
@XmlRootElement(name = "configuration")
@XmlAccessorType(XmlAccessType.FIELD)
public class GeneratorConfiguration {

  /**
   * JAXB leaves this field null when the element is absent, and it is passed to the process
   * configuration unchanged.
   */
  @XmlElement(name = "fhirVersion", required = true)
  private FhirVersionEnum fhirVersion;

  @XmlElement(name = "outputPath", required = true)
  private String outputPath;

  @XmlElement(name = "defaultNamespace")
  private String defaultNamespace;

  /**
   * Entries sit inside a packageSources wrapper element; because the list starts empty, a missing
   * wrapper gives zero entries and the loop below adds nothing.
   */
  @XmlElementWrapper(name = "packageSources")
  @XmlElement(name = "packageSource")
  private List<PackageSource> packageSources = new ArrayList<>();

  @XmlElementWrapper(name = "valueSetEnums")
  @XmlElement(name = "valueSetEnum")
  private List<ValueSetEnum> valueSetEnums = new ArrayList<>();

  @XmlElementWrapper(name = "structureDefinitionClasses")
  @XmlElement(name = "structureDefinitionClass")
  private List<StructureDefinitionClass> structureDefinitionClasses = new ArrayList<>();

  /**
   * Convert the configuration to a {@link ProcessConfiguration}.
   *
   * @return the converted configuration.
   */
  @SuppressWarnings("java:S3776")
  public ProcessConfiguration toProcessorConfiguration() {
    logger.entry();

    ArrayList<PackageSourceConfiguration> packageSourcesConfiguration = new ArrayList<>();
    for (PackageSource packageSource : packageSources) {
      // Optional.of over new File means every packageSource must carry a sourceFile, because new
      // File(null) throws NullPointerException.
      packageSourcesConfiguration.add(PackageSourceConfiguration.builder()
          .withSourceFile(Optional.of(new File(packageSource.getSourceFile()))).build());
    }

    ArrayList<ValueSetEnumConfiguration> valueSetEnumConfigurations = new ArrayList<>();
    for (ValueSetEnum valueSetEnum : valueSetEnums) {
      // Only targetNamespace becomes an Optional, empty when the element is absent; valueSet and
      // enumName are passed as read, including null.
      valueSetEnumConfigurations
          .add(ValueSetEnumConfiguration.builder().withValueSet(valueSetEnum.getValueSet())
              .withTargetNamespace(Optional.ofNullable(valueSetEnum.getTargetNamespace()))
              .withEnumName(valueSetEnum.getEnumName()).build());
    }

    ArrayList<StructureDefinitionClassConfiguration> structureDefinitionClassConfigurations =
        new ArrayList<>();
    for (StructureDefinitionClass structureDefinitionClass : structureDefinitionClasses) {
      // The builder stays open so that nested classes can be added one by one before build() is
      // called.
      StructureDefinitionClassConfiguration.StructureDefinitionClassConfigurationBuilder //
          structureDefinitionClassBuilder =
          StructureDefinitionClassConfiguration.builder() //
              .withStructureDefinition(structureDefinitionClass.getStructureDefinition()) //
              .withTargetNamespace(
                  Optional.ofNullable(structureDefinitionClass.getTargetNamespace())) //
              .withClassName(structureDefinitionClass.getClassName()) //
              .withInstantiation(structureDefinitionClass.getInstantiation()) //
              .withUseVersion(structureDefinitionClass.useVersion());
      // Each nested class entry becomes one withNestedClass call, in document order, and all four
      // of its fields are copied as read.
      for (NestedClass nestedClass : structureDefinitionClass.getNestedClasses()) {
        structureDefinitionClassBuilder
            .withNestedClass(NestedClassConfiguration.builder() //
                .withElementId(nestedClass.getElementId()) //
                .withClassName(nestedClass.getClassName()) //
                .withSuperClass(nestedClass.getSuperClass()) //
                .withInstantiation(nestedClass.getInstantiation()).build());
      }
      // The class configuration is built only after all of its nested classes have been added.
      structureDefinitionClassConfigurations.add(structureDefinitionClassBuilder.build());
    }

    // Only defaultNamespace is wrapped with ofNullable, so an absent element gives an empty
    // Optional while fhirVersion and outputPath pass through as they are, even if null.
    ProcessConfiguration result = ProcessConfiguration.builder() //
        .withFhirVersion(fhirVersion) //
        .withOutputPath(outputPath) //
        .withDefaultNamespace(Optional.ofNullable(defaultNamespace)) //
        .withPackageSources(packageSourcesConfiguration) //
        .withValueSetEnums(valueSetEnumConfigurations) //
        .withStructureDefinitionClasses(structureDefinitionClassConfigurations) //
        .build();

    return logger.exit(result);
  }

}
