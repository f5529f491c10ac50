package com.qualara.build.tools;

/**
 * One object line from a .bld file, split into a name and a type.
 */
public class WHMObject {
	
	/***************************************************************************
	 * OBJECT TYPES										 					   *
	 ***************************************************************************/
	// standard types
	public static final String
		TYPE_PGM = "*PGM"
		;
	public static final String
		TYPE_MOD = "*MOD"
		;
	public static final String
		TYPE_MODULE = "*MODULE"
		;
	public static final String
		TYPE_SRVPGM = "*SRVPGM"
		;
	public static final String
		TYPE_BNDDIR = "*BNDDIR"
		;
	public static final String
		TYPE_CMD = "*CMD"
		;
	public static final String
		TYPE_FILE = "*FILE"
		;
	public static final String
		TYPE_PNLGRP = "*PNLGRP"
		;
	public static final String
		TYPE_MSGF = "*MSGF"
		;
	
	// not-real types
	public static final String
		NONTYPE_FTPSCR = "*FTPSCR"
		;
	public static final String
		NONTYPE_HFILE = "*HFILE"
		;
	public static final String
		NONTYPE_SPACER = "*SPACER"
		;
	
	/***************************************************************************
	 * OBJECT VARIABLES									 					   *
	 ***************************************************************************/
	private String
		name,
		type
		;

	/**
	 * Creates an empty object
	 */
	public WHMObject() {
	}
	

	/**
	 * Creates an object with the given name and type
	 */
	public WHMObject(String n, String t) {
		name = n;
		type = t;
	}
	
	/**
	 * builds a WHMOBject from a .bld file line
	 * 
	 * @param fullLine the line to build object from
	 * @return a new WHMObject based on fullLine
	 */
	public static WHMObject parseObject (String fullLine) {
		if (fullLine == null || fullLine.length() == 0)
			return null;
		
		WHMObject
			obj = null
		;
		
		// Lines starting with '-' or '[' are skipped. The check runs before trimming, so an
		// indented marker line goes on to the later checks.
		if ((fullLine.charAt(0)=='-') || (fullLine.charAt(0)=='['))
			return null;
		
		// Only the text before the first '=' is used. "MYPGM*PGM=src" gives name "MYPGM" and type
		// "*PGM", and "*PGM=x" gives an empty name.
		String[] tokens = fullLine.split("=");
		
		if (tokens[0]==null)
			return null;
		
		String temp = tokens[0].trim();
		
		int splat = temp.indexOf("*"); 
		
		// Text without a '*' has no type and is rejected.
		if (splat < 0)
			return null;
		
		obj = new WHMObject(temp.substring(0, splat), temp.substring(splat));
		
		// Only the types listed in isSupportedType are kept, so entries such as *SPACER, *HFILE
		// and *FTPSCR are dropped.
		if (isSupportedType(obj))
			return obj;
		else
			return null;
	}
	
	/**
	 * Returns the verification command for an object
	 * 
	 * @param library The library the build is in
	 * @return the verification command for an object
	 */
	public String getVerCom (String library) {
		// A *MOD entry is checked as OBJTYPE(*MODULE). Every other type is passed through as
		// written.
		if (getType().equalsIgnoreCase(TYPE_MOD))
			return getModVerCom(library);
		else 
			return getDefVerCom(library);
	}
	
	/**
	 * Returns the verification command string for a module
	 * 
	 * @param library The library the build is in
	 * @return the verification command string for a module
	 */
	protected String getModVerCom(String library) {
		StringBuffer 
			buffer = new StringBuffer()
			;
		
		buffer.append("CHKOBJ OBJ(");
		buffer.append(library);
		buffer.append("/" + getName());
		buffer.append(") OBJTYPE(");
		buffer.append(TYPE_MODULE + ")");
		return buffer.toString();
	}
	
	/**
	 * Returns the verification command string for an object
	 * 
	 * @param library The library the build is in
	 * @return the verification command string for an object
	 */
	protected String getDefVerCom (String library) {
		StringBuffer 
			buffer = new StringBuffer()
		;
		
		buffer.append("CHKOBJ OBJ(");
		buffer.append(library);
		buffer.append("/" + getName());
		buffer.append(") OBJTYPE(");
		// For library LIB, name A and type *PGM, this builds CHKOBJ OBJ(LIB/A) OBJTYPE(*PGM).
		buffer.append(getType() + ")");
		
		return buffer.toString();
	}
	
	/**
	 * @return the object name
	 */
	public String getName() {
		return name;
	}


	/**
	 * @param name the object name
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * @return the object type
	 */
	public String getType() {
		return type;
	}


	/**
	 * @param type the object type
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Determines if this object can be processed by this utility.
	 * 
	 * @param o the object to check
	 * @return true for supported object types
	 */
	protected static boolean isSupportedType (WHMObject o) {
		String
			type = o.getType()
		;
		// The match ignores case, so "*pgm" is accepted and then passed to CHKOBJ in its original
		// case.
		if (type.equalsIgnoreCase(TYPE_BNDDIR)
		||	type.equalsIgnoreCase(TYPE_PGM)
		||	type.equalsIgnoreCase(TYPE_MOD)
		||	type.equalsIgnoreCase(TYPE_MODULE)
		||	type.equalsIgnoreCase(TYPE_SRVPGM)
		||	type.equalsIgnoreCase(TYPE_CMD)
		||	type.equalsIgnoreCase(TYPE_FILE)
		||  type.equalsIgnoreCase(TYPE_PNLGRP)
		||	type.equalsIgnoreCase(TYPE_MSGF))
			return true;
		else
			return false;
	}
	
}
