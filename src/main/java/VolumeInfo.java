/**
 * A plain mutable record of one label: name, path, creation and last-access dates as text, space
 * used as a long, and status. Setters store values exactly as given, with no checks or trimming.
 * Fields read as null, or 0 for space used, until set.
 */
public class VolumeInfo 
{
	private String LabelName;
	private String LabelPath;
	private String CreatedDate;
	private String LastAccessedDate;
	private long   SpaceUsed;
	private String Status;

	public String getLabelName()
	{
		return  LabelName;
	}
	public String getLabelPath()
	{
		return  LabelPath;
	}
	
	public String getCreatedDate()
	{
		return CreatedDate;
	}
	public String getLastAccessedDate()
	{
		return LastAccessedDate;
	}
	public long getSpaceUsed()
	{
		return SpaceUsed;
	}
	public void setLabelName(String VolName)
	{
		LabelName   = VolName;
	}
	public void setLabelPath(String VolPath)
	{
		LabelPath = VolPath;
	}

	public void setCreatedDate(String creationDate)
	{
		CreatedDate = creationDate;
	}
	public void setLastAccessedDate(String LAD)
	{
		LastAccessedDate = LAD;
	}
	public void setSpaceUsed(long VolSpaceUsed)
	{
		SpaceUsed = VolSpaceUsed;
	}
	
	public String getStatus()
	{
		return this.Status;
	}
	public void setStatus(String status)
	{
		this.Status=status;
	}
	
}
