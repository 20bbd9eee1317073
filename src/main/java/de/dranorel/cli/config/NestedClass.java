/*
 * Binds one nested class entry from XML through its fields: element id, class name, super class
 * and instantiation kind. Absent elements leave null, and GeneratorConfiguration copies all four
 * into a NestedClassConfiguration.
 */
package de.dranorel.cli.config;

import de.dranorel.process.config.StructureClassInstantiation;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@XmlAccessorType(XmlAccessType.FIELD)
public class NestedClass {

  @XmlElement(name = "elementId")
  private String elementId = null;

  @XmlElement(name = "className")
  private String className = null;

  @XmlElement(name = "superClass")
  private String superClass = null;

  @XmlElement(name = "instantiation")
  private StructureClassInstantiation instantiation;

}
