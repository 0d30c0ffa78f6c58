/*
 * Collects table data streamed one element at a time and renders it, leaving the head, row markup
 * and export text to subclasses. consumeElement passes each value to WidgetTableHandler, which
 * groups values into rows as long as the column list. finish closes the last row and snapshots the
 * rows that getRows, getHTML and getExportData read. getValue instead reads the live rows and
 * returns them as a flat, padded list of formatted strings.
 */
package arc.remgem.html.form;

import arc.ext.util.ExtStringUtils;
import arc.remgem.esd.parser.widgets.PTable;
import arc.remgem.pers.cons.TableConsumer;
import arc.remgem.utils.Exportable;
import arc.remgem.utils.StringFormat;
import arc.remgem.utils.snippet.Snippet;

import java.util.ArrayList;
import java.util.List;

public abstract class WidgetTable extends FormElement implements TableConsumer, Exportable {

	private final Snippet  tableSnippet;
	private final Snippet  tableCellSnippet;
	private final Snippet  tableRowSnippet;
	
	final List widgetItemList = new ArrayList();
	/**
	 * Row count that getPollValue pads up to; it does not cap the number of rows.
	 */
	final int maxRows;
		
	private final PTable.TColumn[] columnList;

	private final WidgetTableHandler widgetTableHandler;
	
	public void clearTable() {
		widgetTableHandler.clear();
		
	}

	public Snippet getTableRowSnippet() {
		return tableRowSnippet;
	}
	
	public Snippet getTableCellSnippet() {
		return tableCellSnippet;
	}	
	
	public void finish() {
		widgetTableHandler.finish();
	}

	
	public String getFormattedValue( Object value, int pColumnIndex){
		// Numeric cells (Byte, Short, Integer, Long) are formatted with the column, as the page
		// formats them; a Long is narrowed to its low 32 bits as getIntValue does.
		if( value instanceof Number) {
			return formatTableEntry( ((Number)value).intValue(), getColumn(pColumnIndex));
		}else if( value instanceof String) {
			String val = (String)value;
			// Strips every NUL character. Strings without NUL, and other values, go through
			// String.valueOf, so null becomes "null".
			if( val.indexOf(0) != -1) {
				// remove NUL characters
				return ExtStringUtils.replaceAll( val, String.valueOf((char)0), "");
			}
		}
		
		return String.valueOf( value);
	}
	
	/**
	 * Throws ArrayIndexOutOfBoundsException for an index outside the column list.
	 */
	public PTable.TColumn getColumn(int pIndex){
		return columnList[pIndex];
	}
	
    public String formatTableEntry( int pTableValue, PTable.TColumn pColumn){
        return StringFormat.getString( pTableValue, pColumn.pPattern, pColumn.pFactor);
    }
    
    
	public WidgetTable(int pId,String pKey, int pMaxRows, PTable.TColumn[] pColumnList) {
		super( pId, pKey);
		
		maxRows = pMaxRows;
		columnList = pColumnList;
		widgetTableHandler = new WidgetTableHandler( pColumnList.length);
		
		tableSnippet =  getSnippet( "w_tableSnippet");
		tableRowSnippet =  getSnippet( "w_tableRowSnippet");
		tableCellSnippet =  getSnippet( "w_tableCellSnippet");
	}
	

	/**
	 * Null until finish has run once, so the subclass getContent and getTableExportData may
	 * receive null.
	 */
	public WidgetTableRow[] getRows(){
		return widgetTableHandler.getRowList();
	}	
	
	public PTable.TColumn[] getColumns( ) {
		return columnList;
	}
	
	public void consumeElement( int pType, Object value){
		widgetTableHandler.addColumn( pType, value);
	}
	
	public boolean getDecodeState(){
		return true; 
	}
	
	public String getHTML(String pServerURI){
		WidgetTableRow[] trl = getRows();
		
		tableSnippet.resetReplacements();
		tableSnippet.replace("id", getId());
		tableSnippet.replace("tablehead", getHead( getKey()));
		tableSnippet.replace("tablecontent", getContent( trl ));

		return tableSnippet.toString();
	}
	
	public Object getValue(){
		return widgetTableHandler.getPollValue();
	}
	
	public boolean isPoll(){
		return false;
	}
	
	// fill a row, in a sub class, with fitting resource values
	public abstract String getHead( String tableHead );
	public abstract String getContent( WidgetTableRow[] rows );
	public abstract String getTableExportData( WidgetTableRow[] rows );
	
	public String getExportData() {
		StringBuffer sb = new StringBuffer();
		
		sb.append(new StringBuffer().append( getKey()).append(":").toString());
		sb.append("\n");
		
		sb.append(getTableExportData( getRows()));
		
	  	
		return sb.toString();
	}


	/**
	 * A row of typed cells, filled in order by WidgetTableHandler.
	 */
	public class WidgetTableRow {
		final List columns;
		
		public WidgetTableRow( ){
			columns = new ArrayList();
		}
		
		public void addColumn( int pType, Object value){
			columns.add( new WidgetTableColumn( pType, value));
		}
		
		public WidgetTableColumn[] getColumns( ){
			return (WidgetTableColumn[])columns.toArray( new WidgetTableColumn[columns.size()]);
		}
		
		/**
		 * Returns null instead of throwing when pIndex is past the filled cells, as in a short
		 * final row.
		 */
		public WidgetTableColumn getColumn( int pIndex){
			if( columns.size() > pIndex){
				return (WidgetTableColumn)columns.get( pIndex);
			}else{
				return null;
			}
		}
		
		public int getLength( ) {
			return columns.size();
		}
		
		/**
		 * Builds a new row that holds the same type and value references.
		 */
		public WidgetTableRow cloneRow() {
			WidgetTableRow wtr = new WidgetTableRow();
			
			WidgetTableColumn[] wtcList = getColumns();
			for( int i=0 ; i< wtcList.length ; i++){
				wtr.addColumn( wtcList[i].getType(), wtcList[i].getValue());
			}
			
			return wtr;
		}		
	}	
	
	public class WidgetTableColumn {
		final int type;
		final Object value;
		
		public WidgetTableColumn( int type, Object value){
			this.type = type;
			this.value = value;
		}
		
		public int getType( ){
			return type;
		}

		
		/**
		 * Narrows Short, Integer, Long and Byte to int; a Long keeps only its low 32 bits, e.g.
		 * 4294967297 becomes 1. Any other value, null included, gives -1.
		 */
		public int getIntValue( ){
			
	    	if( value instanceof Short)
	    		return ((Short)value).shortValue(); 
	    	if( value instanceof Integer)
	    		return ((Integer)value).intValue(); 
	    	if( value instanceof Long)
	    		return (int)((Long)value).longValue(); 
	        if( value instanceof Byte)
	        	return ((Byte)value).byteValue(); 
	        	
	        return -1;			
		}
		public String getNumericString(){
			return String.valueOf( value);
		}
		
		/**
		 * Throws ClassCastException when the value is not a String; null passes through.
		 */
		public String getStringValue(){
			return (String)value;
		}
		
		public Object getValue(){

			return value;
		}		
		
	}
	
	public class WidgetTableHandler {
		WidgetTableRow currentRow = null;
		List rowList =  new ArrayList();
		List finalRowList;
		final int rowLength;
		
		
    public WidgetTableHandler( int rowLength) {
    	this.rowLength = rowLength;
    }
    
    /**
     * A full row is pushed only when the next value arrives. With two columns, values 1 and 2 stay
     * in currentRow; value 3 moves [1,2] into rowList and starts a new row.
     */
    public void addColumn( int pType, Object value) {
			if( currentRow == null){
				currentRow = new WidgetTableRow();
			}else if( currentRow.getLength()  == rowLength){
				rowList.add( currentRow.cloneRow());
				currentRow = new WidgetTableRow();
			}
			
			currentRow.addColumn( pType, value);
    }
    
    /**
     * Leaves finalRowList alone, so getRows keeps returning the last finished snapshot until
     * finish runs again.
     */
    public void clear(){
			rowList = new ArrayList();
			currentRow = null;
    }
    
    public WidgetTableRow[] getRowList( ){
    	if( finalRowList != null){
    		return (WidgetTableRow[])finalRowList.toArray( new WidgetTableRow[ finalRowList.size()]);
    	}else{
	    	return null;
    	}
    }
    
    /**
     * Counts only completed rows in rowList, not currentRow, and is true only on an exact match.
     */
    public boolean maxReceived( int pMaxRowEntries){
    	if( rowList.size() == pMaxRowEntries)
    		return true;

    	return false;
    }
    
    /**
     * Reads rowList, so the open row is left out until finish. Short rows and null cells get " -
     * ", then whole " - " rows pad the output up to maxRows. For example, two columns, maxRows 3
     * and rows [1,2] and [3] give 1, 2, 3, " - ", " - ", " - ". When there are more rows than
     * maxRows, all of them are returned unpadded.
     */
    public List getPollValue( ){
			List out = new ArrayList();
			
			int z=0;
			for( z=0 ; z<rowList.size() ; z++){
				WidgetTableRow currRow = (WidgetTableRow)rowList.get(z);
				if( currRow != null){
					
					int k=0;
					for( k=0 ; k<currRow.getLength() ; k++){
				        WidgetTableColumn currCol = currRow.getColumn(k);
						if( currCol != null){
							out.add( getFormattedValue( currCol.value, k));
						}else{
							out.add( " - ");
						}
					}
					// fill up with columns
					for( int kk=k ; kk<columnList.length ; kk++){
						out.add( " - ");
					}

				}
			}
			
			// fill up with rows
			for( int kk=z ; kk<maxRows ; kk++){
				// fill up with columns
				for( int jj=0 ; jj<columnList.length ; jj++){
					out.add( " - ");
				}
			}			
			
			return out;
    }

    /**
     * Moves the open row into rowList and copies the list, so later clear or addColumn calls do
     * not change what getRows returns.
     */
    public void finish(){
    	if( currentRow != null){
    		rowList.add( currentRow);
				currentRow =null;
    	}
    	
    	finalRowList = new ArrayList( rowList);
    }    	
	}
}
