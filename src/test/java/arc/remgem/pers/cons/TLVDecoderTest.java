/*
 * Runs TLVDecoder against a real WidgetHorizontalTable, checking that typed cells land in rows and
 * columns and that broken blobs throw before any row appears.
 */
package arc.remgem.pers.cons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import arc.remgem.esd.parser.widgets.PTable;
import arc.remgem.html.form.WidgetHorizontalTable;
import arc.remgem.html.form.WidgetTable;

import java.io.IOException;

import launcher.TestHost;

import org.junit.BeforeClass;
import org.junit.Test;

/** TLVDecoder feeds a WidgetTable its typed cells and refuses broken blobs. */
public class TLVDecoderTest {

	@BeforeClass
	public static void start() throws Exception {
		TestHost.start();
	}

	static WidgetTable table() {
		PTable.TColumn[] columns = { new PTable.TColumn(), new PTable.TColumn(), new PTable.TColumn() };
		// Three columns, so every three decoded cells make one row.
		return new WidgetHorizontalTable(0, "t", 2, columns);
	}

	@Test
	public void mixedTypesFillRows() throws Exception {
		WidgetTable table = table();
		// The elements trace as: {1,1,ff} gives Byte -1; {2,2,01,02} gives 0x0102 = 258; {8,2,o,k}
		// gives "ok"; {3,4,0,1,0,0} gives 0x00010000 = 65536; {4,8,...,1,0,0,0,2} gives 2^32 + 2 =
		// 4294967298; {8,0} gives "".
		short[] blob = { 1, 1, 0xff, 2, 2, 0x01, 0x02, 8, 2, 'o', 'k', 3, 4, 0, 1, 0, 0, 4, 8, 0, 0, 0, 1, 0, 0, 0, 2, 8, 0 };
		new TLVDecoder(blob, table).decode();
		WidgetTable.WidgetTableRow[] rows = table.getRows();
		assertEquals(2, rows.length);
		assertEquals(new Byte((byte) -1), rows[0].getColumn(0).getValue());
		assertEquals(new Short((short) 258), rows[0].getColumn(1).getValue());
		assertEquals("ok", rows[0].getColumn(2).getStringValue());
		assertEquals(new Integer(65536), rows[1].getColumn(0).getValue());
		assertEquals(new Long(4294967298L), rows[1].getColumn(1).getValue());
		assertEquals("", rows[1].getColumn(2).getValue());
	}

	@Test
	public void brokenBlobsAreRefusedBeforeFinish() {
		// Per blob: an int that claims 4 bytes with 2 left, a type without its length byte, a
		// short of length 1, unknown type 9, and null.
		short[][] blobs = { { 1, 1, 5, 3, 4, 0, 0 }, { 1 }, { 2, 1, 5 }, { 9, 1, 5 }, null };
		for (int i = 0; i < blobs.length; i++) {
			WidgetTable table = table();
			try {
				new TLVDecoder(blobs[i], table).decode();
				fail("blob " + i);
			} catch (IOException e) {
				// Rows stay null since finish is never reached, even when earlier elements were
				// already consumed.
				assertNull(table.getRows());
			}
		}
	}
}
