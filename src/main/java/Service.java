/*
 * Runs the SMS service as one process-wide instance whose static initializer does the startup: it
 * reads the INI file, takes the admin port, starts the admin listener and then the client server.
 * startServer calls init, which rereads the INI and CFG files, takes the server port and rebuilds
 * the shared label list, before launching the server and, when CVolumeMgr.ISCONTHREAD is set, a
 * conThread. The fields serverRunning, conThreadRunning and serverStartTime tie start, stop and
 * the status report together. The remaining methods answer admin requests with XML fragments built
 * from CVolumeMgr and Singleton data.
 */
import java.io.File;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**********************************************************

								Service	
									
   This is the main class for the SMS service. 

   Dependencies: 	CVolumeMgr classes


***********************************************************/

public class Service implements SMSConst
{
	// Single instance of Service
	private static Service ServiceObj = new Service();
    public static final Logger logger = Logger.getLogger(Service.class);
    /**
     * Set only in the static block when CVolumeMgr.ISClientIP is true; getClientList and
     * getHistoryList dereference it.
     */
    Singleton SingletonObj = null;
    /**
     * Zero until init or setServerPort loads it from CVolumeMgr.
     */
    short                      serverPort = 0;
    int                        noOfSMSLabels = 0;
    /**
     * True from the start of startServer until stopServer or a failed start; it gates stopServer,
     * Disconnect, setServerPort and the status report.
     */
    boolean                    serverRunning = false;
    /**
     * Seconds since the epoch at server start, subtracted in getServerProperty to give uptime.
     */
    long                       serverStartTime = 0 ;
    boolean                    conThreadRunning = false;
    /**
     * Static and replaced on each startConThread call, so stopconThread reaches only the most
     * recent group.
     */
    static    ThreadGroup               conThreadGroup  = null;      	//conthread thread group
	int noOfClients = 0;
    server                     serverObj         = null;
	conThread conObj = null;
	admin adminObj = null;
	short adminPort = 0;

    boolean debugFlag = true;
     /**
      * Runs once when the class loads, after ServiceObj and logger are built because they are
      * declared above it; the block writes into ServiceObj, so that order matters. An admin
      * failure ends the process, while a client port failure is only logged and the admin port
      * stays up.
      */
     static
     {
         if(logger.isInfoEnabled())
            logger.info(" \t0\tService/static\tStarting SMS service...");
         CVolumeMgr.setShowErrorDlg(false);
         // readIniFile signals success with 1; any other result ends the process with status 0.
         if(CVolumeMgr.readIniFile() != 1)
         {
             logger.fatal(" \t1\tService/static\tError in reading INI file");
             System.exit(0);
         }
		 ServiceObj.adminPort = CVolumeMgr.getAdminPort();
		 if(CVolumeMgr.ISClientIP)
		 	ServiceObj.SingletonObj = Singleton.getSingletonObject();
		if(logger.isInfoEnabled())
		    logger.info(" \t0\tService/static\tStarting admin thread");
         try
		 {
		 	ServiceObj.startAdmin();
		 }
		 catch(Exception e)
		 {
		     System.out.println("Error in starting SMS Service"); 
		     logger.fatal(" \t-15001\tService/static Error in starting SMS Service",e);
		     System.exit(AC_ERR_UNKNOWN_ERROR);
		 }
                if(logger.isInfoEnabled())
                    logger.info(" \t0\tService/static\tAdmin thread started");
                if(logger.isInfoEnabled())
                    logger.info(" \t0\tService/static\tStarting server thread");
		 try
		 {
                     // startServer itself calls init, which reads the INI file again and also the
                     // CFG file.
                     ServiceObj.startServer();
		 }
		 catch (SMSException se)
		 {
		     System.out.println("Error in activating SMS client port");
                     CVolumeMgr.SmsErrorLog.error(" \t"+SMS_IO_EXCEPTION+"\tService/static\tError in starting SMS client port");
		 }
                if(logger.isInfoEnabled())
                    logger.info(" \t0\tService/static\tServer thread started");
     }
     //Constructor made private
     private Service(){}

     // Return sole instance of singleton
     public static Service getService()
     {
         return ServiceObj;
     }


     /**
      * Clears the shared label model first, so a null list from CVolumeMgr leaves it empty rather
      * than stale; each VolumeInfo then becomes one row, with its used space turned into a string
      * and its status trimmed.
      */
     public void initVolumeList()
     {
         if(logger.isDebugEnabled())
            logger.debug(" \t0\tService/initVolumeList()\tIntitializing volume lists");
         CVolumeMgr.setShowErrorDlg(false);
         Vector labelList = CVolumeMgr.getCompleteVolumeList();
         if(logger.isDebugEnabled())
             logger.debug(" \t0\tService/initVolumeList()\tFetched volume lists");
         SingletonLabelList SingletonLabelObj = SingletonLabelList.GetSingletonLabelListObject();
		 SingletonLabelObj.reInitializeModel();
         if(labelList == null)
            return;
         String LabelName = null;
         String LabelPath = null;
         String LabelSize = null;
         String CreatedDate = null;
         String LastAccessedDate = null;
         VolumeInfo VolInfo = null;
         for (int j=0; j<labelList.size(); j++)
         {
             VolInfo = (VolumeInfo)labelList.elementAt(j);
             LabelName = VolInfo.getLabelName();
             LabelPath = VolInfo.getLabelPath();
             LabelSize = "" + VolInfo.getSpaceUsed();
             CreatedDate = VolInfo.getCreatedDate();
             LastAccessedDate = VolInfo.getLastAccessedDate();
             if(logger.isDebugEnabled())
                 logger.debug(" \t0\tService/initVolumeList()\tLabel = "+LabelName+" : Location = "+LabelPath);    
             SingletonLabelObj.addElementToLabelModel(LabelName,LabelPath,LabelSize,CreatedDate,LastAccessedDate,(VolInfo.getStatus()).trim());
         }
     }

	/**
	 * init runs outside the try, so any exit there happens before serverRunning is set.
	 * serverRunning is set before the server is built, and a thrown SMSException resets it to
	 * false and rethrows it to the caller.
	 */
	public void startServer() throws SMSException
	{
            this.init();
		try
		{
			serverRunning = true;
			serverObj = new server(serverPort,50,10000,null,null,true);
			serverObj.start();
			GregorianCalendar curDate = new GregorianCalendar();
			// Seconds since the epoch, so the time since start stays right across days.
			serverStartTime = curDate.getTimeInMillis()/1000;
			// The conThread starts only once; a later restart skips it while conThreadRunning is
			// still true.
			if(!conThreadRunning)
                       {
                          if(CVolumeMgr.ISCONTHREAD == true)
                 		this.startConThread();
                       }
		}
		catch(SMSException se)
		{
			serverRunning = false;
			throw(se);
		}
	}

    /**
     * Records the new group in the static field so that stopconThread can interrupt every thread
     * in it.
     */
    public void startConThread()
	 {
	     conThreadGroup = new ThreadGroup("ConThread");
		  conThreadRunning = true;
		  conObj = new conThread(conThreadGroup);
		  conObj.start();
	 }

    public void init()
    {
		 CVolumeMgr.setShowErrorDlg(false);
            if(CVolumeMgr.readIniFile() != 1)
                {
                     logger.fatal(" \t1\tService/init\tError in reading INI file");
                     System.exit(0);
                }
                // readCFGFile signals success with 0, unlike readIniFile's 1.
                if(CVolumeMgr.readCFGFile() != 0)
                {
                     logger.fatal(" \t1\tService/init\tError in reading CFG file");
                     System.exit(0);
                }
		  serverPort = CVolumeMgr.getServerPort();
		  this.initVolumeList();
		  // Cached count; getServerProperty refreshes it on each call.
		  noOfSMSLabels = CVolumeMgr.getNoOfSMSLabels();
    }
    /**
     * Passes the password to the server, then interrupts and stops its thread; the conThread group
     * is interrupted only if one was started. If serverObj.stopServer throws, the later steps are
     * skipped and serverRunning stays true. Calling this while stopped throws SMS_WARNING.
     */
    public void stopServer(String password) throws SMSException
	 {
		  if (serverRunning)
		  {
				serverObj.stopServer(password);
				serverObj.interrupt();
				serverObj.stop();
				System.gc();
				serverRunning = false;
				if(conThreadRunning)
				{
					this.stopconThread();
					conThreadRunning = false;
				}
		  }
        else
		  {
				throw(new SMSException(SMS_WARNING, "server is already stopped"));
		  }
	 }
	 
	public void stopconThread()                       //stop the conthread threadgroup
	{
		if (conThreadGroup == null)
		{
			return;
		}
		else
		{
		// Takes a snapshot of live threads; enumerate may fill fewer slots than the array holds if
		// threads end meanwhile, so the loop uses its returned count.
		Thread[] clientThreadArr= new Thread[conThreadGroup.activeCount()];
		conThread conThreadObj=null;
		int count = conThreadGroup.enumerate(clientThreadArr);
		if (conThreadGroup.activeCount() != 0)
		{
			for(int i=0; i < count; i++)
			{
				// Each thread in the group is cast to conThread, so the group must hold only
				// those; threads are interrupted but not waited for.
				conThreadObj = (conThread)clientThreadArr[i];
				conThreadObj.interrupt();
				conThreadObj = null;
			}
			    if(logger.isInfoEnabled())
                                logger.info(" \t0\tService/stopconThread\tstopconThread has been stopped");
		}
	  }
	}
	 
    public boolean checkIfDirExists(String dirName)
     {
         File fp = new File(dirName);
         // False both for a missing path and for a regular file.
         if(fp.isDirectory())
             return true;
         else
             return false;
     }

     /**
      * Any exception from building or starting admin propagates, and the static block treats it as
      * fatal.
      */
     public void startAdmin() throws Exception
     {
         adminObj = new admin(adminPort,0,10000);
         adminObj.start();
         System.out.println("SMS service started (Admin port :" + adminPort
		 							+")");
         if(logger.isInfoEnabled())
             logger.info(" \t0\tService/startAdmin\tSMS service started (Admin port :" + adminPort
		 							+")");
     }

	 public void setServerPort(short pPort) throws
	 																									SMSException
	 {
		// Asking for the current port is refused with a warning before anything is written.
		if(serverPort == pPort)
		{
			throw(new SMSException(SMSConst.SMS_WARNING,"Same server port specified"));
		}
		CVolumeMgr.setINIParameters(pPort,null,(short)-1);									
		CVolumeMgr.setShowErrorDlg(false);
		// The new port is written to the INI file before the running check, so it persists even
		// when the method then throws.
		CVolumeMgr.writeIniFile(0) ;
		// While the server runs, the live port is left unchanged and the warning tells the caller
		// to restart; when stopped, the INI is reread and serverPort refreshed, exiting if the
		// read fails.
		if(serverRunning)
		{
			throw(new SMSException(SMSConst.SMS_WARNING,
                                "changed server port would be reflected when " +
                                "the server is restarted"));
		}
		CVolumeMgr.setShowErrorDlg(false);
		if(CVolumeMgr.readIniFile() != 1)
		{
			System.exit(0);
		}
		serverPort = CVolumeMgr.getServerPort();
	 }

	 public void Disconnect(short Id, String Location) throws
	 																						SMSException
	 {
		 if(serverRunning == false)
		 {
			 throw(new SMSException(SMSConst.SMS_SERVER_NOT_RUNNING,
			 										 "the server is not running"));
		 }
         if(CVolumeMgr.ResolveClient == false)
            throw(new SMSException(SMSConst.SMS_NOT_IMPLEMENTED,"This feature has been disabled."));
		 // The key is the trimmed location, '#', then the id; location " hostA " with id 3 gives
		 // "hostA#3".
		 String key = Location.trim()+"#"+Id;
		 Vector vKey = new Vector();
		 vKey.addElement(key);
		 // stopClients must return exactly one entry; any other size counts as the client not
		 // being connected.
		 if(serverObj.stopClients(vKey).size() != 1)
		 {
			  throw(new SMSException(SMSConst.SMS_CLIENT_NOT_CONNECTED,
		      "The specified client is not connected to SMS"));
		 }
	 }

	 public String getServerProperty()
	 {
		 StringBuffer		xmlStream = 	new StringBuffer();
		 String				propertyString;
		 XMLGenerator		xmlGen = new XMLGenerator();
		 if(serverRunning)
		 	 xmlStream.append(xmlGen.writeValueOf("Status","Running"));
		 else
		 	 xmlStream.append(xmlGen.writeValueOf("Status","Stopped"));
		xmlStream.append(xmlGen.writeValueOf("Port",""+serverPort));
        noOfSMSLabels = CVolumeMgr.getNoOfSMSLabels(); // for getting the updated label count
		xmlStream.append(xmlGen.writeValueOf("NoOflabels",""+noOfSMSLabels));
		// Uptime is in whole seconds; a start at 1000 and a request at 1090 give 90. It is
		// reported as 0 while stopped.
		if(serverRunning)
		{
			GregorianCalendar curDate = new GregorianCalendar();
			// In the same seconds since the epoch as serverStartTime.
			long SMSTimer = curDate.getTimeInMillis()/1000;
			xmlStream.append(xmlGen.writeValueOf("TimeSinceStarted",
			                                    ""+(SMSTimer - serverStartTime)));
		}
		else
		{
			xmlStream.append(xmlGen.writeValueOf("TimeSinceStarted","0"));
		}
		/* appends all the property of the server */
		propertyString = CVolumeMgr.readpropertyfile();
        String delim = "#";
        // Needs at least fifteen '#'-separated tokens in this fixed order; fewer makes nextToken
        // throw NoSuchElementException, and StringTokenizer skips empty fields, so an empty value
        // shifts every later one.
        StringTokenizer Param = new StringTokenizer(propertyString,delim);
		xmlStream.append(xmlGen.writeValueOf("SmsTransactionlog",Param.nextToken()));
		xmlStream.append(xmlGen.writeValueOf("SMSTransactionLogSize",Param.nextToken()));
		xmlStream.append(xmlGen.writeValueOf("SMSTransactionLogCount",Param.nextToken()));
		xmlStream.append(xmlGen.writeValueOf("ServerLogStatus",Param.nextToken()));
		xmlStream.append(xmlGen.writeValueOf("ServerLogSize",Param.nextToken()));
		xmlStream.append(xmlGen.writeValueOf("ServerLogCount",Param.nextToken()));
                xmlStream.append(xmlGen.writeValueOf("ThresholdLogStatus",Param.nextToken()));
	        xmlStream.append(xmlGen.writeValueOf("ThresholdLogSize",Param.nextToken()));
		xmlStream.append(xmlGen.writeValueOf("ThresholdLogCount",Param.nextToken()));
		xmlStream.append(xmlGen.writeValueOf("ConThresholdLogStatus",Param.nextToken()));
		xmlStream.append(xmlGen.writeValueOf("ConThresholdLogSize",Param.nextToken()));
		xmlStream.append(xmlGen.writeValueOf("ConThresholdLogCount",Param.nextToken()));
                xmlStream.append(xmlGen.writeValueOf("ErrorLogStatus",Param.nextToken()));
		xmlStream.append(xmlGen.writeValueOf("ErrorLogSize",Param.nextToken()));
		xmlStream.append(xmlGen.writeValueOf("ErrorLogCount",Param.nextToken()));
		return(xmlStream.toString());
	 }

	 public String getClientList()
	 {
		 StringBuffer		xmlStream = new StringBuffer();
		 XMLGenerator		xmlGen = new XMLGenerator();
		 HashMap map = SingletonObj.getHashClientInfo();
		 ClientInfo ClientInfoObj = null;

		 // One Client element per entry in the shared client map, in the map's iteration order,
		 // which a HashMap does not fix; every field is trimmed.
		 for(Iterator it = map.keySet().iterator(); it.hasNext();)
		 {	
			 ClientInfoObj = (ClientInfo)map.get(it.next());
			 xmlStream.append("<Client>");
				 xmlStream.append(xmlGen.writeValueOf("Id",
				 															ClientInfoObj.strClientId.trim()));
				 xmlStream.append(xmlGen.writeValueOf("Location",
		 																	ClientInfoObj.strLocation.trim()));
				 xmlStream.append(xmlGen.writeValueOf("ConnectedAt",
 																				 ClientInfoObj.strConnected.trim()));
				 xmlStream.append(xmlGen.writeValueOf("LastRequestAt",
 																				 ClientInfoObj.strLastRequestAt.trim()));
				 xmlStream.append(xmlGen.writeValueOf("Status",
   																				 ClientInfoObj.strStatus.trim()));
			 xmlStream.append("</Client>");
		 }
		 return(xmlStream.toString());
	 }

	 public String getHistoryList()
	 {
		 StringBuffer		xmlStream = 	new StringBuffer();
		 XMLGenerator		xmlGen = new XMLGenerator();
		 // Reads the history table rows directly; each row needs at least five String columns in
		 // the order id, location, connected, disconnected and disconnect type.
		 Vector dataVector = SingletonObj.getHistoryModel().getDataVector();
		 Vector clientInfoVector = null;
		 for (int i=0; i<dataVector.size();i++)
		 {
			 clientInfoVector = (Vector)dataVector.elementAt(i);
			 xmlStream.append("<Client>");
			 xmlStream.append(xmlGen.writeValueOf("Id",
			 															((String)clientInfoVector.elementAt(0)).trim()));
			 xmlStream.append(xmlGen.writeValueOf("Location",
			 															((String)clientInfoVector.elementAt(1)).trim()));
			 xmlStream.append(xmlGen.writeValueOf("ConnectedAt",
			 															((String)clientInfoVector.elementAt(2)).trim()));
			 xmlStream.append(xmlGen.writeValueOf("DisconnectedAt",
			 															((String)clientInfoVector.elementAt(3)).trim()));
			 xmlStream.append(xmlGen.writeValueOf("DisconnectedType",
			 															((String)clientInfoVector.elementAt(4)).trim()));
			 xmlStream.append("</Client>");
		 }
		 return(xmlStream.toString());
	 }

}
