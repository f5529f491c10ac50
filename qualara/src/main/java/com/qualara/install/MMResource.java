/*
 * Supplies the installer's user-visible text as a list resource bundle that maps string keys to
 * window titles, progress messages, error text and field labels; callers look text up by key
 * through the standard ResourceBundle methods, which build their table from getContents.
 */
package com.qualara.install;

import java.util.ListResourceBundle;

/**
 * ListResourceBundle requires every key and every value in the table to be non-null, and lookups
 * are case-sensitive, so a key here must match the caller's spelling exactly.
 */
public class MMResource extends ListResourceBundle {

     /**
      * Each row is a key and its text. Long values are joined with + at compile time, so the
      * spaces between pieces must be kept, as in "you have " + "specified". $P(displayName) tokens
      * and <br> markup are stored as literal text. ERROR_ECLIPSE_FAILURE ends with "Error message:
      * " and a trailing space, which separates it from anything placed after it.
      */
     static final Object[][] contents = { 
		{ "INSTALL_TITLE_CLIENT", "SPSS Predictive Enterprise Manager Installation" },
		{ "INSTALL_TITLE_SERVER", "SPSS Predictive Enterprise Services Repository Installation" },
		{ "INSTALL_TITLE_WEBAPP", "SPSS Predictive Enterprise Services Repository Installation" },
		{ "ERROR_INVALID_DIR",	"SPSS install has detected spaces in the destination directory you have " +
								"specified. Spaces are not permitted in the installation path, please choose" +
								" a different directory for installation." },
		{ "ERROR_INVALID_DIR_DESC", "Invalid Install Directory" },
        { "INFO_LAUNCH_SETUP", "Launching Setup Tool, please wait..." },
        { "INFO_EXPAND_ARC", "Expanding Archive..." },
        { "INFO_CLEANING", "Cleaning up..." },
        { "REGISTER_REQUEST", "Setup installed $P(displayName) with a 30-day trial period.  When the trial " +
							  "period ends, you will need a license to run $P(displayName).  We recommend " +
							  "that you obtain a license as soon as possible.  To obtain a license " +
							  "now, check 'Launch License Authorization Wizard'." },
        { "LAUNCH_ACTIVATOR_REQ", "Launch 'License Authorization Wizard' now when I click the " +
                                  "'Next' button." },
		{ "LAUNCH_BROWSER_REQ", "Register product online when I click the 'Next' button." },
		{ "SPSS_REGISTER", "SPSS Product Registration" },
        { "INFO_LICWIZ", "License Authorization Wizard" },
        { "INFO_INITIALIZING", "Initializing..." },
        { "ERROR_ECLIPSE_FAILURE", "Enterprise Manager installation was unable to perform a vital configuration " +
        						   "step. Please contact SPSS support.<br><br> Error message: " },
        { "ERROR_ECLIPSE_FAILURE_DESC", "An error occurred." },
        { "INFO_CONFIG_ECLIPSE", "Configuring Eclipse Components..." },
        { "PRODUCT_NAME", "SPSS Predictive Enterprise Manager for Predictive Enterprise Repository" },
		{ "PRODUCT_NAME_REP", "SPSS Predictive Enterprise Repository" },
        { "INFO_PACKAGE_DEPLOY", "Configuring web packages, this may take several minutes..." },
        { "ERROR_PES_LOGIN", "Predictive Enterprise Web Installation was unable to connect to the PES " +
        					 "server. The login information was incorrect." },
        { "ERROR_PES_LOGIN_BACK", "Click the Back button to re-enter your login information and try again." },
        { "ERROR_PES_LOGIN_CANCEL", "Click the Cancel button to exit the install." },
        { "CONTACT_SUPPORT", "Please contact SPSS Support." },
        { "ERROR_PACKMAN_FAILURE", "ERROR: Predictive Enterprise Web Installer was unable to perform a vital " +
        						   "configuration step. Client applets were not successfully deployed. " },
        { "INFO_PES_LOGIN", "Please enter your PES user name and password." },
        { "USER_LABEL", "PES User ID" },
        { "PASSWORD_LABEL", "PES Password" },
        { "INFO_REMOVE_ADR", "Removing old Add/Remove entries..." },
        { "INFO_ISERIES_CONT", "SPSS Predictive Enterprise Repository Installation is not yet complete. " +
        					   "Please insert Disk 2 to finalize your installation." },
        { "ISERIES_CONT", "Please Insert Disk 2" }
     };

     /**
      * Returns the shared static array itself, not a copy, so changing a row through this
      * reference changes the bundle's source data. The superclass reads the array on the first
      * lookup.
      */
     public Object[][] getContents() {
          return contents;
     }
}
