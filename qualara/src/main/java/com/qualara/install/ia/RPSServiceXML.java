package com.qualara.install.ia;

import com.qualara.cop.schema.ManagedServer;
import com.qualara.cop.schema.PropertyValue;
import com.qualara.cop.schema.SpssService;
import com.qualara.cop.schema.Value;
import com.qualara.cop.schema.types.PropertyNames;
import com.qualara.cop.schema.types.TypeCode;
import com.qualara.util.crypto.SwordFish;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Install action that writes the PES cluster and RPS settings into spssservice.xml under the
 * destination directory. It sets VARIABLE_STATUS to the looked-up SUCCESS or ERRORS value.
 */
public class RPSServiceXML extends CustomCodeAction
{
	private static final String FILENAME = "spssservice.xml";
	private static final String DEFAULT_FILE = "spssservice_defaults.xml";

	// IA variables
	public static final String VARIABLE_DESTDIR = "$DESTINATION_DIRECTORY$";
	public static final String VARIABLE_OVERALL_STS = "VAR_OVERALL_STATUS";
	public static final String VARIABLE_ERROR_DESC = "$VAR_ERROR_DESC$";
	public static final String VARIABLE_STATUS = "$VAR_RPSSERV_STATUS$";
	public static final String VARIABLE_PESCLUSTER = "$VAR_RPSSERV_CLUSTER$";
	public static final String VARIABLE_PESMACHINE = "$VAR_RPSSERV_MACHINE$";
	public static final String VARIABLE_PESUSER = "$VAR_RPSSERV_PESUSER$";
	public static final String VARIABLE_PESPASS = "$VAR_RPSSERV_PESPASS$";
	public static final String VARIABLE_PESPORT = "$VAR_RPSSERV_PESPORT$";
	public static final String VARIABLE_PESSSL = "$VAR_RPSSERV_PESSSL$";
	public static final String VARIABLE_RPSNAME = "$VAR_RPSSERV_RPSNAME$";
	public static final String VARIABLE_RPSPORT = "$VAR_RPSSERV_RPSPORT$";
	public static final String VARIABLE_RPSSSL = "$VAR_RPSSERV_RPSSSL$";
	// properties file keys
	public static final String RPSSERVE_MESSAGE = "RPSSERV_MESSAGE";

	// IA vars
	private String instLocation;
	private String pesClustering;
	private String pesMachine;
	private String pesUser;
	private String pesPass;
	private String pesPort;
	private String pesSSL;
	private String rpsName;
	private String rpsPort;
	private String rpsSSL;

	// 'white board' for this class
	private SpssService spss;

	public void install(InstallerProxy ip)
	{
		ip.setProgressStatusText(ip.getValue(RPSSERVE_MESSAGE));

		// get the IA variables and store the data for later
		pesClustering = ip.substitute(VARIABLE_PESCLUSTER).trim();
		pesMachine = ip.substitute(VARIABLE_PESMACHINE).trim();
		pesUser = ip.substitute(VARIABLE_PESUSER).trim();
		pesPass = ip.substitute(VARIABLE_PESPASS).trim();
		pesPort = ip.substitute(VARIABLE_PESPORT).trim();
		pesSSL = ip.substitute(VARIABLE_PESSSL).trim();
		rpsName = ip.substitute(VARIABLE_RPSNAME).trim();
		rpsPort = ip.substitute(VARIABLE_RPSPORT).trim();
		rpsSSL = ip.substitute(VARIABLE_RPSSSL).trim();
		instLocation = ip.substitute(VARIABLE_DESTDIR).trim();

		// first, try to open the install specific file
		File f = new File(instLocation + "/" + FILENAME);
		// An existing spssservice.xml takes precedence, so values not set here survive a
		// reinstall. The defaults file is only read, never written, because the result always goes
		// to FILENAME.
		if (f.exists())
			// original file was found, load it
			spss = loadDocument(instLocation + "/" + FILENAME);
		else
			// original file not found, use the one provided
			// with the installer
			spss = loadDocument(instLocation + "/" + DEFAULT_FILE);
		// loadDocument returns null on a missing file or a parse or validation error, and
		// updateValues on a failed update; nothing is saved then.
		spss = updateValues(spss);
		if (spss != null && saveDocument(instLocation + "/" + FILENAME, spss))
			ip.setVariable(VARIABLE_STATUS, ip.getValue("SUCCESS"));
		else
		{
			ip.setVariable(VARIABLE_STATUS, ip.getValue("ERRORS"));
			ip.setVariable(VARIABLE_ERROR_DESC, ip
					.getValue("RPSDB_ERROR_SAVE"));
		}
	}

	public void uninstall(UninstallerProxy uip)
	{
	}

	public String getInstallStatusMessage()
	{
		return null;
	}

	public String getUninstallStatusMessage()
	{
		return null;
	}

	/*
	 * Updates the PES cluster settings and the RPS managed server entry of the
	 * document. Values not touched here keep what was loaded from the file.
	 */
	private SpssService updateValues(SpssService doc)
	{
		try
		{
			// config PES cluster hub
			if (pesClustering.equalsIgnoreCase("true"))
			{
				doc.setEnabled(true);
				doc.setHost(pesMachine);
				doc.setPort(pesPort);
				doc.setUsername(pesUser);
				// The password is the only value passed through SwordFish.encrypt; the others are
				// stored as entered.
				doc.setPassword(SwordFish.encrypt(pesPass));
				doc.setSsl(pesSSL);
			}
			else
				doc.setEnabled(false);

			// default RPS Test Connection configuration
			ManagedServer mserv = new ManagedServer();
			mserv.setName(rpsName);
			mserv.setServiceType("ModelManagement.RemoteProcessServer");
			// port property
			PropertyValue propval = new PropertyValue();
			propval.setName(PropertyNames.PORTNUMBER);
			// The port is typed LONG but written as the entered text, with no numeric check here.
			propval.setTypeCode(TypeCode.LONG);
			Value val = new Value();
			val.setContent(rpsPort);
			propval.setValue(val);
			// Indexes 0 and 1 fix the order: port first, then SSL.
			mserv.addPropertyValue(0, propval);
			// ssl property
			propval = new PropertyValue();
			propval.setName(PropertyNames.SSL);
			propval.setTypeCode(TypeCode.BOOLEAN);
			val = new Value();
			val.setContent(rpsSSL);
			propval.setValue(val);
			mserv.addPropertyValue(1, propval);
			doc.setManagedServer(mserv);
		}
		catch (Exception e)
		{
			// Any failure part way through leaves the document partly updated, so it is not
			// returned for saving.
			e.printStackTrace(System.out);
			return null;
		}
		return doc;
	} // end updateValues

	/*
	 * Reads the XML file from disk and returns it as a 'SpssService' class.
	 */
	private SpssService loadDocument(String path)
	{
		try
		{
			FileInputStream fis = new FileInputStream(new File(path));
			InputStreamReader reader = new InputStreamReader(fis);
			return SpssService.unmarshal(reader);
		}
		catch (MarshalException marshe)
		{
			System.out
					.println("Caught MarshalException in DBConfigXML.loadDocument()");
			marshe.printStackTrace(System.out);
			return null;
		}
		catch (ValidationException vale)
		{
			System.out
					.println("Caught ValidationException in DBConfigXML.loadDocument()");
			vale.printStackTrace(System.out);
			return null;
		}
		catch (FileNotFoundException fnfe)
		{
			System.out
					.println("Caught FileNotFoundException in DBConfigXML.loadDocument()");
			fnfe.printStackTrace(System.out);
			return null;
		}
	} // end loadDocument

	/*
	 * Takes an object of type SpssService and saves it to a file.
	 */
	private boolean saveDocument(String filepath, SpssService spss)
	{
		try
		{
			// An existing file is truncated before marshalling. True is returned only when marshal
			// completes and the file is closed.
			FileOutputStream fios = new FileOutputStream(filepath);
			OutputStreamWriter writer = new OutputStreamWriter(fios);
			spss.marshal(writer);
			writer.close();
		}
		catch (FileNotFoundException e)
		{
			System.out.println("ERROR: File not found: " + filepath);
			e.printStackTrace(System.out);
			return false;
		}
		catch (MarshalException marshe)
		{
			System.out
					.println("Caught MarshalException in DBConfigXML.loadDocument()");
			marshe.printStackTrace(System.out);
			return false;
		}
		catch (ValidationException vale)
		{
			System.out
					.println("Caught ValidationException in DBConfigXML.loadDocument()");
			vale.printStackTrace(System.out);
			return false;
		}
		catch (IOException ioe)
		{
			System.out.println("ERROR: IOException caught in RPSServiceXML.saveDocument");
			ioe.printStackTrace(System.out);
			return false;
		}
		return true;
	} // end saveDocument

}
