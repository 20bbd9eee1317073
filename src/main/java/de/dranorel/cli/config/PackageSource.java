/*
 * Binds one package source entry's sourceFile path from XML; the conversion to a File requires it
 * to be present.
 */
package de.dranorel.cli.config;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@XmlAccessorType(XmlAccessType.FIELD)
public class PackageSource {

  @XmlElement(name = "sourceFile")
  private String sourceFile = null;

}
