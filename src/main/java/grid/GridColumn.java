/*
 * Holds a column's pixel width and header title, both public and changeable after construction.
 */
package grid;

/**
 * One AGrid column: its width in pixels and its header title.
 */
public class GridColumn {
	public int width;
	public String title;

	public GridColumn(int width, String title) {
		this.width = width;
		this.title = title;
	}
}
