import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

class clientThread extends Thread implements SMSConst
{
	DataOutputStream socketOutputStream = null;
	DataInputStream socketInputStream = null;
	String IPPortComb = null, remoteIPAddress = null;
	short remotePort = 0;
	Singleton SingletonObj = Singleton.getSingletonObject();
	boolean service = false;
	long starttime = 0, endtime = 0;

	public void SMS_AddLabel()
		throws IOException
	{
		starttime = System.currentTimeMillis();
		int status = -1;
		short Length = 0;

		try
		{
			Length = socketInputStream.readShort();
			if (Length < 0)
				throw new IOException("Invalid length of label name: " + Length);
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_AddLabel" + "\t" + "Exception in reading the length of label name from the socket" , e);		
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_AddLabel", "Failed", starttime, endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		
		byte[] buf = new byte[Length];

		try
		{
			socketInputStream.readFully(buf, 0, Length);
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_AddLabel" + "\t" + "Exception in reading the label name from the socket" , e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_AddLabel", "Failed", starttime, endtime);
			cleanup();
			abruptTermination();
			throw e;
		}

		String Label = new String (buf, CVolumeMgr.SMSEncoding);
		Label =  SMSGeneral.getVolumeLabel(Label);

		try
		{
			Length = socketInputStream.readShort();
			if (Length < 0)
				throw new IOException("Invalid length of Path: " + Length);
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_AddLabel" + "\t" + "Exception in reading the length of Path from the socket" , e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_AddLabel", "Failed", starttime, endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		
		buf = new byte[Length];

		try
		{
			socketInputStream.readFully(buf, 0, Length);
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_AddLabel" + "\t" + "Exception in reading the label path from the socket" , e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_AddLabel", "Failed", starttime, endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		
		String Path = new String (buf, CVolumeMgr.SMSEncoding);

		buf = null;
		
		CVolumeMgr.setShowErrorDlg(false);

		try
		{	
			status = CVolumeMgr.addLabel(Label, Path, true, true,false, true);
		}
		catch (SMSException ignore)
		{
			status = 0;
		}
		
		try
		{
			if (status == 1)
			{
				socketOutputStream.writeInt(0);
			}		
			else
			{
				socketOutputStream.writeInt(-1);
			}	

			socketOutputStream.flush();
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_AddLabel" + "\t" + "Exception in final status to socket" , e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_AddLabel", "Failed", starttime, endtime);
			cleanup();
			abruptTermination();
			throw e;
		}

		if (!service)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");

		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_AddLabel", "Success", starttime, endtime);

		return;
	}
	
	public void SMS_GetServerIni()
		throws IOException
	{
		starttime = System.currentTimeMillis();
		int status = 0;
		String iniFile = CVolumeMgr.readSrvrIniFile();

		if (iniFile.equals("File_Not_Found") || iniFile.equals("Error_reading_file") || iniFile.equals("server.ini_blank"))
		{
			try
			{
				socketOutputStream.writeInt(-10032);
				socketOutputStream.flush();
			}
			catch (IOException e)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetServerIni" + "\t" + "Exception in writing the error status to socket" , e);
				cleanup();
				abruptTermination();
				throw e;
			}

			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_GetServerIni", "Failed", starttime, endtime);
			if (!service)
			{
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			}
			return;
		}

		try
		{
			socketOutputStream.writeInt(status);
			socketOutputStream.flush();
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetServerIni" + "\t" + "Exception in writing the status to socket" , e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_GetServerIni", "Failed", starttime, endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		
		byte[] buf = iniFile.getBytes(CVolumeMgr.SMSEncoding);
		short length = (short) buf.length;

		try
		{
			socketOutputStream.writeShort(length);
			socketOutputStream.flush();
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetServerIni" + "\t" + "Exception in writing the length of ini file to socket" , e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_GetServerIni", "Failed", starttime, endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		
		try
		{
			socketOutputStream.write(buf, 0, length);
			socketOutputStream.flush();
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetServerIni" + "\t" + "Exception in writing server.ini details to the socket" , e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_GetServerIni", "Failed", starttime, endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		
		if (!service)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_GetServerIni", "Success", starttime, endtime);

		return;
	}
	
	public void SMS_GetErrorInfo()
		throws IOException
	{
		starttime = System.currentTimeMillis();
		int Error = 0;

		try
		{
			Error = socketInputStream.readInt();
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetErrorInfo" + "\t" + "reading from socket not completed" , e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_GetErrorInfo", "Failed", starttime, endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		
		String Msg = GetSMSErrorText(Error);
		byte[] buffer = Msg.getBytes(CVolumeMgr.SMSEncoding);
		short len = (short) buffer.length;
		
		try
		{
			socketOutputStream.writeShort(len);
			socketOutputStream.flush();
			socketOutputStream.write(buffer, 0, len);
			socketOutputStream.flush();
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetErrorInfo" + "\t" + "writing to socket not completed" , e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_GetErrorInfo", "Failed", starttime, endtime);
			cleanup();
			abruptTermination();
			throw e;
		}

		if (!service)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");

		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_GetErrorInfo", "Success", starttime, endtime);

		return;
	}
	
	public int getTempFile(String fileName, int offset, int NoOfDataToSend, String filenm)
	{
		byte[] arrByte = null;
		int NoDataToRead = NoOfDataToSend;
		int TotalData = 0;
		RandomAccessFile hFile = null;
    	FileOutputStream fos;
		int actWrite=0;
		File tfile=new File(filenm);
		
		if (tfile.exists())
		{
		// a previous request may have created the temp file; if it already
		// holds data it is reused as it is.
			if (tfile.length() != 0)
				return 0;
		}

		try
		{
			hFile = new RandomAccessFile(fileName,"r");
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/getTempFile" + "\t" + "unable to open the file " + fileName , e);
			return -10100;
		}

		try
		{
			hFile.seek(offset);
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/getTempFile" + "\t" + "unable to seek to the offset specified " + fileName , e);
			try
			{
				hFile.close();
			}
			catch (IOException ignore)
			{
			}
			return -10100;
		}

		try
		{
			if (NoOfDataToSend < CVolumeMgr.ChunckSize)
				arrByte = new byte[NoOfDataToSend];
			else
				arrByte = new byte[CVolumeMgr.ChunckSize];
		}
		catch (Exception e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -10550 + "\t" + "clientThread/getTempFile" + "\t" + "unable to allocate memory " + fileName , e);
			try
			{
				hFile.close();
			}
			catch (IOException ignore)
			{
			}
			return -10550;
		}   
		
		try
		{
			fos = new FileOutputStream(tfile);
		} 
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/getTempFile" + "\t" + "unable to open the file " + fileName , e);
			try
			{
				hFile.close();
			}
			catch (IOException ignore)
			{
			}
			return -10151;
		}
	
		int sizeToRead=CVolumeMgr.ChunckSize;
		//This part should be a while loop which breaks when reached NoOfDataToSend
		while (NoDataToRead > 0)
		{
			//On the last iteration read only the data that is still left,
			//which may be less than the chunk size.
			if (CVolumeMgr.ChunckSize > NoDataToRead)
				sizeToRead=NoDataToRead;

			actWrite=0;
			
			try
			{
				actWrite=hFile.read(arrByte,0,sizeToRead);
				if (actWrite==-1)
				{
					CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15002 + "\t" + "clientThread/getTempFile" + "\t" + "unable to read data from the file " + fileName);
					break;
				}
				if (actWrite==0)
				{
					CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15003 + "\t" + "clientThread/getTempFile" + "\t" + "File Read returned 0 bytes " + fileName);
					continue;
				}
			}
			catch(IOException e)
			{ 
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/getTempFile" + "\t" + "IOException in reading data from the file " + fileName , e);
				break;
			}

			try
			{
				fos.write(arrByte,0,actWrite);
				fos.flush();

				NoDataToRead = NoDataToRead - actWrite;
				TotalData = TotalData + actWrite;
			}
			catch(IOException e)
			{
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -10152 + "\t" + "clientThread/getTempFile" + "\t" + "write to socket not completed " + fileName , e);
				break;
			} 
		}
		 
		if (TotalData != NoOfDataToSend)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -10548 + "\t" + "clientThread/getTempFile" + "\t" + "write to file not completed" + fileName);
			try
			{
				hFile.close();
			}
			catch(IOException ignore)
			{
			}
            
			try
			{
				fos.close();
			}
			catch(IOException ignore)
			{
			}
			hFile = null;
			fos = null;
			arrByte = null;
			return -10548;
		}
		try
		{
			hFile.close();
		}
		catch(IOException ignore)
		{
		}
		
		try
		{
			fos.close();
		}
		catch(IOException ignore)
		{
		}
		
		hFile = null;
		fos = null;
		arrByte = null;
		return 0;
	}
	
	public CSMSFileStruct getFileStruct()
		throws Exception
	{
		// get the file struct object
		CSMSFileStruct fileStruct = new CSMSFileStruct();
		
		try
		{
			fileStruct.ReceiveCSMSFileStruct(socketInputStream);
		}
		catch (IOException e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/getFileStruct" + "\t" + "IOException in reading the filestruct" , e);
			throw e;
		}
		catch (Exception e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/getFileStruct" + "\t" + "Exception in reading the filestruct" , e);
			throw e;
		}		
		catch (Error e)
		{
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/getFileStruct" + "\t" + "Error in reading the filestruct" , e);
			throw e;
		}		
		
		return fileStruct;
	}
	
	public String makeCacheFileName(String fileName, int pageno)
	{
		String userdir = System.getProperty("user.dir");
		String fileSep = System.getProperty("file.separator");
		String temdir = userdir + fileSep + "cache";
		String cacheFileName = fileName.substring(0, fileName.indexOf('.'));
		cacheFileName = cacheFileName.trim();
		cacheFileName += ("_" + pageno);
		cacheFileName += ".tif";
		String TmpFileName = temdir + fileSep + cacheFileName;

		return TmpFileName;
	}
	
	public String GetErrorText(int errID)
	{
		switch (errID)
		{
		case -1000:
			return "Unknown Error.";
		case 2:
			return "The specified Image File was not found.";
		case 3:
			return "The Directory path was not found.";
		case -10001:
			return "System is out of memory. Please close some of the running applications and retry the operation.";
		case -10030:
			return "Media not mounted.";
		case -10031:
			return "Mount the media in Acme SMS manually.";
		case -10032:
			return "Configuration File Open Error.";
		case -10033:
			return "Media not found in SMS.";
		case -10006:
			return "Media is offline or not present. Please mount the media manually in the desired storage device.";
		case -10009:
			return "Unable to get function pointers.";
		case -10038:
		case -1:
			return "Operation failed invalid parameter from client side.";
		case -10100:
			return "Invalid Connection Handle, Connection Closed/Invalid";
		case -10153:
			return "Operation failed invalid parameter from client side.";
		case -10154:
			return "Net Connection has been reset/closed by the peer or Net is Down";
		case -10155:
			return "The same path is specified for the Move/Copy operation";
		case -10156:
			return "The file already exists at the destination.";
		case -10547:
			return "Write to peer socket failed.";
		case -10548:
			return "Writing not completed. Please check if the disk is full";
		case -10549:
			return "The called procedure is not implemented";
		case -10550:
			return "Memory allocation failed.";
		default:
			return "Error message not available.";
		}
	}

	public String GetSMSErrorText(int error)
	{
		String errror;
		if (error > 10000 && error < 10100)
			errror = "Socket Error";
		else if (error == 0)
			errror = "This System Error Message is not available";
		else
			errror = "NSMS Error : " + GetErrorText(error);
	
		return errror;
	}
}
