/**
 * A String holder that a method fills in for its caller (out parameter).
 */
public class SMSString
{
	public String value = "";

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
