/*
 * Starts the remoting daemon from its startup settings, defining the daemon's command-line options
 * with Apache Commons CLI and merging built-in defaults, an INI-style config file and the parsed
 * command line into a RemotingSession. startRemotingServer reads the protocol first, because the
 * protocol picks which config section supplies port, timeouts, logging and SSL values; the command
 * line then overrides those values. Users, databases, connection strings and ACLs are registered
 * on the session before the connection test, the server settings and startListening. buildOptions
 * supplies one option set to both parseArguments and the usage text printed on help or failure,
 * and any exception during startup is logged and rethrown as a single generic failure after the
 * session is shut down.
 */
package DorteTro;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Startup options of the remoting daemon
 */
public class RemotingOptions
{

  /**
   * Most settings come as a short alias plus a long name; startRemotingServer queries the command
   * line by alias, or by long name where no alias exists, and the long names also serve as keys
   * inside config file sections.
   */
  public static String connectionAlias  = "c";
  public static String connectionOption = "connection";

  public static String databaseAlias  = "d";
  public static String databaseOption = "database";

  public static String configFileAlias  = "f";
  public static String configFileOption = "config-file";

  public static String logfileAlias  = "g";
  public static String logfileOption = "logfile";

  public static String logformatOption = "logformat";

  public static String logrotationAlias  = "F";
  public static String logrotationOption = "logrotationscheme";

  public static String helpAlias  = "h";
  public static String helpOption = "help";

  public static String licenseAlias  = "l";
  public static String licenseOption = "license";

  public static String maxConnectionsAlias  = "m";
  public static String maxConnectionsOption = "max-connections";

  public static String nodeIdAlias  = "n";
  public static String nodeIdOption = "nodeid";

  public static String buildAlias  = "b";
  public static String buildOption = "build";

  public static String portAlias  = "P";
  public static String portOption = "port";

  public static String passwordAlias  = "p";
  public static String passwordOption = "password";

  public static String sessionTimeoutOption = "session-timeout";
  public static String clientTimeoutOption  = "client-timeout";

  public static String protocolAlias  = "t";
  public static String protocolOption = "protocol";

  public static String testOption = "test";

  public static String userAlias  = "u";
  public static String userOption = "user";

  public static String verbosityAlias  = "v";
  public static String verbosityOption = "verbosity";

  public static String versionOption  = "version";


  /**
   * Compared with equalsIgnoreCase against the chosen protocol, so "tds" selects the TDS section
   * as well.
   */
  public static String tdsProtocolName   = "TDS";
  public static String mysqlProtocolName = "MYSQL";

  public static String sslCertOption     = "ssl-cert";
  public static String sslSubjectOption      = "ssl-subject";
  public static String sslPasswordOption     = "ssl-password";

  public static String installServiceOption = "install-service";
  public static String uninstallServiceOption = "uninstall-service";
  public static String runAsServiceOption = "runAsAService";

  /**
   * Section names of the config file; the protocol decides whether the mysqld or the tdsd section
   * supplies the server settings.
   */
  public static String mysqldSection   = "mysqld";
  public static String tdsdSection   = "tdsd";

  public static String usersSection  = "users";
  public static String commonSection = "common";
  public static String databasesSection = "databases";
  public static String aclSection = "acl";
  public static String mysqlVarsSection = "mysql_vars";
  public static String configSection = "config";

  public static String defaultConfigFileName = "CData.JDBC.BullhornCRM.Remoting.ini";

  /**
   * Registers an option that takes no argument, under both its short and long name.
   */
  static void addOption(Options options, String longName, String shortName, String description)
  throws ConfigException
  {
    addOptionDetailed(options, longName, shortName, description, false, false, null);
  }

  /**
   * Despite its name, registers an option that requires an argument when hasArg is true, and a
   * bare flag otherwise.
   */
  static void addFlagOption(Options options, String longName, String shortName, String description, boolean hasArg)
  throws ConfigException
  {
    addOptionDetailed(options, longName, shortName, description, hasArg, false, null);
  }

  /**
   * Registers an option whose argument may be omitted; the shortName passed in is not used by the
   * optional-argument branch.
   */
  static void addOptionWithDefault(Options options, String longName, String shortName, String description, String argName)
  throws ConfigException
  {
    addOptionDetailed(options, longName, shortName, description, true, true, argName);
  }

  /**
   * When hasArg is false, optionalArg and argName are ignored.
   */
  static void addOptionDetailed(Options options, String longName, String shortName, String description,
                              boolean hasArg, boolean optionalArg, String argName)
  throws ConfigException
  {
    if(hasArg)
    {
      if(optionalArg)
      {
        // Built with no short name, so such an option can only be given by its long name.
        options.addOption(Option.builder().
                longOpt(longName).
                hasArg().
                argName(argName).
                optionalArg(true).
                desc(description).
                build());
      }
      else
      {
        // For a required argument the help text shows the long name as the argument name; the
        // argName parameter is ignored here.
        options.addOption(Option.builder(shortName).
                longOpt(longName).
                hasArg().
                argName(longName).
                desc(description).build());
      }
    }
    else
    {
      options.addOption(Option.builder(shortName).
              longOpt(longName).
              desc(description).build());
    }
  }

  /**
   * Throws on any startup failure after logging it, printing usage and shutting the session down;
   * returns early without starting anything when help is requested.
   */
  public static void startRemotingServer(RemotingSession session, CommandLine args, String servername)
  throws Exception
  {
    // Effective precedence for each setting is these defaults, then the config file section, then
    // the command line, because later assignments overwrite earlier ones.
    String databaseName = "";
    String userName = "";
    String password = "";
    int port = 3306;
    int maxConnections = 25;
    int sessionTimeout = 20;
    int clientTimeout = 7200;
    String protocol = mysqlProtocolName;
    String connectionString = null;
    String uri = "";
    int verbosity = 1;
    int logFormat = 2;
    String logfile = null;
    String configFile = defaultConfigFileName;
    ConfigFile config = null;
    Hashtable connections = new Hashtable();
    Vector databases = null;
    Vector users = null;
    Vector acl = null;
    Hashtable aclHash = new Hashtable();
    String sslCert = "";
    String sslSubject = "";
    String sslPassword = "";

    session.setServerName(servername);

    Options optionSet = buildOptions();
    HelpFormatter usagePrinter = new HelpFormatter();

    try
    {
      // Help wins over every other option: usage is printed and nothing is configured or started.
      if(args.hasOption(helpAlias))
      {
        usagePrinter.printHelp(servername, optionSet);
        return;
      }

      // Protocol
      if(args.hasOption(protocolAlias))
      {
        protocol = args.getOptionValue(protocolAlias);
      }

      // The command-line protocol is applied before the session state is cleared; a protocol from
      // the config's common section may replace it below.
      session.setProtocol(protocol);

      // Config file path
      if(args.hasOption(configFileAlias))
      {
        configFile = args.getOptionValue(configFileAlias);
      }

      // Reset session state
      session.clearState();

      // Load config settings first
      if(!StringUtils.isBlank(configFile) && StringUtils.fileExists(configFile))
      {
        // Config is loaded only when the path is non-blank and the file exists; otherwise config
        // stays null and every config-driven branch below is skipped.
        config = ConfigFile.load(configFile);

        if(config != null)
        {
          // Get the protocol
          if(config.hasSection(commonSection) &&
                  !StringUtils.isBlank(config.getValue(commonSection, protocolOption)))
          {
            // Unlike the other settings, the config's common protocol overrides the command-line
            // protocol, since it is read after it and nothing later resets it.
            protocol = config.getValue(commonSection, protocolOption);

            // Override with config setting
            session.setProtocol(protocol);

            // Reset session state
            session.clearState();
          }

          // TDS uses its own section
          String configCategory = mysqldSection;
          // Example: protocol "Tds" reads the tdsd section; "MYSQL" or any other value reads
          // mysqld.
          if(protocol != null && protocol.equalsIgnoreCase(tdsProtocolName))
          {
            configCategory = tdsdSection;
          }

          if(config.hasSection(configCategory))
          {
            // Integer.parseInt throws NumberFormatException for a non-numeric value, which the
            // outer catch turns into a failed start.
            if(!StringUtils.isBlank(config.getValue(configCategory, portOption))) port = Integer.parseInt(config.getValue(configCategory, portOption));
            if(!StringUtils.isBlank(config.getValue(configCategory, maxConnectionsOption))) maxConnections = Integer.parseInt(config.getValue(configCategory, maxConnectionsOption));
            if(!StringUtils.isBlank(config.getValue(configCategory, sessionTimeoutOption))) sessionTimeout = Integer.parseInt(config.getValue(configCategory, sessionTimeoutOption));
            if(!StringUtils.isBlank(config.getValue(configCategory, clientTimeoutOption))) clientTimeout = Integer.parseInt(config.getValue(configCategory, clientTimeoutOption));
            if(!StringUtils.isBlank(config.getValue(configCategory, verbosityOption))) verbosity = Integer.parseInt(config.getValue(configCategory, verbosityOption));
            // Taken without the blank check used for the other keys, so whatever the config
            // returns replaces the null default.
            logfile = config.getValue(configCategory, logfileOption);

            if(!StringUtils.isBlank(config.getValue(configCategory, sslCertOption))) sslCert = config.getValue(configCategory, sslCertOption);
            if(!StringUtils.isBlank(config.getValue(configCategory, sslSubjectOption))) sslSubject = config.getValue(configCategory, sslSubjectOption);
            if(!StringUtils.isBlank(config.getValue(configCategory, sslPasswordOption))) sslPassword = config.getValue(configCategory, sslPasswordOption);

            if(!StringUtils.isBlank(config.getValue(configCategory, logformatOption)))
            {
              // normalizeLogFormat keeps 0..3 and maps anything else to 1, e.g. 7 becomes 1.
              logFormat = normalizeLogFormat(Integer.parseInt(config.getValue(configCategory, logformatOption)));
            }

            if(!StringUtils.isBlank(config.getValue(configCategory, logrotationOption)))
            {
              // When both logformat and logrotationscheme are set in the section, this later
              // assignment wins.
              logFormat = normalizeLogFormat(Integer.parseInt(config.getValue(configCategory, logrotationOption)));
            }
          }

          // Get the users
          if(config.hasSection(usersSection)) users = config.getList(usersSection);

          // Get the databases
          if(config.hasSection(databasesSection)) databases = config.getList(databasesSection);

          // Get the ACLs
          if(config.hasSection(aclSection))
          {
            // The acl section lists keys whose values are comma-separated user lists.
            acl = config.getList(aclSection);
            for(Enumeration e = acl.elements() ; e.hasMoreElements();)
            {
              String key = (String)e.nextElement();
              // Each ACL key maps to the split user array, consumed after users and databases are
              // registered.
              aclHash.put(key, StringUtils.split(config.getValue(aclSection, key), ","));
            }
          }

          // Get custom mysql settings
          if(config.hasSection(mysqlVarsSection))
          {
            // mysql_vars entries become session properties with trimmed keys and values, whatever
            // protocol is chosen.
            Vector configSettings = config.getList(mysqlVarsSection);
            if(configSettings != null)
            {
              for(Enumeration e = configSettings.elements() ; e.hasMoreElements();)
              {
                String key = (String)e.nextElement();
                String value = config.getValue(mysqlVarsSection, key);
                session.setProperty(key.trim(), value.trim());
              }
            }
          }

          // Get the TDS config settings
          if(protocol.equalsIgnoreCase(tdsProtocolName))
          {
            if(config.hasSection(configSection))
            {
              // The generic config section is forwarded to the session only for the TDS protocol.
              Vector configSettings = config.getList(configSection);
              if(configSettings != null)
              {
                for(Enumeration e = configSettings.elements() ; e.hasMoreElements();)
                {
                  String key = (String)e.nextElement();
                  String value = config.getValue(configSection, key);
                  session.setProperty(key.trim(), value.trim());
                }
              }
            }
          }
        }
      }

      // Command line settings
      if(args.hasOption(connectionAlias)) connectionString = args.getOptionValue(connectionAlias);
      // Command-line values override anything read from the config, e.g. a config port of 3307
      // with -P 4000 gives 4000.
      if(args.hasOption(databaseAlias)) databaseName = args.getOptionValue(databaseAlias);
      if(args.hasOption(userAlias)) userName = args.getOptionValue(userAlias);
      if(args.hasOption(passwordAlias)) password = args.getOptionValue(passwordAlias);
      if(args.hasOption(portAlias)) port = Integer.parseInt(args.getOptionValue(portAlias));
      if(args.hasOption(maxConnectionsAlias)) maxConnections = Integer.parseInt(args.getOptionValue(maxConnectionsAlias));
      // The timeout options have no short alias, so they are looked up by long name.
      if(args.hasOption(sessionTimeoutOption)) sessionTimeout = Integer.parseInt(args.getOptionValue(sessionTimeoutOption));
      if(args.hasOption(clientTimeoutOption)) clientTimeout = Integer.parseInt(args.getOptionValue(clientTimeoutOption));
      if(args.hasOption(verbosityAlias)) verbosity = Integer.parseInt(args.getOptionValue(verbosityAlias));
      if(args.hasOption(logfileAlias)) logfile = args.getOptionValue(logfileAlias);
      // No logformat option exists on the command line; only the rotation scheme can override the
      // log format here.
      if(args.hasOption(logrotationAlias)) logFormat = normalizeLogFormat(Integer.parseInt(args.getOptionValue(logrotationAlias)));

      // Logging settings
      session.setProperty(RemotingSession.VERBOSITY, verbosity);
      // May still be null when neither the config nor the command line named a log file.
      session.setProperty(RemotingSession.LOGFILE, logfile);
      session.setProperty(RemotingSession.LOGFORMAT, logFormat);

      // Applied after the three logging properties are set on the session.
      session.applySettings();

      // SSL config
      if(!StringUtils.isBlank(sslCert) && StringUtils.fileExists(sslCert))
      {
        // Only a certificate path that exists is used; a .pfx extension selects store type 2, any
        // other extension keeps 6.
        int sslCertStore = 6;
        if(StringUtils.equalsIgnoreCase(".pfx", StringUtils.fileExtension(sslCert)))
        {
          sslCertStore = 2;
        }

        session.configureSsl(sslCertStore, sslCert, sslPassword, sslSubject);
      }

      // User/Password
      if(StringUtils.isBlank(userName))
      {
        // Use users section
        if(config != null && users != null)
        {
          // With no user on the command line, every user listed in the config's users section is
          // registered with its configured password.
          for(Enumeration e = users.elements() ; e.hasMoreElements();)
          {
            String key = (String)e.nextElement();
            session.setUserPassword(key.trim(), config.getValue(usersSection, key));
            session.addUser(key.trim());
          }
        }
      }
      else
      {
        // User/password params
        if(!StringUtils.isBlank(password))
        {
          // A command-line user with a password is registered alone and the users section is not
          // consulted.
          session.setUserPassword(userName.trim(), password);
          session.addUser(userName.trim());
        }
        else
        {
          // Use the config file
          if(config != null && users != null)
          {
            // A command-line user without a password takes its password from a matching users
            // entry; if no key matches, no user is registered.
            for(Enumeration e = users.elements() ; e.hasMoreElements();)
            {
              String key = (String)e.nextElement();
              if(StringUtils.equalsIgnoreCase(key.trim(), userName.trim()))
              {
                session.setUserPassword(key.trim(), config.getValue(usersSection, key));
                session.addUser(key.trim());
              }
            }
          }
        }
      }

      // Connection/database
      if(StringUtils.isBlank(databaseName))
      {
        // Use the config file
        if(config != null && databases != null)
        {
          // With no database name on the command line, every configured database is registered; a
          // command-line connection string replaces each database's own value.
          boolean hasConnection = !StringUtils.isBlank(connectionString);

          for(Enumeration e = databases.elements() ; e.hasMoreElements();)
          {
            String key = (String)e.nextElement();
            String data = hasConnection ? connectionString : config.getValue(databasesSection, key);
            data = PasswordEncoder.encode(data);
            session.addDatabase(key.trim(), data.trim());
            // connections is keyed by trimmed, upper-cased name so later lookups from the test
            // option and logging can ignore case.
            connections.put(key.trim().toUpperCase(), data.trim());
          }

          if(!hasConnection)
          {
            if(databases != null && databases.size() > 0)
            {
              // The first listed database's encoded value becomes the default connection string
              // when none came from the command line.
              connectionString = (String)connections.get(((String)databases.elementAt(0)).trim().toUpperCase());
            }
          }
        }
      }
      else
      {
        // A named database with a command-line connection string is registered under that name
        // only.
        if(!StringUtils.isBlank(connectionString))
        {
          // Data connection string
          connectionString = PasswordEncoder.encode(connectionString);
          session.addDatabase(databaseName.trim(), connectionString.trim());
        }
        else
        {
          // Use the config file
          if(config != null && databases != null)
          {
            // Otherwise the configured database whose name matches is registered; when none
            // matches, connectionString remains null.
            for(Enumeration e = databases.elements() ; e.hasMoreElements();)
            {
              String key = (String)e.nextElement();
              String data = config.getValue(databasesSection, key);
              if(StringUtils.equalsIgnoreCase(key.trim(), databaseName.trim()))
              {
                connectionString = PasswordEncoder.encode(data);
                session.addDatabase(key.trim(), connectionString.trim());
              }
            }
          }
        }

        // A null connection string is not stored, so connections may stay empty for an unmatched
        // database name.
        if(connectionString != null)
        {
          connections.put(databaseName.trim().toUpperCase(), connectionString.trim());
        }
      }

      // Each stored value is decoded into key/value pairs and searched for the connection key; the
      // first value that has one sets the session property, in Hashtable iteration order, which is
      // unspecified.
      if(connections.size() > 0)
      {
        for(Iterator e = connections.values().iterator() ; e.hasNext();)
        {
          uri = lookupValueByKey(ValueCodec.decode((String)e.next()), RemotingSession.CONNECTION);

          // Just grab the first one
          if(uri != null)
          {
            session.setProperty(RemotingSession.CONNECTION, uri);
            break;
          }
        }
      }

      // ACLs
      if(null != acl)
      {
        // With an acl section, each listed user gets access only to the database named by its ACL
        // key.
        for(Enumeration e = acl.elements() ; e.hasMoreElements();)
        {
          String key = (String)e.nextElement();
          String[] users2 = (String[])aclHash.get(key);

          if(users2 != null)
          {
            for(int i = 0 ; i < users2.length; i++)
            {
              session.addAcl(key.trim(), users2[i].trim() );
            }
          }
        }
      }
      else
      {
        // Setup all user/database combos
        if((databases != null) && (users != null))
        {
          // Without an acl section, every configured database is granted to every configured user;
          // if either list is missing, only the command-line database and user pair is granted.
          for(Enumeration e1 = databases.elements(); e1.hasMoreElements();)
          {
            String catalogName = (String)e1.nextElement();

            if((databases != null) && (users != null))
            {
              for(Enumeration e2 = users.elements() ; e2.hasMoreElements();)
              {
                String userString = (String)e2.nextElement();
                session.addAcl(catalogName.trim(), userString.trim());
              }
            }
          }
        }
        else
        {
          // Just allow connections of this database
          session.addAcl(databaseName.trim(), userName.trim());
        }
      }

      // Log server started
      try
      {
        // Only a ConfigException from writing this line is caught, and it is reported through the
        // session instead of aborting startup.
        StringUtils.writeLog(Messages.format("{0} remoting server is starting.", new Object[]{servername}),
                LogPathResolver.resolve(logfile, logFormat));
      }
      catch (ConfigException e)
      {
        session.logError(Messages.format("The remoting server can't write to the log file at '{0}'. Error: {1}.",
                new Object[]{LogPathResolver.resolve(logfile, logFormat),
                e.getMessage()}));
      }

      // Reached after logging, so an empty connection string still aborts startup through the
      // outer catch.
      if(StringUtils.isBlank(connectionString))
      {
        throw Messages.exception("", "The connection string cannot be empty.");
      }

      // Log connections
      if(!StringUtils.isBlank(databaseName))
      {
        // Connection strings are logged only through maskConnectionString.
        session.logInfo(Messages.format("The database [{0}] connection string is {1}.",
                new Object[]{databaseName, StringUtils.maskConnectionString(connectionString)}));
      }
      else
      {
        if(databases != null)
        {
          for(Enumeration e = databases.elements() ; e.hasMoreElements();)
          {
            String dbName = (String)e.nextElement();
            String dbString = (String)connections.get(dbName.trim().toUpperCase());
            // Looks up each database by its upper-cased name, matching the keys stored in
            // connections.
            session.logInfo(Messages.format("The database [{0}] connection string is {1}.", new Object[]{dbName, StringUtils.maskConnectionString(dbString)}));
          }
        }
      }

      // Test the connection
      if(args.hasOption(testOption))
      {
        // A test value naming a known database, in any case, selects that database's string; a
        // blank or unknown value falls back to the default connection string.
        String value = args.getOptionValue(testOption);

        if(!StringUtils.isBlank(value) && connections.containsKey(value.toUpperCase()))
        {
          session.setTestDatabase((String)connections.get(value.toUpperCase()));
        }
        else
        {
          session.setTestDatabase(connectionString);
        }
      }
      else
      {
        session.setTestDatabase(connectionString);
      }

      session.logInfo(Messages.format("Connection test successful."));

      // Server settings
      session.setPort(port);
      session.setMaxConnections(maxConnections);
      // The listen backlog reuses the maximum connection count.
      session.setBacklog(maxConnections);
      session.setSessionTimeout(sessionTimeout);
      // A client timeout of zero or below leaves the idle timeout unset.
      if(clientTimeout > 0)
      {
        session.setIdleTimeout(clientTimeout);
      }

      // Ready to startListening
      session.startListening();

      session.logInfo(Messages.format("{0} running on port {1}.", new Object[]{session.getServerName(), "" + port}));
    }
    catch(Exception ex)
    {
      // The original exception is only logged; callers receive the generic RemotingException
      // thrown below.
      session.logError(Messages.format("Error: {0}", new Object[]{StringUtils.describe(ex)}));
      usagePrinter.printHelp(servername, optionSet);

      // Shutdown the session on error
      if(session != null)
      {
        try
        {
          // Errors during shutdown are swallowed so they cannot replace the startup failure.
          session.shutdown();
        }
        catch(Exception e1)
        {
        }
      }

      throw Messages.exception("RemotingException", "The remoting daemon cannot be started.");
    }
  }

  /**
   * Returns the option set of the daemon
   */
  public static Options buildOptions()
  throws ConfigException
  {
    // The same option set backs both parsing and the usage text, so an option added here is
    // accepted and documented at once.
    Options optionSet = new Options();

    addOption(optionSet, helpOption, helpAlias, Messages.format("Display this help and exit."));
    addFlagOption(optionSet, databaseOption, databaseAlias, Messages.format("The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line."), true);
    addFlagOption(optionSet, userOption, userAlias, Messages.format("The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access."), true);
    addFlagOption(optionSet, passwordOption, passwordAlias, Messages.format("The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored."), true);
    addFlagOption(optionSet, connectionOption, connectionAlias, Messages.format("The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file."), true);
    addFlagOption(optionSet, portOption, portAlias, Messages.format("The port number to use to listen for TCP/IP connections. The default is 3306."), true);
    addFlagOption(optionSet, maxConnectionsOption, maxConnectionsAlias, Messages.format("The maximum number of allowed TCP/IP connections. The default value is 25 connections."), true);
    // Null short names leave these options reachable only by long name.
    addFlagOption(optionSet, sessionTimeoutOption, null, Messages.format("The session timeout time in seconds. The default is 20."), true);
    addFlagOption(optionSet, clientTimeoutOption, null, Messages.format("The client inactivity timeout time in seconds. The default is 7200."), true);
    addFlagOption(optionSet, configFileOption, configFileAlias, Messages.format("The path of the configuration file for the daemon."), true);
    addFlagOption(optionSet, protocolOption, protocolAlias, Messages.format("The protocol used for remoting. The options are MYSQL or TDS. The default value is MYSQL."), true);
    addFlagOption(optionSet, logfileOption, logfileAlias, Messages.format("The path of the logfile."), true);
    addFlagOption(optionSet, logrotationOption, logrotationAlias, Messages.format("The log rotation scheme: 0 (none), 1 (daily), 2 (weekly) or 3 (monthly). The default is 2."), true);
    addFlagOption(optionSet, verbosityOption, verbosityAlias, Messages.format("The verbosity of the log. The options are 1 (errors only) or 2 (informational). The default is 1."), true);
    // The test option takes an optional value, shown as Database, and has no short name.
    addOptionWithDefault(optionSet, testOption, "", Messages.format("The database to test the connection with. If this property is not specified, the default database is used."), "Database");
    // nodeid, build, license and version are defined here but are not handled by
    // startRemotingServer.
    addOption(optionSet, nodeIdOption, nodeIdAlias, Messages.format("Displays the NodeId of this machine."));
    addOption(optionSet, buildOption, buildAlias, Messages.format("Displays the build number of this JDBC driver."));
    addOption(optionSet, licenseOption, licenseAlias, Messages.format("Installs the license on this machine. This option will prompt you for the type of license and other details."));
    addOption(optionSet, versionOption, null, Messages.format("Displays the version of the driver."));

    return optionSet;
  }

  /**
   * Returns parsed arguments from the callers command line
   */
  public static CommandLine parseArguments(String [] args)
  throws Exception
  {
    // A new option set is built on each call; DefaultParser throws ParseException for unknown
    // options or a missing required argument.
    CommandLineParser argParser = new DefaultParser();
    Options opts = buildOptions();
    return argParser.parse(opts, args);
  }

  /**
   * Values 0 to 3 pass through unchanged; any other value, including negatives, becomes 1.
   */
  private static int normalizeLogFormat(int logScheme)
  {
    switch(logScheme)
    {
      case 0: return 0;
      case 1: return 1;
      case 2: return 2;
      case 3: return 3;
    }

    return 1;
  }

  /**
   * Returns null for a null or empty table or when no key matches; otherwise the value of the
   * first key matched by equalsIgnoreCase, in the table's enumeration order.
   */
  private static String lookupValueByKey(Hashtable<String, String> hashtable, String needle)
  {
    if(hashtable != null && hashtable.size() > 0)
    {
      for(Enumeration e = hashtable.keys() ; e.hasMoreElements();)
      {
        String key = (String)e.nextElement();
        if(StringUtils.equalsIgnoreCase(key, needle))
        {
          // Return the value for the first matching key
          return hashtable.get(key);
        }
      }
    }

    return null;
  }

}
