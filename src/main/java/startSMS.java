/*
 * Loads log4j settings from log4j.properties, then obtains the Service instance.
 */
import org.apache.log4j.PropertyConfigurator;

public class startSMS 
{
	public static void main(String args[])
	{
		System.out.println("Starting SMS service...");
		PropertyConfigurator.configure("log4j.properties");
		Service.getService();
	}
}
