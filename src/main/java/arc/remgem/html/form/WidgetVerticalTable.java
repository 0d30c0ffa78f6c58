package arc.remgem.html.form;

import arc.remgem.esd.parser.widgets.PTable;
import arc.remgem.pers.cons.TLVDecoder;
import arc.remgem.utils.StringFormat;
import arc.remgem.utils.ValuePersistence;
import arc.remgem.utils.snippet.Snippet;

/**
 * Displays the full width table object in vertical way.
 *
 */
public class WidgetVerticalTable extends WidgetTable {
    /**
     * Both snippets are fields reused on every call, which is why each render method starts with
     * resetReplacements before filling placeholders.
     */
    private final Snippet vertSnippet = getSnippet("w_tableHeadSnippet");
    private Snippet headRowSnippet = getSnippet("w_tableHeadColumnSnippet");

    /**
     * Constructor.
     * 
     * @param id
     *            The id to identify the widget.
     * @param key
     *            The label of the table.
     * @param maxRows
     *            The number of rows the table shows.
     * @param columns
     *            Default column information.
     */
    public WidgetVerticalTable(int id, String key, int maxRows, PTable.TColumn[] columns) {
        super(id, key, maxRows, columns);
    }

    /**
     * Get header cell.
     * 
     * @param header
     *            The header information to display.
     * @return The header cell.
     */
    public String getHead(String header) {
        vertSnippet.resetReplacements();
        replaceToolTip(vertSnippet);
        // The user agent is matched without regard to case. Agents containing "qnx" get the
        // qnx-font class, and all others get an empty value so the placeholder is still cleared.
        if (ValuePersistence.getInstance().getUserAgent().toLowerCase().indexOf("qnx") != -1) {
            vertSnippet.replace("qnx", "qnx-font"); // NON-NLS-1
        } else {
            vertSnippet.replace("qnx", ""); // NON-NLS-1
        }
        vertSnippet.replace("head", header); // NON-NLS-1
        return vertSnippet.toString();
    }

    /**
     * Get the table content.
     * The result is a formatted table for displaying in HTML.
     * 
     * @param tableRows
     *            The content with rows.
     * @return The formatted table.
     */
    public String getContent(WidgetTableRow[] tableRows) {
        StringBuffer tableBuffer = new StringBuffer();
        PTable.TColumn[] columns = getColumns();
        // Rows and columns are transposed here. Each table column becomes one output row, headed
        // by its label and followed by that column's cell from every data row. For example, 3
        // columns and 2 rows give 3 output rows, each with 1 head and 2 cells.
        for (int i = 0, j = columns.length; i < j; i++) {
            if (tableRows == null) {
                tableBuffer.append(getRowEntries(columns, null, i));
            } else {
                tableBuffer.append(getRowEntries(columns, tableRows, i));
            }
        }
        return tableBuffer.toString();
    }

    /**
     * Builds the output row for one column. With null rows it holds only the head cell.
     */
    private String getRowEntries(PTable.TColumn[] columns, WidgetTableRow[] tableRows, int currentColumn) {
        StringBuffer rowBuffer = new StringBuffer();
        rowBuffer.append(getHead(columns[currentColumn]));
        if (tableRows != null) {
            for (int i = 0; i < tableRows.length; i++) {
                rowBuffer.append(getColumn(tableRows[i].getColumn(currentColumn)));
            }
        }
        getTableRowSnippet().resetReplacements();
        getTableRowSnippet().replace("content", rowBuffer.toString()); // NON-NLS-1
        return getTableRowSnippet().toString();
    }

    /**
     * Get a table header field.
     * 
     * @param col
     *            The header information to display.
     * @return The result HTML head field.
     */
    private Object getHead(PTable.TColumn col) {
        headRowSnippet.resetReplacements();
        headRowSnippet.replace("head", StringFormat.escapeHTML(col.pLabel)); // NON-NLS-1
        headRowSnippet.replace("align", "alnleft");
        return headRowSnippet.toString();
    }

    private String getColumn(WidgetTableColumn cellInfo) {
        getTableCellSnippet().resetReplacements();
        // A missing cell renders as an empty value. Type 8 cells show their string value and all
        // other types their numeric string, both HTML-escaped.
        if (cellInfo == null) {
            getTableCellSnippet().replace("value", ""); // NON-NLS-1
        } else if (cellInfo.getType() == TLVDecoder.TYPE_STRING) {
            getTableCellSnippet().replace("value", StringFormat.escapeHTML(cellInfo.getStringValue())); // NON-NLS-1
            getTableCellSnippet().replace("align", "alnleft"); // NON-NLS-1
        } else {
            getTableCellSnippet().replace("value", StringFormat.escapeHTML(cellInfo.getNumericString())); // NON-NLS-1
            getTableCellSnippet().replace("align", "alnleft"); // NON-NLS-1
        }
        getTableCellSnippet().replace("align", "alnleft"); // NON-NLS-1
        return getTableCellSnippet().toString();
    }

    /**
     * Gets the content of the table.
     *
     * @param rows
     *            the rows of the table to export the data.
     * @return returns the data of the table in vertical way.
     */
    public String getTableExportData(WidgetTableRow[] rows) {
        StringBuffer buffer = new StringBuffer();
        PTable.TColumn[] columns = getColumns();
        for (int i = 0; i < columns.length; i++) {
            // Each column starts a line with its label indented three spaces. Its values follow,
            // each ended by a newline. For example, label "Id" with values 1 and 2 gives "   Id :
            // 1\n2\n".
            buffer.append(new StringBuffer("   ").append(columns[i].pLabel).append(" : ").toString());
            for (int j = 0; j < rows.length; j++) {
                WidgetTableColumn tableColumn = rows[j].getColumn(i);
                // A missing cell is written as the literal text null. Type 8 cells give the string
                // value and others the int value, neither HTML-escaped here.
                if (tableColumn == null) {
                    buffer.append("null"); // NON-NLS-1
                } else if (tableColumn.getType() == TLVDecoder.TYPE_STRING) {
                    buffer.append(tableColumn.getStringValue());
                } else {
                    buffer.append(tableColumn.getIntValue());
                }
                buffer.append("\n");
            }
        }
        return buffer.toString();
    }
}
