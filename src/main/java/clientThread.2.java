/*
 * Wraps one client socket in buffered data streams and, when the connection ends, closes those
 * streams and the socket and updates the shared Singleton registry. init needs Clientsocket to be
 * assigned first. If stream setup throws an IOException, init logs code -15001, sets
 * failedToInitialize, closes everything and records the connection as abruptly ended.
 * abruptTermination and normalTermination differ only in the status string written to the history
 * model, and both do nothing unless CVolumeMgr.ISClientIP is true.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;
import org.apache.log4j.Logger;

class clientThread extends Thread implements SMSConst
{

	public static final Logger logger = Logger.getLogger(clientThread.class$clientThread == null
			? (clientThread.class$clientThread = class$("clientThread")) : clientThread.class$clientThread);
	
	Socket Clientsocket = null;
	DataOutputStream socketOutputStream = null;
	DataInputStream socketInputStream = null;
	
	String IPPortComb = null;   // to store the IP-Port combination of remote machine

	/**
	 * Set only by init when stream setup fails, so callers can tell a connection that never
	 * started from one that did.
	 */
	boolean failedToInitialize = false;

	short remotePort = 0;
	String remoteIPAddress = null;
	/**
	 * Chooses where a finished connection is removed from: false means the connection model plus a
	 * history entry, true means the client info map.
	 */
	boolean service = false;
	
	Singleton SingletonObj = Singleton.getSingletonObject();  // Instantiate the Singleton Class
	
	
	public int init()
	{
        
		// The result is 1 when both streams are built, and -1 after a failed setup has already
		// been torn down.
		int retFlag=1;
        try {     
            socketInputStream = new DataInputStream(new BufferedInputStream(
                    Clientsocket.getInputStream()));

            socketOutputStream = new DataOutputStream(
                    new BufferedOutputStream(Clientsocket.getOutputStream()));

            retFlag = 1;

        } catch (IOException ioe) {
            CVolumeMgr.SmsErrorLog.error(
                    IPPortComb + "\t" + -15001
                            + "\t" + "clientThread/init" + "\t"
                            + "IO Exception in initializing the socket streams",ioe);
            this.failedToInitialize = true;

            retFlag = -1;
            // Cleanup runs before abruptTermination, so the socket is closed before the connection
            // leaves the registry.
            cleanup();
            if (logger.isDebugEnabled()){
				logger.debug(IPPortComb +"\t"+ 0 + "\t" + "clientThread/init" + "\t"+"Cleanup called for client ");
            }

            abruptTermination();
            if (logger.isDebugEnabled()){
				logger.debug(IPPortComb +"\t"+ 0 + "\t" + "clientThread/init" + "\t"+"abruptTermination called for client ");
            }
    }
        return retFlag;
	}

	public void cleanup()
	{
		cleanupStreams();
		cleanupSocket();
	}
	
	public void abruptTermination()
	{
		if(CVolumeMgr.ISClientIP == false) return;
		if (service == false){
			// The removed record must hold a String at index 2, which is copied into the history
			// entry.
			Vector connectionInfo = SingletonObj.removeElementFromConModel(remoteIPAddress,remotePort);
			SingletonObj.AddElementToHistModel(remotePort+"", remoteIPAddress, (String)connectionInfo.elementAt(2), "Abrupt");
		}
		else{
			SingletonObj.removeFromClientInfoMap(remoteIPAddress, remotePort);
		}
	}
	
	public void normalTermination()
	{
		if(CVolumeMgr.ISClientIP == false) return;
		if (service == false){
			Vector connectionInfo = SingletonObj.removeElementFromConModel(remoteIPAddress,remotePort);
			SingletonObj.AddElementToHistModel(remotePort+"", remoteIPAddress, (String)connectionInfo.elementAt(2), "Normal");
		}
		else{
			SingletonObj.removeFromClientInfoMap(remoteIPAddress, remotePort);
		} 
	}
	
/***********************************************************************************
 * This method closes the socket
 */
	
	public void cleanupSocket()
	{		
		try {
			// Close errors are swallowed so that teardown always reaches the line that nulls the
			// field.
			Clientsocket.close();
		}
		catch(IOException ioe) {
		}
		
		Clientsocket = null;
	}
	/********************************************************************************
	 * This method closes the streams 
	 */
	public void cleanupStreams()
	{
		//close the Output Stream
		try { 
			// The null checks let this run even when init failed before creating a stream. Output
			// is closed first, so its buffered bytes are flushed before input closes.
			if (socketOutputStream != null)
				socketOutputStream.close();
		}
		catch(IOException ioe) { }
		//close the Input Stream	
		try {
			if (socketInputStream != null)
				socketInputStream.close();
		}
		catch(IOException ioe) { }

		// With the fields nulled, a repeated call skips both closes.
		socketOutputStream = null;
		socketInputStream = null;
	}
}
