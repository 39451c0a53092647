/*
 * Static helpers shared by the server: one turns a volume name into its bare label and one deletes
 * a single regular file, each reporting failure through its return value instead of throwing.
 */
import java.io.File;

import org.apache.log4j.Logger;

/**************************************************************
    		
			SMSGeneral	
		
	Contains static methods that provide some general functionality that can be
	used by other classes.

***************************************************************/

public class SMSGeneral implements SMSConst
{
	
    public static final Logger logger = Logger.getLogger(SMSGeneral.class);

	/**
	 * Drops everything up to and including the first "SMS:" (checked first) or "sms:" marker, e.g.
	 * "SMS:Vol1" gives "Vol1" and "x/sms:A" gives "A"; a null name is caught, logged and returns
	 * null.
	 */
	public static String getVolumeLabel(String VolumeName)   // returns name by removing sms: prefix of label
	{
       try
       {
		 int pos = 0;
		 if(((pos = VolumeName.indexOf("SMS:")) != -1) || ((pos = VolumeName.indexOf("sms:")) != -1))
         {  
			VolumeName = VolumeName.substring(pos + 4);
         }  
  		 return(VolumeName);
       }
       catch(Exception e)
       {
           CVolumeMgr.SmsErrorLog.error(" \t"+SMSConst.SMS_WARNING+"\tSMSGeneral/getVolumeLabel\tgeneral exception",e);
	   return null;
       }
	}
	
	/**
	 * Returns true only when the path names an existing regular file and delete succeeds;
	 * directories, missing files, a null name and a SecurityException all give false.
	 */
	public static boolean deleteFile(String deleteFileName)
	{
		File fileToDelete = null ;
		boolean deleteFlag = false ;

		try
		{
			fileToDelete = new File(deleteFileName) ;
		}
		catch(NullPointerException ne)
		{
			CVolumeMgr.SmsErrorLog.error(" \t"+SMSConst.AC_ERR_UNKNOWN_ERROR+"\tSMSGeneral/deleteFile\tEither Source or Destination File is null",ne);
		}
		try
		{
			if(fileToDelete != null && fileToDelete.exists() && fileToDelete.isFile())
				deleteFlag = fileToDelete.delete() ;
		}
		catch(SecurityException e)
		{
		}
		return(deleteFlag) ;
	}
    
}
