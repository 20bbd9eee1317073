/*
 * Holds one XML-bound configuration entry that pairs a source value set URI with the namespace and
 * enum name to generate; any element left out stays null.
 */
package de.dranorel.cli.config;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import java.net.URI;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * represents a single java enum that is generated from a ValueSet
 *
 */
@Data
@NoArgsConstructor
@XmlAccessorType(XmlAccessType.FIELD)
public class ValueSetEnum {
    @XmlElement(name = "valueSet")
    private URI valueSet = null;

    @XmlElement(name = "targetNamespace")
    private String targetNamespace = null;

    @XmlElement(name = "enumName")
    private String enumName = null;
}
