package arc.remgem.utils;

/** Flag which indicates if a object element can be exported. The implementation is responsible to return the right data object.  */
public interface Exportable {
    /**
     * The returned text becomes one entry in the export file, followed by a newline.
     */
    public String getExportData();
}
