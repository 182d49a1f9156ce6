package genesis.common.util;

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
		boolean existed = list.exists();
		if (!existed) {
			FileUtils.writeStringToFile(list, "127.0.0.1\n", "UTF-8");
		}
		try {
			String listed = FileUtils.readFileToString(list, "UTF-8").split("\\s+")[0];
			assertTrue(PropertiesLoder.isValidUser(request(listed)));
			assertFalse(PropertiesLoder.isValidUser(request("203.0.113.9")));
			assertFalse(PropertiesLoder.isValidUser(null));
		} finally {
			if (!existed) {
				list.delete();
			}
		}
	}

	private ServletRequest request(String address) {
		ServletRequest req = mock(ServletRequest.class);
		when(req.getRemoteAddr()).thenReturn(address);
		when(req.getRemoteHost()).thenReturn(address);
		return req;
	}
}
