/*
 * Carries a name and path pair and moves it over a data stream as two length-prefixed strings,
 * each a 16-bit big-endian byte count followed by the bytes in CVolumeMgr.SMSEncoding.
 * SendFileInfo writes the strings it is given, not the fields, and then flushes. RecvFileInfo
 * reads the same layout back into the fields, so both ends must use the same encoding.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//************************************************************************
//				SMSFileInfo
//	
//
//************************************************************************

public class SMSFileInfo
{

	public String						pnName;
	public String						pnPath;



	public SMSFileInfo()
	{
		pnName =  "";
		pnPath =  "";
	}

	public void SendFileInfo(DataOutputStream pStream, String pnName, String pnPath) throws IOException
	{
		byte[] nameBytes = pnName.getBytes(CVolumeMgr.SMSEncoding);
		byte[] pathBytes = pnPath.getBytes(CVolumeMgr.SMSEncoding);
		short nameLen,pathLen;
		// The prefix is the encoded byte count, not the character count, so multi-byte characters
		// are sized correctly.
		nameLen = (short) nameBytes.length;
		pathLen = (short) pathBytes.length;

		pStream.writeShort(nameLen);
		pStream.write(nameBytes,0,nameLen);
		pStream.writeShort(pathLen);
		pStream.write(pathBytes,0,pathLen);
		pStream.flush();

	}

	public void RecvFileInfo(DataInputStream pStream) throws IOException
	{
		short nameLen,pathLen;
		nameLen = pStream.readShort();
		// A negative length is rejected before any buffer is allocated; readFully then blocks
		// until every byte arrives or throws EOFException.
		if (nameLen < 0)
		{
			throw new IOException("Invalid name length: " + nameLen);
		}
		byte[] nameBytes = new byte[nameLen];

		pStream.readFully(nameBytes,0,nameLen);
		pnName = new String(nameBytes,CVolumeMgr.SMSEncoding);

		pathLen = pStream.readShort();
		if (pathLen < 0)
		{
			throw new IOException("Invalid path length: " + pathLen);
		}
		byte[] pathBytes = new byte[pathLen];
		pStream.readFully(pathBytes,0,pathLen);
		pnPath = new String(pathBytes,CVolumeMgr.SMSEncoding);
	}








}
