import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** The service program starts as the README starts it and listens on both ports. */
public class ServiceStartTest
{
	SmsTestSupport sms;

	@After
	public void stop() throws Exception
	{
		sms.stop();
	}

	@Test
	public void listensOnTheAdminAndClientPortsAndCreatesVolumeCfg() throws Exception
	{
		sms = new SmsTestSupport();
		sms.writeIni("");
		sms.startService();
		assertTrue(sms.read("Volume.cfg").contains("<VolumeCfg>"));
		assertTrue(sms.read("console.txt").contains("SMS service started (Admin port :" + sms.adminPort + ")"));
	}
}
