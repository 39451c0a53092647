import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 * Client connection handler: answers file size requests and reads or writes
 * site recovery files over the client socket, logging each outcome.
 */
class clientThread extends Thread implements SMSConst
{
	
	DataOutputStream socketOutputStream = null;
	DataInputStream socketInputStream = null;
	String IPPortComb=null;
	long starttime;
	long endtime;
	short remotePort = 0;
	String remoteIPAddress = null;
	boolean service=false;
	Singleton SingletonObj=Singleton.getSingletonObject();
	
	
	public void SMS_GetFileSize() throws Exception
	{
	    starttime = System.currentTimeMillis();
		boolean ErrorOccured=false;
		int len;

			CSMSFileStruct fileStruct = null;
			try
			{
				fileStruct = getFileStruct();
			}
			catch (IOException e)
			{
				cleanup();
				abruptTermination();
				throw e;
			}
			
			if(fileStruct == null)
			{
				CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-10153)+"\t"+"clientThread/SMS_GetFileSize"+"\t"+"file struct equals null");
				try
				{
					socketOutputStream.writeInt(-10153);
					socketOutputStream.flush();
				}
				catch (IOException e)
				{
					CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_GetFileSize"+"\t"+"Exception in writing to socket",e);
					cleanup();
					abruptTermination();
					throw e;
				}
				endtime = System.currentTimeMillis();
				CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetFileSize","Failed",starttime,endtime);
				if(!service)
				{
					SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
				}
				return;
			}
			else
			{

				String exceptionInfo = "File Struct Volume Name: "+fileStruct.m_sVolName+
					" File Name: "+fileStruct.m_sFileName+" Offset: "+fileStruct.m_nOffset+" size :"+fileStruct.m_nSize;
				fileStruct.m_sVolName = SMSGeneral.getVolumeLabel(fileStruct.m_sVolName);

				String fileSeparator = System.getProperty("file.separator");
				SMSString smsPath = new SMSString();
				int smsRetVal = CVolumeMgr.getPathForLabel(fileStruct.m_sVolName, smsPath);
				if(smsRetVal != 0)
				{
					CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+smsRetVal+"\t"+"clientThread/SMS_GetFileSize"+"\t"+"Error in getting the SMS Path"+exceptionInfo);
					try
					{
						socketOutputStream.writeInt(smsRetVal);
						socketOutputStream.flush();
					}
					catch(IOException e)
					{
						CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_GetFileSize"+"\t"+"Exception in writing to socket"+exceptionInfo,e);
						cleanup();
						abruptTermination();
						throw e;
					}
					endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetFileSize","Failed",starttime,endtime);
					if(!service)
					{
						SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
					}
					return;
				}
				else
				{
					String strDestPath=smsPath.getValue().trim();
					strDestPath = strDestPath+fileSeparator;
					String strFullPath = strDestPath+fileStruct.m_sFileName.trim();
					File myFile = new File(strFullPath);
					if(!myFile.exists())
					{
						// A missing parent (or no parent at all) counts as a missing directory
						boolean parentStatus = false;
						String parentName = myFile.getParent();
						if(parentName != null)
							parentStatus = (new File(parentName)).isDirectory();
						
						if(!parentStatus)
						{
							CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-10100)+"\t"+"clientThread/SMS_GetFileSize"+"\t"+"Specified Directory ("+strFullPath+") does not exist"+exceptionInfo);
							ErrorOccured = true;
						}
						else
						{
							CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-10100)+"\t"+"clientThread/SMS_GetFileSize"+"\t"+"Specified File ("+strFullPath+") does not exist"+exceptionInfo);
							ErrorOccured = false;
						}
						try
						{
							// 3: directory missing, 2: file missing
							if(ErrorOccured)
								socketOutputStream.writeInt(3);
							else
								socketOutputStream.writeInt(2);
							socketOutputStream.flush();
						}
						catch (IOException e)
						{
							CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_GetFileSize"+"\t"+"Exception in writing error status to socket"+exceptionInfo,e);
							cleanup();
							abruptTermination();
							throw e;
						}
						endtime = System.currentTimeMillis();
						CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetFileSize","Failed",starttime,endtime);
						if(!service)
						{
							SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
						}
						return;
					}
					else
					{
							
						try
						{
							socketOutputStream.writeInt(0);
							socketOutputStream.flush();
						}
						catch (IOException e)
						{
							CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_GetFileSize"+"\t"+"Exception in writing present status to socket"+exceptionInfo,e);
                            endtime = System.currentTimeMillis();
					        CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetFileSize","Failed",starttime,endtime);
							cleanup();
							abruptTermination();
							throw e;
						}
								
						len = (int) myFile.length();
						try
						{
							socketOutputStream.writeInt(len);
							socketOutputStream.flush();
						}
						catch (IOException e)
						{
							CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_GetFileSize"+"\t"+"Exception in writing the length to socket"+exceptionInfo,e);
                            endtime = System.currentTimeMillis();
					        CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetFileSize","Failed",starttime,endtime);
							cleanup();
							abruptTermination();
							throw e;
						}
					}
				}
				
				if(!service)
				{
                    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
				}
				endtime = System.currentTimeMillis();
				CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetFileSize","Success",starttime,endtime);
			}

    }


   
	public void SMS_SetSiteRecoveryInfo() throws IOException
	{
	    starttime = System.currentTimeMillis();
		short length = 0;
		byte byteName[] = null;
		byte byteFileData[] = null;
		
	        try
	  	    {
            		length = socketInputStream.readShort();
	  	    }
	  	catch (IOException e)
	  	    {
            		CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_SetSiteRecoveryInfo"+"\t"+"Exception in reading the length of file name from the socket",e);
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_SetSiteRecoveryInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		    }
		System.out.println("lenOfFileName :"+length);
	  	    byteName = new byte[length];
		    
		    try
		    {
	        	socketInputStream.readFully(byteName,0,length);
	  	    }
	  	catch (IOException e)
	  	    {
            		CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_SetSiteRecoveryInfo"+"\t"+"Exception in reading the file name from the socket",e);
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_SetSiteRecoveryInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		    }
	        String strFile = new String(byteName,CVolumeMgr.SMSEncoding);
		System.out.println("fileName :"+strFile);

    		try
  	    	{
            		length = socketInputStream.readShort();
			System.out.println("lenOfFileData :"+length);	
	  	    }
	  	catch (IOException e)
	  	    {
            		CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_SetSiteRecoveryInfo"+"\t"+"Exception in reading the length of file data from the socket",e);
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_SetSiteRecoveryInfo","Failed",starttime,endtime);

			cleanup();
			abruptTermination();
			throw e;
		    }
		System.out.println("lenOfFileData :"+length);
	  	    byteFileData = new byte[length];
			
			try
			{
        		socketInputStream.readFully(byteFileData,0,length);
	  	    }
                catch (IOException e)
                {
                	CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_SetSiteRecoveryInfo"+"\t"+"Exception in reading the file data from the socket",e);
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_SetSiteRecoveryInfo","Failed",starttime,endtime);

	           	cleanup();
			abruptTermination();
			throw e;
			}

                String strFileData=new String(byteFileData,CVolumeMgr.SMSEncoding);
		System.out.println("FileData :"+strFileData);
	   
	      		File myFile = new File(new String(strFile));
	  	/* An existing file is removed before the new data is written */
	  	if(myFile.exists() && !myFile.delete())
	  	{
	  		CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-10548)+"\t"+"clientThread/SMS_SetSiteRecoveryInfo"+"\t"+"Error in deleting the existing reg file");
	  		try
	  		{
	  			socketOutputStream.writeInt(-10548);
				socketOutputStream.flush();
	  		}
                catch (IOException e)
                {
                	CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_SetSiteRecoveryInfo"+"\t"+"Exception in writing error status to socket",e);
			cleanup();
			abruptTermination();
			throw e;
 				}
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_SetSiteRecoveryInfo","Failed",starttime,endtime);
	  		if(!service)
                    {
                    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
			}
	  		return;
	  	}
        	FileOutputStream fos = null;
	    		try
	    		{
	    			fos = new FileOutputStream(myFile);
			System.out.println("rec file data in set :"+new String(byteFileData)+":");
                		fos.write(byteFileData,0,length);
		    		fos.flush();
				fos.close();
	    		}

                catch (IOException e)
                {
                	CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_SetSiteRecoveryInfo"+"\t"+"Exception in writing to the reg file",e);
			try
			{
                if(fos != null)
                    fos.close();
			}
			catch (IOException ioe)
            {
			}
				try
				{
					socketOutputStream.writeInt(-10548);
				socketOutputStream.flush();
				}
                    catch (IOException ioe)
                    {
                    	CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_SetSiteRecoveryInfo"+"\t"+"Exception in writing error status to socket",ioe);
					cleanup();
					abruptTermination();
					throw ioe;
    				}
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_SetSiteRecoveryInfo","Failed",starttime,endtime);
				if(!service)
                {
                    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
                }
	    			return;
	    		}
	    		
			try
             	{
		
			socketOutputStream.writeInt(0);
			socketOutputStream.flush();

             	}
                catch (IOException e)
                {
                    CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_SetSiteRecoveryInfo"+"\t"+"Exception in final status to socket",e);
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_SetSiteRecoveryInfo","Failed",starttime,endtime);
                   cleanup();
					abruptTermination();
					throw e;
					}	
		        if(!service)
                {
                    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
                }
	                endtime = System.currentTimeMillis();
	                CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_SetSiteRecoveryInfo","Success",starttime,endtime);
				return;
    }


	
    public void SMS_GetSiteRecoveryInfo() throws IOException
    {
	    starttime = System.currentTimeMillis();
		short length = 0;
		byte byteName[] = null;
		
        	try
  	    	{
            		length = socketInputStream.readShort();
				System.out.println("lenOfFileName :"+length);	
	  	    }
	  	catch (IOException e)
	  	    {
            		CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_GetSiteRecoveryInfo"+"\t"+"Exception in reading the length of file name from the socket",e);
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetSiteRecoveryInfo","Failed",starttime,endtime);

			cleanup();
			abruptTermination();
			throw e;
		    }
	  	    byteName = new byte[length];
		    
		    try
		    {
	        	socketInputStream.readFully(byteName,0,length);
	  	    }
	  	catch (IOException e)
	  	    { 
            		CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_GetSiteRecoveryInfo"+"\t"+"Exception in reading the file name from the socket",e);
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetSiteRecoveryInfo","Failed",starttime,endtime);

			cleanup();
			abruptTermination();
			throw e;
		    }
	    		
			
		String strFile = new String(byteName,CVolumeMgr.SMSEncoding);
System.out.println("fileName :"+strFile);

	    	File myFile = new File(new String(strFile));
	    	int fileLength = (int)myFile.length();
		System.out.println("fileName length read:"+fileLength+":");
        	byte fileData[] = null;
		    
		if(!myFile.exists() || fileLength == 0)
		{

			String path1 = myFile.getParent();
			boolean pathExists = true;
			if(path1 != null)
			{
				pathExists = (new File(path1)).isDirectory();
				if(!pathExists)
				{
        CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-10100)+"\t"+"clientThread/SMS_GetSiteRecoveryInfo"+"\t"+"Specified Directory ("+strFile+") does not exist :"+strFile);
                    pathExists = true;
				}
				else
				{
        CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-10100)+"\t"+"clientThread/SMS_GetSiteRecoveryInfo"+"\t"+"The specified reg file ("+strFile+") does not exist :"+strFile);
				    pathExists = false;
				}
			}
			else
			{
            CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-10100)+"\t"+"clientThread/SMS_GetSiteRecoveryInfo"+"\t"+"Specified Directory ("+strFile+") does not exist :"+strFile);
				pathExists = true;
			} 
			
			try
			{
				// 3: directory missing, 2: file missing or empty
				if(pathExists)
			socketOutputStream.writeInt(3);
				else
			socketOutputStream.writeInt(2);
			socketOutputStream.flush();

			}
                	catch (IOException e)
                	{
            		        CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_GetSiteRecoveryInfo"+"\t"+"Exception in sending the error status to socket",e);
			       cleanup();
					abruptTermination();
					throw e;
    				}
				endtime = System.currentTimeMillis();
                CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetSiteRecoveryInfo","Failed",starttime,endtime);
	    			if(!service){
                    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
                }
	    		return; 
		}
		fileData = new byte[fileLength];
	 	FileInputStream fis = null;
	 	try
		{
        	    	fis = new FileInputStream(myFile);
                	int bytesRead = fis.read(fileData,0,fileLength);
				System.out.println("bytesread :"+bytesRead+":");

		}
               	catch (IOException e)
               	{
                    CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_GetSiteRecoveryInfo"+"\t"+"Exception in reading from the reg file",e);
		try
		{
	            	if(fis != null)
	            		fis.close();
		}
               	catch (IOException ioe)
               	{
            		}
		try
                	{
				socketOutputStream.writeInt(-1000);
			socketOutputStream.flush();

		}
               	catch (IOException ioe)
               	{
                   CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_GetSiteRecoveryInfo"+"\t"+"Exception in writing error status to socket",ioe);
			cleanup();
			abruptTermination();
			throw ioe;
   		}
			endtime = System.currentTimeMillis();
            CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetSiteRecoveryInfo","Failed",starttime,endtime);
		if(!service)
        {
            SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
        }
		return;
		}

		try
                        {
				fis.close();
                        }
		catch (IOException e)
               		{
                    CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_GetSiteRecoveryInfo"+"\t"+"Exception in closing the reg file",e);
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetSiteRecoveryInfo","Failed",starttime,endtime);
			}
			try
        	{
			socketOutputStream.writeInt(0);
		socketOutputStream.flush();

		}
        	catch (IOException e)
       		{
            		CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_GetSiteRecoveryInfo"+"\t"+"Exception in closing the reg file",e);
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetSiteRecoveryInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
    		}
		try
                	{
		socketOutputStream.writeShort(fileLength);
			socketOutputStream.flush();

		}
        	catch (IOException e)
          	{
            		CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_GetSiteRecoveryInfo"+"\t"+"Exception in writing reg file length to socket",e);
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetSiteRecoveryInfo","Failed",starttime,endtime);

			cleanup();
			abruptTermination();
			throw e;
   		}
		try
                	{
				System.out.println("reg file data to be sent:"+new String(fileData)+":");
				System.out.println("byte array length:"+fileData.length+":");
				socketOutputStream.write(fileData,0,fileLength);
				socketOutputStream.flush();

		}
        	catch (IOException e)
          	{
            		CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_GetSiteRecoveryInfo"+"\t"+"Exception in writing reg file data to socket",e);
                    endtime = System.currentTimeMillis();
                    CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetSiteRecoveryInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
   		}
		if(!service)
        {
            SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
        }
		endtime = System.currentTimeMillis();
        CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetSiteRecoveryInfo","Success",starttime,endtime);
		return;
   }



}
