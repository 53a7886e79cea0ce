/*
 * Plain holder of one parse error: its original source file, cleaned message and original line
 * number.
 */
package net.briletix.core.parser;

public class ParsingErrorInfo {
	
	public String file_str;
	public String msg;
	public int line_number;
	
	public ParsingErrorInfo(String file_str, String msg, int line_number) {
		this.file_str = file_str;
		this.msg = msg;
		this.line_number = line_number;
	}
}
