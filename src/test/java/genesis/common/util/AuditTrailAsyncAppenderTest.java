/*
 * Tests the audit logging path without a request: a plain string logged to the audit logger must
 * not add a row to the audit_trail table, and records passed to logAuditTrailDetails must end up
 * in out.txt under the output folder.
 */
package genesis.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Test;

public class AuditTrailAsyncAppenderTest {

	private static final File OUTPUT_FOLDER = new File("D:/Dev_work/AuditTrail/outputfile");

	@After
	public void removeOutputFolder() throws Exception {
		FileUtils.deleteDirectory(new File("D:"));
	}

	@Test
	public void messageThatIsNotARecordAddsNoRow() throws Exception {
		int before = GenesisFilterTest.rows();
		Logger.getLogger(AuditTrailTracker.AUDIT_LOGGER).debug("not an audit record");
		assertEquals(before, GenesisFilterTest.rows());
	}

	@Test
	public void detailsAreAppendedToTheOutputFile() throws Exception {
		OUTPUT_FOLDER.mkdirs();
		AuditTrailVO vo = new AuditTrailVO();
		vo.setService("/booking/add");
		vo.setOperation("Insert");
		vo.setStatus(200);
		AuditTrailAsyncAppender.logAuditTrailDetails(vo);
		vo.setOperation("Delete");
		AuditTrailAsyncAppender.logAuditTrailDetails(vo);
		String written = FileUtils.readFileToString(new File(OUTPUT_FOLDER, "out.txt"), "UTF-8");
		// Fields are expected one per line, with unset ones printed as null and the status as 200.
		assertTrue(written, written.contains("/booking/add\nnull\nInsert\nnull\nnull\nnull\nnull\nnull\n200\nnull\n"));
		// Finding the first record next to the second shows the file is appended to, not
		// rewritten.
		assertTrue(written, written.contains("/booking/add\nnull\nDelete\n"));
	}
}
