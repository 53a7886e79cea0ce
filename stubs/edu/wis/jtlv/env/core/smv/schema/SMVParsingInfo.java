/* Stand-in for the missing BDD modelling library: where an SMV parsing error lies. */
package edu.wis.jtlv.env.core.smv.schema;

/**
 * A position in SMV text: the row counts from 1, the column from 0.
 */
public class SMVParsingInfo {
	public int row_no;
	public int column_no;

	public SMVParsingInfo(int row_no, int column_no) {
		this.row_no = row_no;
		this.column_no = column_no;
	}

	@Override
	public String toString() {
		return "line " + row_no + ":" + column_no + " ";
	}
}
