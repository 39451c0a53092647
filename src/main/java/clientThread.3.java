/*
 * Receives one file upload from a client over a socket and writes it into a file on a storage
 * volume. SMS_WriteFile gets a file description (volume, file name, offset, size, open mode) from
 * getFileStruct and maps the volume label to a directory. It checks the target with isWithinFolder
 * and the offset rules, opens the file, and sends the client an int status. When that status is 0
 * it reads exactly the declared byte count from the socket in chunks, writes them at the offset,
 * and sends a second int status. Failures in validation or file access are reported to the client
 * and the method returns normally. When the socket itself fails, the method calls cleanup, then
 * abruptTermination, and rethrows; unless service is true, every reported outcome also marks the
 * connection Idle in the shared Singleton model.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import org.apache.log4j.Logger;

/**
 * One thread per client connection. SMS_WriteFile does all its socket I/O through
 * socketOutputStream and socketInputStream and reports under remoteIPAddress/remotePort, so these
 * fields must be set before it is called.
 */
class clientThread extends Thread implements SMSConst
{
	/**
	 * Debug messages are always built inside isDebugEnabled checks, so the long concatenated
	 * strings cost nothing when debug logging is off.
	 */
	public static final Logger logger = Logger.getLogger(clientThread.class);
	DataOutputStream socketOutputStream = null;
	DataInputStream socketInputStream = null;
	/**
	 * Prefix of every log line in this class. Lines are tab-separated as connection, status code,
	 * method, message; the status code is 0 for informational messages.
	 */
	String IPPortComb = null;
	/**
	 * starttime is taken once per request and endtime at each exit; together they form the
	 * duration passed to CVolumeMgr.insertIntosmsLog.
	 */
	long starttime;
	/**
	 * initialtime and thresholdtime apply to one chunk of the copy loop and drive the slow-chunk
	 * log.
	 */
	long initialtime;
	long endtime;
	long thresholdtime;
	short remotePort = 0;
	String remoteIPAddress = null;
	/**
	 * When false, every exit that reports a status to the client also sets this connection to
	 * "Idle" in the connection model; when true, the connection status is left untouched.
	 */
	boolean service = false;
	/**
	 * Taken from Singleton.getSingletonObject, so every clientThread updates the same connection
	 * model.
	 */
	Singleton SingletonObj = Singleton.getSingletonObject();
	
	/**
	 * Returns normally whenever a status int has been sent to the client, including failures such
	 * as a missing file or a short write. It throws only when the socket read or write fails, and
	 * then only after cleanup() and abruptTermination() have run. Possible first statuses are
	 * -10153, a nonzero code from getPathForLabel, 2, 3, -10156, -10100, -10550 or 0; only after 0
	 * does data flow, followed by a final 0 or -10548.
	 */
	public void SMS_WriteFile() throws Exception
	{
		if( logger.isDebugEnabled() ){
			logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "SMS_WriteFile started ");
		}
		// Start of the request; every Failed or Success log entry measures from here.
		starttime = System.currentTimeMillis();
		CSMSFileStruct fileStruct = null;
		RandomAccessFile ImageFile = null;
		try
		{
			// An IOException here means nothing can be told to the client, so it follows the
			// socket-failure path rather than sending a status.
			fileStruct = getFileStruct();
		}
		catch(IOException exception)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "IOexception in reading file struct from the socket", exception);
			// On every socket failure the order is the same: log, cleanup(), abruptTermination(),
			// then rethrow the original throwable so the caller sees the real cause.
			cleanup();
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done ");
			}
			abruptTermination();
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating ");
			}
			throw exception;
		}
		// No description means there is no volume, name or size to act on, so the request is
		// refused with -10153 before any file work.
		if(fileStruct == null)
		{
	        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -10153 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "File struct equals null");
	        try
			{
				socketOutputStream.writeInt(-10153);
				socketOutputStream.flush();
			}
			catch(IOException exec)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "IOException in writing to socket", exec);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done ");
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating ");
				}
				throw exec;
			}
			catch(Exception exec)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Exception in writing to socket", exec);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done ");
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating ");
				}
				throw exec;
			}
			catch(Error error)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Error in writing to socket", error);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done ");
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating ");
				}
				throw error;
			}
			endtime = System.currentTimeMillis();
			// This is the only Failed record written unconditionally and without the struct,
			// because no struct exists. Later records use the overload that also takes fileStruct
			// and the thread count, and are written only when the transaction log has debug
			// enabled.
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime);
	        // The request has been answered, so the connection is put back to Idle for its next
	        // request.
	        if(service == false)
	        {
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modifying status in connection table ");
				}
	        	SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modified status in connection table. Returning. ");
				}
	        }
	        // Normal return after a reported failure; the caller cannot tell this apart from
	        // success except through what was sent to the client.
	        return;
		}
		// Built once and appended to every later message. It is computed before m_sVolName is
		// replaced below, so logs keep the volume name as the client sent it.
		String detail = " : File Struct Volume Name: " + fileStruct.m_sVolName + " File Name: " + fileStruct.m_sFileName + " Offset: " + fileStruct.m_nOffset + " size :" + fileStruct.m_nSize;
		if( logger.isDebugEnabled() ){
			logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "File struct fetched " + detail);
		}
		// The resolved label overwrites m_sVolName, so the fileStruct later passed to
		// insertIntosmsLog carries the label rather than the raw name.
		String volName = SMSGeneral.getVolumeLabel(fileStruct.m_sVolName);
		fileStruct.m_sVolName = volName; 
		if( logger.isDebugEnabled() ){
			logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Volume name = " + volName + detail);
		}
		String fsep = System.getProperty("file.separator");
   		SMSString path = new SMSString();
   		// Fills path as an out-parameter and returns 0 on success. Any nonzero result is sent to
   		// the client unchanged as its status code.
   		int error = CVolumeMgr.getPathForLabel(volName, path);
   		if(error != 0)
   		{
	        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + error + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Error in getting the SMS Path" + detail);
	        try
			{
				socketOutputStream.writeInt(error);
				socketOutputStream.flush();
			}
			catch(IOException exec)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "IOException in writing to socket" + detail, exec);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw exec;
			}
			catch(Exception exec)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Exception in writing to socket" + detail, exec);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw exec;
			}
			catch(Error error1)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Error in writing to socket" + detail, error1);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw error1;
			}
			endtime = System.currentTimeMillis();
			// From here on, Failed records need the transaction log's debug level; without it,
			// failures appear only in SmsErrorLog.
			if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
			}
			
	        if(service == false)
	        {
	        	if( logger.isDebugEnabled() ){
		        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modifying status in connection table " + detail);
	        	}
	        	SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
	        	if( logger.isDebugEnabled() ){
		        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modified status in connection table." + detail);	        		
	        	}
	        }
	        if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Returning as error after calling CVolumeMgr.getPathForLabel" + detail);
	        }
			return;
   		}
   		else
   		{
   			if( logger.isDebugEnabled() ){
	   			logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Path for label = " + path.value + detail);   				
   			}
   		}
   		// Both the volume path and the client's file name are trimmed before joining. For example,
   		// path " /data/vol1 " and name "img.bin" give "/data/vol1/img.bin".
   		String spec = path.getValue().trim() + fsep;
   		spec = spec + fileStruct.m_sFileName.trim();
		try
		{
			File f = new File(spec);
			// The client's file name may contain ".." or absolute parts, so the joined path is
			// checked after canonical resolution. The IOException thrown here is caught by the
			// IOException handler below, so the client gets status 2 or 3 and the connection stays
			// open.
			if(isWithinFolder(path.getValue().trim() + fsep, f) == false)
			{
				throw new IOException("File (" + spec + ") is outside the volume path");
			}
			// Offset 0 starts a new image; a nonzero offset continues one that must already exist.
			if(fileStruct.m_nOffset == 0)
			{
				try
				   {
				 		// Refuses to overwrite a non-empty regular file unless m_nOpenMode has
				 		// some bit set other than 0x10000. For example, mode 0x10000 masks to 0
				 		// and is refused with -10156, while mode 0x1 masks to 1 and the existing
				 		// file is reopened.
				 		if(f.exists() == true && f.isFile() == true && f.length() > 0 && (fileStruct.m_nOpenMode & ~0x10000) == 0)
						{
		    				// error is still 0 from getPathForLabel at this point and is reused as
		    				// the status to send; a nonzero value stops the file from being opened
		    				// below.
		    				error = -10156;
					        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "The specified Image file already exists." + detail);
							endtime = System.currentTimeMillis();
							if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
								CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
							}
				   		}
				 	}
				catch(SecurityException exception)
				{
			        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Error in accessing the file." + detail, exception);
					error = -10156;
					endtime = System.currentTimeMillis();
					if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){					
						CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
					}
				}
			}
			else
	        {
	        	try{    		    
	   				// A continuation write must land in an existing file. Status 2 is sent if it
	   				// is missing, so the partial upload is not silently started in a new, empty
	   				// file.
	   				if(f.exists() == false)
	        		{
						error = 2;
				        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "The specified Image file does not exist." + detail);
						endtime = System.currentTimeMillis();
						if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){						
							CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
						}
				   	}
	        	}
	        	catch(SecurityException exception)
	        	{
			        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "The specified Image file does not exist." + detail, exception);
	        		error = 2;
					endtime = System.currentTimeMillis();
					if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){					
						CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
					}
	        	}        		
	        }
	         // Opens the file only when both checks passed; otherwise ImageFile stays null and the
	         // error branch below reports error without touching it.
	         if(error == 0)
	         {
	         	if( logger.isDebugEnabled() ){
	         		logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Accessing file " + spec + detail);
	         	}
	         	// Mode "rw" creates the file if it is absent. If the parent directory is missing
	         	// or the file cannot be opened, the resulting FileNotFoundException is an
	         	// IOException and lands in the handler below.
	         	ImageFile = new RandomAccessFile(spec,"rw");
	         }
		}
		catch(IOException exception)
		{
			// catchFlag picks the status sent to the client: true gives 3 (the directory is
			// missing or unresolvable), false gives 2 (the directory exists but the file could not
			// be opened). For example, "/data/vol1/sub/img.bin" with no "sub" directory gives 3.
			boolean catchFlag = true;
	        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Error in accessing File (" + spec + "). " + detail, exception);
			File tFile = new File(spec);
			String sFilePar = tFile.getParent();
			// getParent returns null when spec has no parent component, which is treated the same
			// as a missing directory.
			if(sFilePar != null)
			{
				File tFileTmp = new File(sFilePar);
				if(tFileTmp.isDirectory() == false)
				{
			        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in opening the file. Directory (" + spec + ") does not exist" + detail);
					catchFlag = true;
				}
				else
				{
			        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in opening the file. File (" + spec + ") does not exist" + detail);						
					catchFlag = false;
				}
			}
			else
			{
		        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in opening the file. Directory (" + spec + ") does not exist" + detail);					
				catchFlag = true;
			}
			try
			{
				// This single int is the whole response for this request; no data is read, because
				// the client only sends data after a 0.
				if(catchFlag == true)
					socketOutputStream.writeInt(3);
				else
					socketOutputStream.writeInt(2);
				socketOutputStream.flush();
			}
			catch(IOException exec)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in writing to socket" + detail, exec);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw exec;
			}
			// The file was never opened in this branch, so there is nothing to close before
			// logging and returning.
			endtime = System.currentTimeMillis();
			if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
			}
			if(service == false)
	        {
				if( logger.isDebugEnabled() ){
		        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modifying status in connection table " + detail);
				}
	        	SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
	        	if( logger.isDebugEnabled() ){
		        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modified status in connection table." + detail);		        		
	        	}
	        }
			if( logger.isDebugEnabled() ){
	        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Returning after IOException" + detail);							
			}
   			return;
		}
		catch(Exception exception)
		{
			boolean catchFlag = true;
	        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "excep::. Error in accessing File (" + spec + "). " + detail, exception);
			File tFile = new File(spec);
			String sFilePar = tFile.getParent();
			if(sFilePar != null)
			{
				File tFileTmp = new File(sFilePar);
				if(tFileTmp.isDirectory() == false)
				{
			        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in opening the file. Directory (" + spec + ") does not exist" + detail);
					catchFlag = true;
				}
				else
				{
			        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in opening the file. File (" + spec + ") does not exist" + detail);						
					catchFlag = false;
				}
			}
			else
			{
		        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in opening the file. Directory (" + spec + ") does not exist" + detail);					
				catchFlag = true;
			}
			try
			{
				if(catchFlag == true)
					socketOutputStream.writeInt(3);
				else
					socketOutputStream.writeInt(2);
				socketOutputStream.flush();
			}
			catch(IOException exec)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in writing to socket" + detail, exec);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw exec;
			}
			endtime = System.currentTimeMillis();
			if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
			}
			if(service == false)
	        {
				if( logger.isDebugEnabled() ){
		        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modifying status in connection table " + detail);
				}
	        	SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
	        	if( logger.isDebugEnabled() ){
		        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modified status in connection table." + detail);		        		
	        	}
	        }
			if( logger.isDebugEnabled() ){
	        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Returning after Exception" + detail);							
			}
   			return;
		}
		catch(Error error1)
		{
			boolean catchFlag = true;
	        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "eror:: . Error in accessing File (" + spec + "). " + detail, error1);
			File tFile = new File(spec);
			String sFilePar = tFile.getParent();
			if(sFilePar != null)
			{
				File tFileTmp = new File(sFilePar);
				if(tFileTmp.isDirectory() == false)
				{
			        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in opening the file. Directory (" + spec + ") does not exist" + detail);
					catchFlag = true;
				}
				else
				{
			        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in opening the file. File (" + spec + ") does not exist" + detail);						
					catchFlag = false;
				}
			}
			else
			{
		        CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in opening the file. Directory (" + spec + ") does not exist" + detail);					
				catchFlag = true;
			}
			try
			{
				if(catchFlag == true)
					socketOutputStream.writeInt(3);
				else
					socketOutputStream.writeInt(2);
				socketOutputStream.flush();
			}
			catch(IOException exec)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in writing to socket" + detail, exec);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw exec;
			}
			endtime = System.currentTimeMillis();
			if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
			}
			if(service == false)
	        {
				if( logger.isDebugEnabled() ){
		        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modifying status in connection table " + detail);
				}
	        	SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
	        	if( logger.isDebugEnabled() ){
		        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modified status in connection table." + detail);		        		
	        	}
	        }
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Returning after error. " + detail);
			}
			return;
		}
   		// Here error is -10156 or 2 from the existence checks and ImageFile is null, so only the
   		// code is sent before returning.
   		if(error != 0)
   		{
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Writing error status to socket " + error + detail);
			}
    		try
    		{
     			socketOutputStream.writeInt(error);
				socketOutputStream.flush();
     		}
     		catch(IOException exception)
     		{
     			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in writing to socket" + detail, exception);
				// In these handlers the Failed record is written before cleanup, so the entry
				// exists even if cleanup or abruptTermination throws.
				endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
     			cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
     			abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
     			throw exception;
     		}
			catch(Exception exec)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in writing to socket" + detail, exec);
				endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw exec;
			}
			catch(Error error1)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " error in writing to socket" + detail, error1);
				endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw error1;
			}
    		if(service == false)
            {
    			if( logger.isDebugEnabled() ){
    				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modifying status in connection table " + detail);
    			}
	        	SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
	        	if( logger.isDebugEnabled() ){
		   			logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modified status in connection table." + detail);	        		
	        	}
	        }
			if( logger.isDebugEnabled() ){
    			logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Returning with error status. " + detail);
			}
   			return;
    	}
   		else
   		{
   			if( logger.isDebugEnabled() ){
   				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Going to the file offset " + detail);
   			}
   			try
   			{
   				// Positions the first write at the client's offset. RandomAccessFile allows
   				// seeking past the end, so a gap is left and filled on write, while a negative
   				// offset throws IOException and is reported as -10100.
   				ImageFile.seek(fileStruct.m_nOffset);
   			}
   			catch(IOException exception)
   			{
   				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -10100 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Exception in seeking to the offset specified" + detail, exception);
   				try
   				{
   					socketOutputStream.writeInt(-10100);
   					socketOutputStream.flush();
   				}
   				catch(IOException exc)
				{
   					CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in writing to socket" + detail, exc);
   					cleanup();
					if( logger.isDebugEnabled() ){
						logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
					}
					// ImageFile is open in this branch, so it is closed quietly and cleared before
					// the thread is torn down; a close failure must not hide the socket exception
					// being rethrown.
					try{
   						ImageFile.close();
   					}
   					catch(IOException exec) {}
   					ImageFile = null;
   					abruptTermination();
					if( logger.isDebugEnabled() ){
						logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
					}
   					throw exc;
				}
   				catch(Exception exc)
				{
   					CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " excep :Exception in writing to socket" + detail, exc);
   					cleanup();
					if( logger.isDebugEnabled() ){
						logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
					}
					try{
   						ImageFile.close();
   					}
   					catch(IOException exec) {}
   					ImageFile = null;
   					abruptTermination();
					if( logger.isDebugEnabled() ){
						logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
					}
   					throw exc;
				}
				catch(Error err)
				{
	   				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " error in writing to socket" + detail, err);
	   				cleanup();
					if( logger.isDebugEnabled() ){
						logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
					}
					try{
	   					ImageFile.close();
	   				}
	   				catch(IOException exc) {}
	   				ImageFile = null;
	   				abruptTermination();
					if( logger.isDebugEnabled() ){
						logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
					}
	   				throw err;
				}
				// The seek failure has already been reported, so the file is closed without
				// reading any payload.
				try
				{
	   				ImageFile.close();
	   			}
	   			catch(IOException exc)
	   			{}
	   			ImageFile = null;
	   			endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
				if(service == false)
		        {
					if( logger.isDebugEnabled() ){
			        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modifying status in connection table " + detail);
					}
		        	SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		        	if( logger.isDebugEnabled() ){
			        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modified status in connection table." + detail);		        		
		        	}
		        }
				if( logger.isDebugEnabled() ){
		        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Returning after IOException in seeking. " + detail);							
				}
		    	return;
   			}
   		}
		if( logger.isDebugEnabled() ){
			logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Allocating byte array " + detail);
		}
		byte chunck[] = null;
		try
		{
			// The buffer holds at most one chunk. For example, with a chunk size of 4096, m_nSize
			// 300 allocates 300 bytes and m_nSize 10000 allocates 4096. A size of 0 allocates an
			// empty array, which is valid.
			if(fileStruct.m_nSize < CVolumeMgr.ChunckSize)
				chunck = new byte[fileStruct.m_nSize];
			else
				chunck = new byte[CVolumeMgr.ChunckSize];
		}
		catch(Exception exception)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -10550 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Exception in memory allocation" + detail, exception);
            try
			{
     			socketOutputStream.writeInt(-10550);
				socketOutputStream.flush();
     		}
     		catch(IOException exc)
     		{
     			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in writing to socket" + detail, exc);
   				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				try{
   					ImageFile.close();
   				}
   				catch(IOException exec) {}
   				ImageFile = null;
   				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
   				throw exc;
     		}
     		catch(Exception exception1)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "excep:: Exception in writing to socket" + detail, exception1);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				try{
					ImageFile.close();
				}
				catch(IOException execp) {}
				ImageFile = null;
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw exception1;
			}
			catch(Error error1)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " error in writing to socket" + detail, error1);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				try{
					ImageFile.close();
   				}
   				catch(IOException exc) {}
   				ImageFile = null;
   				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
   				throw error1;
			}
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Closing file object" + detail);
			}
			// Allocation failed after the file was opened, so it is closed here before the status
			// and Idle updates.
			try{
				ImageFile.close();
			}
			catch(IOException exc) {}
			ImageFile = null;
			endtime = System.currentTimeMillis();
			if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
			}
			if(service == false)
	        {
				if( logger.isDebugEnabled() ){
		        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modifying status in connection table " + detail);
				}
	        	SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
	        	if( logger.isDebugEnabled() ){
		        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modified status in connection table." + detail);
	        	}
	        }
			if( logger.isDebugEnabled() ){
	        	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Returning after exception in byte allocation. " + detail);
			}
			return;
		}
		if( logger.isDebugEnabled() ){
			logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Writing success status to socket" + detail);
		}
		try
		{
			// Status 0 is the signal for the client to start sending file data. It must follow
			// every check above and come before the first read, or both ends would wait for each
			// other.
			socketOutputStream.writeInt(0);
			socketOutputStream.flush();
		}
		catch(IOException exception)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in sending the present status" + detail, exception);
			endtime = System.currentTimeMillis();
			if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
			}
			try{
				// An open file is released before the thread is torn down, because nothing else
				// holds a reference to it.
				ImageFile.close();
			}
			catch(IOException exception1){}
			cleanup();
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
			}
			ImageFile = null;
			abruptTermination();
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
			}
			throw exception;
		}
		catch(Exception exexception)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " excep::Exception in sending the present status" + detail, exexception);
			endtime = System.currentTimeMillis();
			if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
			}
			try{
				ImageFile.close();
			}
			catch(IOException exception1){}
			cleanup();
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
			}
			ImageFile = null;
			abruptTermination();
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
			}
			throw exexception;
		}
		catch(Error error1)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " error in sending the present status" + detail, error1);
			endtime = System.currentTimeMillis();
			if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
			}
			try{
				ImageFile.close();
			}
			catch(IOException exception1){}
			cleanup();
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
			}
			ImageFile = null;
			abruptTermination();
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
			}
			throw error1;
		}
		int numRead = -1;
		int totalWritten = 0;
		// nBytes counts down what is still expected from the socket, while totalWritten counts up
		// what actually reached the file. For m_nSize 0 the loop never runs, 0 equals 0, and the
		// request succeeds with nothing written.
		int nBytes = fileStruct.m_nSize;
		// Once a file write fails, writeOK stays false. Later chunks are still read so the
		// remaining payload is consumed before the final status, but they are discarded.
		boolean writeOK = true;
		// Starts at the full chunk size and only ever shrinks, once the remaining count falls
		// below it.
		int place = CVolumeMgr.ChunckSize;
		if( logger.isDebugEnabled() ){
			logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Bytes to be written = " + nBytes + detail);
		}
		while(nBytes > 0)
		{
			initialtime = System.currentTimeMillis();
			// Example with chunk size 4 and m_nSize 10: reads ask for 4, 4, then 2 bytes, so the
			// last read never takes bytes that belong to the next message.
			if(CVolumeMgr.ChunckSize  > nBytes)
				place = nBytes;
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Writing chunk size of " + place + detail);
			}
			numRead = 0;
			try
			{
				// A read may return fewer bytes than place; the shortfall stays in nBytes and is
				// requested again on the next pass, so partial reads are safe.
				numRead = socketInputStream.read(chunck,0,place);
				// End of stream before the declared size leaves totalWritten short, which the size
				// check after the loop reports as -10548.
				if(numRead == -1)
				{
					CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -10151 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " SMS read not completed" + detail);
					endtime = System.currentTimeMillis();
					if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
						CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
					}
					break;
				}
				else if(numRead == 0)
				{
					CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15003 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Socket Read returned 0 bytes " + detail);
					// Skips the decrement and the timing log and simply reads again; nothing is
					// written for an empty read.
					continue;
				}
				else
				{
					if( logger.isDebugEnabled() ){
						logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Bytes read from socket " + numRead + detail);
					}
				}
			}
			catch(IOException exception)
			{
				// A broken socket during the payload cannot be reported to the client, so the file
				// is closed and the thread takes the socket-failure path.
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in reading file data from socket" + detail, exception);
				endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
				try{
					ImageFile.close();
				}
				catch(IOException exception1){}
				ImageFile = null;
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw exception;
			}
			catch(Exception exception)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " excep::Exception in reading file data from socket" + detail, exception);
				endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
				try{
					ImageFile.close();
				}
				catch(IOException expp){}
				ImageFile = null;
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw exception;
			}
			catch(Error error1)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "error in reading file data from socket" + detail, error1);
				endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
				try{
					ImageFile.close();
				}
				catch(IOException exexc){}
				ImageFile = null;
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw error1;
			}
			try
			{
				if(writeOK == true)
				{
					// Writes exactly the bytes read, at the current file position, which advances
					// after each write so chunks land back to back from the seek offset.
					ImageFile.write(chunck,0,numRead);
					totalWritten += numRead;
					if( logger.isDebugEnabled() ){
						logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Bytes written to file " + totalWritten + detail);
					}
				}
			}
			catch(IOException exception)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in writing data to file" + detail, exception);
				// The failure is recorded but the loop goes on draining the socket; totalWritten
				// stops growing, so the final check fails and reports -10548.
				writeOK = false;
				endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
			}
			catch(Exception exexception)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " excep:::Exception in writing data to file" + detail, exexception);
				writeOK = false;
				endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
			}
			catch(Error error1)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " error in writing data to file" + detail, error1);
				writeOK = false;
				endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
			}
			// Decremented even when the file write failed, so the loop always ends after the
			// declared byte count has been read.
			nBytes -= numRead;
									   
			endtime = System.currentTimeMillis();
			// The allowed time grows with the chunk size in whole KiB, using integer division on
			// place. For example, place 65536 gives 64 times the per-unit factor, while place 1000
			// gives 0, so any chunk under 1024 bytes that takes at least 1 ms is logged.
			thresholdtime =(place/1024) * (CVolumeMgr.SmsWriteTime/CVolumeMgr.BytesSize);	
		    
		    // Only slow chunks are logged, to the separate SmsThresholdlog; a slow chunk never
		    // fails the transfer.
		    if((endtime - initialtime) > thresholdtime) 
			{
				CVolumeMgr.SmsThresholdlog.debug(IPPortComb + " clientThread/SMS_WriteFile " +" Threshold Time :: "+ thresholdtime +" Actual Time :: "+ (endtime - initialtime) +" Chunk Size :: " +(place /1024));
			}	
			
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Actual Time :: "+ (endtime - initialtime) +" Chunk Size :: " +(place ) + detail);
			}			
		}
		// The count differs after an early end of stream or a failed file write; in either case
		// the client gets -10548 instead of 0.
		if(totalWritten != fileStruct.m_nSize)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -10548 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "write not completed" + detail);
			try
			{
				// Second and last status of the exchange, sent after the payload has been
				// consumed.
				socketOutputStream.writeInt(-10548);
				socketOutputStream.flush();
     		}
     		catch(IOException exception)
     		{
     			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in sending the final error status" + detail, exception);
   				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				try{
   					ImageFile.close();
   				}
   				catch(IOException exception1){}
   				ImageFile = null;
   				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
   				throw exception;
     		}
			catch(Exception exexc)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " exception :Exception in sending the final error status" + detail, exexc);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				try{
					ImageFile.close();
				}
				catch(IOException exexception1){}
				ImageFile = null;
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw exexc;
			}
			catch(Error error1)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "error in sending the final error status" + detail, error1);
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				try{
					ImageFile.close();
				}
				catch(IOException exc){}
				ImageFile = null;
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
				throw error1;
			}
			// The file is closed after the status is sent. Bytes already written stay in the file,
			// because nothing here truncates or deletes it.
			try{
				ImageFile.close();
			}
			catch(IOException exception1){}
			ImageFile = null;
			
			
			endtime = System.currentTimeMillis();
			
			if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
			}
			
            if(service == false)
            {
            	if( logger.isDebugEnabled() ){
            		logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modifying status in connection table " + detail);
            	}
            	SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
            	if( logger.isDebugEnabled() ){
	            	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modified status in connection table." + detail);            		
            	}
            }
			if( logger.isDebugEnabled() ){
            	logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Returning as mismatch between bytes written and actual size " + detail);
			}
			return;
			
		}
		else
		{
			if( logger.isDebugEnabled() ){
    			logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Writing success to socket " + detail);
    		}
			try
    		{
    			// Final 0 confirms that all m_nSize bytes were written at the requested offset.
    			socketOutputStream.writeInt(0);
    			socketOutputStream.flush();
    		}
    		catch(IOException exception)
    		{
				// In these handlers the file is closed before logging, so it is released even if
				// the later logging or cleanup throws.
				try{
					ImageFile.close();
   				}
   				catch(IOException exception1){}
   				ImageFile = null;
    			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " Exception in sending the final status" + detail, exception);					
				endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
   				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
   				throw exception;
    		}
    		catch(Exception exexception)
    		{
				try{
					ImageFile.close();
   				}
   				catch(IOException exception1){}
   				ImageFile = null;
    			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "excep: Exception in sending the final status" + detail, exexception);					
				endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
   				throw exexception;
    		}
			catch(Error error1)
			{
				try{
					ImageFile.close();
   				}
   				catch(IOException exception1){}
   				ImageFile = null;
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_WriteFile" + "\t" + " error in sending the final status" + detail, error1);					
				endtime = System.currentTimeMillis();
				if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
					CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Failed", starttime, endtime, fileStruct,server.getCountOfThreads());
				}
				cleanup();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Cleanup done " + detail);
				}
				abruptTermination();
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "abruptTermination done. Terminating " + detail);
				}
   				throw error1;
			}
			// Normal close; a close failure is ignored because success has already been sent to
			// the client.
			try{
				ImageFile.close();
			}
			catch(IOException exception){}
			ImageFile = null;
			if(service == false)
            {
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modifying status in connection table " + detail);
				}
            	SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
				if( logger.isDebugEnabled() ){
					logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "Modified status in connection table " + detail);
				}
            }
			// The Success record is timed after the close and the Idle update, so its duration
			// covers the whole request.
			endtime = System.currentTimeMillis();
			if( CVolumeMgr.SmsTransactionlog.isDebugEnabled() ){
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_WriteFile", "Success", starttime, endtime, fileStruct,server.getCountOfThreads());
			}
			if( logger.isDebugEnabled() ){
				logger.debug(IPPortComb + "\t" + 0 + "\t" + "clientThread/SMS_WriteFile" + "\t" + "File added successfully. Returning with success." + detail);
			}
   			return;
		}
	}

	/**
	 * Returns true only when the canonical path of file lies under the canonical path of folder.
	 * Canonical resolution removes "." and ".." and follows symbolic links. For example, folder
	 * "/vol/a/" with file "/vol/a/../b/x" resolves to "/vol/b/x" and gives false. Throws
	 * IOException if either path cannot be resolved.
	 */
	private static boolean isWithinFolder(String folder, File file) throws IOException
	{
		// getCanonicalPath drops a trailing separator except on a root such as "/", so one is
		// added back. Without it, folder "/vol/a" would also accept "/vol/ab/x"; with it, the
		// prefix is "/vol/a/" and that file is rejected.
		String folderPath = new File(folder).getCanonicalPath();
		if(folderPath.endsWith(File.separator) == false)
			folderPath = folderPath + File.separator;
		return file.getCanonicalPath().startsWith(folderPath);
	}
}
