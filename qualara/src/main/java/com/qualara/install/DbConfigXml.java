package com.qualara.install;

import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.qualara.util.crypto.SwordFish;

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
 * Installer action that writes dbconfig.xml in the install location, setting the driver class,
 * JDBC URL, user and encrypted password from the wizard properties. retVal reports whether the
 * file could be read, updated and written.
 */
public class DbConfigXml extends AsynchronousWizardAction
{
	private static final String FILENAME = "dbconfig.xml";
	private static final String DEFAULT_FILE = "dbconfig_defaults.xml";
	
	private static final String DBTYPE_SQLSERVER = "SQLServer";
	private static final String DBTYPE_ORACLE = "Oracle";
	private static final String DBTYPE_WINDB2 = "WinDB2";
	private static final String DBTYPE_REMDB2 = "RemoteDB2";
	private static final String DBTYPE_NATDB2 = "NativeDB2";
	
	private String instLocation;
	private String message;
	private String retVal;
	private String dbName;
	private String dbUser;
	private String dbPass;
	private String dbMachine;
	private String dbType;

     public void build( WizardBuilderSupport wbs ) {
          super.build( wbs );
     }

     /**
      * Reads the existing dbconfig.xml, or dbconfig_defaults.xml when there is none, updates the
      * driver element and writes the result to dbconfig.xml. A file that can't be read or updated
      * is left as it is, and retVal is FAILED.
      */
     public void execute( WizardBeanEvent wsBeanEvent ) {
     	getState().setStatusDescription(resolveString(message));

     	String resolvedInstLoc = resolveString(instLocation);
     	File file = new File(resolvedInstLoc+"/"+FILENAME);
     	
     	// Fall back to the defaults file when no config exists yet
     	Document doc;
     	if (file.exists())
     		doc = loadDocument(resolvedInstLoc+"/"+FILENAME);
     	else
     		doc = loadDocument(resolvedInstLoc+"/"+DEFAULT_FILE);
     	
     	// If loading or updating failed, doc is null here and nothing is saved.
     	doc = updateValues(doc);
     	
     	// The write always targets dbconfig.xml, so a run that started from the defaults file
     	// creates it, and later runs load that copy instead.
     	if (doc != null && saveDocument(resolvedInstLoc+"/"+FILENAME, doc))
     		retVal = "SUCCESS";
     	else
     		retVal = "FAILED";
     }
     
     /**
      * Sets javaclass, jdbcURL, user and password on the root's driver child, in that order. Any
      * exception, such as no driver child or no jdbcURL attribute, returns null, so the partly
      * updated document is not saved.
      */
     private Document updateValues(Document doc)
     {
     	// Get real values from user input
     	String driver = getDriverName();
     	
     	try
     	{	
     		// Get hold of root element
     		Element root = doc.getRootElement();
     		Element drv = root.getChild("driver");
     		drv.setAttribute("javaclass",driver);
     		
     		// The current URL must be read before jdbcURL is overwritten, because buildJDBCURL
     		// carries its extra properties into the new value.
     		String curURL = drv.getAttributeValue("jdbcURL");
     		String url = buildJDBCURL(curURL);
     		drv.setAttribute("jdbcURL",url);

     		drv.setAttribute("user", resolveString(dbUser).trim());
     		drv.setAttribute("password", SwordFish.encrypt(resolveString(dbPass).trim()));
     	}
     	catch (Exception e)
     	{
     		e.printStackTrace(System.out);
     		return null;
     	}
     	return doc;
     }
     
     private Document loadDocument(String path)
     {
     	/*
    	 * Tries to load the document specified. If either an
    	 * IOException or JDOMException is caught, report it
    	 * and return null. If all goes well a fully-built
    	 * document is returned.
    	 */
        try {
        	// Create a SAX Builder (using the default parser)
            SAXBuilder builder = new SAXBuilder();
            
            // Build the document tree from the file
            // passed to this method, and return it
            return builder.build(new File(path));
        }
        catch (JDOMException jdome) {
            System.out.println("Caught JDOMException in DBConfigXML.loadDocument()");
            jdome.printStackTrace(System.out); return null; 
        }
        catch (IOException ioe) {
            System.out.println("Caught IOException in DBConfigXML.loadDocument()");
        	ioe.printStackTrace(System.out); return null; 
        }
     }
     
     /**
      * Returns false on any I/O failure after printing it; the caller turns that into FAILED.
      */
     private boolean saveDocument(String filepath, Document doc)
     {
     	try
     	{
	     	// Opening the stream truncates any existing dbconfig.xml before output starts, so an
	     	// error while writing leaves the file incomplete.
	     	FileOutputStream fios = new FileOutputStream(filepath);
	     	XMLOutputter out = new XMLOutputter();
	     	out.output(doc,fios);
	     	
	        // Flush the stream to make sure everything is
	        // Written out to the file
	        fios.flush();
	
	        // Close the stream
	        fios.close();
	        return true;
     	}
     	catch (FileNotFoundException e)
     	{
     		// FileOutputStream reports a missing directory or a file that cannot be opened for
     		// writing with this exception.
     		System.out.println("ERROR: File not found: "+filepath);
     		e.printStackTrace(System.out);
     		return false;
     	}
     	catch (IOException ioe)
     	{
     		System.out.println("ERROR: IOException caught in DBConfigXML.saveDocument");
     		ioe.printStackTrace(System.out);
     		return false;
     	}
     }
     
     private String buildJDBCURL(String url)
     {
     	/* Based on the db type, we need to find the correct pieces to put in
     	* the string, e.g.
     	* SQLServer = "spss:jdbc:spssoem:sqlserver://machine:1433;SelectMethod=cursor;DatabaseName=db"
     	* WinDB2 = "spss:jdbc:spssoem:db2://machine:50000;DatabaseName=dbname"
     	* RemoteDB2/NativeDB2 = "jdbc:as400://machine;libraries=dbname"
     	* Oracle = "spss:jdbc:spssoem:oracle://machine:1521;SID=(db)"
     	*/
     	
     	String resolvedType = resolveString(dbType).trim();
     	String resolvedName = resolveString(dbName).trim();
     	String resolvedMachine = resolveString(dbMachine).trim();
     	String thisProp;
     	// Parsed before the type check, so a null url throws here for every type, unknown ones
     	// included.
     	ArrayList list = getURLAttributes(url);
     	ListIterator iter = list.listIterator();
     	String retURL;
     	
     	if (resolvedType.equalsIgnoreCase(DBTYPE_SQLSERVER))
     	{
     		retURL = "spss:jdbc:spssoem:sqlserver://" + resolvedMachine + ":1433;SelectMethod=cursor;DatabaseName=" + resolvedName;
     		if (url.startsWith("spss:jdbc:spssoem:sqlserver"))
     		{
     			// The string url has attributes we should add in here
     			while (iter.hasNext())
     			{
     				thisProp = (String)iter.next();
     				// DatabaseName= and SelectMethod= are already in the rebuilt base, so dropping
     				// them keeps each from appearing twice. The match is case-sensitive, so other
     				// casings are kept.
     				if (!thisProp.startsWith("DatabaseName=") && !thisProp.startsWith("SelectMethod="))
     					retURL += (";"+thisProp);
     			}
     		}
     		return retURL;
     	}
     	else if (resolvedType.equalsIgnoreCase(DBTYPE_ORACLE))
     	{
     		retURL = "spss:jdbc:spssoem:oracle://" + resolvedMachine + ":1521;SID=" + resolvedName;
     		if (url.startsWith("spss:jdbc:spssoem:oracle"))
     		{
     			// The string url has attributes we should add in here
     			while (iter.hasNext())
     			{
     				thisProp = (String)iter.next();
     				// SID= is rebuilt above; the other properties keep their original order.
     				if (!thisProp.startsWith("SID="))
     					retURL += (";"+thisProp);
     			}
     		}
     		return retURL;
     	}
		else if (resolvedType.equalsIgnoreCase(DBTYPE_WINDB2))
		{
			retURL = "spss:jdbc:spssoem:db2://" + resolvedMachine + ":50000;DatabaseName=" + resolvedName;
			if (url.startsWith("spss:jdbc:spssoem:db2"))
     		{
     			// The string url has attributes we should add in here
     			while (iter.hasNext())
     			{
     				thisProp = (String)iter.next();
     				// DatabaseName= is already in the rebuilt base
     				if (!thisProp.startsWith("DatabaseName="))
     					retURL += (";"+thisProp);
     			}
     		}
			return retURL;
		}
		else if (resolvedType.equalsIgnoreCase(DBTYPE_REMDB2) || resolvedType.equalsIgnoreCase(DBTYPE_NATDB2))
		{
			retURL = "jdbc:as400://" + resolvedMachine + ";libraries=" + resolvedName;
			if (url.startsWith("jdbc:as400"))
			{
     			// The string url has attributes we should add in here
     			while (iter.hasNext())
     			{
     				thisProp = (String)iter.next();
     				// Properties beginning with the exact text "date format =" are dropped, and
     				// libraries= as the rebuilt base has it; all others follow libraries=.
     				if (!thisProp.startsWith("date format =") && !thisProp.startsWith("libraries="))
     					retURL += (";"+thisProp);
     			}
			}
			return retURL;
		}
		else
		{
			// With an unknown type the jdbcURL attribute is written as an empty string, matching
			// the empty driver name from getDriverName.
			return "";	// unknown database type
		}
     }
     
     /**
      * Returns the properties after the first ';' in their original order, untrimmed. A URL
      * without ';' yields an empty list.
      */
     private ArrayList getURLAttributes(String url)
     {
     	ArrayList lst = new ArrayList();
     	
     	// skip the base URL before the first semicolon, it is rebuilt by the caller
     	int firstSemiColon = url.indexOf(';');
     	if (firstSemiColon < 0)
     		return lst;		// no additional attributes
     	
     	String atts = url.substring(firstSemiColon);
     	
     	String[] props = atts.split(";");
     	for (int i=0;i<props.length;i++)
     	{
     		if (!props[i].trim().equalsIgnoreCase(""))
     			lst.add(props[i]);
     	}
     	
     	return lst;
     }
     
     /**
      * Three of the types share one driver class.
      */
     private String getDriverName()
     {
		String resolvedType = resolveString(dbType).trim();
		
     	if (resolvedType.equalsIgnoreCase(DBTYPE_SQLSERVER))
     	{	
     		return "com.qualara.datadirect.jdbc.SPSSDriver";
     	}
		else if (resolvedType.equalsIgnoreCase(DBTYPE_ORACLE))
		{
			return "com.qualara.datadirect.jdbc.SPSSDriver";
		}
		else if (resolvedType.equalsIgnoreCase(DBTYPE_WINDB2))
		{	
			return "com.qualara.datadirect.jdbc.SPSSDriver";
		}
		else if (resolvedType.equalsIgnoreCase(DBTYPE_REMDB2) || resolvedType.equalsIgnoreCase(DBTYPE_NATDB2))
		{
			return "com.ibm.as400.access.AS400JDBCDriver";
		}
		else
		{
			return "";
		}
     }

	public String getDbMachine() {
		return dbMachine;
	}

	public void setDbMachine(String dbMachine) {
		this.dbMachine = dbMachine;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getDbPass() {
		return dbPass;
	}

	public void setDbPass(String dbPass) {
		this.dbPass = dbPass;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getDbUser() {
		return dbUser;
	}

	public void setDbUser(String dbUser) {
		this.dbUser = dbUser;
	}

	public String getInstLocation() {
		return instLocation;
	}

	public void setInstLocation(String instLocation) {
		this.instLocation = instLocation;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Null until execute has run; there is no setter.
	 */
	public String getRetVal() {
		return retVal;
	}

}
