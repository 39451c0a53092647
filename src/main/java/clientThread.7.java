/*
 * Copies a byte range from one file into another for a remote client and reports the outcome as a
 * single int status on the client socket. SMS_CopyFileChunk reads two file structs in turn (source
 * first, then destination) and maps each volume label to a base folder. It keeps both resolved
 * paths inside their folders, then opens, seeks and copies the data in chunks of at most
 * CVolumeMgr.ChunckSize. Every exit writes a status code, records a Failed or Success timing entry
 * through CVolumeMgr.insertIntosmsLog, and marks the connection Idle when service is false. If the
 * status itself cannot be written, cleanup and abruptTermination run and the IOException is
 * rethrown.
 */
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

class clientThread extends Thread implements SMSConst
{

/**
 * Stream back to the client; every outcome of a copy request is sent on it as one writeInt
 * followed by flush.
 */
DataOutputStream socketOutputStream = null;
	
/**
 * Prefix put on every error-log and timing entry so the lines of one connection can be grouped.
 */
String IPPortComb = null;
/**
 * Set at the start and at each exit of SMS_CopyFileChunk; both are passed to insertIntosmsLog to
 * time the request.
 */
long starttime,endtime;

/**
 * Together with remoteIPAddress, identifies this connection when its status is changed in the
 * shared singleton.
 */
short remotePort = 0;
String remoteIPAddress = null;

/**
 * When false, each finished request (success or failure) sets this connection's status to Idle;
 * when true the status is left unchanged.
 */
boolean service = false;

/**
 * Shared instance that holds per-connection status; only modifyStatusInConModel is used here.
 */
Singleton SingletonObj = Singleton.getSingletonObject();

/**
 * Returns true only when path resolves to a location under folder. Both are made canonical first,
 * so ".." segments and links are resolved before the prefix test. With folder /data/vol and path
 * /data/vol/../etc/x, the target becomes /data/etc/x and the test fails. Any IOException during
 * resolution also yields false, so the request is refused rather than allowed.
 */
private static boolean isWithinFolder(String folder, String path) {
	try {
		String base = new File(folder).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The trailing separator stops a sibling such as /data/vol2/x from matching the base
		// /data/vol.
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return target.startsWith(base);
	} catch (IOException e) {
		return false;
	}
}

/*
 * Validates the source and destination file structs, resolves their SMS paths
 * and copies a chunk of data from the source file into the destination file,
 * reporting the outcome over the socket and to the logs.
 */
public void SMS_CopyFileChunk() throws Exception {
		
	// The timer starts before the structs are read, so the logged duration includes protocol reads
	// as well as disk work.
	starttime = System.currentTimeMillis();
	
	CSMSFileStruct CSMSSrcFileStruct = null;
	CSMSFileStruct CSMSDestFileStruct = null;
	String SrcFilePath = null;
	String SrcPath = null;
	String DestFilePath = null;
	String DestPath = null;
	String DestFileLog = null;
	File SrcFile = null;
	int FlengthSrc = 0;
	File DestFile = null;
	int FlengthDest = 0;
	RandomAccessFile SrcRaf = null;
	RandomAccessFile DestRaf = null;
	String SrcFileLog = null;
	byte[] buffer = null;
	
	int readBytes;
	int bytesLeft, bytes2Read, bytesWritten;
	

	/* -------------------------------------------
	 * 
	 * 1. Get source file struct
	 * 2. Get destination file struct
	 * 3. Get Source path from source volume label
	 * 4. Get full source path
	 * 5. Get destination path from destination volume label
	 * 6. Get destination full path
	 * 7. Check for existence of Dest file. If dest file already exists, return
	 * 8. Open Source file. If it returns error then return
	 * 9. Seek to offset
	 * 10. Open Dest file. If it returns error then return
	 * 11. Seek to offset
	 * 12. Allocate value for buffer if error while allocation, return
	 * 13. Start Transfer (while loop for transferring data from Src to Dest)
	 * 14. close src
	 * 15. close dest
	 * 16. send the final status
	 * 
	 * ------------------------------------------- */

	try {
		// getFileStruct is called twice in a fixed order: the first result is the source and the
		// second the destination. A read failure ends the connection instead of sending a status.
		CSMSSrcFileStruct = getFileStruct();
	} catch (IOException e) {
		cleanup();
		abruptTermination();
		throw (e);
	}

	// A null struct is answered with -10153 and the method returns without touching any file.
	if (CSMSSrcFileStruct == null) {
		CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -10153
				+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t' + "src File struct equals null");
		try {
			socketOutputStream.writeInt(-10153);
			socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -15001
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "Exception in writing to socket", e);
			cleanup();
			abruptTermination();
			throw (e);
		}
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
		if(service == false)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		return;
	}

	try {
		// The destination struct is read only after the source struct has been accepted; an early
		// return on the source means this second read never happens.
		CSMSDestFileStruct = getFileStruct();
	} catch (IOException e) {
		cleanup();
		abruptTermination();
		throw (e);
	}

	if (CSMSDestFileStruct == null) {
		CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -10153
				+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t' + "dest File struct equals null");
		try {
			socketOutputStream.writeInt(-10153);
			socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -10153
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "Exception in writing to socket", e);
			cleanup();
			abruptTermination();
			throw (e);
		}
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
		if(service == false)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		return;
	}


	// Built before the volume name is replaced by its label, so logs show the name exactly as the
	// client sent it.
	SrcFileLog = "Src File Struct Volume Name: "
			+ CSMSSrcFileStruct.m_sVolName + " File Name: "
			+ CSMSSrcFileStruct.m_sFileName + " Offset: "
			+ CSMSSrcFileStruct.m_nOffset + " size :" 
			+ CSMSSrcFileStruct.m_nSize;
	 
	//Change volume name to label
	CSMSSrcFileStruct.m_sVolName = SMSGeneral.getVolumeLabel(CSMSSrcFileStruct.m_sVolName);

	// Platform file separator
	String sep = System.getProperty("file.separator");
	

	SMSString smspath = new SMSString();
	// A non-zero result means the label has no path; that same result value is forwarded to the
	// client as the status.
	int result = CVolumeMgr.getPathForLabel(CSMSSrcFileStruct.m_sVolName, smspath);
	if (result != 0) {
		CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + result
				+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t' + "Error in getting the source SMS Path" + SrcFileLog);
		try {
			socketOutputStream.writeInt(result);
			socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -15001
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "Exception in writing to socket" + SrcFileLog, e);
			cleanup();
			abruptTermination();
			throw (e);
		}
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
		if(service == false)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		return;
	}
		
	
	// The base path always ends with the separator, and the trimmed client file name is appended
	// directly to it.
	SrcPath = smspath.getValue().trim() + sep;
	SrcFilePath = SrcPath + CSMSSrcFileStruct.m_sFileName.trim();

	// The client-supplied name may contain ".." or absolute parts; any resolved path outside the
	// volume folder is rejected with -10153 before the file is accessed.
	if (!isWithinFolder(SrcPath, SrcFilePath)) {
		CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -10153
				+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t' + "Source file name lies outside the volume path" + SrcFileLog);
		try {
			socketOutputStream.writeInt(-10153);
			socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -15001
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "Exception in writing to socket" + SrcFileLog, e);
			cleanup();
			abruptTermination();
			throw (e);
		}
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
		if(service == false)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		return;
	}
	

	DestFileLog = "Dest File Struct Volume Name: "
			+ CSMSDestFileStruct.m_sVolName + " File Name: "
			+ CSMSDestFileStruct.m_sFileName + " Offset: "
			+ CSMSDestFileStruct.m_nOffset + " size :" 
			+ CSMSDestFileStruct.m_nSize;
	
	// The same smspath holder is reused, so after this lookup it holds the destination path and no
	// longer the source one.
	CSMSDestFileStruct.m_sVolName = SMSGeneral.getVolumeLabel(CSMSDestFileStruct.m_sVolName);
	
	result = CVolumeMgr.getPathForLabel(CSMSDestFileStruct.m_sVolName, smspath);
	// Both struct descriptions are attached to every later log line, so each error can be traced
	// to its request.
	String thread_exception = SrcFileLog + DestFileLog;
	if (result != 0) {
		CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + result
				+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t' + "Error in getting the dest SMS Path" + thread_exception);
		try {
			socketOutputStream.writeInt(result);
			socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -15001
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "Exception in writing to socket" + thread_exception, e);
			cleanup();
			abruptTermination();
			throw (e);
		}
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
		if(service == false)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		return;
	}
				
	

	DestPath = smspath.getValue().trim() + sep;
	DestFilePath = DestPath + CSMSDestFileStruct.m_sFileName.trim();

	// Same containment rule as for the source, applied to the destination folder.
	if (!isWithinFolder(DestPath, DestFilePath)) {
		CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -10153
				+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t' + "Destination file name lies outside the volume path" + thread_exception);
		try {
			socketOutputStream.writeInt(-10153);
			socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -15001
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "Exception in writing to socket" + thread_exception, e);
			cleanup();
			abruptTermination();
			throw (e);
		}
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
		if(service == false)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		return;
	}

	
	SrcFile = new File(SrcFilePath);
	// Lengths are read up front; File.length returns 0 for a missing file, and the exists() calls
	// below tell that case apart from an empty file.
	FlengthSrc = (int) SrcFile.length();

	DestFile = new File(DestFilePath);
	FlengthDest = (int) DestFile.length();

	// The source must hold the whole requested range: with offset 100 and size 50, the file needs
	// at least 150 bytes. Otherwise the else branch reports a missing directory (3) or file (2).
	if (SrcFile.exists() && FlengthSrc >= CSMSSrcFileStruct.m_nSize
			+ CSMSSrcFileStruct.m_nOffset) {
		// Check if Dest file already exists
		if (DestFile.exists() && FlengthDest > 0
				&& CSMSDestFileStruct.m_nOffset == 0) {
			
			// A non-empty destination at offset 0 is refused with -10156, so a new copy never
			// overwrites data. A non-zero destination offset is allowed, so later chunks can be
			// written into a file that already exists.
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -15001
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "The dest file already exists:" + thread_exception);

			try {
				socketOutputStream.writeInt(-10156);
				socketOutputStream.flush();
			} catch (IOException e) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -15001
						+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
						+ "Exception in writing to socket" + thread_exception, e);
				cleanup();
				abruptTermination();
				throw (e);
			}
			
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
			if(service == false)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			return;
		}

		try {
			// The source is opened read-only; nothing is open yet, so a failure here has nothing
			// to close.
			SrcRaf = new RandomAccessFile(SrcFilePath, "r");

		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -15001
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "Error in accessing File (" + SrcFilePath + "). " + thread_exception, e);

			// The parent directory is examined to pick the status: 3 when it is absent or the path
			// has no parent, 2 when the directory exists but the file could not be opened.
			File filetemp = new File(SrcFilePath);
			boolean ret = false;

			String parent = filetemp.getParent();

			if (parent != null) {
				File dir = new File(parent);
				if (!dir.isDirectory()) {
					CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t'
							+ -15001 + '\t'
							+ "clientThread/SMS_CopyFileChunk" + '\t'
							+ "The source directory (" + SrcFilePath + ") does not exist"
							+ thread_exception);
					ret = true;

				} else {
					CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t'
							+ -15001 + '\t'
							+ "clientThread/SMS_CopyFileChunk" + '\t'
							+ "The source file (" + SrcFilePath + ") does not exist"
							+ thread_exception);
				}
			} else {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -15001
						+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
						+ "The source directory (" + SrcFilePath + ") does not exist"
						+ thread_exception);
				ret = true;
			}

			// 3: directory missing, 2: file missing
			try {
				if (ret) {
					socketOutputStream
							.writeInt(3);
				} else {
					socketOutputStream.writeInt(2);
				}
				socketOutputStream.flush();
			} catch (IOException y) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -15001
						+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
						+ "Exception in writing to socket" + thread_exception, y);
				cleanup();
				abruptTermination();
				throw (y);
			}
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
			if(service == false)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			return;
		}

		try {
			// The read position is moved to the requested source offset before any data is read;
			// on failure the source handle is closed and -10100 is sent.
			SrcRaf.seek(CSMSSrcFileStruct.m_nOffset);
		} catch (IOException ex) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -15001
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "unable to seek to the offset in src file specified" + thread_exception, ex);

			// Report the seek failure
			try {
				socketOutputStream.writeInt(-10100);
				socketOutputStream.flush();
			} catch (IOException e) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -15001
						+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
						+ "Exception in writing to socket" + thread_exception, e);
				cleanup();
				try {
					SrcRaf.close();
				} catch (IOException h) {
				}
				SrcRaf = null;
				abruptTermination();
				throw (e);
			}
			try {
				SrcRaf.close();
			} catch (IOException h) {
			}
			SrcRaf = null;
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
			if(service == false)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			return;
		}

		try {
			// Mode "rw" creates the destination if it does not exist, so only an unusable path or
			// missing directory leads to the error branch. From here on, each exit closes the
			// source handle as well.
			DestRaf = new RandomAccessFile(DestFilePath, "rw");
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -15001
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "Error in accessing File (" + DestFilePath + "). " + thread_exception, e);

			File filetemp = new File(DestFilePath);
			boolean ret = false;

			String parent = filetemp.getParent();

			if (parent != null) {
				File dir = new File(parent);
				if (!dir.isDirectory()) {
					CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t'
							+ -15001 + '\t'
							+ "clientThread/SMS_CopyFileChunk" + '\t'
							+ "The destination directory (" + DestFilePath + ") does not exist"
							+ thread_exception);
					ret = true;

				} else {
					CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t'
							+ -15001 + '\t'
							+ "clientThread/SMS_CopyFileChunk" + '\t'
							+ "Exception in opening (" + DestFilePath + ") the dest file" 
							+ thread_exception);
				}
			} else {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -15001
						+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
						+ "The destination directory (" + DestFilePath + ") does not exist"
						+ thread_exception);
				ret = true;
			}

			// 3: directory missing, 2: file could not be opened
			try {
				if (ret) {
					socketOutputStream
							.writeInt(3);
				} else {
					socketOutputStream.writeInt(2);
				}
				socketOutputStream.flush();
			} catch (IOException y) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -15001
						+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
						+ "Exception in writing to socket" + thread_exception, y);
				try {
					SrcRaf.close();
				} catch (IOException h) {
				}
				SrcRaf = null;
				cleanup();
				abruptTermination();
				throw (y);
			}
			try {
				SrcRaf.close();
			} catch (IOException h) {
			}

			SrcRaf = null;
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
			if(service == false)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			return;
		}

		try {
			// Writes start at the destination offset, which lets a large file be assembled from
			// separate chunk requests.
			DestRaf.seek(CSMSDestFileStruct.m_nOffset);
		} catch (IOException ex) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -15001
					+ '\t' + "clientThread/SMS_CopyFileChunk/seek" + '\t'
					+ "unable to seek to the offset in dest file specified" + thread_exception, ex);

			// Report the seek failure
			try {
				socketOutputStream.writeInt(-10100);
				socketOutputStream.flush();
			} catch (IOException e) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -15001
						+ '\t' + "clientThread/SMS_CopyFileChunk/seek" + '\t'
						+ "Exception in writing to socket" + thread_exception, e);
				cleanup();
				try {
					SrcRaf.close();
				} catch (IOException h) {
				}
				SrcRaf = null;
				try {

					DestRaf.close();
				} catch (IOException g) {
				}
				DestRaf = null;
				abruptTermination();
				throw (e);
			}

			try {
				SrcRaf.close();
			} catch (IOException h) {
			}
			SrcRaf = null;
			try {

				DestRaf.close();
			} catch (IOException h) {
			}
			DestRaf = null;
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
			if(service == false)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			return;
		}

		try {

			// The buffer is the smaller of the requested size and ChunckSize: a 1000-byte request
			// with a 4096-byte chunk gets 1000 bytes. A negative size throws here and is reported
			// as -10550.
			if (CSMSSrcFileStruct.m_nSize < CVolumeMgr.ChunckSize) {
				buffer = new byte[CSMSSrcFileStruct.m_nSize];
			} else {
				buffer = new byte[CVolumeMgr.ChunckSize];
			}
		} catch (Exception ex) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -10550
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "Exception in memory allocation" + thread_exception, ex);

			try {
				socketOutputStream.writeInt(-10550);
				socketOutputStream.flush();
			} catch (IOException e) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -15001
						+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
						+ "Exception in writing to socket" + thread_exception, e);
				try {
					SrcRaf.close();
				} catch (IOException h) {
				}
				SrcRaf = null;
				try {

					DestRaf.close();
				} catch (IOException g) {
				}
				DestRaf = null;
				cleanup();
				abruptTermination();
				throw (e);
			}

			try {
				SrcRaf.close();
			} catch (IOException h) {
			}
			SrcRaf = null;
			try {

				DestRaf.close();
			} catch (IOException h) {
			}
			DestRaf = null;
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
			if(service == false)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			return;
		}

		// Counts down the remaining bytes. For size 10000 and chunk 4096, the loop asks for 4096,
		// 4096 and then 1808. A short read only lowers bytesLeft by what was actually read, and
		// the next pass asks for more.
		bytesLeft = CSMSSrcFileStruct.m_nSize;
		bytes2Read = CVolumeMgr.ChunckSize;
		bytesWritten = 0;
		while (bytesLeft > 0) {
			// Trims the final request to what is left, so a request never goes past size bytes or
			// past the buffer length.
			if (CVolumeMgr.ChunckSize > bytesLeft) {
				bytes2Read = bytesLeft;
			}
			try {
				// A read error, an early end of file or a write error each log a Failed entry and
				// leave the loop. The mismatch check after the loop then sends -10548.
				readBytes = SrcRaf.read(buffer, 0, bytes2Read);
			} catch (IOException ex) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -15001
						+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
						+ "Exception in reading file data from src file" + thread_exception, ex);
				endtime = System.currentTimeMillis();
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
				break;
			}
			if (readBytes == -1) {
				CVolumeMgr.SmsErrorLog
						.error(IPPortComb + '\t'
								+ -15002 + '\t'
								+ "clientThread/SMS_CopyFileChunk"
								+ '\t' + "SMS read not completed" + thread_exception);

				// End of file before the requested size was read
				endtime = System.currentTimeMillis();
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
				break;

			}
			// A zero-byte read changes no counter; the loop simply tries again.
			if (readBytes == 0) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -15003
						+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
						+ "File Read returned 0 bytes " + thread_exception);
				continue;
			}

			try {
				DestRaf.write(buffer, 0, readBytes);
			} catch (IOException ex) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -15001
						+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
						+ "Exception in writing data to file" + thread_exception, ex);
				endtime = System.currentTimeMillis();
				CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
				break;
			}
			bytesLeft -= readBytes;
			bytesWritten += readBytes;

		}

		// Any early break leaves bytesWritten short of the requested size, which is the only
		// condition for reporting -10548. Bytes already written to the destination stay there.
		if (bytesWritten != CSMSSrcFileStruct.m_nSize) {

			// Make sure the client gets a status before exiting
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -10548
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "write not completed" + thread_exception);

			try {
				socketOutputStream.writeInt(-10548);
				socketOutputStream.flush();
			} catch (IOException ex) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -15001
						+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
						+ "Exception in sending the final error status" + thread_exception, ex);

				try {
					SrcRaf.close();
				} catch (IOException h) {
				}
				SrcRaf = null;
				try {
					DestRaf.close();
				} catch (IOException h) {
				}
				DestRaf = null;
				cleanup();
				abruptTermination();
				throw (ex);
			}
			
		
			try {
				SrcRaf.close();
			} catch (IOException h) {
			}
			SrcRaf = null;
			try {
				DestRaf.close();
			} catch (IOException h) {
			}
			DestRaf = null;

			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
			if(service == false)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			return;
		}

		// Both files are closed before status 0 is sent, so the client hears of success only after
		// the handles are released.
		try {
			SrcRaf.close();
		} catch (IOException h) {
		}
		SrcRaf = null;
		try {
			DestRaf.close();
		} catch (IOException h) {
		}
		DestRaf = null;

		// Make sure the client gets a status before exiting
		try {
			// 0 is the only success code; every other exit sends a non-zero value.
			socketOutputStream.writeInt(0);
			socketOutputStream.flush();
		} catch (IOException ex) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -15001
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "Exception in sending the final status" + thread_exception, ex);
			cleanup();
			abruptTermination();
			throw (ex);
		}

		// On success the connection is marked Idle before the timing entry is written, the reverse
		// of the order used on the failure paths.
		if(service == false)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");

		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Success", starttime, endtime);
		return;

	} else {
		// Source missing or too short: report whether the directory or the file is missing
		boolean ret = false;
		// Reached when the source is absent or shorter than offset plus size. A source that exists
		// but is too short has an existing parent directory, so it is reported as 2, the same as a
		// missing file.
		String parent = SrcFile.getParent();
		if (parent != null) {
			File dir = new File(parent);
			if (dir.isDirectory() == false) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t'
						+ -10100 + '\t'
						+ "clientThread/SMS_CopyFileChunk" + '\t'
						+ "The source directory (" + SrcFilePath + ") does not exist" 
						+ thread_exception);
				ret = true;
			} else {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t'
						+ -10100 + '\t'
						+ "clientThread/SMS_CopyFileChunk" + '\t'
						+ "The source file (" + SrcFilePath + ") does not exist" 
						+ thread_exception);
			}
		} else {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t'
					+ -10100 + '\t'
					+ "clientThread/SMS_CopyFileChunk" + '\t'
					+ "The src directory (" + SrcFilePath + ") does not exist" 
					+ thread_exception);
			ret = true;
		}

		try {
			// 3 means the directory is missing and 2 means the file is missing, matching the codes
			// used when opening fails.
			if (ret) {
				socketOutputStream
						.writeInt(3);
			} else {
				socketOutputStream.writeInt(2);
			}
			socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + '\t' + -15001
					+ '\t' + "clientThread/SMS_CopyFileChunk" + '\t'
					+ "Exception in writing to socket" + thread_exception, e);
			cleanup();
			abruptTermination();
			throw (e);
		}
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb, "clientThread/SMS_CopyFileChunk", "Failed", starttime, endtime);
		
		if(service == false)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		return;
	}


}


}
