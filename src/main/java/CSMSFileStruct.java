/*
 * Holds one file record (collection name, volume name, open mode, offset and size) and reads it
 * from a big-endian stream laid out as in the comment below, decoding both names with
 * CVolumeMgr.SMSEncoding.
 */
import java.io.DataInputStream;
import java.io.IOException;

/* File structure
    u_int16_t name_len;
    char      collection_name[name_len];
    u_int16_t vol_name_len;
    char      vol_name[vol_name_len];
    int32_t   open_mode;
    int32_t   offset;
    int32_t   size;
*/

public class CSMSFileStruct implements SMSConst
{
	public String m_sFileName=null;
	public String m_sVolName=null;
	public int m_nOpenMode=0;
	public int m_nOffset=0;
	public int m_nSize=0;
	
	/**
	 * Offset and size keep their previous values.
	 */
	public void SetFileAttributes(String sFileName, String sVolName, int nOpenMode)
	{
		m_sFileName = sFileName;
		m_sVolName = sVolName;
		m_nOpenMode = nOpenMode;
	}
	
	public void SetAllAttributes(String sFileName, String sVolName,int nOpenMode, int nOffset, int nSize)
	{
		m_sFileName = sFileName;
		m_sVolName = sVolName;
		m_nOpenMode = nOpenMode;
		m_nOffset = nOffset;
		m_nSize = nSize;
	}
	
	public int ReceiveCSMSFileStruct(DataInputStream dinput) throws IOException
	{
		byte pData[];
		// Each length is a signed short, so a value above 32767 arrives negative and the array
		// allocation throws; a stream that ends early makes readFully throw EOFException.
		short nLen = dinput.readShort();
		pData = new byte[nLen];
		dinput.readFully(pData,0,nLen);
		m_sFileName = new String(pData, CVolumeMgr.SMSEncoding);

		nLen = dinput.readShort();
		pData = new byte[nLen];
		dinput.readFully(pData,0,nLen);
		m_sVolName = new String(pData,CVolumeMgr.SMSEncoding);

		m_nOpenMode = dinput.readInt();
		m_nOffset = dinput.readInt();
		m_nSize =dinput.readInt();
		// Always returns 0; failures surface only as exceptions.
		return 0;
	}
	
	
}
