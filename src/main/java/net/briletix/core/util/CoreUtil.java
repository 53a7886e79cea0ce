package net.briletix.core.util;

import edu.wis.jtlv.env.Env;
import edu.wis.jtlv.env.core.ASTDebugger;
import edu.wis.jtlv.env.core.spec.InternalOp;
import edu.wis.jtlv.env.core.spec.InternalSpec;
import edu.wis.jtlv.env.core.spec.InternalSpecBDD;
import edu.wis.jtlv.env.core.spec.InternalSpecCTLRange;
import edu.wis.jtlv.env.core.spec.InternalSpecExp;
import edu.wis.jtlv.env.core.spec.SPCLexer;
import edu.wis.jtlv.env.core.spec.SPCParser;
import edu.wis.jtlv.env.spec.Operator;
import edu.wis.jtlv.env.spec.Spec;
import edu.wis.jtlv.env.spec.SpecBDD;
import edu.wis.jtlv.env.spec.SpecCTLRange;
import edu.wis.jtlv.env.spec.SpecException;
import edu.wis.jtlv.env.spec.SpecExp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.util.Map;

import com.github.javabdd.BDD;
import com.github.javabdd.BDDFactory;
import com.github.javabdd.BDDVarSet;

import org.antlr.runtime.ANTLRFileStream;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;

public class CoreUtil {
    /**
     * Stays -1 until resetBDDPackage runs. satOne treats every value except 1 as the Java package.
     */
    public static int isCUDDPackage = -1; // -1:undefine, 1: Cudd, 0: Not Cudd

    /**
     * resetBDDPackage
     */
    public static void resetBDDPackage(){
        isCUDDPackage = 0;
        // Only the exact property value "cudd" selects CUDD. When the property is unset it
        // defaults to "jtlv".
        if (System.getProperty("bdd", "jtlv").equals("cudd")) {
            isCUDDPackage = 1;
        }
    }


    /**
     * choose one path
     *
     * @param choises {@link BDD}, choices
     * @param vars {@link BDDVarSet}, varibales
     * @return a {@link BDD}
     */
    public static BDD satOne(final BDD choises, final BDDVarSet vars) {
        // this function works differently for Cudd
        if (isCUDDPackage != 1){
            // easy when it is java based jtlv
            return choises.satOne(vars, false);
        } else {
            // However in Cudd, things are more involved
            return CUDDOneSat(choises.satOne(), vars);
        }
    }

    /**
     * Walks a single path from the root to a terminal and conjoins the literal of each variable it
     * passes, so the result is one cube. Any non-zero node of a reduced BDD is satisfiable, so
     * taking the low branch whenever it is non-zero, and the high branch otherwise, always ends at
     * the one terminal.
     */
    public static BDD CUDDOneSat(BDD it, final BDDVarSet vars) {
        // just get one cube
        if (it.isZero()) {
            return it;
        }

        BDDFactory factory = it.getFactory();

        // Walking a copy lets each visited node be freed without releasing the caller's BDD.
        BDD p = it.id();
        BDD lo;
        while (!p.isOne() && !p.isZero()) {
            lo = p.low();
            final BDD it1;
            // solve the problem by using nithVar.
            if (!lo.isZero()) {
                it1 = factory.nithVar(p.var());
                BDD p2 = p.low();
                p.free();
                p = p2;
            } else {
                it1 = factory.ithVar(p.var());
                BDD p2 = p.high();
                p.free();
                p = p2;
            }

            it = it.and(it1);
            it1.free();
            lo.free();
        }
        // vars that the path leaves free are set to false, as the Java package's satOne does
        for (int v : vars.toBDD().exist(it.support()).support().toArray()) {
            it = it.and(factory.nithVar(v));
        }
        return it;
    }

    
    public static final String NL = System.getProperty("line.separator");
    private static File tempFolder = null;
    static {
        init();
    }
    
    private static void init(){
        if (tempFolder == null) {
            try {
                // createTempFile reserves a unique name, which is then deleted and recreated as a
                // directory.
                tempFolder = File.createTempFile("AspectLTL", "");
                tempFolder.deleteOnExit();
                tempFolder.delete();
                tempFolder.mkdir();
                // now, this folder should contain the dlibs.
                File DlibFolder = new File(tempFolder, "JTLV_DLIB");
                DlibFolder.mkdir();
                // write files from resources
                String[] libFiles = new String[] { "buddy.dll", "cudd.dll",
                    "libbuddy.jnilib", "libcal64.so", "libcal.so",
                    "libcudd.jnilib", "cal.dll", "libbuddy64.so",
                    "libbuddy.so", "libcal.jnilib", "libcudd64.so",
                "libcudd.so" };
                byte[] buf = new byte[1024];
                for (String lib : libFiles) {
                    InputStream is = BDDPackage.class
                    .getClassLoader()
                    .getResourceAsStream(
                    "resources/JTLV_DLIB/" + lib);
                    // A library missing from resources is skipped; the ones listed after it are
                    // still written.
                    if (is == null) {
                        continue;
                    }
                    OutputStream os = new FileOutputStream(new File(
                            DlibFolder, lib));
                    int len;
                    while ((len = is.read(buf)) > 0)
                        os.write(buf, 0, len);
                    os.close();
                    is.close();
                }

            } catch (IOException e) {
                // could not create temp folder, abort!
                tempFolder = null;
            }
        }
    }
    public static File getTempFolder() {
        return tempFolder;
    }

    public static void writeJTLVDLIB(){
        
    }
        
    
    /**
     * Write a temporary, new file to disk, from an input stream. All occurrences
     * of tab characters are replaced with some constant number of spaces.
     *
     * @param is The file input stream.
     * @param suffix A file name suffix for the newly created temp file.
     * @return The new temporary file handle.
     * @throws IOException
     */
    public static File writeNoTabTempFile(InputStream is, String suffix) throws IOException {
        File temp = File.createTempFile("_tmp_file", suffix, tempFolder);
        temp.deleteOnExit();

        BufferedWriter out = new BufferedWriter(new FileWriter(temp));
        InputStreamReader rd = new InputStreamReader(is);
        LineNumberReader lnr = new LineNumberReader(rd);
        String line;
        String TAB_WS = getTabWidthString();
        while ((line = lnr.readLine()) != null ) {
            // Each tab becomes four spaces, so "a\tb" becomes "a    b", and every line ends with
            // the platform separator.
            String ws_line = line.replaceAll("\t", TAB_WS); //replace all tabs by WS
            out.write(ws_line + NL);
        }
        out.close();
       
        return temp;
    }

    private static String getTabWidthString() {
        int width = 4;
        String res = "";
        for (int i = 0; i < width; i++) {
            res += " ";
        }
        return res;
    }

    /**
     * Remove all ranges between a defined start and end delimiters from a string buffer.
     * @param content The text to remove the ranges between the delimiters.
     * @param startDlim A start delimiter marks the start of a range to be removed.
     * @param endDlim The end delimiter.
     */
    public static void removeRange(StringBuffer content, String startDlim, String endDlim, boolean removeEndDelim) //TODO: there should be a better function for this
    {
        removeRange(content, 0, content.length(), startDlim, endDlim, removeEndDelim);
    }
    /**
     * Inserts a space before a '-' that is followed by a character other than '-'. For example,
     * "x-1" becomes "x -1". In a run like "a--b" only the last '-' gets the space ("a- -b"), and a
     * '-' that ends the buffer is left alone.
     */
    public static void fixMinusWorkaround(StringBuffer content) {
        int start = content.indexOf("-",0);
        while (start != -1 && start < content.length()) {
            if ((start+1<content.length()) && (content.charAt(start+1) != '-')) {
                content.replace(start, start, " ");
                // The insertion shifted the '-' one place right, so the index moves with it before
                // searching on.
                start++;
            }
            start = content.indexOf("-",start+1);
        }
    }

    public static void removeRange(StringBuffer content, int fromIdx, int toIdx, String startDlim, String endDlim, boolean removeEndDelim) //TODO: there should be a better function for this
    {
        int start = content.indexOf(startDlim, fromIdx);
        int end;

        while (start != -1 && start < toIdx) //algorithm uses index shifts
        {
            end = content.indexOf(endDlim, start);
            // without an end delimiter the range runs to the end of the content
            if (end == -1)
                end = content.length();
            else if (removeEndDelim)
                end += endDlim.length();

            content.replace(start, end, "");
            toIdx -= end - start;
            start = content.indexOf(startDlim);
        }
    }

    /**
     * @param filename to load API spec from.
     * @param spec2internal will be filled with correspondences between each of the returned spec components and the
     *                      respective internal spec.
     * @return the spec (in API form).
     * @throws IOException if file not found or can't be read.
     */
    public static Spec[] loadSpecFile(String filename, Map<Spec,InternalSpec> spec2internal) throws IOException
    {
        CharStream input;

        // Returns null when parsing fails or any other non-IO exception occurs; both are reported
        // through Env.doError first, and an IOException propagates to the caller.
        try
        {
            input = new ANTLRFileStream(filename);
            return convertSpecToAPI(loadSpec(input, false),spec2internal);
        }
        catch (RecognitionException re)
        {
            Env.doError(re, re.getMessage());
        }
        catch (IOException ioe)
        {
            throw ioe;
        }
        catch (Exception t)
        {
            Env.doError(t, t.toString());
        }

        return null;
    }

    private static InternalSpec[] loadSpec(CharStream input, boolean show_parse_tree) throws RecognitionException
    {
        SPCLexer lex = new SPCLexer(input);
        org.antlr.runtime.CommonTokenStream tokens = new org.antlr.runtime.CommonTokenStream(lex);
        SPCParser parser = new SPCParser(tokens);
        SPCParser.spec_return r = parser.spec();

        if (show_parse_tree)
        {
            ASTDebugger deb = new ASTDebugger("just a name", (CommonTree) r.getTree());
            deb.setSize(800, 600);
            deb.setVisible(true);
        }

        return r.ret.getArray();
    }

    private static Spec[] convertSpecToAPI(InternalSpec[] orig, Map<Spec,InternalSpec> spec2internal)
    {
        Spec[] res = new Spec[orig.length];
        for (int i=0; i<res.length;i++)
            res[i] = convertSpecToAPIHelper(orig[i],spec2internal);
        return res;
    }

    private static Spec convertSpecToAPIHelper(InternalSpec orig, Map<Spec,InternalSpec> spec2internal)
    {
        Spec res;
        // A null internal spec stays null in the result array and is not added to the map.
        if (orig==null)
            return null;
        if(orig instanceof InternalSpecBDD)
        {
            InternalSpecBDD cast_orig = (InternalSpecBDD)orig;
            Spec sp = new SpecBDD(cast_orig.getExprStr(), cast_orig.getVal());
            // The map is keyed by the new API objects, and every converted node, including
            // children, gets an entry.
            spec2internal.put(sp,cast_orig);
            return sp;
        }
        else if (orig instanceof InternalSpecCTLRange)
        {
            InternalSpecCTLRange cast_orig = (InternalSpecCTLRange) orig;
            Spec sp = new SpecCTLRange(cast_orig.getFrom(), cast_orig.getTo());
            spec2internal.put(sp,cast_orig);
            return sp;
        }
        else
        {
            InternalSpecExp cast_orig = (InternalSpecExp)orig;
            Operator op = convertOperatorToAPI(cast_orig.getOperator());
            Spec[] children = convertSpecToAPI(cast_orig.getChildren(),spec2internal);
            try
            {
                res = new SpecExp(op, children);
            }
            catch (SpecException e)
            {
                throw new IllegalStateException(e);
            }

            spec2internal.put(res,cast_orig);
            return res;
        }
    }

    private static Operator convertOperatorToAPI(InternalOp orig)
    {
        // Operators are matched by name, so the internal and API operator strings must agree.
        return Operator.operatorFromString(orig.toString());
    }

    /**
     * @param module_name to check.
     * @return true iff the given module has the constant transition BDD of "true", i.e., recognizes each pair
     * of states and every pair.
     */
    public static boolean isModuleHasTrueTransition(String module_name)
    {
        // True only when the module's transition relation is the constant true BDD.
        return Env.getModule(module_name).trans().isOne();
    }  
    
}
