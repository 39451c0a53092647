/*
 * Holds one volume's label, type and free space and writes them to a stream in a fixed order: a
 * 16-bit byte count, the label bytes in CVolumeMgr.SMSEncoding, a 16-bit type and a 32-bit
 * free-space value, then a flush.
 */
import java.io.DataOutputStream;
import java.io.IOException;

//***************************************************************************
//                                      SMSVolumeInfo                                   
//      
//
//****************************************************************************

public class SMSVolumeInfo
{
     public String              label;
     public  short              volumeType;
     public  int                freeSpace;




     public SMSVolumeInfo()
     {
          label =  "";
          volumeType = 0;
          freeSpace = 0;
     }
     public void  SendVolInfo(DataOutputStream pStream)throws IOException
     {
          short lLen;
		  byte[] bytes = label.getBytes(CVolumeMgr.SMSEncoding);
		  // The prefix counts encoded bytes, so a label with multi-byte characters is sized
		  // correctly for the reader.
		  lLen = (short) bytes.length;
          pStream.writeShort(lLen);
		  pStream.write(bytes,0,lLen);
          pStream.writeShort(volumeType);
          pStream.writeInt(freeSpace);
          pStream.flush();
     }
}
