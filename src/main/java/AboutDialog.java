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
		getContentPane().setLayout(null);
		setSize(440, 195);
		setVisible(false);
		JPanel2.setBorder(etchedBorder1);
		JPanel2.setLayout(null);
		getContentPane().add(JPanel2);
		JPanel2.setBounds(12, 12, 420, 168);
		JPanel1.setBorder(softBevelBorder1);
		JPanel1.setLayout(null);
		JPanel2.add(JPanel1);
		JPanel1.setBounds(86, 24, 322, 60);
		JLabel2.setText("Northwind Storage Management Server");
		JPanel1.add(JLabel2);
		JLabel2.setBounds(12, 12, 305, 25);
		JLabel3.setText("Version 3.2");
		JPanel1.add(JLabel3);
		JLabel3.setBounds(12, 27, 305, 25);
		JButton1.setText("Ok");
		JButton1.setActionCommand("Ok");
		JPanel2.add(JButton1);
		JButton1.setBounds(348, 120, 60, 36);
		label1.setText("Northwind Systems Corp ");
		JPanel2.add(label1);
		label1.setBounds(96, 96, 284, 25);
		JLabel1.setText("Springfield.");
		JLabel l1 = new JLabel("All Rights Reserved.");
		JPanel2.add(l1);
		JPanel2.add(JLabel1);
		JLabel1.setBounds(96, 111, 212, 25);
		l1.setBounds(96,126,212,25);
		Toolkit t = Toolkit.getDefaultToolkit();
		String fileSep = System.getProperty("file.separator");
		Image img1 = t
				.getImage("help" + fileSep + "images" + fileSep + "SMS_Main.gif");
		ImageIcon imgicon = new ImageIcon(img1);
		JLabel lab1 = new JLabel(imgicon);
		JPanel2.add(lab1);
		lab1.setBounds(15,24,60,60);

		SymAction a = new SymAction();
		JButton1.addActionListener(a);
		addKeyListener(this);
		JButton1.addKeyListener(this);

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
    boolean frameSizeAdjusted = false;
    JPanel JPanel2 = new JPanel();
    JPanel JPanel1 = new JPanel();
    JLabel JLabel2 = new JLabel();
    JLabel JLabel3 = new JLabel();
    JButton JButton1 = new JButton();
    JLabel label1 = new JLabel();
    JLabel JLabel1 = new JLabel();

    SoftBevelBorder softBevelBorder1 = new SoftBevelBorder(BevelBorder.LOWERED);
    EtchedBorder etchedBorder1 = new EtchedBorder();

    class SymAction implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent event) {
		    Object object = event.getSource();
		    if (object == JButton1)
		    	JButton1_actionPerformed(event);
		}
    }

    void JButton1_actionPerformed(java.awt.event.ActionEvent event) {
    	setVisible(false);
    }
 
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
