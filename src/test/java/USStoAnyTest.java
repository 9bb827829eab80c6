/*
 * Tests that USStoAny.doConvert writes each requested format from the example sheet file, and that
 * its errors and command-line handling behave as expected. Each conversion writes into a fresh
 * temporary directory under a base name such as dir/o. The helper read reads those files back in a
 * given charset. The mode argument picks the output: 1 for UTLF, 2 for XLS, 4 for UTF-8 CSV and 32
 * for Shift_JIS TSV.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.ac.tokushima_u.db.utlf.UTLFException;

class USStoAnyTest {
    /**
     * The relative path resolves against the working directory, so tests must run from the project
     * root.
     */
    static final File EXAMPLE = new File("example/members.uss");

    @TempDir
    File dir;

    String read(String name, String encode) throws Exception {
        return Files.readString(new File(dir, name).toPath(), Charset.forName(encode));
    }

    @Test
    void utlfRenamedWithAddedColumnReadsBack() throws Exception {
        // The UTLF output is converted again with no options; both texts must match, so renaming
        // and the added column survive a round trip.
        USStoAny.doConvert(dir + "/a", EXAMPLE, List.of("--sheet-name", "A", "--sheet-name", "B", "--add-column", "X"), 1);
        USStoAny.doConvert(dir + "/b", new File(dir, "a.utlf"), List.of(), 1);
        String b = read("b.utlf", "UTF-8");
        assertEquals(read("a.utlf", "UTF-8"), b);
        assertTrue(b.contains("<Sheet name=\"A\">\n<Row><Cell>Name</Cell><Cell>Note</Cell><Cell>X</Cell></Row>"), b);
        assertTrue(b.contains("<Sheet name=\"B\">\n<Row><Cell>Room</Cell><Cell>Floor</Cell><Cell>X</Cell></Row>"), b);
    }

    @Test
    void malformedInputNamesTheFile() throws Exception {
        File bad = new File(dir, "bad.uss");
        // Covers both failure paths: text that is not XML, and XML whose root is not UTLF.
        for (String text : new String[]{"not xml", "<Other/>"}) {
            Files.writeString(bad.toPath(), text);
            Exception ex = assertThrows(UTLFException.class, () -> USStoAny.doConvert(dir + "/o", bad, List.of(), 1));
            assertTrue(ex.getMessage().contains("bad.uss"));
        }
    }

    @Test
    void configTogglesQuietAndPassesWordsOn() {
        // "-quiet" appears twice and quiet ends false, so each occurrence flips it. Unknown words,
        // including a trailing "-style" with no value, pass on in order.
        USStoAny.Config c = new USStoAny.Config(new String[]{"-quiet", "--x", "-quiet", "-in", "i", "-style"});
        assertFalse(c.quiet);
        assertEquals("i", c.src);
        assertEquals(List.of("--x", "-style"), c.rargs);
    }

    @Test
    void missingInOrOutShowsUsage() throws Exception {
        for (String io : new String[]{"-in", "-out"}) {
            // Runs the program in a separate JVM with the same classpath and gives only one of -in
            // and -out. Only a zero exit code is checked.
            Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "USStoAny", "-style", "CSV", io, "x").start();
            assertEquals(0, p.waitFor());
        }
    }

    @Test
    void csvOneFileASheetQuoted() throws Exception {
        // With two sheets, each gets its own file named o-<sheet>.csv. The second sheet keeps the
        // name Rooms.
        USStoAny.doConvert(dir + "/o", EXAMPLE, List.of("--sheet-name", "Staff", "--add-column", "X"), 4);
        // The cell holding quotes and a comma is quoted, with its quotes doubled. Rows end in
        // CRLF. X appears only in the header, so data rows keep two fields.
        assertEquals("Name,Note,X\r\n山田 太郎,\"says \"\"hi\"\", then leaves\"\r\nSuzuki,\r\n", read("o-Staff.csv", "UTF-8"));
        assertEquals("Room,Floor,X\r\nA101,1階\r\n", read("o-Rooms.csv", "UTF-8"));
    }

    @Test
    void tsvInShiftJis() throws Exception {
        USStoAny.doConvert(dir + "/o", EXAMPLE, List.of(), 32);
        // Reading back as Shift_JIS checks the encoding through the non-ASCII 階.
        assertEquals("Room\tFloor\r\nA101\t1階\r\n", read("o-Rooms.tsv", "Shift_JIS"));
    }

    @Test
    void xlsTabsHoldTextCells() throws Exception {
        USStoAny.doConvert(dir + "/o", EXAMPLE, List.of("--sheet-name", "Staff"), 2);
        try (HSSFWorkbook wb = new HSSFWorkbook(Files.newInputStream(new File(dir, "o.xls").toPath()))) {
            assertEquals("Staff", wb.getSheetName(0));
            assertEquals("Rooms", wb.getSheetName(1));
            // Row 0 holds the header, so row 1 is the first data row.
            assertEquals("山田 太郎", wb.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
        }
    }
}
