/*
 * Handles a client request to delete one file from a named volume and answers with a single int
 * status on socketOutputStream. SMS_DeleteFile obtains the request through getFileStruct, resolves
 * the volume label to a directory through CVolumeMgr, and rejects targets that fall outside that
 * directory. It then checks that the file exists and tries the delete up to the configured retry
 * count. Every path out of the method logs timing from starttime and endtime to the sms log and,
 * unless service is set, marks the connection Idle in the shared Singleton. If writing a status
 * fails, the method calls cleanup and abruptTermination and then rethrows the IOException.
 */
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

class clientThread extends Thread implements SMSConst
{
	DataOutputStream socketOutputStream = null;
	/**
	 * Prefix for every error-log line and sms-log record written by this thread.
	 */
	String IPPortComb = null;
	/**
	 * Set at the start of each request and read by every log call, so they hold the timing of the
	 * request now running.
	 */
	long starttime,endtime;
	short remotePort = 0;
	String remoteIPAddress = null;
	/**
	 * When false, each request's exit resets this connection's status to "Idle" through
	 * SingletonObj.
	 */
	boolean service = false;

	Singleton SingletonObj = Singleton.getSingletonObject();

	/**
	  *
	  * SMS_DeleteFile function
	  *
	  **/
	public void SMS_DeleteFile() throws Exception
	{
		starttime = System.currentTimeMillis();
		int nVolLab = 0;
		CSMSFileStruct CSMSFileStructObj = null;
		SMSString SMSPath = null;

		try
		{
			CSMSFileStructObj = getFileStruct();
		}
		catch(IOException ex)
		{
			cleanup();
			abruptTermination();
			throw ex;
		}

		if(CSMSFileStructObj == null)
		{
			// A null struct is answered with -10153, and the method never reaches the volume
			// lookup.
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-10153)+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"file struct equals null");
			try
			{

				socketOutputStream.writeInt(-10153);
				socketOutputStream.flush();
			}
			catch(IOException e)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"IOException in writing to socket",e);
				cleanup();
				abruptTermination();
				throw e;
			}
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_DeleteFile","Failed",starttime,endtime);
			if(service == false)
				SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
			return;

		}

		// Built before m_sVolName is replaced below, so log lines show the volume label exactly as
		// the client sent it.
		String Debuggable = "File Struct Volume Name: "+CSMSFileStructObj.m_sVolName+" File Name: "+CSMSFileStructObj.m_sFileName+" Offset: "+CSMSFileStructObj.m_nOffset+ " size :"+CSMSFileStructObj.m_nSize;

		CSMSFileStructObj.m_sVolName = SMSGeneral.getVolumeLabel(CSMSFileStructObj.m_sVolName);

		/*setting the file separator*/

		String sFileSep = System.getProperty("file.separator");

		SMSPath = new SMSString();

		/*getting the path to the volume*/

		nVolLab = CVolumeMgr.getPathForLabel(CSMSFileStructObj.m_sVolName,SMSPath);

		// A non-zero result from getPathForLabel is passed unchanged to the client as the status.
		if(nVolLab != 0)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+nVolLab+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"Error in getting the SMS Path"+Debuggable);
			try
			{
				socketOutputStream.writeInt(nVolLab);
				socketOutputStream.flush();
			}
			catch (IOException e)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"Exception in writing to socket"+Debuggable,e);
				cleanup();
				abruptTermination();
				throw e;
			}
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_DeleteFile","Failed",starttime,endtime);
			if(service == false)
				SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
			return;
		}

		// Trimmed so trailing blanks in the stored path do not end up in the joined file path.
		String sPath = SMSPath.getValue().trim();
		/*creating the path of the file specified*/

		sPath = sPath + sFileSep;

		File volumeDir = new File(sPath);

		String sFileNameTrim = CSMSFileStructObj.m_sFileName.trim();

		sPath = sPath + sFileNameTrim;

		File DelFile = new File(sPath);

		/*Checking whether the file lies within the volume*/

		if (!isWithinVolume(volumeDir, DelFile))
		{
			// The client gets -1, the same code used when the delete itself fails.
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-1)+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"File specified ("+sPath+") is outside the volume"+Debuggable);
			try
			{
				socketOutputStream.writeInt(-1);
				socketOutputStream.flush();
			}
			catch (IOException e)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"Exception in writing error status to socket"+Debuggable,e);
				cleanup();
				abruptTermination();
				throw e;
			}
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_DeleteFile","Failed",starttime,endtime);
			if(service == false)
				SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
			return;
		}

		/*Checking whether the file actually exists*/

		if (!DelFile.exists())
		{
			// true when the directory of the file is missing, false when only the file is missing
			boolean fileexists = false;
			/*
			**
			**Checking whether the directory of the file exists
			**
			*/

			String parent = DelFile.getParent();
			// Both missing-directory cases send status 3. Status 2 is sent only when the parent
			// directory exists but the file does not.
			if(parent != null)
			{
				File parentfile = new File(parent);
				if(!parentfile.isDirectory())
				{
					fileexists = true;
					CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-10100)+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"Specified directory ("+sPath+") does not exist"+Debuggable);
				}
				else
					CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-10100)+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"File specified ("+sPath+") does not exist"+Debuggable);

			}
			else
			{
				fileexists = true;
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-10100)+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"Directory specified ("+sPath+") does not exist"+Debuggable);
			}
			try
			{
				if(fileexists == true)
					socketOutputStream.writeInt(3);
				else
					socketOutputStream.writeInt(2);

				socketOutputStream.flush();
			}
			catch (IOException e)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"Exception in writing error status to socket"+Debuggable,e);
				cleanup();
				abruptTermination();
				throw e;
			}
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_DeleteFile","Failed",starttime,endtime);
			if(service == false)
				SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");

			return;

		}

		// If the retry count is zero or negative, the loop never runs, delete stays false, and the
		// client receives -1.
		int loopCount = CVolumeMgr.getRetryCount();
	  	boolean delete = false;

	  	/*Trying to delete the file as many times as specified */
	  	for(int index=0;index<loopCount;index++)
	  	{
			// File.delete returns false instead of throwing, so each failed attempt simply moves
			// on to the next try.
			delete = DelFile.delete();
			if(delete)
				break;
	  	}//end of for

		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_DeleteFile","Success",starttime,endtime);

		if(delete == false)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+nVolLab+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"failed to delete the file specified"+Debuggable);

			try
			{
				socketOutputStream.writeInt(-1);
				socketOutputStream.flush();
			}
			catch (IOException e)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"Exception in writing error status to socket"+Debuggable,e);
				cleanup();
				abruptTermination();
				throw e;
			}
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_DeleteFile","Failed",starttime,endtime);
			if(service == false)
				SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
			return;

		}

		try
		{
			// Status 0 is sent only after one of the delete attempts has returned true.
			socketOutputStream.writeInt(0);
			socketOutputStream.flush();
		}
		catch(IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_DeleteFile"+"\t"+"Exception in sending the final status"+Debuggable,e);
			// The failure is logged with timing before cleanup, because the method exits by
			// rethrowing and skips the Idle reset.
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_DeleteFile","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw(e);
		}
		if(service == false)
			SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");

	 }//end of DeleteFile()

	 public void SMS_ChangeFileSize() throws IOException
	 {
	 }

	 /**
	  * Decides whether target lies strictly inside volumeDir. Both paths are made absolute and
	  * normalized, so ".." segments are resolved first. For example, with base "/data/v1", the
	  * name "../x" becomes "/data/x", which fails startsWith. Path.startsWith compares whole name
	  * elements, so "/data/v1x" is not inside "/data/v1". The volume root itself is rejected by
	  * the equals check. A path string the platform cannot parse makes the method return false.
	  */
	 private static boolean isWithinVolume(File volumeDir, File target)
	 {
		try
		{
			java.nio.file.Path base = volumeDir.toPath().toAbsolutePath().normalize();
			java.nio.file.Path path = target.toPath().toAbsolutePath().normalize();
			return path.startsWith(base) && !path.equals(base);
		}
		catch (java.nio.file.InvalidPathException e)
		{
			return false;
		}
	 }
}
