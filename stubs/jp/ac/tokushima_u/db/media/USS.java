// Replacement of the maker's library class, holding only what USStoAny calls.
package jp.ac.tokushima_u.db.media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import jp.ac.tokushima_u.db.utlf.UTLF;

public class USS {
    public static class USheet {
        String name;
        List<List<String>> rows = new ArrayList<List<String>>();

        public void setName(String name) {
            this.name = name;
        }

        // The new column is empty in all but the first row.
        public void createColumn(String name) {
            if (rows.isEmpty()) {
                rows.add(new ArrayList<String>());
            }
            rows.get(0).add(name);
        }
    }

    List<USheet> sheets = new ArrayList<USheet>();

    public USS(UTLF utlf) {
        for (Element s : elements(utlf.getRoot(), "Sheet")) {
            USheet sh = new USheet();
            sh.name = s.getAttribute("name");
            for (Element r : elements(s, "Row")) {
                List<String> row = new ArrayList<String>();
                for (Element c : elements(r, "Cell")) {
                    row.add(c.getTextContent());
                }
                sh.rows.add(row);
            }
            sheets.add(sh);
        }
    }

    static List<Element> elements(Element e, String tag) {
        NodeList nl = e.getElementsByTagName(tag);
        List<Element> l = new ArrayList<Element>();
        for (int i = 0; i < nl.getLength(); ++i) {
            l.add((Element) nl.item(i));
        }
        return l;
    }

    public List<USheet> getSheetList() {
        return sheets;
    }

    // mode: 1=UTLF, 2=XLS, 4/8=CSV (UTF-8/SJIS), 16/32=TSV (UTF-8/SJIS), added up
    public void saveSpreadSheets(File dst, int mode) throws IOException {
        if ((mode & 1) != 0) {
            try (Writer w = new OutputStreamWriter(new FileOutputStream(dst + ".utlf"), "UTF-8")) {
                w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<UTLF>\n");
                for (USheet sh : sheets) {
                    w.write("<Sheet name=\"" + xml(sh.name) + "\">\n");
                    for (List<String> row : sh.rows) {
                        w.write("<Row>");
                        for (String c : row) {
                            w.write("<Cell>" + xml(c) + "</Cell>");
                        }
                        w.write("</Row>\n");
                    }
                    w.write("</Sheet>\n");
                }
                w.write("</UTLF>\n");
            }
        }
        if ((mode & 2) != 0) {
            try (HSSFWorkbook wb = new HSSFWorkbook()) {
                for (USheet sh : sheets) {
                    HSSFSheet s = wb.createSheet(sh.name);
                    for (int i = 0; i < sh.rows.size(); ++i) {
                        HSSFRow r = s.createRow(i);
                        for (int j = 0; j < sh.rows.get(i).size(); ++j) {
                            r.createCell(j).setCellValue(sh.rows.get(i).get(j));
                        }
                    }
                }
                wb.write(new File(dst + ".xls"));
            }
        }
        for (int bit = 4; bit <= 32; bit *= 2) {
            if ((mode & bit) != 0) {
                saveText(dst, bit < 16 ? "csv" : "tsv", bit == 4 || bit == 16 ? "UTF-8" : "Shift_JIS");
            }
        }
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\r", "&#13;");
    }

    // One file a sheet: dst.ext, or dst-<sheet name>.ext when there are several sheets.
    void saveText(File dst, String ext, String encode) throws IOException {
        String sep = "csv".equals(ext) ? "," : "\t";
        for (USheet sh : sheets) {
            String fn = dst + (sheets.size() == 1 ? "" : "-" + sh.name) + "." + ext;
            try (Writer w = new OutputStreamWriter(new FileOutputStream(fn), encode)) {
                for (List<String> row : sh.rows) {
                    List<String> cells = new ArrayList<String>();
                    for (String c : row) {
                        boolean quote = c.matches("(?s).*[\r\n\"" + sep + "].*");
                        cells.add(quote ? "\"" + c.replace("\"", "\"\"") + "\"" : c);
                    }
                    w.write(String.join(sep, cells) + "\r\n");
                }
            }
        }
    }
}
