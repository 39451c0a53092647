/*
 * Paints every cell with one shared borderless text field and picks its background from the
 * selection state and the cell's CellData color.
 */
import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

public class ColorTableCellRenderer implements  TableCellRenderer 
{

	public ColorTableCellRenderer() 
	{
		textField.setBorder(null);
		
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
				 boolean isSelected, boolean hasFocus, int row, int column) 
	{
		CellData sms = (CellData)table.getValueAt(row,column);
		// Cell values must be CellData. The color is compared by reference with Color.white, so a
		// selected white cell gets light blue-gray and any other selected cell dark gray;
		// unselected cells show their own color.
		if (isSelected  && sms.color != Color.white)
		{
			Color orig = new Color(140,140,140);
			textField.setBackground(orig);
			textField.setText(sms.value);
			
		}
		else if(isSelected )
		{
			Color orig = new Color(220,220,250);
			textField.setBackground(orig);
			textField.setText(sms.value);
			
		}
		else
		{
			textField.setBackground(sms.color);
			textField.setText(sms.value);
		}
		return textField;
			
		
	}

	private JTextField textField = new JTextField();

}
