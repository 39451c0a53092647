import com.newgen.niplj.fileformat.Tif6;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

class clientThread extends Thread implements SMSConst
{
	DataOutputStream socketOutputStream = null;
	DataInputStream socketInputStream = null;
	String IPPortComb=null;
	long starttime, endtime;

	short remotePort=0;
	String remoteIPAddress=null;
	boolean service = false;

	Singleton SingletonObj = Singleton.getSingletonObject();

	/**
	* SMS_FetchPageRange gets a CSMSFileStruct, the starting page no and the ending page no
	* from the client, fetches the pages of the desired range from the file and sends them
	* back to the client.
	* @throws IOException
	* @throws Exception
	*/

	public void SMS_FetchPageRange() throws IOException,Exception{
					starttime = System.currentTimeMillis();
					CSMSFileStruct fs = null;
					Tif6 tif6 = null;
					ByteArrayOutputStream b = null;
					String sVol = null;
					short nStartPage=0,nEndPage=0;
					int nRetError1,nRetError2,nReplyError1=0,nRetError3=0,nRetError4=0;
					int nRetError5=0;
					String sFilePath = null,sSourceFilePath = null;
					String sDestFilePath = null;
					String sFileHash = null;
					String sCurDir = System.getProperty("user.dir");
					long lSystemTime = System.currentTimeMillis();
					nRetError1 = 0;
					nRetError2 = 0;
					nReplyError1 = 0;
					nRetError3 = 0;
					nRetError4 = 0;
					nRetError5= 0;
					sSourceFilePath = new String(sCurDir + "\\retrieveSrcPage" +(new Random(lSystemTime)).nextInt()+ ".tif");
					sDestFilePath = new String(sCurDir + "\\retrieveDestPage" + (new Random(lSystemTime)).nextInt()+".tif" );
					try{
						fs = getFileStruct();
					}catch(IOException ioe){
						cleanup();
					abruptTermination();
					throw ioe;
					}
					if(fs==null){
						CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-10153)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"file struct equals null");
						nRetError1 = -10153;
						endtime = System.currentTimeMillis();
						CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
					}
					try{
						nStartPage = socketInputStream.readShort();
					}catch(IOException iox){
						CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in reading the Start page No. from the socket",iox);
						endtime = System.currentTimeMillis();
						CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
					cleanup();
					abruptTermination();
					throw iox;
					}
					try{
						nEndPage = socketInputStream.readShort();
					}catch(IOException iox){
						CVolumeMgr.SmsErrorLog.error(IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in reading the End page No. from the socket",iox);
						endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
					cleanup();
					abruptTermination();
					throw iox;
					}
					String sFileStruct = "File Struct Volume Name: "+fs.m_sVolName +
					" File Name: "+fs.m_sFileName + " Offset: "+
					fs.m_nOffset + " size :"+fs.m_nSize;
					fs.m_sVolName = SMSGeneral.getVolumeLabel(fs.m_sVolName);
					String sep = System.getProperty("file.separator");
					SMSString sFilePathSMS = new SMSString();
					nRetError2 = CVolumeMgr.getPathForLabel(fs.m_sVolName,sFilePathSMS);
					if(nRetError2 !=0){
						CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError2)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Error in getting the SMS Path"+sFileStruct);
						endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
					}
					String sFilePathNew = (sFilePathSMS.getValue()).trim() + sep;
					sFilePath = sFilePathNew + ((fs.m_sFileName).trim());
					File fileObj = null;
					fileObj = new File(sFilePath);
					if(!isWithinFolder(sFilePathNew, fileObj) || !fileObj.exists()){
						CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Error in accessing File ("+sFilePath+"). "+sFileStruct);
						String sParent = fileObj.getParent();
						if(sParent!=null){
							File fileObj1 = null;
							fileObj1 = new File(sParent);
							if(!fileObj1.isDirectory()){
								CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-10100)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Error in opening the file. Directory ("+sFilePath+") does not exist "+sFileStruct);
						nRetError3 = 1;
							}else{
								CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-10100)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Error in opening the file. File ("+sFilePath+") does not exist "+sFileStruct);
							}
						}else{
							CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-10100)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Error in opening the file. Directory ("+sFilePath+") does not exist "+sFileStruct);
							nRetError3 = 1;
						}
						try{
							// 3: directory missing, 2: file missing
							if(nRetError3 !=0){
								socketOutputStream.writeInt(3);
							}else{
								socketOutputStream.writeInt(2);
							}
							socketOutputStream.flush();
						}catch(IOException iox){
							CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in writing to socket"+sFileStruct,iox);
							cleanup();
							abruptTermination();
							throw iox;
						}
						endtime = System.currentTimeMillis();
						CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
						if(!service){
							SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
						}
						return;
					}
					b = new ByteArrayOutputStream();
					for(short i = nStartPage ; i<= nEndPage;i++){
						try{
							Tif6.retrieveISPage(sFilePath,fs.m_nOffset,i,b);
						}catch(IOException ioe){
							CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-1000)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in fetching the page."+ioe.getMessage()+" : "+sFileStruct,ioe);
							int nFetchError = -1000;
							endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
							if(nRetError1!=0)
								socketOutputStream.writeInt(nRetError1);
							else if(nRetError2!=0)
								socketOutputStream.writeInt(nRetError2);
							else
								socketOutputStream.writeInt(nFetchError);
							socketOutputStream.flush();
							if(!service){
								SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
							}
							return;
						}catch(IllegalAccessException iae){
				    				CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-1000)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in fetching the page."+iae.getMessage()+" : "+sFileStruct,iae);
							int nFetchError = -1000;
							endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
							if(nRetError1!=0)
								socketOutputStream.writeInt(nRetError1);
							else if(nRetError2!=0)
								socketOutputStream.writeInt(nRetError2);
							else
								socketOutputStream.writeInt(nFetchError);
							socketOutputStream.flush();
							if(!service){
								SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
							}
							return;
						}catch(Exception e){
				    				CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-1000)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in fetching the page."+e.getMessage()+" : "+sFileStruct,e);
							int nFetchError = -1000;
							endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
							if(nRetError1!=0)
								socketOutputStream.writeInt(nRetError1);
							else if(nRetError2!=0)
								socketOutputStream.writeInt(nRetError2);
							else
								socketOutputStream.writeInt(nFetchError);
							socketOutputStream.flush();
							if(!service){
								SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
							}
							return;
				    				}
				    				try{
							// the first page becomes the destination file, later pages are appended to it
							if(i == nStartPage){
								FileOutputStream fileout = new FileOutputStream(sDestFilePath);
								fileout.write(b.toByteArray());
								b.reset();
								fileout.close();
							}else{
								FileOutputStream fileout = new FileOutputStream(sSourceFilePath);
								fileout.write(b.toByteArray());
								b.reset();
								fileout.close();
			     						try{
			     							Tif6.appendTif6IntoTif6(sSourceFilePath,sDestFilePath);
			     						}catch(IOException ioe){
			     				    				CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-1000)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in Appending the page."+ioe.getMessage()+" : "+sFileStruct,ioe);
			    				    			int nFetchError = -1000;
			    				    			endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    			if(!SMSGeneral.deleteFile(sSourceFilePath)){
			    				    			CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Source file specified ::::" + sSourceFilePath+sFileStruct);
										endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    			}
			    				    			if(!SMSGeneral.deleteFile(sDestFilePath)){
			    				    			CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Destination file specified ::::" + sDestFilePath+sFileStruct);
										endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    			}
										if(nRetError1!=0)
											socketOutputStream.writeInt(nRetError1);
										else if(nRetError2!=0)
											socketOutputStream.writeInt(nRetError2);
										else
											socketOutputStream.writeInt(nFetchError);
										socketOutputStream.flush();
										if(!service){
											SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
										}
			    				    		return;
			     						}catch(IllegalAccessException iae){
			     				    				CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-1000)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in Appending the page."+iae.getMessage()+" : "+sFileStruct,iae);
			    				    			int nFetchError = -1000;
			    				    			endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    			if(!SMSGeneral.deleteFile(sSourceFilePath)){
			    				    			CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Source file specified"+sFileStruct);
										endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    			}
			    				    			if(!SMSGeneral.deleteFile(sDestFilePath)){
			    				    			CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Destination file specified"+sFileStruct);
										endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    			}
										if(nRetError1!=0)
											socketOutputStream.writeInt(nRetError1);
										else if(nRetError2!=0)
											socketOutputStream.writeInt(nRetError2);
										else
											socketOutputStream.writeInt(nFetchError);
										socketOutputStream.flush();
										if(!service){
											SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
										}
			    				    		return;
			     						}catch(Exception e){
			     				    				CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-1000)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in Appending the page."+e.getMessage()+" : "+sFileStruct,e);
			    				    			int nFetchError = -1000;
			    				    			endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    			if(!SMSGeneral.deleteFile(sSourceFilePath)){
			    				    			CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Source file specified"+sFileStruct);
										endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    			}
			    				    			if(!SMSGeneral.deleteFile(sDestFilePath)){
			    				    			CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Destination file specified"+sFileStruct);
										endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    			}
										if(nRetError1!=0)
											socketOutputStream.writeInt(nRetError1);
										else if(nRetError2!=0)
											socketOutputStream.writeInt(nRetError2);
										else
											socketOutputStream.writeInt(nFetchError);
										socketOutputStream.flush();
										if(!service){
											SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
										}
			    				    		return;
				     					}
							}
						}catch(IOException ioex){
				    				CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-1000)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in writting to FileOutPutStream."+ioex.getMessage()+" : "+sFileStruct,ioex);
			    				    	int nFetchError = -1000;
			    				    	endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    	if(!SMSGeneral.deleteFile(sDestFilePath)){
			    				    	CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Destination file specified"+sFileStruct);
										endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    	}
			    				    	if(nRetError1!=0)
										socketOutputStream.writeInt(nRetError1);
									else if(nRetError2!=0)
										socketOutputStream.writeInt(nRetError2);
									else
										socketOutputStream.writeInt(nFetchError);
			    				    	socketOutputStream.flush();
							if(!service){
								SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
							}
			    				    	return;
						}catch(Exception e){
				    				CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-1000)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in writting to FileOutPutStream."+e.getMessage()+" : "+sFileStruct,e);
			    				    	int nFetchError = -1000;
			    				    	endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    	if(!SMSGeneral.deleteFile(sDestFilePath)){
			    				    	CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Destination file specified"+sFileStruct);
										endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    	}
			    				    	if(nRetError1!=0)
										socketOutputStream.writeInt(nRetError1);
									else if(nRetError2!=0)
										socketOutputStream.writeInt(nRetError2);
									else
										socketOutputStream.writeInt(nFetchError);
			    				    	socketOutputStream.flush();
							if(!service){
								SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
							}
			    				    	return;
					}
				}
					try{
						FileInputStream xfile = new FileInputStream(new File(sDestFilePath));
						int i = 0;
						while((i = xfile.read())!=-1){
							b.write(i);
						}
						xfile.close();
				}catch(java.io.IOException iox){
					CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-1000)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in reading from FileInPutStream."+iox.getMessage()+" : "+sFileStruct,iox);
					nRetError3 = -1000;
					endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
				}catch(Exception gex){
					CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-1000)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"reading from FileInPutStream."+gex.getMessage()+" : "+sFileStruct,gex);
					nRetError3 = -1000;
					endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
				}
				try{
					if(nRetError1 == 0 && nRetError2 == 0&&nRetError3 == 0){
						socketOutputStream.writeInt(nRetError1);
					}else if(nRetError1!=0)
						socketOutputStream.writeInt(nRetError1);
					else if(nRetError2!=0)
						socketOutputStream.writeInt(nRetError2);
					else
						socketOutputStream.writeInt(nRetError3);
					socketOutputStream.flush();
					if(nRetError1!=0||nRetError2!=0||nRetError3!=0){
						if(nRetError3 == 0){
							if(!SMSGeneral.deleteFile(sSourceFilePath)){
							CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Source file specified"+sFileStruct);
							endtime = System.currentTimeMillis();
							CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
				    			}
						}
						if(nRetError3 == 0){
							if(!SMSGeneral.deleteFile(sDestFilePath)){
							CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Destination file specified"+sFileStruct);
							endtime = System.currentTimeMillis();
							CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
					    	    	}
						}
		    				    	try{
		    				    		b.close();
		    				    	}catch(IOException iox){
		    				    	}
							if(!service){
								SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
							}
			    				    	return;
					}
		    				}catch(IOException iox){
						CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in writing status to socket"+sFileStruct,iox);
						endtime = System.currentTimeMillis();
				CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
						if(nRetError3 == 0){
							if(!SMSGeneral.deleteFile(sSourceFilePath)){
		    				    			CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Source file specified"+sFileStruct);
								endtime = System.currentTimeMillis();
								CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    }
						}
						if(nRetError3 == 0){
							if(!SMSGeneral.deleteFile(sDestFilePath)){
		    				    			CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Destination file specified"+sFileStruct);
								endtime = System.currentTimeMillis();
								CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    }
						}
					cleanup();
					try{
						b.close();
					}catch(IOException iox1){
					}
					abruptTermination();
					throw iox;
					}
					try{
						socketOutputStream.writeInt(b.size());
					socketOutputStream.flush();
					}catch(IOException iox){
						CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-15001)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"Exception in writing Total pagesize to socket",iox);
						endtime = System.currentTimeMillis();
						CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
						if(nRetError3 == 0){
							if(!SMSGeneral.deleteFile(sSourceFilePath)){
		    								CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Source file specified"+sFileStruct);
									endtime = System.currentTimeMillis();
									CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    	}
						}
						if(nRetError3 == 0){
							if(!SMSGeneral.deleteFile(sDestFilePath)){
		    				    				CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Destination file specified"+sFileStruct);
									endtime = System.currentTimeMillis();
									CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    }
						}
						cleanup();
						try{
							b.close();
						}catch(IOException iox1){
						}
						abruptTermination();
						throw iox;
					}
					try{
						socketOutputStream.write(b.toByteArray(),0,b.size());
					socketOutputStream.flush();
					}catch(IOException iox){
						CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-10152)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"write to socket not completed",iox);
						endtime = System.currentTimeMillis();
						CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
						if(nRetError3 == 0){
						if(!SMSGeneral.deleteFile(sSourceFilePath)){
		    			CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Source file specified"+sFileStruct);
					endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    	}
						}
						if(nRetError3 == 0){
							if(!SMSGeneral.deleteFile(sDestFilePath)){
		    				    CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Destination file specified"+sFileStruct+"\t"+""+IPPortComb);
								endtime = System.currentTimeMillis();
								CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    }
						}
						cleanup();
						try{
							b.close();
						}catch(IOException iox1){
						}
						abruptTermination();
						throw iox;
					}catch(Exception iox){
						CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(-10152)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"write to socket not completed"+"\t"+""+IPPortComb,iox);
						endtime = System.currentTimeMillis();
						CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
						if(nRetError3 == 0){
							if(!SMSGeneral.deleteFile(sSourceFilePath)){
		    								CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Source file specified"+sFileStruct);
									endtime = System.currentTimeMillis();
									CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    }
						}
						if(nRetError3 == 0){
								if(!SMSGeneral.deleteFile(sDestFilePath)){
		    				    				CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Destination file specified"+sFileStruct);
									endtime = System.currentTimeMillis();
									CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    				    	}
						}
						cleanup();
						try{
							b.close();
						}catch(Exception iox1){
						}
						abruptTermination();
						throw iox;
					}
		    			try{
		    				b.close();
		    			}catch(IOException iox){
		    			}
		    			if(!service){
		    				SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
		    			}
	    				endtime = System.currentTimeMillis();
					if(nRetError3 == 0){
						if(!SMSGeneral.deleteFile(sSourceFilePath)){
		    			CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Source file specified"+sFileStruct);
					endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    	}
					}if(nRetError3 == 0){
						if(!SMSGeneral.deleteFile(sDestFilePath)){
		    			CVolumeMgr.SmsErrorLog.error(this.IPPortComb+"\t"+(nRetError1)+"\t"+"clientThread/SMS_FetchPageRange"+"\t"+"failed to delete Destination file specified"+sFileStruct);
					endtime = System.currentTimeMillis();
					CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Failed",starttime,endtime);
			    	}
					}
		    			CVolumeMgr.insertIntosmsLog(this.IPPortComb,"clientThread/SMS_FetchPageRange","Success",starttime,endtime);
	}

	private static boolean isWithinFolder(String sBase, File file){
		try{
			String sBaseCanon = new File(sBase.length() == 0 ? "." : sBase).getCanonicalPath();
			if(!sBaseCanon.endsWith(File.separator)){
				sBaseCanon = sBaseCanon + File.separator;
			}
			return file.getCanonicalPath().startsWith(sBaseCanon);
		}catch(IOException ioe){
			return false;
		}
	}

}
