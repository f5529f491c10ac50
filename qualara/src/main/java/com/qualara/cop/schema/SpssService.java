/*
 * Bean for the service file. marshal writes this object to a Writer through Castor's Marshaller,
 * and unmarshal reads one from a Reader and casts the result back. Castor finds the fields through
 * the getter and setter pairs, so renaming an accessor changes the XML it reads and writes.
 */
package com.qualara.cop.schema;

import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * The service configuration file: the settings of the cluster hub and the managed server that the
 * service connects to. Castor maps it to XML by introspection.
 */
public class SpssService {

	private boolean enabled;
	private String host;
	/**
	 * Port and ssl are held as text, e.g. "8080" and "false", just as the installer variables give
	 * them.
	 */
	private String port;
	private String username;
	/**
	 * Holds the text as given; ConfigWritersTest expects the writer to store the SwordFish.encrypt
	 * form here.
	 */
	private String password;
	private String ssl;
	private ManagedServer managedServer;

	public void marshal(Writer out) throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	public static SpssService unmarshal(Reader reader) throws MarshalException, ValidationException {
		return (SpssService) Unmarshaller.unmarshal(SpssService.class, reader);
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSsl() {
		return ssl;
	}

	public void setSsl(String ssl) {
		this.ssl = ssl;
	}

	public ManagedServer getManagedServer() {
		return managedServer;
	}

	public void setManagedServer(ManagedServer managedServer) {
		this.managedServer = managedServer;
	}
}
