/*
 * Serves one move-file request on a client connection and answers with a single int status on the
 * socket. SMS_MoveFile reads a source and a destination file struct and turns each volume name
 * into a directory path. It checks that both files stay inside their volumes, spots when both
 * volumes share one directory, and refuses to overwrite in open mode 8. It then either uploads the
 * source with an HTTP PUT when CVolumeMgr.ISHCAP is set, or copies it in chunks and deletes the
 * source unless the mode is 8. Every exit logs timing through insertIntosmsLog and, unless service
 * is set, marks the connection Idle; a failed socket write instead calls cleanup and
 * abruptTermination and rethrows.
 */
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.FileRequestEntity;
import org.apache.commons.httpclient.methods.PutMethod;

/**
 * Per-connection worker; the fields below are shared by every exit path of SMS_MoveFile to report
 * status, log and update the connection model.
 */
class clientThread extends Thread implements SMSConst
{
	/**
	 * Every outcome is written here as one int: 0 for success, 2 or 3 for a missing source or
	 * destination, negative codes for other failures.
	 */
	DataOutputStream socketOutputStream=null;
	/**
	 * Prefixed to every error and smsLog line so entries can be tied to this connection.
	 */
	String IPPortComb=null;
	/**
	 * Set on entry to SMS_MoveFile and paired with endtime in every insertIntosmsLog call.
	 */
	long starttime;
	long endtime;
	/**
	 * remotePort and remoteIPAddress together are the key passed to modifyStatusInConModel.
	 */
	short remotePort=0;
	String remoteIPAddress = null;
	/**
	 * When true, the Idle status update is skipped on every exit.
	 */
	boolean service=false;

  /**
   * Shared object whose connection model is switched back to Idle after each request when service
   * is false.
   */
  Singleton SingletonObj=Singleton.getSingletonObject();


	/**
	 * Any return means a status was sent or an error was logged; a thrown exception means the
	 * connection was ended through cleanup and abruptTermination.
	 */
	public void SMS_MoveFile() throws Exception{

		int ErrorCode=0;
		// Taken first so every logged duration, success or failure, covers the whole request.
		starttime=System.currentTimeMillis();
		String FuncName="clientThread/SMS_MoveFile";
		// One shared marker file name, created in the source directory and then looked for in the
		// destination directory.
		String tmpSMSFileName=CVolumeMgr.tmpSMSFileName;
		String separator= null;
		String srcPath=null;
		String destPath=null;
		String srcTmpPath=null;
		String srcDir = null;
		SMSString smsPath=null;
		String destTmpPath=null;
		String destDir=null;
		RandomAccessFile destRaf=null;
		RandomAccessFile srcRaf=null;
		boolean delSucc = true;
		String sTmpBuf=null;
		String StrErrMsg=null;
		CSMSFileStruct tmpfileStruct=null;
		CSMSFileStruct destfileStruct=null;

			//read the source and destination file structs

			try{
				// The first struct read is treated as the source and the second as the
				// destination, so the read order must match what the client sends. A read failure
				// ends the connection without sending a status.
				tmpfileStruct=getFileStruct();
			}catch (IOException e){
				cleanup();
				abruptTermination();
				throw e;
			}
			// A missing source struct is answered with -10153, and the request ends without
			// touching any file.
			if(tmpfileStruct==null){
				sTmpBuf=IPPortComb+"\t"+(-10153)+"\t"+FuncName+"\t"+"src File struct equals null";
				CVolumeMgr.SmsErrorLog.error(sTmpBuf);
				try{
					socketOutputStream.writeInt(-10153);
					socketOutputStream.flush();
				}catch (IOException e){
					StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"Exception in writing to socket";
					CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
					cleanup();
					abruptTermination();
					throw e;
				}
				endtime=System.currentTimeMillis();
				CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
				if(!service){
				    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
			    }
				return;
			}

			try{
				// Read only after the source struct has passed its null check.
				destfileStruct=getFileStruct();
			}catch (IOException e){
				cleanup();
				abruptTermination();
				throw e;
			}
			// Same handling as a missing source struct, with the same code -10153.
			if(destfileStruct==null){
				sTmpBuf=IPPortComb+"\t"+(-10153)+"\t"+FuncName+"\t"+"dest File struct equals null";
				CVolumeMgr.SmsErrorLog.error(sTmpBuf);
				try{
					socketOutputStream.writeInt(-10153);
					socketOutputStream.flush();
				}catch (IOException e){
					StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"Exception in writing to socket";
					CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
					cleanup();
					abruptTermination();
					throw e;
				}
				endtime=System.currentTimeMillis();
				CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
				if(!service){
				    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
			    }
				return;
			}
			// Built before the volume name is replaced below, so logs show the name as the client
			// sent it.
			String srcFileStructInfo=("Src File Struct Volume Name: " + tmpfileStruct.m_sVolName +" File Name: " + tmpfileStruct.m_sFileName + " Offset: " + tmpfileStruct.m_nOffset +" size :" + (tmpfileStruct.m_nSize));
			// The volume name is turned into a label, and getPathForLabel fills smsPath with that
			// label's directory. A nonzero ErrorCode is passed on to the client unchanged.
			tmpfileStruct.m_sVolName=SMSGeneral.getVolumeLabel(tmpfileStruct.m_sVolName);
			separator = System.getProperty("file.separator");
			smsPath=new SMSString();
			ErrorCode= CVolumeMgr.getPathForLabel(tmpfileStruct.m_sVolName,smsPath);
			if(ErrorCode!=0){
				sTmpBuf=IPPortComb+"\t"+ErrorCode+"\t"+FuncName+"\t"+"Error in getting the source SMS Path"+srcFileStructInfo;
				CVolumeMgr.SmsErrorLog.error(sTmpBuf);
				try{
					socketOutputStream.writeInt(ErrorCode);
					socketOutputStream.flush();
				}catch (IOException e){
					StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"Exception in writing to socket"+srcFileStructInfo;
					CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
					cleanup();
					abruptTermination();
					throw e;
				}
				endtime=System.currentTimeMillis();
				CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
				if(!service){
				    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
			    }
				return;
			}

			// Names are trimmed and joined with the platform separator; a path " D:\vol1 " and
			// name "a.txt " give srcDir "D:\vol1\" and srcPath "D:\vol1\a.txt".
			srcDir =smsPath.getValue().trim()+separator;
			srcPath = srcDir + ((tmpfileStruct.m_sFileName).trim());
			srcTmpPath =smsPath.getValue().trim() + separator + tmpSMSFileName ;

			String destFileStructInfo="Dest File Struct Volume Name: " + destfileStruct.m_sVolName +" File Name: " + destfileStruct.m_sFileName + " Offset: " + destfileStruct.m_nOffset +" size :" + (destfileStruct.m_nSize);
			destfileStruct.m_sVolName=SMSGeneral.getVolumeLabel(destfileStruct.m_sVolName);

			// smsPath is reused and overwritten here; the source strings were already built from
			// its earlier value, so they stay valid.
			ErrorCode= CVolumeMgr.getPathForLabel(destfileStruct.m_sVolName,smsPath);
			String transferFileInfo= srcFileStructInfo+destFileStructInfo;
			if(ErrorCode!=0){
				sTmpBuf=IPPortComb+"\t"+ErrorCode+"\t"+FuncName+"\t"+"Error in getting the dest SMS Path"+transferFileInfo;
				CVolumeMgr.SmsErrorLog.error(sTmpBuf);
				try{
					socketOutputStream.writeInt(ErrorCode);
					socketOutputStream.flush();
				}catch (IOException e){
					StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"Exception in writing to socket"+transferFileInfo ;
					CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
					cleanup();
					abruptTermination();
					throw e;
				}
				endtime=System.currentTimeMillis();
				CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
				if(!service){
				    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
			    }
				return;
			}


			// Built the same way as the source paths, using the destination volume's directory.
			destDir= smsPath.getValue().trim() + separator ;
			destPath = destDir + ((destfileStruct.m_sFileName).trim());
			destTmpPath =smsPath.getValue().trim() + separator + tmpSMSFileName ;
			srcRaf=null;
			destRaf=null;

			// Rejects names that escape their volume after canonical resolution, such as
			// "..\other\x", with -10153 before any file is opened.
			if(!isWithinDir(srcDir, srcPath) || !isWithinDir(destDir, destPath)){
				sTmpBuf=IPPortComb+"\t"+(-10153)+"\t"+FuncName+"\t"+"File name resolves outside its volume "+transferFileInfo;
				CVolumeMgr.SmsErrorLog.error(sTmpBuf);
				try{
					socketOutputStream.writeInt(-10153);
					socketOutputStream.flush();
				}catch (IOException e){
					StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"Exception in writing to socket"+transferFileInfo ;
					CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
					cleanup();
					abruptTermination();
					throw e;
				}
				endtime=System.currentTimeMillis();
				CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
				if(!service){
				    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
			    }
				return;
			}

			File srcFile = new File(srcPath);

			// File.length gives 0 for a file that does not exist, so the test below treats a
			// missing file and an empty file alike and sends both to the final else branch.
			int srcfilelength=(int)srcFile.length();

			if(srcFile.exists() && (srcfilelength != 0)){

					File srcTmpFile = new File(srcTmpPath);
					// Stale markers from earlier requests are removed first; if either cannot be
					// deleted, delSucc turns false and the same-directory test is skipped, because
					// a leftover marker would give a false match.
					if(srcTmpFile.exists())
					{
						if(!srcTmpFile.delete())
							delSucc = false;
					}

					File destTmpFile = new File(destTmpPath);
					if(destTmpFile.exists())
					{
						if(!destTmpFile.delete())
							delSucc = false;
					}

					//a temp file written in the source directory that shows up in the destination directory means both are the same
					if(delSucc && ((destfileStruct.m_sFileName).trim()).equalsIgnoreCase((tmpfileStruct.m_sFileName).trim())){
						// Only runs when both names match ignoring case. A marker is written in
						// the source directory, and if it then appears under the destination path,
						// both volumes resolve to one directory and the client gets -10155.
						try{
							srcRaf = new RandomAccessFile(srcTmpPath,"rw");
							srcRaf.write(srcTmpPath.getBytes());
							srcRaf.close();

							File checkDestFile = new File(destTmpPath);
							if(checkDestFile.exists()){
								StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"The source and the destination paths are the same "+transferFileInfo ;
								CVolumeMgr.SmsErrorLog.error(StrErrMsg);
								// The marker is removed before replying so it doesn't affect the
								// next request.
								checkDestFile.delete();

								try{
									socketOutputStream.writeInt(-10155);
									socketOutputStream.flush();
								}catch (IOException e){
									StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"Exception in writing to socket"+transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
									cleanup();
									abruptTermination();
									throw e;
								}
								endtime=System.currentTimeMillis();
								CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
								if(!service){
								    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
								}
								return;
							}
						}
						catch(IOException e){
							//leave this file unchanged, just continue as if everything is allright
						}
					}

					//delete the temp file(s) if they exist
					if(destTmpFile.exists())
						destTmpFile.delete();
					// Removes the markers on the normal path; the IOException above is ignored,
					// and the request goes on without the same-directory test.
					if(srcTmpFile.exists())
						srcTmpFile.delete();
					// Open mode 8 will not replace a non-empty regular file at the destination
					// (-10156), and in this mode the local copy keeps its source afterwards.
					if(tmpfileStruct.m_nOpenMode== 8){
						File destFile=new File(destPath);
						if(destFile.exists()){
							 if(destFile.length()> 0l ){
								 if(destFile.isFile()){
									StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"File "+destPath+" already exists at destination. " + transferFileInfo;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg);
									try{
										socketOutputStream.writeInt(-10156);
										socketOutputStream.flush();
									}catch (IOException e){
										StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"Exception in writing to socket"+transferFileInfo ;
										CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
										cleanup();
										abruptTermination();
										throw e;
									}
									endtime=System.currentTimeMillis();
									CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
									if(!service){
									    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
								    }
									return;
							   }
					        }
				        }
			        }

					// Upload branch: the source is sent to the destination with an HTTP PUT and is
					// never deleted here.
					if(CVolumeMgr.ISHCAP){
						//upload the source file to the destination with an HTTP PUT
						HttpClient client = new HttpClient();
						PutMethod filePut = new PutMethod();
						String sourceFileName=srcPath;
						String destinationFileURL= "http:"+destPath.replace('\\','/');
						String filename = "octet-stream";
						int result=0;
						try
						{
							filePut.setURI(new URI(destinationFileURL, true));
							// The second argument is the content type of the request body, not a
							// file name.
							filePut.setRequestEntity(new FileRequestEntity(new File(sourceFileName),filename));
							// execute

							result = client.executeMethod(filePut);
							System.out.println("HTTP response : " + result);
						}
						catch(HttpException e){
								 // HttpException is caught before IOException because it is a
								 // subclass of it; this branch logs, sends a code and returns
								 // without ending the connection.
								 StrErrMsg=IPPortComb+"\t"+(-10157)+"\t"+FuncName+"\t"+"Httpexception "  ;
								 CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
								 try{
									socketOutputStream.writeInt(-10548);
									socketOutputStream.flush();
								 }catch (IOException ex){
										StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"Exception in sending the final error status";
										CVolumeMgr.SmsErrorLog.error(StrErrMsg, ex);
										endtime=System.currentTimeMillis();
										CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
								}
								if(!service){
								    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
							    }
								return;
						}
						catch(IOException e){
								 // An upload I/O failure is answered with -10157; only a failed
								 // socket write here ends the connection and rethrows.
								 StrErrMsg=IPPortComb+"\t"+(-10157)+"\t"+FuncName+"\t"+"IOexception";
								 CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
								 try{
									socketOutputStream.writeInt(-10157);
									socketOutputStream.flush();
								 }catch (IOException ex){
										StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"Exception in sending the final error status";
										CVolumeMgr.SmsErrorLog.error(StrErrMsg, ex);
										endtime=System.currentTimeMillis();
										CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
										cleanup();
										abruptTermination();
										throw ex;
								}
								if(!service){
								    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
							    }
								return;
						}
						catch(Exception e){
								 StrErrMsg=IPPortComb+"\t"+(-10157)+"\t"+FuncName+"\t"+"Exception "  ;
								 CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
								 try{
									socketOutputStream.writeInt(-10157);
									socketOutputStream.flush();
								 }catch (IOException ex){
										StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"Exception in sending the final error status";
										CVolumeMgr.SmsErrorLog.error(StrErrMsg, ex);
										endtime=System.currentTimeMillis();
										CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
								}
								if(!service){
								    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
							    }
								return;
						}finally{
							// Runs on every path out of the try, including the returns in the
							// catch blocks, so the connection is always released.
							filePut.releaseConnection();
						}
						// Only 201 counts as a successful upload; any other status, such as 200 or
						// 204, is answered with -10157. A 201 goes on to the shared success status
						// 0 below.
						if(result!=201){
								StrErrMsg=IPPortComb+"\t"+(-10157)+"\t"+FuncName+"\t"+"result not equal to 201 ";
								CVolumeMgr.SmsErrorLog.error(StrErrMsg);
								try{
									socketOutputStream.writeInt(-10157);
									socketOutputStream.flush();
								}catch (IOException ex){
									StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"Exception in sending the final error status";
									CVolumeMgr.SmsErrorLog.error(StrErrMsg, ex);
									endtime=System.currentTimeMillis();
									CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
								}
								if(!service){
								    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
							    }
								return;
						}

					}
					else
					{
						try{
							// Local copy branch. The source is opened read-only; on failure the
							// reply is 3 when its parent directory is missing and 2 when the
							// directory exists.
							srcRaf=new RandomAccessFile(srcPath,"r");
						}catch (IOException e)
						{
							StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"Error in accessing File ("+srcPath+"). " + transferFileInfo ;
							CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
							// getParent is null for a bare name without a separator, and that case
							// is also reported as a missing directory (3).
							File srcdir = new File(srcPath);
							String srcdirparent = srcdir.getParent();
							boolean dirNonExistent = false;

							if(srcdirparent!=null){
								File destdir=new File(srcdirparent);
								if (!destdir.isDirectory()){
									StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"The source directory ("+srcPath+") does not exist "+transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg);
									dirNonExistent=true;
								}
								else{
									StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"The source file ("+srcPath+") does not exist "+transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg);
								}

							}
							else{
									StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"The source Directory ("+srcPath+") does not exist "+transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg);
									dirNonExistent=true;
							}
							try {
								if (dirNonExistent){
									socketOutputStream.writeInt(3);
								} else{
									socketOutputStream.writeInt(2);
								}
								socketOutputStream.flush();
							} catch (IOException e3) {
							  StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"Exception in writing to socket"+transferFileInfo ;
							  CVolumeMgr.SmsErrorLog.error(StrErrMsg, e3);
							  cleanup();
							  abruptTermination();
							  throw e3;
							}

							endtime=System.currentTimeMillis();
							CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
							if(!service){
							    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
						    }
							return;
						}

						try{
							// "rw" creates the destination if it is absent. Any failure uses the
							// same 2 or 3 rule, and the source file opened above is closed before
							// returning.
							destRaf=new RandomAccessFile(destPath,"rw");
						}catch (IOException e){
							StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"Error in accessing File ("+destPath+"). " +transferFileInfo ;
							CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
							File destdir = new File(destPath);
							String destdirparent = destdir.getParent();
							boolean dirNonExistent = false;

							if(destdirparent!=null){
								File destparentdir=new File(destdirparent);
								if (!destparentdir.isDirectory()){
									StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"The destination directory ("+destPath+") does not exist" +transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg);
									dirNonExistent=true;
								}
								else{
									StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"Exception in opening the destination ("+destPath+") file" +transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg);
								}
							}
							else{
									StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"The destination directory ("+destPath+") does not exist" +transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg);
									dirNonExistent=true;
							}
							try {
								if (dirNonExistent){
									socketOutputStream.writeInt(3);
								} else{
									socketOutputStream.writeInt(2);
								}
								socketOutputStream.flush();
							} catch (IOException e3) {
							  StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"Exception in writing to socket"+transferFileInfo ;
							  CVolumeMgr.SmsErrorLog.error(StrErrMsg, e3);
							  try{
								  srcRaf.close();
							  }catch(IOException e2){
							  	}
							  srcRaf=null;
							  cleanup();
							  abruptTermination();
							  throw e3;
							}

							try{
								srcRaf.close();
							}catch(IOException e1){
							}
							srcRaf=null;
							endtime=System.currentTimeMillis();
							CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
							if(!service){
							    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
						    }
							return;
						}

						// The buffer holds at most one chunk and is no bigger than the file; a
						// 300-byte file with ChunckSize 65536 gets a 300-byte buffer.
						byte[] wrtBuf=null;
						try{
							if(srcfilelength<CVolumeMgr.ChunckSize)
								wrtBuf=new byte[srcfilelength];
							else
								wrtBuf=new byte[CVolumeMgr.ChunckSize];
						}catch (Exception e){
							// Both open files are closed before replying -10550, whether or not
							// that reply reaches the client.
							StrErrMsg=IPPortComb+"\t"+(-10550)+"\t"+FuncName+"\t"+"Exception in memory allocation"+transferFileInfo ;
							CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
							try{
							socketOutputStream.writeInt(-10550);
							socketOutputStream.flush();
							}catch (IOException e2){
							  StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"Exception in writing to socket"+transferFileInfo ;
							  CVolumeMgr.SmsErrorLog.error(StrErrMsg, e2);
							  try{
							  srcRaf.close();
					    	   }catch(IOException e4){
					    	  }
							  srcRaf=null;

							  try{
							  destRaf.close();
						       }catch(IOException f5){
						       }
						       destRaf=null;

							  cleanup();
							  abruptTermination();

							  throw e2;
							}

						try{
							srcRaf.close();
						}catch(IOException e1){
						}
						srcRaf=null;
						try{
							destRaf.close();
						}catch(IOException f1){
						}
						destRaf=null;


							endtime=System.currentTimeMillis();
							CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
							if(!service){
							    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
						    }
							return;
						}
						//wrtBuf contains the data to be writen to the file
							int bytesLeft2Read=srcfilelength;
							// Starts at the full chunk size and drops to the remainder for the
							// last read, so it never exceeds the buffer. With length 150000 and
							// chunk 65536, the reads are 65536, 65536 and 18928.
							int numberOfBytes2Read=CVolumeMgr.ChunckSize;
							int totalNumOfBytesWritten=0;

							// The loop stops when all bytes are written, or through break on early
							// end of file, a read error or a write error; any break leaves
							// totalNumOfBytesWritten short of srcfilelength.
							while(bytesLeft2Read>0){
								if(CVolumeMgr.ChunckSize>bytesLeft2Read)
									numberOfBytes2Read=bytesLeft2Read;
					            int numOfTries=0;
					            int tmpNumOfBytesRead;

								try{
					                tmpNumOfBytesRead=srcRaf.read(wrtBuf,0,numberOfBytes2Read);
									// End of file before srcfilelength bytes were read means the
									// file shrank after its length was taken; the shortfall is
									// reported after the loop.
									if(tmpNumOfBytesRead==-1 ){
										StrErrMsg=IPPortComb+"\t"+(-15002)+"\t"+FuncName+"\t"+"SMS read not completed" + transferFileInfo ;
										CVolumeMgr.SmsErrorLog.error(StrErrMsg);
										endtime=System.currentTimeMillis();
										CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
										break;
									}
									// A zero-byte read changes no counters and the same read is
									// tried again.
									if(tmpNumOfBytesRead==0){
										StrErrMsg=IPPortComb+"\t"+(-15003)+"\t"+FuncName+"\t"+"File Read returned 0 bytes "+transferFileInfo;
										CVolumeMgr.SmsErrorLog.error(StrErrMsg);
										continue;
									}
					            }
								catch(IOException e){
									StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"Exception in reading file data from src file" + transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
									endtime=System.currentTimeMillis();
									CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
									break;
								}

								try{
				                	destRaf.write(wrtBuf,0,tmpNumOfBytesRead);
									// Counters advance by the bytes actually read, not by the size
									// requested.
									bytesLeft2Read-=tmpNumOfBytesRead;
									totalNumOfBytesWritten+=tmpNumOfBytesRead;
									continue;
					            }
								catch(IOException e){
									StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"Exception in writing data to file" +transferFileInfo;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
									endtime=System.currentTimeMillis();
									CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
								}
								// Reached only after a write failure, since a successful write
								// continues the loop.
								break;
			    				}//while
								// Any shortfall gives -10548 and closes both files, and the source
								// is not deleted.
								if(srcfilelength!=totalNumOfBytesWritten){
									StrErrMsg=IPPortComb+"\t"+(-10548)+"\t"+FuncName+"\t"+"write not completed" +transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg);
									try{
									socketOutputStream.writeInt(-10548);
									socketOutputStream.flush();
								}catch (IOException e1){
										StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"Exception in sending the final error status"+transferFileInfo ;
										CVolumeMgr.SmsErrorLog.error(StrErrMsg, e1);
										try{
											srcRaf.close();
										}catch(IOException f1){
										}
										srcRaf=null;
										try{
											destRaf.close();
										}catch(IOException f1){
										}
										destRaf=null;
										cleanup();
										abruptTermination();
										throw e1;
							}
							try{
										srcRaf.close();
									}catch(IOException f1){
									}
									srcRaf=null;
									try{
										destRaf.close();
				}catch(IOException f1){
								}
									destRaf=null;
									endtime=System.currentTimeMillis();
									CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
								if(!service){
								    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
							    }
      						    return;
      						}//if

							try{
								srcRaf.close();
							}catch(IOException e1){
							}
							srcRaf=null;

							try{
								destRaf.close();
							}catch(IOException f1){
							}
							destRaf=null;

							// The source is deleted only after a complete copy, and never in mode
							// 8, which makes mode 8 a copy and every other mode a move.
							if(tmpfileStruct.m_nOpenMode!=8)
								srcFile.delete();

					}//else

				try{
					// Status 0 is sent for both a complete local copy and an upload answered with
					// 201.
					socketOutputStream.writeInt(0);
					socketOutputStream.flush();
				}catch (IOException e){
					StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"Exception in sending the final status"+transferFileInfo ;
					CVolumeMgr.SmsErrorLog.error(StrErrMsg, e);
					endtime=System.currentTimeMillis();
				    CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
			        cleanup();
				    abruptTermination();
				    throw e;
				}

				// The connection is marked Idle before the success entry is logged.
				if(!service){
				    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
			    }

				endtime=System.currentTimeMillis();
			    CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Success", starttime, endtime);
		    }else{
		// Source missing or empty: same reply rule as a failed open, 3 when the parent directory
		// is missing and 2 otherwise, logged with code -10100.
		File srcdir = new File(srcPath);
							String srcdirparent = srcdir.getParent();
							boolean dirNonExistent = false;

							if(srcdirparent!=null){
								File destdir=new File(srcdirparent);
								if (!destdir.isDirectory()){
									StrErrMsg=IPPortComb+"\t"+(-10100)+"\t"+FuncName+"\t"+"Source Directory ("+srcPath+") does not exist "+transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg);
									dirNonExistent=true;
								}
								else{
									StrErrMsg=IPPortComb+"\t"+(-10100)+"\t"+FuncName+"\t"+"Source file ("+srcPath+") does not exist or its size equals zero "+transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg);
								}
							}
							else{
									StrErrMsg=IPPortComb+"\t"+(-10100)+"\t"+FuncName+"\t"+"Source directory ("+srcPath+") does not exist "+transferFileInfo ;
									CVolumeMgr.SmsErrorLog.error(StrErrMsg);
									dirNonExistent=true;
							}
							try {
								if (dirNonExistent){
									socketOutputStream.writeInt(3);
								} else{
									socketOutputStream.writeInt(2);
								}
								socketOutputStream.flush();
							} catch (IOException e3) {
							  StrErrMsg=IPPortComb+"\t"+(-15001)+"\t"+FuncName+"\t"+"Exception in writing to socket"+transferFileInfo ;
							  CVolumeMgr.SmsErrorLog.error(StrErrMsg, e3);
							  cleanup();
							  abruptTermination();
							  throw e3;
							}
							endtime=System.currentTimeMillis();
							CVolumeMgr.insertIntosmsLog(IPPortComb, FuncName, "Failed", starttime, endtime);
							if(!service){
							    SingletonObj.modifyStatusInConModel(remoteIPAddress,remotePort,"Idle");
						    }

							return;
		    }

		return;
		}

	/**
	 * Both paths are made canonical, which resolves ".." and links, and the target must start with
	 * the base plus a separator. So "/vol/a" does not admit "/vol/ab/x", and "/vol/a/../b/x"
	 * resolves to "/vol/b/x" and is rejected. A resolution error also counts as outside.
	 */
	private static boolean isWithinDir(String dir, String path){
		try{
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		}catch (IOException e){
			return false;
		}
	}

}
