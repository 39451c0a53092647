/*
 * JTable over a given model whose cells are never editable through the table.
 */
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class SMSTable extends JTable
{
	
	public SMSTable(TableModel aModel)
	{
		super(aModel);
	}
	
	public boolean isCellEditable(int rowIndex, int colIndex)
	{
		return (false);
	}
}
