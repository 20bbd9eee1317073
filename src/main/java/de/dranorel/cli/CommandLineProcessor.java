package de.dranorel.cli;

import picocli.CommandLine;

/**
 * Root command for command line interface.
 */
@CommandLine.Command(name = "dranorel", description = "Dranorel command line interface",
    subcommands = GenerateCodeCommand.class)
public class CommandLineProcessor {


  /**
   * Entry point for dranorel command line interface.
   *
   * @param args The command line arguments.
   */
  @SuppressWarnings("java:S1147")
  public static void main(String[] args) {
    // The factory lets picocli obtain subcommands with their injected dependencies. execute
    // returns the command's exit code.
    int exitCode = new CommandLine(CommandLineProcessor.class, new CommandLineFactory())
        .execute(args);
    // The exit code goes to the shell.
    System.exit(exitCode);
  }
}
