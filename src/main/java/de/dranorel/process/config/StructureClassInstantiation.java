package de.dranorel.process.config;

/**
 * Whether a generated class can be instantiated as it is, or is abstract, to be extended by hand.
 */
public enum StructureClassInstantiation {
  /**
   * ABSTRACT adds the abstract modifier and omits the generated copy method.
   */
  CONCRETE, ABSTRACT
}
