/*
 * Serves requests from one connected socket. Each handler reads any request arguments from
 * socketInputStream, asks CVolumeMgr for volume or file data, and writes an int status and then
 * the payload to socketOutputStream. Every handler follows the same pattern: it records starttime,
 * and on an IOException it logs to SmsErrorLog, writes a "Failed" entry through insertIntosmsLog,
 * calls cleanup() and then abruptTermination(), and rethrows. On normal completion it marks the
 * connection "Idle" in the shared Singleton connection model unless service is set. Both streams
 * must be assigned before any handler runs, and starttime and endtime are shared instance fields,
 * so handlers on one object must not run at the same time.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 * All handlers write to the same socketOutputStream, so the order in which each one writes status,
 * count and records is the format the client must read back.
 */
class clientThread extends Thread implements SMSConst {
	//Output stream to connected socket
	DataOutputStream socketOutputStream = null;

	//Input stream from connected socket
	DataInputStream socketInputStream = null;

	/**
	 * Prefixes every SmsErrorLog line and is the first argument to every insertIntosmsLog call, so
	 * it ties both logs to this connection.
	 */
	String IPPortComb = null;
	/**
	 * Each handler overwrites starttime on entry and sets endtime just before each
	 * insertIntosmsLog call; the pair gives the duration that is logged.
	 */
	long starttime, endtime;

	// for changing status in connection model
	short remotePort = 0;
	/**
	 * Passed together with remotePort to modifyStatusInConModel to identify this connection's
	 * entry in the connection model.
	 */
	String remoteIPAddress = null;
	/**
	 * When true, every handler skips the "Idle" status update on the connection model; nothing
	 * else here depends on it.
	 */
	boolean service = false;

	/**
	 * Obtained once when the object is built; here it is used only for modifyStatusInConModel.
	 */
	Singleton SingletonObj = Singleton.getSingletonObject();

	/**
	 * This function sends the status, the number of volumes found and the
	 * information of each volume to the socket.
	 * 
	 * @throws IOException
	 * @see CVolumeMgr#getVolumeList()
	 * @see CVolumeMgr#insertIntosmsLog(String, String, String, long, long)
	 * @see SMSVolumeInfo#SendVolInfo(DataOutputStream)
	 */
	public void SMS_GetVolumeList()throws IOException {
		// On success the wire order is int 0, then a short count, then one SendVolInfo record per
		// volume. If the list is null, only int -10032 is sent and no count follows, so the client
		// must check the status before reading further.
		starttime = System.currentTimeMillis();
		int statusCode = 0;
		// Only a null result counts as failure. An empty Vector still sends status 0, count 0 and
		// no records.
		Vector VolumeLabelVector = CVolumeMgr.getVolumeList();
		if (VolumeLabelVector == null) {
			statusCode = -10032;
			try {
				this.socketOutputStream.writeInt(statusCode);
				this.socketOutputStream.flush();
			} catch (IOException e) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetVolumeList" + "\t" + "Exception in writing the error status to socket" ,e);
				cleanup();
				// cleanup() runs before abruptTermination(), and the original exception is
				// rethrown so the caller also sees the failure.
				abruptTermination();
				throw e;
			}
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeList","Failed",starttime,endtime);
			//set status idle in connection model
			if(!service)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			// Returning right after the error status keeps the count and the records off the wire
			// for this request.
			return;
		}
		////////////////////////
		//Now send the allOK status
		try {
			this.socketOutputStream.writeInt(statusCode);
			this.socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetVolumeList" + "\t" + "Exception in writing the status to socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeList","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}


		//Now send the number of labels found
		try {
			// The size is cast to a 16-bit signed short, so a list of 40000 volumes would arrive
			// as -25536; the loop below still sends every record.
			this.socketOutputStream.writeShort((short) VolumeLabelVector.size());
			this.socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetVolumeList" + "\t" + "Exception in writing the no Of labels found to socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeList","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}



		////////////////////////////
		//Now send all the label information
		try {
			// Each element is cast to SMSVolumeInfo. A ClassCastException would not be caught by
			// the IOException handler below.
			for (int numLabels = 0; numLabels < VolumeLabelVector
			.size(); numLabels++) {
				SMSVolumeInfo volInfo = (SMSVolumeInfo) VolumeLabelVector
				.elementAt(numLabels);
				// One try block covers the whole loop, so a failure partway through leaves the
				// client with some records and then a dropped connection.
				volInfo.SendVolInfo(socketOutputStream);
			}
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetVolumeList" + "\t" + "Exception in writing SMSVolumeInfo structure to the socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeList","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		//set status idle in connection model
		if(!service)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		// endtime is taken after the Idle update, so the logged duration includes it.
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeList","Success",starttime,endtime);

		return;
	}

	//GETPNLIST - START

	/**
	 * This function reads the file information list from the socket and sends
	 * the PN list, sorted by key, to the socket.
	 * @throws IOException
	 */
	public void SMS_GetPNList()throws IOException {
		// Reads a short count N and then N SMSFileInfo records. It passes them to getPNList and
		// replies with int status, a short map size, and one SendFileInfo entry per key in
		// ascending key order.
		starttime = System.currentTimeMillis();
		short gardensize = 0;
		int statusCode = 0;
		try {
			// The count is a signed short. Zero or a negative value reads no records, and an empty
			// Vector is passed to getPNList.
			gardensize = this.socketInputStream.readShort();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetPNList" + "\t" + "Exception in reading the Vector length from the socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetPNList","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		Vector GardenVector = new Vector();
		SMSFileInfo object;
		if(gardensize > 0) {
			for(short i = 0; i < gardensize; i++) {
				object = new SMSFileInfo();
				// Any IOException from RecvFileInfo is not caught here and reaches the caller
				// directly, without the logging and cleanup that surround the other reads.
				object.RecvFileInfo(socketInputStream);
				GardenVector.addElement(object);
			}
		}
		// get the list of PN
		HashMap PNList = CVolumeMgr.getPNList(GardenVector);
		// A null map is the only failure reported. As with the volume list, only int -10032 is
		// then sent.
		if (PNList == null) {
			statusCode = -10032;
			try {
				this.socketOutputStream.writeInt(statusCode);
				this.socketOutputStream.flush();
			} catch (IOException e) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetPNList" + "\t" + "Exception in writing the error status to socket" ,e);
				cleanup();
				abruptTermination();
				throw e;
			}
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetPNList","Failed",starttime,endtime);

			//set status idle in connection model
			if(!service)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			return;
		}

		// Now send the allOK status
		try {
			this.socketOutputStream.writeInt(statusCode);
			this.socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetPNList" + "\t" + "Exception in writing the status to socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetPNList","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}

		//Now send the number of PNs found
		try {
			// The size is cast to short in the same way as the volume count, so the client reads a
			// 16-bit signed value.
			this.socketOutputStream.writeShort((short) PNList.size());
			this.socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetPNList" + "\t" + "Exception in writing the no Of labels found to socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetPNList","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}

		//Now send all the PN information
		try {
			// A single SMSFileInfo is reused as a writer for every entry, because SendFileInfo
			// takes the key and value as arguments.
			SMSFileInfo fi = new SMSFileInfo();
			String temp = null;
			String pn = null;
			// The keys are copied into a list so they can be sorted; the map's own iteration order
			// is not used.
			List mapKeys = new ArrayList(PNList.keySet());
			// The sort uses natural String order, which is character by character, so keys "B2",
			// "A2" and "B10" are sent as "A2", "B10", "B2". The keys must be mutually Comparable,
			// and they are cast to String below.
			Collections.sort(mapKeys);

			ListIterator mapItr = mapKeys.listIterator();
			while (mapItr.hasNext()) {				
				temp = (String) mapItr.next();
				pn = (String) PNList.get(temp);
				fi.SendFileInfo(socketOutputStream,temp,pn);	
			}
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetPNList" + "\t" + "Exception in writing SMSVolumeInfo structure to the socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetPNList","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		//set status idle in connection model
		if(!service)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetPNList","Success",starttime,endtime);
	}

	/**
	 * This function gets the label from socket and send the label information
	 * to socket.
	 * @throws IOException
	 * @see CVolumeMgr#getVolumeInfo(String, SMSVolumeInfo)
	 * @see CVolumeMgr#insertIntosmsLog(String, String, String, long, long)
	 */
	public void SMS_GetVolumeInfo()throws IOException {
		// Reads a short byte length and then the label bytes, and looks the label up through
		// getVolumeInfo. The resulting status is always sent, and the SendVolInfo record follows
		// only when that status is 0.
		starttime = System.currentTimeMillis();
		short labelLength = 0;
		try {
			labelLength = this.socketInputStream.readShort();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetVolumeInfo" + "\t" + "Exception in reading the length of label from the socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		// A negative length is rejected before the array is allocated. A length of zero gives an
		// empty label, and readFully then reads nothing.
		if (labelLength < 0) {
			IOException e = new IOException("Invalid label length: " + labelLength);
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetVolumeInfo" + "\t" + "Invalid length of label read from the socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}

		byte[] label = new byte[labelLength];
		try {
			// readFully blocks until all labelLength bytes arrive. If the stream ends first it
			// throws EOFException, which is an IOException and is caught here.
			this.socketInputStream.readFully(label, 0, labelLength);
		} catch (IOException e) {

			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetVolumeInfo" + "\t" + "Exception in reading the label from the socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		// Decoded with CVolumeMgr.SMSEncoding, so the client must encode the label the same way.
		String labelStr = new String(label, CVolumeMgr.SMSEncoding);

		int statusCode = 0;


		SMSVolumeInfo volInfo = new SMSVolumeInfo();
		statusCode = CVolumeMgr.getVolumeInfo(labelStr, volInfo);
		// A nonzero code is logged as Failed here, but execution continues so that the code is
		// still written to the client; the early return below then skips the Success entry.
		if (statusCode != 0) {

			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + statusCode + "\t" + "clientThread/SMS_GetVolumeInfo" + "\t" + "Error in getting the volume information" );
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);

		}
		try {
			this.socketOutputStream.writeInt(statusCode);
			this.socketOutputStream.flush();
		} catch (IOException e) {

			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetVolumeInfo" + "\t" + "Exception in writing the present status to socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		// A nonzero status ends the request after the status int, so no volume record follows.
		if (statusCode != 0){
			//set status idle in connection model
			if(!service)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			return;
		}
		try {
			volInfo.SendVolInfo(this.socketOutputStream);
		} catch (IOException e) {

			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetVolumeInfo" + "\t" + "Exception in writing the label information to socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		//set status idle in connection model
		if(!service)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Success",starttime,endtime);
		return;
	}

	/**
	 * This function gets the label from socket and sends the label information
	 * and the SMS path for the label to socket.
	 * @throws IOException
	 * @see CVolumeMgr#getVolumeInfo(String, SMSVolumeInfo)
	 * @see SMSGeneral#getVolumeLabel(String)
	 * @see CVolumeMgr#getPathForLabel(String, SMSString)
	 * @see SMSVolumeInfo#SendVolInfo(DataOutputStream)
	 * @see CVolumeMgr#insertIntosmsLog(String, String, String, long, long)
	 */
	public void SMS_GetCompleteVolumeInfo()throws IOException {
		// Extends SMS_GetVolumeInfo by also resolving the label's path. On success it sends int 0,
		// the SendVolInfo record, a short byte length and then the path bytes. All of its
		// insertIntosmsLog entries use the name "clientThread/SMS_GetVolumeInfo", so both handlers
		// appear under that one name in that log.
		starttime = System.currentTimeMillis();
		/////////////////////
		System.out.println("SMS_GetCompleteVolumeInfo entered");
		short labelLength = 0;
		try {
			labelLength = this.socketInputStream.readShort();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetCompleteVolumeInfo" + "\t" + "Exception in reading the length of label from the socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		// A negative length is rejected before the array is allocated, as in SMS_GetVolumeInfo.
		if (labelLength < 0) {
			IOException e = new IOException("Invalid label length: " + labelLength);
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetCompleteVolumeInfo" + "\t" + "Invalid length of label read from the socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}

		byte[] label = new byte[labelLength];
		try {
			this.socketInputStream.readFully(label, 0, labelLength);
		} catch (IOException e) {

			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetCompleteVolumeInfo" + "\t" + "Exception in reading the label from the socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		// Decoded with the platform default charset rather than CVolumeMgr.SMSEncoding, so
		// non-ASCII labels may decode differently from SMS_GetVolumeInfo.
		String labelStr = new String(label);
		System.out.println("SMS_GetCompleteVolumeInfo :" + labelStr + ":");
		int statusCode = 0;

		SMSVolumeInfo volInfo = new SMSVolumeInfo();
		statusCode = CVolumeMgr.getVolumeInfo(labelStr, volInfo);
		// This nonzero code is only logged. statusCode is reassigned by getPathForLabel below, so
		// only the path lookup decides what status the client receives.
		if (statusCode != 0) {

			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + statusCode + "\t" + "clientThread/SMS_GetCompleteVolumeInfo" + "\t" + "Error in getting the volume information" );
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);

		}
		// getVolumeInfo received the label as read from the socket; the path lookup receives the
		// result of SMSGeneral.getVolumeLabel instead.
		labelStr = SMSGeneral.getVolumeLabel(labelStr);

		//////////
		String Delimiter = System.getProperty("file.separator");
		// Acts as an out parameter: getPathForLabel fills labelpath.value, which is later sent as
		// the path.
		SMSString labelpath = new SMSString();
		statusCode = CVolumeMgr.getPathForLabel(labelStr, labelpath);
		System.out.println("label path value :" + labelpath.value +":");		
		// If the path lookup fails, only its status is sent and the method returns, so neither the
		// volume record nor the path is written.
		if (statusCode != 0) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + statusCode + "\t" + "clientThread/SMS_GetCompleteVolumeInfo" + "\t" + "Error in getting the SMS Path for label :" + labelStr);
			try {
				socketOutputStream.writeInt(statusCode);
				socketOutputStream.flush();
			} catch (IOException e) {
				CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetCompleteVolumeInfo" + "\t" + "Exception in writing to socket. Label :" + labelStr,e);
				cleanup();
				abruptTermination();
				throw e;
			}
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			//set status idle in connection model
			if(!service)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			return;
		}
		System.out.println("sending status :" + statusCode +":"); 
		try {
			this.socketOutputStream.writeInt(statusCode);
			this.socketOutputStream.flush();
		} catch (IOException e) {

			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetCompleteVolumeInfo" + "\t" + "Exception in writing the present status to socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		if (statusCode != 0){
			//set status idle in connection model
			if(!service)
				SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
			return;
		}
		try {
			System.out.println("sending label info...");
			volInfo.SendVolInfo(socketOutputStream);
			System.out.println("label info sent...");
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetCompleteVolumeInfo" + "\t" + "Exception in writing the label information to socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		////////////////////////
		//Now send the path
		byte[] path = labelpath.value.getBytes();
		try {
			System.out.println("sending length of path... :" + path.length +":");
			// writeShort keeps only the low 16 bits of path.length. The flush below pushes the
			// length and the bytes together.
			socketOutputStream.writeShort(path.length);
			System.out.println("sending path...");
			socketOutputStream.write(path,
					0, path.length);
			System.out.println("path sent...");
			socketOutputStream.flush();
		} catch (IOException e) {
			CVolumeMgr.SmsErrorLog.error(IPPortComb + "\t" + -15001 + "\t" + "clientThread/SMS_GetCompleteVolumeInfo" + "\t" + "Exception in writing the label path to socket" ,e);
			endtime = System.currentTimeMillis();
			CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Failed",starttime,endtime);
			cleanup();
			abruptTermination();
			throw e;
		}
		//set status idle in connection model
		if(!service)
			SingletonObj.modifyStatusInConModel(remoteIPAddress, remotePort, "Idle");
		// Marking the connection Idle comes before the Success entry, just as in the other
		// handlers.
		endtime = System.currentTimeMillis();
		CVolumeMgr.insertIntosmsLog(IPPortComb,"clientThread/SMS_GetVolumeInfo","Success",starttime,endtime);
		return;
	}
}
