/*
 * Holds the installer variable names, as string constants, that custom code actions read with
 * InstallerProxy.substitute and write with setVariable. The constants are grouped by the action
 * that uses them, mostly a status variable the action sets plus the inputs it reads.
 * InstallEclipsePlugins and RPSDBConfig declare their own constants with the same values and never
 * refer to this class, so a renamed variable must also be changed in those copies.
 */
package com.qualara.install.ia;

/**
 * This class contains strings representing some commonly used variables within the 
 * IA project files.  These should make it easier to track and rename variables as 
 * necessary rather than having to find all of the uses of the string in the files
 * directly.
 */
public class IAInstallerVars {
    
    /**
     * Represents the installation directory
     */
    public static final String VAR_DEST_DIR = "$DESTINATION_DIRECTORY$";
    
    public static final String STATUS_VARIABLE_OVERALL = "VAR_OVERALL_STATUS";
    /**
     * RPSDBConfig writes its RPSDB_ERROR_SAVE text here when the settings document cannot be
     * loaded, updated or saved, and at the same time sets its status to the ERRORS value.
     */
    public static final String STATUS_VARIABLE_ERROR_DESC = "$VAR_ERROR_DESC$";
    
    // RstLaunch variables
    public static final String RSTLAUNCH_VARIABLE_STATUS = "$VAR_RSTLAUNCH_STATUS$";
    
    // RPM variables
    public static final String RPM_VARIABLE_STATUS = "$VAR_RPM_STATUS$";
    public static final String RPM_VARIABLE_USER = "$VAR_RPM_USER$";
    /**
     * These two values start with $VARIABLE_ while the others start with $VAR_, so the project
     * files must use exactly these spellings.
     */
    public static final String RPM_VARIABLE_PASSWORD = "$VARIABLE_RPM_PASSWORD$";
    public static final String RPM_VARIABLE_PACKAGEDIR = "$VARIABLE_RPM_PACKAGEDIR$";
    
    // Eclipse Plugin Variables
    public static final String IEP_VARIABLE_STATUS = "$VAR_IEP_STATUS$";
    /**
     * InstallEclipsePlugins turns these three into File objects for the source, target and log
     * directories of its install thread, and also passes the log directory string to its progress
     * listener.
     */
    public static final String IEP_VARIABLE_LOGDIR = "$VAR_IEP_LOGDIR$";
    public static final String IEP_VARIABLE_SRCDIR = "$VAR_IEP_SRCDIR$";
    public static final String IEP_VARIABLE_TGTDIR = "$VAR_IEP_TGTDIR$";
    
    // RPS Database Variables
    public static final String RPSDB_VARIABLE_STATUS = "$VAR_RPSDB_STATUS$";
    /**
     * RPSDBConfig trims each of these after substitution; the name becomes the DatabaseName, SID
     * or libraries entry of the JDBC URL, and the machine becomes its host.
     */
    public static final String RPSDB_VARIABLE_DBNAME = "$VAR_RPSDB_DBNAME$";
    /**
     * The trimmed password is encrypted with SwordFish before it is stored in dbconfig.xml.
     */
    public static final String RPSDB_VARIABLE_DBPASS = "$VAR_RPSDB_DBPASS$";
    public static final String RPSDB_VARIABLE_DBUSER = "$VAR_RPSDB_DBUSER$";
    public static final String RPSDB_VARIABLE_DBMACHINE = "$VAR_RPSDB_MACH$";
    /**
     * Matched case-insensitively against SQLServer, Oracle, WinDB2, RemoteDB2 and NativeDB2; any
     * other value gives an empty driver class and an empty JDBC URL.
     */
    public static final String RPSDB_VARIABLE_DBTYPE = "$VAR_RPSDB_TYPE$";
    
    // RPS Server Configuration Variables
    public static final String RPSSERV_VARIABLE_STATUS = "$VAR_RPSSERV_STATUS$";
    public static final String RPSSERV_VARIABLE_PESCLUSTER = "$VAR_RPSSERV_CLUSTER$";
    public static final String RPSSERV_VARIABLE_PESMACHINE = "$VAR_RPSSERV_MACHINE$";
    public static final String RPSSERV_VARIABLE_PESUSER = "$VAR_RPSSERV_PESUSER$";
    public static final String RPSSERV_VARIABLE_PESPASS = "$VAR_RPSSERV_PESPASS$";
    public static final String RPSSERV_VARIABLE_PESPORT = "$VAR_RPSSERV_PESPORT$";
    public static final String RPSSERV_VARIABLE_PESSSL = "$VAR_RPSSERV_PESSSL$";
    public static final String RPSSERV_VARIABLE_RPSNAME = "$VAR_RPSSERV_RPSNAME$";
    public static final String RPSSERV_VARIABLE_RPSPORT = "$VAR_RPSSERV_RPSPORT$";
    public static final String RPSSERV_VARIABLE_RPSSSL = "$VAR_RPSSERV_RPSSSL$";
    
    // MSI install variables
    public static final String MSI_VARIABLE_STATUS = "$VAR_MSI_STATUS$";
    public static final String MSI_VARIABLE_MSIFILE = "$VAR_MSI_MSIFILE$";
    
    // Delete File variables
    public static final String DLTFILE_VARIABLE_STATUS = "$VAR_DLTFILE_STATUS$";
    public static final String DLTFILE_VARIABLE_FILE = "$VAR_DLTFILE_FILE$";
    public static final String DLTFILE_VARIABLE_FAILONERROR_BOOLEAN = "$VAR_DLTFILE_FOE$";
    
    // Run DOS Command variables
    public static final String RUNDOS_VARIABLE_STATUS = "$VAR_RUNDOS_STATUS$";
    public static final String RUNDOS_VARIABLE_EXEC = "$VAR_RUNDOS_EXEC$";
    public static final String RUNDOS_VARIABLE_ARGS = "$VAR_RUNDOS_ARGS$";
    public static final String RUNDOS_VARIABLE_DIR = "$VAR_RUNDOS_DIR$";
    
    // Run UNIX Command variables
    public static final String RUNUNIX_VARIABLE_STATUS = "$VAR_RUNUNIX_STATUS$";
    public static final String RUNUNIX_VARIABLE_EXEC = "$VAR_RUNUNIX_EXEC$";
    public static final String RUNUNIX_VARIABLE_ARGS = "$VAR_RUNUNIX_ARGS$";
    public static final String RUNUNIX_VARIABLE_DIR = "$VAR_RUNUNIX_DIR$";

    // Find Java Version Variables
    public static final String FINDJREVER_VARIABLE_STATUS = "$VAR_FINDJRE_STATUS$";
    public static final String FINDJREVER_VARIABLE_VERSION = "$VAR_FINDJRE_VERSION$";
    public static final String FINDJREVER_VARIABLE_UPGRADE = "$VAR_FINDJRE_UPGRADE$";
    
    // Windows Python Install Variables
    public static final String WINPYTHON_VARIABLE_STATUS = "$VAR_WINPYTHON_STATUS$";
    public static final String WINPYTHON_VARIABLE_PYLOC = "$VAR_WINPYTHON_LOC$";
    public static final String WINPYTHON_VARIABLE_PYVER = "$VAR_WINPYTHON_VER$";
    
    // EA Element Archive Variables
    public static final String EAE_VARIABLE_STATUS = "$VAR_EAE_STATUS$";
    public static final String EAE_VARIABLE_ARCHIVE = "$VAR_EAE_ARCHIVE$";
    public static final String EAE_VARIABLE_ELEMENT = "$VAR_EAE_ELEMENT$";
    
    // EA Archive Variables
    public static final String EA_VARIABLE_STATUS = "$VAR_EA_STATUS$";
    public static final String EA_VARIABLE_ARCHIVE = "$VAR_EA_ARCHIVE$";
    
}
