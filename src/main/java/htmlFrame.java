import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * A resizable help window that shows one HTML page and releases that page's help counter when it
 * is closed.
 */
public class htmlFrame extends JFrame 
{
	String fileNameLocal = null;
	public  htmlFrame(String fileNameLoc,String title)
		{
				   
			this.fileNameLocal = fileNameLoc;
			 // Set the title bar text
			setTitle(title);
			// Get the default tool kit   
			Toolkit toolKit = Toolkit.getDefaultToolkit();      
			String fsep = System.getProperty("file.separator");
			// The path of the frame icon
			Image shapesIcon = toolKit.getImage
				(
				"help"+          
				fsep +"images"+
				fsep +
				"SMS_Main.gif"
				);               
			setIconImage(shapesIcon);                  
			Dimension dim = toolKit.getScreenSize(); 
			// The window sits 1/15 of the screen width from the left and 1/12 of the height from
			// the top, and is half the screen wide and height/1.2 tall; on 1200x960 that gives
			// x=80, y=80, 600x800.
			setBounds(dim.width/15,dim.height/12, dim.width/2,(int)(dim.height/1.2));		      
			// Releases the help counter of the page shown when the frame is closed
			addWindowListener
				(
				new WindowAdapter()
					{
				    public void windowClosing(WindowEvent e)
				    	{
							// The page is matched by substring in the file name, so only the first
							// matching name in this order releases a counter; other pages release
							// none.
							if(fileNameLocal.indexOf("Default.htm") != -1)
								{
								CVolumeMgr.reduceHelpCountMain();
								}
							else if(fileNameLocal.indexOf("addlabel.htm") != -1)
								{
								CVolumeMgr.reduceHelpCountAddlabel();
								}
							else if(fileNameLocal.indexOf("portconfig.htm") != -1)
								{
								CVolumeMgr.reduceHelpCountConfigure();
								}
							
							dispose();
							setVisible(false);
				    	}
					}
				);
			// An instance of HtmlPanel is constructed        
			HtmlPanel html = new HtmlPanel(fileNameLoc); 
			// The created HTMLPanel is added to the frames content pane  
			getContentPane().add(html);
		}
}
