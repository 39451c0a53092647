/*
 * An SMSTable that keeps the VolumeList it was built for; row selection behaves as in the
 * superclass.
 */
import javax.swing.table.TableModel;

class ColorTable extends SMSTable
{
	VolumeList parent = null;

	// Create a new ColorTable Object
	public ColorTable(TableModel m,  VolumeList vl)
	{
		super(m);
		parent = vl;
	}

	public int getSelectedRow()
	{
		return super.getSelectedRow();
	}
}
