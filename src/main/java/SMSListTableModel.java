/*
 * Swing table model that also offers listener registration under a shorter method name.
 */
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class SMSListTableModel extends DefaultTableModel
{
	public void addListener(TableModelListener l)
	{
		addTableModelListener(l);
	}
}
