/*
 * Builds a fixed-size about box that shows product, version, company and rights text beside an
 * icon, all placed by absolute pixel bounds inside an etched panel. The dialog is centered each
 * time it is shown. It grows once by its frame insets when it first gets a native peer. It hides
 * itself when the Ok button is clicked or when Escape is pressed while the dialog or the button
 * has focus.
 */
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;

public class AboutDialog extends JDialog implements KeyListener {

    public AboutDialog(Frame parent) {
		super(parent);
		setTitle("Northwind SMS 3.2");
		// With a null layout every child needs explicit bounds, as set below; 440 by 195 is the
		// content size before addNotify adds the frame insets.
		getContentPane().setLayout(null);
		setSize(440, 195);
		setVisible(false);
		framePanel.setBorder(etchedBorder1);
		framePanel.setLayout(null);
		getContentPane().add(framePanel);
		framePanel.setBounds(12, 12, 420, 168);
		titlePanel.setBorder(softBevelBorder1);
		titlePanel.setLayout(null);
		framePanel.add(titlePanel);
		titlePanel.setBounds(86, 24, 322, 60);
		productLabel.setText("Northwind Storage Management Server");
		titlePanel.add(productLabel);
		productLabel.setBounds(12, 12, 305, 25);
		versionLabel.setText("Version 3.2");
		titlePanel.add(versionLabel);
		versionLabel.setBounds(12, 27, 305, 25);
		okButton.setText("Ok");
		okButton.setActionCommand("Ok");
		framePanel.add(okButton);
		okButton.setBounds(348, 120, 60, 36);
		companyLabel.setText("Northwind Systems Corp ");
		framePanel.add(companyLabel);
		companyLabel.setBounds(96, 96, 284, 25);
		cityLabel.setText("Springfield.");
		JLabel rightsLabel = new JLabel("All Rights Reserved.");
		framePanel.add(rightsLabel);
		framePanel.add(cityLabel);
		cityLabel.setBounds(96, 111, 212, 25);
		rightsLabel.setBounds(96,126,212,25);
		Toolkit t = Toolkit.getDefaultToolkit();
		String fileSep = System.getProperty("file.separator");
		// The path is relative, so it is resolved against the process's working directory; the
		// platform file separator keeps it valid on each operating system.
		Image iconImage = t
				.getImage("help" + fileSep + "images" + fileSep + "SMS_Main.gif");
		ImageIcon imgicon = new ImageIcon(iconImage);
		JLabel iconLabel = new JLabel(imgicon);
		framePanel.add(iconLabel);
		iconLabel.setBounds(15,24,60,60);

		SymAction a = new SymAction();
		okButton.addActionListener(a);
		// The key listener is added to both the dialog and the button so Escape is heard whichever
		// of them has focus.
		addKeyListener(this);
		okButton.addKeyListener(this);

    }

    public AboutDialog() {
		this((Frame) null);
    }

    public AboutDialog(String title) {
		this();
		setTitle(title);
    }

    public void setVisible(boolean visible) {
		if (visible) { // center the window on screen when it is shown
			setLocationRelativeTo(null);
		}
		super.setVisible(visible);
    }

    static public void main(String args[]) {
		(new AboutDialog()).setVisible(true);
    }

    /**
     * The size is read before super.addNotify, which creates the peer and makes the real insets
     * available; the flag limits the growth to the first call. For example, with insets of 4 on
     * the left, right and bottom and 23 on top, 440 by 195 becomes 448 by 222.
     */
    public void addNotify() {
		Dimension size = getSize();
		super.addNotify();
		if (frameSizeAdjusted)
		   return;
		frameSizeAdjusted = true;
		Insets insets = getInsets();
		setSize(insets.left + insets.right + size.width, insets.top
				+ insets.bottom + size.height);// What it does is to increase the
						// size of the window so that
						// the entire width is displayed
    }
    /**
     * Set once addNotify has grown the window, so a later peer re-creation does not enlarge it
     * again.
     */
    boolean frameSizeAdjusted = false;
    JPanel framePanel = new JPanel();
    JPanel titlePanel = new JPanel();
    JLabel productLabel = new JLabel();
    JLabel versionLabel = new JLabel();
    JButton okButton = new JButton();
    JLabel companyLabel = new JLabel();
    JLabel cityLabel = new JLabel();

    SoftBevelBorder softBevelBorder1 = new SoftBevelBorder(BevelBorder.LOWERED);
    EtchedBorder etchedBorder1 = new EtchedBorder();

    /**
     * Routes action events to okButton_actionPerformed only when their source is the Ok button.
     */
    class SymAction implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent event) {
		    Object object = event.getSource();
		    if (object == okButton)
		    	okButton_actionPerformed(event);
		}
    }

    void okButton_actionPerformed(java.awt.event.ActionEvent event) {
    	setVisible(false);
    }
 
    /**
     * The key char of the Escape key has the same value as VK_ESCAPE, so this comparison hides the
     * dialog on Escape.
     */
    public void keyPressed(KeyEvent e) {
        char x = e.getKeyChar();
        if (x == KeyEvent.VK_ESCAPE)
            setVisible(false);

    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

}
