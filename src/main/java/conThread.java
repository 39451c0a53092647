/*
 * Watchdog thread that wakes every CVolumeMgr.SleepTime milliseconds and walks the Client entries
 * of the service's client list. It logs to the threshold log each client connected longer than
 * CVolumeMgr.ConTimeOut while server reports running threads. It stops when interrupted, either
 * during sleep or at the loop check.
 */
import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

class conThread extends Thread implements SMSConst{

	public static final Logger						logger = Logger.getLogger(conThread.class);
	
	static int
		threadno = 0;

	conThread(ThreadGroup group) {
		// The shared counter names the threads client 1, client 2 and so on.
		super(group, "client "+(++threadno));
	}

	public void run() {
		XMLParser parser =null;
		DateFormat df = null;
		Date connectDate = null;
		String connectedTime = null;
		long connectTime = 0;
		long currentTime = 0;
		
		try {

			if (logger.isInfoEnabled()) {
				logger.info(" \t0\tconThread/run\tconThread started");
			}

			while (!(isInterrupted())) {
				try {
					Thread.sleep(CVolumeMgr.SleepTime);
				} catch (InterruptedException ie) {
					return;
				}

				// One failed round is logged and the watchdog goes on with the next one.
				try {
				String ClientList = Service.getService().getClientList();
				parser =new XMLParser(ClientList);
				String clientInfo = parser.getFirstValueOf("Client");
				
				while(clientInfo != null) {
					XMLParser clientParser =new XMLParser(clientInfo);
					 connectedTime = clientParser.getValueOf("ConnectedAt");

					 // A client without a connection time is not checked.
					 if (!connectedTime.trim().equals("")) {
						 // ConnectedAt must match the default locale's medium date and short time
						 // format; otherwise parse throws and the remaining clients of that round
						 // are skipped.
						 df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT);
						 connectDate = df.parse(connectedTime.trim());
						 connectTime = connectDate.getTime();
						 currentTime = System.currentTimeMillis();			 	

					 // E.g. a client connected 90000 ms ago with ConTimeOut 60000 is logged, but
					 // only if server has at least one thread.
					 if (((currentTime - connectTime) > CVolumeMgr.ConTimeOut) && (server.getCountOfThreads() > 0)){
						 String Loc = clientParser.getValueOf("Location");
						 String ClientID = clientParser.getValueOf("Id");
						 CVolumeMgr.ConThresholdlog.debug(Loc + " : " + ClientID + " Threshold Time : "+CVolumeMgr.ConTimeOut  + " MiliSec " +" Actual Time : " + (currentTime - connectTime) + " MiliSec " +" Connected at : "+ connectedTime +" Number Of Threads : "+ server.getCountOfThreads());
					 }
					}

					  clientInfo = parser.getNextValueOf("Client");
				}
				} catch (Exception ex) {
					CVolumeMgr.SmsErrorLog.error(" \t0\tconThread/run\tError in checking the connection times", ex);
				}
			}
		}catch (Exception ex) {
			CVolumeMgr.SmsErrorLog.error(" \t0\tconThread/run\tError in activating SMS connection Thread", ex);
		}
	}

}
