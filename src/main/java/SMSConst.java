/*********************************************************
 
						SMSConst
						
	This interface defines the Constants used across the server

*********************************************************/
public interface SMSConst
{
    // SMS Protocol Constants
    public static final int SMS_CON_CLOSE = 0;			
    /**
     * Command codes sent on the wire to pick the server operation; each value must stay unique and
     * match the peer, so renumbering breaks existing clients.
     */
    public static final int SMS_FILE_READ = 1;
    public static final int SMS_FILE_WRITE = 2;
    public static final int SMS_FILE_CHANGE_SIZE = 3;
    public static final int SMS_FILE_GET_SIZE = 4;
    public static final int SMS_FILE_COPY_CHUNK = 5;
    public static final int SMS_FILE_DELETE = 6;
    public static final int SMS_FILE_MOVE = 7;
    public static final int SMS_FILE_GET_PAGE = 8;
    public static final int SMS_GET_VOLUME_LIST = 9;
    public static final int SMS_GET_VOLUME_INFO = 10;
    public static final int SMS_SET_RECOVERY_INFO = 11;
    public static final int SMS_GET_RECOVERY_INFO = 12;
    public static final int SMS_GET_LAST_ERROR_INFO = 13;
    public static final int SMS_FILE_GET_PAGE_RANGE = 14;
    public static final int SMS_LABEL_ADD = 15; 
    public static final int SMS_GET_COMPLETE_VOLUME_INFO = 16; 
    public static final int SMS_GET_PN_LIST = 17; 
    public static final int SMS_GET_SERVER_INI = 18; 
    /**
     * Codes 0 to 19 form one contiguous range; a code outside it is expected to be answered with
     * SMS_INVALID_FUNCTION_ID.
     */
    public static final int SMS_FILE_GET_PDFPAGE = 19;

    // SMS Flags
    public static final int SMS_FILE_COPY_FLAG = 8;
    /**
     * These flags share the values 8 and 9 with SMS_FILE_GET_PAGE and SMS_GET_VOLUME_LIST, so they
     * must never be read in the same field as a command code.
     */
    public static final int SMS_FILE_MOVE_FLAG = 9;

    // SMS File Flags
    public static final int SMS_FILE_CREATE_NEW = 0x00010000;
    /**
     * Creation modes sit in the upper 16 bits so they can be OR'ed with the sharing bits below
     * without overlap, e.g. OPEN_EXISTING | SHARE_READ = 0x00030001.
     */
    public static final int SMS_FILE_CREATE_ALWAYS = 0x00020000;
    /**
     * These are ordinal values inside one field, not independent bits, so two of them must not be
     * combined.
     */
    public static final int SMS_FILE_OPEN_EXISTING = 0x00030000;
    public static final int SMS_FILE_OPEN_ALWAYS = 0x00040000;
    public static final int SMS_FILE_TRUNCATE_EXISTING = 0x00050000;


    // SMS file sharing constants
    public static final int SMS_FILE_SHARE_READ = 0x00000001;
    public static final int SMS_FILE_SHARE_WRITE = 0x00000002;
    /**
     * Equals SHARE_READ | SHARE_WRITE (1 | 2 = 3).
     */
    public static final int SMS_FILE_SHARED_WRITE_READ = 0x00000003; 

    // SMS volume types
    public static final int SMS_VOL_TYPE_DELAYED = 0;
    public static final int SMS_VOL_TYPE_IMMEDIATE = 1;


    /**
     * Zero means success; every error code below is negative, so callers can test for a result
     * below zero.
     */
    public static final int SMS_SUCCESS = 0;	// No error

    /**
     * Chunk and buffer sizes in bytes; both are 2048 and code that pairs them assumes they stay
     * equal.
     */
    public static final int CHK_SIZE = 2048;
    public static final int BYTES_SIZE = 2048; 
   

    // SMS Timeouts for different server operations
    public static final int SMS_READTIME = 5000;
    /**
     * Timeouts are in milliseconds: 5000 is five seconds, 60000 one minute, 600000 ten minutes and
     * 180000 three minutes.
     */
    public static final int SMS_WRITETIME = 5000;
    public static final int SMS_FETCHTIME = 5000;
    public static final int SMS_CONTIMEOUT = 60000;
    public static final int SMS_SLEEPTIME = 600000;
    public static final int SMS_SERVERTIMEOUT = 180000; // timeout of server for freeing up remaining threads 


    /**
     * Server-side error codes from -10547 to -10550; each must stay distinct from the other error
     * ranges.
     */
    public static final int  SMS_MEMORY_ALLOCATION_FAILED = -10550;
    public static final int  SMS_INVALID_FUNCTION_ID = -10549;
    public static final int  SMS_ERROR_WRITE_NOT_COMPLTED = -10548;
    public static final int  SMS_ERROR_WRITE_TO_PEER_SOCKET_FAILED = -10547;

    /**
     * Socket and network error codes in the -10100 to -10154 range.
     */
    public static final int  SMS_NET_CONNECTION_DOWN = -10154;
    public static final int  SMS_SOCK_WRITE_NOT_COMPLTED = -10152;
    public static final int  SMS_SOCK_READ_NOT_COMPLTED = -10151;
    public static final int  SMS_NOT_IMPLEMENTED = -10101;
    public static final int  SMS_INVALID_HANDLE = -10100;

    // Client-side SMS constants
    public static final int SMS_SAME_MOVE_PATH_SPECIFIED = -10155;
    /**
     * Client-side codes continue the -1015x series right after SMS_NET_CONNECTION_DOWN (-10154).
     */
    public static final int SMS_FILE_ALREADY_EXISTS = -10156;
    public static final int SMS_NETWORK_ERROR = -10157;

    /**
     * These are small positive values, unlike the negative SMS codes, and must not be confused
     * with SMS_SUCCESS.
     */
    public static final int FILE_NOT_FOUND = 0x00000002;
    public static final int PATH_NOT_FOUND = 0x00000003;

    //AC Errors
    public static final int AC_ERR_OUT_OF_MEMORY = -10001;			
    // Out of memory
    public static final int AC_ERR_CONFIG_FILE_OPEN = -10032;			
    // File open failed

    public static final int AC_ERR_CREATE_EVENT_FAILURE = -10000;		  	// Error codes

    /**
     * AC error codes take the range -10000 to -10038; -10032 is used above by
     * AC_ERR_CONFIG_FILE_OPEN, so the sequence skips it here.
     */
    public static final int AC_ERR_NO_MEDIA_IN_MAILSLOT = -10002;			
    // No Media in Mail slot
    public static final int AC_ERR_NO_MEDIA_IN_DRIVE = -10003;			
    // No Media in Drive
    public static final int AC_ERR_NO_MEDIA_IN_PICKER = -10004;			  	
    // No Media in Picker
    public static final int AC_ERR_NO_MEDIA_IN_SLOT = -10005;			  	
    // No Media in Slot
    public static final int AC_ERR_MEDIA_IS_OFFLINE = -10006;			  	
    // Media is Offline
    public static final int AC_ERR_WNASPI32_NOT_SUPPORTED = -10007;	  	
    // ASPI for Windows NT not Supported
    public static final int AC_ERR_UNABLE_TO_LOAD_WNASPI32 = -10008;	  	
    // Unable to Load WNASPI32.DLL
    public static final int AC_ERR_UNABLE_TO_GET_FUNCTIONS = -10009;	  	
    // Unable to Get a Function from WNASPI32.DLL
    public static final int AC_ERR_UNABLE_TO_INIT_WNASPI32 = -10010;	  	
    // Unable to Initialize the Enhance Mode
    public static final int AC_ERR_MAILSLOT_STATUS_INVALID = -10011;	  	
    // Status of Mail Slot is invalid
    public static final int AC_ERR_DRIVE_STATUS_INVALID = -10012;		  	
    // Status of Drive is invalid
    public static final int AC_ERR_SLOT_STATUS_INVALID = -10013;		  	
    // Status of Slot is invalid
    public static final int AC_ERR_PICKER_STATUS_INVALID = -10014;		  	
    // Status of Picker is invalid
    public static final int AC_ERR_MAILSLOT_RESERVED = -10015;			  	
    // Mail Slot is Reserved
    public static final int AC_ERR_DRIVE_RESERVED = -10016;			  	
    // Drive is Reserved
    public static final int AC_ERR_SLOT_RESERVED = -10017;			  	
    // Slot is Reserved
    public static final int AC_ERR_PICKER_RESERVED = -10018;			  	
    // Picker is Reserved
    public static final int AC_ERR_MAILSLOT_NOT_PRESENT = -10019;	  	
    // Mail Slot is not Present
    public static final int AC_ERR_DRIVE_NOT_PRESENT = -10020;		  	
    // Drive is not Present
    public static final int AC_ERR_SLOT_NOT_PRESENT = -10021;			  	
    // Slot is not Present
    public static final int AC_ERR_PICKER_NOT_PRESENT = -10022;		  	
    // Picker is not Present
    public static final int AC_ERR_NO_EMPTY_SLOT_AVAILABLE = -10023;	  	
    // No Empty Slot is Available
    public static final int AC_ERR_MAILSLOT_IS_FULL = -10024;			  	
    // Mail Slot is Full
    public static final int AC_ERR_DRIVE_IS_FULL = -10025;			  	
    // Drive is Full
    public static final int AC_ERR_SLOT_IS_FULL = -10026;				  	
    // Slot is Full
    public static final int AC_ERR_PICKER_IS_FULL = -10027;			  	
    // Picker is Full
    public static final int AC_ERR_MEDIA_INVERT_NOT_SUPPORTED = -10028;	// Media Invert is not Supported
    /**
     * This value sits between the jukebox codes and does not follow their media-status grouping.
     */
    public static final int AC_ERR_BUFFER_TOO_SMALL = -10029;		  	
    // Buffer too Small
    public static final int AC_ERR_MEDIA_NOT_MOUNTED = -10030;			  	
    // Media is not mounted
    public static final int AC_ERR_MANUAL_MOUNT_REQUIRED = -10031;	  	
    // Need to mount the Media manually
    public static final int AC_ERR_MEDIA_NOT_FOUND = -10033;			  	
    // Media not found in the jukebox
    public static final int AC_ERR_JUKEBOX_DISABLED = -10034;			  	
    // Jukebox disabled
    public static final int AC_ERR_ODD_OFFLINE = -10035;				  	
    // Status of ODD is offline
    public static final int AC_ERR_ODD_VOLUME_INACTIVE = -10036;	  	
    // Status of ODD is inactive
    public static final int AC_ERR_VOLUME_STATUS_UNKNOWN = -10037;	  	
    // Volume status is unknown
    public static final int AC_ERR_INVALID_PARAMETERS = -10038;		  	
    // Incorrect parameters
    public static final int AC_FAILURE = -1;							
    // Failure

    public static final int AC_SUCCESS = 0;							// Success
    /**
     * AC_FAILURE (-1) and AC_ERR_UNKNOWN_ERROR (-1000) lie outside the -100xx range, so range
     * checks on AC codes must handle them separately.
     */
    public static final int AC_ERR_UNKNOWN_ERROR = -1000;			  	
    // Unknown Error

    public static final int SMS_CLIENT_DISCONNECTED = -15000;   			//internal server error, client has disconnected 
    /**
     * Codes in the -15000 series are the ones written to the error log as its code field.
     */
    public static final int SMS_IO_EXCEPTION = -15001; 	 				//general error
    public static final int SMS_ERROR_READ_NOT_COMPLTED = -15002; 	 //Thrown when read was not completed
    /**
     * This value falls in the -101xx block even though it is declared among the -15000 codes.
     */
    public static final int SMS_INVALID_PARAMETERS = -10153;
    public static final int SMS_WARNING = -15003;

    /**
     * Admin and service-control errors take the -20001 to -20013 range; -20005 is not used.
     */
    public static final int SMS_SYS_ERR = -20001;
    public static final int SMS_CON_CLOSED = -20002;
    public static final int SMS_ADMIN_SERVICE_NOT_SUPPORTED = -20003;
    public static final int SMS_UNKNOWN_ERR = -20004;
    public static final int SMS_SERVER_NOT_RUNNING = -20006;
    public static final int SMS_CLIENT_NOT_CONNECTED = -20007;
    public static final int SMS_STOP_SERVER_FIRST = -20008;

    /**
     * Here the media is missing for the whole volume, unlike AC_ERR_MEDIA_NOT_FOUND, which refers
     * to one jukebox.
     */
    public static final int  SMS_MEDIA_NOT_FOUND = -20009;  //(for whole volume)
    public static final int  SMS_ADMIN_USER_ALREADY_CONNECTED = -20010;
    public static final int  SMS_WARNING_LABEL_ALREADY_EXISTS = -20011;
    public static final int SMS_ADMIN_USER_BUSY = -20012;
    public static final int SMS_UNSUPP_OP_EXCEP = -20013;
}
