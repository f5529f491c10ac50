package com.qualara.install;

import java.util.ListResourceBundle;

/**
 * English strings for the base name com.qualara.install.StratPluginsResource. With no locale suffix,
 * this is the base bundle. getBundle falls back to it when no locale-specific variant matches, and
 * any such variant inherits from it the keys it does not define itself. Each row must be exactly
 * {String key, value}. getString throws ClassCastException if a value is not a String. Long
 * messages split with + are joined at compile time into a single constant, so the leading space on
 * each continuation piece is what separates the words. Dropping that space runs two words
 * together, as in "Builder" + "installation". LABEL_LIB_NAME and LABEL_REMOTE_DB hold the same
 * text but are separate keys, so either can be reworded without touching the other.
 */
public class StratPluginsResource extends ListResourceBundle {
    
    /**
     * Dictionary of keys/values
     */
    static final Object[][] contents = {
            { "INSTALL_TITLE_SERVER",           "SPSS ShowCase Adapter Installation" },
            { "ERROR_INVALID_DIR",				"SPSS install has detected spaces in the destination directory you have specified. Spaces are not permitted in the installation path, please choose a different directory for installation." },
            { "ERROR_INVALID_DIR_DESC",			"Invalid Install Directory" },
            { "INFO_LAUNCH_SETUP",				"Launching Package Manager, please wait..." },
            { "INFO_EXPAND_ARC",				"Expanding Archive..." },            
            { "INFO_CLEANING",					"Cleaning up..." },
            { "REGISTER_REQUEST",				"Setup installed $P(displayName) with a 30-day trial period.  When the trial period ends, you will need a license to run $P(displayName).  We recommend that you obtain a license as soon as possible.  To obtain a license now, check 'Launch License Authorization Wizard'." },
            { "LAUNCH_ACTIVATOR_REQ",			"Launch 'License Authorization Wizard' now when I click the 'Next' button." },
            { "LAUNCH_BROWSER_REQ",				"Register product online when I click the 'Next' button." },
            { "SPSS_REGISTER", 					"SPSS Product Registration" },
            { "INFO_LICWIZ", 					"License Authorization Wizard" },
            { "INFO_INITIALIZING", 				"Initializing..." },            
            { "ERROR_PACKMAN_FAILURE",			"ERROR: ShowCase Adapter Installer was unable to perform a vital configuration step. ShowCase package were not successfully deployed. " },
            { "ERROR_PES_LOGIN",				"ShowCase Adapter Installer was unable to connect to the Predictive Enterprise Repository server. The login information was incorrect." },
            { "ERROR_PES_LOGIN_BACK",			"Click the Back button to re-enter your login information and try again." },
            { "ERROR_PES_LOGIN_CANCEL",			"Click the Cancel button to exit the install." },
            { "ERROR_PACKMAN_FAILURE_DESC",		"An error occurred." },            
            { "INFO_CONFIG_ECLIPSE",			"Configuring Eclipse Components..." }, 
            { "PRODUCT_NAME",                   "SPSS ShowCase Adapter" },
            { "INFO_PES_LOGIN",					"Please enter your Predictive Enterprise Services administrator user name and password." },            
            { "USER_LABEL",						"User ID" },
            { "PASSWORD_LABEL",					"Password" },
            { "INFO_PACKAGE_DEPLOY",			"Configuring ShowCase packages..." },
            { "CONTACT_SUPPORT",				"Please contact SPSS Support." },
            { "LABEL_REMOTE_HOST", 				"System i server name" },
            { "LABEL_REMOTE_PORT", 				"ShowCase Server Port Number" },
            { "LABEL_LIB_NAME",                 "ShowCase Server Library" },
            { "LABEL_REMOTE_DB", 				"ShowCase Server Library" },
            { "LABEL_REMOTE_USER", 				"i5/OS User ID" },
            { "LABEL_REMOTE_PASS", 				"i5/OS Password" },
            { "INFO_WBUILDER", 					"ShowCase Adapter Installer must connect to your ShowCase Warehouse Builder" +
                                                            " installation. Please provide the necessary connection information. " },
            { "INFO_WB_LIB",                    "ShowCase Adapter Installer must connect to your ShowCase Warehouse Builder" +
                                                        " installation. Please provide the Warehouse Builder library name." },
            { "CLICK_BACK", 					"Click the back button and correct the information provided." },
            { "ERROR_INVALIDDB", 				"ERROR: The Database Name field was left blank." },
            { "ERROR_INVALIDHOST", 				"ERROR: The Remote iSeries Name field was left blank." },
            { "ERROR_INVALIDPORT", 				"ERROR: The Port Number field was left blank, or does not contain an integer value." },
            { "ERROR_INVALIDUSER", 				"ERROR: The User Name field was left blank." },
            { "ERROR_INVALIDPASSWORD", 			"ERROR: The Password field was left blank." },
            { "ERROR_INVALIDLIB",               "ERROR: The Warehouse Builder Library Name field was left blank." },
            { "ERROR_SRVPGM_MISSING",           "ERROR: ShowCase Adapter Installer was unable to copy objects from the" +
                                                        " Warehouse Builder library to the Predictive Enterprise Library." },
            { "WARN_INVALID_INFO",              "WARNING: ShowCase Adapter Installer detected that the Warehouse Builder" +
                                                        " information you provided may be incomplete or invalid." },
            { "WARN_WB_OPTION1",                "If you'd like to correct this information now, click the Back button." },
            { "WARN_WB_OPTION2",                "If you'd like to provide this information later, click the Next button.  You may" +
                                                        " complete the install and provide this information later by using the Predictive Enterprise" +
                                                        " Administrator." },
            { "INFO_SRVPGM_DEPLOY",             "Updating service programs..." },
            };

    /**
     * Returns a locale-specific set of localized strings.
     * 
     * @return a set of Object[key, value] pairs containing a locale-specific
     *         set of localized strings
     */
    @Override
    public Object[][] getContents() {
        // Returns the shared static array itself, not a copy. ListResourceBundle loads it into a
        // map once, on the first lookup. A null key or value then throws NullPointerException, and
        // later edits to the array do not change what lookups return.
        return contents;
    }

}
