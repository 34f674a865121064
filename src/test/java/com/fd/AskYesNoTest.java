/*
 * Feeds six scripted answer lines, encoded as GBK, through askYesNo, confirmYes and
 * confirmYesBeforeExit, which consume them in call order.
 */
package com.fd;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

import org.junit.Test;

/**
 * Runs in its own JVM: System.in is set before CommonUtil loads and makes bufStdin from it.
 */
public class AskYesNoTest {
	static {
		// The first assertion expects "maybe" to be passed over and "y" to answer. The "n" for
		// confirmYes must make it throw.
		System.setIn(new ByteArrayInputStream("maybe\ny\nn\n是\nn\ny\n".getBytes(Charset.forName("GBK"))));
	}

	@Test
	public void answersFromStandardInput() throws Exception {
		assertTrue(CommonUtil.askYesNo("Go on?"));
		assertFalse(CommonUtil.askYesNo("Go on?"));
		assertTrue(CommonUtil.askYesNo("Go on?", "是"));
		try {
			CommonUtil.confirmYes("Sure?");
			fail();
		} catch (RuntimeException expected) {
		}
		CommonUtil.confirmYesBeforeExit();
	}
}
