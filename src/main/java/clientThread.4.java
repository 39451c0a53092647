/*
 * Serves one file-read request on a client connection. It obtains a CSMSFileStruct naming a
 * volume, file, offset and size, maps the volume to a directory, opens the file read-only and
 * streams the requested byte range to socketOutputStream. Every reply starts with a 4-byte int
 * status, and only status 0 is followed by data: m_nSize bytes sent in chunks of at most
 * CVolumeMgr.ChunckSize. Request errors write a nonzero status, close the file, record "Failed"
 * and return with the connection kept. Socket and transfer failures call cleanup() and then
 * abruptTermination() and rethrow.
 */
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.apache.log4j.Logger;

/**
 * Each instance holds the state of one remote peer, and SMS_ReadFile overwrites its timing fields
 * without synchronization, so one instance must not run two requests at the same time.
 */
class clientThread extends Thread implements SMSConst{
	/**
	 * Debug trace logger. Every message in SMS_ReadFile is IPPortComb, a numeric code (0 for plain
	 * traces) and the method name, separated by tabs. Each call is guarded by isDebugEnabled, so
	 * the string concatenation is skipped when debug is off.
	 */
	public static final Logger logger = Logger.getLogger(clientThread.class);
	/**
	 * Reply channel to the client for both status ints and file bytes. Nearly every path writes to
	 * it, so it must be non-null before SMS_ReadFile runs. Each write is flushed at once, so the
	 * client gets a status before it waits for any data.
	 */
	DataOutputStream socketOutputStream=null;
	/**
	 * Identifies the peer in every log line and transaction record; it is only read here.
	 */
	String IPPortComb=null;
	/**
	 * starttime marks the start of the whole request. endtime is overwritten before each
	 * transaction record, so each logged duration runs from the request start to that exit point.
	 * initialtime marks the start of one chunk's read-and-send.
	 */
	long starttime,initialtime,endtime;
	/**
	 * Allowed time in milliseconds for one chunk, recomputed on every pass of the copy loop; going
	 * over it only adds an entry to the threshold log.
	 */
	long thresholdtime;
	/**
	 * remoteIPAddress and remotePort together are the key passed to modifyStatusInConModel when
	 * the peer is set back to "Idle".
	 */
	short remotePort=0;
	String remoteIPAddress=null;
	/**
	 * When true, the connection-table status is left unchanged. When false, every return that
	 * keeps the connection, including success, sets this peer to "Idle".
	 */
	boolean service=false;
        /**
         * Shared object from getSingletonObject; only its connection-table update is used in this
         * file.
         */
        Singleton SingletonObj=Singleton.getSingletonObject();

	/**
	 * Decides whether fileName lies under baseDir after both are made absolute and their "." and
	 * ".." elements are removed. The comparison is by whole path elements, not by characters.
	 * Example: base "/data/v1/" and file "/data/v1/../v2/f" normalize to "/data/v1" and
	 * "/data/v2/f", so the result is false. "/data/v10/f" is also false, because "v10" is not the
	 * element "v1". Relative inputs are resolved against the process working directory first.
	 */
	private static boolean isInsideDirectory(String baseDir, String fileName)
	{
		try
		{
			Path base = Paths.get(baseDir).toAbsolutePath().normalize();
			Path target = Paths.get(fileName).toAbsolutePath().normalize();
			return target.startsWith(base);
		}catch(InvalidPathException ipe)
		{
			// A string that cannot be parsed as a path counts as outside the directory, so the
			// caller reports it as an unopenable file instead of throwing.
			return false;
		}
	}

	/**
	 * Handles exactly one request. It returns normally on success and on request errors already
	 * reported to the client with a nonzero status. Each catch block that rethrows first calls
	 * cleanup() and then abruptTermination(), in that order.
	 */
	public void SMS_ReadFile() throws Exception
	{
            String methodName="clientThread/SMS_ReadFile";
		if(logger.isDebugEnabled())
		{
			logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"SMS_ReadFile start ");
		}
		
		// Start time of the whole request. Every later transaction record uses it, so the logged
		// durations include the time spent in getFileStruct.
		starttime=System.currentTimeMillis();
		RandomAccessFile fptr=null;
		CSMSFileStruct filestruct=null;
		
		try
		{ 
      		     // If obtaining the request fails in any way, Errors included, no status is sent.
      		     // The handlers log, call cleanup() and then abruptTermination(), and rethrow the
      		     // original throwable.
      		     filestruct= getFileStruct();
		}catch(IOException ioe) 
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"IOException in reading file struct from socket",ioe);
			cleanup();
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done");
			}
			abruptTermination();	
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating");
			}
			throw ioe;
		}catch(Exception e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Exception in reading file struct from socket",e);
			cleanup();
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done");
			}
			abruptTermination();
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating");
			}
			throw e;
		}catch(Error e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Error in reading file struct from socket",e);
			cleanup();	
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done");
			}
			abruptTermination();	
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating.");
			}
			throw e;
			
		}
		// A null request with no exception gets status -10153 and the connection stays open.
		// Unlike later failures, this "Failed" record is written whatever the transaction log
		// level is, through the overload that takes no file struct.
		if(filestruct==null)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-10153)+"\t"+methodName+"\t"+"file struct equals null ");
			try
			{
				// DataOutputStream.writeInt sends the status as 4 bytes, high byte first; flush
				// pushes them out before the method returns.
				socketOutputStream.writeInt(-10153);
				socketOutputStream.flush();
			}catch(IOException ioe){
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+methodName+"\t"+"IOException in writing to socket ",ioe);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done");
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating.");
				}
				throw ioe;
			}catch(Exception e)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+methodName+"\t"+"Exception in writing to socket ",e);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done");
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating.");
				}
				throw e;
			}catch(Error err)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+methodName+"\t"+"Error in writing to socket ",err);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done");
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating.");
				}
				throw err;
				
			}

			endtime=System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime);
				
			// The peer goes back to "Idle" only after the failure has been recorded, and only for
			// non-service connections.
			if(!service)
			{
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Modifying status in connection table");
				}
				SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Modified status in connection table.");
				}
			}
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Returning as file struct is null.");
			}
			return;
		}
		
                // Built once for the log lines. It shows the volume name as received, before
                // getVolumeLabel replaces it in the struct.
                String message = " : File Struct Volume Name: "+filestruct.m_sVolName+" File Name: "+filestruct.m_sFileName+" Offset: "+filestruct.m_nOffset+" size :"+filestruct.m_nSize;
		if(logger.isDebugEnabled())
		{
			logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File struct fetched "+message);
		}
		// Overwrites the struct's volume name, so getPathForLabel and the later transaction
		// records see the converted label, while message keeps the original text.
		filestruct.m_sVolName = SMSGeneral.getVolumeLabel(filestruct.m_sVolName);

		if(logger.isDebugEnabled())
		{
			logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Volume lable is  "+filestruct.m_sVolName +" : "+message);
		}
		String fileChar = System.getProperty("file.separator");
		
                SMSString sVolLabelPath = new SMSString();
		// Fills sVolLabelPath through the out-parameter and returns 0 on success. Any nonzero
		// value is passed to the client unchanged as the status code.
		int retVal=CVolumeMgr.getPathForLabel(filestruct.m_sVolName,sVolLabelPath);
		if(retVal!=0)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+retVal+"\t"+methodName+"\t"+"Error in getting the SMS Path"+message);
			try
			{
				// The label failure is not fatal: once this status is flushed, the method records
				// the failure and returns, and the connection stays in use.
				socketOutputStream.writeInt(retVal);
				socketOutputStream.flush();
			}catch(IOException ioe){
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+methodName+"\t"+"IOException in writing to socket"+message,ioe);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating. "+message);
				}
				throw ioe;
			}catch(Exception e){
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+methodName+"\t"+"Exception in writing to socket"+message,e);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating. "+message);
				}
				throw e;
			}catch(Error err){

				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+methodName+"\t"+"Error in writing to socket"+message,err);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating. "+message);
				}
				throw err;
			}
			endtime=System.currentTimeMillis();
			// Here and on every later failure path, the transaction record is written only when
			// the transaction log has debug enabled.
			if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
				CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
		        if(!service)	
			{
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Modifying status in connection table "+message);
				}
				SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Modified status in connection table."+message);
				}
			}
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Returning as error in getPathForLabel"+message);
			}
			return;
		}
		else
		{
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Path for label is "+sVolLabelPath.value +" : "+message);
			}
		}
		// The separator is appended so that baseDir plus the name forms a child path. Both the
		// directory text and the requested name are trimmed of surrounding whitespace first.
		// Example on a Unix-like system: path "/mnt/v1 " and name " a/b.dat" give
		// "/mnt/v1/a/b.dat".
		String baseDir = sVolLabelPath.getValue().trim() + fileChar;
		String tempfn = baseDir +filestruct.m_sFileName.trim();
		
		try
		{ 
			// The containment check runs before the file is opened. A name such as "../x" that
			// normalizes outside baseDir becomes a FileNotFoundException, so it takes the same
			// reply path as a missing file.
			if(!isInsideDirectory(baseDir, tempfn))
			{
				throw new FileNotFoundException(tempfn);
			}
			// Opens the file read-only. A missing or unopenable file throws FileNotFoundException,
			// which is an IOException and is handled just below.
			fptr=new RandomAccessFile(tempfn, "r");
		}catch(IOException ioe){
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+methodName+"\t"+"Error in accessing File ("+tempfn+"). "+ message,ioe);
			
			// Picks the client status by checking the parent directory of the full path. The
			// status is 3 when there is no parent or the parent is not an existing directory, and
			// 2 otherwise. For "/mnt/v1/a/b.dat" with "/mnt/v1/a" missing, the client gets 3; with
			// "a" present but no "b.dat", it gets 2.
			File file = new File(tempfn);
			String path = file.getParent();
			boolean bDirError=false;
                        if(path==null)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+methodName+"\t"+"Error in opening the file. Directory ("+tempfn+") does not exist "+message,ioe);
				bDirError=true;	
			}
			else if (!((new File(path)).isDirectory()))
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+methodName+"\t"+"Error in opening the file. Directory ("+tempfn+") does not exist "+message,ioe);
				bDirError=true;
			}else
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+methodName+"\t"+"Error in opening the file. File ("+tempfn+") does not exist "+message,ioe);
				
			}
			
			// The open failure itself is not fatal: after this status is flushed, the method
			// records the failure, sets the peer to "Idle" if needed and returns.
			try
			{
				if(bDirError)
					socketOutputStream.writeInt(3);
				else
					socketOutputStream.writeInt(2);
				socketOutputStream.flush();
			}catch(IOException e){
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+methodName+"\t"+"Exception in writing to socket "+message,e);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating. "+message);
				}
				throw e;
			}
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Written error status to socket "+message);
			}
			endtime=System.currentTimeMillis();
			if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
				CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());

			if(!service)	
			{
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Modifying status in connection table "+message);
				}
				SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Modified status in connection table."+message);
				}
			}
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Returning as IOException in accessing file"+message);
			}
			return;
		}
		
		if(logger.isDebugEnabled())
		{
			logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Opened random access file for reading "+" : "+message);
		}
		try
		{
			// Moves to the requested byte offset. RandomAccessFile allows seeking past the end of
			// the file, so an offset beyond the file's length does not fail here and shows up
			// later as an end-of-file read. A negative offset throws IOException and gets status
			// -10100.
			fptr.seek(filestruct.m_nOffset);
		}catch(IOException ioe)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+methodName+"\t"+"unable to seek to the offset specified "+message,ioe);
			try
			{
				// The file is already open on this path, so every exit from here closes it. Close
				// errors are ignored because the reply has already been decided.
				socketOutputStream.writeInt(-10100);
				socketOutputStream.flush();
			}catch(IOException e){
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+methodName+"\t"+"IOException in writing to socket"+message,e);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
			
				try
				{
					fptr.close();	
				}catch(IOException excep){
                        	}
				fptr=null;
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating. "+message);
				}
				throw e;
			}catch(Exception excep){
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+methodName+"\t"+"Exception in writing to socket "+message,excep);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
			
				try
				{
					fptr.close();	
				}catch(IOException excep1){
                        	}
				fptr=null;
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
				}
				abruptTermination();	
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating. "+message);
				}
				throw excep;
			}catch(Error excep){
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+methodName+"\t"+"Error in writing to socket "+message,excep);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
			
				try
				{
					fptr.close();	
				}catch(IOException excep2){
                        	}
				fptr=null;
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating. "+message);
				}
				throw excep;
			}
				
			// The seek status reached the client, so the file is closed and the method returns
			// with the connection kept.
			try
			{
				fptr.close();	
			}catch(IOException excep){
                       	}
			fptr=null;
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
			}
			endtime=System.currentTimeMillis();
			if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
				CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
		        if(!service)	
			{
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Modifying status in connection table "+message);
				}
				SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Modified status in connection table."+message);
				}
			}
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Returning as IOException in seeking file offset. "+message);
			}
			return;
		}
		
		if(logger.isDebugEnabled())
		{
			logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File pointer pointing to offset "+ " : " + message);
		}
		byte buf[]=null;
		try{
			// The buffer is the smaller of the requested size and the chunk size, so a small
			// request does not allocate a full chunk. Example: with ChunckSize 4096, size 1000
			// allocates 1000 bytes and size 10000 allocates 4096. A size of 0 gives an empty
			// buffer; the copy loop then never runs, and the request succeeds with only status 0
			// sent.
			if (filestruct.m_nSize<CVolumeMgr.ChunckSize)
			{	
     	    	    	    buf=new byte[filestruct.m_nSize];
			}
			else
			{
	     	    	    buf=new byte[CVolumeMgr.ChunckSize];
			}
		}catch(Exception e)
		{
			// A negative m_nSize makes the array allocation throw NegativeArraySizeException,
			// which lands here and is answered with status -10550, so negative sizes never reach
			// the copy loop.
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" +(-10550)+ "\t"+"clientThread/unable to allocate memory " + message,e);
			try
			{
				socketOutputStream.writeInt(-10550);
				socketOutputStream.flush();
			}catch(IOException ioe){
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+methodName+"\t"+"IOException in writing to socket"+message,ioe);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
			
				try
				{
					fptr.close();	
				}catch(IOException excep1){
					
                        	}
				fptr=null;
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating. "+message);
				}
				throw ioe;
			}catch(Exception excep){
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+methodName+"\t"+"Exception in writing to socket"+message,excep);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
			
				try
				{
					fptr.close();	
				}catch(IOException excep1){
                        	}
				fptr=null;
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating. "+message);
				}
				throw excep;
			}catch(Error excep){
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+methodName+"\t"+"Error in writing to socket"+message,excep);
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
			
				try
				{
					fptr.close();	
				}catch(IOException excep1){
                        	}
				fptr=null;
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating. "+message);
				}
				throw excep;
			}
				
			try
			{
				fptr.close();	
			}catch(IOException excep){
                      	}
			fptr=null;
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
			}
			endtime=System.currentTimeMillis();
			if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
				CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
		        if(!service)	
			{
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Modifying status in connection table "+message);
				}
				SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Modified status in connection table. "+message);
				}
			}
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Returning as exception in memory allocation. "+message);
			}
			return;
		
		}//if bytearray fails
		
		if(logger.isDebugEnabled())
		{
			logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Memory allocated to byte array "+ " : " + message);
		}

		try
		{
			// Status 0 tells the client that file data follows. No further status is sent after
			// it, so every later failure is handled by ending the connection.
			socketOutputStream.writeInt(0);
			socketOutputStream.flush();
		}catch(IOException e){
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+methodName+"\t"+"unable to send the present status"+message,e);
			
			// On this path the file is closed and the transaction is recorded before cleanup() and
			// abruptTermination() run.
			try
			{
				fptr.close();	
			}catch(IOException excep){
                      	}
			fptr=null;
			
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
			}
			endtime=System.currentTimeMillis();
			if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
				CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
			cleanup();
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
			}
			abruptTermination();
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating.  "+message);
			}
			throw e;
		}catch(Exception excep){
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+methodName+"\t"+"excep:unable to send the present status"+message,excep);
			
			try
			{
				fptr.close();	
			}catch(IOException excep1){
                        }
			fptr=null;
			
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
			}
			endtime=System.currentTimeMillis();
			if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
				CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
			cleanup();
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
			}
			abruptTermination();
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating.  "+message);
			}
			throw excep;
		}catch(Error err){

			try
			{
				fptr.close();	
			}catch(IOException excep1){
                        }
			fptr=null;
			
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
			}
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+methodName+"\t"+"error:unable to send the present status"+message,err);
			endtime=System.currentTimeMillis();
			if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
				CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
			cleanup();
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
			}
			abruptTermination();
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done.Terminating. "+message);
			}
			throw err;
		}
		
		if(logger.isDebugEnabled())
		{
			logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Status written to socket "+ " : " + message);
		}
                
		// remainingbytes counts down from the requested size and totalbytes counts up, and the two
		// always add up to m_nSize. totalbytes can therefore fall short only when the loop is left
		// by break.
		int remainingbytes = filestruct.m_nSize;
		// Starts at the full chunk size and is lowered to remainingbytes once fewer than
		// ChunckSize bytes remain. It never exceeds remainingbytes, so the loop ends exactly at 0.
		// Example: m_nSize 10000 and ChunckSize 4096, with full reads, give chunks of 4096, 4096
		// and 1808.
		int notoread=CVolumeMgr.ChunckSize;
		int bytesread=0;
		int totalbytes=0;
		while(remainingbytes>0)
		{
			initialtime=System.currentTimeMillis();
			if(CVolumeMgr.ChunckSize>remainingbytes)
			{
				notoread=remainingbytes;
			}
             		
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Reading in chunks of "+notoread +" . Bytes to read = "+remainingbytes+ " : "+message);
			}
			try
			{
				// read may return fewer bytes than requested. Only the count actually read is sent
				// and subtracted, so the next pass asks for the rest.
				bytesread = fptr.read(buf,0,notoread);
				// -1 means the file ended before m_nSize bytes were sent, for example when offset
				// plus size runs past the file's end. The loop is left, and the size check after
				// it ends the connection.
				if(bytesread==-1)
				{
					CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15002)+"\t"+methodName+"\t"+"unable to read data from the file"+message);
					endtime=System.currentTimeMillis();
					if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
						CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
					break;
				}
				// A zero-byte read retries the same chunk without changing either counter.
				if(bytesread==0)
				{
					CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15003)+"\t"+methodName+"\t"+"File Read returned 0 bytes "+message);
					continue;
				}
			}catch(IOException ioe){
				// Read failures only record the failure and break out. The size check after the
				// loop then closes the file and ends the connection, so that work is not repeated
				// here.
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+methodName+"\t"+"IOException in reading data from the file"+message,ioe);
				endtime=System.currentTimeMillis();
				if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
					CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
				break;
			}catch(Exception e){
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+methodName+"\t"+"Exception in reading data from the file"+message,e);
				endtime=System.currentTimeMillis();
				if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
					CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
				break;
			}catch(Error e){
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+methodName+"\t"+"Error in reading data from the file"+message,e);
				endtime=System.currentTimeMillis();
				if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
					CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
				break;
			}
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Bytes read from file = "+bytesread + " : "+message);
			}
			try
			{
				// Sends exactly the bytes just read. A failure here ends the connection at once,
				// because the client has already been told to expect data.
				socketOutputStream.write(buf,0,bytesread);
				socketOutputStream.flush();
			}catch(IOException ioe)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" +(-10152)+ "\t" +methodName + "\t" + "Write to socket not completed "+message,ioe);

				endtime=System.currentTimeMillis();
				if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
					CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
			
				try
				{
					fptr.close();	
				}catch(IOException excep){
	                        }
				fptr=null;
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
				}
				abruptTermination();	
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating.  "+message);
				}
				throw ioe;
			}catch(Exception e){
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" +(-10152)+ "\t" +methodName + "\t" + "Exception : Write to socket not completed "+message,e);

				endtime=System.currentTimeMillis();
				if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
					CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
			
				try
				{
					fptr.close();	
				}catch(IOException excep){
                        	}
				fptr=null;
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
				}
				abruptTermination();	
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done.Terminating. "+message);
				}
				throw e;
			}catch(Error err){
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" +(-10152)+ "\t" +methodName + "\t" + "Error : Write to socket not completed "+message,err);

				endtime=System.currentTimeMillis();
				if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
					CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
				cleanup();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
				}
			
				try
				{
					fptr.close();	
				}catch(IOException excep){
	                        }
				fptr=null;
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
				}
				abruptTermination();
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating. "+message);
				}
				throw err;
				
			}

			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Bytes written to socket = "+bytesread + " : " +message);
			}
			
			// Both counters move by the bytes actually sent, which keeps their sum at m_nSize.
			remainingbytes -= bytesread;
			totalbytes +=bytesread;
			// write threshold calculation		
			endtime=System.currentTimeMillis();
			// Per-chunk allowance in milliseconds. notoread/1024 is integer division, so a chunk
			// under 1024 bytes gets an allowance of 0 and is logged whenever it takes any
			// measurable time. The quotient SmsReadTime/BytesSize is computed before the multiply.
			// Example: a 4096-byte chunk with that quotient at 5 gives 4 × 5 = 20 ms. The measured
			// time covers both the file read and the socket write.
			thresholdtime= (notoread/1024) *(CVolumeMgr.SmsReadTime /CVolumeMgr.BytesSize);
			// Going over the allowance only writes to SmsThresholdlog; the transfer carries on.
			if((endtime-initialtime)>thresholdtime)
			{
				CVolumeMgr.SmsThresholdlog.debug(IPPortComb+" "+methodName+" " +" Threshold Time :: "+thresholdtime+" Actual Time :: "+(endtime-initialtime) + " Chunk Size :: "+notoread/1024);
			}
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+" Actual Time :: "+(endtime-initialtime) + " Chunk Size :: "+notoread/1024+" : " + message);
			}
		}
		
		// A mismatch means the loop broke early after status 0 and part of the data had been sent.
		// The client still expects m_nSize bytes, so no status is written: the file is closed, the
		// connection is torn down and an IOException is thrown.
		if(totalbytes!=filestruct.m_nSize)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-10152)+"\t"+methodName+"\t"+"write to socket not completed"+message);
			endtime=System.currentTimeMillis();
			if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
				CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Failed",starttime,endtime,filestruct,server.getCountOfThreads());
			try
			{
				fptr.close();	
			}catch(IOException ioe){
                        }
			fptr=null;
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"File closed "+message);
			}

			cleanup();
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Cleanup done "+message);
			}
			abruptTermination();
			if(logger.isDebugEnabled())
			{
				logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"abruptTermination done. Terminating. "+message);
			}
			// A new exception is thrown because the read error that caused the break was only
			// logged inside the loop.
			throw new IOException(" write to socket not completed"+message);
		}
		else
		{
			// Success path: the file is closed and, for non-service connections, the peer goes
			// back to "Idle" before the "Success" record is written.
			try
			{
				fptr.close();	
			}catch(IOException ioe){
                        }
			fptr=null;
			if(!service)
			{
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Modifying status in connection table "+ " : " + message);
				}
				SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
				if(logger.isDebugEnabled())
				{
					logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"Modified status in connection table "+" : "+message);
				}
			}
			
		}
		// The success record covers the time from starttime to here: reading the request, the
		// label and path lookups, and every chunk.
		endtime=System.currentTimeMillis();
		if(CVolumeMgr.SmsTransactionlog.isDebugEnabled())
			CVolumeMgr.insertIntosmsLog(IPPortComb,methodName,"Success",starttime,endtime,filestruct,server.getCountOfThreads());
		if(logger.isDebugEnabled())
		{
			logger.debug(IPPortComb+"\t"+0+"\t"+methodName+"\t"+"SMS_ReadFile finished "+message);
		}
	
	}// SMS_ReadFile()
}//clientThread()
