import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * Modal dialog that asks for the server port. Read the result with getServerPort after it closes.
 */
public class configure extends JDialog implements KeyListener
{
	short serverPort= 0;

	 
	public configure(Frame parent, String title)
	{
		super(parent,title,true);  
		getContentPane().setLayout(new BorderLayout(0,0));
		JPanel temp = new JPanel();
		// Uses absolute layout, so every component below needs explicit setBounds.
		temp.setLayout(null);
		temp.setBorder(new LineBorder(Color.gray,1));
		temp.setSize(new Dimension(326,121));
		getContentPane().add(temp);
		setSize(326,121);

		setVisible(false);

		 
		//JLabel
    	lbl_ServerPort.setText("Server Port");
    	temp.add(lbl_ServerPort);
		lbl_ServerPort.setBounds(36,24,120,24);
    	
    	txt_ServerPort.setSelectionColor(new Color(204, 204, 255));
    	txt_ServerPort.setSelectedTextColor(Color.black);
    	txt_ServerPort.setCaretColor(Color.black);
    	txt_ServerPort.setDisabledTextColor(new Color(153, 153, 153));
    	temp.add(txt_ServerPort);
		txt_ServerPort.setBounds(180,24,120,24);
    	btn_Ok.setText("Ok");
    	btn_Ok.setActionCommand("Ok");
    	temp.add(btn_Ok);
		btn_Ok.setBounds(18,60,90,36);	
    	
    	btn_Cancel.setText("Cancel");
    	btn_Cancel.setActionCommand("Cancel");
    	temp.add(btn_Cancel);
		btn_Cancel.setBounds(118,60,90,36);	

		btn_Help.setText("Help");
		btn_Help.setActionCommand("Help");
		temp.add(btn_Help);
		btn_Help.setBounds(218,60,90,36);
		
		// Create the object of the event handler class
		// and register the event on the corresponding button
		SymAction lSymAction = new SymAction();
		btn_Ok.addActionListener(lSymAction);
		btn_Cancel.addActionListener(lSymAction);		
		btn_Help.addActionListener(lSymAction);
		addKeyListener(this);
		// Escape also reaches keyPressed while the field or a button has the focus.
		for (java.awt.Component child : temp.getComponents())
			child.addKeyListener(this);
	}


	public void setVisible(boolean b)
	{
		if(b)
		{
			setLocationRelativeTo(null);
		}
		super.setVisible(b);
		if (!b) {
			CVolumeMgr.hideConfigureHelp();
		}
	}

	/**
	 * Grows the dialog by its insets only once, so the 326x121 content area is not shrunk by the
	 * window decorations.
	 */
	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension d = getSize();

		super.addNotify();

		if (frameSizeAdjusted)
			return;
		frameSizeAdjusted = true;

		// Adjust size of frame according to the insets
		Insets insets = getInsets();
		setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
	}
	boolean frameSizeAdjusted = false;


	JLabel lbl_ServerPort = new JLabel();
	JTextField txt_ServerPort = new JTextField();
	JButton btn_Ok = new JButton();
	JButton btn_Cancel = new JButton();
	JButton btn_Help = new JButton();
	
	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == btn_Ok)
				btnOk_actionPerformed(event);
			else if (object == btn_Cancel)
				btnCancel_actionPerformed(event);
			else if (object == btn_Help)
				CVolumeMgr.showHelpConfigure("portconfig.htm");
		}
	}

	void btnOk_actionPerformed(java.awt.event.ActionEvent event)
	{
		//Retrieve the data from the dialog
		// Verify the integrity for the items entered
		// Validate the return values
		try
		{
			// Accepts only values from 1 that fit in a short, so ports above 32767 are rejected.
			// On failure serverPort is set to 600 but the dialog stays open.
			serverPort = Short.parseShort(txt_ServerPort.getText().trim());
			if (serverPort <= 0)
				throw new NumberFormatException();
		}
		catch(Exception e)
		{
			serverPort = 600;
			//show the error message for the user
			JOptionPane.showMessageDialog(this, "Please Enter a valid port Id", "Error", JOptionPane.PLAIN_MESSAGE);

			return;
		}
		// else close the dialog
		setVisible(false);
	}

	void btnCancel_actionPerformed(java.awt.event.ActionEvent event)
	{
		setVisible(false);
	}

	public short getServerPort()
	{
		return serverPort;
	}

	public void keyPressed(KeyEvent event)
    	{
    		// The listener is on the dialog and its children, so it fires whichever of them has
    		// the focus.
    		if (event.getKeyChar() == KeyEvent.VK_ESCAPE)
    		{
			// Escape closes the dialog
			setVisible(false);
    		}
    	}
    	public void keyReleased(KeyEvent event)
    	{
    	}

    	public void keyTyped(KeyEvent event)
    	{
    	}	
}
