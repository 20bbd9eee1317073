package de.dranorel.cli;

import com.google.inject.ConfigurationException;
import com.google.inject.Guice;
import com.google.inject.Injector;

import lombok.extern.slf4j.XSlf4j;

import org.eclipse.sisu.space.SpaceModule;
import org.eclipse.sisu.space.URLClassSpace;
import org.eclipse.sisu.wire.WireModule;

import picocli.CommandLine;

/**
 * picocli factory, which uses sisu-guice injector to create commands.
 */
@XSlf4j
public class CommandLineFactory implements CommandLine.IFactory {

  private final Injector injector;

  /**
   * Create new instance.
   */
  public CommandLineFactory() {
    // Scans the class loader's global index so that @Named classes, such as the commands and their
    // dependencies, get bound. The injector is built once per factory.
    injector =
        Guice.createInjector(new WireModule(new SpaceModule(
            new URLClassSpace(this.getClass().getClassLoader()), SpaceModule.GLOBAL_INDEX, true)));
  }

  /**
   * Create the instance of the commands.
   *
   * @param aClass the command class to instantiate
   * @return the instance
   * @throws Exception Any error while instantiating the class.
   */
  @Override
  public <K> K create(Class<K> aClass) throws Exception {
    try {
      // A ConfigurationException means the injector has no binding for this class and cannot build
      // one.
      return injector.getInstance(aClass);
    } catch (ConfigurationException ex) { // no implementation found in injector

    }
    // Such classes are created by picocli's default factory instead, which uses their no-argument
    // constructor.
    return CommandLine.defaultFactory().create(aClass); // fallback to
                                                                       // default
                                                                       // behaviour
  }



}
