/*
 * Keeps the server's startup settings and its table of volume labels as static state, loading them
 * from an XML-like server.ini and a label CFG file and writing them back. readIniFile fills the
 * ports, retry count, encoding, timing and size values and the per-host connection limits, and
 * derives the names of the old and backup copies of the CFG file, so it should run before the CFG
 * file is read or written for a configured name to take effect. readCFGFile parses each Label
 * entry into a VolumeInfo held in LabelLookup under its upper-cased name. Lookups, addLabel and
 * removeLabel work on that map and persist it through writeToCFGFile, which rotates the current
 * file to the old name and also writes a backup copy. Failures are logged or raised as
 * SMSException, and dialogs appear only after setShowErrorDlg(true); further helpers open help
 * windows, write transaction log lines, summarise log4j settings and list missing files per label.
 */
import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Implements SMSConst for the status and error codes it returns and throws, such as SMS_SYS_ERR
 * and AC_ERR_MEDIA_NOT_FOUND; every field and method is static, so the class is used without
 * instances.
 */
public class CVolumeMgr
		implements
			SMSConst
{
	/**
	 * Name of the label configuration file, relative to the working directory; readIniFile
	 * replaces it from the CFGFile tag, and writeToCFGFile uses this name plus "1" as its
	 * temporary file.
	 */
	private static String						CFGFileName				= "Volume.cfg";
	/**
	 * The old and backup names must stay in step with CFGFileName; readIniFile recomputes both
	 * whenever it reads a CFG name, while setINIParameters changes only CFGFileName.
	 */
	private static String						CFGFileNameOld			= "VolumeOld.cfg";
	private static String						CFGFileNameBackup		= "VolumeBackup.cfg";
	/**
	 * Set from the ResolveClient tag; readIniFile can only turn it on, and writeIniFile writes the
	 * tag only while it is true.
	 */
	public static boolean				ResolveClient			= false;
	/**
	 * Encoding name from the Encoding tag; a missing or blank tag keeps this value.
	 */
	public static String				SMSEncoding				= "ISO8859_1";
	/**
	 * Held as a short, so a Port value above 32767 makes Short.parseShort in readIniFile throw
	 * NumberFormatException; the same holds for AdminPort.
	 */
	private static short				ServerPort				= 600;
	private static int						RetryCount				= 5;
	private static short				AdminPort				= 1000;
    /**
     * Maps each upper-cased label name to its VolumeInfo, sorted by key. initialiseLabelLookup and
     * refreshLabelList assign a new map instead of clearing this one, so code that kept an earlier
     * reference still sees the old contents.
     */
    public  static TreeMap		         LabelLookup				= new TreeMap();
	/**
	 * Gates every dialog in displayMessage; while false, messages are dropped and confirmations
	 * read as yes.
	 */
	private static boolean					ShowErrorDlg			= false;
	/**
	 * Dialog kinds passed to displayMessage as dlgType.
	 */
	private static int						MESSAGE_DIALOG			= 0;
	private static int						CONFIRM_DIALOG			= 1;
	/**
	 * Last frame opened by each help method; the hide methods dispose of the stored frame.
	 */
	private static htmlFrame				helpObj					= null;
	private static htmlFrame				helpObjAddLabel			= null;
	private static htmlFrame				helpObjConfigure		= null;
	/**
	 * Open-window counters: a show call returns at once while its counter is above zero, and
	 * otherwise opens a frame and raises the counter; the reduce and hide methods lower it again.
	 */
	private static int						 helpCount				= 0;
	private static int						helpCountLabelAdd		= 0;
	private static int						 helpCountConfigure		= 0;	   
	public static String					tmpSMSFileName			=   "IS3.2.chk";
    /**
     * Host IP to maximum connection count as Integer; it stays null until readIniFile opens
     * server.ini and is written back under HostList by writeIniFile.
     */
    public static Hashtable			  	    ServerHostIPList	= null;
	/**
	 * Fallback per-client limit, replaced only by a positive DefaultConnectionAllowed value inside
	 * HostList.
	 */
	public static int						DefaultClientConnAllowed = 15;
    /**
     * Limit given to a Host entry whose ConnectionAllowed is missing, not a number or not
     * positive.
     */
    public static int						DefaultServerConnAllowed = 50;
    /**
     * Named log4j loggers; the insertIntosmsLog methods write debug lines to the transaction
     * logger, and readpropertyfile reports how log4j.properties configures these names.
     */
    public static final Logger        SmsTransactionlog = Logger.getLogger("SmsTransactionlog");
    public static final Logger logger=Logger.getLogger(CVolumeMgr.class);
    public static final Logger        SmsErrorLog = Logger.getLogger("SmsErrorLog");
	/**
	 * Set from the ISClientIP tag; readIniFile can only turn it off.
	 */
	public static boolean ISClientIP = true;
	/**
	 * Held in bytes; server.ini gives it in kilobytes, so a tag of 4 becomes 4096.
	 */
	public static int ChunckSize	=	2048;
	public static final Logger        SmsThresholdlog = Logger.getLogger("SmsThreshold");
    /**
     * Taken from the BytesSize tag exactly as written, with no scaling.
     */
    public static int BytesSize	=	2048;
	/**
	 * The read, write and fetch sleep values are milliseconds; server.ini gives seconds, so 5
	 * becomes 5000.
	 */
	public static int SmsReadTime	=	5000;
	public static int SmsWriteTime	=	5000;
	public static int SmsFetchTime	=	5000;
	public static final Logger        ConThresholdlog = Logger.getLogger("ConThreshold");
	/**
	 * ConTimeOut, SleepTime and ServerTimeOut are milliseconds read from minutes: 60000 is 1
	 * minute, 600000 is 10 and 180000 is 3.
	 */
	public static int ConTimeOut	=	60000;
	public static int SleepTime	=	600000;
	/**
	 * Set from the ISConThread and ISHcap tags; readIniFile only ever turns these on.
	 */
	public static boolean ISCONTHREAD	=	false;
	public static boolean ISHCAP	=	false;
	public static int ServerTimeOut	=	180000;
	
	/**
	 * Sets whether or not an error message should be displayed
	 */
	public static synchronized void setShowErrorDlg( boolean showErrorDlg )
	{
		// Also decides whether addLabel shows its extra dialogs and asks its overwrite and
		// create-directory confirmations.
		ShowErrorDlg = showErrorDlg;
	}

	/**
	 * Read in the ServerPort, CFGFile and RetryCount from the INI file.
	 * If the file does not exist create it using the default values
	 */
	public static int  readIniFile()
	{	
		// Returns 1 once settings are loaded or a default file is written, and 0 when the user
		// declines, the file cannot be opened or read, or the default write fails.
		if ( logger.isDebugEnabled() )
		logger.debug(" \t0\tCVolumeMgr/readIniFile()\tStarting to read from server.ini file");
		
		String message = null;
		FileReader fr = null;
		char[] buf = null;
		File f = new File( "server.ini" );
		// File.length gives 0 for a missing file, so size only matters after the exists check
		// below.
		long size = f.length();
		String str = null;
		
		if ( f.exists() == false )
		{
			if ( logger.isInfoEnabled() )
			logger.info(" \t0\tCVolumeMgr/readIniFile()\tServer.ini file does not exist");
					
			// With dialogs off displayMessage returns 0, which equals JOptionPane.YES_OPTION, so
			// the default file is created without asking.
			int confirm = CVolumeMgr.displayMessage( CONFIRM_DIALOG, null, "File server.ini not found.Do you want to create a new Ini file (with default values) ?","Confirm", JOptionPane.YES_NO_OPTION );
			if( confirm == JOptionPane.NO_OPTION )
				return 0;

			//	Default values
			ServerPort		= 700;
			AdminPort		= 1000;
			CFGFileName		= "Volume.cfg";
			RetryCount		= 5;

			ResolveClient	= false;
			SMSEncoding		= "ISO8859_1";
						
			if ( logger.isInfoEnabled() )
			logger.info(" \t0\tCVolumeMgr/readIniFile()\tCreating Server.ini file with ServerPort = " + ServerPort +
						", AdminPort = " + AdminPort +" ,RetryCount = " + RetryCount +" , ResolveClient " +
						ResolveClient + " , SMSEncoding = " + SMSEncoding );

			try
			{
				// Mode 1 writes server.ini in place. If ServerHostIPList is still null at this
				// point, the HostList written holds only the default count and no Host entries.
				return writeIniFile(1);
			}
			catch( SMSException e )
			{
				return 0;	
			}
		}
		
		try
		{
			fr = new FileReader( f );
		}
		catch( FileNotFoundException fnfe )
		{
			message = "File server.ini not found";
			displayMessage( MESSAGE_DIALOG, null, message,"Server initialisation error.", JOptionPane.ERROR_MESSAGE  );
			return 0;
		}
		// The host table is rebuilt from scratch on each read, so hosts dropped from the file do
		// not linger; an empty file leaves it empty.
		ServerHostIPList = new Hashtable();
		
		// An empty server.ini is accepted: every setting keeps its current value and the method
		// still returns 1.
		if( size != 0 )
		{
			buf = new char[ (int) size ];
			try
			{
				fr.read( buf, 0, (int)size );
				fr.close();
			}
			catch( IOException ioe )
			{
				try { fr.close(); } catch( IOException e ) {}
				message = "Error while reading server.ini " + ioe.getMessage();
				displayMessage( MESSAGE_DIALOG, null, message,"Server initialisation error.", JOptionPane.ERROR_MESSAGE  );
				return 0;
			}
			//	Convert the char array to a string
			String strRead = new String( buf );
			// Create an XMLParser object
			XMLParser xmlparser = new XMLParser( strRead );
			//	Read the CFG file name
			CFGFileName = xmlparser.getValueOf( "CFGFile" );
			if ( logger.isDebugEnabled() )
			logger.debug(" \t0\tCVolumeMgr/readIniFile()\tCFGFileName = " + CFGFileName );

			// The "Old" and "Backup" names are derived by inserting a suffix before the first dot.
			// For example, "Volume.cfg" becomes "VolumeOld.cfg" and "VolumeBackup.cfg". A CFGFile
			// value with no dot gets the suffix at its end.
			int dot = CFGFileName.indexOf('.') < 0 ? CFGFileName.length() : CFGFileName.indexOf('.');
			CFGFileNameOld = CFGFileName.substring(0,dot);
			CFGFileNameOld = CFGFileNameOld + "Old" + CFGFileName.substring(dot);

			CFGFileNameBackup = CFGFileName.substring(0,dot);
			CFGFileNameBackup = CFGFileNameBackup + "Backup" + CFGFileName.substring(dot);

			
			//Read the server port number
			ServerPort = Short.parseShort( xmlparser.getValueOf( "Port" ) );
			// Port above, and AdminPort and RetryCount below, have no empty-value check, so a
			// missing or non-numeric value throws NumberFormatException out of the method instead
			// of returning 0.
			if ( logger.isDebugEnabled() )
			logger.debug(" \t0\tCVolumeMgr/readIniFile()\tServerPort = " + ServerPort );

			//	Read the admin port number
			AdminPort = Short.parseShort( xmlparser.getValueOf( "AdminPort" ) );
			if ( logger.isDebugEnabled() )
			logger.debug(" \t0\tCVolumeMgr/readIniFile()\tAdminPort = " + AdminPort );
					
			//Get retry count for finding free volume
			RetryCount = Integer.parseInt( xmlparser.getValueOf( "RetryCount" ) );
			if ( logger.isDebugEnabled() )
			logger.debug(" \t0\tCVolumeMgr/readIniFile()\tRetryCount = " + RetryCount );

			
			//Read the ResolveClient tag value
			str = xmlparser.getValueOf( "ResolveClient" );
					
			// Only a True value switches ResolveClient on; a False tag or no tag leaves an earlier
			// true in place.
			if( str != null )
			{
				if( str.equalsIgnoreCase( "True" ) )
					ResolveClient = true;
			}
			if ( logger.isDebugEnabled() )
			logger.debug(" \t0\tCVolumeMgr/readIniFile()\tResolveClient = " + ResolveClient );


			
			//Read the ISClientIP tag value
			str = xmlparser.getValueOf( "ISClientIP" );
					
			// The reverse of the above: only an explicit False changes ISClientIP.
			if( str != null )
			{
				if( str.equalsIgnoreCase( "False" ) )
					ISClientIP = false;
			}
			if ( logger.isDebugEnabled() )
			logger.debug(" \t0\tCVolumeMgr/readIniFile()\tISClientIP = " + ISClientIP );

          //Read the Chunk Size tag value

           str = xmlparser.getValueOf( "ChunckSize" ).trim();
		   // An empty tag keeps the current value; a positive number counts kilobytes, so 4
		   // becomes 4096, while zero or a negative number is stored unscaled.
		   if(!str.equalsIgnoreCase("") )
			{       ChunckSize =  Integer.parseInt(str);
					if(ChunckSize > 0)
						ChunckSize = ChunckSize * 1024;
			}
			if ( logger.isDebugEnabled() )
			logger.debug(" \t0\tCVolumeMgr/readIniFile()\tChunckSize = " + ChunckSize );

           //Read the Bytes Size tag value

           str = xmlparser.getValueOf( "BytesSize" ).trim();
		   // BytesSize is stored exactly as given.
		   if(!str.equalsIgnoreCase("") )
			{       BytesSize =  Integer.parseInt(str);
			}
			if ( logger.isDebugEnabled() )
			logger.debug(" \t0\tCVolumeMgr/readIniFile()\tBytesSize = " + BytesSize );

			//Read the SmsFileTokenReadSleep Time tag value

           str = xmlparser.getValueOf( "SmsReadTime" ).trim();
		   // Seconds to milliseconds: 5 becomes 5000; SmsWriteTime and SmsFetchTime below follow
		   // the same rule, keeping zero or negative values unscaled.
		   if(!str.equalsIgnoreCase("") )
			{       SmsReadTime =  Integer.parseInt(str);
					if(SmsReadTime > 0)
						SmsReadTime = SmsReadTime * 1000;
			}
			if ( logger.isDebugEnabled() )
			logger.debug(" \t0\tCVolumeMgr/readIniFile()\tSmsReadTime = " + SmsReadTime );

			//Read the SmsFileTokenWriteSleep Time tag value

           str = xmlparser.getValueOf( "SmsWriteTime" ).trim();
		   if(!str.equalsIgnoreCase("") )
			{       SmsWriteTime =  Integer.parseInt(str);
					if(SmsWriteTime > 0)
						SmsWriteTime = SmsWriteTime * 1000;
			}
			if ( logger.isDebugEnabled() )
			logger.debug(" \t0\tCVolumeMgr/readIniFile()\tSmsWriteTime = " + SmsWriteTime );

           //Read the SmsFetchTokenSleep Time tag value

           str = xmlparser.getValueOf( "SmsFetchTime" ).trim();
		   if(!str.equalsIgnoreCase("") )
			{       SmsFetchTime =  Integer.parseInt(str);
					if(SmsFetchTime > 0)
						SmsFetchTime = SmsFetchTime * 1000;
			}
			if ( logger.isDebugEnabled() )
			logger.debug(" \t0\tCVolumeMgr/readIniFile()\tSmsFetchTime = " + SmsFetchTime );

			//Read the Connection TimeOut tag value

           str = xmlparser.getValueOf( "ConTimeOut" ).trim();
		   // Minutes to milliseconds: 2 becomes 2 * 60 * 1000 = 120000; SleepTime and
		   // ServerTimeOut use the same rule, and a value above 35791 exceeds the int range and
		   // wraps.
		   if(!str.equalsIgnoreCase("") )
			{       ConTimeOut =  Integer.parseInt(str);
					if(ConTimeOut > 0)
						ConTimeOut = ConTimeOut *60 * 1000;
			}
			if ( logger.isDebugEnabled() )
			logger.debug(" \t0\tCVolumeMgr/readIniFile()\tConTimeOut = " + ConTimeOut );

			//Read the Sleep Time tag value

           str = xmlparser.getValueOf( "SleepTime" ).trim();
		   if(!str.equalsIgnoreCase("") )
			{       SleepTime =  Integer.parseInt(str);
					if(SleepTime > 0)
						SleepTime = SleepTime * 60 * 1000;
			}
			if ( logger.isDebugEnabled() )
			logger.debug(" \t0\tCVolumeMgr/readIniFile()\tSleepTime = " + SleepTime );

			//Read the ConThread  tag value

           str = xmlparser.getValueOf( "ISConThread" ).trim();
			// Only True switches the flag on; any other text leaves it unchanged.
			if( str != null )
				{
					if( str.equalsIgnoreCase( "True" ) )
						ISCONTHREAD = true;
				}
			if ( logger.isDebugEnabled() )
			logger.debug(" \t0\tCVolumeMgr/readIniFile()\tISConThread = " + ISCONTHREAD );

			//Read the ServerTime Out tag value

           str = xmlparser.getValueOf( "ServerTimeOut" ).trim();
		   if(!str.equalsIgnoreCase("") )
			{       ServerTimeOut =  Integer.parseInt(str);
					if(ServerTimeOut > 0)
						ServerTimeOut = ServerTimeOut *60 * 1000;
			}
			if ( logger.isDebugEnabled() )
			logger.debug(" \t0\tCVolumeMgr/readIniFile()\tServerTimeOut = " + ServerTimeOut );

			//Read the HCap  tag value

           str = xmlparser.getValueOf( "ISHcap" ).trim();
			if( str != null )
				{
					if( str.equalsIgnoreCase( "True" ) )
						ISHCAP = true;
				}
			if ( logger.isDebugEnabled() )
			logger.debug(" \t0\tCVolumeMgr/readIniFile()\tISHcap = " + ISHCAP );




			
					
			//	Read the encoding scheme 
			str = xmlparser.getValueOf( "Encoding" );
					
			// A missing or blank Encoding tag keeps the current SMSEncoding.
			if( ( str != null ) && ( str.trim().equals( "" ) == false ) )
				SMSEncoding = str;
					
			if ( logger.isDebugEnabled() )
			logger.debug(" \t0\tCVolumeMgr/readIniFile()\tEncoding = " + SMSEncoding );

			
			//	Read the host list with the allowed connection counts
			str = xmlparser.getValueOf( "HostList" );
			// The HostList body is parsed on its own, so DefaultConnectionAllowed and Host are
			// searched only inside it.
			XMLParser xmlparHList = new XMLParser( str );
			int DCACount = DefaultClientConnAllowed;
			// A missing or non-numeric DefaultConnectionAllowed is ignored, and only a positive
			// count below replaces DefaultClientConnAllowed.
			try
			{
				String s = xmlparHList.getValueOf( "DefaultConnectionAllowed" );
				DCACount = Integer.parseInt( s );
			}
			catch( Exception e )
			{}

			if( DCACount > 0 )
				DefaultClientConnAllowed = DCACount;
				
			if ( logger.isDebugEnabled() )
			logger.debug(" \t0\tCVolumeMgr/readIniFile()\tDefault maximum number of connections allowed per client = " + DefaultClientConnAllowed );

			// Visits each Host element in turn until the parser returns null or an empty string; a
			// later entry with the same HostIP replaces the earlier one in the table.
			for( str = xmlparHList.getFirstValueOf( "Host" ); str != null && str.equals( "" ) == false; str = xmlparHList.getNextValueOf( "Host" ) )
			{
				xmlparser = new XMLParser( str );
				String hostIP = xmlparser.getValueOf( "HostIP" );
				// Each host starts from DefaultServerConnAllowed, not the client default read
				// above, and keeps it unless ConnectionAllowed parses to a positive number; 0 or
				// text gives 50.
				int connAllowed = DefaultServerConnAllowed;
				int CA = DefaultServerConnAllowed;
				try
				{
					String s = xmlparser.getValueOf( "ConnectionAllowed" );
					CA = Integer.parseInt( s );
				}
				catch( Exception e )
				{}
				if( CA > 0)
					connAllowed = CA;
					//		no. of maximum connections for the client whose IP is 'hostip'
							
				if ( logger.isDebugEnabled() )
				logger.debug(" \t0\tCVolumeMgr/readIniFile()\tNo of maxiumum connections for IP " + hostIP + " = " + connAllowed );
				ServerHostIPList.put( hostIP, new Integer( connAllowed ) ); 
			}	
		}	
		else
			try { fr.close(); } catch( IOException ioe ) {}
		
		if ( logger.isDebugEnabled() )
		logger.debug(" \t0\tCVolumeMgr/readIniFile()\tFinished reading from server.ini file");
		
		return 1;
	}
	
	/**
	 * Writes the current configuration to the server.ini file
	 * mode argument specifies if the file is being created for the first time
	 * or a previous one is being used
	 */
	public static int writeIniFile( int mode )	throws SMSException
	{
		// Mode 0 writes server.ini1 and then swaps it in by deleting server.ini and renaming; mode
		// 1 writes server.ini in place, as readIniFile does for a first file. Returns 1, or shows
		// a dialog and throws SMSException with SMS_SYS_ERR when a file step fails.
		PrintWriter pw = null;
		
		File f = new File( "server.ini" );
		File ftmp = new File( "server.ini1" );
		
		try
		{
			// A leftover temporary file from an earlier attempt is removed before it is opened
			// again.
			if( ftmp.exists() )
				ftmp.delete();
		}
		catch( SecurityException se )
		{
			//	Display Message	:	File server.ini cannot be accessed from current account
			CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, "Unable to access file: server.ini", 
							"Configuration error - " , JOptionPane.ERROR_MESSAGE );
			throw new SMSException( SMS_SYS_ERR, "Unable to access file: server.ini" );
		}
		
		try
		{
			if( mode == 0 )
				pw = new PrintWriter( new FileOutputStream( ftmp ) );
			else
				pw = new PrintWriter( new FileOutputStream( f ) );
		}
		catch( IOException ioe )
		{
			//	Display Message	:	Error in accessing file : server.ini Configuration error - 
			CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, "Error in accessing file : server.ini", 
							"Configuration error -", JOptionPane.ERROR_MESSAGE );
			throw new SMSException( SMS_SYS_ERR, "Error in accessing file: server.ini" );
		}
		
		// The ports, retry count and file name come from the current fields, so values set through
		// setINIParameters or readIniFile are what get saved.
		CVolumeMgr.writeTag( pw, "Port", ServerPort+"", false );
		CVolumeMgr.writeTag( pw, "CFGFile", CFGFileName, false );
		CVolumeMgr.writeTag( pw, "RetryCount", RetryCount+"", false );
		CVolumeMgr.writeTag( pw, "AdminPort", AdminPort+"", false );
		
		// ResolveClient is written only when true, because the reader treats a missing tag as
		// false. The timing and size values are written back in the units readIniFile scales.
		if( ResolveClient == true )
			CVolumeMgr.writeTag( pw, "ResolveClient", "True", false );
		CVolumeMgr.writeTag( pw, "ISClientIP", ISClientIP ? "True" : "False", false );
		// Dividing undoes readIniFile's scaling: ChunckSize 4096 writes 4 and ConTimeOut 120000
		// writes 2. Integer division truncates, so 1500 bytes writes 1 and reads back as 1024.
		CVolumeMgr.writeTag( pw, "ChunckSize", ( ChunckSize > 0 ? ChunckSize / 1024 : ChunckSize ) + "", false );
		CVolumeMgr.writeTag( pw, "BytesSize", BytesSize + "", false );
		CVolumeMgr.writeTag( pw, "SmsReadTime", ( SmsReadTime > 0 ? SmsReadTime / 1000 : SmsReadTime ) + "", false );
		CVolumeMgr.writeTag( pw, "SmsWriteTime", ( SmsWriteTime > 0 ? SmsWriteTime / 1000 : SmsWriteTime ) + "", false );
		CVolumeMgr.writeTag( pw, "SmsFetchTime", ( SmsFetchTime > 0 ? SmsFetchTime / 1000 : SmsFetchTime ) + "", false );
		CVolumeMgr.writeTag( pw, "ConTimeOut", ( ConTimeOut > 0 ? ConTimeOut / 60000 : ConTimeOut ) + "", false );
		CVolumeMgr.writeTag( pw, "SleepTime", ( SleepTime > 0 ? SleepTime / 60000 : SleepTime ) + "", false );
		CVolumeMgr.writeTag( pw, "ISConThread", ISCONTHREAD ? "True" : "False", false );
		CVolumeMgr.writeTag( pw, "ServerTimeOut", ( ServerTimeOut > 0 ? ServerTimeOut / 60000 : ServerTimeOut ) + "", false );
		CVolumeMgr.writeTag( pw, "ISHcap", ISHCAP ? "True" : "False", false );
				
		//	Encoding
		CVolumeMgr.writeTag( pw, "Encoding", SMSEncoding, false );
				
		//	Client IP Restriction Rule
		pw.println( "<HostList>" );
		
		// The client default is written inside HostList, where readIniFile looks for it.
		CVolumeMgr.writeTag( pw, "DefaultConnectionAllowed", "" + DefaultClientConnAllowed, false );
		
		// Hosts come out in Hashtable enumeration order, which need not match the order they were
		// read in.
		if( ServerHostIPList != null )
		{
			Enumeration enumHosts = ServerHostIPList.keys();
			while( enumHosts.hasMoreElements() )
			{
				pw.println( "<Host>" );
				String host = (String)enumHosts.nextElement();
				int connectionAllowed = ((Integer)ServerHostIPList.get( host )).intValue();
				CVolumeMgr.writeTag( pw, "HostIP", host, false );
				CVolumeMgr.writeTag( pw, "ConnectionAllowed", connectionAllowed + "", false );
				pw.println( "</Host>" );
			}
		}
		pw.println( "</HostList>" );
		// The writer is flushed and closed before the swap, so the renamed file holds all of its
		// content.
		pw.flush();
		pw.close();
				
		try
		{
			// Only mode 0 swaps files; if deleting server.ini succeeds but the rename fails, no
			// server.ini remains and the new settings are left in server.ini1.
			if( mode != 1 )
			{
				if( f.delete() == false )
				{
					//	Display Message	:	Error in accessing file : server.ini Configuration error - 
					CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, "Error in accessing file : server.ini", 
											"Configuration error -", JOptionPane.ERROR_MESSAGE );
					throw new SMSException( SMS_SYS_ERR, "Error in accessing file: server.ini" );
				}
				if( ftmp.renameTo( f ) == false )
				{
					//	Display Message	:	Error in accessing file : server.ini Configuration error - 
					CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, "Error in accessing file : server.ini", 
											"Configuration error -", JOptionPane.ERROR_MESSAGE );
					throw new SMSException( SMS_SYS_ERR, "Error in accessing file: server.ini" );
				}
			}
		}
		catch( SecurityException se )
		{
			//	Display Message	:	File server.ini cannot be accessed from current account
			CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, "Unable to access file: server.ini", 
							"Configuration error -", JOptionPane.ERROR_MESSAGE );
			throw new SMSException( SMS_SYS_ERR, "Unable to access file: server.ini" );
		}
			
		return 1;
	}
	
	/**
	 * Sets the parametes read from the server.ini file
	 */
	public static void setINIParameters( short port, String cfgName, short retryCount )
	{
		// -1 for either number and null for the name mean keep the current value. Setting
		// CFGFileName here does not recompute the old and backup names.
		if( port != -1 )
			ServerPort = port;
		if( cfgName != null )
			CFGFileName = cfgName;
		if( retryCount != -1 )
			RetryCount = retryCount;
	}
	
	/**
	 * Check if the CFG file exists. If it does not create it.
	 * Read the contents of the CFG file into LabelLookup
	 */
	public static synchronized int readCFGFile()
	{
		// Returns 0 on success and AC_ERR_CONFIG_FILE_OPEN on each failure, after a dialog when
		// dialogs are enabled.
		File f = new File( CFGFileName );
		String message;
		FileReader fr;
		char[] buf;
		long size = 0;
		PrintWriter pw = null;
		
		if( f.exists() == false )
		{
			// With dialogs off the confirmation reads as yes, so a missing file is created without
			// asking.
			int confirm = CVolumeMgr.displayMessage( CVolumeMgr.CONFIRM_DIALOG, null,
				"CFG file not found. \n Do you want to create a new file ?",
				"Confirm", JOptionPane.YES_NO_OPTION );
					
			if( confirm == JOptionPane.NO_OPTION )
			{
				CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, "Cannot proceed without the CFG file.",
						"Error in initialization", JOptionPane.ERROR_MESSAGE );
				return   AC_ERR_CONFIG_FILE_OPEN; 
			}

			//Create the CFG file
			try 
			{
				// The new file holds only the root element, so it is not empty, passes the size
				// check below and loads with no labels.
				pw = new PrintWriter(new FileOutputStream(f));
				pw.println( "<VolumeCfg>" );
				pw.println( "</VolumeCfg>" );
			} 
			catch( IOException ioe ) 
			{
				//	Could not create File CFGFile.
				message = " could not create File " + CFGFileName + " .";
				CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, message,
						"Configuration error.", JOptionPane.ERROR_MESSAGE  );
				return   AC_ERR_CONFIG_FILE_OPEN; 
			}
			pw.close();
		}
		
		// Catches the case where the write above left no file behind.
		if ( f.exists() == false) 
		{
			//	Could not create File CFGFile.
			message = " could not create File " + CFGFileName + " .";
			CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, message,
					"Configuration error.", JOptionPane.ERROR_MESSAGE  );
			return   AC_ERR_CONFIG_FILE_OPEN; 

		}
		
		size = f.length();

		// An empty CFG file is an error, unlike an empty server.ini.
		if( size == 0 )
		{
			//	Size of file CFGFile is 0.
			message = "Size of file " + CFGFileName + " is 0.";
			CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, message,
					"Configuration error.", JOptionPane.ERROR_MESSAGE  );
			return   AC_ERR_CONFIG_FILE_OPEN; 
		}
		
		// Now open the CFGfile
		try
		{
			fr = new FileReader( f );
		}
		catch( FileNotFoundException fnfe )
		{
			//	File CFGfile not found.
			message = "File " + CFGFileName + " not found.";
			CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, message,
					"Configuration error.", JOptionPane.ERROR_MESSAGE  );
			return   AC_ERR_CONFIG_FILE_OPEN; 
		}
					
		buf = new char[(int) size];
		try
		{
			fr.read( buf, 0, (int)size );
			fr.close();
		}
		catch( IOException ioe )
		{
			try { fr.close(); } catch( IOException e ) {}
			//	Error while reading file CFGFile
			message = "Error while reading file " + CFGFileName + " " + ioe.getMessage();
			CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, message,
					"Configuration error.", JOptionPane.ERROR_MESSAGE  );
			return   AC_ERR_CONFIG_FILE_OPEN; 
		}
		
		// initialiseLabelLookup uses 1 for success and 0 for failure, the opposite of this
		// method's 0 for success.
		int ret = initialiseLabelLookup( new String( buf ) );
		// On failure LabelLookup may already hold a new, partly filled map; refreshLabelList
		// restores the previous one when it is the caller.
		if( ret != 1 )
		{
			//	Invalid tags in CFGFile. Please verify.
			message = "Invalid tags in " + CFGFileName + ". Please verify.";
			CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, message,
						"Configuration initialisation error.", JOptionPane.ERROR_MESSAGE );
			return   AC_ERR_CONFIG_FILE_OPEN; 
		}
				
		return 0;
	}

	/**
	 * Swaps in an empty map, rereads the CFG file and puts the cloned previous map back when the
	 * read fails, so a bad file does not lose the labels already loaded; returns readCFGFile's
	 * code. TreeMap.clone is shallow, so the restored map shares its VolumeInfo objects with the
	 * one taken out.
	 */
	public static synchronized int refreshLabelList()
	{
		TreeMap tempLabelLookup = (TreeMap)LabelLookup.clone();
		LabelLookup = new TreeMap();
		
		int ret = readCFGFile();
		if( ret != 0 )
		{
			LabelLookup = tempLabelLookup;
			return ret;
		}
		
		return 0;
	}
	
	/** 
	 * Read the label path from CFGFileName and put these in LabelLookup
	 */
	private static int initialiseLabelLookup( String str )
	{
		// Expects a VolumeCfg root holding Label elements, each with LabelName, Path, Created,
		// LastAccessed and SpaceUsed. Returns 1 after all labels load, and 0 as soon as a Label
		// lacks one of these tags.
		XMLParser xmlpar = new XMLParser( str );
		VolumeInfo obj = null;
		String labelName = null;
		String path = null;
		String message = null;
		String created = null;
		String lastAccessed = null;
		String spaceUsedTag = null;
		
		str = xmlpar.getValueOf( "VolumeCfg" );
		
		if( str == null )
		{
			//	No Label found in "
			message = "No Label found in " + CFGFileName + ".";
			CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, message,
						"Configuration initialisation error -", JOptionPane.ERROR_MESSAGE  );
			return 1; 
		}
		
		xmlpar = new XMLParser( str );
		str = xmlpar.getFirstValueOf( "Label" );
		// A fresh map is assigned before the loop, so labels parsed before a rejected Label stay
		// in it.
		LabelLookup = new TreeMap();
		for( ; str != null && str.trim() != ""; 
			 str = xmlpar.getNextValueOf( "Label" ) )
		{
			XMLParser xmlparser = new XMLParser( str );
			labelName = xmlparser.getValueOf( "LabelName" );
			if( labelName == null )
			{
				//	Error in reading LabelName tag in file <CFGfileName>.
				message = "Error in reading LabelName tag in file " + CFGFileName + ".";
				CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, message,
							"Configuration initialisation error -", JOptionPane.ERROR_MESSAGE  );
				return 0; 
			}
			
			path = xmlparser.getValueOf( "Path" );
			if( path == null )
			{
				//	Error in reading Path tag in file CFGFileName.
				message = "Error in reading Path tag in file " + CFGFileName + ".";
				CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, message,
							"Configuration initialisation error -", JOptionPane.ERROR_MESSAGE  );
				return 0; 
			}
			
			created = xmlparser.getValueOf( "Created" );
			if( created == null )
			{
				//	Error in reading Created tag in file CFGFileName.
				message = "Error in reading Created tag in file " + CFGFileName + ".";
				CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, message,
							"Configuration initialisation error -", JOptionPane.ERROR_MESSAGE  );
				return 0; 
			}
			
			lastAccessed = xmlparser.getValueOf( "LastAccessed" );
			if( lastAccessed == null )
			{
				//	Error in reading LastAccessed tag in file CFGFileName.
				message = "Error in reading LastAccessed tag in file " + CFGFileName + ".";
				CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, message,
							"Configuration initialisation error -", JOptionPane.ERROR_MESSAGE  );
				return 0; 
			}
			
			// SpaceUsed must be present, but its value is not used: each entry is stored with
			// zero.
			spaceUsedTag = xmlparser.getValueOf( "SpaceUsed" );
			if( spaceUsedTag == null )
			{
				//	Error in reading SpaceUsed tag in file CFGFileName.
				message = "Error in reading SpaceUsed tag in file " + CFGFileName + ".";
				CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, message,
							"Configuration initialisation error -", JOptionPane.ERROR_MESSAGE  );
				return 0; 
			}
			
			obj = new VolumeInfo();
			// The name is upper-cased both as key and as stored name, so labels that differ only
			// in case collapse into one entry, the later one winning.
			obj.setLabelName( labelName.toUpperCase() );
			obj.setLabelPath( path );
			obj.setCreatedDate( created );
			obj.setLastAccessedDate( lastAccessed );
			// Each loaded label starts as Mounted without checking its path; getCompleteVolumeList
			// rechecks it.
			obj.setStatus( "Mounted" );
			obj.setSpaceUsed( 0 );
			
			LabelLookup.put( labelName.toUpperCase(), obj );
		}
			
		return 1;
	}
	
	/**
	 * Returns the no of Labels on SMS.
	 */
	public static synchronized int getNoOfSMSLabels()
	{
		return LabelLookup.size();
	}
	
	/**
	 * Returns the retryCount read from the server.ini file
	 */
	public static int getRetryCount()
	{
		return RetryCount;
	}
	
	/**
	 * Returns the serverPort read from the server.ini file
	 */
	public static short getServerPort()
	{
		return ServerPort;
	}
	
	/**
	 * Returns the adminPort number read from the server.ini file
	 */
	public static short getAdminPort()
	{
		return AdminPort;
	}
	
	/**
	 * Returns a vector of the labels present on the SMS
	 */
	public static synchronized Vector getVolumeList()
	{
		// Returns null, not an empty Vector, when no labels are loaded; otherwise one
		// SMSVolumeInfo per label in sorted key order, each with volumeType 0.
		Vector vLabels = null;
		SMSVolumeInfo volInfo = null;
		String str = null;
		
		if( LabelLookup.size() == 0 )
		{
			return null;
		}
		
		vLabels = new Vector();
		Iterator iter = LabelLookup.keySet().iterator();
		str = null;
		while( iter.hasNext() )
		{
			volInfo = new SMSVolumeInfo();
			str = (String)iter.next();
			// The label comes from the stored name, which is the upper-cased form.
			volInfo.label = ((VolumeInfo)LabelLookup.get( str )).getLabelName();
			volInfo.volumeType = 0;
			
			// No free space information is available.
			volInfo.freeSpace = 0;
			
			vLabels.addElement( volInfo );
		}
		
		return vLabels;
	}
	
	/**
	 * Returns a vector of the labels present on the SMS
	 * after updating the mount status of each label
	 */
	public static synchronized Vector getCompleteVolumeList()
	{
		// Like getVolumeList but returns the stored VolumeInfo objects themselves after refreshing
		// each status from whether its path exists, so changes a caller makes to them change the
		// entries in LabelLookup. Returns null when no labels are loaded.
		Vector vLabels		= null;
		VolumeInfo volInfo	= null;
		String str			= null;
		String labelPath	= null;
		long size			= 0;
	
		
		if( LabelLookup.size() == 0 )
			return null;
		
		vLabels = new Vector();
		Iterator iter = LabelLookup.keySet().iterator();
		str = null;
		
		File tmpFile = null;
		
		while( iter.hasNext() )
		{
			str = (String) iter.next();
			volInfo = (VolumeInfo)LabelLookup.get( str );
			labelPath = volInfo.getLabelPath();
			size = 0;
			
			//	Check whether Path still exists
			tmpFile = new File( labelPath.trim() );
			if( tmpFile.exists() == false )
			{
				//	Label appears 'not mounted'
				volInfo.setStatus( "Not Mounted" );
			}
			else
			{
				volInfo.setStatus( "Mounted" );
			}
			
			// Space used is reset to 0 for each label; no size is computed.
			volInfo.setSpaceUsed( size );
			
			vLabels.addElement( volInfo );
		}
		
		return vLabels;
	}

	public static synchronized int getVolumeInfo( String label, SMSVolumeInfo volumeInfo )
	{
		// Returns 0 and fills volumeInfo when the label is known, or AC_ERR_MEDIA_NOT_FOUND
		// leaving volumeInfo untouched. The lookup ignores case through upper-casing, but
		// volumeInfo.label receives the caller's spelling.
		VolumeInfo volInfo = null;
		int retVal = 0;
		
		volInfo = (VolumeInfo)LabelLookup.get( label.toUpperCase() );
		if( volInfo == null )
			retVal = AC_ERR_MEDIA_NOT_FOUND;
		else
		{
			
			// The access time is updated only in memory and is saved with the next CFG write.
			DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM , DateFormat.SHORT);
			String now = dateFormat.format( new Date() );
			volInfo.setLastAccessedDate( now );
			volumeInfo.freeSpace = 0;
			// volumeType is 1 here, where getVolumeList reports 0.
			volumeInfo.volumeType = 1;
			volumeInfo.label = label;
		}
		return retVal;
	}

	/** 
	 * Returns the path on the server corresponding to the label as requested by the
	 * client.
	 * If the label is not found return -10033
	 */
	public static synchronized int getPathForLabel( String label, SMSString path )
	{
		// Same case-ignoring lookup as getVolumeInfo; on success the stored path goes into path
		// and the access time is stamped, on failure path is not touched.
		int result = 0;
		
		VolumeInfo volInfo = null;
		volInfo = (VolumeInfo)LabelLookup.get( label.toUpperCase() );
		if( volInfo == null )
			result = AC_ERR_MEDIA_NOT_FOUND;
		else
		{
			path.setValue( volInfo.getLabelPath() );
			// Update last access date
			DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM , DateFormat.SHORT);
			String now = dateFormat.format( new Date() );
			volInfo.setLastAccessedDate( now );
		}
		return result;	
	}
	
	/**
	 * Adds the specified label to the SMS server
	 */
	public static synchronized int addLabel( String label, String path, boolean createDir, boolean stopOnLabelAlreadyExists, boolean acceptPathChange, boolean overwriteLabel )
		throws SMSException
	{
		// Returns saveConfiguration's result, 1, once the label is stored, and 0 when the user
		// declines a confirmation; throws SMSException for bad input, conflicts and file errors.
		// Dialogs depend on ShowErrorDlg, while SmsErrorLog entries are written either way.
		VolumeInfo volumeInfo = null;
		File dir = null;
		int result = 0;
		
		if( label == null || label.equals( "" )	)
		{
			CVolumeMgr.SmsErrorLog.error(" \t0\tCVolumeMgr/addLabel\t The label name equals null." );
			CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null,
						"Label name cannot be null.", "Configuration error -", JOptionPane.ERROR_MESSAGE );
			throw new SMSException( SMS_INVALID_PARAMETERS, "Label name cannot be null." );
		}
		if( path == null || path.equals("") )
		{
			CVolumeMgr.SmsErrorLog.error(" \t0\tCVolumeMgr/addLabel\tThe label path equals null." );
			CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null,
						"Label Path cannot be null.", "Configuration error -", JOptionPane.ERROR_MESSAGE );
			throw new SMSException( SMS_INVALID_PARAMETERS, "Label Path cannot be null." );
		}
		
		volumeInfo = (VolumeInfo)LabelLookup.get( label.toUpperCase() );
		// The conflict checks apply only to an existing label marked Mounted; a label marked Not
		// Mounted is replaced without them.
		if( volumeInfo != null && stopOnLabelAlreadyExists == true && volumeInfo.getStatus().trim().equalsIgnoreCase( "Mounted" ) )
		{// Label already exists
			CVolumeMgr.SmsErrorLog.error(" \t0\tCVolumeMgr/addLabel\tThe specified label " +
					label + " already exists." );
			if( CVolumeMgr.ShowErrorDlg )
				CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null,
						"Label " + label + " already exists. Stop the server and then retry" , "Configuration error - ", JOptionPane.PLAIN_MESSAGE );
			throw new SMSException( SMS_STOP_SERVER_FIRST, "Label "+ label + " already exists. Stop the server and then retry");
		}
		
		if( volumeInfo != null && volumeInfo.getStatus().trim().equalsIgnoreCase( "Mounted" ) )
		{
			// Paths are compared trimmed and ignoring case, so adding a label at "/Data " when it
			// is stored at "/data" counts as the same path.
			if( volumeInfo.getLabelPath().trim().equalsIgnoreCase( path.trim() ) == true )
			{	
				//  Same label path specified
				CVolumeMgr.SmsErrorLog.error(" \t0\tCVolumeMgr/addLabel\tSame label path specified." );
				CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null,
										   "same label path specified", 
										   "Configuration error - ", JOptionPane.PLAIN_MESSAGE );
				throw new SMSException( SMS_WARNING, "same label path specified" );
			}
			
			if( ShowErrorDlg )
			{
				result = CVolumeMgr.displayMessage( CVolumeMgr.CONFIRM_DIALOG, null,
										"The Label " + label + " would be overwritten. Do you want to continue ?",
										"Configuration error - ", JOptionPane.YES_NO_OPTION );
				if( result == JOptionPane.NO_OPTION )
					return 0;
			}
			
			// The path of an existing label may only change when explicitly accepted
			if( acceptPathChange != true )
			{
				// Both branches throw SMS_WARNING_LABEL_ALREADY_EXISTS and differ only in message,
				// so a caller must pass acceptPathChange true to move an existing label.
				if( overwriteLabel == true )
					throw new SMSException( SMS_WARNING_LABEL_ALREADY_EXISTS, 
					"Another Label with the same name exists. If you wish to overwrite this Label \n" +
					"then before performing any operation on this Label please ensure that all the SMS \n" +
					"files are moved manually from the old path to the new path to avoid any data loss." );
				else
					throw new SMSException( SMS_WARNING_LABEL_ALREADY_EXISTS, "Before performing any operation on this Label please ensure that \n" +
					"all the SMS files are moved manually from the old path to the new path \n" +
					"to avoid any data loss." );
			}
		}
			
		dir = new File( path );
		try
		{
			// An existing directory is used as it is: the label is stored and the whole map
			// written out at once.
			if( dir.exists() == true )
			{//add the label to local database 
				insertIntoLabelLookup( label, path );
				
				result = saveConfiguration();
				return result;
			}
		} 
		catch( SecurityException se )
		{ 
			CVolumeMgr.SmsErrorLog.error(" \t0\tCVolumeMgr/addLabel\tThe server does not have the rights to create the label at the path:" +
					path + "." );
			if( CVolumeMgr.ShowErrorDlg )
			{
				CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, 
						"Error in accessing " + path + ". Unable to create label.",
						"Configuration error -", JOptionPane.ERROR_MESSAGE );
			}
			throw new SMSException( SMS_SYS_ERR, "Error in accessing " + path + ". Unable to create label." );
		}
				
		// Reached only when the path does not exist; the confirmation is asked only with dialogs
		// on, otherwise createDir alone decides.
		if( createDir == true)
		{
			if( ShowErrorDlg )
			{
				result = CVolumeMgr.displayMessage( CVolumeMgr.CONFIRM_DIALOG, null,
						"Directory " + path + " does not exist. Create ? ", "Congiguration error -", JOptionPane.YES_NO_OPTION );
				if( result == JOptionPane.NO_OPTION )
				{
					CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null,
							"Unable to create Label : " + label + " on Path : " + path,
							"Configuration error -", JOptionPane.ERROR_MESSAGE );
					return 0;
				}
			}
		}
				
		if( createDir == false  )
		{
			CVolumeMgr.SmsErrorLog.error(" \t0\tCVolumeMgr/addLabel\tThe specified directory:" + path + " does not exist." );
			CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, "The specified Directory does not exist. ", 
						"Congiguration error -", JOptionPane.PLAIN_MESSAGE );
			throw new SMSException( SMS_SYS_ERR, "The specified Directory does not exist." );
		}
						
		//	Check the permissions before creating the directory
		try 
		{
			// mkdirs also creates missing parent directories; false covers permission failures as
			// well as a parent that is a plain file.
			result = ( dir.mkdirs() ) ? 0 : -1;
			if( result == -1 )
			{
				CVolumeMgr.SmsErrorLog.error(" \t0\tCVolumeMgr/addLabel\tThe server does not have the rights to create directory :" +
						path + "." );
				if( CVolumeMgr.ShowErrorDlg )
				{
					CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, 
							"Unable to create directory : " + path,"Configuration error - ",
							JOptionPane.ERROR_MESSAGE );
				}
				throw new SMSException( SMS_SYS_ERR, "Unable to create directory: " + path );
			}
		}
		catch( SecurityException se )
		{
			CVolumeMgr.SmsErrorLog.error(" \t0\tCVolumeMgr/addLabel\tThe server does not have the rights to create the label at the path:" +
					path + "." );
			CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null,
					"Unable to create directory : " + path,
					"Configuration error - ", JOptionPane.ERROR_MESSAGE );
			throw new SMSException( SMS_SYS_ERR, "Unable to create directory: " + path );
		}
								
		// The directory now exists, so insertIntoLabelLookup marks the label Mounted.
		insertIntoLabelLookup( label, path );
				
		result = saveConfiguration();
		return result;
	}
		
	private static void insertIntoLabelLookup( String label, String path )
	{
		// Replaces any entry under the same upper-cased name, so Created and LastAccessed are both
		// reset to now even when an existing label is overwritten.
		long size			= 0;
		VolumeInfo volInfo	= null;
		
		volInfo = new VolumeInfo();
		volInfo.setLabelName( label.toUpperCase() );
		volInfo.setLabelPath( path );
		
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM , DateFormat.SHORT);
		String now = dateFormat.format( new Date() );
		
		volInfo.setCreatedDate( now );
		volInfo.setLastAccessedDate( now );
		size = 0;
		File tmpFile = null;
		
		tmpFile = new File( path.trim() );
		if( tmpFile.exists() == false )
			volInfo.setStatus( "Not Mounted" );
		else
			volInfo.setStatus( "Mounted" );
		
		volInfo.setSpaceUsed( size );
		
		LabelLookup.put( label.toUpperCase(), volInfo );
	}
	
	/**
	 * Removes the specified label on the SMS
	 */
	public static synchronized int removeLabel( String label )
		throws SMSException
	{
		// Removes the entry and rewrites the CFG file through writeToCFGFile directly, not
		// saveConfiguration, so removing the last label still writes an empty VolumeCfg. Returns 1
		// on success; a blank or unknown label throws SMSException, and if the write throws the
		// label is already gone from memory.
		VolumeInfo volInfo = null;
		int result = 0;
		
		if( label == null || label.equals("") )
		{
			//	Display Message	 Invalid Label Name
			CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null,
						"Label name cannot be null.", "Configuration error -", JOptionPane.ERROR_MESSAGE );
			throw new SMSException( SMS_INVALID_PARAMETERS, "Label name cannot be null." );
		}
		volInfo = (VolumeInfo)LabelLookup.get( label.toUpperCase() );
		if( volInfo == null )
		{
			//Display ERROR message
			CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null,
									"Label " + label + "not found.",
									"Configuration error - " , JOptionPane.ERROR_MESSAGE);
			throw new SMSException( SMS_MEDIA_NOT_FOUND, "label does not exist on SMS." );
		}
		else
		{
			LabelLookup.remove( label.toUpperCase() );
			
			//Delete the label from the database
			result = writeToCFGFile();
		}
		
		return result;
	}
		
	/**
	 * Writes the current configuration to the SMS configuration file
	 */
	public static int saveConfiguration()
		throws SMSException
	{
		// Writes nothing and returns 1 when the map is null or empty, so an empty label set is
		// never saved through this method. It takes no lock itself; writeToCFGFile does.
		if( LabelLookup == null )
		{
			return 1;
		}
		if( LabelLookup.size() == 0 )
			return 1;
		
		return writeToCFGFile();
	}

	private static synchronized int writeToCFGFile()
		throws SMSException
	{
		// With the default names, the new content goes to Volume.cfg1 and VolumeBackup.cfg, then
		// VolumeOld.cfg is deleted, Volume.cfg is renamed to VolumeOld.cfg and Volume.cfg1 to
		// Volume.cfg. Returns 1 or throws SMSException with SMS_SYS_ERR.
		File cfgFile = new File( CFGFileName );
		File cfgFileOld = new File( CFGFileNameOld );
		File cfgFileBackup = new File( CFGFileNameBackup );
		File cfgFileTmp = new File( CFGFileName + "1" );
		
		try
		{
			if( cfgFileTmp.exists() )
				cfgFileTmp.delete();
			
			// The backup is deleted first, so a backup that cannot be removed stops the write
			// before any file changes.
			if( cfgFileBackup.exists() )
			{
				if( cfgFileBackup.delete() == false )
				{// Display a message error in accessing file CFGFile
					CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, 
							"Error in accessing file : " + CFGFileName,
							"Configuration error -", JOptionPane.ERROR_MESSAGE );
					throw new SMSException( SMS_SYS_ERR, "Error in accessing file : " + CFGFileName );
			
				}
			}
		}
		catch( SecurityException se )
		{
			CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null,
					"Unable to access file : " + CFGFileName,
					"Configuration error - ", JOptionPane.ERROR_MESSAGE );
			throw new SMSException( SMS_SYS_ERR, "Unable to access file : " + CFGFileName );
		}
		
		File fTemp = new File( CFGFileName + "1" );
		PrintWriter pw = null;
		PrintWriter pw1 = null;
		
		try
		{
			pw = new PrintWriter(new FileOutputStream(fTemp ));
			// The backup is written in place rather than through a temporary file, so it already
			// holds the new content before the rotation below.
			pw1 = new PrintWriter(new FileOutputStream(CFGFileNameBackup ));
		}
		catch( IOException ioe )
		{
			// When only the second open fails, the first writer is closed here; the temporary file
			// it created stays until the next write deletes it.
			if( pw != null )
				pw.close();
			//Display error in accessing file CFGFile
			CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null,
					"Error in accessing file : " + CFGFileName,
					"Configuration error -", JOptionPane.ERROR_MESSAGE );
			throw new SMSException( SMS_SYS_ERR, "Error in accessing file : " + CFGFileName );
		}
		
		pw.println( "<VolumeCfg>" );
		pw1.println( "<VolumeCfg>" );
		
		Set keys;
		Iterator vi;
		
		VolumeInfo vInfo = null;
		keys = LabelLookup.keySet();
		vi = keys.iterator();
		
		// Both files receive the same Label entries in sorted key order, in the tag layout
		// initialiseLabelLookup reads back.
		for( String str; vi.hasNext(); )
		{
			str = (String) vi.next();
			vInfo = (VolumeInfo)LabelLookup.get( str );
			
			pw.println( "<Label>" );
			CVolumeMgr.writeTag( pw, "LabelName", vInfo.getLabelName(), false );
			CVolumeMgr.writeTag( pw, "Path", vInfo.getLabelPath(), false );
			CVolumeMgr.writeTag( pw, "Created", vInfo.getCreatedDate(), false );
			CVolumeMgr.writeTag( pw, "LastAccessed", vInfo.getLastAccessedDate(), false );
			CVolumeMgr.writeTag( pw, "SpaceUsed", vInfo.getSpaceUsed() + "", false );
			pw.println( "</Label>" );
			
			pw1.println( "<Label>" );
			CVolumeMgr.writeTag( pw1, "LabelName", vInfo.getLabelName(), false );
			CVolumeMgr.writeTag( pw1, "Path", vInfo.getLabelPath(), false );
			CVolumeMgr.writeTag( pw1, "Created", vInfo.getCreatedDate(), false );
			CVolumeMgr.writeTag( pw1, "LastAccessed", vInfo.getLastAccessedDate(), false );
			CVolumeMgr.writeTag( pw1, "SpaceUsed", vInfo.getSpaceUsed() + "", false );
			pw1.println( "</Label>" );
		}
		
		pw.println( "</VolumeCfg>" );
		pw.flush();
		pw.close();
		
		pw1.println( "</VolumeCfg>" );
		pw1.flush();
		pw1.close();
		
		try
		{
			if( cfgFileOld.exists() )
			{
				if( cfgFileOld.delete() == false )
				{//Display error in accessing  file CFGFile
					CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null,
							"Error in accessing file : "  + CFGFileName, 
							"Configuration error -", JOptionPane.ERROR_MESSAGE );
					throw new SMSException( SMS_SYS_ERR, "Error in accessing file : "  + CFGFileName );
				}
			}
			
			// renameTo returns false when the source is missing, so a CFG file must exist here;
			// otherwise the write fails with the new content only in the temporary and backup
			// files.
			if( cfgFile.renameTo( cfgFileOld ) == false )
			{// Display error in accessing file CFGFile
				CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, "Error in accessing file : "  + CFGFileName, 
							 "Configuration error -", JOptionPane.ERROR_MESSAGE );
				throw new SMSException( SMS_SYS_ERR, "Error in accessing file : "  + CFGFileName );
			}
			
			// If this last rename fails, nothing remains under CFGFileName: the previous content
			// sits under the old name and the new content under the temporary name.
			if( fTemp.renameTo( cfgFile ) == false )
			{// Display error in accessing file CFGFile
				CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, "Error in accessing file : "  + CFGFileName, 
							 "Configuration error -", JOptionPane.ERROR_MESSAGE );
				throw new SMSException( SMS_SYS_ERR, "Error in accessing file : "  + CFGFileName );
			}
		}
		catch( SecurityException se )
		{
			CVolumeMgr.displayMessage( CVolumeMgr.MESSAGE_DIALOG, null, 
					"Error in accessing file : " + CFGFileName, "Configuration error -", JOptionPane.ERROR_MESSAGE );
			throw new SMSException( SMS_SYS_ERR, "Error in accessing file : "  + CFGFileName );
		}
		
		return 1;
	}
	
	/**
	 * Display the help window
	 */
	public static void showHelp( String helpName )
	{
		// A call while a main help window is counted as open does nothing; reduceHelpCountMain
		// lowers the count.
		if( helpCount > 0 )
			return;
		
		String fileSep = System.getProperty( "file.separator" );		   
		// Help pages are looked up in a help directory under the working directory, e.g. a
		// helpName of x.htm gives help/x.htm where the separator is a slash.
		String str = "help" + fileSep + helpName;
		helpObj = new htmlFrame( str, "Help: SMS 3.1" );
		helpObj.setVisible( true );
		helpCount++;
	}

	public static void reduceHelpCountMain()
	{
		helpCount--;
	}	
	
	public static void showHelpAddLabel( String helpName )
	{
		// Same single-window guard as showHelp, with its own counter and frame.
		if( helpCountLabelAdd > 0 )
			return;
			
		String fileSep = System.getProperty( "file.separator" );
		String str = "help" + fileSep + helpName;
		helpObjAddLabel = new htmlFrame( str, "Help: Label" );
		helpObjAddLabel.setVisible( true );
		helpCountLabelAdd++;
	}
	public static void reduceHelpCountAddlabel()
	{
		helpCountLabelAdd--;
	}

	public static void hideAddLabelHelp()
	{
		// Disposes of the last add-label help frame and lowers its counter, so showHelpAddLabel
		// can open a new one.
		if( helpObjAddLabel != null )
		{
			helpObjAddLabel.dispose();
			helpObjAddLabel.setVisible( false );
			helpCountLabelAdd--;
		}
	}	
	
	public static void showHelpConfigure( String helpName )
	{
		if( helpCountConfigure > 0 )
			return;
			
		String fileSep = System.getProperty( "file.separator" );		   
		String str = "help" + fileSep + helpName;
		helpObjConfigure = new htmlFrame( str, "Help: Configure" );
		helpObjConfigure.setVisible( true );
		helpCountConfigure++;
	}
	
	public static void reduceHelpCountConfigure()
	{
		helpCountConfigure--;
	}

	public static void hideConfigureHelp()
	{
		if( helpObjConfigure != null )
		{
			helpObjConfigure.dispose();
			helpObjConfigure.setVisible( false );
			helpCountConfigure--;
		}
	}
	
	/**
	 * Writes the given tag and value to the PrintWriter passed.
	 * If newLines is set to true the follwoing file info is written in the file
	 *		<tag>
	 *		value
	 *		</tag>
	 * Else the following file info is written:
	 *		<tag>value</tag>
	 */
	private static void writeTag( PrintWriter pw, String tag, String value, boolean newLines )
	{
		// The value is printed exactly as given, and a null value prints as the text null. Each
		// call in this class passes false, giving one line per tag.
		if( newLines )
		{
			pw.println( "<" + tag + ">" );
			pw.println( value );
			pw.println( "</" + tag + ">" );
		}
		else
		{
			pw.print( "<" + tag + ">" );
			pw.print( value );
			pw.println( "</" + tag + ">" );
		}
	}
	
	/**
	 * Opens up a message dialog with the specified information
	 */
	private static int displayMessage( int dlgType, Component parent, String message, String title, int type )
	{
		// Returns 0 whenever dialogs are off or dlgType is neither kind. Because
		// JOptionPane.YES_OPTION is 0, callers that test for NO_OPTION treat a suppressed
		// confirmation as yes. For a confirm dialog, type is the option set such as YES_NO_OPTION,
		// not a message type.
		if( ShowErrorDlg )
		{
			if( dlgType == MESSAGE_DIALOG )
			{
				JOptionPane.showMessageDialog( parent, message, title, type );
				return 0;
			}
			else if( dlgType == CONFIRM_DIALOG )
				return JOptionPane.showConfirmDialog( parent, message, title, type );
		}
		return 0;
	} 
	
    public static void insertIntosmsLog(String cause, String methodname, String status, long startTime, long endtime){
        // With cause null the line starts at the method name, e.g. methodname read, status OK,
        // times 100 and 250 give "read Status: OK  StartTime:100 EndTime:250"; the line is built
        // even when debug output is off.
        String logEntry = null;
        if(cause == null){        	
        	logEntry  =	methodname + " " + "Status: " + status + "  StartTime:" + startTime + " " + "EndTime:" + endtime;
        }
        else
        	logEntry  =	cause +" "+methodname +" " + "Status: " + status + "  StartTime:" + startTime + " " + "EndTime:" + endtime;
        SmsTransactionlog.debug(logEntry);
        
        }
	//Method Overloaded
	public static void insertIntosmsLog(String cause, String methodname, String status, long startTime, long endtime, CSMSFileStruct fileDetails, int noOfThreads){
        // Appends the label, file name and offset from fileDetails and the thread count to the
        // same format; fileDetails must not be null, since its fields are read in both branches.
        String logEntry = null;
        if(cause == null){        	
        	logEntry  =	methodname + " " + "Status: " + status +
        			"  StartTime:" + startTime + " " + "EndTime:" + endtime + " " + "Label Name: " + fileDetails.m_sVolName + " " + "File Name: " + fileDetails.m_sFileName + " " +
        			"Offset: " + fileDetails.m_nOffset + " " + "No Of Threads: " + noOfThreads;
        }
        else
        	logEntry  =	cause +" "+methodname +" " + "Status: " + status + 
        			"  StartTime:" + startTime + " " + "EndTime:" + endtime + " " + "Label Name: " + fileDetails.m_sVolName + " " + "File Name: " + fileDetails.m_sFileName + " " +
        			"Offset: " + fileDetails.m_nOffset + " " + "No Of Threads: " + noOfThreads;
        SmsTransactionlog.debug(logEntry);
        
        }
		
public static String readpropertyfile()
{
	// Summarises five logger settings from log4j.properties in the working directory as fifteen
	// fields joined by #: for the transaction, root, SmsThreshold, ConThreshold and error loggers
	// in that order, a level flag, the appender's MaxFileSize and its MaxBackupIndex.
	String transactionlog = "false";
	String transactionlogfilesize = "";
	String transactionlogappendername = "";
	String transactionlogfilebackupindex = "";
	String rootlog = "false";
	String rootlogfilesize = "";
	String rootlogappendername = "";
	String rootlogfilebackupindex = "";
	String CFGlog = "false";
	String CFGlogfilesize = "";
	String CFGlogappendername = "";
	String CFGlogfilebackupindex = "";
	String CONlog = "false";
	String CONlogfilesize = "";
	String CONlogappendername = "";
	String CONlogfilebackupindex = "";
	String smsErrlog = "false";
	String smsErrlogfilesize = "";
	String smsErrlogappendername = "";
	String smsErrlogfilebackupindex = "";
try{
	
	Properties properties = new Properties();
	// try-with-resources closes the stream even when load throws.
	try (FileInputStream in = new FileInputStream("log4j.properties")) { properties.load(in); }
	transactionlog = properties.getProperty("log4j.logger.SmsTransactionlog");
	// Each logger property is split on commas into a level and an appender name; only the first
	// two tokens are used.
	StringTokenizer strtoken = new StringTokenizer(transactionlog,",");
	String strlevel = strtoken.nextToken();

	        // Only a debug level gives true; any other level gives false.
	        if(strlevel.equalsIgnoreCase("debug"))
	        	transactionlog="true";
	        else
	        	transactionlog="false";
	        	
	        transactionlogappendername = strtoken.nextToken().trim();
	        transactionlogfilesize = properties.getProperty("log4j.appender."+transactionlogappendername+".MaxFileSize");
	        // The last two characters are cut off, so a MaxFileSize of 10MB yields 10.
	        transactionlogfilesize = transactionlogfilesize.substring(0,transactionlogfilesize.length() - 2);

	        transactionlogfilebackupindex = properties.getProperty("log4j.appender."+transactionlogappendername+".MaxBackupIndex");

		
	        rootlog = properties.getProperty("log4j.rootLogger");
	        strtoken = new StringTokenizer(rootlog,",");
		    strlevel = strtoken.nextToken();		        
		    // The root logger is reported as Debug or Info rather than true or false.
		    if(strlevel.equalsIgnoreCase("debug"))
		       rootlog="Debug";
		    else
		       rootlog="Info";

		    rootlogappendername = strtoken.nextToken().trim();
			rootlogfilesize = properties.getProperty("log4j.appender."+rootlogappendername+".MaxFileSize");
			rootlogfilesize = rootlogfilesize.substring(0,rootlogfilesize.length() - 2);
			rootlogfilebackupindex = properties.getProperty("log4j.appender."+rootlogappendername+".MaxBackupIndex");
			
			CFGlog = properties.getProperty("log4j.logger.SmsThreshold");
		    strtoken = new StringTokenizer(CFGlog,",");
			strlevel = strtoken.nextToken();

	        if(strlevel.equalsIgnoreCase("debug"))
	        	CFGlog="true";
	        else
	        	CFGlog="false";
	        
	        CFGlogappendername = strtoken.nextToken().trim();
			CFGlogfilesize = properties.getProperty("log4j.appender."+CFGlogappendername+".MaxFileSize");
			CFGlogfilesize = CFGlogfilesize.substring(0,CFGlogfilesize.length() - 2);
			CFGlogfilebackupindex = properties.getProperty("log4j.appender."+CFGlogappendername+".MaxBackupIndex");

			
			CONlog = properties.getProperty("log4j.logger.ConThreshold");
		    strtoken = new StringTokenizer(CONlog,",");
			strlevel = strtoken.nextToken();

	        if(strlevel.equalsIgnoreCase("debug"))
	        	CONlog="true";
	        else
	        	CONlog="false";
	        CONlogappendername = strtoken.nextToken().trim();
			CONlogfilesize = properties.getProperty("log4j.appender."+CONlogappendername+".MaxFileSize");
			CONlogfilesize = CONlogfilesize.substring(0,CONlogfilesize.length() - 2);

			CONlogfilebackupindex = properties.getProperty("log4j.appender."+CONlogappendername+".MaxBackupIndex");
			
			smsErrlog = properties.getProperty("log4j.logger.SmsErrorLog");
		    strtoken = new StringTokenizer(smsErrlog,",");
			strlevel = strtoken.nextToken();
		        if(strlevel.equalsIgnoreCase("debug"))
		        	smsErrlog="true";
		        else
		        	smsErrlog="false";
		        smsErrlogappendername = strtoken.nextToken().trim();
				smsErrlogfilesize = properties.getProperty("log4j.appender."+smsErrlogappendername+".MaxFileSize");
				smsErrlogfilesize = smsErrlogfilesize.substring(0,smsErrlogfilesize.length() - 2);

				smsErrlogfilebackupindex = properties.getProperty("log4j.appender."+smsErrlogappendername+".MaxBackupIndex");
}catch(Exception e){
// Any failure, such as a missing file, property or appender setting, stops parsing here; the
// string below is still built from whatever each field holds at that point, so a caller cannot
// assume every field was parsed.
System.out.println("Exception is :::"+e);
}
				// Example shape of the result:
				// true#10#5#Info#10#5#false#10#5#false#10#5#false#10#5.
				return transactionlog+"#"+transactionlogfilesize+"#"+transactionlogfilebackupindex+"#"+
			    rootlog+"#"+rootlogfilesize+"#"+rootlogfilebackupindex+"#"+
				CFGlog+"#"+CFGlogfilesize+"#"+CFGlogfilebackupindex+"#"+
				CONlog+"#"+CONlogfilesize+"#"+CONlogfilebackupindex+"#"+
				smsErrlog+"#"+smsErrlogfilesize+"#"+smsErrlogfilebackupindex;
}

public static HashMap getPNList(Vector vNonExistingFileListOnSrvr)
{
	// Groups the files in the given list that are missing on disk by label and path: each key is
	// label:(path) and each value a comma-joined list of file names. Each lookup goes through
	// getPathForLabel, which also stamps the label's last access time.
	HashMap hmPNList = new HashMap();
	SMSFileInfo info = null;
	SMSString tmpPath = null;
	
	ListIterator lItr = vNonExistingFileListOnSrvr.listIterator();
	while( lItr.hasNext() )
	{
		info = (SMSFileInfo)lItr.next();
			
		tmpPath = new SMSString();
		//	Check whether Path still exists
		String strVolName = SMSGeneral.getVolumeLabel( info.pnPath );
		if( getPathForLabel( strVolName, tmpPath ) != 0 )
		{//	Error in getting the SMS Path for label.
			CVolumeMgr.SmsErrorLog.error(" \t0\tCVolumeMgr/getPathForLabel\tError in getting the SMS Path for label :: "
					 + strVolName + "." );
		}
		
		// When the label is not found, tmpPath.value stays at its default value and is still used
		// to build the path.
		String pnFullPath = tmpPath.value + File.separator + info.pnName;
		File fileExists = new File( pnFullPath );
		
		if( fileExists.exists() == false)
		{
			// Example: missing files a.dat and b.dat under label VOL at /data produce the single
			// entry "VOL:(/data)" with value "a.dat,b.dat".
			String strPNList = strVolName + ":(" + tmpPath.value.trim() + ")";
			String pnNames = null;
			if( hmPNList.containsKey( strPNList ) )
			{	
				// Names are appended in list order, and a name that appears twice is added twice.
				pnNames = hmPNList.get(  strPNList ).toString().trim() + "," + info.pnName;
			}
			else
				pnNames = info.pnName;
			hmPNList.put( strPNList, pnNames );
		}
	}
	return hmPNList;
}
public  static String readSrvrIniFile()
{
	// Returns the raw text of server.ini or one of the marker strings File_Not_Found,
	// Error_reading_file and server.ini_blank; callers must check for these before treating the
	// result as content. It changes no settings.
	FileReader fr = null;
	char[] buf = null;
	File f = new File( "server.ini" );
	// The length is taken before opening; for a missing file it is 0, but the open below fails
	// first and returns the not-found marker.
	long size = f.length();
	
	try
	{
		fr = new FileReader( f );
	}
	catch( FileNotFoundException fnfe )
	{
		SmsErrorLog.error(" \t0\tCVolumeMgr/getSrvrIniFile\tServer.ini File not found." );
		return "File_Not_Found";
	}
	
	if( size != 0 )
	{
		buf = new char[ (int) size ];
		try
		{
			fr.read( buf, 0, (int)size );
			fr.close();
		}
		catch( IOException ioe )
		{
			try { fr.close(); } catch( IOException e ) {}
			SmsErrorLog.error(" \t0\tCVolumeMgr/getSrvrIniFile\tError in reading server.ini file from SMS" );
			return "Error_reading_file";
		}
		//	Convert the char array to a string
		
		String strRead = new String( buf );
		
		return strRead;
	}	
	else
	{
		try { fr.close(); } catch( IOException e ) {}
		SmsErrorLog.error(" \t0\tCVolumeMgr/getSrvrIniFile\tserver.ini file is blank" );
		return "server.ini_blank";
	}
}
}/*class CVolumeMgr */
