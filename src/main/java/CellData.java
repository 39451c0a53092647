/*
 * Pairs a cell's display text with an optional background color and an int type tag, which stays
 * -1 unless the three-argument constructor sets it.
 */
import java.awt.Color;

public class CellData
{
	public String value;
    public Color  color;                 /* Optional per-cell bg color       */
	int type = -1;

	public CellData(String value, Color clr)
	{
		this.value = null;
		color = null;

		this.color = clr;
		this.value = value;
	}

	public CellData(String value, Color clr , int type)
	{
		this.value = null;
		color = null;

		this.color = clr;
		this.value = value;
		this.type = type;
	}



}
