/*
 * Holds one XML-bound configuration entry naming a source structure definition, its target
 * namespace and class name, how it is instantiated, whether versions are used, and its nested
 * classes; Lombok supplies the accessors and value equality.
 */
package de.dranorel.cli.config;

import de.dranorel.process.config.StructureClassInstantiation;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * represents a single java class that is generated from a StructureDefinition
 *
 */
@Data
@NoArgsConstructor
@XmlAccessorType(XmlAccessType.FIELD)
public class StructureDefinitionClass {
    @XmlElement(name = "structureDefinition")
    private URI structureDefinition = null;

    @XmlElement(name = "targetNamespace")
    private String targetNamespace = null;

    @XmlElement(name = "className")
    private String className = null;

    /**
     * This field has no initial value, so it stays null when the instantiation element is absent.
     */
    @XmlElement(name = "instantiation")
    private StructureClassInstantiation instantiation;

    // fluent accessors: useVersion() and a chaining useVersion(boolean)
    @XmlElement(name = "useVersion")
    @Accessors(fluent = true)
    private boolean useVersion;

    /**
     * Entries sit inside a nestedClasses wrapper element, and the list starts empty rather than
     * null.
     */
    @XmlElementWrapper(name = "nestedClasses")
    @XmlElement(name = "nestedClass")
    private List<NestedClass> nestedClasses = new ArrayList<>();

}
