/*
 * Links a BDD value and its sys and env modules to a piece of specification text and, where
 * possible, to its place in the original source. The file-based constructor rereads the
 * preprocessed input, whose lines end with a --PARSING_INFO_MARKER@file=<name>@line=<n> trailer.
 * From that trailer it recovers the original file name and line, shifts columns past the stripped
 * main., base. and env. prefixes, and builds a one-line readable text. The position getters report
 * -1 whenever no InternalSpec was supplied, and get_description joins the text with the recovered
 * location.
 */
package net.briletix.core.parser;

import edu.wis.jtlv.env.core.spec.InternalSpec;
import edu.wis.jtlv.env.module.Module;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import com.github.javabdd.BDD;

public class ParsingCodeLocator {
	
	private Module sys, env;
	private BDD value;
	private InternalSpec internal_desc;
	private String desc_str;
	
	private String src_file_name;
	private int src_line_start;
	private int src_char_start;
	private int src_line_end;
	private int src_char_end;
	
	/**
	 * Builds a locator with no InternalSpec, so every position getter returns -1 and only the
	 * given file name and the fixed text are reported.
	 */
	public ParsingCodeLocator(Module sys, Module env, String file_name, BDD value) {
		this.sys = sys;
		this.env = env;
		this.value = value;
		this.desc_str = "no description";
		this.src_file_name = file_name;
	}
	
	/**
	 * internal_desc must be set before buildDescription, which reads it. If the file cannot be
	 * opened the text is unlocated, and if the spec lacks start or end tokens it is the spec's own
	 * string; in both cases the file name stays null and positions stay 0.
	 */
	public ParsingCodeLocator(Module sys, Module env, File file, InternalSpec desc, BDD value) {
		this.sys = sys;
		this.env = env;
		this.value = value;
		this.internal_desc = desc;
		this.desc_str = buildDescription(file);
	}
	
	public String getSrcFile() {
		return src_file_name;
	}
	
	/**
	 * Without an InternalSpec each of these four getters returns -1, whatever the stored fields
	 * hold.
	 */
	public int getSrcStartLine() {
		return this.hasDescription()? src_line_start : -1;
	}
	
	public int getSrcStartChar() {
		return this.hasDescription()? src_char_start : -1;
	}
	
	public int getSrcEndLine() {
		return this.hasDescription()? src_line_end : -1;
	}
	
	public int getSrcEndChar() {
		return this.hasDescription()? src_char_end : -1;
	}
	
	public boolean hasDescription() {
		if (this.internal_desc != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Internal positions refer to the preprocessed file that the spec tokens were read from, not
	 * to the original source.
	 */
	public int getInternalStartLine() {
		return this.hasDescription()? this.internal_desc.tstart.getLine() : -1;
	}
	
	public int getInternalStartChar() {
		return this.hasDescription()? this.internal_desc.tstart.getCharPositionInLine() : -1;
	}
	
	public int getInternalEndLine() {
		return this.hasDescription()? this.internal_desc.tend.getLine() : -1;
	}
	
	/**
	 * The end column is exclusive: the end token's start column plus its text length, so a token
	 * "x1" at column 10 gives 12.
	 */
	public int getInternalEndChar() {
		return this.hasDescription()? this.internal_desc.tend.getCharPositionInLine() + this.internal_desc.tend.getText().length() : -1;
	}
	
	
	/**
	 * Reads the preprocessed file up to the spec's tokens, sets the src_* fields from the line
	 * trailers, and returns the spec text with prefixes and trailers removed and its lines joined
	 * by single spaces.
	 */
	private String buildDescription(File file) {
		// Name prefixes hidden from the reported text; their lengths are subtracted from columns
		// so positions line up with the text without them.
		String rm_str[] = { "main.", "base.", "env." };
		String res = "unlocated";
		
		try (FileInputStream fis = new FileInputStream(file)) {
			InputStreamReader isr = new InputStreamReader(fis);
			LineNumberReader lnr_source = new LineNumberReader(isr);
			
			if (this.internal_desc != null && this.internal_desc.tstart != null && this.internal_desc.tend != null) {
				int start_line = this.getInternalStartLine();
				int start_char_original = this.getInternalStartChar();
				int end_line_orignial = this.getInternalEndLine();
				int end_char = this.getInternalEndChar();
				
				res = "";
				// Skips to the spec's first line, counting lines from 1, so a start_line of 3
				// discards two lines.
				for (int i = 1; i < start_line; i++) {
					lnr_source.readLine();
				}
				String line = lnr_source.readLine();
				// The source column is the internal column minus the length of each listed prefix
				// found early enough on that line; e.g. column 12 after one main. becomes 7.
				this.src_char_start = start_char_original;
				for (String str : rm_str) {
					this.src_char_start -= numOfRemovedChar(line, 0, start_char_original, str);
				}
				// File name and original line come from the trailer of the first spec line;
				// without a trailer they are an empty string and -1.
				this.src_file_name = getFileNameFromParsingInfo(line);
				this.src_line_start = getLineNumFromParsingInfo(line);
				// Single-line spec: the end stays on the same source line and the text is the
				// token span cut from the raw line.
				if (start_line == end_line_orignial) {
					this.src_line_end = this.src_line_start;
					this.src_char_end = end_char;
					for (String str : rm_str) {
						this.src_char_end -= numOfRemovedChar(line, 0, end_char, str);
					}
					
					line = line.substring(start_char_original, end_char);
					
					res += line.trim();
				} else {
					// get first line:
					line = line.substring(start_char_original, line.length());
					// The trailer is cut from each piece before joining; only the first line
					// starts mid-line, later ones from column 0.
					line = line.replaceAll("--PARSING_INFO_MARKER@file.*", "");
					res += line.trim() + " ";
					start_line++;
					start_char_original = 0;
					// Copies every middle line whole; the loop stops when start_line reaches the
					// end token's line, which is read separately below.
					while (start_line != end_line_orignial) {
						// get other lines:
						line = lnr_source.readLine();
						line = line.substring(start_char_original, line.length());
						line = line.replaceAll("--PARSING_INFO_MARKER@file.*", "");
						
						res += line.trim() + " ";
						start_line++;
						start_char_original = 0;
					}
					line = lnr_source.readLine();
					// The end line number comes from the last line's own trailer, so a spec
					// spanning several source lines reports its true end line.
					this.src_line_end = getLineNumFromParsingInfo(line);
					this.src_char_end = end_char;
					for (String str : rm_str) {
						this.src_char_end -= numOfRemovedChar(line, 0, end_char, str);
					}
					// start_char_original is 0 here, so this keeps the last line up to the
					// exclusive end column.
					line = line.substring(start_char_original, end_char);
					line = line.replaceAll("--PARSING_INFO_MARKER@file.*", "");
					res += line.trim();
				}
			} else if (this.internal_desc != null) {
				// Without start and end tokens the spec's own string is the only text available,
				// and the positions keep their defaults.
				res = this.internal_desc.toString();
			}
		} catch (FileNotFoundException e) {
			res = "unlocated";
		} catch (IOException e) {
			res = "unlocated";
		}
		
		// remove some redundant information:
		res = res.replace("main.", "");
		res = res.replace("base.", "");
		res = res.replace("env.", "");
		// replaceAll treats "and TRUE" as a regex, which here matches only that literal text,
		// removing every occurrence.
		res = res.replaceAll("and TRUE", "");
		
		return res;
	}
	
	// counts the characters of rm_str occurrences found before position 'to' in the line
	private int numOfRemovedChar(String line, int from, int to, String rm_str) {
		int res = 0;
		int rm_length = rm_str.length();
		int idx = line.indexOf(rm_str, from);
		// An occurrence counts only if it starts before to minus its length; e.g. main. at 0 with
		// to 12 counts (0 < 7) and one at 11 does not, giving 5.
		while (idx != -1 && idx < (to - rm_length)) {
			res += rm_length; 
			idx = line.indexOf(rm_str, idx + 1);
		}
		return res;
	}
	
	private int getLineNumFromParsingInfo(String line) {
		int file_st = line.indexOf("--PARSING_INFO_MARKER@file=");
		if (file_st != -1) {
			file_st += 27;
			int line_st = line.indexOf("@line=", file_st);
			if (line_st != -1) {
				line_st += 6;
				return Integer.parseInt(line.substring(line_st));
			}
		}
		
		return -1;
	}
	
	private String getFileNameFromParsingInfo(String line) {
		int file_st = line.indexOf("--PARSING_INFO_MARKER@file=");
		if (file_st != -1) {
			file_st += 27;
			int line_st = line.indexOf("@line=", file_st);
			if (line_st != -1) {
				return line.substring(file_st, line_st);
			}
		}
		
		return "";
	}
	
	/**
	 * Text plus file and start and end line#column; the positions read -1 when no InternalSpec was
	 * given.
	 */
	public String get_description() {
		String res = this.desc_str;
		res += " @File:" + this.getSrcFile();
		res += " @Strat L#C: " + this.getSrcStartLine() + "#" + this.getSrcStartChar();
		res += " @End L#C: " + this.getSrcEndLine() + "#" + this.getSrcEndChar();
		return res;
	}
	
	/**
	 * Same text and file as get_description, without positions.
	 */
	public String get_short_description() {
		String res = this.desc_str;
		res += " @File:" + this.getSrcFile();
		return res;
	}
	
	
	public BDD get_BDD() {
		return this.value;
	}
	public void set_BDD(BDD toSet) {
		this.value = toSet;
	}
	
	public Module getSys() {
		return sys;
	}

	public Module getEnv() {
		return env;
	}

}
