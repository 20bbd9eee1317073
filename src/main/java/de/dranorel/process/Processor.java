/*
 * Generates Java sources from FHIR packages: for each configured ValueSet it writes an enum of its
 * concepts, and for each configured StructureDefinition a HAPI resource class with one annotated
 * field per extension slice. execute first builds a FHIR context and terser for the configured
 * version, then loads every package's CodeSystem, ValueSet and StructureDefinition resources into
 * a map keyed by url. It then writes all enums, then all classes, with JavaPoet. The context,
 * terser and resource map are instance state that every helper reads, and they are reset at the
 * start of each execute call, so the helpers work only after loading in that call.
 */
package de.dranorel.process;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.model.api.annotation.Block;
import ca.uhn.fhir.model.api.annotation.Child;
import ca.uhn.fhir.model.api.annotation.Extension;
import ca.uhn.fhir.model.api.annotation.ResourceDef;
import ca.uhn.fhir.parser.DataFormatException;
import ca.uhn.fhir.util.ElementUtil;
import ca.uhn.fhir.util.FhirTerser;

import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import de.dranorel.process.config.NestedClassConfiguration;
import de.dranorel.process.config.PackageSourceConfiguration;
import de.dranorel.process.config.ProcessConfiguration;
import de.dranorel.process.config.StructureClassInstantiation;
import de.dranorel.process.config.StructureDefinitionClassConfiguration;
import de.dranorel.process.config.ValueSetEnumConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.inject.Named;
import javax.lang.model.element.Modifier;

import lombok.extern.slf4j.XSlf4j;

import org.hl7.fhir.instance.model.api.IBase;
import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.instance.model.api.IPrimitiveType;
import org.hl7.fhir.utilities.npm.NpmPackage;

/**
 * Standard implementation of {@link IProcessor}: writes a Java enum for each configured ValueSet
 * and a HAPI FHIR class for each configured StructureDefinition.
 */
@XSlf4j
@Named
public class Processor implements IProcessor {

  /**
   * Loaded resources by their url; a later package holding the same url replaces the earlier
   * entry, so package order decides which one wins.
   */
  private final Map<String, IBaseResource> resources = new HashMap<>();
  /**
   * Set by execute and null before its first call; the parser, the terser and the implementing
   * classes all come from it.
   */
  private FhirContext context;
  private FhirTerser terser;

  @Override
  public void execute(ProcessConfiguration configuration) throws ProcessException {
    logger.entry(configuration);

    // forCached hands back one shared context per FHIR version instead of building a new one on
    // every run.
    context = FhirContext.forCached(configuration.getFhirVersion());
    terser = context.newTerser();
    // Clearing drops resources from an earlier run, so urls resolve only against this
    // configuration's packages.
    resources.clear();
    // Package sources whose sourceFile is empty are skipped by flatMap(Optional::stream).
    for (File file : configuration.getPackageSources().stream()
        .map(PackageSourceConfiguration::getSourceFile).flatMap(Optional::stream).toList()) {
      loadPackage(file);
    }
    // The namespace falls back from the target to the default and then to "", the default package.
    for (ValueSetEnumConfiguration valueSetEnum : configuration.getValueSetEnums()) {
      write(configuration.getOutputPath(),
          valueSetEnum.getTargetNamespace().or(configuration::getDefaultNamespace).orElse(""),
          createEnum(valueSetEnum));
    }
    for (StructureDefinitionClassConfiguration structureClass : configuration
        .getStructureDefinitionClasses()) {
      // The namespace is passed to createClass as well, since the class name and the nested class
      // names are built in it.
      String namespace =
          structureClass.getTargetNamespace().or(configuration::getDefaultNamespace).orElse("");
      write(configuration.getOutputPath(), namespace, createClass(structureClass, namespace));
    }

    logger.exit();
  }

  /**
   * Reads an NPM package tarball and parses each listed resource of the three types as JSON; a
   * read or parse error aborts the whole run with the file name.
   */
  private void loadPackage(File file) throws ProcessException {
    try (InputStream stream = new FileInputStream(file)) {
      NpmPackage npmPackage = NpmPackage.fromPackage(stream);
      for (String name : npmPackage.listResources("CodeSystem", "ValueSet",
          "StructureDefinition")) {
        IBaseResource resource =
            context.newJsonParser().parseResource(npmPackage.load("package", name));
        resources.put(first(resource, "url"), resource);
      }
    } catch (IOException | DataFormatException e) {
      throw new ProcessException("Unable to read package " + file, e);
    }
  }

  /**
   * Throws instead of returning null, so callers can use the result directly; the message names
   * the missing url.
   */
  private IBaseResource find(String url) throws ProcessException {
    IBaseResource resource = resources.get(url);
    if (resource == null) {
      throw new ProcessException("No package holds " + url, null);
    }
    return resource;
  }

  /** The first value at the path, as a string, or null. */
  private String first(IBase base, String path) {
    // A null base yields null, so callers can pass a map lookup that found nothing, as in
    // first(elements.get(id), ...).
    return base == null ? null
        : terser.getValues(base, path, IPrimitiveType.class).stream().findFirst()
            .map(IPrimitiveType::getValueAsString).orElse(null);
  }

  /**
   * Only enumerated concepts or whole code systems are expanded, which is why any include or
   * exclude filter is rejected below.
   */
  private TypeSpec createEnum(ValueSetEnumConfiguration configuration) throws ProcessException {
    TypeSpec.Builder builder =
        TypeSpec.enumBuilder(configuration.getEnumName()).addModifiers(Modifier.PUBLIC);
    IBaseResource valueSet = find(configuration.getValueSet().toString());
    if (!terser.getValues(valueSet, "compose.include.filter").isEmpty()
        || !terser.getValues(valueSet, "compose.exclude.filter").isEmpty()) {
      throw new ProcessException("Unsupported filter in " + configuration.getValueSet(), null);
    }
    // Keys are "system|code"; an exclude of code c in system S adds "S|c", which is later compared
    // against each included concept.
    List<String> excluded = new ArrayList<>();
    for (IBase exclude : terser.getValues(valueSet, "compose.exclude")) {
      for (IBase concept : terser.getValues(exclude, "concept")) {
        excluded.add(first(exclude, "system") + "|" + first(concept, "code"));
      }
    }
    for (IBase include : terser.getValues(valueSet, "compose.include")) {
      String system = first(include, "system");
      List<IBase> concepts = terser.getValues(include, "concept");
      // An include without a concept list takes the entire code system, which must itself be
      // loaded or find throws.
      if (concepts.isEmpty()) {
        // the whole code system, with the concepts nested in others
        concepts = new ArrayList<>(terser.getValues(find(system), "concept"));
        // The size is read again on each pass, so children appended to the list are visited too,
        // to any depth: [a, b] with a holding a1 becomes [a, b, a1], and i = 2 then visits a1.
        for (int i = 0; i < concepts.size(); i++) {
          concepts.addAll(terser.getValues(concepts.get(i), "concept"));
        }
      }
      for (IBase concept : concepts) {
        String code = first(concept, "code");
        if (excluded.contains(system + "|" + code)) {
          continue;
        }
        // The constant name is the code in upper case, with every character other than a letter or
        // decimal digit made "_" and a leading digit given a "_" prefix: "dark-blue" becomes
        // DARK_BLUE and "1-green" becomes _1_GREEN. Its arguments go to the constructor in the
        // order system, code, display.
        builder.addEnumConstant(
            code.toUpperCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{Nd}]", "_")
                .replaceFirst("^(\\d)", "_$1"),
            TypeSpec.anonymousClassBuilder("$S, $S, $S", system, code, first(concept, "display"))
                .build());
      }
    }
    // The constructor takes the three strings in the same order as each constant's arguments, and
    // each one gets a private final field and a getter.
    MethodSpec.Builder constructor = MethodSpec.constructorBuilder();
    for (String property : List.of("system", "code", "display")) {
      builder.addField(String.class, property, Modifier.PRIVATE, Modifier.FINAL)
          .addMethod(accessor("get", property).returns(String.class)
              .addStatement("return $N", property).build());
      constructor.addParameter(String.class, property)
          .addStatement("this.$N = $N", property, property);
    }
    return builder.addMethod(constructor.build()).build();
  }

  /**
   * The StructureDefinition's type picks the HAPI superclass and the ResourceDef name, so it must
   * be a resource type the context knows.
   */
  private TypeSpec createClass(StructureDefinitionClassConfiguration configuration,
      String namespace) throws ProcessException {
    String url = configuration.getStructureDefinition().toString();
    IBaseResource structureDefinition = find(url);
    String type = first(structureDefinition, "type");
    ClassName className = ClassName.get(namespace, configuration.getClassName());
    // Maps element ids to nested class names, built first so that addFields can type a slice field
    // with its nested class.
    Map<String, ClassName> nestedTypes = new HashMap<>();
    for (NestedClassConfiguration nested : configuration.getNestedClasses()) {
      nestedTypes.put(nested.getElementId(), className.nestedClass(nested.getClassName()));
    }

    // With useVersion set, the profile becomes "url|version".
    TypeSpec.Builder builder = TypeSpec.classBuilder(className)
        .superclass(context.getResourceDefinition(type).getImplementingClass())
        .addAnnotation(AnnotationSpec.builder(ResourceDef.class).addMember("name", "$S", type)
            .addMember("profile", "$S", configuration.isUseVersion()
                ? url + "|" + first(structureDefinition, "version") : url)
            .build());
    Map<String, IBase> elements = elements(structureDefinition);
    for (NestedClassConfiguration nested : configuration.getNestedClasses()) {
      // a complex extension: its slices are those of the extension definition
      String extensionUrl = first(elements.get(nested.getElementId()), "type.profile");
      ClassName nestedName = nestedTypes.get(nested.getElementId());
      // Nested classes are static and @Block; the configured superclass is resolved with
      // bestGuess, so it is expected to be a fully qualified name.
      builder.addType(addFields(TypeSpec.classBuilder(nestedName).addModifiers(Modifier.STATIC)
          .addAnnotation(Block.class).superclass(ClassName.bestGuess(nested.getSuperClass())),
          nestedName, nestedTypes, extensionUrl == null ? structureDefinition : find(extensionUrl),
          extensionUrl == null ? nested.getElementId() : "Extension", nested.getInstantiation()));
    }
    // The top-level fields come from the slices under the root element, whose id is the resource
    // type, as in "Patient.extension:name".
    return addFields(builder, className, nestedTypes, structureDefinition, type,
        configuration.getInstantiation());
  }

  /** The differential elements of a StructureDefinition, by id. */
  private Map<String, IBase> elements(IBaseResource structureDefinition) {
    Map<String, IBase> elements = new LinkedHashMap<>();
    for (IBase element : terser.getValues(structureDefinition, "differential.element")) {
      elements.put(first(element, "id"), element);
    }
    return elements;
  }

  /** Adds a field for each extension slice of the element, and completes the class. */
  private TypeSpec addFields(TypeSpec.Builder builder, ClassName className,
      Map<String, ClassName> nestedTypes, IBaseResource structureDefinition, String elementId,
      StructureClassInstantiation instantiation) throws ProcessException {
    // Every generated class is public, and it is also abstract when the configuration asks for
    // ABSTRACT.
    builder.addModifiers(Modifier.PUBLIC);
    if (instantiation == StructureClassInstantiation.ABSTRACT) {
      builder.addModifiers(Modifier.ABSTRACT);
    }
    // The body of copy() starts with a new instance and copyValues; one assignment per field is
    // appended in the loop.
    CodeBlock.Builder copy = CodeBlock.builder()
        .addStatement("$T copy = new $T()", className, className).addStatement("copyValues(copy)");
    List<String> fields = new ArrayList<>();
    Map<String, IBase> elements = elements(structureDefinition);
    String prefix = elementId + ".extension:";
    for (Map.Entry<String, IBase> slice : elements.entrySet()) {
      String id = slice.getKey();
      // Only the direct slices of the element are kept: "Patient.extension:pet" passes, while
      // "Patient.extension:pet.extension:age" has a '.' after the prefix and is skipped. Elements
      // with a null id are skipped too.
      if (id == null || !id.startsWith(prefix) || id.indexOf('.', prefix.length()) >= 0) {
        continue;
      }
      String name = id.substring(prefix.length());
      String profile = first(slice.getValue(), "type.profile");
      // A missing max is read as unbounded, "*".
      String max = Optional.ofNullable(first(slice.getValue(), "max")).orElse("*");
      // A slice without a nested class takes its value type from its own value[x] element, or else
      // from the Extension.value[x] of the extension definition it refers to; only the first type
      // code is used.
      TypeName type = nestedTypes.get(id);
      if (type == null) {
        String code = first(elements.get(id + ".value[x]"), "type.code");
        if (code == null && profile != null) {
          code = first(elements(find(profile)).get("Extension.value[x]"), "type.code");
        }
        if (code == null) {
          throw new ProcessException("No value type for " + id, null);
        }
        // The context maps the type code to its HAPI class, for example "code" to CodeType.
        type = ClassName.get(context.getElementDefinition(code).getImplementingClass());
      }
      // Any max other than "1", such as "*" or "3", makes the field a List of that type.
      if (!"1".equals(max)) {
        type = ParameterizedTypeName.get(ClassName.get(List.class), type);
      }
      // @Child takes min (default 0) and max, with "*" written as Child.MAX_UNLIMITED; the
      // @Extension url is the profile, or the slice name when there is no profile.
      builder.addField(FieldSpec.builder(type, name, Modifier.PRIVATE)
          .addAnnotation(AnnotationSpec.builder(Child.class).addMember("name", "$S", name)
              .addMember("min", "$L",
                  Optional.ofNullable(first(slice.getValue(), "min")).orElse("0"))
              .addMember("max", "*".equals(max) ? "$T.MAX_UNLIMITED" : "$L",
                  "*".equals(max) ? Child.class : max)
              .build())
          .addAnnotation(AnnotationSpec.builder(Extension.class)
              .addMember("url", "$S", profile == null ? name : profile)
              .addMember("definedLocally", "false").addMember("isModifier", "false").build())
          .build())
          .addMethod(accessor("get", name).returns(type).addStatement("return $N", name).build())
          .addMethod(accessor("set", name).addParameter(type, name)
              .addStatement("this.$N = $N", name, name).build());
      copy.addStatement("copy.$N = $N", name, name);
      fields.add(name);
    }
    // isEmpty also checks every generated field through ElementUtil.isEmpty; with no fields, the
    // call gets no arguments.
    builder.addMethod(MethodSpec.methodBuilder("isEmpty").addModifiers(Modifier.PUBLIC)
        .addAnnotation(Override.class).returns(boolean.class)
        .addStatement("return super.isEmpty() && $T.isEmpty($L)", ElementUtil.class,
            String.join(", ", fields))
        .build());
    // copy() is left out of abstract classes, because its body constructs the class with new.
    if (instantiation != StructureClassInstantiation.ABSTRACT) {
      builder.addMethod(MethodSpec.methodBuilder("copy").addModifiers(Modifier.PUBLIC)
          .addAnnotation(Override.class).returns(className)
          .addCode(copy.addStatement("return copy").build()).build());
    }
    return builder.build();
  }

  private void write(String outputPath, String namespace, TypeSpec type)
      throws ProcessException {
    // The output directory and its parents are created when missing, and JavaFile writes the
    // source into subdirectories that follow the namespace.
    try {
      JavaFile.builder(namespace, type).build()
          .writeTo(Files.createDirectories(Paths.get(outputPath)));
    } catch (IOException e) {
      throw new ProcessException("Unable to write " + type.name + " to " + outputPath, e);
    }
  }

  /**
   * Builds a public method named prefix plus the name with its first letter in upper case: ("get",
   * "favoriteColor") gives getFavoriteColor.
   */
  private static MethodSpec.Builder accessor(String prefix, String name) {
    return MethodSpec.methodBuilder(prefix + Character.toUpperCase(name.charAt(0))
        + name.substring(1)).addModifiers(Modifier.PUBLIC);
  }
}
