package genesis.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;

import javax.servlet.ServletRequest;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class PropertiesLoderTest {

	@Test
	public void onlyListedAddressesAreValid() throws Exception {
		File list = new File("/var/log/ota/ipConfig.txt");
		String saved = list.exists() ? FileUtils.readFileToString(list, "UTF-8") : null;
		FileUtils.writeStringToFile(list, "127.0.0.1\n", "UTF-8");
		try {
			assertTrue(PropertiesLoder.isValidUser(request("127.0.0.1", "localhost")));
			// The list must not stay open once a check has finished.
			assertEquals(0, GenesisFilterTest.openHandles("ipConfig.txt"));
			// An unlisted address, a substring of the listed one, a null host and a null request
			// must all be refused.
			assertFalse(PropertiesLoder.isValidUser(request("203.0.113.9", "203.0.113.9")));
			assertFalse(PropertiesLoder.isValidUser(request("27.0.0.1", "27.0.0.1")));
			assertFalse(PropertiesLoder.isValidUser(request("203.0.113.9", null)));
			assertFalse(PropertiesLoder.isValidUser(null));
			// With the list gone, even the listed address is refused.
			list.delete();
			assertFalse(PropertiesLoder.isValidUser(request("127.0.0.1", "localhost")));
		} finally {
			if (saved != null) {
				FileUtils.writeStringToFile(list, saved, "UTF-8");
			} else {
				list.delete();
			}
		}
	}

	private ServletRequest request(String address, String host) {
		ServletRequest req = mock(ServletRequest.class);
		when(req.getRemoteAddr()).thenReturn(address);
		when(req.getRemoteHost()).thenReturn(host);
		return req;
	}
}
