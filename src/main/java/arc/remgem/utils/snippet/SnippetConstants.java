/*
 * Collects the fixed strings of the snippet format: where template files are loaded from, how
 * placeholders and comment lines are marked, and the base names of the templates.
 */
package arc.remgem.utils.snippet;

public class SnippetConstants {

    /**
     * Classpath directory holding the templates; SnippetManager loads name "x" from this path plus
     * "/x.snp".
     */
    public static final String SNP_DIR = "/WEB-INF/res/html/snippets";
    public static final String SNP_DET_OPEN = "#@";
    public static final String SNP_DET_CLOSE = "@#";
    public static final String SNP_COMMENT = "#";
    /**
     * The remaining constants are template base names passed to SnippetManager.getSnippet, each
     * resolving to one .snp file.
     */
    public static final String SNP_ABSTRACTGEMPAGE = "p_abstractGemPage";
    public static final String SNP_ERRORRESPONSE = "p_errorResponse";
    public static final String SNP_BUTTON = "w_buttonSnippet";
    public static final String SNP_CHECKBOX = "w_checkboxSnippet";
    public static final String SNP_HORZTABLEHEAD = "w_horzTableHeadSnippet";
    public static final String SNP_LABEL = "w_labelSnippet";
    public static final String SNP_LISTROW = "w_listRowSnippet";
    public static final String SNP_LIST = "w_listSnippet";
    public static final String SNP_NUMERICLISTROW = "w_numericListRowSnippet";
    public static final String SNP_NUMERICLIST = "w_numericListSnippet";
    public static final String SNP_SCRIPT = "w_scriptSnippet";
    public static final String SNP_EXPORT = "w_exportSnippet";
    public static final String SNP_SELECTOROPTION = "w_selectorOptionSnippet";
    public static final String SNP_SELECTOR = "w_selectorSnippet";
    public static final String SNP_SLIDER = "w_sliderSnippet";
    public static final String SNP_TABLECELL = "w_tableCellSnippet";
    public static final String SNP_TABLEHEADCOLUMN = "w_tableHeadColumnSnippet";
    public static final String SNP_TABLEHEAD = "w_tableHeadSnippet";
    public static final String SNP_TABLEROW = "w_tableRowSnippet";
    public static final String SNP_TABLE = "w_tableSnippet";
    public static final String SNP_TEXT = "w_textSnippet";
    public static final String SNP_FOOTER = "p_footer";
    public static final String SNP_FOOTER_DEP = "p_footer_dep";
    public static final String SNP_SCRIPTCONTENT = "p_scriptcontent";
    public static final String SNP_SCRIPTCONTENTLINE = "p_scriptcontentline";
    public static final String SNP_EXPORTCONTENT = "p_exportcontent";
    public static final String SNP_SEARCH = "w_searchSnippet";
    public static final String SNP_SEARCH_ENTRY = "w_searchEntrySnippet";
    public static final String SNP_FILELIST = "w_fileListSnippet";
    public static final String SNP_FILELIST_ENTRY = "w_fileListEntrySnippet";
    public static final String SNP_FILELIST_ENTRY_DOWNLOAD = "w_fileListEntryDownloadSnippet";
}
