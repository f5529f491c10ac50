package com.qualara.install.ia;

import com.qualara.util.crypto.SwordFish;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ListIterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Writes dbconfig.xml in the installation directory from the RPSDB installer variables: driver
 * class, JDBC URL, user and encrypted password. All other content of the loaded file is written
 * back as it was.
 */
public class RPSDBConfig extends CustomCodeAction
{
    public static final String VARIABLE_DESTDIR = "$DESTINATION_DIRECTORY$";
    public static final String VARIABLE_STATUS = "$VAR_RPSDB_STATUS$";
    public static final String VARIABLE_STATUS_DESC = "$VAR_ERROR_DESC$";
    
    public static final String VARIABLE_DBNAME = "$VAR_RPSDB_DBNAME$";
    public static final String VARIABLE_DBPASS = "$VAR_RPSDB_DBPASS$";
    public static final String VARIABLE_DBUSER = "$VAR_RPSDB_DBUSER$";
    public static final String VARIABLE_DBMACHINE = "$VAR_RPSDB_MACH$";
    public static final String VARIABLE_DBTYPE = "$VAR_RPSDB_TYPE$";
    
    public static final String MESSAGE_KEY = "RPSDB_MESSAGE";
    
    /**
     * Both files are looked up directly under the installation directory, joined with '/'.
     */
    private static final String FILENAME = "dbconfig.xml";
    private static final String DEFAULT_FILE = "dbconfig_defaults.xml";
    
    private static final String DBTYPE_SQLSERVER = "SQLServer";
    private static final String DBTYPE_ORACLE = "Oracle";
    private static final String DBTYPE_WINDB2 = "WinDB2";
    private static final String DBTYPE_REMDB2 = "RemoteDB2";
    private static final String DBTYPE_NATDB2 = "NativeDB2";
    
    private String instLocation;
    private String dbName;
    private String dbUser;
    private String dbPass;
    private String dbMachine;
    private String dbType;
    
    public void install(InstallerProxy ip)
    {
        ip.setProgressStatusText(ip.getValue(MESSAGE_KEY));
        
        // Get all of the variables we need, such as the database location, 
        // user name and password, etc.
        
        instLocation = ip.substitute(VARIABLE_DESTDIR);
        dbName = ip.substitute(VARIABLE_DBNAME);
        dbUser = ip.substitute(VARIABLE_DBUSER);
        dbPass = ip.substitute(VARIABLE_DBPASS);
        dbMachine = ip.substitute(VARIABLE_DBMACHINE);
        dbType = ip.substitute(VARIABLE_DBTYPE);
        
        // Load FILENAME, if it exists in the installation directory
        File f = new File(instLocation + "/" + FILENAME);
        
        Document doc;
        
        // An existing dbconfig.xml is preferred over the defaults file, so its settings other than
        // the four driver attributes are kept. The defaults file is only read, never written.
        if (f.exists()) { // then there is an existing file and we want to use the settings from it
            doc = loadDocument(instLocation + "/" + FILENAME);
        } else {
            doc = loadDocument(instLocation + "/" + DEFAULT_FILE);
        }
        
        // Update any values that we need to (as determined by the install variables)
        doc = updateValues(doc);
        
        
        // Save the file back out to disk; a document that could not be loaded or updated is null
        // and leaves the file as it is
        if (doc != null && saveDocument(instLocation + "/" + FILENAME, doc)) {        
            // Stores the values of the installer variables named SUCCESS and ERRORS, not the
            // literal words as InstallEclipsePlugins does.
            ip.setVariable(VARIABLE_STATUS, ip.getValue("SUCCESS"));
        } else {
            ip.setVariable(VARIABLE_STATUS, ip.getValue("ERRORS"));
            ip.setVariable(VARIABLE_STATUS_DESC, ip.getValue("RPSDB_ERROR_SAVE"));
        }

        
    }

    public void uninstall(UninstallerProxy uip)
    {
    }

    public String getInstallStatusMessage()
    { return null; }

    public String getUninstallStatusMessage()
    { return null; }
    
    /**
     * Any exception stops the remaining updates and returns null, so the partly updated document
     * is not saved. An unknown database type sets javaclass and jdbcURL to empty strings.
     */
    private Document updateValues(Document doc)
    {
        String driver = getDriverName();
        
        try {
            Element root = doc.getRootElement();
            Element drv = root.getChild("driver");
            
            // set the javaclass attribute to the correct value
            drv.setAttribute("javaclass", driver);
            
            // get the jdbcURL attribute, parse it, then set it to the proper new value
            String curURL = drv.getAttributeValue("jdbcURL");
            
            String url = buildJDBCURL(curURL);
            
            drv.setAttribute("jdbcURL", url);
            
            // get the user name and set it
            drv.setAttribute("user", dbUser.trim());
            
            // get the password and store it
            drv.setAttribute("password", SwordFish.encrypt(dbPass.trim()));
           
        } catch (Exception e) {
            e.printStackTrace(System.out);
            return null;
        }
        
        return doc;
    }
    
    private Document loadDocument(String path)
    {
        try {
            SAXBuilder builder = new SAXBuilder();
            // do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            
            // Returns null on a parse or read failure, and install then saves nothing.
            return builder.build(new File(path));
            
        } catch (JDOMException jde) {
            System.out.println("Caught JDOMException in DBConfigXML.loadDocument()");
            jde.printStackTrace(System.out);
            return null;
        } catch (IOException ioe) {
            System.out.println("Caught IOException in DBConfigXML.loadDocument()");
            ioe.printStackTrace(System.out);
            return null;
        }
    }
    
    private boolean saveDocument(String filepath, Document doc)
    {
        try {
            FileOutputStream fios = new FileOutputStream(filepath); 
            XMLOutputter out = new XMLOutputter();
            
            out.output(doc, fios);
              
            fios.flush();
            fios.close();
            
            return true;
            
        } catch (FileNotFoundException fnfe) {
            System.out.println("ERROR: File not found: " + filepath);
            fnfe.printStackTrace(System.out);
            
            return false;
        } catch (IOException ioe) {
            System.out.println("ERROR: IOException caught in DBConfigXML.saveDocument");
            ioe.printStackTrace(System.out);
            
            return false;
        }

    }
    
    private String buildJDBCURL(String url)
    {
        String resolvedType = dbType.trim();
        String resolvedName = dbName.trim();
        String resolvedMachine = dbMachine.trim();
        
        ArrayList list = getURLAttributes(url);
        ListIterator iter = list.listIterator();
        
        // short circuit the if cascade as soon as we hit one
        if (resolvedType.equalsIgnoreCase(DBTYPE_SQLSERVER)) {  // SQL Server
            String retURL = "spss:jdbc:spssoem:sqlserver://" + resolvedMachine + ":1433;SelectMethod=cursor;DatabaseName=" + resolvedName;
            
            // if the url is already in spss syntax, we basically want to replace the host and database name
            // if it isn't, just return retURL.
            if (url.startsWith("spss:jdbc:spssoem:sqlserver")) {
                // DatabaseName and SelectMethod are dropped because retURL already sets them.
                while (iter.hasNext()) {
                    String thisProp = (String) iter.next();
                    
                    // just copy it over
                    if (!thisProp.startsWith("DatabaseName=") && !thisProp.startsWith("SelectMethod=")) {
                        retURL += ";" + thisProp;
                    }
                }
                   
                return retURL;
            } else {
                return retURL;
            }
            
        } else if (resolvedType.equalsIgnoreCase(DBTYPE_ORACLE)) { // Oracle
            String retURL = "spss:jdbc:spssoem:oracle://" + resolvedMachine + ":1521;SID=" + resolvedName;
            
            if (url.startsWith("spss:jdbc:spssoem:oracle")) {
                // SID is dropped because retURL already sets it.
                while (iter.hasNext()) {
                    String thisProp = (String) iter.next();
                    
                    // just copy it over
                    if (!thisProp.startsWith("SID=")) {
                        retURL += ";" + thisProp;
                    }
                }
                
                return retURL;
            } else {
                return retURL;
            }
            
        } else if (resolvedType.equalsIgnoreCase(DBTYPE_WINDB2)) { // Windows DB2            
            String retURL = "spss:jdbc:spssoem:db2://" + resolvedMachine + ":50000;DatabaseName=" + resolvedName;
            
            if (url.startsWith("spss:jdbc:spssoem:db2")) {
                while (iter.hasNext()) {
                    String thisProp = (String) iter.next();
                    
                    // DatabaseName is dropped because retURL already sets it.
                    if (!thisProp.startsWith("DatabaseName=")) {
                        retURL += ";" + thisProp;
                    }
                }
                
                return retURL;
            } else {
                return retURL;
            }
            
        } else if (resolvedType.equalsIgnoreCase(DBTYPE_REMDB2)
                || resolvedType.equalsIgnoreCase(DBTYPE_NATDB2)) {
            String retURL = "jdbc:as400://" + resolvedMachine + ";libraries=" + resolvedName;
       
            if (url.startsWith("jdbc:as400")) {
                // Properties starting with 'date format =', with those exact spaces, are dropped, and
                // libraries because retURL already sets it. The rest are appended unchanged.
                while (iter.hasNext()) {
                    String thisProp = (String) iter.next();
                    
                    // just copy it over
                    if (!thisProp.startsWith("date format =") && !thisProp.startsWith("libraries=")) {
                        retURL += ";" + thisProp;
                    }
                }
                
                return retURL;
            } else {
                return retURL;
            }
            
        } else {
            return "";
        }

    }
    
    private ArrayList getURLAttributes(String url)
    {
        ArrayList lst = new ArrayList();
        
        // get everything after the first semi-colon
        int firstSemiColon = url.indexOf(';');
        
        if (firstSemiColon < 0){
            // no attributes
            return lst;
        }
        
        // The substring starts at the ';' itself, so split yields an empty first element that the
        // blank check removes.
        String atts = url.substring(firstSemiColon);
        
        String[] props = atts.split(";");
        
        for(int i = 0; i < props.length; i++){
            if (!props[i].trim().equalsIgnoreCase("")) { 
                lst.add(props[i]);
            }
        }
        
        return lst;
        
    }
    
    /**
     * SQL Server, Oracle and Windows DB2 share one driver class, and an unknown type gives an
     * empty string. The type is trimmed and compared ignoring case, as in buildJDBCURL.
     */
    private String getDriverName()
    {
        String resolvedType = dbType.trim();
        
        if (resolvedType.equalsIgnoreCase(DBTYPE_SQLSERVER)) {  // SQL Server
            return "com.qualara.datadirect.jdbc.SPSSDriver";
        } else if (resolvedType.equalsIgnoreCase(DBTYPE_ORACLE)) { // Oracle
            return "com.qualara.datadirect.jdbc.SPSSDriver";
        } else if (resolvedType.equalsIgnoreCase(DBTYPE_WINDB2)) { // Windows DB2
            return "com.qualara.datadirect.jdbc.SPSSDriver";
        } else if (resolvedType.equalsIgnoreCase(DBTYPE_REMDB2) 
                || resolvedType.equalsIgnoreCase(DBTYPE_NATDB2)) { // Remote/Native DB2
            return "com.ibm.as400.access.AS400JDBCDriver";
        } else {
            return "";
        }

    }
}
