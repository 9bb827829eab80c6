/*
 * Converts a USS spreadsheet file, read through UTLF, into UTLF, XLS, CSV or TSV output. main
 * parses the arguments into a Config kept in opConfig and maps -style and -encode to a numeric
 * mode. doConvert then loads the source, applies any --sheet-name and --add-column options to the
 * sheets and saves the result in that mode.
 */
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.ac.tokushima_u.db.common.TextUtility;
import jp.ac.tokushima_u.db.media.USS;
import jp.ac.tokushima_u.db.utlf.UTLF;
import jp.ac.tokushima_u.db.utlf.UTLFException;

// ******** USS を UTLF/XLS/CSV/TSV に変換するプログラム ********
public class USStoAny {
    /**
     * Printed on its own when -version is the first argument.
     */
    static final double USStoAny_VERSION = 1.0;
    static final String USStoAny_dist_DIR = "http://dist.example/dist/EDB/Java/USStoAny";
    static final String USStoAny_dist_URL = USStoAny_dist_DIR + "/USStoAny.jar";

    /**
     * Options come in option/value pairs. For example, rargs of --sheet-name A --add-column X
     * renames the first sheet to A and adds column X to every sheet. An unknown token, or an
     * option with no value after it, is reported and skipped.
     */
    static void doConvert(String dst, File src, List<String> rargs, int mode) throws UTLFException, IOException {
        USS uss = new USS(new UTLF(src));
        List<String> sheetNames = new ArrayList<String>();
        List<String> addColumns = new ArrayList<String>();
        // Works on a copy, so removing consumed tokens leaves opConfig.rargs unchanged.
        List<String> args = new ArrayList<String>(rargs);
        while (!args.isEmpty()) {
            String opt = args.remove(0);
            if ("--add-column".equals(opt) && !args.isEmpty()) {
                addColumns.add(args.remove(0));
            } else if ("--sheet-name".equals(opt) && !args.isEmpty()) {
                sheetNames.add(args.remove(0));
            } else {
                System.err.println("Unknown operation: " + opt);
            }
        }
        // Names are handed out in sheet order. Sheets beyond the supplied names keep their own
        // names, and surplus names are ignored.
        for (USS.USheet sh : uss.getSheetList()) {
            if (!sheetNames.isEmpty()) {
                sh.setName(sheetNames.remove(0));
            }
            for (String cn : addColumns) {
                sh.createColumn(cn);
            }
        }
        // The output name has no extension, per the usage text; the mode bit selects the format
        // and encoding.
        uss.saveSpreadSheets(new File(dst), mode);
    }

    /**
     * Shown both on request and after bad arguments; either way the exit status is 0.
     */
    private static void usage_and_exit() {
        String[] usages = new String[]{
                "Usage: USStoAny [-version]",
                "Usage: USStoAny -style <style> [ -encode <encode> ] -in <uss> -out <dst-filename>",
                "\t<uss>... USS file",
                "\t<dst-filename>... output filename without extension",
                "\t<style>... UTLF | XLS | CSV | TSV",
                "\t<encode>... UTF8 | SJIS",
        };
        for (String s : usages) {
            System.err.println(s);
        }
        System.exit(0);
    }

    /**
     * A value flag takes the next argument only if one exists; otherwise the flag itself falls
     * into rargs. A "--" option lands in rargs, and so does its value through the last branch,
     * which lets doConvert pair them again. A repeated flag keeps its last value.
     */
    static class Config {
        boolean quiet = false;
        String src = null;
        String dst = null;
        String style = null;
        String encode = null;
        List<String> rargs = new ArrayList<String>();

        Config(String[] args) {
            for (int i = 0; i < args.length; ++i) {
                if (args[i].startsWith("--")) {
                    rargs.add(args[i]);
                } else if ("-quiet".equals(args[i])) {
                    // Toggled rather than set, so giving -quiet twice cancels it.
                    quiet = !quiet;
                } else if ("-in".equals(args[i]) && i + 1 < args.length) {
                    src = args[++i];
                } else if ("-out".equals(args[i]) && i + 1 < args.length) {
                    dst = args[++i];
                } else if ("-style".equals(args[i]) && i + 1 < args.length) {
                    style = args[++i];
                } else if ("-encode".equals(args[i]) && i + 1 < args.length) {
                    encode = args[++i];
                } else {
                    rargs.add(args[i]);
                }
            }
        }
    }

    /**
     * Set once in main before any conversion starts.
     */
    static Config opConfig;

    public static void main(String[] args) throws Exception {
        try {
            // Rewraps both streams with autoflush and UTF-8, so messages print in UTF-8 whatever
            // the platform default is.
            System.setOut(new PrintStream(System.out, true, "UTF-8"));
            System.setErr(new PrintStream(System.err, true, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            System.err.println(ex);
        }
        // Recognised only in first position; anywhere else it falls into rargs.
        if (args.length >= 1 && args[0].equals("-version")) {
            System.out.println(Double.toString(USStoAny_VERSION));
            System.exit(0);
        }
        if (args.length == 0) {
            usage_and_exit();
        }
        opConfig = new Config(args);
        // output mode: 1=UTLF, 2=XLS, 4/8=CSV (UTF-8/SJIS), 16/32=TSV (UTF-8/SJIS)
        int mode = 0;
        if ("UTLF".equalsIgnoreCase(opConfig.style)) {
            mode = 1;
        } else if ("XLS".equalsIgnoreCase(opConfig.style)) {
            mode = 2;
        } else if ("CSV".equalsIgnoreCase(opConfig.style)) {
            // An absent encoding, judged by TextUtility.textIsValid, defaults to UTF-8, the same
            // as an explicit utf8.
            if (!TextUtility.textIsValid(opConfig.encode) || "utf8".equalsIgnoreCase(opConfig.encode)) {
                mode = 4;
            } else if ("sjis".equalsIgnoreCase(opConfig.encode)) {
                mode = 8;
            } else {
                System.err.println("Unknown encode: " + opConfig.encode);
            }
        } else if ("TSV".equalsIgnoreCase(opConfig.style)) {
            if (!TextUtility.textIsValid(opConfig.encode) || "utf8".equalsIgnoreCase(opConfig.encode)) {
                mode = 16;
            } else if ("sjis".equalsIgnoreCase(opConfig.encode)) {
                mode = 32;
            } else {
                System.err.println("Unknown encode: " + opConfig.encode);
            }
        } else {
            System.err.println("Unknown style: " + opConfig.style);
        }
        // Mode stays 0 after any unknown style or encoding, so the usage text is shown and the
        // program exits with status 0; so does a missing -in or -out.
        if (mode == 0 || opConfig.src == null || opConfig.dst == null) {
            usage_and_exit();
        }
        doConvert(opConfig.dst, new File(opConfig.src), opConfig.rargs, mode);
        // -quiet suppresses only this trailing blank line on stderr.
        if (!opConfig.quiet) {
            System.err.println();
        }
        System.exit(0);
    }

}
