/*
 * Renders a table in horizontal layout: a head with tooltip, title and one left-aligned cell per
 * column label, then exactly maxRows body rows. Cells are escaped strings or integers formatted by
 * their column definition, and missing rows are padded with " - " cells. The same data can be
 * dumped as plain text for export.
 */
package arc.remgem.html.form;

import arc.remgem.esd.parser.widgets.PTable;
import arc.remgem.pers.cons.TLVDecoder;
import arc.remgem.utils.StringFormat;
import arc.remgem.utils.snippet.Snippet;

public class WidgetHorizontalTable extends WidgetTable {
	private final Snippet headSnippet = getSnippet("w_horzTableHeadSnippet");
	private final Snippet headRowSnippet = getSnippet("w_tableHeadColumnSnippet");
	
	public WidgetHorizontalTable(int id, String key, int maxRows, PTable.TColumn[] columns) {
		super(id, key, maxRows, columns);
	}
	
	/**
	 * The title text is inserted as given, while the column labels in the header row are
	 * HTML-escaped.
	 */
	public String getHead(String tableHead) {
		headSnippet.resetReplacements();
		replaceToolTip(headSnippet);
		headSnippet.replace("head", tableHead);
		headSnippet.replace("headerrow", getHeaderRow());

		return headSnippet.toString();
	}
	
	private String getHeaderRow() {
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < getColumns().length; i++) {
			headRowSnippet.resetReplacements();
			headRowSnippet.replace("head", StringFormat.escapeHTML(getColumn(i).pLabel));
			headRowSnippet.replace("align", "alnleft");
			sb.append(headRowSnippet.toString());
		}
		
		return sb.toString();
	}	
	
	public String getContent(WidgetTableRow[] data) {
		StringBuffer rv = new StringBuffer();
		
		// Output always has maxRows rows: with maxRows 5 and three data rows, rows 0 to 2 come
		// from data and rows 3 and 4 are placeholders; data beyond maxRows is not shown.
		for (int i = 0; i < maxRows; i++) {
			if(data != null && i < data.length) {
				rv.append(getRow(data[i]));
			} else {
				rv.append(getEmptyRow(getColumns().length));
			}
		}
		
		return rv.toString();
	}
	
	/**
	 * Gets an empty table row with the given number of cells, each showing " - ", to fill up the table
	 * @param numberOfCells
	 * @return
	 */
	private String getEmptyRow(int numberOfCells) {
		StringBuffer sb = new StringBuffer();
		
		// build the columns
		for (int i = 0; i < numberOfCells; i++) {
			sb.append(getColumn(null, null));
		}
		
		// wrap them
		getTableRowSnippet().resetReplacements();
		getTableRowSnippet().replace("content", sb.toString());
		
		return getTableRowSnippet().toString();
	}
	
	/**
	 * Cell i of the row is paired with column definition i, which supplies the formatting for
	 * integer cells.
	 */
	public String getRow(WidgetTableRow row) {
		StringBuffer sb = new StringBuffer();
		WidgetTableColumn[] c = row.getColumns();
		for (int i = 0; i < c.length; i++) {
			PTable.TColumn tCol = getColumn(i);
			sb.append(getColumn(c[i], tCol));
		}
		getTableRowSnippet().resetReplacements();
		getTableRowSnippet().replace("content", sb.toString());
		
		return getTableRowSnippet().toString();
	}
	
	private String getColumn(WidgetTableColumn column, PTable.TColumn tableColumn) {
		getTableCellSnippet().resetReplacements();
		if(column == null) {
			getTableCellSnippet().replace("value", " - ");
			getTableCellSnippet().replace("align", "alnleft");
		} else {
			// type 8: string value
			if(column.getType() == TLVDecoder.TYPE_STRING) {
				// Strings are escaped as they are; any other type is treated as an integer and
				// goes through formatTableEntry with this column's definition.
				getTableCellSnippet().replace("value", StringFormat.escapeHTML(column.getStringValue()));
				getTableCellSnippet().replace("align", "alnleft");
			}else {
				getTableCellSnippet().replace("value", StringFormat.escapeHTML(formatTableEntry(column.getIntValue(),tableColumn)));
				getTableCellSnippet().replace("align", "alnleft");
			}
		}
		
		return getTableCellSnippet().toString();
	}
	
	/**
	 * Return the table data to export-> data dump
	 * @param data
	 * @return
	 */
	public String getTableExportData(WidgetTableRow[] data) {
		// Plain-text dump with each line indented by three spaces: bracketed labels, then one
		// comma-separated line per row. For columns A and B and a row ("x", 3) the result is "
		// [A] [B] \n   x, " plus the formatted 3. Values are not escaped.
		StringBuffer sb = new StringBuffer();
		
		PTable.TColumn[] tCol = getColumns();
		
		sb.append("   ");
		// draw the headline columns
		for (int i = 0; i < tCol.length; i++) {
			sb.append("["+tCol[i].pLabel+"] ");
		}
		
		sb.append("\n");
		
		// Null or empty data gives a single "Invalid table data" line; a null row or a row without
		// cells gives one marker line while the other rows still print.
		if(data != null && data.length > 0) {
			for (int i = 0; i < data.length; i++) {
				WidgetTableRow r = data[i];
				
				if(r != null) {
					WidgetTableColumn[] c = r.getColumns();
					if(c != null && c.length > 0) {
						sb.append("   ");
						for (int j = 0; j < c.length; j++) {
							WidgetTableColumn col = c[j];
							
							if(col == null) {
								sb.append("null");
							} else {
								if(col.getType() == TLVDecoder.TYPE_STRING) {
									sb.append(col.getStringValue());
								} else {
									sb.append(formatTableEntry(col.getIntValue(),tCol[j]));
								}
							}
							if(j < c.length-1) sb.append(", ");
						}
						sb.append("\n");
					}else {
						sb.append("   Invalid row data\n");
					}
				} else {
					sb.append("   Invalid table data\n");
				}
			}
		} else {
			sb.append("   Invalid table data\n");
		}
		
		return sb.toString();
	}
	
	public Object getDefaultValue() {
		return null;
	}
}
