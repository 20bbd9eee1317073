/*
 * Runs the generate-code command through picocli exactly as the program would, using a
 * configuration written to a temporary directory, and checks its exit code. The example run must
 * exit with 0 and produce an enum and a profile class whose text holds the expected members.
 * Invalid XML is expected to exit with 1, and an unknown or filtered ValueSet with 2.
 */
package de.dranorel.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import picocli.CommandLine;

/**
 * Runs generate-code as the program does.
 */
class GenerateCodeCommandTest {

  @TempDir
  Path tempDir;

  /**
   * Writes the configuration to a fresh temporary file and returns the command's exit code, not
   * its output.
   */
  private int generateCode(String configuration) throws Exception {
    Path file = tempDir.resolve("configuration.xml");
    Files.writeString(file, configuration);
    return new CommandLine(CommandLineProcessor.class, new CommandLineFactory())
        .execute("generate-code", file.toString());
  }

  @Test
  void generatesTheExample() throws Exception {
    // The paths are relative to the working directory; the folder checked below must match the
    // example's outputPath and namespaces.
    assertEquals(0, generateCode(Files.readString(Path.of("example/configuration.xml"))));
    Path folder = Path.of("target/generated-example/de/dranorel/example");
    String valueSetEnum = Files.readString(folder.resolve("terminology/FavoriteColor.java"));
    String profileClass = Files.readString(folder.resolve("model/ExamplePatient.java"));
    // The expected constants show the name rule: hyphens become underscores and a leading digit
    // gets an underscore prefix.
    for (String expected : List.of("DARK_BLUE(\"http://dranorel.de/fhir/CodeSystem/colors\", "
        + "\"dark-blue\", \"Dark blue\")", "LIGHT_RED(", "_1_GREEN(", "_2_YELLOW(")) {
      assertTrue(valueSetEnum.contains(expected), expected);
    }
    // The excluded concept must produce no constant.
    assertFalse(valueSetEnum.contains("WHITE"));
    // These check the versioned profile, a single field typed from its value type, a list of a
    // nested class, the nested @Block class itself, and its own fields.
    for (String expected : List.of("example-patient|1.0.0\"", "private CodeType favoriteColor;",
        "private List<Pet> pet;", "@Block\n  public static class Pet extends BackboneElement",
        "private StringType nickname;", "private IntegerType age;")) {
      assertTrue(profileClass.contains(expected), expected);
    }
  }

  @Test
  void failsOnInvalidXmlWithOne() throws Exception {
    assertEquals(1, generateCode("<configuration>"));
  }

  @Test
  void failsOnUnknownOrFilteredValueSetWithTwo() throws Exception {
    // "none" is held by no package and "filtered-colors" uses a filter; each is expected to end
    // the run with exit code 2.
    for (String valueSet : List.of("none", "filtered-colors")) {
      assertEquals(2, generateCode("<configuration><fhirVersion>R4</fhirVersion>"
          + "<outputPath>target/unused</outputPath><packageSources><packageSource><sourceFile>"
          + "example/dranorel.example-1.0.0.tgz</sourceFile></packageSource></packageSources>"
          + "<valueSetEnums><valueSetEnum><valueSet>http://dranorel.de/fhir/ValueSet/" + valueSet
          + "</valueSet><enumName>None</enumName></valueSetEnum></valueSetEnums></configuration>"));
    }
  }
}
