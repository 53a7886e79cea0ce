/*
 * Runs GRvsG1check.main with System.out redirected to a buffer. It expects gk_implies_g1 to be
 * followed by a TRUE BDD, and g1_implies_gk by one that is neither TRUE nor FALSE.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import edu.wis.jtlv.env.Env;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GRvsG1checkTest {

	@Test
	public void gkImpliesG1ButNotTheOtherWay() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(bytes, true));
		try {
			GRvsG1check.main(new String[0]);
		} finally {
			// Restored in finally, so a failing main does not leave later tests printing into the
			// buffer.
			System.setOut(out);
		}
		// \R matches any line break, so the indexes hold on every platform.
		String[] lines = bytes.toString().split("\\R");
		assertEquals("gk_implies_g1", lines[1]);
		assertEquals(Env.TRUE().toString(), lines[2]);
		assertEquals("g1_implies_gk", lines[4]);
		assertNotEquals(Env.TRUE().toString(), lines[5]);
		assertNotEquals(Env.FALSE().toString(), lines[5]);
	}
}
