/*
 * Receives parse errors through the jtlv ErrorListener interface, maps each back to the original
 * source via the marker trailer on the matching line of the preprocessed file, prints a cleaned
 * message to the chosen stream, and records located errors as ParsingErrorInfo. setTemporarySource
 * must be called before any error that carries a line; it resets the reader state that doError
 * shares. The reader only moves forward, so the lookup assumes errors arrive in nondecreasing line
 * order.
 */
package net.briletix.core.parser;

import edu.wis.jtlv.env.ErrorListener;
import edu.wis.jtlv.env.core.smv.SMVParseException;
import edu.wis.jtlv.env.core.smv.schema.SMVParsingInfo;
import edu.wis.jtlv.env.core.spec.SpecParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

import net.briletix.core.util.CoreUtil;

import org.antlr.runtime.RecognitionException;

public class ParsingErrorListener implements ErrorListener {

	private Vector<ParsingErrorInfo> errorInfo;
	private boolean foundError;
	private PrintStream out;
	
	/**
	 * A null stream makes the PrintStream constructor throw, in which case messages go to
	 * System.err.
	 */
	public ParsingErrorListener(OutputStream stream) {
		this.errorInfo = new Vector<ParsingErrorInfo>();
		foundError = false;
		try { out = new PrintStream(stream); }
		catch(Exception e) { out = System.err; }
	}
	
	public boolean foundParsingError() {
		return this.foundError;
	}
	
	private LineNumberReader lnr_source = null;
	/**
	 * Closes any previous reader and restarts line counting at 0, so the new source is read from
	 * its first line.
	 */
	public void setTemporarySource(File src) throws FileNotFoundException {
		this.at_line = 0;
		this.l_info = "";
		if (this.lnr_source != null)
			try { this.lnr_source.close(); } catch (IOException e) {}
		InputStreamReader isr = new InputStreamReader(new FileInputStream(src));
		this.lnr_source = new LineNumberReader(isr);
	}
	
	private static String removeAllParseInfo(String content) {
		StringBuffer sb = new StringBuffer(content);
		CoreUtil.removeRange(sb, 0, content.length(), "--PARSING_INFO_MARKER@file=", CoreUtil.NL, false);
		return sb.toString();
	}
	
	private int at_line;
	private String l_info;
	@Override
	public void doError(Exception e, String msg) {
		msg = removeAllParseInfo(msg);
		this.foundError = true;
		String pre = "";
		int real_line = -1, real_char_pos = -1;
		// Each known exception kind yields a line in the preprocessed file and its column plus 1;
		// any other exception leaves both at -1.
		if (e instanceof SMVParseException && ((SMVParseException)e).hasParseInfo()) {
			SMVParsingInfo info = ((SMVParseException)e).getParseInfo();
			real_line = info.row_no;
			real_char_pos = info.column_no + 1;
			
			// Drops as many leading characters as the parse info's own text has.
			msg = msg.substring(info.toString().length());
		}
		else if (e instanceof SpecParseException) {
			SpecParseException spe = (SpecParseException)e;
			real_line = spe.getErrorStartLine();
			real_char_pos = spe.getErrorStartCharPos() + 1;
			msg = spe.toString();
		}
		else if (e instanceof RecognitionException) {
			RecognitionException re = (RecognitionException)e;
			real_line = re.line;
			real_char_pos = re.charPositionInLine + 1;
		}
		
		
		msg = msg.replaceAll("MODULE base", "base definition");
		msg = msg.replaceAll("exist in base definition", "exists in base definition");
		msg = msg.replaceAll("already exist", "already exists");
		msg = msg.replaceAll("Couldn't not add", "Couldn't add");
		msg = msg.replaceAll("Couldn't", "Could not");
		
		// Only the first line of a multi-line message is kept, with its trailer removed and "...'"
		// appended to show it was cut.
		int msg_line_idx = msg.indexOf(CoreUtil.NL);
		if (msg_line_idx != -1) {
			msg = msg.substring(0, msg_line_idx);
			msg = msg.replaceAll("--PARSING_INFO_MARKER@file.*", "") + "...'";
		}
		msg = msg.replaceAll("--PARSING_INFO_MARKER@file.*", "");
		if (real_line != -1) {
			try {
				// Advances the shared reader until at_line equals the error line, keeping that
				// line in l_info; e.g. at_line 2 and real_line 5 reads three more lines.
				while (at_line < real_line) {
					l_info = this.lnr_source.readLine();
					at_line++;
				}
				
				int file_st = l_info.indexOf("--PARSING_INFO_MARKER@file=");
				if (file_st == -1) {
					pre = "Could not analyze source input: ";
				}
				else {
					// 27 and 6 skip the marker and @line= tokens, so file_str is the text between
					// them and line_str is the rest of the line.
					file_st += 27;
					int line_st = l_info.indexOf("@line=", file_st);
					if (line_st == -1) {
						pre = "Could not analyze source input: ";
					}
					else {
						String file_str = l_info.substring(file_st, line_st);
						line_st += 6;
						String line_str = l_info.substring(line_st);
						
						pre += file_str + ": ";
						pre += "line " + line_str + ":";
						pre += real_char_pos + " ";
						
						int start_line_number = -1;
						// A non-numeric line still prints the location prefix but is not recorded
						// in errorInfo.
						try {start_line_number = Integer.parseInt(line_str); } catch (Exception e2) {}
						
						if (start_line_number != -1) {
							this.errorInfo.add(new ParsingErrorInfo(file_str, msg, start_line_number));
						}
					}
				}
				
			} catch (IOException e1) {
				pre = "Could not analyze source input: ";
			}
		}
		else {
			// The exception gave no line, so the message is printed without a source location.
			pre = "Could not analyze error: ";
		}
		out.println(pre + msg);
	}

	/**
	 * Returns the field itself rather than a copy, so errors reported later also appear in it.
	 */
	public Vector<ParsingErrorInfo> getAllErrorInfos() {
		return this.errorInfo;
	}

}
