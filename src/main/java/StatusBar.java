/*
 * A one-row status panel with five bordered labels: server status, port, user count, label count
 * and elapsed time. Each setter rewrites one label's text behind its fixed prefix. Only the user
 * count is kept as a number, and its text is rebuilt from that field.
 */
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class StatusBar extends JPanel 
{
    JLabel serverStatus = null;
    JLabel serverPortId = null;
    JLabel noOfUsers    = null;
    JLabel noOfVolLabels = null;
    JLabel timeSinceStarted = null;
    /**
     * Not bounded: calling decreaseUserCount at 0 shows "No of Users -1".
     */
    int userCount = 0;
 
    public StatusBar()
    {
        setBorder(new TitledBorder(new LineBorder(Color.black), "Status", 
                                    TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION));
        serverStatus = new JLabel("Stopped");
        Border border1 = new EtchedBorder(EtchedBorder.LOWERED,Color.white,Color.darkGray);
        serverStatus.setBorder(border1);
        // Shows port 600 until setPort is called.
        serverPortId = new JLabel("Server Port "+600);
        serverPortId.setBorder(border1);
        noOfUsers    = new JLabel("No of Users 0");
        noOfUsers.setBorder(border1);
        noOfVolLabels = new JLabel("No of Labels 0");
        noOfVolLabels.setBorder(border1);
        timeSinceStarted = new JLabel("Time 00:00:00");
        timeSinceStarted.setBorder(border1);
        // One row of five equal cells, filled left to right in the order of the add calls below.
        setLayout(new GridLayout(1, 5));
        add(serverStatus);
        add(serverPortId);
        add(noOfUsers);
        add(noOfVolLabels);
        add(timeSinceStarted);
    }
    public void increaseUserCount()
    {
        userCount++;
        noOfUsers.setText("No of Users "+userCount);
    }
    public void decreaseUserCount()
    {
        userCount--;
        noOfUsers.setText("No of Users "+userCount);
    }
    public void resetUserCount()
    {
        userCount = 0;
        noOfUsers.setText("No of Users "+userCount);
    }
    public void setServerStatus(String status)
    {
        serverStatus.setText(status);
    }
    public void setPort(short port)
    {
        serverPortId.setText("Server Port "+port);
    }
    public void setTime(String time)
    {
        timeSinceStarted.setText("Time "+time);
    }
    /**
     * The count arrives as text and is shown as given.
     */
    public void setNoOfSMSLabels(String numOfVolumeLabels)
    {
    	noOfVolLabels.setText("No of Labels "+numOfVolumeLabels);
    }
    
}
